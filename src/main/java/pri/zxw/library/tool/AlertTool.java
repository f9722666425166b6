/*
 * Shows a two-button confirmation dialog on the given activity. Only the confirm button calls
 * back, through AlertToolCallBack, after the dialog has closed.
 */
package pri.zxw.library.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Yes/no confirmation dialogs.
 */
public class AlertTool {

	/** called when the user confirms */
	public interface AlertToolCallBack {
		void complete();
	}

	private Activity activity;

	public AlertTool(Activity activity) {
		this.activity = activity;
	}

	/** asks message; "确定" runs callBack.complete(), "取消" only closes */
	public void yesOrNo(String message, final AlertToolCallBack callBack) {
		new AlertDialog.Builder(activity).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Closing first means the callback can open another dialog or finish the
						// activity while this one is already gone. A null callback only closes the
						// dialog.
						dialog.dismiss();
						if (callBack != null) {
							callBack.complete();
						}
					}
				}).setNegativeButton("取消", null).show();
	}
}
