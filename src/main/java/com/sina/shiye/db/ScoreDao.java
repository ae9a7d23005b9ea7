/*
 * Stores one integer score per section in the "score" table, keyed by section_id. It does not
 * implement IDao; its methods take the section id and the score directly. Callers choose between
 * insert and update, and isExist tells them whether a row is already there.
 */
package com.sina.shiye.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class ScoreDao {
    
    public static final String TABLE_NAME = "score";
    
    private SQLiteDatabase db;
    
    public ScoreDao(SQLiteDatabase db) {
        this.db = db;
    }
    
    public static void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(TABLE_NAME).append("(")
                .append(ScoreColumns._ID).append(" INTEGER PRIMARY KEY, ")
                .append(ScoreColumns.SECTION_ID).append(" TEXT NOT NULL, ")
                .append(ScoreColumns.SCORE).append(" INTEGER").append(");");
        db.execSQL(sb.toString());
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
    
    public void insert(String sectionId, int score) {
        ContentValues values = new ContentValues();
        values.put(ScoreColumns.SECTION_ID, sectionId);
        // There is no duplicate check: inserting twice for one section leaves two rows, and update
        // then changes both.
        values.put(ScoreColumns.SCORE, score);
        db.insert(TABLE_NAME, null, values);
    }
    
    public void update(String sectionId, int score) {
        ContentValues values = new ContentValues();
        values.put(ScoreColumns.SCORE, score);
        db.update(TABLE_NAME, values, ScoreColumns.SECTION_ID + " = ?",
                new String[] {sectionId});
    }
    
    public void delete(String sectionId) {
        db.delete(TABLE_NAME, ScoreColumns.SECTION_ID + " = ?", new String[] {sectionId});
    }
    
    /**
     * 查询评分
     * 
     * @param sectionId
     * @return 返回评分，如果没有记录返回0
     */
    public int get(String sectionId) {
        // 0 comes back when no row matches; with several rows the last one read wins, so rows
        // scoring 3 then 5 give 5.
        int score = 0;
        Cursor cursor = db.query(TABLE_NAME, new String[] { ScoreColumns.SCORE },
                ScoreColumns.SECTION_ID + " = ?", new String[] { sectionId }, null, null, null);
        while (cursor.moveToNext()) {
            score = cursor.getInt(0);
        }
        
        if (cursor != null) {
            cursor.close();
        }
        return score;
    }
    
    public boolean isExist(String sid) {
        Cursor cursor = null;
        try {
            // Only the presence of a row matters; the finally block closes the cursor on every
            // path.
            cursor = db.query(TABLE_NAME, new String[] { ScoreColumns.SCORE },
                    ScoreColumns.SECTION_ID + " = ?", new String[] { sid }, null, null, null);
            if (cursor.moveToNext()) {
                return true;
            } else {
                return false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    public static class ScoreColumns implements BaseColumns {
        
        public static final String SECTION_ID = "section_id";
        
        public static final String SCORE = "score";
        
    }

}
