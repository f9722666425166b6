/*
 * Runs the avatar upload off the main thread and hands the result to the callback on the main
 * thread.
 */
package com.zennelio.news.async;

import android.os.AsyncTask;

import com.zennelio.news.constant.UrlConstant;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import pri.zxw.library.entity.FileByteEntity;
import pri.zxw.library.tool.ServicesTool;

/**
 * 上传用户头像. Posts the image file (part "file") with the field userId as multipart/form-data to
 * /UserInfo/UploadHead, then calls back on the UI thread with the reply's JSON text, or null when
 * the upload failed.
 */
public class UploadImageTask extends AsyncTask<String, Void, String> {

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
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("userId", userId);
		Map<String, FileByteEntity> files = new HashMap<String, FileByteEntity>();
		try {
			files.put("file", new FileByteEntity(new File(imagePath)));
			// ServicesTool is built with no context or handler, because the reply is returned here
			// directly rather than delivered as a message.
			return new ServicesTool(UrlConstant.APIUrl, null, null).send(true, "/UserInfo/UploadHead",
					fields, files);
		} catch (Exception e) {
			// Any failure, whether in reading the file or in sending, becomes a null result.
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// onPostExecute runs on the main thread, so the callback may update views; with a null
		// callback the result is dropped.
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
