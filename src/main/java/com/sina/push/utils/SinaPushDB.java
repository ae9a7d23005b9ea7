/*
 * Caches received push messages in a one-table SQLite database so that repeated message ids can be
 * detected. A single instance holds an SQLiteOpenHelper that creates the table on first open.
 * insertPushDataWithLimit inserts a row, then uses getCount and a query ordered by cachetime to
 * drop the oldest message once the table passes 100 rows, and isMsgExist counts rows with a given
 * msgid.
 */
package com.sina.push.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.sina.push.response.PushMsgPacket;

public class SinaPushDB {
	private static final String DATABASE_NAME = "sinapush.db";
	private static final int VERSION = 1;
	
	private static final String TABLENAME_PUSHDATA = "pushdata";
	private static final String CREATETABLE_SQL = "create table if not exists pushdata " +
			"(msgid text,msgdata text,cachetime text)";
	
	/**
	 * Upper bound on cached rows; insertPushDataWithLimit trims back to this size.
	 */
	private static final int MAX_MSG_NUM = 100;
	
	private static SinaPushDB instance;
	private DataBaseHelper dbHelper;
	
	private class DataBaseHelper extends SQLiteOpenHelper{
		public DataBaseHelper(Context context) {
			super(context, DATABASE_NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATETABLE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version increase drops the table and recreates it empty, so cached messages are
			// lost on upgrade.
			if(newVersion > oldVersion){
				db.execSQL("DROP TABLE IF EXISTS " + TABLENAME_PUSHDATA);
				this.onCreate(db);
			}
		}
	}
	
	/**
	 * The first Context builds the helper; later Contexts are ignored.
	 */
	public static synchronized SinaPushDB getInstance(Context context){
		if (null == instance){
			instance = new SinaPushDB(context);
		}
		return instance;
	}
	
	private SinaPushDB(Context context) {
		dbHelper = new DataBaseHelper(context);
	}
	
	/**
	 * Stamps the row with the current time in milliseconds, which later decides which row is
	 * oldest; any exception is printed and swallowed, so a failed insert is silent.
	 */
	public void insertPushData(PushMsgPacket mMsgPacket) {
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("msgid", mMsgPacket.getMsgID());
			contentValues.put("msgdata", mMsgPacket.getMsgData());
			contentValues.put("cachetime", System.currentTimeMillis());
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.insert(TABLENAME_PUSHDATA, null, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean isMsgExist(String msg_id){
		boolean isExist = false;
		Cursor cursor = null;
		try {
			String sql = "select count(*) from "+ TABLENAME_PUSHDATA +" " +
					" where msgid = ?";
			// Stays -1 if the cursor has no row, which still gives false.
			int count = -1;
			cursor = dbHelper.getWritableDatabase().rawQuery(sql, new String[]{msg_id});
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
			if(count > 0)
				isExist = true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return isExist;
	}
	
	/**
	 * Removes at most one message per call: for example 101 rows after the insert gives one delete
	 * and leaves 100, while a getCount result of -1 skips trimming.
	 */
	public void insertPushDataWithLimit(PushMsgPacket mMsgPacket) {
		try {
			insertPushData(mMsgPacket);
			
			int count = getCount(TABLENAME_PUSHDATA);
			if(count > MAX_MSG_NUM){
				// 删除最早缓存的一条消息
				Cursor c = dbHelper.getReadableDatabase().query(TABLENAME_PUSHDATA, null, null, null, null, null, "cachetime asc", "0,1");
				String msgid = "";
				if(c.moveToFirst()){
					msgid = c.getString(0);
				}
				c.close();
				c = null;
				
				// Deletes by msgid, so every row sharing the oldest row's id is removed together.
				if(!TextUtils.isEmpty(msgid))
					dbHelper.getWritableDatabase().delete(TABLENAME_PUSHDATA, "msgid=?", new String[]{msgid});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int getCount(String tablename) {
		int count = 0;
		try {
			String sql = "select count(*) from " + tablename;
			Cursor c = dbHelper.getWritableDatabase().rawQuery(sql, null);
			if (c.moveToFirst()) {
				count = c.getInt(0);
			}
			c.close();
			c = null;
		} catch (SQLException e) {
			e.printStackTrace();
			// -1 marks a failed query and is kept apart from an empty table, which gives 0.
			count = -1;
		}
		return count;
	}
	
	public void clearTable(String tablename) {
		// Passing a null where clause removes every row, and no exception is caught here.
		dbHelper.getWritableDatabase().delete(tablename, null, null);
		LogUtil.debug("SinaPushDB.clearTable: clear table successful");
	}
}
