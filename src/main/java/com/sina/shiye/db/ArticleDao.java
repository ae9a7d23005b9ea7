/*
 * Stores cached article content in an SQLite table keyed by section id and article id together,
 * over one SQLiteDatabase handed in by the caller. Rows are written either from loose strings or
 * from an ArticleData object turned into values by SQLUtil. They are read back either as the raw
 * content string or as an ArticleData rebuilt from the full row.
 */
package com.sina.shiye.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.sina.shiye.model.ArticleData;
import com.sina.shiye.util.SQLUtil;

import java.lang.reflect.Field;

public class ArticleDao {
	private SQLiteDatabase db;
	private static final String TABLE_NAME = "article";

	public static class ArticleColumns implements BaseColumns {
		public static final String SECTION_ID = "section_id";

		public static final String CONTENT = "content";
		public static final String ARTICLE_ID = "article_id";
	}

	public ArticleDao(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * The composite primary key lets one article id appear once per section; inserting the same
	 * pair again conflicts and SQLiteDatabase.insert returns -1 without changing the stored row,
	 * so a caller that may repeat a pair checks isExist and calls update instead.
	 */
	public static void onCreate(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append("(")
				.append(ArticleColumns.SECTION_ID).append(" TEXT NOT NULL, ")
				.append(ArticleColumns.CONTENT).append(" BLOB,")
				.append(ArticleColumns.ARTICLE_ID).append(" TEXT NOT NULL, ")
				.append("primary key(").append(ArticleColumns.SECTION_ID)
				.append(", ").append(ArticleColumns.ARTICLE_ID).append(")")
				.append(");");
		db.execSQL(sb.toString());
	}

	/**
	 * Drops the table whatever the two versions are, so every cached article is lost and an empty
	 * table is rebuilt.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	public void insert(String section_id, String content, String article_id,
			String articleUrl) {
		ContentValues values = new ContentValues();
		values.put(ArticleColumns.SECTION_ID, section_id);
		values.put(ArticleColumns.CONTENT, content);
		values.put(ArticleColumns.ARTICLE_ID, article_id);
		db.insert(TABLE_NAME, null, values);
	}


	public void update(String section_id, String content, String article_id,
			String articleUrl) {
		ContentValues values = new ContentValues();
		values.put(ArticleColumns.SECTION_ID, section_id);
		values.put(ArticleColumns.CONTENT, content);
		values.put(ArticleColumns.ARTICLE_ID, article_id);
		// Matches on section id and article id, so only that section's row for the article gets the new values.
		db.update(TABLE_NAME, values, ArticleColumns.ARTICLE_ID + " = ? AND "
				+ ArticleColumns.SECTION_ID + " = ?",
				new String[] { article_id, section_id });
	}

	/**
	 * Matches on article id only, so the article's rows in every section are removed.
	 */
	public void delete(String article_id) {
		db.delete(TABLE_NAME, ArticleColumns.ARTICLE_ID + " = ?",
				new String[] { article_id });
	}

	public void deleteAll() {
		db.delete(TABLE_NAME, null, null);
	}

	public void deleteSection(String section_id) {
		db.delete(TABLE_NAME, ArticleColumns.SECTION_ID + " = ?",
				new String[] { section_id });
	}

	/**
	 * Looks up by article id alone; when the article is stored under several sections the loop
	 * keeps the content of the last row the cursor returns, and with no match the result is null.
	 */
	public String get(String article_id) {
		Cursor cursor = db.query(TABLE_NAME, new String[] {
				ArticleColumns.CONTENT }, ArticleColumns.ARTICLE_ID + " = ?",
				new String[] { article_id }, null, null, null);
		String s = null;
		while (cursor.moveToNext()) {
			s = cursor.getString(0);
		}
		if (cursor != null)
			cursor.close();
		return s;
	}


	public boolean isExist(String article_id, String section_id) {
		Cursor cursor = db.query(TABLE_NAME, new String[] {
				ArticleColumns.ARTICLE_ID, ArticleColumns.SECTION_ID },
				ArticleColumns.ARTICLE_ID + " = ? AND "
						+ ArticleColumns.SECTION_ID + " = ?", new String[] {
						article_id, section_id }, null, null, null);
		boolean result = false;
		if (cursor.moveToNext()) {
			result = true;
		}
		if (cursor != null)
			cursor.close();
		return result;
	}

	/**
	 * True when at least one article row is stored for the section.
	 */
	public boolean isSectionExist(String section_id) {
		Cursor cursor = db.query(TABLE_NAME,
				new String[] { ArticleColumns.ARTICLE_ID },
				ArticleColumns.SECTION_ID + " = ?", new String[] { section_id },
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
	 * Does nothing when data or the database is null; otherwise the values come from
	 * SQLUtil.generateValues and the insert follows the same key rule as the string overload.
	 */
	public void insert(ArticleData data){
		if(data != null){
			ContentValues values = SQLUtil.generateValues(data);
			if(db != null){
				db.insert(TABLE_NAME, null, values);
			}
		}
	}

	/**
	 * Reads all columns of the row for this section and article pair, handing each row with the
	 * declared fields to SQLUtil.generateEntries; the primary key allows at most one row, and null
	 * comes back when there is none.
	 */
	public ArticleData get(String sectionId, String articleId) {
		ArticleData data = null;
		Field[] fields = ArticleData.class.getDeclaredFields();
		SQLUtil.generateNames(ArticleData.class);
		Cursor cursor = db.query(TABLE_NAME, null, ArticleColumns.SECTION_ID
				+ " = ?" + "AND " + ArticleColumns.ARTICLE_ID + "=?",
				new String[] { sectionId, articleId }, null, null, null);
		
		while (cursor.moveToNext()) {
			data = (ArticleData) SQLUtil.generateEntries(ArticleData.class,
					fields, cursor);
		}
		if (cursor != null)
			cursor.close();
		return data;
	}
}
