/*
 * Shows a confirmation dialog on the given activity. Confirming dismisses it, cancels every
 * notification this app has posted and then calls AppApplication's exit. The cancel button only
 * dismisses the dialog. Nothing happens until the user picks one of the two.
 */
package com.zennelio.news.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import com.umeng.message.PushAgent;
import com.zennelio.news.app.AppApplication;

/**
 * 退出程序：确认后清除通知并退出应用
 */
public class ExitTool {

	public static void exit(final Activity activity, PushAgent pushAgent) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				NotificationManager nm = (NotificationManager) activity
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// This runs before exit, so the notifications are cleared even if exit ends the
				// process.
				nm.cancelAll();
				AppApplication.getInstance().exit();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
