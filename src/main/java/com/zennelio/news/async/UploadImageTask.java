package com.zennelio.news.async;

import android.os.AsyncTask;

import com.zennelio.news.constant.UrlConstant;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pri.zxw.library.tool.ServicesTool;

/**
 * 上传用户头像. Posts the image file (part "file") with the field userId as multipart/form-data to
 * /UserInfo/UploadHead, then calls back on the UI thread with the reply's JSON text, or null when
 * the upload failed.
 */
public class UploadImageTask extends AsyncTask<String, Void, String> {

	private static final String BOUNDARY = "----UploadImageTaskBoundary";
	private String imagePath;
	private String userId;
	private UploadImageTaskCallBack callBack;

	public UploadImageTask(String imagePath, String userId, UploadImageTaskCallBack callBack) {
		this.imagePath = imagePath;
		this.userId = userId;
		this.callBack = callBack;
	}

	@Override
	protected String doInBackground(String... params) {
		HttpURLConnection conn = null;
		try {
			File file = new File(imagePath);
			conn = (HttpURLConnection) new URL(UrlConstant.APIUrl + "/UserInfo/UploadHead")
					.openConnection();
			conn.setConnectTimeout(ServicesTool.TIMEOUT);
			conn.setReadTimeout(ServicesTool.TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.write(("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"userId\"\r\n\r\n").getBytes("UTF-8"));
			out.write(((userId == null ? "" : userId) + "\r\n").getBytes("UTF-8"));
			out.write(("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} finally {
				in.close();
			}
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream reply = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = reply.read(buf)) != -1) {
					bytes.write(buf, 0, len);
				}
			} finally {
				reply.close();
			}
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (callBack != null) {
			callBack.complete(result);
		}
	}

	public interface UploadImageTaskCallBack {
		/**
		 * @param result the reply's JSON text ({"code","msg","data"}), null when the upload failed
		 */
		void complete(String result);
	}
}
