/*
 * Builds the on-disk cache paths under one fixed app root and makes sure each directory or file
 * exists before its path is returned. Each getter checks for the path, creates any missing folders
 * and an empty file, then returns the path string without reporting whether creation worked.
 * Section getters build on getSectionFilePath. User getters build on getUserPath, which reads the
 * current user id from DataCenter on every call. writeReadArticleToLocal is the only method here
 * that writes content: it overwrites the read-history file with a JSON array.
 */
package com.sina.wboard.controller;

import com.sina.wboard.data.DataCenter;
import com.sina.wboard.dataCenterDefine.ImageMsg;
import com.sina.shiye.util.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;

public class FileManager {
	/**
	 * Root of all paths below. SETTING_PLIST_PATH spells the same prefix out in full instead of
	 * using this constant.
	 */
	public static final String APP_ROOT_DIRECTORY_PATH		= "/data/data/com.sina.shiye";
	public static final String CATEGORY_PATH				= APP_ROOT_DIRECTORY_PATH + "/Category";
	public static final String CATEGORY_INFO_PLIST_PATH	= CATEGORY_PATH + "/Category.json";
	public static final String HOME_AD_PATH				= APP_ROOT_DIRECTORY_PATH + "/HomeAd";
	public static final String HOME_AD_PLIST_PATH			= HOME_AD_PATH + "/HomeAd.json";
	public static final String ICON_PATH					= APP_ROOT_DIRECTORY_PATH + "/Icon";
	public static final String USER_PATH					= APP_ROOT_DIRECTORY_PATH + "/Users";
	public static final String SECTION_PATH				= APP_ROOT_DIRECTORY_PATH + "/Sections";
	public static final String MY_SECTION_PATH				= APP_ROOT_DIRECTORY_PATH + "/MySection";
	public static final String SECTION_CELEBRITY_DIRECTORY_PATH   = APP_ROOT_DIRECTORY_PATH + "/Celebrity";
	public static final String SECTION_COVER_URL_PLIST_PATH		= MY_SECTION_PATH + "/SectionCover.json";
	public static final String SECTION_CELEBRITY_LIST_PLIST_PATH	= SECTION_CELEBRITY_DIRECTORY_PATH + "/Celebrity.json";
	public static final String MY_SECTION_PLIST_PATH		= MY_SECTION_PATH + "/MySection.json";
	public static final String SETTING_PLIST_PATH			= "/data/data/com.sina.shiye/shared_prefs/setting.xml";    
		
	/**
	 * Plain file names with no leading slash; the user getters join them to the user directory
	 * with "/".
	 */
	public static final String READ_HISTORY_FILE_NAME		= "ReadHistory.json";
	public static final String USER_INFO_FILE_NAME			= "UserInfo.json";
	public static final String FRIEND_LIST_FILE_NAME			= "FriendList.json";
	
	/**
	 * Used both in a section folder and in that section's "_offline" folder.
	 */
	public static final String SECTION_FILE_NAME		= "SectionIndex.json";
	public static final String OFFLINE_SECTION_FILE_NAME		= "OfflineSectionIndex.json";
	/**
	 * These names carry their own leading slash and MediaWeibo subfolder. The media getters
	 * therefore append them directly and must create the MediaWeibo folder before the file.
	 */
	public static final String MEDIA_WEIBO_INDEX_FILE_NAME		= "/MediaWeibo/MediaWeiboIndex.json";
	public static final String MEDIA_CARD_INDEX_FILE_NAME		= "/MediaWeibo/MediaCardIndex.json";
	
	public static final String MEDIA_WEIBO_MEDIA_FRIEND_ARTICLE_FILE_NAME	= "/MediaWeibo/FriendArticle.json";
	public static final String MEDIA_WEIBO_MEDIA_LIKE_TYPE_FILE_NAME		= "/MediaWeibo/LikeType.json";
	public static final String MEDIA_WEIBO_LIKE_LIST_FILE_NAME			= "/MediaWeibo/LikeList.json";
	public static final String MEDIA_WEIBO_PHOTO_FILE_NAME			= "/MediaWeibo/ProfilePhotos.json";

	public static boolean isPathExists(String path) {
		File fp = new File(path);
		return fp.exists();
	}
	
	/**
	 * Returns true when the file already existed, because the boolean from createNewFile is
	 * ignored. It returns false only on IOException, for example when the parent directory is
	 * missing.
	 */
	public static boolean createFile(String path) {
		boolean isSucceed = false;
		File fp = new File(path);
		try {
			fp.createNewFile();
			isSucceed = true;
		} catch (IOException e) {
			e.printStackTrace();
			isSucceed = false;
		}
		return isSucceed;
	}
	
	/**
	 * False when the path does not exist or the delete fails.
	 */
	public static boolean removeFile(String path) {
		boolean isSucceed = false;
		File fp = new File(path);
		if (fp.exists()) {
			isSucceed = fp.delete();
		}
		return isSucceed;
	}
	
	/**
	 * Returns false when the path already exists, so false does not mean failure. Callers in this
	 * class ignore the result.
	 */
	public static boolean createDirectory(String path) {
		boolean isSucceed = false;
		File fp = new File(path);
		if (!fp.exists()) {
			isSucceed = fp.mkdirs();
		}
		return isSucceed;
	}
	
	/**
	 * Deletes depth-first, because File.delete fails on a non-empty directory. For "/a" holding
	 * "b/c.txt" it removes c.txt, then b, then a. It stops at the first failure and leaves the
	 * remaining entries in place. A plain file skips the loop and is deleted directly.
	 */
	public static boolean removeDirectory(String path) {
		File dir = new File(path);
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = removeDirectory(path + "/" + children[i]);
		        if (!success) { 
		            return false;
		        }
			}
		}
		
		return dir.delete();
	}
	
	public static String getAppRootPath() {
		if (!isPathExists(APP_ROOT_DIRECTORY_PATH)) {
			createDirectory(APP_ROOT_DIRECTORY_PATH);
		}
		return APP_ROOT_DIRECTORY_PATH;
	}
	
	
	/**
	 * 获取获取板块下我圈，动态缓存
	 * @param section_id
	 * @return 获取媒体文件路径
	 */
	public static String getMediaCardIndex(String section_id) {
		// Every media getter has this shape. getSectionFilePath ensures the section folder on each
		// of its calls, the MediaWeibo folder is created, then an empty file. For section "12" the
		// result is /data/data/com.sina.shiye/Sections/12/MediaWeibo/MediaCardIndex.json.
		String filePath = null;
		if (isPathExists(getSectionFilePath(section_id) + MEDIA_CARD_INDEX_FILE_NAME)) {
			filePath = getSectionFilePath(section_id) + MEDIA_CARD_INDEX_FILE_NAME;
		} else {
			// The folder must exist first, or createNewFile throws and no file is made.
			createDirectory(getSectionFilePath(section_id) + "/MediaWeibo");
			createFile(getSectionFilePath(section_id) + MEDIA_CARD_INDEX_FILE_NAME);
			filePath = getSectionFilePath(section_id) + MEDIA_CARD_INDEX_FILE_NAME;
		}
		return filePath;
	}
	
	/**
	 * 获取板块下好友的文章缓存
	 * @param section_id
	 * @return 获取板块下好友的文章缓存
	 */
	public static String getSectionMediaFriendsArticle(String section_id) {
		String filePath = null;
		if (isPathExists(getSectionFilePath(section_id) + MEDIA_WEIBO_MEDIA_FRIEND_ARTICLE_FILE_NAME)) {
			filePath = getSectionFilePath(section_id) + MEDIA_WEIBO_MEDIA_FRIEND_ARTICLE_FILE_NAME;
		} else {
			// Same folder step as the other media getters, needed before the file can be created.
			createDirectory(getSectionFilePath(section_id) + "/MediaWeibo");
			createFile(getSectionFilePath(section_id) + MEDIA_WEIBO_MEDIA_FRIEND_ARTICLE_FILE_NAME);
			filePath = getSectionFilePath(section_id) + MEDIA_WEIBO_MEDIA_FRIEND_ARTICLE_FILE_NAME;
		}
		return filePath;
	}
	
	/**
	 * 获取板块下圈子类型的本地缓存路径
	 * @param section_id	板块id
	 * @return 获取媒体文件路径
	 */
	public static String getSectionMediaLikeTypePath(String section_id) {
		String filePath = null;
		if (isPathExists(getSectionFilePath(section_id) + MEDIA_WEIBO_MEDIA_LIKE_TYPE_FILE_NAME)) {
			filePath = getSectionFilePath(section_id) + MEDIA_WEIBO_MEDIA_LIKE_TYPE_FILE_NAME;
		} else {
			// Same folder step as the other media getters, needed before the file can be created.
			createDirectory(getSectionFilePath(section_id) + "/MediaWeibo");
			createFile(getSectionFilePath(section_id) + MEDIA_WEIBO_MEDIA_LIKE_TYPE_FILE_NAME);
			filePath = getSectionFilePath(section_id) + MEDIA_WEIBO_MEDIA_LIKE_TYPE_FILE_NAME;
		}
		return filePath;
	}
	
	/**
	 * 获取板块下各圈子的圈子名或圈子的调侃内容
	 * @param section_id
	 * @return 获取板块下各圈子的圈子名或圈子的调侃内容
	 */
	public static String getMediaWeiboLikeListIndex(String section_id) {
		String filePath = null;
		if (isPathExists(getSectionFilePath(section_id) + MEDIA_WEIBO_LIKE_LIST_FILE_NAME)) {
			filePath = getSectionFilePath(section_id) + MEDIA_WEIBO_LIKE_LIST_FILE_NAME;
		} else {
			// Same folder step as the other media getters, needed before the file can be created.
			createDirectory(getSectionFilePath(section_id) + "/MediaWeibo");
			createFile(getSectionFilePath(section_id) + MEDIA_WEIBO_LIKE_LIST_FILE_NAME);
			filePath = getSectionFilePath(section_id) + MEDIA_WEIBO_LIKE_LIST_FILE_NAME;
		}
		return filePath;
	}
	
	/**
	 * 获取板块下的圈子缓存
	 * @param section_id
	 * @return 获取媒体文件路径
	 */
	public static String getMediaWeiboPhotosIndex(String section_id) {
		String filePath = null;
		if (isPathExists(getSectionFilePath(section_id) + MEDIA_WEIBO_PHOTO_FILE_NAME)) {
			filePath = getSectionFilePath(section_id) + MEDIA_WEIBO_PHOTO_FILE_NAME;
		} else {
			// Same folder step as the other media getters, needed before the file can be created.
			createDirectory(getSectionFilePath(section_id) + "/MediaWeibo");
			createFile(getSectionFilePath(section_id) + MEDIA_WEIBO_PHOTO_FILE_NAME);
			filePath = getSectionFilePath(section_id) + MEDIA_WEIBO_PHOTO_FILE_NAME;
		}
		return filePath;
	}
	
	/**获取图片的文件路径，更加图片不同的类型
	 * @param msg
	 * @return 类型目录下以url的MD5加扩展名命名的路径
	 */
	public static String getImagePath(ImageMsg msg) {
		String url = msg.getUrl();
		String type = msg.getType();
		int i = url.lastIndexOf(".");
		String suffix = i > url.lastIndexOf("/") ? url.substring(i) : "";
		String md5 = MD5.hexdigest(url);
		return type+"/"+md5+suffix;
	}
	
	/**
	 * @return 首页轮播图缓存路径
	 */
	public static String getHomeAdPath() {
		if (!isPathExists(HOME_AD_PATH)) {
			createDirectory(HOME_AD_PATH);
		}
		return HOME_AD_PATH;
	}
	
	/**
	 * @return 首页轮播图缓存文件列表路径
	 */
	public static String getHomeAdPlistPath() {
		// Creates the parent folder first so that createFile can succeed.
		if (!isPathExists(HOME_AD_PLIST_PATH)) {
			createDirectory(HOME_AD_PATH);
			createFile(HOME_AD_PLIST_PATH);
		}
		return HOME_AD_PLIST_PATH;
	}
	
	/**
	 * @return 标签图标缓存路径
	 */
	public static String getCategoryPath() {
		if (!isPathExists(CATEGORY_PATH)) {
			createDirectory(CATEGORY_PATH);
		}
		return CATEGORY_PATH;
	}
	
	/**
	 * @return 标签图标缓存文件列表路径
	 */
	public static String getCategoryInfoPlistPath() {
		if (!isPathExists(CATEGORY_INFO_PLIST_PATH)) {
			createDirectory(CATEGORY_PATH);
			createFile(CATEGORY_INFO_PLIST_PATH);
		}
		return CATEGORY_INFO_PLIST_PATH;
	}
	
	/**
	 * @param section_id
	 * @return 获取该板块媒体门户的缓存文件路径
	 */
	public static String getMediaWeiboIndex(String section_id) {
		String filePath = null;
		if (isPathExists(getSectionFilePath(section_id) + MEDIA_WEIBO_INDEX_FILE_NAME)) {
			filePath = getSectionFilePath(section_id) + MEDIA_WEIBO_INDEX_FILE_NAME;
		} else {
			// Same folder step as the other media getters.
			createDirectory(getSectionFilePath(section_id) + "/MediaWeibo");
			createFile(getSectionFilePath(section_id) + MEDIA_WEIBO_INDEX_FILE_NAME);
			filePath = getSectionFilePath(section_id) + MEDIA_WEIBO_INDEX_FILE_NAME;
		}
		return filePath;
	}
	
	/**
	 * @return 获取板块缓存路径
	 */
	public static String getSectionPath() {
		if (!isPathExists(SECTION_PATH)) {
			createDirectory(SECTION_PATH);
		}
		return SECTION_PATH;
	}
	
	/**
	 * @param section_id 板块id
	 * @return 获取指定板块的缓存路径
	 */
	public static String getSectionFilePath(String section_id) {
		String filePath = null;
		if (isPathExists(SECTION_PATH + "/" + section_id)) {
			filePath = SECTION_PATH + "/" + section_id;
		} else {
			// Section "12" maps to /data/data/com.sina.shiye/Sections/12. mkdirs would create
			// Sections anyway, so either call alone yields the folder.
			createDirectory(SECTION_PATH);
			createDirectory(SECTION_PATH + "/" + section_id);
			filePath = SECTION_PATH + "/" + section_id;
		}
		return filePath;
	}
	
	/**
	 * @param section_id 板块id
	 * @return 获取板块下文件缓存文件列表路径
	 */
	public static String getSectionPlistPath(String section_id) {
		String filePath = null;
		// No MediaWeibo step is needed, because this file sits directly in the section folder.
		if (isPathExists(getSectionFilePath(section_id) + "/"+ SECTION_FILE_NAME)) {
			filePath = getSectionFilePath(section_id) + "/"+ SECTION_FILE_NAME;
		} else {
			createFile(getSectionFilePath(section_id) + "/"+ SECTION_FILE_NAME);
			filePath = getSectionFilePath(section_id) + "/"+ SECTION_FILE_NAME;
		}
		return filePath;
	}
	
	/**
	 * Puts OfflineSectionIndex.json in the section folder itself. getOfflineSectionIndexPlistPath
	 * instead puts SectionIndex.json in the sibling "_offline" folder.
	 */
	public static String getOfflineSectionPlistPath(String section_id) {
		String filePath = null;
		if (isPathExists(getSectionFilePath(section_id) + "/"+ OFFLINE_SECTION_FILE_NAME)) {
			filePath = getSectionFilePath(section_id) + "/"+ OFFLINE_SECTION_FILE_NAME;
		} else {
			createFile(getSectionFilePath(section_id) + "/"+ OFFLINE_SECTION_FILE_NAME);
			filePath = getSectionFilePath(section_id) + "/"+ OFFLINE_SECTION_FILE_NAME;
		}
		return filePath;
	}
	
	/**
	 * @return 获取我的圈子缓存路径
	 */
	public static String getMySectionPath() {
		if (!isPathExists(MY_SECTION_PATH)) {
			createDirectory(MY_SECTION_PATH);
		}
		return MY_SECTION_PATH;
	}
	
	/**
	 * @return 获取我的圈子缓存文件列表路径
	 */
	public static String getMySectionPlistPath() {
		if (!isPathExists(MY_SECTION_PLIST_PATH)) {
			createDirectory(MY_SECTION_PATH);
			createFile(MY_SECTION_PLIST_PATH);
		}
		return MY_SECTION_PLIST_PATH;
	}
	
	/**
	 * @return 获取板块封面缓存文件列表路径
	 */
	public static String getSectionCoverUrlPlistPath() {
		if (!isPathExists(SECTION_COVER_URL_PLIST_PATH)) {
			// The cover list lives in the MySection folder, so that folder is ensured here.
			createDirectory(MY_SECTION_PATH);
			createFile(SECTION_COVER_URL_PLIST_PATH);
		}
		return SECTION_COVER_URL_PLIST_PATH;
	}
	
	
	/**
	 * @return 获取头像缓存路径
	 */
	public static String getIconPath() {
		if (!isPathExists(ICON_PATH)) {
			createDirectory(ICON_PATH);
		}
		return ICON_PATH;
	}
	
	/**
	 * @return 获取本地登录用户缓存路径
	 */
	public static String getUserPath() {
		// The folder is "w_" plus the current user id: id 123 gives Users/w_123. The id is read
		// fresh each time, so paths follow whichever user DataCenter holds at call time.
		DataCenter dataCenter = DataCenter.shareInstance();
		String filePath = null;
		if (isPathExists(USER_PATH + "/w_" + dataCenter.getUserId())) {
			filePath = USER_PATH + "/w_" + dataCenter.getUserId();
		} else {			
			createDirectory(USER_PATH);
			createDirectory(USER_PATH + "/w_" + dataCenter.getUserId());
			filePath = USER_PATH + "/w_" + dataCenter.getUserId();
		}		
		return filePath;
	}
	
	/**
	 * @return 获取读取历史缓存文件列表路径
	 */
	public static String getReadHistoryPlistPath() {
		String filePath = null;
		// getUserPath runs up to three times here, and each run may create the user folder before
		// the file is made inside it.
		if (isPathExists(getUserPath() + "/"+ READ_HISTORY_FILE_NAME)) {
			filePath = getUserPath() + "/" + READ_HISTORY_FILE_NAME;
		} else {
			createFile(getUserPath() + "/"+ READ_HISTORY_FILE_NAME);
			filePath = getUserPath() + "/" + READ_HISTORY_FILE_NAME;
		}		
		return filePath;
	}
	
	/**
	 * @return 获取本地登录用户缓存文件列表路径
	 */
	public static String getUserInfoPlistPath() {
		String filePath = null;
		if (isPathExists(getUserPath() + "/"+ USER_INFO_FILE_NAME)) {
			filePath = getUserPath() + "/" + USER_INFO_FILE_NAME;
		} else {
			createFile(getUserPath() + "/"+ USER_INFO_FILE_NAME);
			filePath = getUserPath() + "/" + USER_INFO_FILE_NAME;
		}		
		return filePath;
	}
	
	/**
	 * @return 获取本地登录用户好友列表缓存文件列表路径
	 */
	public static String getFriendListPlistPath() {
		String filePath = null;
		if (isPathExists(getUserPath() + "/"+ FRIEND_LIST_FILE_NAME)) {
			filePath = getUserPath() + "/" + FRIEND_LIST_FILE_NAME;
		} else {
			createFile(getUserPath() + "/"+ FRIEND_LIST_FILE_NAME);
			filePath = getUserPath() + "/" + FRIEND_LIST_FILE_NAME;
		}		
		return filePath;
	}
	
	/**
	 * 将读过的文章写入本地
	 */
	public static void writeReadArticleToLocal(JSONArray dictionary) {
		// FileOutputStream without append truncates the file, so the whole history is replaced by
		// this array. Bytes use the platform default charset. Failures are printed and swallowed,
		// so the caller is not told.
		File f =  new File(FileManager.getReadHistoryPlistPath());
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
			fos.write(dictionary.toString().getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * @return 获取名人列表缓存文件列表路径
	 */
	public static String getSectionCelebrityListPlistPath() {
		// Creates the Celebrity folder before the file.
		if (!isPathExists(SECTION_CELEBRITY_LIST_PLIST_PATH)) {
			createDirectory(SECTION_CELEBRITY_DIRECTORY_PATH);
			createFile(SECTION_CELEBRITY_LIST_PLIST_PATH);
		}
		return SECTION_CELEBRITY_LIST_PLIST_PATH;
	}
	
	/**
	 * @param section_id
	 * @return 获取指定板块的离线缓存路径
	 */
	public static String getOfflineFilePath(String section_id) {
		String filePath = null;
		// The offline folder is a sibling of the section folder, not inside it. Section "12" gives
		// Sections/12_offline, and mkdirs also creates Sections when it is missing.
		if (isPathExists(SECTION_PATH + "/" + section_id + "_offline")) {
			filePath = SECTION_PATH + "/" + section_id + "_offline";
		} else {
			createDirectory(SECTION_PATH + "/" + section_id + "_offline");
			filePath = SECTION_PATH + "/" + section_id + "_offline";
		}
		return filePath;
	}
	
	/**
	 * 获取离线缓存板块列表
	 * @param section_id
	 * @return 离线板块下的索引文件路径
	 */
	public static String getOfflineSectionIndexPlistPath(String section_id) {
		String filePath = null;
		// getOfflineFilePath ensures the "_offline" folder before the file is created in it.
		if (isPathExists(getOfflineFilePath(section_id) + "/" + SECTION_FILE_NAME)) {
			filePath = getOfflineFilePath(section_id) + "/" + SECTION_FILE_NAME;
		} else {
			createFile(getOfflineFilePath(section_id) + "/" + SECTION_FILE_NAME);
			filePath = getOfflineFilePath(section_id) + "/" + SECTION_FILE_NAME;
		}
		return filePath; 
	}
	
	public static String getSettingPlistPath() {
		// No folder is created here. If shared_prefs is missing, createFile returns false, and the
		// path is still returned.
		if (!isPathExists(SETTING_PLIST_PATH)) {
			createFile(SETTING_PLIST_PATH);
		}
		return SETTING_PLIST_PATH;
	}
}
