/*
 * Builds the parameter lists and multipart bodies that the app sends as POST requests to its
 * backend, one public builder per server action. Nearly every builder starts from publicParameter,
 * which supplies the version, device and client fields and, once a user id and gsid are both
 * present, the auth fields. It then adds an skey from generateWeikanSecurityKey, the action's own
 * fields, and finally the action name. The device id comes from sys_getDeviceUDID for both the
 * common fields and the skey, so the two always agree within one call. User id and gsid are read
 * from the shared DataCenter on every call, and the one instance is obtained through
 * shareInstance.
 */
package com.sina.wboard.controller;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.sina.shiye.util.TextUtils;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.dataCenterDefine.ArticleGetCommentParams;
import com.sina.wboard.dataCenterDefine.ArticleSubSectionParams;
import com.sina.wboard.dataCenterDefine.CollectionInfo;
import com.sina.wboard.dataCenterDefine.GetSectionArticleIdListMsg;
import com.sina.wboard.dataCenterDefine.MediaWeiboArticleDetailParams;
import com.sina.wboard.dataCenterDefine.SectionCelebrityPostInfo;
import com.sina.wboard.dataCenterDefine.SectionGetPostInfo;
import com.sina.wboard.dataCenterDefine.SectionInfoPostInfo;
import com.sina.wboard.dataCenterDefine.SectionSearchParams;
import com.sina.wboard.dataCenterDefine.UserServiceFeedbackPostInfo;
import com.sina.wboard.dataCenterDefine.WeiboFriendShipsBilateral;
import com.sina.wboard.dataCenterDefine.WeiboGetCommentParams;
import com.sina.wboard.dataCenterDefine.WeiboMediaParams;
import com.sina.wboard.dataCenterDefine.WeiboPubCommentParams;
import com.sina.wboard.dataCenterDefine.WeiboRetweetParams;
import com.sina.wboard.dataCenterDefine.WeiboSetPrivacyParams;
import com.sina.wboard.dataCenterDefine.WeiboUpdateParams;
import com.sina.wboard.dataCenterDefine.WeiboUrlConvertParams;
import com.sina.shiye.util.MD5;
import com.sina.wboard.util.Util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求服务器信息类
 */
public class PostInfoGeneration {
	
	/**
	 * Last MAC address read by macaddress(); it is overwritten on each read and used only as that
	 * method's return value.
	 */
	private String macaddress;
	/**
	 * Shared data store that supplies the user id, the gsid and the isStringNull check. It is read
	 * afresh on each build, so a login or logout shows up in the very next request without
	 * resetting this object.
	 */
	private DataCenter mDataCenter = DataCenter.shareInstance();
	
	/**
	 * Volatile so that double-checked locking in shareInstance never hands another thread a
	 * reference to a half-built instance.
	 */
	private static volatile PostInfoGeneration INST;
	/**
	 * Lazily creates the single instance. The first null check skips the lock once INST is set;
	 * the second check, taken under the class lock, stops two racing threads from each creating an
	 * instance.
	 */
	public static PostInfoGeneration shareInstance(){
		if(INST == null){
			synchronized (PostInfoGeneration.class) {
				if(INST == null){
					INST = new PostInfoGeneration();
				}
			}
		}
		return INST;
	}
	
	/**
	 * 根据传递的数据生成需要上传数据
	 * @param context
	 * @return 传递的POST参数列表.
	 */
	private MultipartEntity publicMultiParameter(Context context){
		// Multipart counterpart of publicParameter, used for the upload request. It must send the
		// same field names and fixed values, because the server checks the skey against
		// device_type and client_version.
		MultipartEntity entity = new MultipartEntity();
		
		// Same device id source as generateWeikanSecurityKey, so the device_id part matches the id
		// hashed into the skey.
		String device_id = sys_getDeviceUDID(context);
		String user_id = mDataCenter.getUserId();
		String gsid = mDataCenter.getGsid();
		try {
			// The single-argument URLEncoder.encode uses the platform default charset; these names
			// are plain ASCII, so they go out unchanged.
			entity.addPart(URLEncoder.encode("version"), new StringBody("1", Charset.forName(("UTF-8"))));
			entity.addPart(URLEncoder.encode("device_id"), new StringBody(device_id, Charset.forName(("UTF-8"))));
			entity.addPart(URLEncoder.encode("device_type"), new StringBody("11", Charset.forName(("UTF-8"))));
			entity.addPart(URLEncoder.encode("client_version"), new StringBody("1.1.0", Charset.forName(("UTF-8"))));
			entity.addPart(URLEncoder.encode("wm"), new StringBody("3015_0019", Charset.forName(("UTF-8"))));
			entity.addPart(URLEncoder.encode("from"), new StringBody("2210095010", Charset.forName(("UTF-8"))));
			
			// Auth parts are added only when both the user id and the gsid are non-empty; a user
			// id without a gsid sends an anonymous-looking request.
			if(!mDataCenter.isStringNull(user_id) && !mDataCenter.isStringNull(gsid)){
				entity.addPart(URLEncoder.encode("user_id"), new StringBody(user_id, Charset.forName(("UTF-8"))));
				entity.addPart(URLEncoder.encode("auth_type"), new StringBody("2", Charset.forName(("UTF-8"))));
				entity.addPart(URLEncoder.encode("auth_key_0"), new StringBody(gsid, Charset.forName(("UTF-8"))));
			}
		} catch (UnsupportedEncodingException e) {
			// StringBody reports a charset problem through this exception. The entity is still
			// returned with the parts added before the failure, so a partial body can be sent.
			e.printStackTrace();
		}
		return entity;
	}
	
	/**
	 * 根据传递的数据生成POST参数,key为上层应用手动确定
	 * @param context
	 * @return 传递的POST参数列表.
	 */
	private List<NameValuePair> publicParameter(Context context){
		// Returns a fresh list on each call. Callers append to it directly, so no state leaks
		// between requests.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();		
		// Six fields are always present, in this order: version, device_id, device_type,
		// client_version, wm and from.
		nameValuePairs.add(new BasicNameValuePair("version", "1"));//微看版本号(无请写1) 
		
		// Same source as the device id hashed into skey; both must come from sys_getDeviceUDID.
		String device_id = sys_getDeviceUDID(context);
		nameValuePairs.add(new BasicNameValuePair("device_id", device_id));//设备ID(IMEI,UDID等) 未经urlencode处理
		nameValuePairs.add(new BasicNameValuePair("device_type", "11"));//设备平台(android等) android传参：11
		nameValuePairs.add(new BasicNameValuePair("client_version", "1.1.0"));//微看版本号
		nameValuePairs.add(new BasicNameValuePair("wm", "3015_0019"));//WeiciWM
		nameValuePairs.add(new BasicNameValuePair("from", "2210095010"));//WeiciFrom
		
		String user_id = mDataCenter.getUserId();
		String gsid = mDataCenter.getGsid();
		// Both values must be non-empty. With only a user id, the auth fields are left out here,
		// yet generateWeikanSecurityKey still appends that user id to the hashed string.
		if(!mDataCenter.isStringNull(user_id) && !mDataCenter.isStringNull(gsid)){
			nameValuePairs.add(new BasicNameValuePair("user_id", user_id));//用户ID(登录后必填)
			nameValuePairs.add(new BasicNameValuePair("auth_type", "2"));//用户鉴权方式（0微博单向1微博双向2sina通行证）
			nameValuePairs.add(new BasicNameValuePair("auth_key_0", gsid));//用户鉴权key（0：微博单向 1：微博双向 2：通行证）
		}
		
		return nameValuePairs;
	}
	
	/**
	 * generate postinfo for the interface WeiboMediaFriendsArticle
	 * @param WeiboMediaParams
	 * @return postinfo
	 */
	public List<NameValuePair> generateWeiboMediaFriendsArticleParams(Context context, WeiboMediaParams weiboMediaParams){
		// Every builder below follows one pattern: common fields first, then the skey computed for
		// that builder's own action name, then action-specific fields, with the action name as the
		// last pair. The string passed to generateWeikanSecurityKey must equal the action value
		// sent, or the key will not match on the server.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);
		
		// section_id is added even when it is null; BasicNameValuePair accepts a null value.
		nameValuePairs.add(new BasicNameValuePair("section_id", weiboMediaParams.getSection_id()));
		String skeyString = generateWeikanSecurityKey(context,"weibo_media_friends_article");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		nameValuePairs.add(new BasicNameValuePair("action", "weibo_media_friends_article"));
		
		return nameValuePairs;
	}
	
	/**
	 * generate postinfo for the interface weibo_like_type
	 * @param WeiboMediaParams
	 * @return postinfo
	 */
	public List<NameValuePair> generateWeiboMediaLikeTypeParams(Context context, WeiboMediaParams weiboMediaParams){
		// Same layout as the friends-article builder, but it sends the media user id as target_uid
		// instead of section_id.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);
		
		nameValuePairs.add(new BasicNameValuePair("target_uid", weiboMediaParams.getMedia_uid()));
		String skeyString = generateWeikanSecurityKey(context,"weibo_like_type");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		nameValuePairs.add(new BasicNameValuePair("action", "weibo_like_type"));
		
		return nameValuePairs;
	}
	
	/**
	 * generate postinfo for the interface weibo_media_article
	 * @param MediaWeiboArticleDetailParams
	 * @return postinfo
	 */
	public List<NameValuePair> generateWeiboMediaArticleParams(Context context, MediaWeiboArticleDetailParams mediaWeiboArticleDetailParams){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);		
		// In this builder the skey is added before the id, unlike the previous two; the pairs are
		// order-sensitive only if the receiving side reads them by position.
		String skeyString = generateWeikanSecurityKey(context,"weibo_media_article");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		nameValuePairs.add(new BasicNameValuePair("id", mediaWeiboArticleDetailParams.getArticle_id()));
		
		// String.valueOf turns a null into the four-letter text "null", which is not blank. Only a
		// value that Util.isEmptyOrBlank rejects leaves with_friend out.
		if(!Util.isEmptyOrBlank(String.valueOf(mediaWeiboArticleDetailParams.getWith_friend()))){
			nameValuePairs.add(new BasicNameValuePair("with_friend", mediaWeiboArticleDetailParams.getWith_friend()));
		}
		
		nameValuePairs.add(new BasicNameValuePair("action", "weibo_media_article"));
		
		return nameValuePairs;
	}
	
	/**
	 * generate postinfo for the interface weibo_like_list
	 * @param WeiboMediaParams
	 * @return postinfo
	 */
	public List<NameValuePair> generateWeiboMediaLikeListParams(Context context, WeiboMediaParams weiboMediaParams){
		// Requests liked items for target_uid, with one type_list entry per category.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs = publicParameter(context);
		String skeyString = generateWeikanSecurityKey(context,"weibo_like_list");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		
		nameValuePairs.add(new BasicNameValuePair("target_uid", weiboMediaParams.getMedia_uid()));
		
		// type_list is a JSON array of two objects: {type:"book", page:"1", count:"1"} and
		// {type:"place", page:"1", count:"1"}. All values are sent as strings.
		JSONArray jArray = new JSONArray();
		JSONObject jArrayVision = new JSONObject();
		JSONObject jArrayLive = new JSONObject();    
		try {
			
			jArrayVision.put("type", "book");   
			jArrayVision.put("page", "1");   
			jArrayVision.put("count", "1");  
			
			jArrayLive.put("type", "place");   
			jArrayLive.put("page", "1");   
			jArrayLive.put("count", "1");  
			
			jArray.put(jArrayVision);
			jArray.put(jArrayLive);
		} catch (JSONException e) {
			// If a put fails, the array built so far is still serialized and sent below.
			e.printStackTrace();
		}  
		
		nameValuePairs.add(new BasicNameValuePair("type_list", jArray.toString()));
		
		nameValuePairs.add(new BasicNameValuePair("action", "weibo_like_list"));
		
		return nameValuePairs;
	}
	
	/**
	 * generate postinfo for the interface UrlAdapterParams
	 * @param section_id
	 * @return postinfo
	 */
	public List<NameValuePair> generateUrlAdapterParams(Context context, String section_id){
		// Smallest section request: just the common fields, the skey, section_id and the action.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs = publicParameter(context);
		String skeyString = generateWeikanSecurityKey(context,"url_adapter");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		
		nameValuePairs.add(new BasicNameValuePair("section_id", section_id));
		
		nameValuePairs.add(new BasicNameValuePair("action", "url_adapter"));
		
		return nameValuePairs;
	}
	
	/**
	 * generate postinfo for the interface weibo_interface (page/get_second, profile photos)
	 * @param WeiboMediaParams
	 * @return postinfo
	 */
	public List<NameValuePair> generateWeiboMediaProfilePhotosParams(Context context, WeiboMediaParams weiboMediaParams){
		// Proxies one call through the generic weibo_interface action. interface_name picks the
		// remote call, and params carries its arguments as a JSON array.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs = publicParameter(context);
		String skeyString = generateWeikanSecurityKey(context,"weibo_interface");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		
		// The skey is computed for "weibo_interface", not for this interface_name; every interface
		// routed this way shares one key.
		nameValuePairs.add(new BasicNameValuePair("interface_name", "page/get_second"));
		
		JSONArray jArray = new JSONArray();
		JSONObject jArrayVision = new JSONObject();
		try {
			
			// page_id is built by plain text concatenation. For example, a media uid of "123"
			// gives "100505123".
			jArrayVision.put("page_id", "100505" + weiboMediaParams.getMedia_uid());   
			jArrayVision.put("card_id", "WEIBO_SECOND_PROFILE_PHOTOS");   
			jArrayVision.put("count", "5");  
			
			// params is an array holding a single object with page_id, card_id and count "5".
			jArray.put(jArrayVision);
		} catch (JSONException e) {
			e.printStackTrace();
		}  
		
		nameValuePairs.add(new BasicNameValuePair("params", jArray.toString()));
		
		nameValuePairs.add(new BasicNameValuePair("action", "weibo_interface"));
		
		return nameValuePairs;
	}
	
	/**
	 * 获得设备ID
	 * @param context
	 * @return 设备ID的String.
	 */
	private String sys_getDeviceUDID(Context context){
		// The logged-in user id takes priority as the "device" id, so after login the skey and
		// device_id follow the user, not the handset.
		String device_id = mDataCenter.getUserId();
		if(!mDataCenter.isStringNull(device_id)){
			return device_id;
		}
		// TelephonyManager.getDeviceId needs the phone-state permission on Android and returns
		// null on devices without telephony.
		TelephonyManager phoneMgr=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    device_id = phoneMgr.getDeviceId();
	    // Falls back to the Wi-Fi MAC address when there is no telephony id. That value may itself
	    // be null, and the null is then used as the device id.
	    if(device_id == null){
	    	device_id = macaddress(context);
	    }
		return device_id;
	}
	
	/**
	 * generate postinfo for the interface article_extend
	 * @param ArticleSubSectionParams
	 * @return postinfo
	 */
	public List<NameValuePair> generateArticleExtendParams(Context context, ArticleSubSectionParams articleExtendParams){
		// The optional type field is sent only when non-blank. section_id and article_id are
		// always sent.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);		
	
		String skeyString = generateWeikanSecurityKey(context,"article_extend");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		
		if(!Util.isEmptyOrBlank(articleExtendParams.getType())){
			nameValuePairs.add(new BasicNameValuePair("type", articleExtendParams.getType()));
		}
		
		nameValuePairs.add(new BasicNameValuePair("section_id", articleExtendParams.getSection_id()));
		nameValuePairs.add(new BasicNameValuePair("article_id", articleExtendParams.getArticle_id()));
		
		nameValuePairs.add(new BasicNameValuePair("action", "article_extend"));
		
		return nameValuePairs;
	}
	
	/**
	 * 获得设备型号
	 * @return 设备型号的String.
	 */
	private String sys_getDeviceModelName(){
	// Returns the device model string from android.os.Build.
	return Build.MODEL;
	}
	
	private String macaddress(Context context){
        // Reads the MAC address from the current Wi-Fi connection info and stores it in the
        // macaddress field before returning it.
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        macaddress = info.getMacAddress();

        return macaddress;
	}
	
	/**
	 * 生成根据规则生成安全性Key
	 * @param context
	 * @return 安全性Key.
	 */
	public String generateWeikanSecurityKey(Context context, String action){
		// Derives the five-character skey for one action. It hashes the fixed client key, the
		// device id, "11", "1.1.0", the action name and, when present, the user id, then picks
		// five characters of the hex digest.
		String device_id = sys_getDeviceUDID(context);
		// The same fixed string is sent as client_key by generateSectionPostInfo, so the server
		// can rebuild this input.
		StringBuilder mString = new StringBuilder("CLIENT_KEY_PLACEHOLDER");
		mString.append(device_id);
		// "11" and "1.1.0" repeat device_type and client_version from publicParameter. Changing
		// either one there without changing it here gives a key the server will reject.
		mString.append("11");
		mString.append("1.1.0");
		mString.append(action);			
		
		String user_id = mDataCenter.getUserId();
		// The user id is appended whenever it is non-empty, even when no gsid is set and
		// publicParameter leaves user_id out.
		if(!mDataCenter.isStringNull(user_id)){
			mString.append(user_id);
		}
		
		// The digest must be at least 20 characters long for the substring calls below; a shorter
		// result would throw StringIndexOutOfBoundsException.
		String md5 = MD5.hexdigest(mString.toString());
		
		//取md5中第13、2、19、7、11位字符进行拼接
		String threeBit = md5.substring(13, 14) + md5.substring(2, 3) + md5.substring(19, 20) + md5.substring(7,8) + md5.substring(11, 12);
		// The characters come from indexes 13, 2, 19, 7 and 11, in that order. For example, the
		// digest "0123456789abcdef0123456789abcdef" yields "d" + "2" + "3" + "7" + "b" = "d237b".
		return threeBit;
	}
	
	/**
	 * generate postinfo for the interface SectionPostInfo
	 * @param String update_list, String del_timeline, String img_size for send.
	 * @return postinfo
	 */
	public List<NameValuePair> generateSectionPostInfo(Context context, String update_list, String del_timeline, String img_size, String with_total){
		// Holds the section_id of the last element of update_list. It stays null when the list is
		// empty or unparsable, or when the first element lacks the key.
		String section_id = null;
		if (!TextUtils.isEmpty(update_list)) {
			try {
				JSONArray sectionArr = new JSONArray(update_list);
				// Each pass overwrites section_id, so only the final element's value survives. If
				// element i fails to parse, the loop stops and the value from element i-1 is kept.
				for (int i = 0; sectionArr != null&&i < sectionArr.length(); i++) {
					section_id = sectionArr.getJSONObject(i).getString("section_id");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);  
		// The skey is computed even when it ends up not being sent below.
		String skeyString = generateWeikanSecurityKey(context,"update");
		// Only this builder sends the fixed client key as a visible field, alongside the usual
		// hashed skey.
		nameValuePairs.add(new BasicNameValuePair("client_key", "CLIENT_KEY_PLACEHOLDER"));
		// 最后一个栏目为1393时不传skey
		if (section_id==null||!section_id.equals("1393")) {
			// Example: update_list [{"section_id":"5"},{"section_id":"1393"}] sends no skey, the
			// reverse order sends one, and a null section_id always sends one.
			nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		}
		nameValuePairs.add(new BasicNameValuePair("update_list", update_list));
		nameValuePairs.add(new BasicNameValuePair("del_timeline", del_timeline));
		nameValuePairs.add(new BasicNameValuePair("img_size", img_size));
		// The fixed flags video_support, html, pic_list and del_text are sent on every update
		// request, regardless of the caller's input.
		nameValuePairs.add(new BasicNameValuePair("video_support", "1"));
		nameValuePairs.add(new BasicNameValuePair("html", "2"));
		nameValuePairs.add(new BasicNameValuePair("pic_list", "1"));
		nameValuePairs.add(new BasicNameValuePair("del_text", "1"));
		// with_total is passed through as given, even when null or empty.
		nameValuePairs.add(new BasicNameValuePair("with_total", with_total));
		nameValuePairs.add(new BasicNameValuePair("action", "update"));
		return nameValuePairs;
	}
	
	/**
	 * generate postinfo for the interface SectionPostInfo
	 * @param String update_list, String img_size for send.
	 * @return postinfo
	 */
	public List<NameValuePair> generateSectionDynamicPostInfo(Context context, String update_list, String img_size){
		// Shares the "update" action with generateSectionPostInfo but always sends the skey. It
		// leaves out client_key, del_timeline and with_total.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);  
		String skeyString = generateWeikanSecurityKey(context,"update");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		
		nameValuePairs.add(new BasicNameValuePair("update_list", update_list));
		nameValuePairs.add(new BasicNameValuePair("img_size", img_size));
		nameValuePairs.add(new BasicNameValuePair("video_support", "1"));
		nameValuePairs.add(new BasicNameValuePair("html", "2"));
		nameValuePairs.add(new BasicNameValuePair("pic_list", "1"));
		nameValuePairs.add(new BasicNameValuePair("del_text", "1"));
		nameValuePairs.add(new BasicNameValuePair("action", "update"));
		return nameValuePairs;
	}
	
	/*
	 * generate postinfo for the interface GetSectionArticleIdList
	 */
	public List<NameValuePair> generateSectionUpdateArticlePostInfo(Context context, GetSectionArticleIdListMsg getSectionArticleIdListMsg){
      	// Asks for the article id list of one section, limited to count entries; both values come
      	// from the message object as strings.
      	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);  
		String skeyString = generateWeikanSecurityKey(context,"update_article_id");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));

		nameValuePairs.add(new BasicNameValuePair("section_id", getSectionArticleIdListMsg.getSection_id()));
		nameValuePairs.add(new BasicNameValuePair("count", getSectionArticleIdListMsg.getCount()));
		nameValuePairs.add(new BasicNameValuePair("action", "update_article_id"));
		return nameValuePairs;
	}
	
	/**
	 * generate postinfo for the interface ArticleTimelinePostInfo
	 * @param String update_list for send.
	 * @return postinfo
	 */
	public List<NameValuePair> generateArticleTimelinePostInfo(Context context, String artinfo){
		// The article info string goes out under the key update_list, not under its own name.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);  
		String skeyString = generateWeikanSecurityKey(context,"article_timeline");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		nameValuePairs.add(new BasicNameValuePair("update_list", artinfo));
		nameValuePairs.add(new BasicNameValuePair("action", "article_timeline"));
		return nameValuePairs;

	}
	
	/*
	 * generate postinfo for the interface SectionSearchPostinfo
	 */
	public List<NameValuePair> generateSectionSearchPostInfo(Context context, SectionSearchParams sectionSearchParams){
      	// keyword is always sent. count, page and type are each added only when
      	// Util.isEmptyOrBlank accepts the value, so any of them can be left out on its own.
      	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);  
		String skeyString = generateWeikanSecurityKey(context,"section_search");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		
		nameValuePairs.add(new BasicNameValuePair("keyword", sectionSearchParams.getKeyword()));

		if(!Util.isEmptyOrBlank(sectionSearchParams.getCount())){
			nameValuePairs.add(new BasicNameValuePair("count", sectionSearchParams.getCount()));
		}
		
		if(!Util.isEmptyOrBlank(sectionSearchParams.getPage())){
			nameValuePairs.add(new BasicNameValuePair("page", sectionSearchParams.getPage()));
		}
		
		if(!Util.isEmptyOrBlank(sectionSearchParams.getType())){
			nameValuePairs.add(new BasicNameValuePair("type", sectionSearchParams.getType()));
		}
		

		nameValuePairs.add(new BasicNameValuePair("action", "section_search"));
		
		return nameValuePairs;
	}
	
	
	/**
	 * generate postinfo for the interface CategoryPostInfo
	 * @param String md5 and with_ad for send.
	 * @return postinfo
	 */
	public List<NameValuePair> generateCategoryPostInfo(Context context, String md5, String with_ad){
		// The md5 argument becomes update_key; this builder neither computes nor checks it.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);  
		String skeyString = generateWeikanSecurityKey(context,"section_list");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		nameValuePairs.add(new BasicNameValuePair("update_key", md5));
		nameValuePairs.add(new BasicNameValuePair("dynamic", "1"));
		
		// with_ad is optional; a null or blank value leaves the field out.
		if(!Util.isEmptyOrBlank(with_ad)){
			nameValuePairs.add(new BasicNameValuePair("with_ad", with_ad));
		}
		
		nameValuePairs.add(new BasicNameValuePair("action", "section_list"));
		
		return nameValuePairs;
	}
	
	/**
	 * generate postinfo for the interface getSectionDefaultInfo
	 * @return postinfo
	 */
	public List<NameValuePair> generateSectionDefaultInfo(Context context){
		// Sends only the common fields, the skey and the action.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);  
		String skeyString = generateWeikanSecurityKey(context,"section_default");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		
		nameValuePairs.add(new BasicNameValuePair("action", "section_default"));
		
		return nameValuePairs;
	}
	
	/**
	 * generate postinfo for the interface getSectionGetInfo
	 * @return postinfo
	 */
	public List<NameValuePair> generateSectionGetInfo(Context context, SectionGetPostInfo sectionGetPostInfo){
		// dynamic is always "1". force_init and target_id are added only when non-blank.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);  
		String skeyString = generateWeikanSecurityKey(context,"section_get");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		
		nameValuePairs.add(new BasicNameValuePair("dynamic", "1"));
		
		if(!Util.isEmptyOrBlank(sectionGetPostInfo.getForce_init())){
			nameValuePairs.add(new BasicNameValuePair("force_init", sectionGetPostInfo.getForce_init()));
		}
		
		if(!Util.isEmptyOrBlank(sectionGetPostInfo.getTarget_id())){
			nameValuePairs.add(new BasicNameValuePair("target_id", sectionGetPostInfo.getTarget_id()));
		}
		
		nameValuePairs.add(new BasicNameValuePair("action", "section_get"));
		
		return nameValuePairs;
	}
	
	/**
	 * generate postinfo for the interface getSectionSetInfo
	 * @return postinfo
	 */
	public List<NameValuePair> generateSectionSetInfo(Context context, ArrayList<String> sectionSetPostInfo){
		// The list is flattened into a single text value by Util.arraylistToString; the server
		// receives one field, not repeated keys.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);  
		String skeyString = generateWeikanSecurityKey(context,"section_set");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		nameValuePairs.add(new BasicNameValuePair("list", Util.arraylistToString(sectionSetPostInfo)));
		nameValuePairs.add(new BasicNameValuePair("action", "section_set"));
		return nameValuePairs;
	}
	
	/**
	 * generate postinfo for the interface getSectionNumsInfo
	 * @return postinfo
	 */
	public List<NameValuePair> generateSectionNumsInfo(Context context, ArrayList<String> sectionNumsPostInfo){
		// Same flattening as generateSectionSetInfo, sent under the key section_list.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);  
		String skeyString = generateWeikanSecurityKey(context,"section_nums");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		nameValuePairs.add(new BasicNameValuePair("section_list", Util.arraylistToString(sectionNumsPostInfo)));
		nameValuePairs.add(new BasicNameValuePair("action", "section_nums"));
		return nameValuePairs;
	}
	
	/**
	 * generate postinfo for the interface ad_home
	 * @return postinfo
	 */
	public List<NameValuePair> generateAdHomeInfo(Context context){
		// Sends only the common fields, the skey and the action.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);  
		String skeyString = generateWeikanSecurityKey(context,"ad_home");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		
		nameValuePairs.add(new BasicNameValuePair("action", "ad_home"));
		
		return nameValuePairs;
	}
	
	/*
	 * generate postinfo for the interface SectionInfoParams
	 */
	public List<NameValuePair> generateSectionInfoParams(Context context, SectionInfoPostInfo sectionInfoPostInfo){
      	// section_id is always sent, dynamic is fixed at "1", and art_id is added only when
      	// non-blank.
      	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);  
		String skeyString = generateWeikanSecurityKey(context,"section_info");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		
		nameValuePairs.add(new BasicNameValuePair("dynamic", "1"));
		
		nameValuePairs.add(new BasicNameValuePair("section_id", sectionInfoPostInfo.getSection_id()));
		
		if(!Util.isEmptyOrBlank(sectionInfoPostInfo.getArt_id())){
			nameValuePairs.add(new BasicNameValuePair("art_id", sectionInfoPostInfo.getArt_id()));
		}
		
		nameValuePairs.add(new BasicNameValuePair("action", "section_info"));
		
		return nameValuePairs;
	}
	
	/*
	 * generate postinfo for the interface getUserServiceFeedbackPostInfo
	 */
	public List<NameValuePair> generateUserServiceFeedbackPostInfo(Context context, UserServiceFeedbackPostInfo userServiceFeedbackPostInfo){
      	// message is always sent. email is sent only when non-blank.
      	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);  
		String skeyString = generateWeikanSecurityKey(context,"service_feedback");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));

		nameValuePairs.add(new BasicNameValuePair("message", userServiceFeedbackPostInfo.getMessage()));

		// type is turned to text both for the check and for the value. A null object becomes
		// "null", which passes the check and is sent.
		if(!Util.isEmptyOrBlank(String.valueOf(userServiceFeedbackPostInfo.getType()))){
			nameValuePairs.add(new BasicNameValuePair("type", String.valueOf(userServiceFeedbackPostInfo.getType())));
		}
		
		if(!Util.isEmptyOrBlank(userServiceFeedbackPostInfo.getEmail())){
			nameValuePairs.add(new BasicNameValuePair("email", userServiceFeedbackPostInfo.getEmail()));
		}
		
		nameValuePairs.add(new BasicNameValuePair("action", "service_feedback"));
		
		return nameValuePairs;
	}
	
	/*
	 * generate postinfo for the interface generateArticleGetCommentParams
	 */
	public List<NameValuePair> generateArticleGetCommentParams(Context context, ArticleGetCommentParams articleGetCommentParams){
      	// url, page and count are all sent as given, with no blank check; a null getter result
      	// goes out as a pair with a null value.
      	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);  
		String skeyString = generateWeikanSecurityKey(context,"article_comments_show");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		
		nameValuePairs.add(new BasicNameValuePair("url", articleGetCommentParams.getUrl()));
		nameValuePairs.add(new BasicNameValuePair("page", articleGetCommentParams.getPage()));
		nameValuePairs.add(new BasicNameValuePair("count", articleGetCommentParams.getCount()));
		nameValuePairs.add(new BasicNameValuePair("action", "article_comments_show"));
		return nameValuePairs;
	}
	
	/*
	 * generate postinfo for the interface generatePushAddParams
	 */
	public List<NameValuePair> generatePushAddParams(Context context, String token){
      	// The same token field is used for registration here and for removal in
      	// generatePushDeleteParams; only the action and skey differ.
      	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);  
		String skeyString = generateWeikanSecurityKey(context,"push_add");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		nameValuePairs.add(new BasicNameValuePair("token", token));
		nameValuePairs.add(new BasicNameValuePair("action", "push_add"));
		return nameValuePairs;
	}
	
	/*
	 * generate postinfo for the interface generatePushDeleteParams
	 */
	public List<NameValuePair> generatePushDeleteParams(Context context, String token){
      	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);  
		String skeyString = generateWeikanSecurityKey(context,"push_delete");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		nameValuePairs.add(new BasicNameValuePair("token", token));
		nameValuePairs.add(new BasicNameValuePair("action", "push_delete"));
		return nameValuePairs;
	}

	/*
	 * generate postinfo for the interface weibo_interface (users/show)
	 */
	public List<NameValuePair> generateUserShowParams(Context context, String target_user_id){
      	// Uses the generic weibo_interface proxy with interface_name users/show. The skey is
      	// therefore the weibo_interface key, not one tied to users/show.
      	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);  
		String skeyString = generateWeikanSecurityKey(context,"weibo_interface");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		nameValuePairs.add(new BasicNameValuePair("interface_name", "users/show"));
		JSONArray jArray = new JSONArray();
		JSONObject jParams = new JSONObject();
		try{
			// params becomes a one-element array such as [{"uid":"42"}] for target_user_id "42". A
			// null uid makes JSONObject.put remove the key, leaving [{}].
			jParams.put("uid", target_user_id);
			jArray.put(jParams);
		}
		catch(JSONException e){
			e.printStackTrace();
		}
		nameValuePairs.add(new BasicNameValuePair("params", jArray.toString()));
		nameValuePairs.add(new BasicNameValuePair("action", "weibo_interface"));
		return nameValuePairs;
	}
	
	/*
	 * generate postinfo for the interface collection_add
	 */
	public List<NameValuePair> generateCollectionAddParams(Context context, CollectionInfo collectionInfo){
      	// section_id and article_id are always sent. url is added only when non-blank.
      	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);  
		String skeyString = generateWeikanSecurityKey(context,"collection_add");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		
		nameValuePairs.add(new BasicNameValuePair("section_id", collectionInfo.getSection_id()));// 	必填 String 栏目id
		nameValuePairs.add(new BasicNameValuePair("article_id", collectionInfo.getArticle_id()));// 	必填 String 文章id
		
		if(!Util.isEmptyOrBlank(collectionInfo.getUrl())){
			nameValuePairs.add(new BasicNameValuePair("url", collectionInfo.getUrl()));
		}
		
		nameValuePairs.add(new BasicNameValuePair("action", "collection_add"));
		
		return nameValuePairs;
	}
	
	/*
	 * generate postinfo for the interface getCollectionDeleteParams
	 */
	public List<NameValuePair> generateCollectionDeleteParams(Context context, CollectionInfo collectionInfo){
      	// Same fields as collection_add; only the action name and its skey differ.
      	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);  
		String skeyString = generateWeikanSecurityKey(context,"collection_delete");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		
		nameValuePairs.add(new BasicNameValuePair("section_id", collectionInfo.getSection_id()));// 	必填 String 栏目id
		nameValuePairs.add(new BasicNameValuePair("article_id", collectionInfo.getArticle_id()));// 	必填 String 文章id
		
		if(!Util.isEmptyOrBlank(collectionInfo.getUrl())){
			nameValuePairs.add(new BasicNameValuePair("url", collectionInfo.getUrl()));
		}
		
		nameValuePairs.add(new BasicNameValuePair("action", "collection_delete"));
		
		return nameValuePairs;
	}
	
	/*
	 * generate postinfo for the interface CollectionStateParams
	 */
	public List<NameValuePair> generateCollectionStateParams(Context context, CollectionInfo collectionInfo){
      	// Queries the state of a single article, identified by section_id and article_id alone,
      	// with no url.
      	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);  
		String skeyString = generateWeikanSecurityKey(context,"collection_state");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		
		nameValuePairs.add(new BasicNameValuePair("section_id", collectionInfo.getSection_id()));// 	必填 String 栏目id
		nameValuePairs.add(new BasicNameValuePair("article_id", collectionInfo.getArticle_id()));// 	必填 String 文章id
		
		nameValuePairs.add(new BasicNameValuePair("action", "collection_state"));
		
		return nameValuePairs;
	}
	
	/*
	 * generate postinfo for the interface collection_originalinfo
	 */
	public List<NameValuePair> generateCollectionOriginalinfoParams(Context context, CollectionInfo collectionInfo){
      	// Same identifying fields as collection_state, under the collection_originalinfo action.
      	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);  
		String skeyString = generateWeikanSecurityKey(context,"collection_originalinfo");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		
		nameValuePairs.add(new BasicNameValuePair("section_id", collectionInfo.getSection_id()));// 	必填 String 栏目id
		nameValuePairs.add(new BasicNameValuePair("article_id", collectionInfo.getArticle_id()));// 	必填 String 文章id
		 
		nameValuePairs.add(new BasicNameValuePair("action", "collection_originalinfo"));
		
		return nameValuePairs;
	}
	
	/*
	 * generate postinfo for the interface SectionCelebrityParams
	 */
	public List<NameValuePair> generateSectionCelebrityInfo(Context context, SectionCelebrityPostInfo sectionCelebrityPostInfo){
      	// with_verify is fixed at "1". page and count are always sent, while with_desc is
      	// optional.
      	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);  
		String skeyString = generateWeikanSecurityKey(context,"section_celebrity");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		
		nameValuePairs.add(new BasicNameValuePair("with_verify", "1"));
		
		// page,count  都需要
		nameValuePairs .add(new BasicNameValuePair("page", sectionCelebrityPostInfo.getPage()));
		nameValuePairs .add(new BasicNameValuePair("count", sectionCelebrityPostInfo.getCount()));
		
		if(!Util.isEmptyOrBlank(sectionCelebrityPostInfo.getWith_desc())){
			nameValuePairs.add(new BasicNameValuePair("with_desc", sectionCelebrityPostInfo.getWith_desc()));
		}
		
		nameValuePairs.add(new BasicNameValuePair("action", "section_celebrity"));
		
		return nameValuePairs;
	}
	
	/*
	 * generate postinfo for the interface WeiboCheckGsidAvailable
	 */
	public List<NameValuePair> generateWeiboCheckGsidAvailable(Context context){
      	// Carries only the common fields, so the gsid being checked travels as auth_key_0 from
      	// publicParameter, and only when a user id is also present.
      	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);  
		String skeyString = generateWeikanSecurityKey(context,"weibo_account_status");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		
		nameValuePairs.add(new BasicNameValuePair("action", "weibo_account_status"));
		
		return nameValuePairs;
	}
	
	/*
	 * generate postinfo for the interface GetAccountInfoParams
	 */
	public List<NameValuePair> generateWeiboGetAccountInfoParams(Context context, String target_user_id){
      	// When target_user_id is blank the field is left out entirely and only the common identity
      	// is sent.
      	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);  
		String skeyString = generateWeikanSecurityKey(context,"weibo_user_info");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		
		if(!Util.isEmptyOrBlank(target_user_id)){
			nameValuePairs.add(new BasicNameValuePair("target_user_id", target_user_id));
		}
		
		nameValuePairs.add(new BasicNameValuePair("action", "weibo_user_info"));
		
		return nameValuePairs;
	}
	
	/*
	 * generate postinfo for the interface WeiboUpdateParams
	 */
	public List<NameValuePair> generateWeiboUpdateParams(Context context, WeiboUpdateParams weiboUpdateParams){
      	// status is always sent. pic_url and weibo_from are sent only when non-blank.
      	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);  
		String skeyString = generateWeikanSecurityKey(context,"weibo_status_update");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		
		nameValuePairs.add(new BasicNameValuePair("status", weiboUpdateParams.getStatus()));// 微博内容	

		if(!Util.isEmptyOrBlank(weiboUpdateParams.getPic_url())){
			nameValuePairs.add(new BasicNameValuePair("pic_url", weiboUpdateParams.getPic_url()));
		}
		
		if(!Util.isEmptyOrBlank(weiboUpdateParams.getWeibo_from())){
			nameValuePairs.add(new BasicNameValuePair("weibo_from", weiboUpdateParams.getWeibo_from()));
		}
		
		nameValuePairs.add(new BasicNameValuePair("action", "weibo_status_update"));
		
		return nameValuePairs;
	}
	
	/*
	 * generate postinfo for the interface WeiboGetCommentParams
	 */
	public List<NameValuePair> generateWeiboGetCommentParams(Context context, WeiboGetCommentParams weiboGetCommentParams){
      	// page and count go through String.valueOf, so numeric getters become decimal text, for
      	// example 2 becomes "2".
      	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);  
		String skeyString = generateWeikanSecurityKey(context,"weibo_comments");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		
		nameValuePairs.add(new BasicNameValuePair("id", weiboGetCommentParams.getTweet_id()));// 	tweet_id
		nameValuePairs.add(new BasicNameValuePair("page", String.valueOf(weiboGetCommentParams.getPage())));// 	page
		nameValuePairs.add(new BasicNameValuePair("count", String.valueOf(weiboGetCommentParams.getCount())));// 	count

		nameValuePairs.add(new BasicNameValuePair("action", "weibo_comments"));
		
		return nameValuePairs;
	}
	/*
	 * generate postinfo for the interface WeiboPubCommentParams
	 */
	public List<NameValuePair> generateWeiboPubCommentParams(Context context, WeiboPubCommentParams weiboPubCommentParams){
      	// The tweet id is sent under the key id, next to the comment text.
      	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);  
		String skeyString = generateWeikanSecurityKey(context,"weibo_comments_create");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		
		nameValuePairs.add(new BasicNameValuePair("id", weiboPubCommentParams.getTweet_id()));// 	tweet_id
		nameValuePairs.add(new BasicNameValuePair("comment", weiboPubCommentParams.getComment()));// 	必填	微博评论内容
		nameValuePairs.add(new BasicNameValuePair("action", "weibo_comments_create"));
		
		return nameValuePairs;
	}
	
	/*
	 * generate postinfo for the interface weibo_status_repost
	 */
	public List<NameValuePair> generateWeiboRetweetParams(Context context, WeiboRetweetParams weiboRetweetParams){
      	// is_comment is optional and is passed through as text when present.
      	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);  
		String skeyString = generateWeikanSecurityKey(context,"weibo_status_repost");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		
		nameValuePairs.add(new BasicNameValuePair("id", weiboRetweetParams.getTweet_id()));// tweet_id
		nameValuePairs.add(new BasicNameValuePair("status", weiboRetweetParams.getStatus()));// 必填	微博转发内容
		
		if(!Util.isEmptyOrBlank(weiboRetweetParams.getIs_comment())){
			nameValuePairs.add(new BasicNameValuePair("is_comment", weiboRetweetParams.getIs_comment()));
		}
		
		nameValuePairs.add(new BasicNameValuePair("action", "weibo_status_repost"));
		
		return nameValuePairs;
	}
	
	/*
	 * generate postinfo for the interface user browser log
	 */
	public List<NameValuePair> generateUserBrowserLogParams(Context context, String log_list){
      	// log_list is forwarded as one opaque string; this builder does not inspect or validate
      	// it.
      	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);  
		String skeyString = generateWeikanSecurityKey(context,"log_article");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		nameValuePairs.add(new BasicNameValuePair("log_list", log_list));
		nameValuePairs.add(new BasicNameValuePair("action", "log_article"));
		
		return nameValuePairs;
	}
	
	/*
	 * generate postinfo for the interface privacy_get
	 */
	public List<NameValuePair> generateWeiboGetPrivacy(Context context){
      	// Sends only the common fields, the skey and the action.
      	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);  
		String skeyString = generateWeikanSecurityKey(context,"privacy_get");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		nameValuePairs.add(new BasicNameValuePair("action", "privacy_get"));
		
		return nameValuePairs;
	}
	
	/*
	 * generate postinfo for the interface WeiboSetPrivacyParams
	 */
	public List<NameValuePair> generateWeiboSetPrivacy(Context context, WeiboSetPrivacyParams weiboSetPrivacyParams){
      	// privacy is sent as given, even when null.
      	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);  
		String skeyString = generateWeikanSecurityKey(context,"privacy_set");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		
		nameValuePairs.add(new BasicNameValuePair("privacy", weiboSetPrivacyParams.getPrivacy()));
		nameValuePairs.add(new BasicNameValuePair("action", "privacy_set"));
		
		return nameValuePairs;
	}
	
	/*
	 * generate postinfo for the interface weibo_url_convert
	 */
	public List<NameValuePair> generateWeiboUrlConvert(Context context, WeiboUrlConvertParams weiboUrlConvertParams){
      	// Sends the url and its convert_type, both taken unchanged from the params object.
      	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);  
		String skeyString = generateWeikanSecurityKey(context,"weibo_url_convert");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		
		nameValuePairs.add(new BasicNameValuePair("url", weiboUrlConvertParams.getUrl()));// url 长链接
		nameValuePairs.add(new BasicNameValuePair("convert_type", weiboUrlConvertParams.getConvert_type()));// convert_type
		
		nameValuePairs.add(new BasicNameValuePair("action", "weibo_url_convert"));
		
		return nameValuePairs;
	}
	
	/*
	 * generate postinfo for the interface WeiboFriendShipsBilateral
	 */
	public List<NameValuePair> generateGetFriendshipBilateral(Context context, WeiboFriendShipsBilateral weiboFriendShipsBilateral){
      	// page and count are each optional. The other two fields are fixed at "1".
      	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);  
		String skeyString = generateWeikanSecurityKey(context,"weibo_friendships_bilateral");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		
		nameValuePairs.add(new BasicNameValuePair("using_vision ", "1"));
		nameValuePairs.add(new BasicNameValuePair("total", "1"));
		
		if(!Util.isEmptyOrBlank(weiboFriendShipsBilateral.getPage())){
			nameValuePairs.add(new BasicNameValuePair("page", weiboFriendShipsBilateral.getPage()));
		}
		
		if(!Util.isEmptyOrBlank(weiboFriendShipsBilateral.getCount())){
			nameValuePairs.add(new BasicNameValuePair("count", weiboFriendShipsBilateral.getCount()));
		}
		
		nameValuePairs.add(new BasicNameValuePair("action", "weibo_friendships_bilateral"));
		
		return nameValuePairs;
	}
	
	/*
	 * generate postinfo for the interface get_lastversion
	 */
	public List<NameValuePair> generateGetLastVersionParams(Context context){
      	// Sends a fixed flag with the value "0" next to the skey and the action.
      	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);  
		String skeyString = generateWeikanSecurityKey(context,"get_lastversion");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		
		nameValuePairs.add(new BasicNameValuePair("manual ", "0"));

		nameValuePairs.add(new BasicNameValuePair("action", "get_lastversion"));
		
		return nameValuePairs;
	}
	
	/*
	 * generate postinfo for the interface weibo_status_share
	 */
	public List<NameValuePair> generateGetWeiboStatusShareParams(Context context){
      	// Sends only the common fields, the skey and the action.
      	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);  
		String skeyString = generateWeikanSecurityKey(context,"weibo_status_share");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		nameValuePairs.add(new BasicNameValuePair("action", "weibo_status_share"));
		
		return nameValuePairs;
	}
	
	/*
	 * generate postinfo for the interface account_token_exchange
	 */
	public List<NameValuePair> generateAccountTokenExchangeParams(Context context, String access_token){
      	// Unlike every other builder, this list holds just access_token: no common fields, no skey
      	// and no action pair.
      	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("access_token", access_token));//微博的access_token 

		return nameValuePairs;
	}
	
	/*
	 * generate postinfo for the interface weibo_media_card
	 */
	public List<NameValuePair> generateWeiboMediaCardParams(Context context, WeiboMediaParams weiboMediaParams){
      	// media_uid is always sent. page and count go through String.valueOf before the blank
      	// check, so a numeric getter is always sent, a zero included.
      	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs = publicParameter(context);  
		String skeyString = generateWeikanSecurityKey(context,"weibo_media_card");
		nameValuePairs.add(new BasicNameValuePair("skey", skeyString));
		
		nameValuePairs.add(new BasicNameValuePair("media_uid", weiboMediaParams.getMedia_uid()));
		
		if(!Util.isEmptyOrBlank(String.valueOf(weiboMediaParams.getPage()))){
			nameValuePairs.add(new BasicNameValuePair("page", String.valueOf(weiboMediaParams.getPage())));
		}
		
		if(!Util.isEmptyOrBlank(String.valueOf(weiboMediaParams.getCount()))){
			nameValuePairs.add(new BasicNameValuePair("count", String.valueOf(weiboMediaParams.getCount())));
		}
		
		nameValuePairs.add(new BasicNameValuePair("action", "weibo_media_card"));

		return nameValuePairs;
	}
	
	/*
	 * generate postinfo for the interface weibo_status_upload
	 */
	public MultipartEntity generateWeiboStatusUploadParams(Context context, WeiboUpdateParams weiboUpdateParams){
      	// The only builder that returns a multipart body. It needs one because a local image file
      	// may be attached next to the text fields.
      	MultipartEntity entity = new MultipartEntity();
		// The skey below is hashed with the same device id and user id that publicMultiParameter
		// just wrote into the body.
		entity = publicMultiParameter(context);
		String skeyString = generateWeikanSecurityKey(context,"weibo_status_upload");	
		
		try {
			entity.addPart(URLEncoder.encode("skey"), new StringBody(skeyString, Charset.forName(("UTF-8"))));
			// status is optional here, unlike generateWeiboUpdateParams, where it is always sent.
			if(!Util.isEmptyOrBlank(weiboUpdateParams.getStatus())){
				entity.addPart(URLEncoder.encode("status"), new StringBody(weiboUpdateParams.getStatus(), Charset.forName(("UTF-8"))));
			}
			entity.addPart(URLEncoder.encode("action"), new StringBody("weibo_status_upload", Charset.forName(("UTF-8"))));
		} catch (UnsupportedEncodingException e) {
			// A charset failure skips the remaining text parts in this block, but the picture
			// below is still attached.
			e.printStackTrace();
		}
		if(!Util.isEmptyOrBlank(weiboUpdateParams.getPic_url())){
           // pic_url is treated as a local file path here, not as a web address.
           File file = new File(weiboUpdateParams.getPic_url());
           // The part is always labelled image/jpeg, whatever the file actually holds.
           FileBody fb = new FileBody(file,"image/jpeg");
           entity.addPart("pic",fb);
		}

		// The body holds the common parts, the skey, the optional status, the action and the
		// optional pic part, in that order.
		return entity;
	}	
}
