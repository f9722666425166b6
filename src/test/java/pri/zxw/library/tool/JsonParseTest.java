/*
 * Checks that JsonParse.parseReturnValue reads a reply's code, msg and data fields into a map of
 * strings, whatever their JSON type, and throws on text that is not a JSON object.
 */
package pri.zxw.library.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Map;

public class JsonParseTest {

	@Test
	public void envelopeFieldsAsText() {
		Map<String, String> m = JsonParse.parseReturnValue("{\"code\":\"0\",\"msg\":\"成功\",\"data\":[{\"id\":\"1\"}]}");
		assertEquals("0", m.get("code"));
		assertEquals("成功", m.get("msg"));
		// Arrays and objects come back as their compact JSON text, strings without their quotes
		// and numbers as their digits.
		assertEquals("[{\"id\":\"1\"}]", m.get("data"));
		Map<String, String> obj = JsonParse.parseReturnValue("{\"code\":0,\"data\":{\"id\":2}}");
		assertEquals("0", obj.get("code"));
		assertEquals("{\"id\":2}", obj.get("data"));
		assertEquals(",3,7,", JsonParse.parseReturnValue("{\"code\":\"0\",\"data\":\",3,7,\"}").get("data"));
		assertEquals("12", JsonParse.parseReturnValue("{\"code\":\"0\",\"data\":12}").get("data"));
		Map<String, String> fail = JsonParse.parseReturnValue("{\"code\":\"1\",\"msg\":\"密码错误\",\"data\":null}");
		assertEquals("密码错误", fail.get("msg"));
		// A JSON null and an absent key both give a null map value.
		assertNull(fail.get("data"));
		assertNull(JsonParse.parseReturnValue("{\"code\":\"1\"}").get("msg"));
	}

	@Test(expected = RuntimeException.class)
	public void notAnObjectThrows() {
		JsonParse.parseReturnValue("<html>502</html>");
	}
}
