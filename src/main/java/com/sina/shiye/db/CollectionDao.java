/*
 * Records collected articles in an SQLite table keyed by article id and section id together, with
 * a required status and an optional URL. Rows go in through SQLUtil.generateValues and come back
 * through SQLUtil.generateEntries. Removal works per article and section pair or for the whole
 * table.
 */
package com.sina.shiye.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.sina.shiye.model.Collection;
import com.sina.shiye.util.SQLUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class CollectionDao {
	private static final String TABLE_NAME = "collection";

	private SQLiteDatabase db;

	public static class CollectionColumns implements BaseColumns {
		public static final String SECTION_ID = "section_id";
		public static final String ARTICLE_ID = "article_id";
		public static final String ARTICLE_URL = "url";
		public static final String STATUS = "status";
	}

	public CollectionDao(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * A repeat of the same article and section pair conflicts with the primary key, so
	 * SQLiteDatabase.insert returns -1 and keeps the old row.
	 */
	public static void onCreate(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME)
				.append("(")
				.append(CollectionColumns.ARTICLE_ID).append(" TEXT NOT NULL, ")
				.append(CollectionColumns.SECTION_ID).append(" TEXT NOT NULL,")
				.append(CollectionColumns.STATUS).append(" BLOB NOT NULL,")
				.append(CollectionColumns.ARTICLE_URL).append(" TEXT,")
				.append("primary key(")
				.append(CollectionColumns.ARTICLE_ID).append(", ")
				.append(CollectionColumns.SECTION_ID).append(")")
				.append(");");
		db.execSQL(sb.toString());
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * Skips the write when the database is null or already closed, rather than failing.
	 */
	public void insert(Collection collection) {
		if (db != null && db.isOpen()) {
			ContentValues values = SQLUtil.generateValues(collection);
			db.insert(TABLE_NAME, null, values);
		}
	}

	public void delete(String section_id, String article_id) {
		db.delete(
				TABLE_NAME,
				CollectionColumns.SECTION_ID + " = ? AND "
						+ CollectionColumns.ARTICLE_ID + " = ?",
				new String[] { section_id, article_id });
	}

	public void deleteAll() {
		db.delete(TABLE_NAME, null, null);
	}

	/**
	 * A null column list selects every column and every row becomes a Collection, so an empty
	 * table gives an empty list.
	 */
	public ArrayList<Collection> getAll() {
		ArrayList<Collection> collections = new ArrayList<Collection>();
		Field[] fields = Collection.class.getDeclaredFields();
		Cursor cursor = db
				.query(TABLE_NAME, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			Collection collection = (Collection) SQLUtil.generateEntries(
					Collection.class, fields, cursor);
			collections.add(collection);
		}
		if(cursor != null) cursor.close();
		return collections;
	}
}
