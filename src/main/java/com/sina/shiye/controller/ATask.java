/*
 * Base for a unit of background work. It holds a priority, a kind (picture load or XML fetch), a
 * URL, an id, a section id and a completion listener. Concrete subclasses do the actual work in
 * the two run methods, one of which receives an Apache HttpClient. The integer constants name
 * priority levels, request kinds and result codes. This class only stores what its setters receive
 * and never interprets any of those values itself.
 */
package com.sina.shiye.controller;

import org.apache.http.client.HttpClient;

public abstract class ATask
{
	//0为普通，1为优先，2为后台运行
	public static final int NORMAL_LEVEL = 0;
	public static final int HIGH_LEVEL = 1;
	/**
	 * Derived from HIGH_LEVEL, so it equals 2; priorities are plain ints, and setPriority stores
	 * any value without a range check.
	 */
	public static final int BACK_RUNNING_LEVEL = HIGH_LEVEL + 1;
	/**
	 * Every task starts at normal priority until setPriority is called.
	 */
	private int mPriority = NORMAL_LEVEL;

	/**
	 * Request-kind identifiers; each value is distinct but the set is not contiguous, and no field
	 * here holds one, so callers or subclasses choose and keep their own.
	 */
	public static final int REQ_TYPE_GET_NEWS_HTTP = 1;
	public static final int REQ_TYPE_GET_PIC_HTTP = 2;
	public static final int REQ_TYPE_GET_NEWS = 3;
	public static final int REQ_TYPE_UPDATE_NEWS = 4;
	public static final int REQ_TYPE_ADD_NEWS = 5;
	public static final int REQ_TYPE_GET_WEATHER = 6;
	public static final int REQ_TYPE_GET_DISCUSS = 7;
	public static final int REQ_TYPE_GET_PIC_LIST = 8;
	public static final int REQ_TYPE_STORE_PIC = 10;
	public static final int REQ_TYPE_GET_NEWS_CONTENT = 11;
	public static final int REQ_TYPE_STORE_ITEM = 12;
	public static final int REQ_TYPE_GET_DISCUSS_HTTP = 13;
	public static final int REQ_TYPE_SEND_DISCUSS = 14;
	public static final int REQ_TYPE_WEIBO_LOGIN = 15;
	public static final int REQ_TYPE_SEND_WEIBO = 16;
	public static final int REQ_TYPE_SEND_SUGGEST = 17;
	public static final int REQ_TYPE_UPDATE_PIC_LIST = 18;
	public static final int REQ_TYPE_ADD_PIC_LIST = 19;
	public static final int REQ_TYPE_GET_NEWS_SUBJECT = 20;
	public static final int REQ_TYPE_GET_NEWS_SUBJECT_SUB = 21;
	public static final int REQ_TYPE_GET_GPS_CITY = 24;
	public static final int REQ_TYPE_GET_PIC_CONTENTS = 23;
	public static final int REQ_TYPE_GET_FOCUS_NEWS = 25;
	public static final int REQ_TYPE_GET_RECOMMEND_NEWS = 26;
	public static final int REQ_TYPE_UPDATE_FOCUS_NEWS = 27;
	public static final int REQ_TYPE_GET_OFFLINE_NEWS = 28;
	public static final int REQ_TYPE_GET_OFFLINE_PIC_LIST = 29;
	public static final int REQ_TYPE_GET_OFFLINE_PIC = 30;
	public static final int REQ_TYPE_WEIBO_GET_FOLLOWING = 31;
	public static final int REQ_TYPE_GET_USER_NAME = 32;
	public static final int REQ_TYPE_SEND_STATISTICS = 33;
	public static final int REQ_TYPE_UPLOADINFO = 34;

	public static final int REQ_TYPE_GET_DISCUSS_NUMBER = 71;
	public static final int REQ_TYPE_GET_LIST_DISCUSS_NUMBER = 72;
	public static final int REQ_TYPE_GET_WEIBO_UID = 205;
	public static final int REQ_TYPE_GET_AD_POS = 206;
	
	public static final int REQ_TYPE_CHECK_UPDATE_AUTO = 122;
	public static final int REQ_TYPE_CHECK_UPDATE_MANUAL = 123;
	
	// 推送相关的服务请求
	public static final int REQ_TYPE_PUSH_ADD = 201;
	public static final int REQ_TYPE_PUSH_DELETE = 202;
	public static final int REQ_TYPE_PUSH_HISTORY = 203;
	public static final int REQ_TYPE_PUSH_REGISTER = 204;
	public static final int REQ_TYPE_PUSH_UNREGISTER = 207;
	public static final int REQ_TYPE_QUERY_PUSH_STATE = 208;	
	public static final int REQ_TYPE_UPDATE_PUSH_HISTORY = 210;
	
	
	public static final int REQ_TYPE_SEND_FIRST_IN_APP = 209;

	public static final int REQ_TYPE_SERVICE_CONFIG = 211;

    /**
     * Status codes for task outcomes; nothing in this class produces or checks them.
     */
    public static final int TASK_NETWORK_ERR = 1;
    public static final int TASK_ERR = 2;
	public static final int TASK_NOMORE = 3;
	public static final int TASK_OK = 200;

    public static final int TYPE_LOAD_PIC = 110;
    public static final int TYPE_GET_XML = 111;
    /**
     * A task counts as an XML fetch unless setType switches it to TYPE_LOAD_PIC.
     */
    private int mType = TYPE_GET_XML;

	/**
	 * Protected so subclasses read the URL and listener directly; both stay null until their
	 * setters run, so a subclass must handle null if run is called first.
	 */
	protected String mUrl = null;
	private String mId = null;
	private String mSectionId = null;
	protected ITaskListener mListener = null;
	
	/**
	 * Subclasses implement both variants; which one gets called, and with which client, is decided
	 * by the caller.
	 */
	abstract public void run();
	abstract public void run(HttpClient httpClient);

    /**
     * 获得优先级
     * @return 优先级
     */
	public int getPriority()
	{
		return mPriority;
	}

    /**
     * 设置优先级
     * @param aPriority 优先级
     */
	public void setPriority(int aPriority)
	{
		mPriority = aPriority;
	}


    public int getType() {
        return mType;
    }

    public void setType(int aType) {
        mType = aType;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public ITaskListener getListener() {
        return mListener;
    }

    public void setListener(ITaskListener aListener) {
        this.mListener = aListener;
    }

	public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getSectionId() {
        return mSectionId;
    }

    public void setSectionId(String sectionId) {
        this.mSectionId = sectionId;
    }
}
