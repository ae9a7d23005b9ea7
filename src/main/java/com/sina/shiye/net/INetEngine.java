/*
 * Declares the network calls NetEngine makes, one method per server action, so callers can depend
 * on this type. Most methods take the Android Context, the action name and the user's uid and
 * gsid. The action's own arguments follow, either singly or packed into a String array. Replies
 * come back as a MessageInfo status, a typed model, a String, or a plain Object whose runtime type
 * the caller must check.
 */
package com.sina.shiye.net;

import android.content.Context;

import com.sina.shiye.model.AdHome;
import com.sina.shiye.model.Comment;
import com.sina.shiye.model.Cover;
import com.sina.shiye.model.MessageInfo;
import com.sina.shiye.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The network calls of NetEngine, one per server action.
 */
public interface INetEngine {

	/**
	 * uid and gsid match the inputs of NetUtil.generateCommentPostParams, which sends user_id,
	 * auth_type and auth_key_0 only when both are non-empty.
	 */
	MessageInfo netWeiboAccountLogIn(Context context, String requestAction, String uid, String gsid);

	/**
	 * Returns the collection state as raw text rather than as a parsed MessageInfo, unlike the add
	 * and delete calls that follow.
	 */
	String netGetCollectionState(Context context, String requestAction, String uid, String gsid, String section_id, String article_id);

	MessageInfo netCollectionAdd(Context context, String requestAction, String uid, String gsid, String section_id, String article_id, String article_url);

	MessageInfo netCollectionDelete(Context context, String requestAction, String uid, String gsid, String section_id, String article_id, String article_url);

	MessageInfo netWeiboAccountStatus(Context context, String requestAction, String uid, String gsid);

	User netWeiboUserInfo(Context context, String requestAction, String target_user_id, String uid, String gsid);

	MessageInfo netWeiboFriendShipsCreate(Context context, String requestAction, String uid, String gsid, String target_user_id);

	MessageInfo netWeiboFriendShipsExists(Context context, String requestAction, String uid, String gsid, String target_user_id);

	/**
	 * page and count are passed as Strings, as are using_vision and total; the Object return
	 * leaves the reply type for the caller to check.
	 */
	Object netWeiboFriendshipBilateral(Context context, String requestAction, String uid, String gsid, String page, String count, String using_vision, String total);

	MessageInfo netWeiboStatusUpdate(Context context, String requestAction, String uid, String gsid, String status, String pic_url, String weibo_from);

	MessageInfo netWeiboStatusShare(Context context, String requestAction, String uid, String gsid);

	/**
	 * The comment list comes back already typed, while posting through netWeiboCommentsCreate
	 * returns only a status.
	 */
	List<Comment> netWeiboComments(Context context, String requestAction, String uid, String gsid, String[] params);

	MessageInfo netWeiboCommentsCreate(Context context, String requestAction, String uid, String gsid, String[] params);

	MessageInfo netWeiboStatusRepost(Context context, String requestAction, String uid, String gsid, String id, String status, String is_comment);

	Object netWeiboPrivacyGet(Context context, String requestAction, String uid, String gsid);

	Object netWeiboPrivacySet(Context context, String requestAction, String uid, String gsid, String privacy);

	Object netWeiboUrlConvert(Context context, String requestAction, String uid, String gsid, String url, String convert_type);

	Object netWeiboInterface(Context context, String requestAction, String uid, String gsid, String[] params);

	/**
	 * Both log calls hand over a JSONArray of entries rather than strings.
	 */
	MessageInfo netLogArticle(Context context, String requestAction, String uid, String gsid, JSONArray log_list);

	MessageInfo netLogRead(Context context, String requestAction, String uid, String gsid, JSONArray log_list);

	Object netSectionWeiboGroups(Context context, String requestAction, String uid, String gsid);

	/**
	 * netCover returns Cover models and netGetHtmlContent returns the page as a String; both take
	 * a String array of action arguments.
	 */
	ArrayList<Cover> netCover(Context context, String requestAction, String uid, String gsid, String[] params);

	String netGetHtmlContent(Context context, String requestAction, String uid, String gsid, String[] params);

	Object netUpdate(Context context, String requestAction, String uid, String gsid, String[] params);

	AdHome netAdHome(Context context, String requestAction, String uid, String gsid, String type);

	Object netSectionDefault(Context context, String requestAction, String uid, String gsid);

	Object netSectionGet(Context context, String requestAction, String uid, String gsid, String[] sections);

	/**
	 * Setting, adding and deleting sections take the section ids as an array and return only a
	 * status, while netSectionGet returns an Object.
	 */
	MessageInfo netSectionSet(Context context, String requestAction, String uid, String gsid, String[] sections);

	Object netSectionList2(Context context, String requestAction, String uid, String gsid, String[] params);

	MessageInfo netServiceFeedback(Context context, String requestAction, String uid, String gsid, String message, String type, String os_version, String email);

	Object netSectionSearch(Context context, String requestAction, String uid, String gsid, String[] params);

	Object netSectionSearchHotWords(Context context, String requestAction, String uid, String gsid);

	Object netSectionNums(Context context, String requestAction, String uid, String gsid, String[] params);

	Object netSectionInfo(Context context, String requestAction, String uid, String gsid, String[] params);

	MessageInfo netSectionAdd(Context context, String requestAction, String uid, String gsid, String[] sections);

	MessageInfo netSectionDelete(Context context, String requestAction, String uid, String gsid, String[] sections);

	Object netArticleCommentsShow(Context context, String requestAction, String uid, String gsid, String[] params);

	Object netGetLatestVersion(Context context, String requestAction, String uid, String gsid, String manual);

	Object netHistoryFriendsPage(Context context, String requestAction, String uid, String gsid, String page, String count);

	/**
	 * Login needs no uid or gsid; its arguments follow the field order of
	 * NetUtil.gengerateLoginPostParams, from account to code.
	 */
	Object netLogIn(Context context, String requestAction, String userAccount, String psw, String c, String appkey, String version, String client_version, String device_id, String cpt, String code);

	Object netSectionCelebrity(Context context, String requestAction, String uid, String gsid, String[] params);

	Object netCategoryList(Context context, String requestAction, String uid, String gsid, String[] params);

	/**
	 * Takes only the context and the action name, with no user fields.
	 */
	Object netCaptchaGet(Context context, String requestAction);

	Object netOrginalInfo(Context context, String requestAction, String uid, String gsid, String[] ids);

	MessageInfo netPushSwith(Context context, String requestAction, String uid, String gsid, String string);

	/**
	 * Takes a url, an access_token and i in place of the action name and the uid and gsid pair.
	 */
	Object netTokenExchange(Context context, String url, String access_token, String i);
}
