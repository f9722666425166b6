/*
 * Opens news.db and creates its three tables the first time the database is opened. The column
 * constants are what the DAOs and ChannelManage build their queries from, so a renamed column
 * changes only here. onUpgrade is empty, so raising VERSION alone leaves existing tables as they
 * were.
 */
package com.zennelio.news.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the user's channels, the read-news history and the unread push items.
 */
public class SQLHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "news.db";
	public static final int VERSION = 1;

	/** 用户栏目 */
	public static final String TABLE_CHANNEL = "channel";
	public static final String CHANNEL_ID = "id";
	public static final String CHANNEL_NAME = "name";
	public static final String CHANNEL_ORDER = "orderId";

	/** 浏览历史，historyStr形如",id,id," */
	public static final String TABLE_HISTORY = "history";
	public static final String HISTORY_KEY = "key";
	public static final String HISTORY_STR = "historyStr";

	/** 未读推送消息 */
	public static final String TABLE_NOTIFY_NUM = "notify_num";
	public static final String NOTIFY_KEY_TYPE = "keyType";
	public static final String NOTIFY_KEY_ID = "keyId";

	public SQLHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id only keys the rows. Channel order comes from orderId, and the server's channel id is
		// kept separately in id.
		db.execSQL("CREATE TABLE " + TABLE_CHANNEL + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ CHANNEL_ID + " INTEGER, " + CHANNEL_NAME + " TEXT, " + CHANNEL_ORDER + " INTEGER)");
		// Making key the primary key is what lets the history write replace its row instead of
		// adding another one.
		db.execSQL("CREATE TABLE " + TABLE_HISTORY + " (" + HISTORY_KEY + " TEXT PRIMARY KEY, "
				+ HISTORY_STR + " TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_NOTIFY_NUM + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ NOTIFY_KEY_TYPE + " TEXT, " + NOTIFY_KEY_ID + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
