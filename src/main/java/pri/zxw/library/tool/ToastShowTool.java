/*
 * Shows a short toast with the given text on the given context.
 */
package pri.zxw.library.tool;

import android.content.Context;
import android.widget.Toast;

public class ToastShowTool {

	public static void myToastShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
