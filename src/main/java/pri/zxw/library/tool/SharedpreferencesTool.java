/*
 * Reads and writes string values in a named private SharedPreferences file, one map entry per key.
 */
package pri.zxw.library.tool;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * String values in private SharedPreferences files.
 */
public class SharedpreferencesTool {

	/** a map holding key and its value, or an empty map when the key is not stored */
	public static Map<String, String> getDataFromPreferences(Context context, String file, String key) {
		SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		Map<String, String> map = new HashMap<String, String>();
		// Because of the contains check, a missing key gives an empty map rather than an entry
		// with a null value.
		if (sp.contains(key)) {
			map.put(key, sp.getString(key, null));
		}
		return map;
	}

	public static void addDataToPreferences(Context context, String file, Map<String, String> values) {
		SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, String> e : values.entrySet()) {
			editor.putString(e.getKey(), e.getValue());
		}
		// commit writes all entries of the map together, synchronously, on the calling thread.
		editor.commit();
	}

	/** a null value removes the key */
	public static void addDataToPreferences(Context context, String file, String key, String value) {
		// Writes a single key and commits it immediately.
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
