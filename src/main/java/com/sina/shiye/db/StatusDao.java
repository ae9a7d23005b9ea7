/*
 * Stores Status records in one SQLite table, one row per status id, and reads them back as Status
 * objects. Rows are written from ContentValues that SQLUtil builds from a Status. Reads ask
 * SQLUtil for the column names of Status, then turn each cursor row into a Status using the
 * declared fields of Status. The static onCreate and onUpgrade run on a database passed in. Every
 * instance method uses the database given to the constructor, so the table must exist before any
 * of them is called.
 */
package com.sina.shiye.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.sina.shiye.model.Status;
import com.sina.shiye.util.SQLUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class StatusDao implements IDao<Status> {
    /**
     * Database handle used by every instance method; the static schema methods take their own
     * database instead.
     */
    private SQLiteDatabase db;

    private static final String TABLE_NAME = "status";

    private static final String _ID = BaseColumns._ID;

    /**
     * Column names of the table. status_id is the key that update, delete, get(id) and isExist
     * match on; _ID is only the SQLite row key.
     */
    private static class StatusColumns implements BaseColumns {
        public static final String STATUS_ID = "status_id";
        public static final String TITLE = "title";
        public static final String IMAGE = "image";
        public static final String USER = "user";
        public static final String ARTICLE = "article";
        public static final String TIME = "time";
        public static final String RTSTATUS = "rtStatus";
        public static final String TEXT = "text";
        public static final String WEIGHT = "weight";
        public static final String DESC = "desc";
        public static final String TYPE = "type";
        public static final String COMMENTS = "comments";
        public static final String REPOSTS = "reposts";
        public static final String SECTION_ID = "section_id";
        public static final String TIMESTAMP = "timestamp";
    }

    public StatusDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * status_id is UNIQUE NOT NULL, so there is at most one row per status id and a row without
     * one cannot be stored.
     */
    public static void onCreate(SQLiteDatabase db) {
        StringBuilder sb=new StringBuilder();
        sb.append("CREATE TABLE "+ TABLE_NAME+"(")
        .append(_ID +" INTEGER PRIMARY KEY, ")
        .append(StatusColumns.STATUS_ID+ " TEXT UNIQUE NOT NULL, ")
        .append(StatusColumns.TITLE+ " TEXT, ")
        .append(StatusColumns.IMAGE+ " BLOB, ")
        .append(StatusColumns.USER+ " BLOB, ")
        .append(StatusColumns.ARTICLE+ " BLOB, ")
        .append(StatusColumns.TIME+ " LONG, ")
        .append(StatusColumns.RTSTATUS+ " BLOB, ")
        .append(StatusColumns.TEXT+ " TEXT, ")
        .append(StatusColumns.WEIGHT+ " TEXT, ")
        .append(StatusColumns.DESC+ " TEXT, ")
        .append(StatusColumns.TYPE+ " TEXT, ")
        .append(StatusColumns.COMMENTS+ " INTEGER, ")
        .append(StatusColumns.REPOSTS+ " INTEGER, ")
        .append(StatusColumns.SECTION_ID+ " TEXT, ")
        .append(StatusColumns.TIMESTAMP+ " TEXT")
        .append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Drops and recreates the table whatever the two version numbers are, so every stored status
     * is lost on any upgrade.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql="DROP TABLE IF EXISTS "+TABLE_NAME;
        db.execSQL(sql);
        onCreate(db);
    }

    /**
     * Because status_id is unique, inserting an id that is already stored fails inside
     * SQLiteDatabase.insert, which returns -1 instead of throwing, and the existing row stays as
     * it was.
     */
    @Override
    public void insert(Status status) {
        ContentValues cv = SQLUtil.generateValues(status);
        db.insert(TABLE_NAME, null, cv);
    }

    public void insert(Status status, String section_id) {
        ContentValues cv = SQLUtil.generateValues(status);
        // The section id is stored on the row, so get(column, id, sort, order) with column
        // section_id can later load one section's statuses.
        cv.put(StatusColumns.SECTION_ID, section_id);
        db.insert(TABLE_NAME, null, cv);
    }

    /**
     * Overwrites the row whose status_id equals status.getId(); if no row has that id, nothing is
     * written and no row is added.
     */
    @Override
    public void update(Status status) {
        ContentValues cv = SQLUtil.generateValues(status);
        String whereClause=StatusColumns.STATUS_ID+" = ?";
        String[] whereArgs=new String[]{status.getId()};
        db.update(TABLE_NAME, cv, whereClause, whereArgs);
    }

    /**
     * Deletes by status id, not by the _ID row key; an unknown id deletes nothing.
     */
    @Override
    public void delete(String id) {
        String whereClause=StatusColumns.STATUS_ID+" = ?";
        String[] whereArgs=new String[]{id};
        db.delete(TABLE_NAME, whereClause, whereArgs);
    }

    /**
     * Returns null when no row matches. The loop keeps the last row it reads, and because
     * status_id is unique that is the only row.
     */
    @Override
    public Status get(String id) {
        Status status=null;
        Field[] fields = Status.class.getDeclaredFields();
        String[] columns = SQLUtil.generateNames(Status.class);
        String selection=StatusColumns.STATUS_ID+" = ?";
        String[] args={id};
        Cursor c=db.query(TABLE_NAME, columns, selection, args, null, null, null);
        while(c.moveToNext()) {
            status=(Status) SQLUtil.generateEntries(Status.class, fields, c);
        }
        if (c != null)
            c.close();
        return status;
    }

    /**
     * Returns an empty list when nothing matches. column is placed into the WHERE text as written
     * and only id is bound as an argument, so column must name a column of this table.
     */
    public ArrayList<Status> get(String column, String id, String sort,
            String order) {
        ArrayList<Status> statuses = new ArrayList<Status>();
        Status status = null;
        String orderBy = null;
        // ORDER BY is built only when sort is given. For example, sort "time" with order "DESC"
        // gives "time DESC", and a null order gives just "time". A null sort means no ordering,
        // even when order is set.
        if (sort != null) {
            orderBy = sort;
            if (order != null) {
                orderBy += " ";
                orderBy += order;
            }
        }
        Field[] fields = Status.class.getDeclaredFields();
        String[] columns = SQLUtil.generateNames(Status.class);
        String selection = column + " = ?";
        String[] args = { id };
        Cursor c = db.query(TABLE_NAME, columns, selection, args, null, null, orderBy);
        while (c.moveToNext()) {
            status = (Status) SQLUtil.generateEntries(Status.class, fields, c);
            statuses.add(status);
        }
        if (c != null)
            c.close();
        return statuses;
    }

    @Override
    public boolean isExist(String id) {
        Cursor c = null;
        try {
            // Only title is selected, because just the presence of a row matters here.
            String[] columns = { StatusColumns.TITLE };
            String whereClause = StatusColumns.STATUS_ID + " = ?";
            String[] whereArgs = new String[] { id };
            c = db.query(TABLE_NAME, columns, whereClause, whereArgs, null, null, null);
            if(c.moveToNext()){
                return true;
            }
            return false;
            
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Applies no filter and no ORDER BY, so list order is whatever SQLite returns; an empty table
     * gives an empty list.
     */
    @Override
    public List<Status> getAll() {
        List<Status> statuses = new ArrayList<Status>();
        Status status=null;
        Field[] fields = Status.class.getDeclaredFields();
        String[] columns = SQLUtil.generateNames(Status.class);
        Cursor c=db.query(TABLE_NAME, columns, null, null, null, null, null);
        while(c.moveToNext()) {
            status=(Status) SQLUtil.generateEntries(Status.class, fields, c);
            statuses.add(status);
        }
        if (c != null)
            c.close();
        return statuses;
    }

    /**
     * Builds ORDER BY from sort and order the same way as get(column, id, sort, order), but loads
     * every row.
     */
    public ArrayList<Status> getAll(String sort, String order) {
        ArrayList<Status> statuses = new ArrayList<Status>();
        Status status = null;
        String orderBy = null;
        if (sort != null) {
            orderBy = sort;
            if (order != null) {
                orderBy += " ";
                orderBy += order;
            }
        }
        Field[] fields = Status.class.getDeclaredFields();
        String[] columns = SQLUtil.generateNames(Status.class);
        Cursor c = db.query(TABLE_NAME, columns, null, null, null, null, orderBy);
        while (c.moveToNext()) {
            status = (Status) SQLUtil.generateEntries(Status.class, fields, c);
            statuses.add(status);
        }
        if (c != null)
            c.close();
        return statuses;
    }
}
