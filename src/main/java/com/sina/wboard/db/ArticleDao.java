package com.sina.wboard.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * @ClassName: ArticleDao
 * @Description: 文章的 dao 类
 */
public class ArticleDao{
    /**
     * Fixed per section by the constructor. Plain and media articles of one section go to two
     * separate tables, for example ArticleTimeline_12 and ArticleTimeline_media_12.
     */
    private String TABLE_NAME = "";
    private SQLiteDatabase db;
    
    public static final String ARTICLE_ID = "id";
    public static final String CONTENT = "article";
    public static final String USERID = "uid";
    
    /**
     * Building the DAO also runs CREATE TABLE IF NOT EXISTS, so each instance works on an existing
     * table, even for a section never seen before.
     */
    public ArticleDao(SQLiteDatabase db, String section_id, boolean isMedia) {
        this.db = db;
        if (isMedia) {
            TABLE_NAME = "ArticleTimeline_media_" + section_id;
            onCreateMedia(db);
        } else {
            TABLE_NAME = "ArticleTimeline_" + section_id;
            onCreate(db);
        }
        
    }

    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(")
                .append(ARTICLE_ID + " TEXT NOT NULL PRIMARY KEY, ")
                .append(CONTENT + " TEXT NOT NULL").append(");");
        // A failed CREATE is only printed. The DAO is still returned, and later calls run against
        // whatever table exists.
        try {
            db.execSQL(sql.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void onCreateMedia(SQLiteDatabase db) {
    	StringBuilder sql = new StringBuilder();
    	sql.append("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(")
    	.append(ARTICLE_ID + " TEXT NOT NULL PRIMARY KEY, ")
    	.append(USERID + " TEXT NOT NULL" + " , ")
    	.append(CONTENT + " TEXT NOT NULL").append(");");
    	try {
    		db.execSQL(sql.toString());
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    

    /**
     * Rows are discarded, not migrated. The table is rebuilt by onCreate with the id/article
     * layout.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * 清空表中所有数据
     */
    public synchronized void deleteAll(){
        if(db != null){
            db.delete(TABLE_NAME, null, null);
        }
    }
    
    /**
     * 删除表
     */
    public synchronized void drop(){
        if(db != null){
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        }
    }

    /**
     * 插入文章内容信息 
     * 
     * @param articleID
     *            文章 id
     * @param content
     *            文章内容
     * @return the row ID of the newly inserted row, or -1 if an error occurred
     */
    public synchronized long insert(String articleID, String content){
        // Stays 0 when db is null. That way 0 means nothing was attempted, while -1 from SQLite
        // means the row was rejected. A repeated id is one cause, since id is the primary key.
        long row = 0;
        ContentValues values = new ContentValues();
        values.put(ARTICLE_ID, articleID);
        values.put(CONTENT, content);
        if(db != null){
            row = db.insert(TABLE_NAME, null, values);
        }
        return row;
    }
    
    /**
     * 插入文章内容信息
     * 
     * @param articleID
     *            文章 id
     * @param content
     *            文章内容
     * @param uid
     * 		           微号id
     * @return the row ID of the newly inserted row, or -1 if an error occurred
     */
    public synchronized long insert(String articleID, String content, String uid) {
    	long row = 0;
    	ContentValues values = new ContentValues();
    	values.put(ARTICLE_ID, articleID);
    	values.put(CONTENT, content);
    	values.put(USERID, uid);
    	if (db != null) {
    		row = db.insert(TABLE_NAME, null, values);
    	}
    	return row;
    }

    /**
     * 删除文章
     * 
     * @param articleID 文章ID
     */
    public synchronized void delete(String articleID){
        if(db != null){
            db.delete(TABLE_NAME, ARTICLE_ID + " = ?", new String[] { articleID });
        }
    }

    /**
     * 获取文章内容
     * 
     * @param articleID
     *            文章id
     * @return String 文章内容（JSON格式）
     */
    public synchronized String getArticle(String articleID){
        String articleContent = null;
        // With id as primary key at most one row matches. Column index 1 is the article column of
        // the id/article layout.
        Cursor c = db.query(TABLE_NAME, null, ARTICLE_ID + " = ?", new String[] { articleID },
                null, null, null);
        while (c.moveToNext()) {
            articleContent = c.getString(1);
        }
        if (c != null) {
            c.close();
        }
        return articleContent;
    }
    
    /**
     * 获取文章内容
     * @param articleId 文章id
     * @param uid 微号id
     * @return 文章内容
     */
    public synchronized String getArticle(String articleId, String uid) {
    	String articleContent = null;
        // Both id and uid must match, so an article stored under another user id reads as absent.
        // Column index 2 is the article column of the id/uid/article layout.
        Cursor c = db.query(TABLE_NAME, null, ARTICLE_ID + " = ? AND "+USERID+" = ? " , new String[] { articleId ,uid },
                null, null, null);
        while (c.moveToNext()) {
            articleContent = c.getString(2);
        }
        if (c != null) {
            c.close();
        }
        return articleContent;
    }

    /**
     * 查看文章是否存在
     * @param articleID
     *            文章id
     * @return 该文章是否存在于数据库中
     */
    public synchronized boolean isExist(String articleID){
        boolean ret = false;
        String[] columns = new String[] { ARTICLE_ID };
        String selection = ARTICLE_ID + " = ?";
        // Only the id column is fetched, because one returned row is enough to answer.
        Cursor cursor = db.query(TABLE_NAME, columns, selection, new String[] { articleID },
                null, null, null);
        if (cursor.moveToNext()) {
            ret = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return ret;
    }

}
