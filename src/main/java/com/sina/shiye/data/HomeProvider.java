/*
 * Serves the home screen's data from a main database and an offline database, both obtained
 * through BaseDataProvider. It dispatches integer tokens to per-table DAO objects, which it
 * creates on demand. query, update and delete run synchronously on the caller's thread, while
 * insert(int, ArrayList, ...) and updateArticle start a new thread and return before the work
 * finishes. Offline compose and article writes are queued on a HomeAsyncHandler with tokens 546,
 * 85 and 274, the same values that updateSection, insertSection and insertArticle taking a Bundle
 * switch on. One instance is shared through getInstance until destroy clears it, and each new
 * instance replaces the static section DAO.
 */
package com.sina.shiye.data;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.sina.shiye.controller.TaskController;
import com.sina.shiye.db.ArticleDao;
import com.sina.shiye.db.CategoryDao;
import com.sina.shiye.db.ComposeDao;
import com.sina.shiye.db.CoverDao;
import com.sina.shiye.db.MyFriendsDao;
import com.sina.shiye.db.MySectionDao;
import com.sina.shiye.db.ScoreDao;
import com.sina.shiye.db.SectionDao;
import com.sina.shiye.db.StatusDao;
import com.sina.shiye.model.ArticleData;
import com.sina.shiye.model.Category;
import com.sina.shiye.model.Compose;
import com.sina.shiye.model.Cover;
import com.sina.shiye.model.Score;
import com.sina.shiye.model.Section;
import com.sina.shiye.model.Status;
import com.sina.shiye.model.User;
import com.sina.shiye.service.HomeAsyncHandler;
import com.sina.shiye.util.Logger;
import com.sina.shiye.util.TextUtils;
import com.sina.shiye.util.Util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * The type parameters make query params Strings and make data and results untyped lists, so each
 * caller must pass the element type its token expects; every cast below is unchecked and fails
 * only when an element is used.
 */
public class HomeProvider extends BaseDataProvider<String, ArrayList<?>, ArrayList<?>>
{
    private static final String TAG = "HomeProvider";

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads; destroy sets it back to null.
     */
    private static volatile HomeProvider INST = null;

    /**
     * Static yet assigned in the constructor, so a provider built after destroy replaces it;
     * query, insert, delete and updateSections all use this shared object.
     */
    private static SectionDao mSectionDao;

    /**
     * Kept for clearCache, which needs it to locate the cache directory and to reset the stored
     * section-list MD5.
     */
    private Context mContext;

    /**
     * Receives the offline compose and article writes; destroy sets it to null, so this instance
     * must not be used after destroy.
     */
    private HomeAsyncHandler mHandler;

    /**
     * Only the context passed on the first call, or the first call after destroy, is kept; later
     * calls ignore their argument.
     */
    public static HomeProvider getInstance(Context ctx)
    {
        if (INST == null)
        {
            synchronized (HomeProvider.class)
            {
                if (INST == null)
                {
                    INST = new HomeProvider(ctx);
                }
            }
        }

        return INST;
    }

    private HomeProvider(Context ctx)
    {
        super(ctx);

        mContext = ctx;

        mSectionDao = new SectionDao(getDataBase());
        mHandler = new HomeAsyncHandler(ctx);

    }

    /**
     * 通过不同token来查询订阅的内容
     * 
     * @param token
     * @param sections 板块id列表
     */
    public ArrayList<Section> queryMySections(int token, ArrayList<String> sections)
    {
        // Tokens other than 37 and 57 return null. For those two tokens, the list has one entry
        // per id, in order; if neither table has an id, the null lookup result is still added, so
        // entries can be null.
        ArrayList<Section> sectionList = null;
        switch (token)
        {
            case 37:
            case 57:
                // 有分组去my_section_table
                MySectionDao dao = new MySectionDao(getDataBase());
                sectionList = new ArrayList<Section>();
                for (String id : sections)
                {
                    Section data = dao.get(id);
                    if (data != null)
                    {
                        sectionList.add(data);
                    }
                    else
                    {
                        // my_section_table中没有时从section_table中取
                        SectionDao sDao = new SectionDao(getDataBase());
                        data = sDao.get(id);
                        sectionList.add(data);
                    }
                }
                break;
        }

        return sectionList;
    }

    public String queryContent(String section_id, String page)
    {
        ComposeDao dao = new ComposeDao(getDataBase());
        return "";
    }

    /**
     * 查询离线缓存文章是否存在
     * 
     * @param sectionId
     * @param articleId
     */
    public boolean isOfflineArticleExist(String sectionId, String articleId)
    {
        boolean flag = false;
        // Without an offline database nothing can be cached, so the answer is false rather than an
        // exception.
        if (getOfflineDataBase() == null)
        {
            return false;
        }
        ArticleDao articleDao = new ArticleDao(getOfflineDataBase());

        if (articleDao.isExist(articleId, sectionId))
        {
            flag = true;
        }
        return flag;
    }

    /**
     * 删除指定板块的所有离线文章
     * 
     * @param sectionId
     */
    public void deleteAllOfflineArticle(String sectionId)
    {
        // Does nothing when the offline database is missing or holds no rows for the section.
        if (getOfflineDataBase() != null)
        {
            ArticleDao mDao = new ArticleDao(getOfflineDataBase());
            if (mDao.isSectionExist(sectionId))
            {
                mDao.deleteSection(sectionId);
            }
        }

    }

    /**
     * Expects a Compose under "compose". Existence is checked in the offline database, but the
     * write itself is queued on the handler: 546 when the section id exists, 85 when it does not.
     */
    public void updateOfflineContent(Bundle bundle)
    {
        if (getOfflineDataBase() != null)
        {
            ComposeDao mDao = new ComposeDao(getOfflineDataBase());
            Compose compose = (Compose)bundle.getSerializable("compose");

            String section_id = compose.getSection_id();
            if (mDao.isExist(section_id))
            {
                mHandler.startUpdate(546, bundle);
            }
            else
            {
                mHandler.startInsert(85, bundle);
            }
        }
    }

    /**
     * 根据文章id读取文章
     * 
     * @param articleId
     */
    public String getArticleContent(String articleId)
    {
        // Reads the main database only; offline copies are read through queryContent token 56 or
        // getArticle.
        ArticleDao articleDao = new ArticleDao(getDataBase());
        String articleContent = articleDao.get(articleId);

        return articleContent;
    }

    /**
     * * 插入一篇文章
     * 
     * @param sectionId
     * @param content
     * @param artcileId
     * @param url
     */
    public void insertArticle(String sectionId, String content, String artcileId,
                              String url)
    {
        ArticleDao articleDao = new ArticleDao(getDataBase());
        articleDao.insert(sectionId, content, artcileId, url);
    }

    /**
     * 更新离线缓存文章
     * 
     * @param bundle
     */
    public void updateOfflineArticle(Bundle bundle)
    {
        ArticleData serializable = (ArticleData)bundle.getSerializable("article");
        // The bundle is passed through unchanged with token 274, the value insertArticle(int,
        // Bundle) handles.
        mHandler.startInsert(274, bundle);
    }

    public void updateArticle(final String sectionId, final String content,
                              final String articleId, final String url)
    {
        // Runs on a new unnamed thread and returns at once. It inserts only when the article id
        // and section pair is absent, so an existing row keeps its old content.
        Thread updateThread = new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                ArticleDao articleDao = new ArticleDao(getDataBase());
                if (!articleDao.isExist(articleId, sectionId))
                {
                    articleDao.insert(sectionId, content, articleId, url);
                }

            }
        });
        updateThread.start();

    }

    @Override
    public ArrayList<?> query(int token, String... params)
    {
        ArrayList<?> list = null;
        // 判断参数的长度，如果为2，表示有两个参数，分别为key_name,和key_value,参数如果为4，还有排序的列名和排序方式
        // key_name,也就是某列的名称 key_value,也就是某列对应的值
        String key_name = null;
        String key_value = null;
        String id_name = null;
        String id_value = null;
        // Unknown tokens fall through and return null, not an empty list.
        switch (token)
        {
            case 4:
                // Token 4 with no params returns every section. Two params filter by a column and
                // value; four params add an id column and value. Any other length passes all nulls
                // to the DAO.
                if (params.length == 0)
                {
                    list = mSectionDao.getAll();
                    break;
                }
                if (params.length == 2)
                {
                    key_name = params[0];
                    key_value = params[1];
                }
                else if (params.length == 4)
                {
                    key_name = params[0];
                    key_value = params[1];
                    id_name = params[2];
                    id_value = params[3];
                }
                list = mSectionDao.get(key_name, key_value, id_name, id_value);

                break;
            case 13:
                CoverDao coverDao = new CoverDao(getDataBase());
                list = coverDao.getAll();
                break;
            case 8:
                // Token 8 takes the same 2 or 4 param layout as token 4, but the first pair is a
                // category name and a section name.
                String categoryName = null;
                String sectionName = null;
                if (params.length == 2)
                {
                    categoryName = params[0];
                    sectionName = params[1];
                }
                else if (params.length == 4)
                {
                    categoryName = params[0];
                    sectionName = params[1];
                    id_name = params[2];
                    id_value = params[3];
                }

                CategoryDao dao = new CategoryDao(getDataBase());
                list = dao.get(categoryName, sectionName, id_name, id_value);

                break;
            case 15:
                if (params.length == 2)
                {
                    key_name = params[0];
                    key_value = params[1];
                }
                else if (params.length == 4)
                {
                    key_name = params[0];
                    key_value = params[1];
                    id_name = params[2];
                    id_value = params[3];
                }
                CategoryDao categoryDao = new CategoryDao(getDataBase());
                // Only key_value is used to look up child categories, so key_name is ignored;
                // fewer than two params leaves key_value null.
                list = categoryDao.getCategoriesWithSection(key_value);
                // With no child categories, the value is treated as a leaf. Its sections are
                // matched on category_name and wrapped in one Category, so the caller still gets a
                // category list.
                if (list.size() == 0)
                {
                    // 说明是叶节点
                    ArrayList<Section> datas = mSectionDao.get("category_name", key_value, id_name, id_value);
                    Category parent = new Category(datas);
                    ArrayList<Category> catrgoryArrayList = new ArrayList<Category>();
                    catrgoryArrayList.add(parent);
                    list = catrgoryArrayList;
                }

                break;

            case 38:
                MyFriendsDao mfDao = new MyFriendsDao(getDataBase());
                list = mfDao.getAll();
                break;
            case 22:
                ScoreDao scoreDao = new ScoreDao(getDataBase());
                ArrayList<Score> scoreList = new ArrayList<Score>();
                Score score = new Score();
                // params[0] selects the score row and params[1] is stored as the section id. For
                // example, ("a", "b") gives one Score holding a's score with section id "b". A
                // single param throws ArrayIndexOutOfBoundsException, and no params gives an empty
                // list.
                if (params != null && params.length != 0)
                {
                    key_name = params[0];
                    key_value = params[1];
                    int sectionScore = scoreDao.get(key_name);
                    score.setScore(sectionScore);
                    score.setSectionId(key_value);
                    scoreList.add(score);
                }
                list = scoreList;

                break;
        }

        return list;
    }

    @Override
    public int insert(int token, final ArrayList<?> data, final String... params)
    {
        // Always returns 0. The work runs later on a thread named "Insert", so callers cannot get
        // a count or expect the rows to exist yet, and two calls may finish in either order.
        int cnt = 0;

        Thread insertThread = new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                switch (token)
                {
                    case 2:
                        insertCovers((ArrayList<Cover>)data);
                        break;
                    case 7:
                    case 14:
                        insertMySection((ArrayList<Section>)data);
                        break;
                    case 9:
                        // Only "section" and "categroy", spelled as they stand, are acted on;
                        // other values insert nothing.
                        if (params[0].equals("section"))
                        {
                            insertSections((ArrayList<Section>)data);
                        }
                        else if (params[0].equals("categroy"))
                        {
                            insertCategory2((ArrayList<Category>)data);
                        }
                        break;
                    case 42:
                        insertMySection((ArrayList<Section>)data);
                        break;
                    case 49:
                        ComposeDao dao = new ComposeDao(getDataBase());
                        // Only the first element of data is stored.
                        dao.insert((Compose)data.get(0));
                        break;
                    case 6:
                        // Token 6 inserts bare sections that carry only an id.
                        ArrayList<String> sectionIdList = (ArrayList<String>)data;
                        for (String id : sectionIdList)
                        {
                            Section section = new Section();
                            section.setId(id);
                            mSectionDao.insert(section);
                        }
                        break;
                    case 38:
                        // The friends table is emptied first, so the list replaces every stored
                        // friend.
                        deleteMyFriends();
                        insertMyFriends((ArrayList<User>)data);
                        break;
                }

            }
        });

        insertThread.setName("Insert");
        insertThread.start();
        return cnt;
    }

    @Override
    public int update(int token, ArrayList<?> data, String... params)
    {
        int cnt = 0;
        // Runs synchronously and returns 0 whatever was written.
        switch (token)
        {
            case 1:
                if (params[0].equals("section"))
                {
                    updateSections((ArrayList<Section>)data);
                }
                else if (params[0].equals("cover"))
                {

                }
                else if (params[0].equals("status"))
                {
                    updateTimeline((ArrayList<Status>)data);
                }
                break;
            case 9:
                if (params[0].equals("section"))
                {
                    updateSections((ArrayList<Section>)data);
                }
                else if (params[0].equals("categroy"))
                {
                    updateCategory2((ArrayList<Category>)data);
                }
                break;
            case 12:
                // params[0] names the single column to change; see updateSections.
                updateSections((ArrayList<Section>)data, params);
                break;
            case 21:
                updateScores((ArrayList<Score>)data);
                break;
            case 43:
                ArrayList<Section> sectionList = (ArrayList<Section>)data;
                for (Section section : sectionList)
                {
                    updateSection(section);
                }
                break;
        }
        return cnt;
    }

    @Override
    public int delete(int token, ArrayList<?> data, String... params)
    {
        switch (token)
        {
            case 3:
                ArrayList<String> sectionIdList = (ArrayList<String>)data;
                for (String id : sectionIdList)
                {
                    mSectionDao.delete(id);
                }
                break;
            case 40:
                try
                {
                    // clearCache already catches its own exceptions; this catch is a second guard.
                    clearCache();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                break;
            case 39:
                MyFriendsDao friendDao = new MyFriendsDao(getDataBase());
                friendDao.deleteAll();
                break;
            case 41:
                ArrayList<String> ids = (ArrayList<String>)data;
                // Deletes from my_section_table only; token 3 removes rows from the section table.
                MySectionDao dao = new MySectionDao(getDataBase());
                for (String s : ids)
                {
                    dao.delete(s);
                }
                break;
        }
        return 0;
    }

    @Override
    public void destroy()
    {
        Logger.TEST.debug(TAG + " destroy()");
        // Cleared before teardown so that the next getInstance builds a new provider with a new
        // handler and section DAO.
        INST = null;
        super.destroy();

        mHandler.clearAsyncHandlerListener();
        mHandler.destroy();
        mHandler = null;
    }

    /**
     * Skips covers with an empty title and covers whose title is already stored, and returns only
     * the number inserted. For example, titles "a", "", "a" on an empty table give 1.
     */
    private int insertCovers(ArrayList<Cover> list)
    {
        int cnt = 0;

        CoverDao dao = new CoverDao(getDataBase());
        for (Cover c : list)
        {
            String title = c.getTitle();
            if (!TextUtils.isEmpty(title))
            {
                if (!dao.isExist(title))
                {
                    dao.insert(c);
                    cnt++;
                }
            }
        }

        return cnt;
    }

    /**
     * No duplicate check; the count always equals the list size.
     */
    private int insertSections(ArrayList<Section> list)
    {
        int cnt = 0;

        for (Section section : list)
        {

            mSectionDao.insert(section);
            cnt++;
        }

        return cnt;
    }

    /**
     * Without params, this merges whole sections. With params, params[0] names one column to
     * update for each section already stored.
     */
    private int updateSections(ArrayList<Section> data, String... params)
    {
        int cnt = 0;
        String sectionId;
        String columname = null;
        int value = 0;
        // Merge mode. A section whose id is new is inserted. A section whose id exists is inserted
        // only if no stored row has the same category name, so one id can have one row per
        // category.
        if ((params == null) || (params != null && params.length == 0))
        {
            for (Section section : data)
            {
                sectionId = section.getId();
                if (!TextUtils.isEmpty(sectionId))
                {
                    if (mSectionDao.isExist(sectionId))
                    {
                        ArrayList<Section> sectionData = mSectionDao.get("section_id",
                                                                         section.getId(),
                                                                         null, null);

                        // 同一板块在同一分组下已有记录时不再插入
                        boolean isExist = false;
                        // For example, with s1 stored under "A", an incoming s1 under "B" adds a
                        // second row, while s1 under "A" is skipped. A stored null category never
                        // matches.
                        for (int i = 0; i < sectionData.size(); i++)
                        {
                            if (sectionData.get(i).getCategoryName() != null
                                    && sectionData.get(i).getCategoryName().equals(section.getCategoryName()))
                            {
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist)
                        {
                            mSectionDao.insert(section);
                        }
                    }
                    else
                    {
                        mSectionDao.insert(section);
                    }

                    // Counts every section with a non-empty id, whether or not a row was written.
                    cnt++;
                }
            }
        }
        else
        {
            columname = params[0];
            for (Section section : data)
            {
                sectionId = section.getId();
                // Column names other than "select_type" and "score" leave value at 0, so that is
                // what gets written.
                if (columname.equals("select_type"))
                {
                    value = section.getSelectType();
                }
                else if (columname.equals("score"))
                {
                    value = Integer.valueOf(section.getScore());
                }

                if (!TextUtils.isEmpty(sectionId))
                {
                    if (mSectionDao.isExist(sectionId))
                    {
                        // When the id is absent, the whole section is inserted instead of just the
                        // one column.
                        mSectionDao.update(sectionId, columname, value);
                    }
                    else
                    {
                        mSectionDao.insert(section);
                    }

                    cnt++;
                }
            }

        }

        return cnt;
    }

    private int updateTimeline(ArrayList<Status> list)
    {
        int cnt = 0;

        StatusDao dao = new StatusDao(getDataBase());
        String id;
        // Upserts by status id, skipping empty ids; the count covers both updates and inserts.
        for (Status status : list)
        {
            id = status.getId();
            if (!TextUtils.isEmpty(id))
            {
                if (dao.isExist(id))
                {
                    dao.update(status);
                }
                else
                {
                    dao.insert(status);
                }

                cnt++;
            }
        }

        return cnt;
    }

    /**
     * 插入分组表记录
     * 
     * @param list
     * @return
     */
    private int insertCategory2(ArrayList<Category> list)
    {
        int cnt = 0;

        CategoryDao dao = new CategoryDao(getDataBase());
        // No existence check, so repeated calls add duplicate category rows; updateCategory2
        // upserts instead.
        for (Category category : list)
        {
            dao.insert(category);
            cnt++;
        }

        return cnt;
    }

    /**
     * 更新分组表
     * 
     * @param list
     * @return
     */
    private int updateCategory2(ArrayList<Category> list)
    {
        int cnt = 0;

        CategoryDao dao = new CategoryDao(getDataBase());
        String categoryName;
        for (Category category : list)
        {
            categoryName = category.getName();
            String parentName = category.getParentName();
            if (!TextUtils.isEmpty(categoryName))
            {
                // The row key is the name and parent name pair, so the same name under different
                // parents gives separate rows.
                if (dao.isExist(categoryName, parentName))
                {
                    dao.update(category);
                }
                else
                {
                    dao.insert(category);
                }

                cnt++;
            }
        }

        return cnt;
    }

    /**
     * 更新每个板块对应的分数
     * 
     * @param list
     * @return
     */
    private int updateScores(ArrayList<Score> list)
    {
        int cnt = 0;

        ScoreDao dao = new ScoreDao(getDataBase());
        String sectionId;
        // One score row per section id, updated in place when present; empty ids are skipped.
        for (Score score : list)
        {
            sectionId = score.getSectionId();
            if (!TextUtils.isEmpty(sectionId))
            {
                if (dao.isExist(sectionId))
                {
                    dao.update(sectionId, score.getScore());
                }
                else
                {
                    dao.insert(sectionId, score.getScore());
                }

                cnt++;
            }
        }

        return cnt;
    }

    private int insertMySection(ArrayList<Section> list)
    {
        int cnt = 0;

        MySectionDao dao = new MySectionDao(getDataBase());
        String id;
        for (Section s : list)
        {
            id = s.getId();
            // Ids already in my_section_table are kept as they are, yet the count includes them,
            // so it is the list size rather than the number inserted.
            if (!dao.isExist(id))
            {
                dao.insert(s);
            }

            cnt++;
        }

        return cnt;
    }

    private void updateSection(Section section)
    {
        String s = section.getName();
        if (getDataBase() != null)
        {
            MySectionDao dao = new MySectionDao(getDataBase());
            // A null or empty name means only the cover is updated for that id; otherwise the
            // whole row is rewritten.
            if (s == null || s.length() == 0)
            {
                dao.updateCover(section.getCover(), section.getId());
            }
            else
            {
                dao.update(section);
            }
        }

    }

    public int insertMyFriends(ArrayList<User> list)
    {
        int cnt = 0;
        if (getDataBase() == null)
        {
            return cnt;
        }
        MyFriendsDao dao = new MyFriendsDao(getDataBase());
        String id;
        // Upserts by user id but counts only new inserts. An exception on one user is printed and
        // the loop moves on, so one bad entry does not stop the rest.
        for (int i = 0; i < list.size(); i++)
        {
            try
            {
                User user = list.get(i);
                id = user.getUser_id();
                if (dao.isExist(id))
                {
                    dao.update(user);
                }
                else
                {
                    dao.insert(user);
                    cnt++;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        return cnt;
    }

    public void deleteMyFriends()
    {
        if (getDataBase() == null)
        {
            return;
        }
        MyFriendsDao dao = new MyFriendsDao(getDataBase());
        dao.deleteAll();
    }

    private void clearCache()
    {
        try
        {
            File dir;
            // The offline tables and files are cleared only while external storage is mounted; the
            // main tables and the cache directory are cleared in either case.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            {
                ComposeDao composeDao = new ComposeDao(getOfflineDataBase());
                if (composeDao != null)
                {
                    composeDao.deleteAll();
                }

                ArticleDao articleDao = new ArticleDao(getOfflineDataBase());
                if (articleDao != null)
                {
                    articleDao.deleteAll();
                }

                dir = TaskController.getOffLineDirectory(); // 离线缓存目录

                // Deletes only top-level entries whose names lack ".db", so database files stay.
                // File.delete cannot remove a non-empty directory.
                File tempFiles[] = dir.listFiles(new FilenameFilter()
                {
                    @Override
                    public boolean accept(File dir, String filename)
                    {
                        return !filename.contains(".db");
                    }

                });

                // An unlisted directory leaves nothing to delete here; the main tables and the
                // cache directory below are still cleared.
                if (tempFiles == null)
                {
                    tempFiles = new File[0];
                }

                int size = tempFiles.length;
                for (int i = 0; i < size; i++)
                {
                    tempFiles[i].delete();
                }
            }
            // Empties the main compose and article tables, so content must be fetched again after
            // clearing.
            ComposeDao composeDao = new ComposeDao(getDataBase());
            if (composeDao != null)
            {
                composeDao.deleteAll();
            }

            ArticleDao articleDao = new ArticleDao(getDataBase());
            if (articleDao != null)
            {
                articleDao.deleteAll();
            }

            dir = TaskController.getCacheFilesDirectory(mContext);
            // 板块内页缓存目录
            Util.setSectionListMD5(mContext, "");

            // Here files whose names contain ".db" or "data" are kept.
            File tempFiles[] = dir.listFiles(new FilenameFilter()
            {
                @Override
                public boolean accept(File dir, String filename)
                {
                    return !(filename.contains(".db") || filename.contains("data"));
                }

            });
            if (tempFiles == null)
            {
                return;
            }

            int size = tempFiles.length;
            for (int i = 0; i < size; i++)
            {
                tempFiles[i].delete();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public int insert(int token, String data, String... params)
    {
        int cnt = 0;
        switch (token)
        {
            case 51:
                ArticleDao articleDao = new ArticleDao(getDataBase());
                // params[0] is not read, so at least four params are required: section id, article
                // id and url at indexes 1 to 3, with data as the content.
                articleDao.insert(params[1], data, params[2], params[3]);
                break;
        }

        return cnt;
    }

    public String queryContent(int token, String... params)
    {
        String content = "";
        String page;
        String section_id;
        switch (token)
        {
            case 48:
                if (params.length < 2)
                {
                    // 参数不足时下面的访问会抛出异常
                }
                section_id = params[0];
                page = params[1];
                ComposeDao dao = new ComposeDao(getDataBase());
                content = "";
                break;
            case 55:
                // 离线缓存
                section_id = params[0];
                page = params[1];
                dao = new ComposeDao(getOfflineDataBase());
                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state))
                {
                    content = "";
                }
                break;
            case 50:
                // Tokens 50 and 56 read article content by the id in params[0]. Token 56 reads the
                // offline database only while external storage is mounted, and otherwise returns
                // the empty default.
                String articleId = params[0];
                ArticleDao articleDao = new ArticleDao(getDataBase());
                content = articleDao.get(articleId);
                break;
            case 56:
                // 通过文章id查询离线缓存内容
                articleId = params[0];
                articleDao = new ArticleDao(getOfflineDataBase());
                String externalStorageState = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(externalStorageState))
                {
                    content = articleDao.get(articleId);
                }
                break;
        }
        return content;
    }

    public String queryHtml(int token, String... params)
    {
        String content = "";
        String page;
        String section_id;
        switch (token)
        {
            case 48:
                if (params.length < 2)
                {
                    // 参数不足时下面的访问会抛出异常
                }
                section_id = params[0];
                page = params[1];
                ComposeDao dao = new ComposeDao(getDataBase());
                break;
            case 55:
                // 离线缓存
                section_id = params[0];
                page = params[1];
                dao = new ComposeDao(getOfflineDataBase());
                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state))
                {

                }
                break;
            // Token 50 reads from the main article table; its content is the only one this method
            // returns.
            case 50:
                String articleId = params[0];
                ArticleDao articleDao = new ArticleDao(getDataBase());
                content = articleDao.get(articleId);
                break;
            case 56:
                articleId = params[0];
                articleDao = new ArticleDao(getOfflineDataBase());
                String externalStorageState = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(externalStorageState))
                {
                }
                break;
        }

        return content;
    }

    public int insertHtml(int token, String data, String... params)
    {
        switch (token)
        {
            case 51:
                // Takes the same param layout as insert(int, String, ...) token 51 and stores
                // through the same DAO call.
                insertArticle(params[1], data, params[2], params[3]);
                break;
        }

        return 0;
    }

    public void insertSection(int token, Bundle bundle)
    {
        switch (token)
        {
            case 85:
                Compose compose = (Compose)bundle.getSerializable("compose");
                // Bundle.getBoolean gives false for a missing key, so a bundle without "isOffline"
                // writes to the main database.
                Boolean isOffline = bundle.getBoolean("isOffline");
                ComposeDao dao;
                if (isOffline == null || !isOffline)
                {
                    dao = new ComposeDao(getDataBase());
                }
                else
                {
                    dao = new ComposeDao(getOfflineDataBase());
                }
                dao.insert(compose);
                break;
        }
    }

    public void insertArticle(int token, Bundle bundle)
    {
        switch (token)
        {
            case 274:
                ArticleData serializable = (ArticleData)bundle.getSerializable("article");
                // Follows the same isOffline rule as insertSection: absent or false means the main
                // article table.
                Boolean isOffline = bundle.getBoolean("isOffline");
                ArticleDao articleDao;
                if (isOffline == null || !isOffline)
                {
                    articleDao = new ArticleDao(getDataBase());
                }
                else
                {
                    articleDao = new ArticleDao(getOfflineDataBase());
                }
                articleDao.insert(serializable);
                break;
        }
    }

    public void updateSection(int token, Bundle bundle)
    {
        switch (token)
        {
            case 546:
                Compose compose = (Compose)bundle.getSerializable("compose");
                // Applies the same database choice as insertSection, but updates the existing
                // compose row instead of adding one.
                Boolean isOffline = bundle.getBoolean("isOffline");
                ComposeDao dao;
                if (isOffline == null || !isOffline)
                {
                    dao = new ComposeDao(getDataBase());
                }
                else
                {
                    dao = new ComposeDao(getOfflineDataBase());
                }
                dao.update(compose);
                break;
        }
    }

    public Object getCompose(String section_id, String page, String isOffline)
    {
        Object object;
        ComposeDao composeDao;
        // isOffline must not be null here; getArticle treats null as the main database. Only "1"
        // selects offline, and null is returned when no offline database exists.
        if (isOffline.equals("1"))
        {
            if (getOfflineDataBase() == null)
            {
                return null;
            }
            else
            {
                composeDao = new ComposeDao(getOfflineDataBase());
            }
        }
        else
        {
            composeDao = new ComposeDao(getDataBase());
        }
        object = composeDao.get(section_id, page);
        return object;
    }

    public Object getArticle(String section_id, String article_id, String isOffline)
    {
        Object object;
        ArticleDao dao;
        // A null flag, or any value other than "1", reads from the main database.
        if (isOffline != null)
        {
            if (isOffline.equals("1"))
            {
                if (getOfflineDataBase() == null)
                {
                    return null;
                }
                else
                {
                    dao = new ArticleDao(getOfflineDataBase());
                }
            }
            else
            {
                dao = new ArticleDao(getDataBase());
            }
        }
        else
        {
            dao = new ArticleDao(getDataBase());
        }

        object = dao.get(section_id, article_id);
        return object;
    }

    public Section getSection(String id)
    {
        // Reads my_section_table only, without the section_table fallback that queryMySections
        // uses.
        MySectionDao dao = new MySectionDao(getDataBase());
        return dao.get(id);
    }
}
