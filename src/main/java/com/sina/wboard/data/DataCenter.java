/*
 * Keeps one shared, process-wide store of app state: subscribed sections, the signed-in user,
 * reading history, image managers, dynamic-section id queues and per-section update times. A
 * caller must run initLocData with a Context first. It restores the user, the history and the
 * subscription list from internal-storage files and reads the picture and traffic flags; until it
 * runs, context is null and the update-time methods touch memory only. Each change to the
 * subscription list is written straight back to its file, while section cover urls live in a
 * separate JSON file keyed by section id. Dynamic sections hand out stored ids at most twelve at a
 * time from a list that stops being kept once it is older than twenty minutes.
 */
package com.sina.wboard.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.os.Environment;

import com.sina.shiye.data.ConstantData;
import com.sina.shiye.ui.OfflineDownloadFragment;
import com.sina.shiye.util.Util;
import com.sina.wboard.controller.FileManager;
import com.sina.wboard.controller.ImageManager;
import com.sina.wboard.dataCenterDefine.DynamicSectionStatus;
import com.sina.wboard.dataCenterDefine.LoginUser;
import com.sina.wboard.dataCenterDefine.PrivacyGetData;
import com.sina.wboard.dataCenterDefine.Section;
import com.sina.wboard.dataCenterDefine.Status;
import com.sina.wboard.db.DatabaseProvider;
import com.sina.shiye.util.MD5;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录APp各项数据
 *
 */
public class DataCenter {

    /**
     * Batch size used by getNextDynamicArticleList; each call returns at most this many ids.
     */
    public static final int DYNAMIC_GET_ID_COUNT = 12;// 动态版块每次获取的未被消费的新闻原始id的个数
    public static final String SETTING = "setting";
    /**
     * Volatile so the double-checked locking in shareInstance never exposes a half-built instance
     * to another thread.
     */
    private static volatile DataCenter INST = null;
    /**
     * Keyed by the image root directory path; null until initImageManagerDictionary runs, so the
     * add, delete and get methods below need that call first.
     */
    private HashMap<String, ImageManager> imageManagerDictionary;
    private ArrayList<Section> subscribedSectionList=new ArrayList<Section>();
    private HashMap<String, String> sectionNumsDictionary = new HashMap<String, String>();// 所有版块的子元素数目记录
    /**
     * Null until initUserRelatedData finds a signed-in account, or until
     * saveLogArticleToDataCenter creates it lazily.
     */
    private JSONArray logArticleList;// 记录阅读文章列表
    private LoginUser userLoginInfo;// sso 登陆信息记录
    private PrivacyGetData privacyStatus;// 是否打开输入隐私信息状态记录
    /**
     * Set only by initLocData; the update-time methods check it for null and then skip
     * SharedPreferences entirely.
     */
    private Context context;
    private DatabaseProvider mProvider;
    private String pushToken;// 推送Token
    private String mUid;
    /**
     * Loaded once in initLocData from the stored settings; later changes go through the setter and
     * are held in memory only.
     */
    private boolean no_pic_mode;
    private boolean cut_down_flow;
    /**
     * 当前选中模板的截图
     */
    private Bitmap mSnapShootBitmap;
    private Picture mPicture;
    /**
     * 用来保存的部分内网动态版块的状态
     */
    private HashMap<String, DynamicSectionStatus> dynamicStatusMap = new HashMap<String, DynamicSectionStatus>();
    /**
     * 非动态版块的更新时间记录
     */
    private HashMap<String,String> noDynamicStatusMap=new HashMap<String, String>();

    /**
     * The lock is taken only while INST is still null, so after the first creation every call
     * returns the same instance without synchronizing.
     */
    public static DataCenter shareInstance() {
        if (INST == null) {
            synchronized (DataCenter.class) {
                if (INST == null) {
                    INST = new DataCenter();
                }
            }
        }
        return INST;
    }

    /**
     * Order matters: the user data loads before the subscription list, and both read files through
     * FileManager paths. Calling this twice appends the stored sections to the list again, because
     * initSubcribedSectionList never clears it.
     */
    public void initLocData(Context context){
        this.context=context;
        initUserRelatedData(context);
        initSubcribedSectionList();
        context.getSharedPreferences(SETTING, 0);
        no_pic_mode= Util.getNoPic(context);
        cut_down_flow=Util.getMobileSwitch(context);
    }

    /**
     * True for null, for "" and for strings made only of whitespace, since trim strips them to
     * length zero. Every file reader here uses it to treat a missing or blank file as absent.
     */
    public boolean isStringNull(String str) {
        return ( str == null ||str.trim().length() == 0);
    }

    /**
     *
     * @return 获取当前日期
     */
    public  String getTodayDate(){
        // Pattern is a four-digit year, two-digit month and two-digit day joined by Chinese unit
        // characters, formatted in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        String today=sdf.format(new Date());
        return today;
    }
    /**
     * 判断存储的日期和当前日期是否相同
     * @return  日期不相同则返回false
     */
    public  boolean isTodayDate(Context context,String date_type){
        // A key that was never stored yields "", which never matches today's formatted string, so
        // the method returns false until a date is saved under date_type in the same format.
        SharedPreferences preferences=context.getSharedPreferences(SETTING, 0);
        String lastdate=preferences.getString(date_type, "");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        String today=sdf.format(new Date());
        if(lastdate.equals(today)){
            return true;
        }else{
            return  false;
        }

    }


    public String getMultiLanguageString(String str) {
        return "";
    }

    public   String  md5_hexDiges(String str){
       return MD5.hexdigest(str);

    }


    /**
     *
     *
     * @function:初始化图片管理器字典对象
     */
    public void initImageManagerDictionary() {
        // Replaces any earlier dictionary, so managers added with addOneImageManager are dropped
        // when this runs again.
        imageManagerDictionary=new HashMap<String, ImageManager>();
        ImageManager mySectionImageManager = ImageManager
                .initWithRootType("/data/data/com.sina.wboard/MySection/Images"
                );
        ImageManager home_adImageManager = ImageManager
                .initWithRootType("/data/data/com.sina.wboard/HomeAd/Images"
                        );

        ImageManager iconImageManager = ImageManager
                .initWithRootType("/data/data/com.sina.wboard/Icon/Images"
                        );
        imageManagerDictionary.put("/data/data/com.sina.wboard/MySection/Images", mySectionImageManager);
        imageManagerDictionary.put("/data/data/com.sina.wboard/HomeAd/Images", home_adImageManager);
        imageManagerDictionary.put("/data/data/com.sina.wboard/Icon/Images", iconImageManager);
    }
    /**
     * The type string is both the root passed to ImageManager and the map key; adding an existing
     * type replaces its manager.
     */
    public void addOneImageManager(String type) {
        ImageManager imageManager = ImageManager.initWithRootType(type);
        imageManagerDictionary.put(type, imageManager);
    }
    public void deleteOneImageManager(String type) {
        imageManagerDictionary.remove(type);
    }
    /**
     * Returns null for a type that was never added.
     */
    public ImageManager getOneImageMagager(String type) {
        return imageManagerDictionary.get(type);
    }
    /**
     *
     *
     * @function:获取所订阅版块列表中指定id的版块对象
     */
    public Section getSubcribedSection(String sectionId) {
        // Linear scan that returns the first section whose id equals sectionId, or null when none
        // does.
        Section returnSection = null;
        Section tempSection;
        for (int i = 0; i < subscribedSectionList.size(); i++) {
            tempSection = subscribedSectionList.get(i);
            if (tempSection.getId_().equals(sectionId)) {
                returnSection = tempSection;
                break;
            }
        }
        return returnSection;
    }


    /**
     * 判断该版块是否是我订阅的
     *
     * @param sectinoid
     * @return
     */
    public boolean isMySection(String sectinoid) {
        boolean ismysection = false;
        Section temp_section;
        for (int i = 0; i < subscribedSectionList.size(); i++) {
            temp_section = subscribedSectionList.get(i);
            if (temp_section.getId_().equals(sectinoid)) {
                ismysection = true;
                break;
            }
        }
        return ismysection;
    }

    /**
     *
     *
     * @function:增加一个订阅的版块
     */
    public void addSubcribedSection(Section subcribedSection) {
        // Each add rewrites the whole list file right away. The same section can be added twice,
        // because nothing checks for an existing id.
        subscribedSectionList.add(subcribedSection);
        writeSubcribedSectionList();
    }


    /**
     *
     *
     * @function:删除一个订阅的版块
     */
    public void deleteSubcribedSection(Section subcribedSection) {
        // List.remove uses Section.equals and removes only the first match; the file is rewritten
        // even when nothing was removed.
        subscribedSectionList.remove(subcribedSection);
        writeSubcribedSectionList();
    }


    /**
     *
     *
     * @function:根据版块id删除版块
     */
    public void deleteSubscribedSectionById(String id) {
        // Only a found section triggers the offline-download notice; an unknown id does nothing.
        Section subscribe_section = getSubcribedSection(id);
        if (subscribe_section != null) {
            deleteSubcribedSection(subscribe_section);
            //通知离线数据
            OfflineDownloadFragment.SectionDelNotify(subscribe_section.getId_());
        }
    }


    /**
     * 覆盖订阅的版块
     *
     * @param subcribedSectionList
     */
    public void overlaySubcribedSection(ArrayList<Section> subcribedSectionList) {
        // Stores the caller's list itself, so later changes the caller makes to that list also
        // change the subscriptions until the next write.
        this.subscribedSectionList = subcribedSectionList;
        writeSubcribedSectionList();
    }


    /*
     * 保存版块的封面url(包括我订阅的和后来不订阅的)
     */
    public void saveSectionCoverToFile(HashMap<String, String> sectioncover) {
        // Builds an object mapping section id to cover url and overwrites the whole cover file, so
        // ids missing from the map are lost from the file.
        JSONObject json_object = new JSONObject();
        Iterator itr = sectioncover.keySet().iterator();
        while (itr.hasNext()) {
            String section_id = (String) itr.next();
            String cover_url = sectioncover.get(section_id);
            try {
                json_object.put(section_id, cover_url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        com.sina.wboard.util.Util.writeToInternalStorage(FileManager
                .getSectionCoverUrlPlistPath(), json_object.toString());
    }

    /**
     * 从文件中获取版块封面的url
     *
     * @param sectionId
     * @return
     */
    public String getSectionCoverFromFile(String sectionId) {
        // Returns null when the file is blank, cannot be parsed, or has no key equal to sectionId.
        String section_cover = com.sina.wboard.util.Util
                .readFromInternalStorage(FileManager.getSectionCoverUrlPlistPath());
        String sectionCover = null;
        if (!isStringNull(section_cover)) {
            try {
                JSONObject tempobject = new JSONObject(section_cover);
                Iterator itr = tempobject.keys();
                while (itr.hasNext()) {
                    String key = (String) itr.next();
                    if (key.equals(sectionId)) {
                        sectionCover =tempobject.getString(key);
                        break;
                    }
                }
            } catch (JSONException e) {
                sectionCover = null;
            }
        }
        return sectionCover;
    }

    /**
     * 删除 sectionCover.plist 文件中以及没有被使用的版块封面
     */
    public void DeleteUnusedSectionCover() {
        String section_cover = com.sina.wboard.util.Util
                .readFromInternalStorage(FileManager.getSectionCoverUrlPlistPath());
        // Nothing happens when the cover file is missing or blank.
        if (!isStringNull(section_cover)) {
            try {
                JSONObject tempobject = new JSONObject(section_cover);
                Iterator itr = tempobject.keys();
                while (itr.hasNext()) {
                    String key = (String) itr.next();
                    // Entries for sections no longer subscribed are removed through the key
                    // iterator, and their cached cover image is deleted from the MySection image
                    // manager. This needs initImageManagerDictionary to have registered that path.
                    if (!isMySection(key)) {
                        String cover_url = tempobject.optString(key);
                        itr.remove();
                        //删除该版块的封面缓存文件
                        ImageManager iManager=getOneImageMagager(FileManager.getMySectionPath());
                        iManager.setType(FileManager.getMySectionPath());
                        iManager.deleteOneImage(cover_url);
                    }
                }
                // The pruned object is written back only after the whole scan; a parse failure
                // leaves the file untouched.
                com.sina.wboard.util.Util.writeToInternalStorage(FileManager.getSectionCoverUrlPlistPath(),
                        tempobject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从文件中删除版块封面的url
     *
     * @param sectionId
     */
    public void deleteSectionCover(String sectionId) {
        String section_cover = com.sina.wboard.util.Util
                .readFromInternalStorage(FileManager.getSectionCoverUrlPlistPath());
        if (!isStringNull(section_cover)) {
            try {
                JSONObject tempobject = new JSONObject(section_cover);
                // Removing a key that is absent leaves the object unchanged, but the file is still
                // rewritten.
                tempobject.remove(sectionId);
                com.sina.wboard.util.Util.writeToInternalStorage(FileManager.getSectionCoverUrlPlistPath(),
                        tempobject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @function:返回指定id的版块的新闻个数
     */
    public String getSectionNums(String section_id) {
        // Null for a section with no recorded count; the value is a string as stored by whoever
        // fills the dictionary.
        String totalnews_num = sectionNumsDictionary.get(section_id);
        return totalnews_num;
    }

    /**
     * 获取所有版块中的名人微博列表
     */
    public JSONArray getSectionCelebrityList() {
        // Null when the file is blank or is not a JSON array; callers must handle that rather than
        // an empty array.
        JSONArray sectionCelebrityList = null;
        //重新赋值所有版块中的最新名人微博
        String celebrity_list_str = com.sina.wboard.util.Util
                .readFromInternalStorage(FileManager.getSectionCelebrityListPlistPath());
        if (!isStringNull(celebrity_list_str)) {
            try {
                sectionCelebrityList = new JSONArray(celebrity_list_str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sectionCelebrityList;
    }

    /**
     * 获取关注好友列表
     */
    public JSONArray getMyFriendsList() {
        String celebrity_list_str = com.sina.wboard.util.Util
                .readFromInternalStorage(FileManager.getFriendListPlistPath());
        // Same contract as getSectionCelebrityList: null, not an empty array, when there is no
        // usable file.
        JSONArray myFriendsList = null;
        if (!isStringNull(celebrity_list_str)) {
            try {
                myFriendsList = new JSONArray(celebrity_list_str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return myFriendsList;
    }


    /**
     *
     *
     * @function:从本地Plist文件中获取userLoginInfo
     */
    public void initUserLoginInfoFromFile() {
        String userLoginInfoJsonStr = com.sina.wboard.util.Util
                .readFromInternalStorage(FileManager.getUserInfoPlistPath());
        if (!isStringNull(userLoginInfoJsonStr)) {
            try {
                // The file holds an array of objects; any object that has a userLoginInfo key
                // builds a new LoginUser. The break leaves only the key loop, so the last matching
                // array element wins. Here the whole enclosing object goes to LoginUser, while
                // initUserRelatedData passes the string stored under the key.
                JSONArray tempJsonArray = new JSONArray(userLoginInfoJsonStr);
                for (int i = 0; i < tempJsonArray.length(); i++) {
                    JSONObject tempObject = tempJsonArray.getJSONObject(i);
                    Iterator itr = tempObject.keys();
                    while (itr.hasNext()) {
                        String key = (String) itr.next();
                        if (key.equals("userLoginInfo")) {
                            userLoginInfo = new LoginUser(tempObject);
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null when no user is loaded; initUserRelatedData sets the uid from the account even when the
     * user info file is missing.
     */
    public String getUserId() {
        if (userLoginInfo != null) {
            return userLoginInfo.getUid();
        }
        return null;
    }

    public String getGsid() {
        if (userLoginInfo != null) {
            return userLoginInfo.getGsid();
        }
        return null;
    }

    /**
     *
     *
     * @function:判断用户是否已经登陆(返回的账户是否有用）
     */
    public boolean isUserLogin() {
        // Both gsid and uid must be non-blank. A user restored only from the account id, with no
        // user info file, has a uid but no gsid, so this returns false for them.
        if (userLoginInfo == null
                || com.sina.wboard.util.Util.isEmptyOrBlank(userLoginInfo.getGsid())
                || com.sina.wboard.util.Util.isEmptyOrBlank(userLoginInfo.getUid())) {
            return false;
        } else {
            return true;
        }
    }


    /**
     *
     *
     * @function:将用户登陆信息存储在文件中
     */
    public void saveUserLoginInfoToFile() {
        // Needs userLoginInfo to be set; the info is stored under the same userLoginInfo key that
        // the two loaders look for.
        com.sina.wboard.util.Util.writeUserInfoToInternalStorage("userLoginInfo",
                userLoginInfo.toString());
    }

    /**
     * @function:删除本地保存的用户登录状态
     */
    public void deleteUserInfo() {
        // Removes the login file first, then the user's directory: recursively when it is a
        // folder, or as a single file otherwise. The in-memory userLoginInfo is left as it is.
        File file = new File(FileManager.getUserInfoPlistPath());
        if (file.exists()) {
            file.delete();
        }
        //删除离线数据
        File userDir = new File(FileManager.getUserPath());
        if (userDir.exists()) {
            if (userDir.isDirectory()) {
                com.sina.wboard.util.Util.delFolder(userDir.getPath());
            } else {
                userDir.delete();
            }
        }

    }


    /**
     *
     *
     * @function:将每个用户速读文章信息存在DataCenter中(退出阅读控制页面写入本地文件)
     */
    public void saveLogArticleToDataCenter( JSONObject oneLogArticle) {
        // Creates the history array on first use, so a caller can append before any file was
        // loaded.
        if (this.logArticleList == null) {
            initOrClearReadHistory();
        }
        this.logArticleList.put(oneLogArticle);
    }


    /**
     *
     *
     * @function:登陆后从本地文件中获取速读历史列表
     */
    public void getLogArticleListFromFile() {
        // A blank file or invalid JSON leaves the current in-memory list unchanged rather than
        // clearing it.
        String logArticleListJsonStr = com.sina.wboard.util.Util
                .readFromInternalStorage(FileManager.getReadHistoryPlistPath());
        if (!isStringNull(logArticleListJsonStr)) {
            try {
                logArticleList = new JSONArray(logArticleListJsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据新浪返回的用户信息解析出下次请求需要用到的用户信息json串
     *
     * @param user_show_object
     * @return
     */
    public JSONObject transformUserDict(JSONObject user_show_object) {
        // optString yields "" for missing keys, so every output field is present, and is empty
        // when the input lacks it.
        String username = user_show_object.optString("name");
        String user_id = user_show_object.optString("idstr");
        String avator_url = user_show_object.optString("profile_image_url");
        String avator_origin_url = user_show_object.optString("avatar_large");
        String verified = user_show_object.optString("verified");
        String description = user_show_object.optString("description");
        JSONObject createlivebody = new JSONObject();
        try {
            createlivebody.put("username", username);
            createlivebody.put("user_id", user_id);
            createlivebody.put("verified", verified);
            createlivebody.put("username", username);
            // Both avatar urls are nested under a single avator object with url and source_url
            // keys.
            JSONObject avator_detail = new JSONObject();
            avator_detail.put("url", avator_url);
            avator_detail.put("source_url", avator_origin_url);
            createlivebody.put("avator", avator_detail);
            createlivebody.put("description", description);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return createlivebody;
    }

    /**
     *
     *
     * @function:初始化方法，从本地apk中获取默认版块id列表存在本地(第一次安装app时且未添加版块时)
     */
    private void initSubcribedSectionList() {
        // A stored list is parsed one JSONObject per Section. When there is none, the built-in
        // default ids are used instead, and these defaults are not written to the file here.
        String subscribeSectionListJsonStr = com.sina.wboard.util.Util
                .readFromInternalStorage(FileManager.getMySectionPlistPath());
        if (!isStringNull(subscribeSectionListJsonStr)) {
            try {
                JSONArray tempJsonArray = new JSONArray(subscribeSectionListJsonStr);
                for (int i = 0; i < tempJsonArray.length(); i++) {
                    Section tempSection = new Section(tempJsonArray.getJSONObject(i));
                    subscribedSectionList.add(tempSection);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Each default section gets display_type "default"; only the id equal to "1006" is
            // also marked dynamic.
            for (int i = 0; i < ConstantData.defaultSectionIds.length; i++) {
                Section tempSection = new Section();
                tempSection.setId_(ConstantData.defaultSectionIds[i]);
                if(tempSection.getId_().equals("1006")){
                    tempSection.setDynamic("1");
                }
                tempSection.setDisplay_type("default");
                subscribedSectionList.add(tempSection);
            }
        }
    }

    /**
     *
     *
     * @function:将更改(增加/删除)后的版块列表写入本地记录
     */
    private void writeSubcribedSectionList() {
        // Relies on ArrayList.toString, which wraps the elements in brackets separated by ", ".
        // The file reads back as a JSONArray only if Section.toString produces JSON object text.
        com.sina.wboard.util.Util.writeToInternalStorage(FileManager.getMySectionPlistPath(),
                subscribedSectionList.toString());
    }

    private void initOrClearReadHistory() {
        // 初始化或者清空阅读记录
        logArticleList = new JSONArray();
    }



    /**
     * Does nothing when the account has no uid. Otherwise it seeds userLoginInfo with that uid,
     * loads reading history, defaulting to an empty array, and then replaces the user with the one
     * in the info file when it is present.
     */
    private void initUserRelatedData(Context context) {
        // 用户相关的数据
        mUid = com.sina.wboard.util.Util.getAccountUserId(context);
        if (!isStringNull(mUid)) {
            userLoginInfo = new LoginUser();
            userLoginInfo.setUid(mUid);
            // 用户阅读历史列表
            String logArticleListJsonStr = com.sina.wboard.util.Util.readFromInternalStorage(
                    FileManager.getReadHistoryPlistPath());
            if (!isStringNull(logArticleListJsonStr)) {
                try {
                    logArticleList = new JSONArray(logArticleListJsonStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                logArticleList = new JSONArray();
            }
            // 用户信息
            String userLoginInfoJsonStr = com.sina.wboard.util.Util.readFromInternalStorage(FileManager
                    .getUserInfoPlistPath());
            if (!isStringNull(userLoginInfoJsonStr)) {
                try {
                    JSONArray tempJsonArray = new JSONArray(userLoginInfoJsonStr);
                    for (int i = 0; i < tempJsonArray.length(); i++) {
                        JSONObject tempObject = tempJsonArray.getJSONObject(i);
                        Iterator itr = tempObject.keys();
                        while (itr.hasNext()) {
                            String key = (String) itr.next();
                            if (key.equals("userLoginInfo")) {
                                String userInfoStr = tempObject.getString(key);
                                // No break here, so with several matching objects the last one
                                // read becomes the user.
                                userLoginInfo = new LoginUser(userInfoStr);
                            }
                        }
                    }
                    // Privacy status is created only when the user info file exists and parses; in
                    // every other case it stays null and isOpenPrivacy reports false.
                    String privacy_status = Util.getPrivacy(context);
                    privacyStatus = new PrivacyGetData();
                    if (privacy_status.equals("on")) {
                        privacyStatus.setOpen(true);
                    } else {
                        privacyStatus.setOpen(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除一个版块的所有缓存文件(包括文件和图片以及数据库)
     */
    public void deleteAllSectionData(String sectionId, Context context) {
        String sectiondata_path = FileManager.getSectionFilePath(sectionId);
        File file = new File(sectiondata_path);
        //图片文件夹
        String imagefolder = null;
        // Images sit on external storage when it is mounted, and in the app's files directory
        // otherwise. The check runs at delete time, so images saved under the other state are not
        // found.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) // SD可用
            imagefolder = Environment.getExternalStorageDirectory() + "/sina/shiye/" + sectionId;
        else
            imagefolder = context.getFilesDir()
                    + File.separator + sectionId;
        File imageFile = new File(imagefolder);
        String[] array_file = file.list();
        String[] array_pic = imageFile.list();
        // 删除缓存文件夹内的所有缓存文件
        if (array_file != null && array_file.length > 0) {
            // Only direct children are deleted, and the folder delete that follows succeeds only
            // when no subfolder remains.
            for (int i = 0; i < array_file.length; i++) {
                File tempfile = new File(file, array_file[i]);
                tempfile.delete();
            }
        }
        // 删除缓存文件夹自身
        file.delete();
        // 删除图片文件夹里面内容
        if (array_pic != null && array_pic.length > 0) {
            for (int i = 0; i < array_pic.length; i++) {
                File file_pic = new File(imageFile, array_pic[i]);
                file_pic.delete();
            }
        }
        //删除图片文件夹
        imageFile.delete();
        //删除此版块的数据库表
        mProvider = DatabaseProvider.getInstance(context);
        mProvider.deleteSectionTable(sectionId);
    }

    public void deleteOneArticle(Status newsStatus, String sectionId) {



    }

    /**
     * :获取指定版块的动态组生成的文章id列表
     */
    public DynamicSectionStatus getOneDynamicSectionStatus(String section_id) {
        // Returns the stored status whether or not its time has passed; expired entries are only
        // purged when addOneDynamicSectionStatus runs.
        DynamicSectionStatus dynamic_section_status = null;
        if (dynamicStatusMap.get(section_id) != null) {
            dynamic_section_status = dynamicStatusMap.get(section_id);
        }
        return dynamic_section_status;
    }

    /**
     * @function:增加一个动态组的状态记录
     * @remark:1.动态组中的id全部都是原始id(即非子元素id，譬如topicplus中的曾经被以前组消费的id)
     *          2.新增的时候会将之前失效的dictionary删除
     */
   public synchronized void addOneDynamicSectionStatus(String section_id,
                                           ArrayList<String> article_list) {
        // 判断是否有需要删除的dictionary
           Iterator<Map.Entry<String, DynamicSectionStatus>> iter = dynamicStatusMap.entrySet().iterator();
           // Each add first drops every entry whose expiry time, parsed from its string, is
           // already past. Those times are all written below as millisecond numbers.
           while (iter.hasNext()) {
               Map.Entry<String, DynamicSectionStatus> entry = iter.next();
               DynamicSectionStatus status = entry.getValue();
               long time_value = Long.parseLong(status.getTime());
                if(System.currentTimeMillis()>time_value){
                    iter.remove();
                }
           }


       DynamicSectionStatus dynamicStatus=new DynamicSectionStatus();
       // 20分钟后失效
       dynamicStatus.setTime(String.valueOf(System.currentTimeMillis()+1000*60*20));
       dynamicStatus.setIdList(article_list);
       this.dynamicStatusMap.put(section_id, dynamicStatus);
    }

    /**
     *
     *
     * @function:删除一个动态版块记录
     */
    public void deleteDynamicSectionStatus(String section_id){
        this.dynamicStatusMap.remove(section_id);
    }
    /**
     * @function:获取指定版块的动态组生成的文章网络请求列表并删除被消费掉的记录
     * @remark:原始id即非子元素id,譬如topicplus中的曾经被以前组消费的id;子元素id，譬如topicplus中某一个子贴对应的topicplus的id和index
     */
    public synchronized ArrayList<String> getNextDynamicArticleList(String section_id) {
        // Returns an empty list, never null, when the section has no status or no id list.
        ArrayList<String> get_id_list = new ArrayList<String>();// 用来存放所获取的id
        ArrayList<String> origin_id_list = new ArrayList<String>();// 用来存放版块中剩余的未被消费的原始id
        DynamicSectionStatus dynamic_status = this.dynamicStatusMap
                .get(section_id);
        if (dynamic_status != null) {
            origin_id_list = dynamic_status.getIdList();
            if (origin_id_list != null) {
                // Takes the first DYNAMIC_GET_ID_COUNT ids. For example, 30 stored ids return ids
                // 0 to 11 and leave 18, while 5 stored ids return all five and leave none.
                if (origin_id_list.size() > DYNAMIC_GET_ID_COUNT) {
                    for (int i = 0; i < DYNAMIC_GET_ID_COUNT; i++) {
                        get_id_list.add(origin_id_list.get(i));
                    }
                    // removeAll drops every copy of a returned id, including duplicates further
                    // along the list. When getIdList returns the stored list, the next call
                    // carries on after these ids.
                    origin_id_list.removeAll(get_id_list);
                } else {
                    for (int i = 0; i < origin_id_list.size(); i++)
                        get_id_list.add(origin_id_list.get(i));

                    origin_id_list.removeAll(get_id_list);
                }
            }
        }
        return get_id_list;
    }


    /**
     *
     *
     * @function:获取指定版块上次更新的时间
     */
    public String getSectionUpdateTime(String section_id) {

        // The in-memory map is checked first, then the persisted preferences once context is set.
        String updatetime= noDynamicStatusMap.get(section_id);
        // A value read from preferences is not copied into the map, so later calls read
        // preferences again until setSectionUpdateTime runs.
        if (updatetime == null && context != null) {
            updatetime = context.getSharedPreferences("sectionupdatetimedb", 0).getString(section_id, null);
        }
           return updatetime;
    }

    /**
     *
     * 功能描述:是否打开了隐私设置。
     */
    public boolean isOpenPrivacy() {
        // False when no privacy status was loaded, which includes having no signed-in account.
        return getPrivacyStatus() != null
                && getPrivacyStatus().isOpen();
    }

    /**
     *
     *
     * @function:添加一个非动态版块的记录
     */
    public void setSectionUpdateTime(String section_id, String time) {
        // Memory is updated in every case, but it is persisted only once initLocData has set
        // context. commit writes synchronously on the calling thread.
        this.noDynamicStatusMap.put(section_id, time);
        if(context!=null){
            SharedPreferences preferences=context.getSharedPreferences("sectionupdatetimedb", 0);
            SharedPreferences.Editor sharedata=preferences.edit();
            sharedata.putString(section_id, time);
            sharedata.commit();
        }
    }
    /**
     *
     *
     * @function:删除一个非动态版块的记录
     */
    public void deleteSectionUpdateTime(String section_id){
        this.noDynamicStatusMap.remove(section_id);
        if(context!=null){
            SharedPreferences preferences=context.getSharedPreferences("sectionupdatetimedb", 0);
            SharedPreferences.Editor sharedata=preferences.edit();
            // On Android, putting a null string removes the key, so getSectionUpdateTime then
            // returns null for this section.
            sharedata.putString(section_id, null);
            sharedata.commit();
        }
    }
    public HashMap<String, String> getSectionNumsDictionary() {
        return sectionNumsDictionary;
    }

    public void setSectionNumsDictionary(HashMap<String, String> sectionNumsDictionary) {
        // Replaces the map reference; getSectionNums reads whatever map was set last.
        this.sectionNumsDictionary = sectionNumsDictionary;
    }

    public LoginUser getUserLoginInfo() {
        return userLoginInfo;
    }

    public void setUserLoginInfo(LoginUser userLoginInfo) {
        this.userLoginInfo = userLoginInfo;
    }

    public PrivacyGetData getPrivacyStatus() {
        return privacyStatus;
    }

    public void setPrivacyStatus(PrivacyGetData privacyStatus) {
        this.privacyStatus = privacyStatus;
    }

    public HashMap<String, ImageManager> getImageManagerDictionary() {
        return imageManagerDictionary;
    }

    public void setImageManagerDictionary(HashMap<String, ImageManager> imageManagerDictionary) {
        this.imageManagerDictionary = imageManagerDictionary;
    }
    public ArrayList<Section> getSubscribedSectionList() {
        return subscribedSectionList;
    }

    public void setSubscribedSectionList(ArrayList<Section> subscribedSectionList) {
        // Unlike overlaySubcribedSection, this does not write the list to file.
        this.subscribedSectionList = subscribedSectionList;
    }

    public JSONArray getLogArticleList() {
        return logArticleList;
    }

    public void setLogArticleList(JSONArray logArticleList) {
        // Swaps the history reference without saving; saveLogArticleToDataCenter then appends to
        // this array.
        this.logArticleList = logArticleList;
    }

    public String getPushToken() {
        return pushToken;
    }

    /**
     * Held in memory only; nothing here persists it.
     */
    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public boolean isNo_pic_mode() {
        return no_pic_mode;
    }

    public void setNo_pic_mode(boolean no_pic_mode) {
        this.no_pic_mode = no_pic_mode;
    }

    public boolean isCut_down_flow() {
        return cut_down_flow;
    }

    public void setCut_down_flow(boolean cut_down_flow) {
        this.cut_down_flow = cut_down_flow;
    }

    public Bitmap getSnapShootBitmap() {
        return mSnapShootBitmap;
    }

    public void setSnapShootBitmap(Bitmap mSnapShootBitmap) {
        // Holds the bitmap reference only; the caller keeps responsibility for recycling it.
        this.mSnapShootBitmap = mSnapShootBitmap;
    }

    public Picture getPicture() {
        return mPicture;
    }

    public void setPicture(Picture mPicture) {
        this.mPicture = mPicture;
    }
}
