/*
 * Downloads the update package on a new background thread for each start command. The file is
 * written to update.apk in the external files cache folder, or in the internal cache when external
 * storage is unavailable. One notification, always posted under the same id, shows the progress
 * and then turns into a tap-to-install or a failure message. The service stops itself after either
 * outcome and returns START_NOT_STICKY.
 */
package com.zennelio.news.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.zennelio.news.R;
import com.zennelio.news.constant.UrlConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：下载新版安装包，通知栏显示进度，完成后打开安装界面
 */
public class UpdateService extends Service {
	private static final int NOTIFICATION_ID = 11111;
	private static final String CHANNEL_ID = "update";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent ends the service at once, without a notification.
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		// titleId is a string resource id from the caller. Without it, the app name titles both
		// the notification and its channel.
		final String title = getString(intent.getIntExtra("titleId", R.string.app_name));
		final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels exist only from Android O on. Older versions use the builder
		// without one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
		}
		// Starts as an ongoing notification at 0 of 100, so it cannot be swiped away while the
		// download runs.
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.dxwl_icon).setContentTitle(title).setContentText("正在下载...")
				.setOngoing(true).setProgress(100, 0, false);
		manager.notify(NOTIFICATION_ID, builder.build());

		new Thread() {
			@Override
			public void run() {
				File dir = getExternalFilesDir(null) != null ? new File(getExternalFilesDir(null), "cache") : getCacheDir();
				dir.mkdirs();
				File apk = new File(dir, "update.apk");
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(UrlConstant.APIUrl + "/Version/Download").openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// Returns -1 when the server sends no length. In that case percent stays 0 and
					// the bar never advances.
					int total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[8192];
					int len, done = 0, shown = 0;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
						done += len;
						// Long arithmetic avoids int overflow: 50,000,000 bytes times 100 would
						// exceed the int range.
						int percent = total > 0 ? (int) (done * 100L / total) : 0;
						// Re-posts only at 5-point steps. With total 1,000,000, it posts at 50,000
						// bytes (5%) and then at 100,000 (10%), not once per 8 KB chunk.
						if (percent >= shown + 5) {
							shown = percent;
							builder.setProgress(100, percent, false).setContentText(percent + "%");
							manager.notify(NOTIFICATION_ID, builder.build());
						}
					}
					out.close();
					in.close();
					conn.disconnect();

					// 下载完成，点击通知或直接打开安装界面
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// FLAG_UPDATE_CURRENT makes an existing PendingIntent with request code 0 take
					// this intent's data.
					PendingIntent pi = PendingIntent.getActivity(UpdateService.this, 0, install,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					builder.setOngoing(false).setAutoCancel(true).setProgress(0, 0, false)
							.setContentText("下载完成，点击安装").setContentIntent(pi);
					manager.notify(NOTIFICATION_ID, builder.build());
					startActivity(install);
				} catch (Exception e) {
					e.printStackTrace();
					// Ongoing is cleared so the failure message can be dismissed. The bar is
					// hidden by passing a max of 0.
					builder.setOngoing(false).setProgress(0, 0, false).setContentText("下载失败");
					manager.notify(NOTIFICATION_ID, builder.build());
				}
				// Reached after both the success path and a caught failure.
				stopSelf();
			}
		}.start();
		return START_NOT_STICKY;
	}
}
