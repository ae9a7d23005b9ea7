/*
 * Gathers the integer tokens that label requests, sorted into nested interfaces by kind of
 * operation: add, delete, query, insert and update. Fields in an interface are implicitly public,
 * static and final, so the entries without modifiers are constants just like the ones that spell
 * them out. Across all five groups no two int tokens share a value, so one token identifies a
 * request whatever its group; a new token needs a number not used in any group.
 */
package com.sina.shiye.data;

public class WboardContract {

	public interface Add {

		int TOKEN_ADD_SECTIONS = 6;

		int TOKEN_ADD_PUSH = 83;
		
		int TOKEN_ADD_PUSH_WITH_UID = 21249;
		
		int TOKEN_ADD_PUSH_ONLY_GDID = 21250;

	}

	public interface Delete {

		int TOKEN_DEL_SECTIONS = 3;

		int TOKEN_DEL_CACHE = 40;

		int TOKEN_DEL_MY_DATA = 39;

		int TOKEN_DEL_MY_SECTION = 41;

		int TOKEN_DEL_COLLECT_DELETE = 68;

		int TOKEN_DEL_PUSH = 82;

	}

	/**
	 * Besides query tokens, this group holds TOKEN_UPDATE, the login and privacy tokens and three
	 * String keys, so a name's prefix does not tell which interface it sits in.
	 */
	public interface Query {

		public static final int TOKEN_UPDATE = 1;

		/**
		 * PARAMS, ACTION and DATA are String keys, not tokens, and play no part in the uniqueness
		 * of the int values.
		 */
		public static final String PARAMS = "params";

		public static final String ACTION = "action";

		public static final String DATA = "data";

		int TOKEN_QUERY_COVER = 2;

		int TOKEN_QUERY_SECTIONS_LOCAL = 4;

		int TOKEN_QUERY_CATEGORYS = 5;

		int TOKEN_QUERY_SECTION_DEFAULT = 7;

		int TOKEN_QUERY_CATEGORYS_LOCAL = 8;

		int TOKEN_QUERY_SECTION_LIST = 9;

		int TOKEN_QUERY_SECTION_CATEGORY = 10;

		int TOKEN_QUERY_SECTION_INFO = 12;

		int TOKEN_QUERY_COVER_LOCAL = 13;

		int TOKEN_QUERY_SECTION_GET = 14;

		int TOKEN_QUERY_CATEGORYS_WITH_SECTION = 15;

		int TOKEN_QUERY_CATEGORYS_NETWORK = 136;

		int TOKEN_QUERY_SEARCH_BLOG = 6146;

		int TOKEN_QUERY_SEARCH_USER = 6147;

		/**
		 * Declared under Query even though its name starts with TOKEN_UPDATE; it is a different
		 * constant from Update.TOKEN_UPDATE_SECTION_SET.
		 */
		int TOKEN_UPDATE_SECTION_SET_LOCAL = 42;

		int TOKEN_QUERY_MY_FRIEND_LOCAL = 38;

		int TOKEN_QUERY_MY_SECTION_LOCAL = 37;

		int TOKEN_QUERY_COLLECTION_LOCAL = 69;

		int TOKEN_QUERY_SEARCH_SECTION = 6145;

		int TOKEN_QUERY_WEIBO_COMMENTS = 65;

		int CAPTCHA_GET = 35;

		int LOG_IN = 19;

		int PRIVACY_GET = 18;

		int PRIVACY_SET = 17;

		int FIRENDS_BILATERAL = 20;

		int WEIBO_USER_INFO = 33;

		int TOKEN_WEIBO_STATUS_SHARE = 36;

		int TOKEN_QUERY_SECTION_NUM_LOCAL = 22;

		int TOKEN_QUERY_SECTION_NUM = 21;

		int TOKEN_QUERY_COMMENTS = 64;

		int TOKEN_QUERY_HOTWORDS = 25;

		int TOEKN_QUERY_CELEBRITY = 23;

		int TOKEN_QUERY_CELEBRITY_LOCAL = 87;
		
		int WEIBO_INTERFACE = 88;

		int TOKEN_QUERY_SEARCH = 24;

		int TOKEN_QUERY_COLLECTION_STATE = 71;

		int TOKEN_QUERY_COLLECT_ADD = 70;

		int TOKEN_QUERY_WEIBO_COMMENTS_CREATE = 66;

		int TOKEN_QUERY_HTML_REMOTE_SECTION = 49;

		int TOKEN_QUERY_HTML_REMOTE_ARTICLE = 51;

		int TOKEN_QUERY_LOG_ARTICLE = 53;

		int TOKEN_QUERY_SECTION_DEFAULT_LOCAL = 57;

		int TOKEN_QUERY_WEIBO_URL_CONVERT = 52;

		int TOKEN_QUERY_HTML_LOCAL_ARTICLE = 50;

		int TOKEN_QUERY_HTML_LOCAL_SECTION = 48;

		int TOKEN_QUERY_FRIENDREADING = 67;

		int TOKEN_QUERY_AD_HOME = 72;

		int TOKEN_QUERY_LOG_READ = 86;

		int TOKEN_QUERY_HTML_OFFLINE_ARTICLE = 56;

		int TOKEN_QUERY_HTML_OFFLINE_SECTION = 55;

		int TOKEN_QUERY_GET_LAST_VERSION = 90;
		
		int TOKEN_QUERY_ORIGINAL_ID = 81;
		
		int TOKEN_QUERY_ACCOUNT_STATUS = 80;
		
		int TOKEN_QUERY_TOKEN_EXCHANGE = 91;
		
	}

	public interface Insert {

		int TOKEN_INSERT_SECTION = 85;

		int TOKEN_INSERT_ARTICLE = 274;

	}

	public interface Update {

		int TOKEN_UPDATE_MY_SECTION = 43;

		int TOKEN_UPDATE_SECTION = 546;

		int TOKEN_UPDATE_LOAD_SECTION = 560;

		int TOKEN_UPDATE_WEIBO_STATUS = 34;

		int TOKEN_UPDATE_LOAD_DYNAMIC_SECTION = 561;

		int TOKEN_UPDATE_SECTION_SET = 11;

		int TOKEN_UPDATE_WEIBO_REPOST = 54;

		int TOKEN_UPDATE_SERVICE_FEEDBACK = 73;

	}

}
