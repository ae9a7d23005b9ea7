/*
 * Stores Cover objects in the SQLite "cover" table, where rows are found by title rather than by
 * the integer _id. Writes and most reads go through SQLUtil. It turns a Cover into ContentValues,
 * lists the column names to select, and rebuilds a Cover from each cursor row using the class's
 * declared fields. DatabaseOpenHelper drives the static onCreate and onUpgrade with the database
 * it opened. The instance methods use the database given to the constructor and assume the table
 * already exists.
 */
package com.sina.shiye.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.sina.shiye.model.Cover;
import com.sina.shiye.util.Logger;
import com.sina.shiye.util.SQLUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class CoverDao implements IDao<Cover> {
    
    private static final String TABLE_NAME = "cover";
    
    /**
     * Database handle supplied by the caller; this class never opens or closes it.
     */
    private SQLiteDatabase db;
    
    public CoverDao(SQLiteDatabase db) {
        this.db = db;
    }
    
    /**
     * The columns created here must match the names SQLUtil derives from Cover, because the
     * queries below select exactly those names and SQLite rejects a column that is not in the
     * table.
     */
    public static void onCreate(SQLiteDatabase db) {
        Logger.TEST.debug("coverDao created()");
        StringBuilder sb = new StringBuilder();
        // _ID comes from BaseColumns as "_id", an alias of the rowid; SQLite accepts the LONG and
        // BOOLEAN type names and gives both numeric affinity.
        sb.append("CREATE TABLE ").append(TABLE_NAME).append("(")
                .append(CoverColumns._ID).append(" INTEGER PRIMARY KEY, ")
                .append(CoverColumns.COVER_ID).append(" TEXT, ")
                .append(CoverColumns.TITLE).append(" TEXT, ")
                .append(CoverColumns.IMAGE).append(" BLOB, ")
                .append(CoverColumns.AUTHER).append(" TEXT, ")
                .append(CoverColumns.DESC).append(" TEXT, ")
                .append(CoverColumns.TIME).append(" LONG, ") 
                .append(CoverColumns.TEXT).append(" BOOLEAN").append(");");
        db.execSQL(sb.toString());
    }
    
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Whatever the two version numbers are, upgrading drops the table and recreates it empty,
        // so every stored cover is discarded.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
    
    @Override
    public void insert(Cover cover) {
        ContentValues values = SQLUtil.generateValues(cover);
        // Nothing here stops two rows having the same title; isExist is the check callers have for
        // that.
        db.insert(TABLE_NAME, null, values);
        
    }
    
    @Override
    public void update(Cover cover) {
        ContentValues values = SQLUtil.generateValues(cover);
        // Every row whose title equals the cover's title is overwritten with the full set of
        // generated values, title included.
        db.update(TABLE_NAME, values, CoverColumns.TITLE + " = ?",
                new String[] { cover.getTitle() });
    }
    
    @Override
    public void delete(String select) {
        // The argument is matched against the title column, not _id or cover_id; when no row
        // matches, nothing is deleted.
        db.delete(TABLE_NAME, CoverColumns.TITLE + " = ?", new String[] { select });
    }
    
    @Override
    public Cover get(String keyword) {
        Cover cover = null;
        
        // The reflected fields are handed to generateEntries together with the cursor, whose
        // columns come from generateNames for the same class.
        Field[] fs = Cover.class.getDeclaredFields();
        String[] ps = SQLUtil.generateNames(Cover.class);
        Cursor cursor = db.query(TABLE_NAME, ps, CoverColumns.TITLE + " = ?", new String[] {
            keyword }, null, null, null);
        // If several rows share the title, each is parsed in turn and only the last one is kept;
        // with no match the method returns null.
        while (cursor.moveToNext()) {
            // 映射解析
            cover = (Cover) SQLUtil.generateEntries(Cover.class, fs, cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return cover;
    }
    
    /**
     * select names the column to filter on and is pasted into the WHERE clause, while keyword is
     * bound to the ?. For ordering, sortColumn "time" with sort "DESC" gives "time DESC". A null
     * sortColumn leaves order null, and sort is ignored unless sortColumn is set.
     */
    public ArrayList<Cover> get(String select, String keyword, String sortColumn, String sort) {
        ArrayList<Cover> coverList = new ArrayList<Cover>();
        String order = null;
        if (sortColumn != null) {
            order = sortColumn;
            if (sort != null) {
                order += " ";
                order += sort;
            }
        }
        
        Field[] fs = Cover.class.getDeclaredFields();
        String[] ps = SQLUtil.generateNames(Cover.class);
        Cursor cursor = db.query(TABLE_NAME, ps, select + " = ?", new String[] { keyword }, null,
                null, order);
        while (cursor.moveToNext()) {
            // 映射解析
            Cover cover = (Cover) SQLUtil.generateEntries(Cover.class, fs, cursor);
            coverList.add(cover);
        }
        if (cursor != null) {
            cursor.close();
        }
        return coverList;
    }
    
    @Override
    public boolean isExist(String title) {
        // Only the title column is requested, because all that matters is whether a row exists;
        // the finally block closes the cursor even if the query or the move throws.
        boolean flag = false;
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, new String[] { CoverColumns.TITLE },
                    CoverColumns.TITLE + " = ?", new String[] { title }, null, null,
                    null);
            if (cursor.moveToNext()) {
                flag = true;
            }
            return flag;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    @Override
    public ArrayList<Cover> getAll() {
        ArrayList<Cover> coverList = new ArrayList<Cover>();
        Field[] fs = Cover.class.getDeclaredFields();
        String[] ps = SQLUtil.generateNames(Cover.class);
        // There is no selection and no order, so every row comes back in SQLite's own order; an
        // empty table yields an empty list, not null.
        Cursor cursor = db.query(TABLE_NAME, ps, null, null, null, null, null);
        while (cursor.moveToNext()) {
            // 映射解析
            Cover cover = (Cover) SQLUtil.generateEntries(Cover.class, fs, cursor);
            coverList.add(cover);
        }
        if (cursor != null) {
            cursor.close();
        }
        return coverList;
    }
    
    /**
     * Same ordering rule as the filtered get: column "title" with sort null gives "title", which
     * SQLite sorts ascending.
     */
    public ArrayList<Cover> getAll(String column, String sort) {
        ArrayList<Cover> coverList = new ArrayList<Cover>();
        String order = null;
        if (column != null) {
            order = column;
            if (sort != null) {
                order += " ";
                order += sort;
            }
        }
        
        Field[] fs = Cover.class.getDeclaredFields();
        String[] ps = SQLUtil.generateNames(Cover.class);
        Cursor cursor = db.query(TABLE_NAME, ps, null, null, null, null, order);
        while (cursor.moveToNext()) {
            // 映射解析
            Cover cover = (Cover) SQLUtil.generateEntries(Cover.class, fs, cursor);
            coverList.add(cover);
        }
        if (cursor != null) {
            cursor.close();
        }
        return coverList;
    }
    
    /**
     * Column names used by the CREATE statement and the title-based WHERE clauses; _ID is
     * inherited from BaseColumns.
     */
    private static class CoverColumns implements BaseColumns {
        
        public static final String COVER_ID = "cover_id";
        
        public static final String TITLE = "title";
        
        public static final String IMAGE = "img";
        
        public static final String AUTHER = "author";
        
        public static final String TIME = "time";
        
        public static final String TEXT = "text";
        
        public static final String DESC = "desc";
        
    }

}
