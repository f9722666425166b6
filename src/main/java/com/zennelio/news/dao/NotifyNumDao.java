/*
 * Tracks unread push items as rows in notify_num. addCache inserts one row per item, deleteCache
 * removes rows by type and optional id, and getCount counts every row whatever its type. Each
 * method opens its own database handle and closes it before returning.
 */
package com.zennelio.news.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.zennelio.news.db.SQLHelper;

/**
 * 未读推送消息. One row per unread push item: keyType ("article", "news", "message") and keyId.
 */
public class NotifyNumDao {

	private final SQLHelper helper;

	public NotifyNumDao(Context context) {
		helper = new SQLHelper(context);
	}

	/**
	 * 记录一条未读推送
	 */
	public void addCache(String keyType, String keyId) {
		ContentValues values = new ContentValues();
		values.put(SQLHelper.NOTIFY_KEY_TYPE, keyType);
		values.put(SQLHelper.NOTIFY_KEY_ID, keyId);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// No uniqueness is enforced here. Adding the same type and id twice counts as two
			// unread items until deleteCache removes both matching rows.
			db.insert(SQLHelper.TABLE_NOTIFY_NUM, null, values);
		} finally {
			db.close();
		}
	}

	/**
	 * 标记为已读：删除该类型下keyId的记录，keyId为null时删除该类型全部记录
	 */
	public void deleteCache(String keyType, String keyId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			if (keyId == null) {
				db.delete(SQLHelper.TABLE_NOTIFY_NUM, SQLHelper.NOTIFY_KEY_TYPE + " = ?",
						new String[] { keyType });
			} else {
				db.delete(SQLHelper.TABLE_NOTIFY_NUM, SQLHelper.NOTIFY_KEY_TYPE + " = ? AND "
						+ SQLHelper.NOTIFY_KEY_ID + " = ?", new String[] { keyType, keyId });
			}
		} finally {
			db.close();
		}
	}

	/**
	 * 未读推送总数
	 */
	public int getCount() {
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			// queryNumEntries returns a long, which is narrowed to int here.
			return (int) DatabaseUtils.queryNumEntries(db, SQLHelper.TABLE_NOTIFY_NUM);
		} finally {
			db.close();
		}
	}
}
