/*
 * Keeps the read-news history as one delimited id string in the history table. getCache reads the
 * string for a key. updateUserHistory appends one id and writes the whole string back, always
 * under key "0", replacing the earlier row. Callers pass the previous string in and keep the
 * returned one. Each call opens and closes its own database handle.
 */
package com.zennelio.news.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennelio.news.db.SQLHelper;
import com.zennelio.news.entity.NewsHistoryInfo;

/**
 * 新闻浏览历史. The read news ids are one ",id,id," string stored under the key "0".
 */
public class NewsHistoryDao {

	private static final String USER_KEY = "0";
	private final SQLHelper helper;

	public NewsHistoryDao(Context context) {
		helper = new SQLHelper(context);
	}

	/**
	 * Never null: with nothing stored, historyStr is "".
	 */
	public NewsHistoryInfo getCache(String key) {
		NewsHistoryInfo info = new NewsHistoryInfo();
		info.setHistoryStr("");
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			Cursor cursor = db.query(SQLHelper.TABLE_HISTORY, new String[] { SQLHelper.HISTORY_STR },
					SQLHelper.HISTORY_KEY + " = ?", new String[] { key }, null, null, null);
			try {
				// A missing row and a NULL column both leave the empty string set above.
				if (cursor.moveToFirst() && cursor.getString(0) != null) {
					info.setHistoryStr(cursor.getString(0));
				}
			} finally {
				cursor.close();
			}
		} finally {
			db.close();
		}
		return info;
	}

	/**
	 * Appends newsId (",id,") to historyStr, stores the result and returns it. For example ",1,2,"
	 * and ",3," give ",1,2,3,".
	 */
	public String updateUserHistory(String newsId, String historyStr) {
		// With no earlier history, the new id string is stored exactly as given.
		if (historyStr == null || historyStr.length() == 0) {
			historyStr = newsId;
		} else if (historyStr.endsWith(",") && newsId.startsWith(",")) {
			historyStr = historyStr + newsId.substring(1);
		} else {
			historyStr = historyStr + newsId;
		}
		ContentValues values = new ContentValues();
		values.put(SQLHelper.HISTORY_KEY, USER_KEY);
		values.put(SQLHelper.HISTORY_STR, historyStr);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// CONFLICT_REPLACE on the primary key keeps a single row for key "0".
			db.insertWithOnConflict(SQLHelper.TABLE_HISTORY, null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			db.close();
		}
		return historyStr;
	}
}
