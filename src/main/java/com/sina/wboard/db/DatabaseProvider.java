/*
 * Acts as the single entry point to the app's SQLite cache: it opens one writable database and
 * hands it to short-lived DAOs created on each call. Each DAO constructor runs CREATE TABLE IF NOT
 * EXISTS, so a section's tables appear the first time any method touches that section. Statuses
 * for section 1393 go through ComposeDao1393 under the id newdb1393, and those of other sections
 * go through ComposeDao. Articles go through ArticleDao, and media articles are keyed to the
 * current user id from DataCenter.
 */
package com.sina.wboard.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sina.wboard.data.DataCenter;
import com.sina.wboard.dataCenterDefine.Status;

import java.util.ArrayList;

/**
 * @ClassName: DatabaseProvider
 */
public class DatabaseProvider {
    private Context mContext;
    private SQLiteOpenHelper dbHelper;
    /**
     * volatile so the double-checked read in getInstance sees a fully built instance.
     */
    private static volatile DatabaseProvider INST;

    private SQLiteDatabase sDatabase = null;


    /**
     * The Context from the first call is kept; later calls return the same instance whatever
     * context they pass.
     */
    public static DatabaseProvider getInstance(Context ctx) {
        if (INST == null) {
            synchronized (DatabaseProvider.class) {
                if (INST == null) {
                    INST = new DatabaseProvider(ctx);
                }
            }
        }
        return INST;
    }

    public DatabaseProvider(Context ctx) {
        mContext = ctx;
        dbHelper = new DatabaseOpenHelper(mContext);
        synchronized (SQLiteDatabase.class) {
            try {
                if (sDatabase == null) {
                    // If opening fails, the error is only printed and sDatabase stays null for the
                    // life of this instance.
                    sDatabase = dbHelper.getWritableDatabase();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @Description: 获取文章内容
     * @param section_id 版面id
     * @param article_id 文章id
     * @param isMedia 是否是wemedia专辑
     * @return 文章内容
     */
    public String getArticle(String section_id, String article_id, boolean isMedia) {
        ArticleDao dao = new ArticleDao(sDatabase, section_id, isMedia);
        // Media lookups add the current user id from DataCenter to the match, while plain lookups
        // use the article id alone.
        return (isMedia) ? dao.getArticle(article_id, DataCenter.shareInstance().getUserId()) : dao.getArticle(article_id);
    }



    /**
     * 插入文章内容信息
     * 
     * @param section_id  版面id
     * @param article_id  文章id
     * @param content 文章内容
     * @param isMedia 文章类别
     * @return  the row ID of the newly inserted row, or -1 if an error occurred
     */
    public long insertArticle(String section_id, String article_id, String content, boolean isMedia) {
        long num = 0;
        ArticleDao dao = new ArticleDao(sDatabase, section_id, isMedia);
        if(isMedia) {
            // Media rows record the current user id so the user-matched getArticle can find them
            // later.
            num = dao.insert(article_id, content, DataCenter.shareInstance().getUserId());
        } else {
            num = dao.insert(article_id, content);
        }
        return num;
     
    }


    /**
     * 获取版面内容，1393 版面使用单独的表
     */
    public  ArrayList<com.sina.wboard.dataCenterDefine.Status> getStatusList(String section_id, ArrayList<String> list) {
        ArrayList<com.sina.wboard.dataCenterDefine.Status> status_list = new ArrayList<Status>();
        // Section 1393 reads the extended table SectionStatus_newdb1393; insertStatusList routes
        // the same way, and the two must stay in step or reads would miss the stored rows.
        if (section_id.equals("1393")){
            section_id = "newdb"+section_id;
            ComposeDao1393 dao = new ComposeDao1393(sDatabase, section_id);
            status_list = new ArrayList<Status>();
            status_list = dao.getStatusList(section_id, list);
        }else {
            status_list = new ArrayList<Status>();
            ComposeDao dao = new ComposeDao(sDatabase, section_id);
            status_list = dao.getStatusList(section_id, list);
        }
        return status_list;
    }

    public long insertStatusList(String section_id, ArrayList<Status> list){
        long num;
        // Must match the routing in getStatusList, for the same reason.
        if (section_id.equals("1393")){
            section_id = "newdb"+section_id;
            ComposeDao1393 dao = new ComposeDao1393(sDatabase, section_id);
            num = dao.insert(list);
        }else {
            ComposeDao dao = new ComposeDao(sDatabase, section_id);
            num = dao.insert(list);
        }
        return  num;
    }

    /**
     * Closing the helper also closes the database it opened, so DAOs built afterwards cannot use
     * sDatabase.
     */
    protected void destroy() {
        if (dbHelper != null)
            dbHelper.close();
    }
    
    /**
     * 清空数据库中对应版面的所有数据
     */
    public  void clearSectionDB(String sectionId){
        // Building each DAO first creates any missing table, so clearing a section that was never
        // cached leaves empty tables behind.
        ComposeDao composeDao = new ComposeDao(sDatabase, sectionId);
        ArticleDao articleDao = new ArticleDao(sDatabase, sectionId, false);
        ArticleDao mediaArticleDao = new ArticleDao(sDatabase, sectionId, true);
        composeDao.deleteAll();
        articleDao.deleteAll();
        mediaArticleDao.deleteAll();
        // For 1393 the extended table is emptied as well as the plain ones.
        if (sectionId.equals("1393")){
            sectionId = "newdb"+sectionId;
            ComposeDao1393 composeDao1393 = new ComposeDao1393(sDatabase, sectionId);
            composeDao1393.deleteAll();
        }

    }
    
    /**
     * 删除数据库中对应版面的表
     */
    public void deleteSectionTable(String sectionId) {
        // Tables are created if absent and then dropped, so the end state is the same either way.
        ComposeDao composeDao = new ComposeDao(sDatabase, sectionId);
        ArticleDao articleDao = new ArticleDao(sDatabase, sectionId, false);
        ArticleDao mediaArticleDao = new ArticleDao(sDatabase, sectionId, true);
        composeDao.drop();
        articleDao.drop();
        mediaArticleDao.drop();
        if (sectionId.equals("1393")){
            sectionId = "newdb"+sectionId;
            ComposeDao1393 composeDao1393 = new ComposeDao1393(sDatabase, sectionId);
            composeDao1393.drop();
        }
    }


}
