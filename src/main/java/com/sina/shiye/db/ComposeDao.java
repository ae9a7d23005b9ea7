/*
 * Caches section content page by page in an SQLite table keyed by section id and page together.
 * Compose objects are written with SQLUtil.generateValues and read back with
 * SQLUtil.generateEntries, while getSection and update(String, String, String) work on the raw
 * content string of a section.
 */
package com.sina.shiye.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.sina.shiye.model.Compose;
import com.sina.shiye.util.Logger;
import com.sina.shiye.util.SQLUtil;

import java.lang.reflect.Field;

public class ComposeDao {
	private SQLiteDatabase db;
	private static final String TABLE_NAME = "compose";

	public static class ComposeColumns implements BaseColumns {
		public static final String SECTION_ID = "section_id";
		public static final String CONTENT = "content";
		public static final String PAGE="page";
	}

	public ComposeDao(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * The key allows one row per page of each section.
	 */
	public static void onCreate(SQLiteDatabase db) {
		Logger.TEST.debug("composeDao created()");
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append("(")
				.append(ComposeColumns.SECTION_ID).append(" TEXT NOT NULL, ")
				.append(ComposeColumns.CONTENT).append(" BLOB,")
				.append(ComposeColumns.PAGE).append(" INTEGER,")
				.append("primary key(").append(ComposeColumns.SECTION_ID)
				.append(", ").append(ComposeColumns.PAGE).append(")")
				.append(");");
		db.execSQL(sb.toString());
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	public void insert(Compose compose) {
		ContentValues values = SQLUtil.generateValues(compose);
		db.insert(TABLE_NAME, null, values);
	}


	/**
	 * Only the row for this section and page is changed, and nothing happens when the database is
	 * null.
	 */
	public void update(Compose compose) {
		ContentValues values = SQLUtil.generateValues(compose);
		if (db != null)
			db.update(TABLE_NAME, values,
					ComposeColumns.SECTION_ID + " = ?AND "+ComposeColumns.PAGE+"=?",
					new String[] { compose.getSection_id() ,compose.getPage()});
	}

	public void deleteAll() {
		if (db != null)
			db.delete(TABLE_NAME, null, null);
	}

	public void delete(String section_id) {
		if (db != null)
			db.delete(TABLE_NAME, ComposeColumns.SECTION_ID + " = ?",
					new String[] { section_id });
	}

	/**
	 * Reads every column of the single row the key allows for this section and page; null when
	 * absent.
	 */
	public Compose get(String section_id,String page) {
		Compose compose = null;
		Field[] fields = Compose.class.getDeclaredFields();
		SQLUtil.generateNames(Compose.class);
		Cursor cursor = db.query(TABLE_NAME, null, ComposeColumns.SECTION_ID
				+ " = ?"+"AND "+ComposeColumns.PAGE+"=?",
				new String[] { section_id ,page}, null, null, null);
		while (cursor.moveToNext()) {
			compose = (Compose) SQLUtil.generateEntries(Compose.class, fields,
					cursor);
		}
		if (cursor != null)
			cursor.close();
		return compose;
	}

	/**
	 * True when the section has a row for any page.
	 */
	public boolean isExist(String section_id) {
		Cursor cursor = db.query(TABLE_NAME,
				new String[] { ComposeColumns.SECTION_ID },
				ComposeColumns.SECTION_ID + " = ?", new String[] { section_id },
				null, null, null);
		boolean result = false;
		if (cursor.moveToNext()) {
			result = true;
		}
		if (cursor != null)
			cursor.close();
		return result;
	}

	/**
	 * Matches every page of the section with no ORDER BY, so the content returned is whichever row
	 * the cursor yields last; null when the section has no rows.
	 */
	public String getSection(String section_id) {
		Cursor cursor = db.query(TABLE_NAME,
				new String[] { ComposeColumns.CONTENT },
				ComposeColumns.SECTION_ID + " = ?", new String[] { section_id },
				null, null, null);
		String s = null;
		while (cursor.moveToNext()) {
			s = cursor.getString(0);
		}
		if(cursor != null) cursor.close();
		return s;
	}

	/**
	 * Matches on section id alone, so the new content is written to every page row of that
	 * section.
	 */
	public void update(String section_id, String content,String page) {
		ContentValues values = new ContentValues();
		values.put(ComposeColumns.CONTENT, content);
		db.update(TABLE_NAME, values, ComposeColumns.SECTION_ID + " = ? ",
				new String[] { section_id });
	}
}
