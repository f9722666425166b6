/*
 * Turns the server's JSON reply into a flat map of three strings, using Gson's tree parser.
 */
package pri.zxw.library.tool;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the server's reply envelope {"code":…,"msg":…,"data":…}.
 */
public class JsonParse {

	/**
	 * @return "code", "msg" and "data" as Strings: data is JSON text for an object or array, the
	 *         plain value for a string or number, null when missing or null
	 * @throws RuntimeException when the text is not a JSON object
	 */
	public static Map<String, String> parseReturnValue(String json) {
		// Malformed text, or JSON that is not an object, throws a RuntimeException; ServicesTool
		// reports this as a parse error.
		JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
		Map<String, String> map = new HashMap<String, String>();
		map.put("code", text(obj.get("code")));
		map.put("msg", text(obj.get("msg")));
		map.put("data", text(obj.get("data")));
		return map;
	}

	private static String text(JsonElement e) {
		if (e == null || e.isJsonNull()) {
			return null;
		}
		// Example: {"code":0,"data":{"a":1}} gives code "0" and data {"a":1}. A string value loses
		// its quotes.
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}
}
