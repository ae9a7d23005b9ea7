/*
 * Sends client requests and turns the replies into model objects. Most methods start from the
 * shared parameters that NetUtil.generateCommentPostParams builds from the action, uid and gsid,
 * add their own name/value pairs, and send the list through NetUtil.openUrlWithParams. A missing
 * reply usually makes a method return null without parsing. Methods typed Object return the
 * expected model when parsing works, and often a MessageInfo or ErrorMessage reread from the same
 * text when it fails, so callers must check the runtime type. netLogIn, netCaptchaGet and
 * netTokenExchange build their request lists differently, and one shared instance comes from
 * getNetInstance.
 */
package com.sina.shiye.net;

import android.content.Context;

import com.sina.shiye.exception.WeiboIOException;
import com.sina.shiye.exception.WeiboParseException;
import com.sina.shiye.model.AdHome;
import com.sina.shiye.model.Captcha;
import com.sina.shiye.model.CategoryInfoList;
import com.sina.shiye.model.Celebrity;
import com.sina.shiye.model.Comment;
import com.sina.shiye.model.CommentsShow;
import com.sina.shiye.model.Cover;
import com.sina.shiye.model.CoverList;
import com.sina.shiye.model.ErrorMessage;
import com.sina.shiye.model.HistoryFriends;
import com.sina.shiye.model.HotWordList;
import com.sina.shiye.model.JsonMessage;
import com.sina.shiye.model.LoginUser;
import com.sina.shiye.model.MessageInfo;
import com.sina.shiye.model.MixedCategoryList;
import com.sina.shiye.model.OriginalInfo;
import com.sina.shiye.model.ScoreList;
import com.sina.shiye.model.Section;
import com.sina.shiye.model.SectionList;
import com.sina.shiye.model.Update;
import com.sina.shiye.model.User;
import com.sina.shiye.model.UserData;
import com.sina.shiye.model.Version;
import com.sina.shiye.util.MD5;
import com.sina.shiye.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Throughout this class the variable named url usually holds the reply text that openUrlWithParams
 * returns, not an address, and every parser reads that text; netTokenExchange is the exception,
 * where url is the action it sends to.
 */
public class NetEngine implements INetEngine {

	/**
	 * Set once, from the context given when the single instance is built; the request methods take
	 * their own context argument.
	 */
	private Context mContext;
	
	/**
	 * Lazily created shared instance; it stays null until the first getNetInstance call.
	 */
	private static NetEngine mNetInstance =null;
	
	private NetEngine(Context aContext) {
		this.mContext = aContext;
	}
    /**
     * Synchronized so two threads cannot both see null and build two instances. Only the first
     * caller's context is stored; later calls return the same object whatever context they pass.
     */
    public static synchronized NetEngine getNetInstance(Context context) {
    	if (mNetInstance==null) {
        	mNetInstance = new NetEngine(context);
		}  	
		return mNetInstance;
    }
    //登陆微博获取微博帐户信息
	@Override
	public MessageInfo netWeiboAccountLogIn(Context context,
			String requestAction, String uid, String gsid) {
		// Sends only the shared parameters. The reply is parsed straight into MessageInfo, and a
		// missing reply or either parse error leaves the result null.
		List<NameValuePair> params = NetUtil.generateCommentPostParams(context,
				requestAction, uid, gsid);
		String url = NetUtil.openUrlWithParams(context, requestAction, params,
				null);
		MessageInfo message = null;
		try {
			if (url!=null) {
				message = new MessageInfo(url);
			}
			
		} catch (WeiboIOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}
	// 获取对一篇文章的收藏状态
	@Override
	public String netGetCollectionState(Context context,
			String requestAction, String uid, String gsid,
			String section_id, String article_id) {
		// Returns the raw reply text unparsed, or null when the request yields nothing, so the
		// caller has to read the collection state out of the text itself.
		List<NameValuePair> params = NetUtil.generateCommentPostParams(context,
				requestAction, uid, gsid);
		params.add(new BasicNameValuePair("section_id", section_id));
		params.add(new BasicNameValuePair("article_id", article_id));
		String url = NetUtil.openUrlWithParams(context, requestAction, params,
				null);
		return url;
	}
	
	//收藏文章
	@Override
	public MessageInfo netCollectionAdd(Context context,
			String requestAction, String uid, String gsid,
			String section_id, String article_id,String article_url) {
		// Sends section_id, article_id and the article link under the name url. Unlike most
		// methods here, the catch takes any Exception, so any failure while building MessageInfo
		// yields null.
		List<NameValuePair> params = NetUtil.generateCommentPostParams(context,
				requestAction, uid, gsid);
		params.add(new BasicNameValuePair("section_id", section_id));
		params.add(new BasicNameValuePair("article_id", article_id));
		params.add(new BasicNameValuePair("url", article_url));
		String url = NetUtil.openUrlWithParams(context, requestAction, params,
				null);
		MessageInfo message = null;
		try {
			if (url!= null) {
				message = new MessageInfo(url);
			}
			
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}
//	删除文章收藏
	@Override
	public MessageInfo netCollectionDelete(Context context,
			String requestAction, String uid, String gsid, String section_id,
			String article_id, String article_url) {
		// The body matches netCollectionAdd step for step, including the catch of any Exception;
		// the operation performed depends on the requestAction the caller supplies.
		List<NameValuePair> params = NetUtil.generateCommentPostParams(context,
				requestAction, uid, gsid);
		params.add(new BasicNameValuePair("section_id", section_id));
		params.add(new BasicNameValuePair("article_id", article_id));
		params.add(new BasicNameValuePair("url", article_url));
		String url = NetUtil.openUrlWithParams(context, requestAction, params,
				null);
		MessageInfo message = null;
		try {
			if (url!= null) {
				message = new MessageInfo(url);
			}
			
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}
	//获取微博账号的绑定状态
	@Override
	public MessageInfo netWeiboAccountStatus(Context context,
			String requestAction, String uid, String gsid) {
		// Shared parameters only; the result is null on a missing reply or on either parse error.
		List<NameValuePair> params = NetUtil.generateCommentPostParams(context,
				requestAction, uid, gsid);
		String url = NetUtil.openUrlWithParams(context, requestAction, params,
				null);
		MessageInfo message = null;
		try {
			if (url!=null) {
				message = new MessageInfo(url);
			}
			
		} catch (WeiboIOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}
	//获取指定用户的用户资料
	@Override
	public User netWeiboUserInfo(Context context, String requestAction,
			String target_user_id, String uid, String gsid) {
		// target_user_id is appended beside the uid and gsid already placed in the shared
		// parameters. The reply is read as a single User, with no MessageInfo fallback.
		List<NameValuePair> params = NetUtil.generateCommentPostParams(context,
				requestAction, uid, gsid);
		User user = null;
		params.add(new BasicNameValuePair("target_user_id", target_user_id));
		String url = NetUtil.openUrlWithParams(context, requestAction, params,
				null);
		try {
			if (url!=null) {
				user = new User(url);
			}
			
		} catch (WeiboIOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}
	//关注指定微博用户
	@Override
	public MessageInfo netWeiboFriendShipsCreate(Context context,
			String requestAction, String uid, String gsid,
			String target_user_id) {
		// Appends target_user_id and reads the reply as MessageInfo; a missing reply or a parse
		// error gives null.
		List<NameValuePair> params = NetUtil.generateCommentPostParams(context,
				requestAction, uid, gsid);
		params.add(new BasicNameValuePair("target_user_id", target_user_id));
		String url = NetUtil.openUrlWithParams(context, requestAction, params,
				null);
		MessageInfo message = null;
		try {
			if (url!=null) {
				
				message = new MessageInfo(url);
			}
			
		} catch (WeiboIOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}
	//判断这一个用户是否是互相关注
	@Override
	public MessageInfo netWeiboFriendShipsExists(Context context,
			String requestAction, String uid, String gsid,
			String target_user_id) {
		// Same request shape as netWeiboFriendShipsCreate; only the requestAction differs at the
		// call site.
		List<NameValuePair> params = NetUtil.generateCommentPostParams(context,
				requestAction, uid, gsid);
		params.add(new BasicNameValuePair("target_user_id", target_user_id));
		String url = NetUtil.openUrlWithParams(context, requestAction, params,
				null);

		MessageInfo message = null;
		try {
			if (url!=null) {
				message = new MessageInfo(url);
			}

		} catch (WeiboIOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}
	//获取用户相互关注的用户列表
	@Override
	public Object netWeiboFriendshipBilateral(Context context,
			String requestAction, String uid, String gsid, String page,
			String count, String using_vision, String total) {
		// Returns a List<User> when the reply is a JSON array, a MessageInfo when it is not, or
		// null when there is no reply or a User fails to build.
		List<NameValuePair> params = NetUtil.generateCommentPostParams(context,
				requestAction, uid, gsid);
		Object object = null;

		// page, count, using_vision and total are passed through as strings, exactly as the caller
		// gives them.
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("count", count));
		params.add(new BasicNameValuePair("using_vision", using_vision));
		params.add(new BasicNameValuePair("total", total));
		String url = NetUtil.openUrlWithParams(context, requestAction, params,
				null);
		if (url==null) {
			return object;
		}
		try {
			// A reply that is not an array throws JSONException here, which sends control to the
			// MessageInfo fallback below.
			JSONArray friends = new JSONArray(url);          
			User user;
			List<User> list = new ArrayList<User>();
			for (int i = 0; i < friends.length(); i++) {
				JSONObject object2 = friends.getJSONObject(i);
				// A WeiboIOException from any element skips the assignment after the loop, so the
				// partly filled list is dropped and the result stays null.
				user = new User(object2);
				list.add(user);
			}
			object = list;
		} catch (JSONException e1) {
			try {
				MessageInfo messageInfo = new MessageInfo(url);
				object = messageInfo;
			} catch (WeiboIOException e2) {
				e2.printStackTrace();
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			e1.printStackTrace();
		} catch (WeiboIOException e) {
			e.printStackTrace();
		}	
		return object;
	}
	//发布微博
	@Override
	public MessageInfo netWeiboStatusUpdate(Context context,
			String requestAction, String uid, String gsid, String status,
			String pic_url, String weibo_from) {
		// Adds status, pic_url and weibo_from to the shared parameters and reads the reply as
		// MessageInfo.
		List<NameValuePair> params = NetUtil.generateCommentPostParams(context,requestAction, uid, gsid);
		MessageInfo messageInfo = null;
		params.add(new BasicNameValuePair("status", status));
		params.add(new BasicNameValuePair("pic_url", pic_url));
		params.add(new BasicNameValuePair("weibo_from", weibo_from));
		String url = NetUtil.openUrlWithParams(context, requestAction, params,
				null);
		
		try {
			if (url!=null) {
				messageInfo = new MessageInfo(url);
			}
		} catch (WeiboIOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return messageInfo;
	}

	//直接分享新的微博
	@Override
	public MessageInfo netWeiboStatusShare(Context context,
			String requestAction, String uid, String gsid) {
		// Shared parameters only; the result is null on a missing reply or a parse error.
		List<NameValuePair> params = NetUtil.generateCommentPostParams(context,
				requestAction, uid, gsid);
		String url = NetUtil.openUrlWithParams(context, requestAction, params,
				null);
		MessageInfo messageInfo = null;
		try {
			if (url!=null) {
				messageInfo = new MessageInfo(url);
			}
		} catch (WeiboIOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return messageInfo;
	}
	//评论列表
	@Override
	public List<Comment> netWeiboComments(Context context,
			String requestAction, String uid, String gsid,
			String[] params) {
		// The list is created before the request. After a parse failure it is still returned,
		// possibly empty or holding the comments read before the failing element; only a missing
		// reply returns null.
		List<Comment> list = new ArrayList<Comment>();
		Comment comment;
		List<NameValuePair> param = NetUtil.generateCommentPostParams(context,
				requestAction, uid, gsid);
		// params alternates names and values: {"page","1","count","20"} adds page=1 and count=20.
		// An odd length throws ArrayIndexOutOfBoundsException on the last name, and a null array
		// throws NullPointerException.
		for (int i = 0; i < params.length; i = i + 2) {
			param.add(new BasicNameValuePair(params[i], params[i + 1]));
		}
		String url = NetUtil.openUrlWithParams(context, requestAction, param,
				null);
		if (url == null) {
			return null;
		}
		try {
			JSONArray array = new JSONArray(url);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				comment = new Comment(object);
				list.add(comment);		
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiboIOException e) {
			e.printStackTrace();
		}
		return list;
	}

	//发布增加一条微博评论
	@Override
	public MessageInfo netWeiboCommentsCreate(Context context,
			String requestAction, String uid, String gsid,
			String[] params) {
		List<NameValuePair> param = NetUtil.generateCommentPostParams(context,
				requestAction, uid, gsid);
		MessageInfo message = null;
		// Uses the same name/value pairing as netWeiboComments, so the same odd-length and null
		// rules apply.
		for (int i = 0; i < params.length; i = i + 2) {
			param.add(new BasicNameValuePair(params[i], params[i + 1]));
		}
		String url = NetUtil.openUrlWithParams(context, requestAction, param,
				null);
		// Unlike most methods, this one returns null explicitly before the parse instead of
		// skipping it behind an if.
		if (url==null) {
			return null;
		}
		try {
			message = new MessageInfo(url);
		} catch (WeiboIOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}

	//转发一条微博信息
	@Override
	public MessageInfo netWeiboStatusRepost(Context context,
			String requestAction, String uid, String gsid, String id,
			String status, String is_comment) {
		List<NameValuePair> params = NetUtil.generateCommentPostParams(context,
				requestAction, uid, gsid);
		// id, status and is_comment are sent exactly as given. The reply is read as MessageInfo,
		// and an error leaves null.
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("status", status));
		params.add(new BasicNameValuePair("is_comment", is_comment));
		String url = NetUtil.openUrlWithParams(context, requestAction, params, null);
		MessageInfo messageInfo = null;
		try {
			if (url!=null) {
				messageInfo = new MessageInfo(url);
			}
		} catch (WeiboIOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return messageInfo;
	}
	//获取账户的隐私设置信息
	@Override
	public Object netWeiboPrivacyGet(Context context,
			String requestAction, String uid, String gsid) {
		// Returns a JsonMessage that has both message and result, otherwise a MessageInfo from the
		// same text. If MessageInfo also fails, a JsonMessage that parsed but lacks fields is
		// still returned, and null remains when both parses fail.
		List<NameValuePair> params = NetUtil.generateCommentPostParams(context,
				requestAction, uid, gsid);
		Object object = null;
		JsonMessage statue =null;
		String url = NetUtil.openUrlWithParams(context, requestAction, params,
				null);
		if (url==null) {
			return object;
		}
		try {
			statue = new JsonMessage(url);
			object = statue;
		} catch (WeiboParseException e) {
			e.printStackTrace();
		}finally{
			// The finally runs after both success and WeiboParseException. A JsonMessage that is
			// missing, or lacks message or result, is replaced by the MessageInfo reading, so a
			// reply with no result comes back as MessageInfo.
			if (statue==null||statue.getMessage()==null||statue.getResult()==null) {
				try {
					MessageInfo messageInfo = new MessageInfo(url);
					object = messageInfo;
				} catch (WeiboIOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	
		return object;
	}
	//设置微博隐私信息
	@Override
	public Object netWeiboPrivacySet(Context context,
			String requestAction, String uid, String gsid, String privacy) {
		// Same JsonMessage-then-MessageInfo fallback as netWeiboPrivacyGet, with privacy added to
		// the request.
		List<NameValuePair> params = NetUtil.generateCommentPostParams(context,
				requestAction, uid, gsid);
		params.add(new BasicNameValuePair("privacy", privacy));
		String url = NetUtil.openUrlWithParams(context, requestAction, params,
				null);
		Object object = null;
		JsonMessage statue = null;
		if (url==null) {
			return object;
		}
		try {
			statue = new JsonMessage(url);
			object = statue;
		} catch (WeiboParseException e) {
			e.printStackTrace();
		}finally{
			if (statue==null||statue.getMessage()==null||statue.getResult()==null) {
				try {
					MessageInfo messageInfo = new MessageInfo(url);
					object = messageInfo;
				} catch (WeiboIOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return object;
	}
	/*
	 * 通过企业短域名或短链转换为企业原始的网址
	 * */
	@Override
	public Object netWeiboUrlConvert(Context context,
			String requestAction, String uid, String gsid, String url,
			String convert_type) {
		// The url parameter is the link to convert. The reply goes into url2, so the two values
		// are never mixed.
		List<NameValuePair> params = NetUtil.generateCommentPostParams(context,
				requestAction, uid, gsid);
		Object object = null;
		params.add(new BasicNameValuePair("url", url));
		params.add(new BasicNameValuePair("convert_type", convert_type));
		String url2 = NetUtil.openUrlWithParams(context, requestAction, params,
				null);
		if (url2==null) {
			return object;
		}
		else {
			try {
				JSONObject jsonObject = new JSONObject(url2);
				// A valid JSON object without a usable url member is not an error here: the result
				// stays null and there is no MessageInfo fallback. Only text that is not a JSON
				// object reaches the catch below.
				if (!jsonObject.isNull("url")) {
					object = jsonObject.getString("url");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				try {
					object = new MessageInfo(url2);
				} catch (WeiboIOException e1) {
					e1.printStackTrace();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}	
		return object;
	}
	
	/*
	 *微博接口调用 
	 * */
	@Override
	public Object netWeiboInterface(Context context,
			String requestAction, String uid, String gsid, String[] params) {
		// Generic call: params alternates names and values as in netWeiboComments, and the reply
		// is read as UserData.
		List<NameValuePair> param = NetUtil.generateCommentPostParams(context,
				requestAction, uid, gsid);
		Object obj = null;
		MessageInfo message = null;
		for (int i = 0; i < params.length; i = i + 2) {
			param.add(new BasicNameValuePair(params[i], params[i + 1]));
		}
		String url = NetUtil.openUrlWithParams(context, requestAction, param,
				null);
		try {
			if (url!=null) {
				obj = new UserData(url);
			}
			
		} catch (WeiboIOException e) {
			// Either parse failure of UserData rereads the text as MessageInfo. A null reply skips
			// both parses and returns null.
			try {
				message = new MessageInfo(url);
				obj = message;
			} catch (WeiboIOException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} catch (JSONException e) {
			try {
				message = new MessageInfo(url);
				obj = message;
			} catch (WeiboIOException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return obj;
	}

	//我门统计
	@Override
	public MessageInfo netLogArticle(Context context, String requestAction,
			String uid, String gsid, JSONArray log_list) {
		// The whole log array is serialized into one log_list value as JSON text. A null log_list
		// throws NullPointerException before any request is sent.
		String log = log_list.toString();
		List<NameValuePair> param = NetUtil.generateCommentPostParams(context, requestAction, uid, gsid);
		param.add(new BasicNameValuePair("log_list", log));
		String url = NetUtil.openUrlWithParams(context, requestAction, param, null);
		MessageInfo messageInfo = null;
		try {
			if (url!=null) {
				messageInfo = new MessageInfo(url);
			}
			
		}catch (WeiboIOException e2) {
			e2.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return messageInfo;
	}
	//文章阅读统计
	@Override
	public MessageInfo netLogRead(Context context, String requestAction,String uid, 
			String gsid, JSONArray log_list) {
		// Built exactly like netLogArticle. The catch order differs, but both exceptions lead to a
		// null result.
		String log = log_list.toString();
		List<NameValuePair> param = NetUtil.generateCommentPostParams(context, requestAction, uid, gsid);
		param.add(new BasicNameValuePair("log_list", log));
		String url = NetUtil.openUrlWithParams(context, requestAction, param, null);
		MessageInfo messageInfo = null;
		try {
			if (url!=null) {
				messageInfo = new MessageInfo(url);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (WeiboIOException e) {
			e.printStackTrace();
		}
		return messageInfo;
	}
	//我的用户组列表
	@Override
	public Object netSectionWeiboGroups(Context context, String requestAction,
			String uid, String gsid) {
		// Returns a List<Section> for an array reply, a MessageInfo for other text, or null.
		List<NameValuePair> params = NetUtil.generateCommentPostParams(context,
				requestAction, uid, gsid);
		Object object = null;
		List<Section> list = new ArrayList<Section>();
		Section section = null;
		String url = NetUtil.openUrlWithParams(context, requestAction, params,
				null);
		if (url==null) {
			return object;
		}
		try {
			JSONArray array = new JSONArray(url);
			JSONObject jsonObject = null;
			for (int i = 0; i < array.length(); i++) {
				jsonObject = array.getJSONObject(i);
				// A Section that fails to build is logged and skipped, so the list can be shorter
				// than the array. An empty array gives an empty list, not null.
				try {
					section = new Section(jsonObject);
					list.add(section);
				} catch (WeiboIOException e) {
					e.printStackTrace();
				}
			}
			
			object = list;
		} catch (JSONException e) {
			e.printStackTrace();
			try {
				MessageInfo messageInfo = new MessageInfo(url);
				object = messageInfo;
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (WeiboIOException e1) {
				e1.printStackTrace();
			}
		}
		return object;
	}
	
	//加载封面列表
	@Override
	public ArrayList<Cover> netCover(Context context,
			String requestAction, String uid, String gsid, String[] params) {
		ArrayList<Cover> arrayList = null;
		List<NameValuePair> param = NetUtil.generateCommentPostParams(context, requestAction, uid, gsid);
		// Only an array of exactly two elements adds a parameter, read as name then value. A null
		// array or any other length sends the shared parameters alone.
		if (params != null && params.length == 2) {
			param.add(new BasicNameValuePair(params[0], params[1]));
		}
		String url = NetUtil.openUrlWithParams(context, requestAction, param, null);
		try {
			if (url!=null) {
				// Returns the covers held by the parsed CoverList. There is no MessageInfo
				// fallback, so a parse failure yields null.
				arrayList = new CoverList(url).getCovers(); 
			}
			
		} catch (WeiboIOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arrayList;
	}
	/**
	 * Parses the reply only to check its shape, then returns the raw text; the parsed Update
	 * objects are discarded.
	 */
	@Override
	public String netGetHtmlContent(Context context,
			String requestAction, String uid, String gsid,
			String[] params) {
		List<NameValuePair> param = NetUtil.generateCommentPostParams(context, requestAction, uid, gsid);
		for (int i = 0; i < params.length; i = i + 2) {
			param.add(new BasicNameValuePair(params[i], params[i + 1]));
		}
		String url = NetUtil.openUrlWithParams(context, requestAction, param, null);
		String result = null;
		if (url==null) {
			return result;
		}
		ArrayList<Update> list = null;
		Update update;
		try {
			// Any exception, whether from JSON or from an Update constructor, is swallowed by the
			// catch below and leaves the result null.
			JSONArray arr = new JSONArray(url);	
			list = new ArrayList<Update>();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				update = new Update(obj);
				list.add(update);
			}
			// the raw response is returned only if it parses as a list of updates
			if (list != null){
				result = url;
			}
		} catch (Exception e) {
			
		}
		return result;
	}
	/**
	 * Returns an ArrayList<Update>, a MessageInfo, or null. The request itself is wrapped so that
	 * failures while sending cannot escape.
	 */
	@Override
	public Object netUpdate(Context context, String requestAction,
			String uid, String gsid, String[] params) {
		List<NameValuePair> param = NetUtil.generateCommentPostParams(context, requestAction, uid, gsid);
		for (int i = 0; i < params.length; i = i + 2) {
			param.add(new BasicNameValuePair(params[i], params[i + 1]));
		}
		String url = null;
		Object object = null;
		MessageInfo messageInfo = null;
		try{
			// If the request runs out of memory, the error is caught, the collector is asked to
			// run three times, and url stays null, so the method returns null.
			url = NetUtil.openUrlWithParams(context, requestAction, param, null);
		}catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc() ;
			System.gc();
			System.gc() ;
		}
		
		if (url==null) {
			return object;
		}
		try {
			JSONArray arr = new JSONArray(url);	
			ArrayList<Update> list = new ArrayList<Update>();
			// The list is stored before the loop, but both catches overwrite object, so a partly
			// filled list is never returned.
			object = list;
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				Update update = new Update(obj);
				list.add(update);
			}
		} catch (JSONException e) {
			try {
				messageInfo = new MessageInfo(url);
			} catch (WeiboIOException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			// If the MessageInfo reread also fails, messageInfo is still null and the method
			// returns null.
			object = messageInfo;
		} catch (WeiboIOException e) {
			e.printStackTrace();
			// messageInfo is never assigned on this path, so an Update that throws
			// WeiboIOException makes the result null.
			object = messageInfo;
		}
		return object;
	}

	//加载广告
	@Override
	public AdHome netAdHome(Context context, String requestAction,String uid, 
			String gsid,String type) {
		List<NameValuePair> param = NetUtil.generateCommentPostParams(context, requestAction, uid, gsid);
		param.add(new BasicNameValuePair("type", type));
		// The request goes to the fixed action ad_home; requestAction only feeds the shared
		// parameter builder. The type value is sent as given.
		String url = NetUtil.openUrlWithParams(context, "ad_home", param, null);
		AdHome adHome = null;
		try {
			if (url != null) {
				adHome = new AdHome(url);
			}
		} catch (WeiboIOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return adHome;
	}
	@Override
	public Object netSectionDefault(Context context,
			String requestAction, String uid, String gsid) {
		List<NameValuePair> param = NetUtil.generateCommentPostParams(context, requestAction, uid, gsid);
		Object object = null;
		// Sent to the fixed action section_default, whatever requestAction is.
		String url = NetUtil.openUrlWithParams(context, "section_default", param, null);
		if (url==null) {
			return object;
		}
		try {
			SectionList sectionList = new SectionList(url);
			// Returns the sections held by SectionList, not the SectionList itself, unlike
			// netSectionSearch.
			object = sectionList.getSections();
		} catch (WeiboIOException e) {
			// A WeiboIOException has no MessageInfo fallback and yields null; only a JSONException
			// tries MessageInfo.
			e.printStackTrace();
		} catch (JSONException e) {
			MessageInfo info;
			try {
				info = new MessageInfo(url);
				object = info;
			} catch (WeiboIOException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return object;
	}
	@Override
	public Object netSectionGet(Context context, String requestAction,
			String uid, String gsid, String[] sections) {
		List<NameValuePair> param = NetUtil.generateCommentPostParams(context, requestAction, uid, gsid);
		Object object = null;
		ArrayList<Section> list = new ArrayList<Section>();
		Section section = null;
		// sections here is a flat name/value array, not a list of ids, and follows the same
		// pairing rules as netWeiboComments.
		for (int i = 0; i < sections.length; i = i + 2) {
			param.add(new BasicNameValuePair(sections[i], sections[i + 1]));
		}
		String url = NetUtil.openUrlWithParams(context, requestAction, param, null);
		if (url==null) {
			return object;
		}
		try {
			// Only a fully parsed array returns the list. A JSON error rereads the text as
			// MessageInfo, and any other parse failure leaves the result null.
			JSONArray arr = new JSONArray(url);
			JSONObject obj = null;
			for (int i = 0; i < arr.length(); i++) {
				obj = arr.getJSONObject(i);
				section = new Section(obj);
				list.add(section);
			}
			object = list;
		} catch (JSONException e) {
			try {
				object = new MessageInfo(url);
			} catch (WeiboIOException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} catch (WeiboIOException e) {
			e.printStackTrace();
		}
		return object;
	}
	@Override
	public MessageInfo netSectionSet(Context context, String requestAction,
			String uid, String gsid, String[] sections) {
		List<NameValuePair> param = NetUtil.generateCommentPostParams(context, requestAction, uid, gsid);
		MessageInfo message = null;
		// Only sections[0] and sections[1] are used, as one name/value pair. Extra elements are
		// ignored, and fewer than two throw ArrayIndexOutOfBoundsException.
		param.add(new BasicNameValuePair(sections[0], sections[1]));
		String url = NetUtil.openUrlWithParams(context, requestAction, param, null);		
		try {
			if (url!=null) {
				message = new MessageInfo(url);
			}
		} catch (WeiboIOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}
	@Override
	public Object netSectionList2(Context context, String requestAction,
			String uid, String gsid, String[] params) {
		List<NameValuePair> param = NetUtil.generateCommentPostParams(context, requestAction, uid, gsid);
		for (int i = 0; i < params.length; i = i + 2) {
			param.add(new BasicNameValuePair(params[i], params[i + 1]));
		}
		String url = NetUtil.openUrlWithParams(context, requestAction, param, null);
		Object object = null;
		if (url==null) {
			return object;
		}
		try {
			// Any exception from MixedCategoryList returns at once, as a MessageInfo reread or as
			// null, so the MD5 step below runs only after a successful parse.
			object = new MixedCategoryList(url);
			if(object == null){
				return object;
			}
		}  catch(Exception e){
			try {
				return new MessageInfo(url);
			} catch (WeiboIOException e1) {
				e1.printStackTrace();
				return null;
			} catch (JSONException e1) {
				e1.printStackTrace();
				return null;
			}
		}
		try {
			// Stores the hex MD5 of the raw reply through Util.setSectionListMD5. An
			// OutOfMemoryError while hashing is logged, the collector is asked to run, and the
			// parsed list is still returned.
			Util.setSectionListMD5(context, MD5.hexdigest(url));
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
			System.gc();
			System.gc();
		}
		return object;
	}
	@Override
	public MessageInfo netServiceFeedback(Context context,
			String requestAction, String uid, String gsid, String message,
			String type, String os_version, String email) {
		List<NameValuePair> param = NetUtil.generateCommentPostParams(context,
				requestAction, uid, gsid);
		// message, type, os_version and email are sent as given. The reply is read as MessageInfo,
		// and an error leaves null.
		param.add(new BasicNameValuePair("message", message));
		param.add(new BasicNameValuePair("type", type));
		param.add(new BasicNameValuePair("os_version", os_version));
		param.add(new BasicNameValuePair("email", email));
		String url = NetUtil.openUrlWithParams(context, requestAction, param,
				null);
		MessageInfo messageInfo = null;
		if (url==null) {
			return messageInfo;
		}
		try {
			messageInfo = new MessageInfo(url);
		} catch (WeiboIOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return messageInfo;
	}
	@Override
	public Object netSectionSearch(Context context, String requestAction,
			String uid, String gsid, String[] params) {
		List<NameValuePair> param = NetUtil.generateCommentPostParams(context, requestAction, uid, gsid);
		Object object = null;
		for (int i = 0; i < params.length; i = i + 2) {
			param.add(new BasicNameValuePair(params[i], params[i + 1]));
		}
		String url = NetUtil.openUrlWithParams(context, requestAction, param, null);
		if (url==null) {
			return object;
		}
		try {
			// Returns the SectionList object itself. A JSONException falls back to MessageInfo,
			// while a WeiboIOException leaves null.
			object = new SectionList(url);
		} catch (WeiboIOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			try {
				object = new MessageInfo(url);
			} catch (WeiboIOException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return object;
	}

	//获取热门搜索词列表
	@Override
	public Object netSectionSearchHotWords(Context context,
			String requestAction, String uid, String gsid) {
		List<NameValuePair> param = NetUtil.generateCommentPostParams(context, requestAction, uid, gsid);
		Object object = null;
		MessageInfo messageInfo = null;
		// Sent to the fixed action section_search_hotwords. Both exception types reread the text
		// as MessageInfo, and when that also fails, null is returned.
		String url = NetUtil.openUrlWithParams(context, "section_search_hotwords", param, null);
		if (url!=null) {
			try {
				object = new HotWordList(url);
			} catch (WeiboIOException e) {
				try {
					messageInfo = new MessageInfo(url);
					object = messageInfo;
				} catch (WeiboIOException e1) {
					e1.printStackTrace();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			} catch (JSONException e) {
				try {
					messageInfo = new MessageInfo(url);
					object = messageInfo;
				} catch (WeiboIOException e1) {
					e1.printStackTrace();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
		}
		
		return object;
	}

	@Override
	public Object netSectionNums(Context context, String requestAction,
			String uid, String gsid, String[] params) {
		List<NameValuePair> param = NetUtil.generateCommentPostParams(context, requestAction, uid, gsid);
		Object object = null;
		MessageInfo messageInfo = null;
		for (int i = 0; i < params.length; i = i + 2) {
			param.add(new BasicNameValuePair(params[i], params[i + 1]));
		}
		// Sent to the fixed action section_nums. A reply that does not parse as ScoreList is
		// reread as MessageInfo.
		String url = NetUtil.openUrlWithParams(context, "section_nums", param, null);
		if (url==null) {
			return object;
		}
		
	   try {
		object = new ScoreList(url);
	     } catch (WeiboIOException e1) {
			try {
				messageInfo = new MessageInfo(url);
				object = messageInfo;
			} catch (WeiboIOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			e1.printStackTrace();
		} catch (JSONException e1) {
			try {
				messageInfo = new MessageInfo(url);
				object = messageInfo;
			} catch (WeiboIOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			e1.printStackTrace();
		}
		return object;
	}

	//获取栏目信息
	@Override
	public Object netSectionInfo(Context context, String requestAction,
			String uid, String gsid, String[] params) {
		List<NameValuePair> param = NetUtil.generateCommentPostParams(context, requestAction, uid, gsid);
		Object object = null;
		MessageInfo messageInfo = null;
		for (int i = 0; i < params.length; i = i + 2) {
			param.add(new BasicNameValuePair(params[i], params[i + 1]));
		}
		// Sent to the fixed action section_info and read as a single Section built from the text,
		// with the same MessageInfo fallback for both exception types.
		String url = NetUtil.openUrlWithParams(context, "section_info", param, null);
		if (url==null) {
			return object;
		}
		
		try {
			object = new Section(url);
		} catch (WeiboIOException e) {
			try {
				messageInfo = new MessageInfo(url);
				object = messageInfo;
			} catch (WeiboIOException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} catch (JSONException e) {
			try {
				messageInfo = new MessageInfo(url);
				object = messageInfo;
			} catch (WeiboIOException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return object;
	}
	@Override
	public MessageInfo netSectionAdd(Context context, String requestAction,
			String uid, String gsid, String[] sections) {
		MessageInfo message = null;
		StringBuilder sb = new StringBuilder();
		// Joins every id followed by a comma: {"3","7"} becomes "3,7," and an empty array sends an
		// empty section_id.
		for (int i = 0; i < sections.length; i++) {
			sb.append(sections[i]);
			sb.append(",");
		}
		List<NameValuePair> param = NetUtil.generateCommentPostParams(context, requestAction,uid, gsid);
		param.add(new BasicNameValuePair("section_id", sb.toString()));
		String url = NetUtil.openUrlWithParams(context, requestAction, param, null);
		if (url==null) {
			return message;
		}
		try {
			message = new MessageInfo(url);
		} catch (WeiboIOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}

	//删除栏目
	@Override
	public MessageInfo netSectionDelete(Context context, String requestAction,
			String uid, String gsid, String[] sections) {
		MessageInfo message = null;
		StringBuilder sb = new StringBuilder();
		// Builds section_id the same way as netSectionAdd, trailing comma included.
		for (int i = 0; i < sections.length; i++) {
			sb.append(sections[i]);
			sb.append(",");
		}
		List<NameValuePair> param = NetUtil.generateCommentPostParams(context, requestAction,
				uid, gsid);
		param.add(new BasicNameValuePair("section_id", sb.toString()));
		String url = NetUtil.openUrlWithParams(context, requestAction, param,
				null);
		if (url==null) {
			return message;
		}
		try {
			message = new MessageInfo(url);
		} catch (WeiboIOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}

	@Override
	public Object netArticleCommentsShow(Context context,
			String requestAction, String uid, String gsid, String[] params) {
		List<NameValuePair> param = NetUtil.generateCommentPostParams(context, requestAction, uid, gsid);
		for (int i = 0; i < params.length; i = i + 2) {
			param.add(new BasicNameValuePair(params[i], params[i + 1]));
		}
		// Sent to the fixed action article_comments_show. CommentsShow parse errors of either kind
		// fall back to MessageInfo.
		String url = NetUtil.openUrlWithParams(context, "article_comments_show", param, null);
		Object object = null;
		MessageInfo messageInfo;
		if (url==null) {
			return object;
		}
		
		try {
			object = new CommentsShow(url);
		} catch (WeiboIOException e1) {
			try {
				messageInfo = new MessageInfo(url);
				object = messageInfo;
			} catch (WeiboIOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			e1.printStackTrace();
		} catch (JSONException e1) {
			try {
				messageInfo = new MessageInfo(url);
				object = messageInfo;
			} catch (WeiboIOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			e1.printStackTrace();
		}
		return object;
	}
	
	//获取客户端最新版本信息
	@Override
	public Object netGetLatestVersion(Context context, String requestAction,
			String uid, String gsid, String manual) {
		String url = null;
		List<NameValuePair> params = NetUtil.generateCommentPostParams(context,
				requestAction, uid, gsid);
		// from and wm are fixed values sent on every version check; manual comes from the caller.
		params.add(new BasicNameValuePair("from", "2211095010"));
		params.add(new BasicNameValuePair("manual", manual));
		params.add(new BasicNameValuePair("wm", "3015_0019"));
		url = NetUtil.openUrlWithParams(context, requestAction, params, null);
		
		Object obj = null;
		Version version = null;
		if (url == null) {
			return obj;
		}
		
		try {
			version = new Version(url);
			obj = version;
			if(version == null){
				return obj;
			}
		} catch (WeiboIOException e) {
			try {
				MessageInfo info = new MessageInfo(url);
				obj = info;
			} catch (WeiboIOException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} catch (JSONException e) {
			try {
				MessageInfo info = new MessageInfo(url);
				obj = info;
			} catch (WeiboIOException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}finally{
			// Runs after success or either catch. A Version that parsed but has a null or empty
			// version string is replaced by the MessageInfo reading; if that also fails, the empty
			// Version is returned.
			if(version!=null&&(version.getVersion()==null||version.getVersion().equals(""))){
				try {
					MessageInfo info = new MessageInfo(url);
					obj = info;
				} catch (WeiboIOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return obj;
	}

	//获取指定页数的历史评价好友
	@Override
	public Object netHistoryFriendsPage(Context context,
			String requestAction, String uid, String gsid, 
			String page, String count) {
		List<NameValuePair> param = NetUtil.generateCommentPostParams(context,
				requestAction, uid, gsid);
		// page and count are sent as strings exactly as given.
		param.add(new BasicNameValuePair("page", page));
		param.add(new BasicNameValuePair("count", count));
		String url = NetUtil.openUrlWithParams(context, requestAction, param,
				null);
		HistoryFriends list = null;
		Object object = null;
		if (url==null) {
			return object;
		}
		
		try {
			list = new HistoryFriends(url);
			object = list;
		} catch (WeiboIOException e) {
			try {
				new MessageInfo(url);
			} catch (WeiboIOException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} catch (JSONException e) {
			try {
				new MessageInfo(url);
			} catch (WeiboIOException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}finally{
			// An empty page counts as a failure: a null HistoryFriends, a null list or an empty
			// list all switch the result to MessageInfo. If that parse fails, the HistoryFriends
			// or null stays.
			if(list==null||list.getList()==null||list.getList().isEmpty()){
				try {
					MessageInfo info = new MessageInfo(url);
					object = info;
				} catch (WeiboIOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return object;
	}

	//登陆接口
	@Override
	public Object netLogIn(Context context, String requestAction,
			String userAccount, String psw, String c, String appkey,
			String version, String client_version, String device_id,
			String cpt, String code) {
		
		// Uses gengerateLoginPostParams instead of the shared builder. The account, password,
		// captcha value cpt and code all travel in that list.
		List<NameValuePair> params = NetUtil.gengerateLoginPostParams(context,
				userAccount, psw, c, appkey, version, client_version, device_id,cpt,code);

		String url = NetUtil.openUrlWithParams(context, requestAction, params,
				null);// 获取http的返回数据

		Object object = null;
		LoginUser mUser = null;

		if (url == null) {
			return object;
		}
		try {
			mUser = new LoginUser(url);
			object = mUser;
		} catch (JSONException e1) {
			e1.printStackTrace();

		}finally{
			// A LoginUser with a null or empty uid, or an empty gsid, is replaced by an
			// ErrorMessage read from the same text. If that parse fails, the LoginUser is kept.
			if(mUser==null||mUser.getUid()==null||mUser.getUid().equals("")||mUser.getGsid().equals("")){
				try {
					ErrorMessage error = new ErrorMessage(url);
					object = error;
				} catch (JSONException e) {
					e.printStackTrace();
				}
	
			}
		}
		return object;
	}
	@Override
	public Object netSectionCelebrity(Context context, String requestAction,
			String uid, String gsid, String[] params) {
		List<NameValuePair> param = NetUtil.generateCommentPostParams(context, requestAction, uid, gsid);
		for (int i = 0; i < params.length; i = i + 2) {
			param.add(new BasicNameValuePair(params[i], params[i + 1]));
		}
		String url = NetUtil.openUrlWithParams(context, requestAction, param, null);
		List<Celebrity> list = null;
		Celebrity celebrity;
		Object object = null;
		MessageInfo info;
		if (url==null) {
			return info = null;
		}
		try {
			JSONArray array = new JSONArray(url);
			list = new ArrayList<Celebrity>();
			JSONObject object2 = null;
			
			for (int i = 0; i < array.length(); i++) {
				object2 = array.getJSONObject(i);
				// A Celebrity that fails to build is logged and skipped.
				try {
					celebrity = new Celebrity(object2);
					list.add(celebrity);
				} catch (WeiboIOException e) {
					e.printStackTrace();
				}
			}
			object = list;
		} catch (JSONException e) {
			try {
				info = new MessageInfo(url);
				object = info;
			} catch (WeiboIOException e2) {
				e2.printStackTrace();
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			e.printStackTrace();
		}finally {
			// Runs on every path after the reply check. A null or empty list, including one left
			// empty because every element failed, becomes a MessageInfo, so an empty array never
			// comes back as an empty list; if MessageInfo fails, the list or null stays.
			if (list==null||list.isEmpty()) {
				try {
					info = new MessageInfo(url);
					object = info;
				} catch (WeiboIOException e1) {
					e1.printStackTrace();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
		return object;
	}
	@Override
	public Object netCategoryList(Context context,
			String requestAction, String uid, String gsid, String[] params) {
		List<NameValuePair> param = NetUtil.generateCommentPostParams(context, requestAction, uid, gsid);
		for (int i = 0; i < params.length; i = i + 2) {
			param.add(new BasicNameValuePair(params[i], params[i + 1]));
		}
		// Sent to the fixed action category_list. On success it returns the category entries from
		// CategoryInfoList, not the wrapper.
		String url = NetUtil.openUrlWithParams(context, "category_list", param, null);
		Object object = null;
		MessageInfo messageInfo = null;
		if (url==null) {
			return object;
		}
		
		try {
			object=new CategoryInfoList(url).getmCategoryInfos();
		} catch (WeiboIOException e) {
			try {
				messageInfo = new MessageInfo(url);
				object = messageInfo;
			} catch (WeiboIOException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} catch (JSONException e) {
			try {
				messageInfo = new MessageInfo(url);
				object = messageInfo;
			} catch (WeiboIOException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return object;
	}
	@Override
	public Object netCaptchaGet(Context context, String requestAction) {
		String url = null;
		Captcha captcha = null;
		Object object = null;;
		// No parameters are sent: a null list goes straight to openUrlWithParams.
		url = NetUtil.openUrlWithParams(context, requestAction, null, null);// 获取http的返回数据
		if (url==null) {
			return object;
		}
		try {		
			captcha = new Captcha(url);
			object = captcha;
		} catch (WeiboIOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();

		}finally {
			// A Captcha without a non-empty cpt is replaced by an ErrorMessage parsed from the
			// same text; if that fails, the Captcha or null stays.
			if (captcha==null||captcha.getCpt()==null||captcha.getCpt().equals("")) {
				try {
					ErrorMessage message = new ErrorMessage(url);
					object = message;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return object;
	}

	/*
	 * 查找一个文章的原文
	 * */
	@Override
	public Object netOrginalInfo(Context context, String requestAction,
			String uid, String gsid, String[] ids) {
		Object object = null;
		List<NameValuePair> param = NetUtil.generateCommentPostParams(context, requestAction, uid, gsid);
		// ids[0] is sent as section_id and ids[1] as article_id; a shorter array throws
		// ArrayIndexOutOfBoundsException.
		param.add(new BasicNameValuePair("section_id", ids[0]));
		param.add(new BasicNameValuePair("article_id", ids[1]));
		String url = NetUtil.openUrlWithParams(context, requestAction, param, null);
		if (url==null) {
			return object;
		}
		OriginalInfo info = null;
		try {
			info = new OriginalInfo(url);
			object = info;
		} catch (WeiboIOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			// An OriginalInfo with a null or empty origin article id is replaced by an
			// ErrorMessage read from the same text.
			if (info== null||info.getOriginArticleId()==null||info.getOriginArticleId().equals("")) {
				try {
					ErrorMessage errorMessage = new ErrorMessage(url);
					object = errorMessage;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return object;
	}

	/*
	 *打开push开关 
	 * */
	@Override
	public MessageInfo netPushSwith(Context context, String requestAction,
			String uid, String gsid,String string) {
		List<NameValuePair> param = NetUtil.generateCommentPostParams(context, requestAction, uid, gsid);
		MessageInfo message = null;
		// The single string argument is sent under the name token.
		param.add(new BasicNameValuePair("token", string));
		String url = NetUtil.openUrlWithParams(context, requestAction, param, null);
		if (url!=null) {
			try {
				message = new MessageInfo(url);
			} catch (WeiboIOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return message;
	}

	/*
	 *获取用户gsid 
	 * */
	@Override
	public Object netTokenExchange(Context context, String url, String access_token,String i) {
		Object object = null;
		// The list starts empty, without the shared parameters, and url here is the action passed
		// straight to openUrlWithParams.
		List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("access_token", access_token));
			param.add(new BasicNameValuePair("i", i));
		String response = NetUtil.openUrlWithParams(context, url, param, null);
		if(response==null){
			return object;
		}
		try {
			JSONObject res = new JSONObject(response);
			// Returns the gsid string when result.gsid exists, so a result holding gsid "g1"
			// returns "g1". It returns an ErrorMessage when result or gsid is absent or null, and
			// null when the text does not parse as the expected JSON.
			if(!res.isNull("result")){
				JSONObject result = res.getJSONObject("result");
				if(!result.isNull("gsid")){
					String gsid = result.getString("gsid");
					object = gsid;
				}
				else{
					ErrorMessage errorMessage = new ErrorMessage(response);
					object = errorMessage;
				}
			}else{
				ErrorMessage errorMessage = new ErrorMessage(response);
				object = errorMessage;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		};
		return object;
	}

}
