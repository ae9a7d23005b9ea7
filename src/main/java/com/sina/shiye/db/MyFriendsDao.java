/*
 * Keeps a local list of friends as User objects in the "my_friend" table, keyed by the friend_id
 * string. Each User is stored flat as its id, its username and the URL of its avatar Image. Reads
 * build a fresh User and Image from those three columns. The mapping is written by hand, so a
 * column change must be repeated in insert, update, get and getAll.
 */
package com.sina.shiye.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.sina.shiye.model.Image;
import com.sina.shiye.model.User;

import java.util.ArrayList;

public class MyFriendsDao implements IDao<User> {
    
    public static final String TABLE_NAME = "my_friend";
    
    private SQLiteDatabase db;
    
    public MyFriendsDao(SQLiteDatabase db) {
        this.db = db;
    }
    
    public static void onCreate(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(TABLE_NAME).append("(")
                .append(FriendColumns._ID).append(" INTEGER PRIMARY KEY, ")
                .append(FriendColumns.FRIEND_ID).append(" TEXT NOT NULL, ")
                .append(FriendColumns.NAME).append(" TEXT, ")
                .append(FriendColumns.ICON).append(" TEXT ").append(");");
        db.execSQL(sb.toString());
    }
    
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
    
    @Override
    public void insert(User user) {
        // Writes are skipped silently when the handle is null or already closed; the reads and
        // deletes in this class make no such check.
        if (db == null || !db.isOpen()) {
            return;
        }
        ContentValues values = new ContentValues();
        // The upper-case keys still reach friend_id, name and icon because SQLite compares column
        // names without regard to case.
        values.put("FRIEND_ID", user.getUser_id());
        values.put("NAME", user.getUsername());
        // getAvator() has to return an Image here, because its URL is read straight from it.
        values.put("ICON", user.getAvator().getUrl());
        db.insert(TABLE_NAME, null, values);
    }
    
    @Override
    public void update(User user) {
        if (db == null || !db.isOpen()) {
            return;
        }
        ContentValues values = new ContentValues();
        // friend_id is left out of the values, so matching rows keep their key and only name and
        // icon change.
        values.put("NAME", user.getUsername());
        values.put("ICON", user.getAvator().getUrl());
        db.update(TABLE_NAME, values, FriendColumns.FRIEND_ID + " = ?",
                new String[] { user.getUser_id() });
    }
    
    @Override
    public void delete(String uid) {
        db.delete(TABLE_NAME, FriendColumns.FRIEND_ID + " = ?", new String[] { uid });
    }
    
    @Override
    public User get(String uid) {
        User user = null;
        Cursor cursor = db.query(TABLE_NAME, new String[] { FriendColumns.FRIEND_ID,
            FriendColumns.NAME, FriendColumns.ICON }, FriendColumns.FRIEND_ID + " = ?",
                new String[] { uid }, null, null, null);
        // If several rows share the friend_id, the last one read wins; with no match the method
        // returns null.
        while (cursor.moveToNext()) {
            user = new User();
            user.setUser_id(cursor.getString(0));
            user.setUsername(cursor.getString(1));
            Image img = new Image();
            img.setUrl(cursor.getString(2));
            user.setAvator(img);
        }
        if (cursor != null) {
            cursor.close();
        }
        return user;
    }
    
    @Override
    public boolean isExist(String uid) {
        boolean flag = false;
        // Only the name column is fetched, since one matching row is enough to return true.
        Cursor cursor = db.query(TABLE_NAME, new String[] { FriendColumns.NAME },
                FriendColumns.FRIEND_ID + " = ?", new String[] { uid }, null, null, null);
        if (cursor.moveToNext()) {
            flag = true;
        }
        
        if (cursor != null) {
            cursor.close();
        }
        return flag;
    }
    
    @Override
    public ArrayList<User> getAll() {
        ArrayList<User> users = new ArrayList<User>();
        // The order of this projection fixes the indexes 0, 1 and 2 read below.
        Cursor cursor = db.query(TABLE_NAME, new String[] { FriendColumns.FRIEND_ID,
            FriendColumns.NAME, FriendColumns.ICON }, null,
                null, null, null, null);
        while (cursor.moveToNext()) {
            User user = new User();
            user.setUser_id(cursor.getString(0));
            user.setUsername(cursor.getString(1));
            Image img = new Image();
            img.setUrl(cursor.getString(2));
            user.setAvator(img);
            users.add(user);
        }
        if (cursor != null) {
            cursor.close();
        }
        return users;
    }
    
    public void deleteAll() {
        // A null where clause makes SQLite delete every row; the empty argument array binds
        // nothing.
        db.delete(TABLE_NAME, null, new String[] {});
    }
    
    public static class FriendColumns implements BaseColumns {
        
        public static final String FRIEND_ID = "friend_id";
        
        public static final String NAME = "name";
        
        public static final String ICON = "icon";
        
    }

}
