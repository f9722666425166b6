/*
 * Under Robolectric's application context, stores values in a named preferences file both as a map
 * and one key at a time, then reads them back by file and key. It also shows that the same key
 * looked up in another file is absent, and that storing null for a key removes that key while the
 * file's other keys stay.
 */
package pri.zxw.library.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SharedpreferencesToolTest {

	@Test
	public void storedValuesComeBackByFileAndKeyAndNullRemoves() {
		Context c = RuntimeEnvironment.getApplication();
		Map<String, String> values = new HashMap<>();
		values.put("userConfig_ACCOUNT", "13800000000");
		values.put("userConfig_PASSWORD", "123456");
		SharedpreferencesTool.addDataToPreferences(c, "userConfig", values);
		SharedpreferencesTool.addDataToPreferences(c, "userConfig", "USER_CONFIG_FILE_OAUTH_TYPE", "1");

		assertEquals("13800000000", SharedpreferencesTool.getDataFromPreferences(c, "userConfig", "userConfig_ACCOUNT").get("userConfig_ACCOUNT"));
		assertEquals("1", SharedpreferencesTool.getDataFromPreferences(c, "userConfig", "USER_CONFIG_FILE_OAUTH_TYPE").get("USER_CONFIG_FILE_OAUTH_TYPE"));
		// An absent key gives an empty map, not null.
		assertTrue(SharedpreferencesTool.getDataFromPreferences(c, "otherFile", "userConfig_ACCOUNT").isEmpty());

		SharedpreferencesTool.addDataToPreferences(c, "userConfig", "userConfig_PASSWORD", null);
		assertTrue(SharedpreferencesTool.getDataFromPreferences(c, "userConfig", "userConfig_PASSWORD").isEmpty());
		assertEquals("13800000000", SharedpreferencesTool.getDataFromPreferences(c, "userConfig", "userConfig_ACCOUNT").get("userConfig_ACCOUNT"));
	}
}
