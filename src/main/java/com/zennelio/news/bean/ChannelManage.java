/*
 * Reads and replaces the user's channel list through one shared SQLHelper. initDefaultChannel
 * rewrites the whole table in one transaction, and getUserChannel reads the rows back sorted by
 * their stored position.
 */
package com.zennelio.news.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zennelio.news.db.SQLHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's channel list, kept in the channel table in the order it was given.
 */
public class ChannelManage {

	private static ChannelManage channelManage;
	private final SQLHelper helper;

	private ChannelManage(SQLHelper helper) {
		this.helper = helper;
	}

	public static synchronized ChannelManage getManage(SQLHelper helper) {
		// A call with a different helper replaces the cached instance, so the helper passed last
		// is the one used.
		if (channelManage == null || channelManage.helper != helper) {
			channelManage = new ChannelManage(helper);
		}
		return channelManage;
	}

	/**
	 * 用户栏目，没有时为空列表（ArrayList）
	 */
	public List<ChannelItem> getUserChannel() {
		ArrayList<ChannelItem> list = new ArrayList<ChannelItem>();
		Cursor cursor = helper.getReadableDatabase().query(SQLHelper.TABLE_CHANNEL,
				new String[] { SQLHelper.CHANNEL_ID, SQLHelper.CHANNEL_NAME }, null, null, null,
				null, SQLHelper.CHANNEL_ORDER + " ASC");
		try {
			while (cursor.moveToNext()) {
				list.add(new ChannelItem(cursor.getInt(0), cursor.getString(1)));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 用给定栏目替换用户栏目
	 */
	public void initDefaultChannel(List<ChannelItem> channels) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// The delete and the inserts share one transaction. A failure before
			// setTransactionSuccessful rolls everything back, and the old list stays.
			db.delete(SQLHelper.TABLE_CHANNEL, null, null);
			for (int i = 0; i < channels.size(); i++) {
				ContentValues values = new ContentValues();
				values.put(SQLHelper.CHANNEL_ID, channels.get(i).getId());
				values.put(SQLHelper.CHANNEL_NAME, channels.get(i).getName());
				// The list index becomes orderId, so [A, B] is stored as A=0 and B=1 and read back
				// as A, B.
				values.put(SQLHelper.CHANNEL_ORDER, i);
				db.insert(SQLHelper.TABLE_CHANNEL, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
