/*
 * Caches statuses the same way as ComposeDao, with two more columns, readnum and realsectionid,
 * after reposts. Rows live in SectionStatus_ plus the given id. DatabaseProvider passes newdb1393
 * for section 1393, so this table is separate from the SectionStatus_1393 table that ComposeDao
 * uses, and the two layouts never share a table. Construction creates the table if absent. insert
 * flattens each Status into text columns, and getStatusList reads rows back by column position,
 * parsing the nested JSON and the read count.
 */
package com.sina.wboard.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sina.wboard.data.DataCenter;
import com.sina.wboard.dataCenterDefine.Article;
import com.sina.wboard.dataCenterDefine.Image;
import com.sina.wboard.dataCenterDefine.RtStatus;
import com.sina.wboard.dataCenterDefine.Status;
import com.sina.wboard.dataCenterDefine.User;
import com.sina.wboard.util.Util;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * @ClassName: ComposeDao1393
 * @Description: 版面的 dao 类
 */
public class ComposeDao1393{
    /**
     * Fixed by the constructor; every statement below targets this one table.
     */
    private String TABLE_NAME = "";
    private SQLiteDatabase db;

    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String IMAGE = "image";
    public static final String USER = "user";
    public static final String ARTICLE = "article";
    public static final String TIME = "time";
    public static final String RT = "rt";
    public static final String TEXT = "text";
    public static final String WEIGHT = "weight";
    public static final String DESC = "desc";
    public static final String TYPE = "type";
    public static final String COMMENTS = "comments";
    public static final String REPOSTS = "reposts";
    public static final String READNUM = "readnum";
    public static final String REALSECTIONID = "realsectionid";


    public ComposeDao1393(SQLiteDatabase db, String section_id) {
        this.db = db;
        TABLE_NAME = "SectionStatus_" + section_id;
        onCreate(db);
    }


    /**
     * getStatusList reads by position in this order: 0 to 12 as in ComposeDao, then 13 readnum and
     * 14 realsectionid. An existing table with the same name keeps its old layout, since IF NOT
     * EXISTS skips creation.
     */
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(")
                .append(ID + " TEXT NOT NULL PRIMARY KEY, ")
                .append(TITLE + " TEXT" + " , ")
                .append(IMAGE + " TEXT" + " , ")
                .append(USER + " TEXT" + " , ")
                .append(ARTICLE + " TEXT" + " , ")
                .append(TIME + " TEXT" + " , ")
                .append(RT + " TEXT" + " , ")
                .append(TEXT + " TEXT" + " , ")
                .append(WEIGHT + " TEXT" + " , ")
                .append(DESC + " TEXT" + " , ")
                .append(TYPE + " TEXT" + " , ")
                .append(COMMENTS + " TEXT" + " , ")
                .append(REPOSTS + " Text ,")
                .append(READNUM + " TEXT  ,")
                .append(REALSECTIONID + " TEXT  ")
                .append(");");
        // Errors are printed, not thrown, so construction succeeds even if the table could not be
        // made.
        try {
            db.execSQL(sql.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * All cached rows are dropped; nothing is carried across versions.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL( "DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
    /**
     * 清空表中所有数据
     */
    public synchronized void deleteAll(){
        if(db != null){
            // Empties the table but keeps it, so inserts can follow without recreating it.
            db.delete(TABLE_NAME, null, null);
        }
    }

    /**
     * 删除表
     */
    public synchronized void drop(){
        if(db != null){
            // After this, the queries of this instance fail until a new instance is built, since
            // only the constructor creates the table.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        }
    }

    /**
     *
     * 删除文章
     *
     * @param articleID 文章ID
     */
    public synchronized void delete(String articleID){
        if(db != null){
            // Bound argument; an unknown id deletes nothing.
            db.delete(TABLE_NAME, ID + " = ?", new String[] { articleID });
        }
    }

    /**
     * 插入版面内容信息
     *
     * @param statusList
     *            版面内容列表
     * @return the row ID of the last inserted row, or -1 if an error occurred
     */
    public synchronized long insert(ArrayList<Status> statusList){
        // 0 is returned for an empty list or a null db, since no insert runs.
        long row = 0;
        // One insert per status, and only the last result is kept, so an earlier -1 is hidden by a
        // later success.
        for (Status status : statusList) {
            ContentValues values = new ContentValues();
            if (!Util.isEmptyOrBlank(status.getTitle())){
                values.put(TITLE, status.getTitle());
            }
            if (!Util.isEmptyOrBlank(status.getId_())){
                // A missing id leaves the NOT NULL primary key empty, so that row is rejected with
                // -1.
                values.put(ID, status.getId_());
            }
            if (status.getImage() != null){
                // Nested objects are saved as their text form and rebuilt from it in
                // getStatusList.
                values.put(IMAGE, status.getImage().toString());
            }
            if (status.getUser() != null){
                values.put(USER, status.getUser().toString());
            }
            if (status.getArticle() != null){
                values.put(ARTICLE, status.getArticle().toString());
            }
            if (!Util.isEmptyOrBlank(status.getTime())){
                values.put(TIME, status.getTime().toString());
            }
            if (status.getRt() != null){
                values.put(RT, status.getRt().toString());
            }
            if (!Util.isEmptyOrBlank(status.getText())){
                values.put(TEXT, status.getText().toString());
            }
            if (!Util.isEmptyOrBlank(status.getWeight())){
                values.put(WEIGHT, status.getWeight().toString());
            }
            if (!Util.isEmptyOrBlank(status.getDesc())){
                values.put(DESC, status.getDesc().toString());
            }
            if (!Util.isEmptyOrBlank(status.getType())){
                values.put(TYPE, status.getType().toString());
            }
            if (!Util.isEmptyOrBlank(status.getComments())){
                values.put(COMMENTS, status.getComments().toString());
            }
            if (!Util.isEmptyOrBlank(status.getReposts())){
                values.put(REPOSTS, status.getReposts().toString());
            }
            // The +"" turns the value into text before the check. A null realsectionid is left
            // out, so that column stays NULL.
            if (!Util.isEmptyOrBlank(status.getReadnum()+"")){
                values.put(READNUM, status.getReadnum()+"");
            }
            if (status.getRealsectionid() != null && !Util.isEmptyOrBlank(status.getRealsectionid()+"")){
                values.put(REALSECTIONID, status.getRealsectionid()+"");
            }


            if (db != null) {
                // A status whose id is already stored is rejected rather than replaced.
                row = db.insert(TABLE_NAME, null, values);
            }
        }
        return row;
    }

    /**
     * 查看文章是否存在
     *
     * @return 该文章是否存在于数据库中
     */
    public synchronized boolean isExist(String articleID) {
        boolean ret = false;
        String[] columns = new String[] { ID };
        String selection = ID + " = ?";
        // Only the id column is read; any match means the row exists.
        Cursor cursor = db.query(TABLE_NAME, columns, selection, new String[] { articleID }, null,
                null, null);
        if (cursor.moveToNext()) {
            ret = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return ret;
    }


    /**
     * 获取版面内容
     *
     * @param section_id
     *            版面id
     * @param list
     *            文章id列表
     * @return 版面内容列表
     */
    public synchronized ArrayList<Status> getStatusList(String section_id, ArrayList<String> list) {
        ArrayList<com.sina.wboard.dataCenterDefine.Status> status_list = new ArrayList<Status>();
        // Output keeps the order of the given ids and skips ids that have no row.
        for (int i = 0; i<list.size(); i++) {



            String articleID = list.get(i);
            Status status_ = null;

            Cursor c = db.query(TABLE_NAME, null, ID + " = ?", new String[] { articleID },
                    null, null, null);
            while (c.moveToNext()) {

                status_ = new Status();
                status_.setId_(c.getString(0));
                status_.setTitle(c.getString(1));
                // A JSONException ends the remaining parses for this row only: if image throws,
                // user, article and rt stay unset, but the status is still returned with its text
                // fields.
                try {
                    DataCenter dataCenter = DataCenter.shareInstance();
                    if (!dataCenter.isStringNull(c.getString(2)))
                    {status_.setImage(new Image(c.getString(2)));}
                    if (!dataCenter.isStringNull(c.getString(3)))
                    {status_.setUser(new User(c.getString(3)));}
                    if (!dataCenter.isStringNull(c.getString(4)))
                    {status_.setArticle(new Article(c.getString(4)));}
                    if (!dataCenter.isStringNull(c.getString(6)))
                    {status_.setRt(new RtStatus(c.getString(6)));}
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                status_.setTime(c.getString(5));
                status_.setText(c.getString(7));
                status_.setWeight(c.getString(8));
                status_.setDesc(c.getString(9));
                status_.setType(c.getString(10));
                status_.setComments(c.getString(11));
                status_.setReposts(c.getString(12));
                // readnum comes back as text and is parsed here with Integer.parseInt, so the
                // column must hold a decimal integer such as "12". This parse lies outside the
                // JSONException handler.
                status_.setReadnum(Integer.parseInt(c.getString(13)));
                // Null when insert left the column out.
                status_.setRealsectionid(c.getString(14));
                status_list.add(status_);
            }
            if (c != null) {
                c.close();
            }
        }
        return status_list;
    }
}
