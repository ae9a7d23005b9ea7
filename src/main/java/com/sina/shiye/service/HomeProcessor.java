/*
 * Turns an integer request token plus a Bundle of extras into local storage and network work for
 * sections, categories, scores, login, search and logging. The constructor reads the stored user's
 * uid and gsid once, and most network calls pass them; several branches return -1 or null early
 * when either is empty. A common pattern is to call NetEngine first, then write the reply through
 * the shared HomeProvider or to a data file when it has the expected type. Later tokens read those
 * files back: section_list.data is written by token 9 and read by 8 and 15, and celebrity.data is
 * written by 23 and read by 87.
 */
package com.sina.shiye.service;

import android.content.Context;
import android.os.Bundle;

import com.sina.shiye.data.HomeProvider;
import com.sina.shiye.model.Category;
import com.sina.shiye.model.Celebrity;
import com.sina.shiye.model.Image;
import com.sina.shiye.model.LoginUser;
import com.sina.shiye.model.MessageInfo;
import com.sina.shiye.model.MixedCategoryList;
import com.sina.shiye.model.ReturnScoreResult;
import com.sina.shiye.model.Score;
import com.sina.shiye.model.ScoreList;
import com.sina.shiye.model.Section;
import com.sina.shiye.model.SectionList;
import com.sina.shiye.model.Status;
import com.sina.shiye.model.Update;
import com.sina.shiye.net.NetEngine;
import com.sina.shiye.net.NetUtil;
import com.sina.shiye.util.Logger;
import com.sina.shiye.util.TextUtils;
import com.sina.shiye.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeProcessor implements IProcessor {

    private HomeProvider mProvider;
    private Context mContext;

    /**
     * Login identity set only in the constructor; it stays null when no user is stored, and a
     * login that happens after construction is not seen by this instance.
     */
    private String mUid;
    private String mGsid;

    /**
     * Caches the HomeProvider singleton and the current credentials, both fixed for the life of
     * this object.
     */
    public HomeProcessor(Context context) {
        mContext = context;
        mProvider = HomeProvider.getInstance(mContext);
        LoginUser mUser = Util.getUser(mContext);
        if (mUser != null) {
            mUid = mUser.getUid();
            mGsid = mUser.getGsid();
        }
    }

    /**
     * @see com.sina.shiye.service.IProcessor#delete(int, android.os.Bundle)
     */
    @Override
    public int delete(int token, Bundle extras) {
        // Token 3 returns -1 only when the user is not logged in; every other path returns 0,
        // whatever the provider or network did.
        switch (token) {
            case 3:
                String section_id = extras.getString("section_id");
                ArrayList<String> id_list = new ArrayList<String>();
                id_list.add(section_id);
                // The local row is removed before the login check, so a logged-out user still
                // loses the section locally while the server is never told.
                mProvider.delete(token, id_list, new String[] {});
                // netSectionDelete takes a String array, so the single id is copied into a
                // one-element array.
                String[] sections = new String[id_list.size()];
                id_list.toArray(sections);
                NetEngine mNetEngine = NetEngine.getNetInstance(mContext);
                // 未登录
                if (TextUtils.isEmpty(mUid) || TextUtils.isEmpty(mGsid)) {
                    return -1;
                }
                // The reply of the delete request is not checked, so a server failure still
                // returns 0.
                mNetEngine.netSectionDelete(mContext, "section_delete", mUid, mGsid, sections);
                break;
            case 39:
            case 40:
                // Tokens 39 and 40 pass a null id list, so what is removed depends only on how the
                // provider handles the token.
                mProvider.delete(token, null, new String[] {});
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * @see com.sina.shiye.service.IProcessor#insert(int, android.os.Bundle)
     */
    @Override
    public int insert(int token, Bundle extras) {
        NetEngine mNetEngine = NetEngine.getNetInstance(mContext);
        int results = 0;
        switch (token) {
            case 6: {
                // params holds the ids to add; data holds one Section, which is marked selected
                // only after the server accepts.
                String[] result = extras.getStringArray("params");
                Section section = (Section) extras.getSerializable("data");
                ArrayList<String> id_list = new ArrayList<String>();
                Collections.addAll(id_list, result);
                ArrayList<Section> sections = new ArrayList<Section>();
                Collections.addAll(sections, section);

                // The ids are stored locally before the login check, so the local addition stays
                // even when -1 is returned for a logged-out user.
                mProvider.insert(token, id_list, new String[] {});

                // 未登录
                if (TextUtils.isEmpty(mUid) || TextUtils.isEmpty(mGsid))
                    return -1;

                MessageInfo mMessageInfo = mNetEngine.netSectionAdd(mContext, "section_add", mUid, mGsid,
                        result);
                if (mMessageInfo == null)
                    return -1;
                String status = mMessageInfo.getStatus();
                // The server status becomes the return value; a non-numeric status throws
                // NumberFormatException out of this method.
                results = Integer.valueOf(status);
                // Only status "1" marks the Section as selected (select type 1) and writes it back
                // under provider token 12; for example status "1" returns 1 and updates, while "0"
                // returns 0 and leaves just the local id insert.
                if (status.equals("1")) {
                    for (Section temp_section : sections) {
                        temp_section.setSelectType(1);
                    }
                    mProvider.update(12, sections, null);
                }
                break;
            }
            // Stores the given Section locally with no network call and no login check, returning
            // 0.
            case 42: {
                Section section = (Section) extras.getSerializable("data");
                ArrayList<Section> sections = new ArrayList<Section>();
                sections.add(section);
                mProvider.insert(token, sections, new String[] {});
                break;
            }
            default:
                break;
        }

        return results;
    }

    /**
     * @see com.sina.shiye.service.IProcessor#query(int, android.os.Bundle)
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T query(int token, Bundle extras) {
        // Branches that break leave their result in object, which is cast to T at the end; any
        // exception inside the switch makes the method return null.
        Object object = null;
        NetEngine mNetEngine = NetEngine.getNetInstance(mContext);
        try {
            switch (token) {
                case 8: {
                    // Reads the category tree cached by token 9; a missing file gives an empty
                    // list rather than null.
                    MixedCategoryList data = (MixedCategoryList) Util.getDataFromFile(mContext, "section_list.data");
                    List<Category> data_list = new ArrayList<Category>();
                    if (data != null)
                        for (Category mCategory : data.getCategories()) {
                            // Keeps only top-level categories, those whose parent name is the
                            // literal string "NULL".
                            if (mCategory.getParentName().equals("NULL")) {
                                data_list.add(mCategory);
                            }
                        }
                    object = data_list;
                    break;
                }
                case 15: {
                    // result[1] is the category name to find; a missing cache file or a params
                    // array shorter than two throws, and the outer catch turns that into null.
                    String[] result = extras.getStringArray("params");
                    MixedCategoryList data = (MixedCategoryList) Util.getDataFromFile(mContext, "section_list.data");
                    List<Category> data_list = data.getCategories();
                    for (Category mCategory : data_list) {
                        // Each match overwrites object, so with duplicate names the last match
                        // wins, and with no match the result is null.
                        if (mCategory.getName().equals(result[1])) {
                            if (mCategory.getChildCategory() != null && !mCategory.getChildCategory().isEmpty()) {
                                object = mCategory.getChildCategory();
                            } else {
                                List<Category> single_list = new ArrayList<Category>();
                                // A category with no children is returned as a one-item list
                                // containing itself, with its name set to the empty string.
                                mCategory.setName("");
                                single_list.add(mCategory);
                                object = single_list;
                            }
                        }
                    }
                    break;
                }
                case 7:

                    try {
                        // No login check precedes this request; a failure is only printed, leaving
                        // object null so the query returns null.
                        object = mNetEngine.netSectionDefault(mContext, "section_default", mUid, mGsid);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    if (object != null && object instanceof ArrayList) {
                        // The rows are inserted before the loop below sets select type 1 on the
                        // same objects, while the returned list and the saved ids come out marked
                        // selected.
                        mProvider.insert(token, (ArrayList<Section>) object, new String[] {});
                    }
                    if (object != null && object instanceof ArrayList) {
                        // 改变状态这几个被选中状态保存到本地
                        @SuppressWarnings("unchecked")
                        List<Section> tem_sections = (List<Section>) object;
                        LinkedList<String> ids = new LinkedList<String>();
                        for (Section sData : tem_sections) {
                            sData.setSelectType(1);
                            ids.add(sData.getId());
                        }
                        // Saves the default section ids, in reply order, through Util.
                        Util.saveDefaultSections(mContext, ids);
                    }
                    break;
                case 1:
                    String[] params = extras.getStringArray("params");
                    object = mNetEngine.netUpdate(mContext, "update", mUid, mGsid, params);
                    if (object != null && object instanceof ArrayList) {
                        ArrayList<Status> statusList = new ArrayList<Status>();
                        // getSections fills statusList as a side effect while it builds the
                        // section list.
                        ArrayList<Section> sectionList = getSections((ArrayList<Update>) object, statusList);
                        // 仅有一个1393或h_开头的看点时不存入数据库
                        if (!(sectionList.size() == 1
                                && (sectionList.get(0).getId().equals("1393")
                                || sectionList.get(0).getId().startsWith("h_")))) {
                            mProvider.update(token, sectionList, new String[] { "section" });
                            mProvider.update(token, statusList, new String[] { "status" });
                        }
                        // For a single update with such an id, the collected statuses are returned
                        // instead of the Update list; every other reply returns the raw Update
                        // list.
                        if (object != null && ((ArrayList<Update>) object).size() == 1) {
                            Update update = ((ArrayList<Update>) object).get(0);
                            if (update.getSectionId().equals("1393")
                            		|| update.getSectionId().startsWith("h_")) {
                                return (T) statusList;
                            }
                        }
                    }
                    break;
                case 2:
                    String[] paramms = extras.getStringArray("params");
                    object = mNetEngine.netCover(mContext, "cover", mUid, mGsid, paramms);
                    // 保存到数据库
                    if (object != null && object instanceof ArrayList) {
                        // The cover statuses are inserted locally; an insert count of zero or less
                        // makes the query return null even though the network call succeeded.
                        int insert = mProvider.insert(token, (ArrayList<Status>) object, new String[] {});
                        if (insert <= 0)
                            return null;
                    }
                    break;
                case 24:
                case 6145:
                case 6146:
                case 6147:
                    paramms = extras.getStringArray("params");
                    // Four tokens share one search request and return its reply without storing
                    // it.
                    return (T) mNetEngine.netSectionSearch(mContext, "section_search", mUid, mGsid, paramms);
                case 25:
                    // 获取搜索热词
                    return (T) mNetEngine.netSectionSearchHotWords(mContext, "section_search_hotwords", mUid, mGsid);
                case 72:
                    // The ad request passes null as its last argument and its reply is returned
                    // unstored.
                    object = mNetEngine.netAdHome(mContext, "ad_home", mUid, mGsid, null);
                    break;
                case 37:
                case 57:
                    ArrayList<String> id_list = extras.getStringArrayList("id_list");
                    List<Section> queryMySections = new ArrayList<Section>();
                    // Reads the user's sections from the provider by id; this result replaces the
                    // empty list created just above.
                    queryMySections = mProvider.queryMySections(token, id_list);
                    object = queryMySections;
                    break;
                case 13: {
                    return (T) mProvider.query(token, new String[] {});
                }
                case 14:
                    String[] result = extras.getStringArray("params");
                    // Requires login and returns null without any network call otherwise.
                    if (TextUtils.isEmpty(mUid) || TextUtils.isEmpty(mGsid))
                        return null;
                    object = mNetEngine.netSectionGet(mContext, "section_get", mUid, mGsid, result);
                    // A non-null data extra suppresses local saving: the sections are still marked
                    // selected and returned, but the ids are not saved and no rows are inserted.
                    String stag = extras.getString("data");
                    // 保存服务器数据
                    if (object != null && object instanceof ArrayList) {
                        // 保存到本地端
                        @SuppressWarnings("unchecked")
                        ArrayList<Section> sections = (ArrayList<Section>) object;
                        LinkedList<String> ids = new LinkedList<String>();
                        for (Section sData : sections) {
                            sData.setSelectType(1);
                            ids.add(sData.getId());
                        }
                        if (stag == null) {
                            Util.saveMySections(mContext, ids);
                            mProvider.insert(token, (ArrayList<Section>) object, new String[] {});
                        }
                    }
                    break;
                case 23:
                    String[] spe_celebrity_params = extras.getStringArray("params");
                    // params[1] is parsed as a count and params[3] as a page number; a non-numeric
                    // value throws and the query returns null.
                    String page_count = spe_celebrity_params[1];
                    String page = spe_celebrity_params[3];
                    Integer count = Integer.valueOf(page_count);
                    Integer page_num = Integer.valueOf(page);
                    object = mNetEngine.netSectionCelebrity(mContext, "section_celebrity", mUid, mGsid,
                            spe_celebrity_params);
                    // Only page 1 or lower is cached to celebrity.data, the file token 87 reads;
                    // for example a page 2 reply is returned but not saved.
                    if (object != null && object instanceof List && (page_num <= 1)) {
                        Util.saveDataFile(mContext, object, "celebrity.data");
                    }
                    break;
                case 87:
                    String[] cover_celebrity_params = extras.getStringArray("params");
                    String cover_page_count = cover_celebrity_params[1];
                    String cover_page = cover_celebrity_params[3];
                    Integer cover_count = Integer.valueOf(cover_page_count);
                    Integer cover_page_num = Integer.valueOf(cover_page);
                    Integer load_count = cover_page_num * cover_count;
                    @SuppressWarnings("unchecked")
					List<Celebrity> mc = (List<Celebrity>) Util.getDataFromFile(mContext, "celebrity.data");
                    List<Celebrity> template = null;
                    if (mc != null) {
                    	template = mc;
                    }
                    return (T) template;
                case 21:
                    String[] refresh_params = extras.getStringArray("params");
                    // The score reply is stored through the provider and wrapped together with the
                    // caller's group_position; any other reply type returns null.
                    Object obj = mNetEngine.netSectionNums(mContext, "section_nums", mUid, mGsid, refresh_params);
                    if (obj instanceof ScoreList) {
                        mProvider.update(token, ((ScoreList) obj).getScoreList(), new String[] {});
                        int group_position = extras.getInt("group_position");
                        ReturnScoreResult return_object = new ReturnScoreResult();
                        return_object.groupPosition = group_position;
                        return_object.scoreList = ((ScoreList) obj);
                        return (T) return_object;
                    }
                    return null;
                case 22:
                	ArrayList<Score> sections_scores = new ArrayList<Score>();
                    List<String> sections_id = extras.getStringArrayList("data");
                    String uid = extras.getString("params");
                    // The "data" list must be non-null. Scores are concatenated in the order of
                    // the ids given, one provider query per id, keyed by the section id.
                    for (String section_id : sections_id) {
                    	String[] uids = {section_id, section_id};
                    	sections_scores.addAll((ArrayList<Score>) mProvider.query(22, uids));
                    }
                    return (T) sections_scores;
                // default appears before later cases, but Java matches case labels regardless of
                // order, so tokens 67, 9, 12 and the rest still reach their own branches.
                default:
                    break;
                case 67:
                    String[] params2 = extras.getStringArray("params");
                    // Same update request as token 1, but the reply is returned without storing
                    // anything.
                    object = mNetEngine.netUpdate(mContext, "update", mUid, mGsid, params2);
                    break;
                case 9:
                    String[] params3 = extras.getStringArray("params");
                    // On success the full category and section list is saved to section_list.data
                    // and also written to the provider.
                    object = mNetEngine.netSectionList2(mContext, "section_list", mUid, mGsid, params3);
                    if (object != null && object instanceof MixedCategoryList) {
                        MixedCategoryList list = (MixedCategoryList) object;
                        // 保存流数据
                        Util.saveDataFile(mContext, list, "section_list.data");

                        if (mProvider != null) {
                            // Categories and sections go through the same token and are told apart
                            // only by the selection string passed with each list.
                            mProvider.update(token, list.getCategories(), new String[] { "categroy" });
                            mProvider.update(token, list.getSections(), new String[] { "section" });
                        }
                    }
                    break;
                case 12:
                    String[] params5 = extras.getStringArray("params");
                    object = mNetEngine.netSectionInfo(mContext, "section_info", mUid, mGsid, params5);
                    // 保存流数据
                    if (object != null && object instanceof Section) {
                        Section section = (Section) object;
                        // The single Section reply is wrapped in a one-item list, the form the
                        // provider update takes.
                        ArrayList<Section> sectionList = new ArrayList<Section>(1);
                        sectionList.add(section);
                        mProvider.update(token, sectionList, new String[] {});
                    }
                    break;
                case 5: {
                    String[] category_params = extras.getStringArray("params");
                    // Requires login; the category reply is returned unstored.
                    if (TextUtils.isEmpty(mUid) || TextUtils.isEmpty(mGsid))
                        return null;
                    object = mNetEngine.netCategoryList(mContext, "category_list", mUid, mGsid, category_params);
                    break;
                }
                case 36:
                    return (T) mNetEngine.netWeiboStatusShare(mContext, "weibo_status_share", mUid, mGsid);
                case 18:
                    return (T) mNetEngine.netWeiboPrivacyGet(mContext, "privacy_get", mUid, mGsid);
                case 19:
                    // Login takes account, password, captcha and code from extras, adds fixed
                    // client values and the device id, and uses no stored uid or gsid.
                    return (T) mNetEngine.netLogIn(mContext, "login", extras.getString("account"),
                            extras.getString("psw"), "android", "YOUR_APP_KEY", "1", "1.1.0",
                            NetUtil.getDeviceId(mContext, null), extras.getString("cpt"), extras.getString("code"));
                case 35:
                    return (T) mNetEngine.netCaptchaGet(mContext, "captcha_get");
                case 80:
                    return (T) mNetEngine.netWeiboAccountStatus(mContext, "weibo_account_status", mUid, mGsid);
                case 90:
                    return (T) mNetEngine.netGetLatestVersion(mContext, "get_lastversion", mUid, mGsid,
                            extras.getString("manual"));
                case 91:
                    return (T) mNetEngine.netTokenExchange(mContext, "token_exchange", extras.getString("access_token"),
                            extras.getString("i"));
                case 52: {
                    String url = extras.getString("url");
                    String convert_type = extras.getString("type");
                    return (T) mNetEngine.netWeiboUrlConvert(mContext, "weibo_url_convert", mUid, mGsid, url,
                            convert_type);
                }
                case 53: {
                    // The log entry arrives as a JSON string; if it fails to parse, json stays
                    // null and an array holding that null is still sent.
                    String log_list = (String) extras.getSerializable("list");
                    JSONObject json = null;
                    try {
                        json = new JSONObject(log_list);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(json);
                    return (T) mNetEngine.netLogArticle(mContext, "log_article", mUid, mGsid, jsonArray);
                }
                case 81: {
                    String[] original_params = extras.getStringArray("params");
                    return (T) mNetEngine.netOrginalInfo(mContext, "collection_originalinfo", mUid, mGsid,
                            original_params);
                }
                case 82: {
                    String gdid = extras.getString("gdid");
                    // Removing the push registration sends null uid and gsid, unlike the add
                    // branch below.
                    object = mNetEngine.netPushSwith(mContext, "push_delete", null, null, gdid);
                    break;
                }
                case 83:
                case 21249:
                case 21250: {
                    String gdid = extras.getString("gdid");
                    // Three tokens register push for the gdid with the user's credentials and
                    // return the reply.
                    object = mNetEngine.netPushSwith(mContext, "push_add", mUid, mGsid, gdid);
                    break;
                }
                case 86: {
                    // Wraps the entry the same way as token 53 but sends it to the read log.
                    String log_list = (String) extras.getSerializable("list");
                    JSONObject json = null;
                    try {
                        json = new JSONObject(log_list);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(json);
                    return (T) mNetEngine.netLogRead(mContext, "log_read", mUid, mGsid, jsonArray);
                }
            }
        } catch (Exception e) {
            // Missing extras, parse errors and network exceptions all end here as a printed trace
            // and a null result.
            e.printStackTrace();
            return null;
        }
        return (T) object;
    }

    /**
     * @see com.sina.shiye.service.IProcessor#update(int, android.os.Bundle)
     */
    @Override
    public int update(int token, Bundle extras) {
        NetEngine mNetEngine = NetEngine.getNetInstance(mContext);
        int results = 0;
        // Network branches return the server status parsed as an integer; missing login or a
        // missing reply gives -1 in most branches, and unmatched tokens return 0.
        switch (token) {
            case 34: {
                if (TextUtils.isEmpty(mUid) || TextUtils.isEmpty(mGsid))
                    return -1;

                String status = extras.getString("status");
                String pic_url = extras.getString("pic_url");
                // The status text and pic_url are sent with a null last argument; a null reply
                // gives -1.
                MessageInfo mMessageInfo = mNetEngine.netWeiboStatusUpdate(mContext, "weibo_status_update",
                        mUid, mGsid, status, pic_url, null);
                if (mMessageInfo != null) {
                    String result = mMessageInfo.getStatus();
                    results = Integer.valueOf(result);
                } else {
                    results = -1;
                }
            }
                break;
            case 11:
                String[] results_update = extras.getStringArray("params");
                // data holds an id to remove locally once the server accepts the change.
                String result = extras.getString("data");

                if (TextUtils.isEmpty(mUid) || TextUtils.isEmpty(mGsid))
                    return -1;

                MessageInfo mMessageInfo = mNetEngine.netSectionSet(mContext, "section_set", mUid, mGsid,
                        results_update);
                if (mMessageInfo != null) {
                    String status = mMessageInfo.getStatus();
                    results = Integer.valueOf(status);
                } else {
                    // Here a missing reply yields 0 rather than -1, so it returns the same value
                    // as an unmatched token.
                    results = 0;
                }

                // The local delete needs both status 1 and a data id; for example status 1 with
                // data "42" removes "42", while status 1 without data removes nothing.
                if (results == 1 && result != null) {
                    ArrayList<String> list_id = new ArrayList<String>();
                    list_id.add(result);
                    mProvider.delete(token, list_id, new String[] {});
                }
                break;
            // 加载刷新进行状态更新进入数据库
            case 43:
                // Copies the sections into an ArrayList for the provider; a missing data extra
                // throws NullPointerException from this method.
                SectionList data = (SectionList) extras.getSerializable("data");
                ArrayList<Section> list = new ArrayList<Section>();
                for (Section section : data.getSections()){
                    list.add(section);
                }
                mProvider.update(token, list, new String[]{});
                break;
            case 54: {
                String id = extras.getString("id");
                String status_repost = extras.getString("status");
                String is_comment = extras.getString("is_comment");
                // The status id, the repost text and the is_comment flag come from extras as
                // strings.
                MessageInfo message = mNetEngine.netWeiboStatusRepost(mContext, "weibo_status_repost",
                        mUid, mGsid, id, status_repost, is_comment);
                if (message != null) {
                    String status = message.getStatus();
                    results = Integer.valueOf(status);
                    // 通过Bundle返回MessageInfo对象
                    extras.putSerializable("result", message);
                } else {
                    results = -1;
                }
            }
                break;
            // 用户反馈
            case 73: {
                String status = extras.getString("status");
                // The feedback text is sent with a fixed "0" and two nulls; the reply status
                // becomes the return value, or -1 when there is no reply.
                MessageInfo mMI = mNetEngine.netServiceFeedback(mContext, "service_feedback", mUid, mGsid,
                        status, "0", null, null);
                if (mMI != null) {
                    String statusStr = mMI.getStatus();
                    results = Integer.valueOf(statusStr);
                } else {
                    results = -1;
                }
                break;
            }
        }
        return results;
    }

    /**
     * Copies scores by position, the i-th score to the i-th section, so sectionList must be at
     * least as long as the score list or get throws; a null or empty score list changes nothing.
     */
    private void updateSectionListWithScore(List<Section> sectionList, ScoreList scoreList) {
        if (scoreList != null && !scoreList.getScoreList().isEmpty()) {
            for (int i = 0; i < scoreList.getScoreList().size(); i++) {
                sectionList.get(i).setScore(String.valueOf(scoreList.getScoreList().get(i).getScore()));
            }
        }
    }

    /**
     * 转换跟,返回需要存入数据库的看点信息
     * 
     * @param uList 读取update结果的看点列表
     * @param sList 返回status列表
     */
    private ArrayList<Section> getSections(ArrayList<Update> uList, ArrayList<Status> sList) {
        ArrayList<Section> newSections = new ArrayList<Section>();
        for (Update u : uList) {
            String sectionId = u.getSectionId();
            String desc = u.getDesc();
            Image image = u.getCover();
            Logger.DATA.debug("section id=" + sectionId + " desc:" + desc);
            // An update without a section id adds no Section but still contributes its statuses.
            if (!TextUtils.isEmpty(sectionId)) {
                Section section = new Section();
                section.setId(sectionId);
                // The cover image is dereferenced directly, so an update with an id but no cover
                // throws, and query turns that into null.
                section.setCover(image.getUrl());
                if (!TextUtils.isEmpty(desc))
                    section.setDesc(desc);
                newSections.add(section);
            }

            // 收集各看点的status
            ArrayList<Status> sl = u.getTimeLineList();
            // Statuses are appended in update order; getTimeLineList must return a list, since
            // null would throw here.
            if (sl.size() > 0)
                sList.addAll(sl);
        }

        return newSections;
    }
}
