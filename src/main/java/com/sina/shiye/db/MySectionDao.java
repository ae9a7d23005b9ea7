/*
 * Holds the user's own sections in the "my_section" table, one row per section_id, apart from the
 * "section" table that SectionDao manages. Section objects are mapped by hand to five columns: id,
 * name, icon, cover and display type. Inserts, updates and updateCover return early when the
 * handle is missing or closed, while queries and deletes assume it is open. updateCover changes
 * only the cover URL of one section.
 */
package com.sina.shiye.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.sina.shiye.model.Section;

import java.util.ArrayList;

public class MySectionDao implements IDao<Section> {
    
    public static final String TABLE_NAME = "my_section";
    
    private SQLiteDatabase db;
    
    public MySectionDao(SQLiteDatabase db) {
        this.db = db;
    }
    
    public static void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(TABLE_NAME).append("(")
                .append(SectionColumns._ID).append(" INTEGER PRIMARY KEY, ")
                .append(SectionColumns.SECTION_ID).append(" TEXT NOT NULL, ")
                .append(SectionColumns.NAME).append(" TEXT, ")
                .append(SectionColumns.ICON).append(" TEXT, ")
                .append(SectionColumns.COVER).append(" TEXT, ")
                .append(SectionColumns.DISPLAY_TYPE).append(" TEXT ").append(");");
        db.execSQL(sb.toString());
    }
    
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
    
    @Override
    public void insert(Section section) {
        if (db == null || !db.isOpen()) {
            return;
        }
        ContentValues values = new ContentValues();
        // section_id is NOT NULL in the schema, so a Section with a null id is not stored.
        values.put(SectionColumns.SECTION_ID, section.getId());
        values.put(SectionColumns.NAME, section.getName());
        values.put(SectionColumns.ICON, section.getIcon());
        values.put(SectionColumns.COVER, section.getCover());
        values.put(SectionColumns.DISPLAY_TYPE, section.getDisplay_type());
        db.insert(TABLE_NAME, null, values);
    }
    
    @Override
    public void update(Section section) {
        if (db == null || !db.isOpen()) {
            return;
        }
        ContentValues values = new ContentValues();
        // The id is the match key, so it is not among the values and stays unchanged.
        values.put(SectionColumns.NAME, section.getName());
        values.put(SectionColumns.ICON, section.getIcon());
        values.put(SectionColumns.COVER, section.getCover());
        values.put(SectionColumns.DISPLAY_TYPE, section.getDisplay_type());
        db.update(TABLE_NAME, values, SectionColumns.SECTION_ID + " = ?",
                new String[] { section.getId() });
    }
    
    @Override
    public void delete(String sid) {
        db.delete(TABLE_NAME, SectionColumns.SECTION_ID + " = ?", new String[] { sid });
    }
    
    @Override
    public Section get(String sid) {
        Section section = null;
        // Any exception from the query or the setters is printed and swallowed; the method then
        // returns whatever section it had built, or null if none.
        try {
            Cursor cursor = db.query(TABLE_NAME, new String[] { SectionColumns.SECTION_ID,
                SectionColumns.NAME, SectionColumns.ICON, SectionColumns.COVER,
                    SectionColumns.DISPLAY_TYPE }, SectionColumns.SECTION_ID + " = ?",
                    new String[] { sid }, null, null, null);
            // Each matching row replaces section, so duplicate ids resolve to the last row read.
            while (cursor.moveToNext()) {
                section = new Section();
                section.setId(cursor.getString(0));
                section.setName(cursor.getString(1));
                section.setIcon(cursor.getString(2));
                section.setCover(cursor.getString(3));
                section.setDisplay_type(cursor.getString(4));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return section;
    }
    
    @Override
    public boolean isExist(String sid) {
        Cursor cursor = null;
        try {
            // The finally block closes the cursor on both return paths, and also when the query or
            // the move throws.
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
    
    @Override
    public ArrayList<Section> getAll() {
        ArrayList<Section> sections = new ArrayList<Section>();
        // The order of this projection fixes the indexes 0 to 4 read below.
        Cursor cursor = db.query(TABLE_NAME, new String[] { SectionColumns.SECTION_ID,
            SectionColumns.NAME, SectionColumns.ICON, SectionColumns.COVER,
                SectionColumns.DISPLAY_TYPE }, null,
                null, null, null, null);
        while (cursor.moveToNext()) {
            Section section = new Section();
            section.setId(cursor.getString(0));
            section.setName(cursor.getString(1));
            section.setIcon(cursor.getString(2));
            section.setCover(cursor.getString(3));
            section.setDisplay_type(cursor.getString(4));
            sections.add(section);
        }
        if (cursor != null) {
            cursor.close();
        }
        return sections;
    }
    
    /**
     * The URL comes first and the section id second; when no section_id matches, nothing changes
     * and no row is inserted.
     */
    public void updateCover(String url, String sid) {
        if (db == null || !db.isOpen()) {
            return;
        }
        ContentValues values = new ContentValues();
        // "COVER" reaches the cover column because SQLite column names are case-insensitive.
        values.put("COVER", url);
        db.update(TABLE_NAME, values, SectionColumns.SECTION_ID + " = ?",
                new String[] { sid });
    }
    
    public void deleteAll() {
        // A null where clause removes every row from my_section.
        db.delete(TABLE_NAME, null, new String[] {});
    }
    
    /**
     * Column names shared by the CREATE statement and the hand-written mapping; they are public so
     * other code can refer to them.
     */
    public static class SectionColumns implements BaseColumns {
        
        public static final String SECTION_ID = "section_id";
        
        public static final String NAME = "name";
        
        public static final String ICON = "icon";
        
        public static final String DISPLAY_TYPE = "display_type";
        
        public static final String COVER = "cover";
        
    }

}
