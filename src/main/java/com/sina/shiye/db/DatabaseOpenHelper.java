/*
 * Opens the "shiye.db" SQLite file at schema version 1. It passes the helper's create and upgrade
 * callbacks on to the static onCreate and onUpgrade of each DAO, giving every one the same
 * database in a fixed order.
 */
package com.sina.shiye.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseOpenHelper extends SQLiteOpenHelper {
    
    private static final String DATABASE_NAME = "shiye.db";
    
    /**
     * SQLiteOpenHelper calls onUpgrade when the file's stored version is lower than this value.
     * Raising it therefore reruns each DAO's onUpgrade; the ones shown here drop their table and
     * recreate it empty.
     */
    private static final int DATABASE_VERSION = 1;
    
    public DatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        CoverDao.onCreate(db);
        CategoryDao.onCreate(db);
        SectionDao.onCreate(db);
        StatusDao.onCreate(db);
        ScoreDao.onCreate(db);
        MySectionDao.onCreate(db);
        MyFriendsDao.onCreate(db);
        ComposeDao.onCreate(db);
        ArticleDao.onCreate(db);
        CollectionDao.onCreate(db);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CoverDao.onUpgrade(db, oldVersion, newVersion);
        CategoryDao.onUpgrade(db, oldVersion, newVersion);
        SectionDao.onUpgrade(db, oldVersion, newVersion);
        StatusDao.onUpgrade(db, oldVersion, newVersion);
        ScoreDao.onUpgrade(db, oldVersion, newVersion);
        MySectionDao.onUpgrade(db, oldVersion, newVersion);
        MyFriendsDao.onUpgrade(db, oldVersion, newVersion);
        ComposeDao.onUpgrade(db, oldVersion, newVersion);
        ArticleDao.onUpgrade(db, oldVersion, newVersion);
        CollectionDao.onUpgrade(db, oldVersion, newVersion);
    }

}
