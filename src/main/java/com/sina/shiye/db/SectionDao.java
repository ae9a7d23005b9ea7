/*
 * Persists Section objects in the "section" table, keyed by section_id. SQLUtil turns a Section
 * into ContentValues, lists the columns to select, and rebuilds Sections from cursor rows using
 * the class's declared fields. Beyond the IDao operations there are single-column updates,
 * filtered and sorted queries, deletion by category_name, and a check that a section is stored
 * under a given category. Insert and the full update return early on a missing or closed handle,
 * and insert alone runs under a lock on SQLiteDatabase.class.
 */
package com.sina.shiye.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.sina.shiye.model.Section;
import com.sina.shiye.util.SQLUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class SectionDao implements IDao<Section> {
    
    public static final String TABLE_NAME = "section";
    
    private SQLiteDatabase db;
    
    public SectionDao(SQLiteDatabase db) {
        this.db = db;
    }
    
    public static void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        // The columns must match the names SQLUtil generates for Section, because get and getAll
        // select exactly those; SQLite gives the BOOLEAN column numeric affinity.
        sb.append("CREATE TABLE ").append(TABLE_NAME).append("(")
                .append(SectionColumns._ID).append(" INTEGER PRIMARY KEY, ")
                .append(SectionColumns.SECTION_ID).append(" TEXT NOT NULL, ")
                .append(SectionColumns.NAME).append(" TEXT, ")
                .append(SectionColumns.ICON).append(" TEXT, ")
                .append(SectionColumns.DESC).append(" TEXT, ")
                .append(SectionColumns.SCORE).append(" INTEGER, ")
                .append(SectionColumns.DISPLAY_TYPE).append(" TEXT, ")
                .append(SectionColumns.DYNAMIC).append(" BOOLEAN, ")
                .append(SectionColumns.MEDIAWEIBO).append(" TEXT, ")
                .append(SectionColumns.POLYMERIC).append(" TEXT, ")
                .append(SectionColumns.CATEGORY_NAME).append(" TEXT, ")
                .append(SectionColumns.SELECT_TYPE).append(" INTEGER, ")
                .append(SectionColumns.COVER).append(" TEXT, ")
                .append(SectionColumns.TIMESTAMP).append(" TEXT").append(");");
        db.execSQL(sb.toString());
    }
    
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table discards every stored section, and onCreate then rebuilds it empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
    
    @Override
    public void insert(Section section) {
        // The lock is on a shared class object, so it only excludes other code that also
        // synchronizes on SQLiteDatabase.class; the open check sits inside it so that it is made
        // while the lock is held.
        synchronized (SQLiteDatabase.class) {
            if (db == null || !db.isOpen()) {
                return;
            }
            ContentValues values = SQLUtil.generateValues(section);
            db.insert(TABLE_NAME, null, values);
        }
    }
    
    @Override
    public void update(Section section) {
        if (db == null || !db.isOpen()) {
            return;
        }
        ContentValues values = SQLUtil.generateValues(section);
        // Every row with the section's id receives the full set of generated values.
        db.update(TABLE_NAME, values, SectionColumns.SECTION_ID + " = ?",
                new String[] { section.getId() });
    }
    
    /**
     * column is a raw column name such as SectionColumns.COVER; a name that is not in the table
     * makes SQLite throw from the update.
     */
    public void update(String sid, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        db.update(TABLE_NAME, values, SectionColumns.SECTION_ID + " = ?",
                new String[] { sid });
    }
    
    /**
     * Integer overload for columns such as score or select_type, so the value is stored as a
     * number rather than text.
     */
    public void update(String sid, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        db.update(TABLE_NAME, values, SectionColumns.SECTION_ID + " = ?",
                new String[] { sid });
    }
    
    @Override
    public void delete(String sid) {
        db.delete(TABLE_NAME, SectionColumns.SECTION_ID + " = ?", new String[] { sid });
    }
    
    // 删除有category标记的栏目
    public void deleteRecommend(String id) {
        // The argument is matched against category_name, not section_id, so this removes every
        // section filed under that category.
        db.delete(TABLE_NAME, SectionColumns.CATEGORY_NAME + " = ?", new String[] { id });
    }
    
    @Override
    public Section get(String sid) {
        Section section = null;
        
        Field[] fs = Section.class.getDeclaredFields();
        String[] ps = SQLUtil.generateNames(Section.class);
        Cursor cursor = db.query(TABLE_NAME, ps, SectionColumns.SECTION_ID + " = ?",
                new String[] { sid }, null, null, null);
        // Duplicate section_id rows resolve to the last one read; with no match the method returns
        // null.
        while (cursor.moveToNext()) {
            // 映射配置
            section = (Section) SQLUtil.generateEntries(Section.class, fs, cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return section;
    }
    
    /**
     * select is the column to filter on and is pasted into the WHERE clause, while keyword is
     * bound to the ?. With sort "score" and desc "DESC" the order is "score DESC"; desc is ignored
     * when sort is null.
     */
    public ArrayList<Section> get(String select, String keyword, String sort, String desc) {
        ArrayList<Section> sectionList = new ArrayList<Section>();
        String order = null;
        if (sort != null) {
            order = sort;
            if (desc != null) {
                order += " ";
                order += desc;
            }
        }
        // Any failure is printed and swallowed, and the returned list holds the rows read before
        // it.
        try {
            Field[] fs = Section.class.getDeclaredFields();
            String[] ps = SQLUtil.generateNames(Section.class);
            Cursor cursor = db.query(TABLE_NAME, ps, select + " = ?", new String[] { keyword },
                    null, null, order);
            while (cursor.moveToNext()) {
                // 映射配置
                Section section = (Section) SQLUtil.generateEntries(Section.class, fs, cursor);
                sectionList.add(section);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sectionList;
    }
    
    @Override
    public boolean isExist(String sid) {
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, new String[] { SectionColumns.NAME },
                    SectionColumns.SECTION_ID + " = ?", new String[] { sid }, null, null, null);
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
    
    public boolean isExistWithCategory(String sid, String category) {
        Cursor cursor = null;
        try {
            // Both conditions must hold, so a section stored only under another category gives
            // false.
            cursor = db.query(TABLE_NAME, new String[] { SectionColumns.SECTION_ID,
                SectionColumns.CATEGORY_NAME }, SectionColumns.SECTION_ID + " = ? AND "
                + SectionColumns.CATEGORY_NAME + " = ?", new String[] { sid, category }, null,
                null, null);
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
    
    @Override
    public ArrayList<Section> getAll() {
        ArrayList<Section> sectionList = new ArrayList<Section>();
        Field[] fs = Section.class.getDeclaredFields();
        String[] ps = SQLUtil.generateNames(Section.class);
        // With no selection and no order, every row returns in SQLite's own order; an empty table
        // gives an empty list.
        Cursor cursor = db.query(TABLE_NAME, ps, null, null, null, null, null);
        while (cursor.moveToNext()) {
            // 映射解析
            Section section = (Section) SQLUtil.generateEntries(Section.class, fs, cursor);
            sectionList.add(section);
        }
        if (cursor != null) {
            cursor.close();
        }
        return sectionList;
    }
    
    /**
     * column "timestamp" with sort null gives "timestamp", which SQLite sorts ascending.
     */
    public ArrayList<Section> getAll(String column, String sort) {
        ArrayList<Section> sectionList = new ArrayList<Section>();
        String order = null;
        if (column != null) {
            order = column;
            if (sort != null) {
                order += " ";
                order += sort;
            }
        }
        
        Field[] fs = Section.class.getDeclaredFields();
        String[] ps = SQLUtil.generateNames(Section.class);
        Cursor cursor = db.query(TABLE_NAME, ps, null, null, null, null, order);
        while (cursor.moveToNext()) {
            // 映射解析
            Section section = (Section) SQLUtil.generateEntries(Section.class, fs, cursor);
            sectionList.add(section);
        }
        if (cursor != null) {
            cursor.close();
        }
        return sectionList;
    }
    
    /**
     * Column names for the section table; they are public so callers can pass them to update(sid,
     * column, value) and to the filtered get.
     */
    public static class SectionColumns implements BaseColumns {
        
        public static final String SECTION_ID = "section_id";
        
        public static final String NAME = "name";
        
        public static final String DESC = "desc";
        
        public static final String ICON = "icon";
        
        public static final String SCORE = "score";
        
        public static final String DISPLAY_TYPE = "display_type";
        
        public static final String DYNAMIC = "dynamic";
        
        public static final String MEDIAWEIBO = "mediaweibo";
        
        public static final String POLYMERIC = "polymeric";
        
        public static final String CATEGORY_NAME = "category_name";
        
        public static final String SELECT_TYPE = "select_type";
        
        public static final String COVER = "cover";
        
        public static final String TIMESTAMP = "timestamp";
    }
    
}
