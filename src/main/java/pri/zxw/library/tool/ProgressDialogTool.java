/*
 * Keeps one progress dialog per activity in a static WeakHashMap keyed by the activity. The code
 * that shows a loading dialog and the reply handler that hides it both reach the same tool through
 * getInstance(activity).
 */
package pri.zxw.library.tool;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * One progress dialog per activity: getInstance(activity) always gives that activity's tool, so
 * a reply can dismiss the dialog its request showed.
 */
public class ProgressDialogTool {

	private static final Map<Activity, ProgressDialogTool> TOOLS = new WeakHashMap<Activity, ProgressDialogTool>();

	private Activity activity;
	private ProgressDialog dialog;
	private boolean cancelable = true;
	private boolean canceledOnTouchOutside = false;

	private ProgressDialogTool(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Synchronized, so two threads asking for the same activity at the same time get one tool.
	 */
	public static synchronized ProgressDialogTool getInstance(Activity activity) {
		ProgressDialogTool tool = TOOLS.get(activity);
		if (tool == null) {
			tool = new ProgressDialogTool(activity);
			TOOLS.put(activity, tool);
		}
		return tool;
	}

	/** the dialog shown next is cancelable by back and/or by a touch outside it */
	public static ProgressDialogTool getInstance(Activity activity, boolean cancelable,
			boolean canceledOnTouchOutside) {
		ProgressDialogTool tool = getInstance(activity);
		// The flags stay on the shared tool until they are changed, so later getInstance(activity)
		// calls and later dialogs keep them.
		tool.cancelable = cancelable;
		tool.canceledOnTouchOutside = canceledOnTouchOutside;
		return tool;
	}

	/** shows the dialog with this text (or changes the text of the one showing) */
	public void showDialog(String message) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// A dialog that is still showing is reused and only gets the new text. Otherwise a new
		// dialog is made, because a dismissed dialog is dropped in dismissDialog.
		if (dialog == null || !dialog.isShowing()) {
			dialog = new ProgressDialog(activity);
		}
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/** dismisses the dialog if one is showing */
	public void dismissDialog() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (RuntimeException e) {
			// the activity's window is already gone
			e.printStackTrace();
		}
		// dialog is cleared even if dismiss threw, so the next showDialog creates a fresh dialog.
		dialog = null;
	}
}
