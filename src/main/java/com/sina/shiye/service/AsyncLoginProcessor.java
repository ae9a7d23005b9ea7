/*
 * Drives a Weibo single sign-on login and the work that follows it. A popup offers login, the SSO
 * handler authorizes with this object as its listener, and the returned access token is exchanged
 * for a gsid on a background task. Each network step runs as an AsyncTask whose token picks a
 * command, and the result comes back on the UI thread to onQueryTaskFinished or
 * onUpdateTaskFinished. After a successful exchange the user is saved, the default sections are
 * stored, offline downloading stops, follow-up requests start, and a dialog lets the user pull
 * sections from the network or push the local ones. The caller's action code and data decide at
 * which of these points the finished listener is called, and are handed back to it unchanged.
 */
package com.sina.shiye.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.sina.shiye.R;
import com.sina.shiye.data.ConstantData;
import com.sina.shiye.model.ErrorMessage;
import com.sina.shiye.model.LoginUser;
import com.sina.shiye.model.Section;
import com.sina.shiye.model.UserData;
import com.sina.shiye.ui.HomeActivity;
import com.sina.shiye.ui.OfflineService;
import com.sina.shiye.ui.WboardApplication;
import com.sina.shiye.util.Configure;
import com.sina.shiye.util.Logger;
import com.sina.shiye.util.QueryParamsBuilder;
import com.sina.shiye.util.Util;
import com.sina.wboard.command.AccountTokenExchangeCommand;
import com.sina.wboard.command.LogArticleCommand;
import com.sina.wboard.command.PrivacyGetCommand;
import com.sina.wboard.command.PushAddCommand;
import com.sina.wboard.command.SectionGetCommand;
import com.sina.wboard.command.SectionSetCommand;
import com.sina.wboard.command.WeiboUserShowCommand;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.Message;
import com.sina.wboard.dataCenterDefine.SectionGetPostInfo;
import com.sina.wboard.dataCenterDefine.User;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录数据处理类
 */

public class AsyncLoginProcessor implements WeiboAuthListener
{
	private static final String TAG = AsyncLoginProcessor.class.getSimpleName();
	
	private Context mContext;
	
	private Activity mActivity;
	
	private LayoutInflater mLayoutInflater;
	
	private View mParentView;
	
	private PopupWindow mPopupWindow;
	
	private View mPopView;
	
	private Button mPopButton;
	
	/**
	 * The gsid from the most recent successful token exchange, saved with mUid as the logged-in
	 * user.
	 */
	private String mGsid;
	
	private RadioButton mNetRadioButton;
	
    private RadioButton mLocalRadioButton;
    
    /**
     * These three views are looked up again each time chooseSubscribedList inflates its dialog,
     * and that dialog's OK handler reads them.
     */
    private RadioGroup mRadioGroup;
    
	/**
	 * 操作码
	 */
	private int mActionCode;
	
	/**
	 * 数据
	 */
	private Object mData;
	
	/**
	 * The action code and data are set by the caller before login and passed back unchanged to the
	 * listeners, so the caller can tell which action prompted the login.
	 */
	private LoginUser mLoginUser;
	
	private String mCount;
	
	private boolean mShareState;
	
	/**
	 * Values for the blank token that showLoginView installs before each authorization.
	 */
	private static final int INIT_EXPIRE_TIME = 0;
	private static final String INIT_TOKEN = "";
	
	private Handler mUIHandler;
	
	private onLoginFinishedListener mListener;
	
	private onLoginAvatorFinishedListener mAvatorListener;
	
	private DataCenter mDataCenter;
	
	private Weibo mWeibo;
	
	/**
	 * Taken from the authorization bundle in onComplete. It must be set before the exchange result
	 * arrives, because that result saves it next to the gsid.
	 */
	private String mUid;
	
	private String mPsw;
	
	private String mActivityId;
	
	/**
	 * Each field holds only the last task started of its kind. Because every new query replaces
	 * mQueryTask, Destroy can reach only that one task.
	 */
	private QueryPrivacyStatusTask mPrivacyGetTask;
	
	private QueryDataTask mQueryTask;
	
	private UpdateDataTask mUpdateTask;
	
	/**
	 * Set in doInBackground by whichever task runs. Its initWithTarget result is what reaches the
	 * finish handlers.
	 */
	private TNF_Command mCommand;
	
	/**
	 * 用户登陆用的SsoHandler
	 */
	private SsoHandler mSsoHandler;
	
	private WboardApplication mWboardApplication;
	
	/**
	 * The inflater and mPopView must exist before init(), since init wraps mPopView in the popup
	 * and finds its button. mWeibo is needed later by showLoginView.
	 */
	public AsyncLoginProcessor(Context aContext, Activity aActivity)
	{
		mContext = aContext;
		mActivity = aActivity;
		mDataCenter = DataCenter.shareInstance();
		mLoginUser = new LoginUser();
		mUIHandler = new Handler();
		mActivityId = String.valueOf(mActivity.hashCode());
		mWboardApplication = (WboardApplication)mActivity.getApplication();
		mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPopView = mLayoutInflater.inflate(R.layout.vw_login_pop_view, null);
		init();
		mWeibo = Weibo.getInstance("YOUR_APP_KEY", "http://login.example/auth_call_back.php");
	}
	
	public void setParentView(View aParentView)
	{
		mParentView = aParentView;
	}
	
	public void setActionCode(int aCode)
	{
		mActionCode = aCode;
	}
	
	public int getActionCode()
	{
		return mActionCode;
	}
	
	public void setActionData(Object aData)
	{
		mData = aData;
	}
	
	public Object getActionData()
	{
		return mData;
	}
	
	public SsoHandler getSsoHandler()
	{
		return mSsoHandler;
	}
	
	public void setSsoHandler(SsoHandler aSsoHandler)
	{
		mSsoHandler = aSsoHandler;
	}
	
	public void setOnLoginFinishedListener(onLoginFinishedListener aListener)
	{
		mListener = aListener;
	}
	
	public void setOnLoginAvatorFinishedListener(onLoginAvatorFinishedListener aListener)
	{
		mAvatorListener = aListener;
	}
	
	/**
	 * setParentView must be called first, because the popup is anchored to mParentView. The top
	 * offset comes from Configure, which init() prepared with this activity.
	 */
	public void showPopWindow()
	{
		int top = Configure.getCurrrentTop();
		mPopupWindow.showAtLocation(mParentView, Gravity.TOP | Gravity.LEFT, 0, top);
	}
	
	/**
	 * Any token the Weibo instance held is replaced with an empty one expiring at 0. A fresh
	 * SsoHandler then authorizes, and the result arrives in onComplete, onError, onWeiboException
	 * or onCancel.
	 */
	public void showLoginView()
	{
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		accessToken.setExpiresTime(INIT_EXPIRE_TIME);
		accessToken.setToken(INIT_TOKEN);
		mWeibo.accessToken = accessToken;
		mSsoHandler = new SsoHandler(mActivity, mWeibo);
		mSsoHandler.authorize(this);
	}
	
	/**
	 * A public handler for finished queries keyed by token. Case 14 expects a list of model
	 * Section objects, and case 91 repeats the login steps of the exchange path.
	 */
	public void activityOnQueryComplete(int aToken, Object aValue)
	{
		switch(aToken)
		{
			case 88:
				if((aValue != null) && (aValue instanceof UserData))
				{
					UserData user = (UserData)aValue;
					String s = user.getAvatarLarge();
					if((s != null) && (!"".equals(s)))
					{
					}
				}
				break;
				
			case 14:
				if((aValue != null) && (aValue instanceof ArrayList))
				{
					ArrayList<Section> s_news = (ArrayList<Section>)aValue;
					LinkedList<String> s_myID2Sections = new LinkedList<String>();
					for(Section s_new: s_news)
					{						
						s_myID2Sections.add(s_new.getId());
					}
					Util.saveMySections(mContext, s_myID2Sections);
					// Only these three action codes are notified here. The others have either been
					// notified already at login or are notified from the sync dialog.
					if((getActionCode() == 102) || 
							(getActionCode() == 108) || 
							(getActionCode() == 1013))
					{
						mListener.onLoginSuccessFinished(getActionCode(), getActionData());
					}
					Toast.makeText(mContext, mContext.getString(R.string.sychronize_success), Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(mContext, mContext.getString(R.string.sychronize_failed), Toast.LENGTH_SHORT).show();
				}
				break;
				
			//登录成功
			case 91:
				if(aValue != null)
				{
					if(aValue instanceof String)
					{
						mGsid = (String)aValue;
						LoginUser dataUser = new LoginUser();
						dataUser.setGsid(mGsid);
						dataUser.setUid(mUid);
						Util.saveUser(mContext, dataUser);
						List<String> idList = Util.getDefaultSections(mContext);
						Util.saveMySections(mContext, (LinkedList<String>) idList);
						Intent intent = new Intent(mWboardApplication, OfflineService.class);
						mWboardApplication.stopService(intent);
						try												  
						{
							if(mActivity instanceof HomeActivity) 
							{
								((HomeActivity)mActivity).clearOfflineFragment();
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						bindGdidWithUid();	
						queryLargeAvator();
						logArticleMessage();
						mWboardApplication.setLoginState("user");
						// Action codes in this list are held back until later. For example, 109 is
						// notified when the sync dialog's OK is pressed, and 102 after sections
						// sync. Any other code, such as 103, is notified right away.
						if((getActionCode() != 102) &&
								(getActionCode() != 100) &&
								(getActionCode() != 108) &&
								(getActionCode() != 1012) &&
								(getActionCode() != 1011) &&
								(getActionCode() != 1010) &&
								(getActionCode() != 109) &&
								(getActionCode() != 1013))
						{
							mListener.onLoginSuccessFinished(getActionCode(), getActionData());
						}
						chooseSubscribedList();
						Intent broadIntent = new Intent();
						broadIntent.setAction("login_success");
						mContext.sendBroadcast(broadIntent);
					}
					else if(aValue instanceof ErrorMessage)
					{
						Toast.makeText(mContext, ((ErrorMessage)aValue).getErrMsg(), Toast.LENGTH_SHORT).show();
					}
					else 
					{
						Toast.makeText(mContext, R.string.network_connection_error, Toast.LENGTH_SHORT).show();	
					}
				}
				break;
				
			case 36:
				Util.setFirstLogin(mContext, false);
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * aFlag equal to 1 means the section upload succeeded. Any other value shows the failure
	 * toast.
	 */
	public void activityOnUpdateComplete(int aToken, Object aData, int aFlag)
	{
		switch(aToken)
		{
			case 11:
				if(aFlag == 1)
				{
					Toast.makeText(mContext, mContext.getString(R.string.sychronize_success), Toast.LENGTH_SHORT).show();
					
					//同步成功后，获取的数据处理
					List<String> idList = Util.getDefaultSections(mContext);
					// The cast requires Util.getDefaultSections to return a LinkedList. Any other
					// list type throws ClassCastException.
					Util.saveMySections(mContext, (LinkedList<String>) idList);
					if((getActionCode() == 102) || (getActionCode() == 108) || (getActionCode() == 1013))
					{
						mListener.onLoginSuccessFinished(getActionCode(), getActionData());
					}
				}
				else
				{
					Toast.makeText(mContext, mContext.getString(R.string.sychronize_failed), Toast.LENGTH_SHORT).show();
				}
				break;
				
			default:
				break;
		}
	}
	
	//登录成功后，各个接口的返回值
	private void onQueryTaskFinished(int aToken, Object aData, Object aResult)
	{
		// aResult must be the TNF_Command that the task returned. A null or other object fails
		// here, before any branch runs.
		Object ob = ((TNF_Command)aResult).getResult();
		
		// The command class tells which request finished: 91 gives the token exchange, 21249 push
		// binding, 14 section get, and 88 user show. Token 53 gives LogArticleCommand, which
		// matches no branch.
		if(aResult instanceof AccountTokenExchangeCommand)
		{
			if(ob instanceof String)
			{
				mGsid = (String)ob;
				LoginUser dataUser = new LoginUser();
				dataUser.setGsid(mGsid);
				dataUser.setUid(mUid);
				Util.saveUser(mContext, dataUser);
				
				//将用户uid和gsid存到数据中心
				Util.setDataCenterUser(dataUser);
				
				List<String> idList = Util.getDefaultSections(mContext);
				Util.saveMySections(mContext, (LinkedList<String>) idList);
				Intent intent = new Intent(mWboardApplication, OfflineService.class);
				mWboardApplication.stopService(intent);
				try												  
				{
					if(mActivity instanceof HomeActivity) 
					{
						((HomeActivity)mActivity).clearOfflineFragment();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				bindGdidWithUid();	
				// This path asks for the privacy state, whereas activityOnQueryComplete asks for
				// the large avatar at this point.
				getPrivacyState();
				logArticleMessage();
				mWboardApplication.setLoginState("user");
				// Codes held back here are notified later: 102, 100, 108 and 1013 after the
				// section download, and 1010, 1011, 1012 and 109 when the dialog's OK is pressed.
				// A code such as 103 is notified now and again after a sync.
				if((getActionCode() != 102) &&
						(getActionCode() != 100) &&
						(getActionCode() != 108) &&
						(getActionCode() != 1012) &&
						(getActionCode() != 1011) &&
						(getActionCode() != 1010) &&
						(getActionCode() != 109) &&
						(getActionCode() != 1013))
				{
					mListener.onLoginSuccessFinished(getActionCode(), getActionData());
				}
				// The dialog runs after the listener call, so the user picks the sync direction
				// only after the caller has been told.
				chooseSubscribedList();				
				Intent broadIntent = new Intent();
				broadIntent.setAction("login_success");
				mContext.sendBroadcast(broadIntent);
			}
			else if(ob instanceof ErrorMsg)
			{
				Toast.makeText(mContext, R.string.network_connection_error, Toast.LENGTH_SHORT).show();
			}
		}
		else if(aResult instanceof PushAddCommand)
		{
		}
		else if(aResult instanceof SectionGetCommand)
		{
			if(ob instanceof List)
			{
				// The raw list is cast to ArrayList, so the command must return that concrete
				// type. Only each section's id is kept, in the order the server gave.
				ArrayList<com.sina.wboard.dataCenterDefine.Section> sections = (ArrayList<com.sina.wboard.dataCenterDefine.Section>)ob;
				LinkedList<String> s_myID2Sections = new LinkedList<String>();
				for(com.sina.wboard.dataCenterDefine.Section s_new: sections)
				{						
					s_myID2Sections.add(s_new.getId_());
				}
				Util.saveMySections(mContext, s_myID2Sections);
				if((getActionCode() == 102) || 
						(getActionCode() == 100) || 
						(getActionCode() == 108) || 
						(getActionCode() == 1013) ||
						(getActionCode() == 103))
				{
					mListener.onLoginSuccessFinished(getActionCode(), getActionData());
				}
				Toast.makeText(mContext, mContext.getString(R.string.sychronize_success), Toast.LENGTH_SHORT).show();
			}
			else if(ob instanceof ErrorMsg)
			{
				Toast.makeText(mContext, mContext.getString(R.string.sychronize_failed), Toast.LENGTH_SHORT).show();
			}
		}
		else if(aResult instanceof WeiboUserShowCommand)
		{
			// Only action codes 102 and 108 care about the avatar. The avatar listener must have
			// been set for them.
			if(ob instanceof User)
			{				
				if((getActionCode() == 102) || (getActionCode() == 108))
				{
					mAvatorListener.onLoginAvatorFinished(getActionCode(), getActionData());
				}
			}
			else if(ob instanceof ErrorMsg)
			{
			}
		}
	}

	//设置的各个版块结果的反馈
	private void onUpdateTaskFinished(int aToken, Object aData, Object aResult)
	{
		// As with queries, the task result must be the command itself, and its getResult holds
		// either a Message or an ErrorMsg.
		Object ob = ((TNF_Command)aResult).getResult();

		if(aResult instanceof SectionSetCommand)
		{
			if(ob instanceof Message)
			{
				Toast.makeText(mContext, mContext.getString(R.string.sychronize_success), Toast.LENGTH_SHORT).show();
				// A successful upload stores the default section list as the user's sections, the
				// same list that was sent.
				List<String> idList = Util.getDefaultSections(mContext);
				Util.saveMySections(mContext, (LinkedList<String>) idList);
				if((getActionCode() == 102) || 
						(getActionCode() == 108) || 
						(getActionCode() == 1013) ||
						(getActionCode() == 103))
				{
					mListener.onLoginSuccessFinished(getActionCode(), getActionData());
				}
			}
			else if(ob instanceof ErrorMsg)
			{
				Toast.makeText(mContext, mContext.getString(R.string.sychronize_failed), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Only tasks still RUNNING are cancelled, and their onPostExecute does not run. Clearing
	 * mListener drops the caller's reference.
	 */
	public void Destroy()
	{
		if((mQueryTask != null) && (mQueryTask.getStatus() == AsyncTask.Status.RUNNING)){
			mQueryTask.cancel(true);
		}
		if((mUpdateTask != null) && (mUpdateTask.getStatus() == AsyncTask.Status.RUNNING)){
			mUpdateTask.cancel(true);
		}
		if((mPrivacyGetTask != null) && (mPrivacyGetTask.getStatus() == AsyncTask.Status.RUNNING)){
			mPrivacyGetTask.cancel(true);
		}
		mListener = null;
	}
	
	@Override
	public void onCancel()
	{
	}

	/**
	 * Called with the SSO result bundle. The uid is stored before the exchange starts, so that it
	 * is set when the gsid comes back.
	 */
	@Override
	public void onComplete(Bundle values)
	{
		// 从 Bundle 中解析 Token
        String token = values.getString("access_token");
        //记录  ExpiresIn
        String expiresIn = values.getString("expires_in");
        //记录uid
        mUid = values.getString("uid");
        getGsidFromNetwork(token);
        // The exchange was already queued, so clearing cookies here does not delay it.
        Util.clearCookies(mContext);
	}

	@Override
	public void onError(WeiboDialogError error)
	{
		Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onWeiboException(WeiboException exception)
	{
		Toast.makeText(mContext, exception.getMessage(), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds a dialog with network and local radio choices. OK with network downloads the server's
	 * sections with force_init 1. OK with local uploads the default sections. OK with neither
	 * checked syncs nothing.
	 */
	public void chooseSubscribedList()
	{
		AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(mContext);
		alertbBuilder.setTitle(mContext.getString(R.string.account_sychronize));
        
		View view = mLayoutInflater.inflate(R.layout.vw_synchronized_view, null);

		mRadioGroup = (RadioGroup)view.findViewById(R.id.synchronize_radio_group);
		mNetRadioButton = (RadioButton)view.findViewById(R.id.synchronize_size_radio_network);
		mLocalRadioButton = (RadioButton)view.findViewById(R.id.synchronize_size_radio_local);

		alertbBuilder.setView(view);
		
		alertbBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if(mRadioGroup.getCheckedRadioButtonId() == mNetRadioButton.getId())
				{
					querySectionGet(1);
				}
				else if(mRadioGroup.getCheckedRadioButtonId() == mLocalRadioButton.getId())
				{
					querySectionSet();
				}
				dialog.cancel();
				// These four codes were held back at login and are notified on OK whatever the
				// choice. Cancel notifies nobody.
				if((getActionCode() == 1012) || (getActionCode() == 1011) ||
						(getActionCode() == 1010) || (getActionCode() == 109))
				{
					mListener.onLoginSuccessFinished(getActionCode(), getActionData());
				}
			}
		});
		
		alertbBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		
		alertbBuilder.create();
		
		alertbBuilder.show();
	}
	
	/**
	 * The popup is focusable and dismisses on outside touches. The background drawable is set
	 * along with setOutsideTouchable. The button closes the popup and then starts authorization.
	 */
	private void init()
	{
		Configure.init(mActivity);
		mPopupWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setAnimationStyle(R.style.LoginWindowEnter);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopButton = (Button)mPopView.findViewById(R.id.vw_login_pop_button);
		mPopButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mPopupWindow.dismiss();
				showLoginView();
			}
		});
	}
	
	/**
	 * forceInit goes into the request as its string form, so 1 becomes "1". A null target id is
	 * sent. The result comes back as token 14.
	 */
	private void querySectionGet(int forceInit)
	{
		Logger.UI.debug("query section get+++");
		QueryParamsBuilder builder = new QueryParamsBuilder();
		builder.add("force_init", String.valueOf(forceInit));
		String[] params = builder.getParams();
		new Bundle().putStringArray("params", params);
		SectionGetPostInfo param = new SectionGetPostInfo();
		param.setForce_init(String.valueOf(forceInit));
		param.setTarget_id(null);
		mQueryTask = new QueryDataTask();
		mQueryTask.execute(Integer.valueOf(14), param);
	}
	
	/**
	 * Token 21249 runs PushAddCommand with the client id as its target, linking this device id to
	 * the new login.
	 */
	private void bindGdidWithUid()
	{
		Bundle data = new Bundle();
		data.putString("gdid", ConstantData.CLIENT_ID);
		mQueryTask = new QueryDataTask();
		mQueryTask.execute(Integer.valueOf(21249), ConstantData.CLIENT_ID);
	}
	
	/**
	 * Uploads the default section list, not a list the user edited, and needs that list to be a
	 * LinkedList.
	 */
	private void querySectionSet()
	{
		Logger.UI.debug("update section set::::");
		List<String> idList = Util.getDefaultSections(mContext);
		updateSectionSet((LinkedList<String>) idList);
	}
	
	/**
	 * The command receives a new ArrayList copy of the ids, so later changes to idList do not
	 * reach the running task.
	 */
	private void updateSectionSet(List<String> idList)
	{
		StringBuilder sb = new StringBuilder();
		for(String id: idList)
		{
			sb.append(id).append(",");
		}
		String[] sArray = {"list", sb.toString()};
		new Bundle().putStringArray("params", sArray);
		mUpdateTask = new UpdateDataTask();
		ArrayList<String> aList = new ArrayList<String>();
		aList.addAll(idList);
		mUpdateTask.execute(Integer.valueOf(11), aList);
	}
	
	private void queryLargeAvator()
	{
		mQueryTask = new QueryDataTask();
		mQueryTask.execute(Integer.valueOf(88), mUid);
	}
	
	/**
	 * Token 91 runs AccountTokenExchangeCommand with the raw access token. Its result, a gsid
	 * String or an ErrorMsg, is handled in onQueryTaskFinished.
	 */
	private void getGsidFromNetwork(String access_token)
	{
		new Bundle().putString("access_token", access_token);
		mQueryTask = new QueryDataTask();
		mQueryTask.execute(Integer.valueOf(91), access_token);
	}
	
	private void getPrivacyState()
	{
		mPrivacyGetTask = new QueryPrivacyStatusTask();
		// Token 18 is read but not used for a choice: this task always builds PrivacyGetCommand,
		// with a null target.
		mPrivacyGetTask.execute(Integer.valueOf(18), null);
	}
	
	private void logArticleMessage()
	{
		// Logs a login event as an article view with section and article id "-1" and the current
		// time. If a put fails, the trace is printed and the partly filled object is sent anyway.
		JSONObject object = new JSONObject();
		try
		{
			object.put("section_id", "-1");
			object.put("id", "-1");
			object.put("time", Util.getCurrentTime());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		mQueryTask = new QueryDataTask();
		// The token 53 selects LogArticleCommand, with the JSON object as its target.
		mQueryTask.execute(Integer.valueOf(53), object);
	}
	
	/**
	 * doInBackground runs off the UI thread and only builds and runs the command. onPostExecute
	 * runs on the UI thread, which is why the finish handler can show toasts.
	 */
	private class UpdateDataTask extends AsyncTask<Object, Void, Object>
	{
		private int token;
		
		private Object data;
		
		private IProcessor processor;
		
		@Override
		protected Object doInBackground(Object... params)
		{
			// params[0] must be an Integer token and params[1] the command target. They are kept
			// in fields so onPostExecute can pass them on.
			token = (Integer)params[0];
			data = params[1];
			switch(token)
			{
				case 11:
					mCommand = new SectionSetCommand(mWboardApplication);
					break;
				default:
					break;
			}
			return mCommand.initWithTarget(data);
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			onUpdateTaskFinished(token, data, result);
		}
		
		@Override
		protected void onCancelled() 
		{
			super.onCancelled();
		}
	}
	
	/**
	 * Its switch is the one place that maps a query token to a command class. Adding a request
	 * means adding a case here and a branch in onQueryTaskFinished.
	 */
	private class QueryDataTask extends AsyncTask<Object, Void, Object>
	{
		private int token;
		
		private Object data;
		
		private IProcessor processor;
		
		@Override
		protected Object doInBackground(Object... params)
		{
			// params[0] must be an Integer token and params[1] the command target. They are kept
			// in fields so onPostExecute can pass them on.
			token = (Integer)params[0];
			data = params[1];
			switch(token)
			{
				case 88:
					mCommand = new WeiboUserShowCommand(mWboardApplication);
					break;
					
				case 21249:
					mCommand = new PushAddCommand(mWboardApplication);
					break;
					
				case 91:
					mCommand = new AccountTokenExchangeCommand(mWboardApplication);
					break;
					
				case 14:
					mCommand = new SectionGetCommand(mWboardApplication);
					break;
					
				case 53:
					mCommand = new LogArticleCommand(mWboardApplication);
					break;
				default:
					break;
			}
			return mCommand.initWithTarget(data);
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			onQueryTaskFinished(token, data, result);
		}
		
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}
	}
	
	/**
	 * Runs the privacy query on its own task, so that it does not replace mQueryTask.
	 */
	private class QueryPrivacyStatusTask extends AsyncTask<Object, Void, Object>
	{
		private int token;
		
		private Object data;
		
		@Override
		protected Object doInBackground(Object... params)
		{
			token = (Integer)params[0];
			data = params[1];
			mCommand = new PrivacyGetCommand(mWboardApplication);
			return mCommand.initWithTarget(data);
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Receives the caller's action code and data once the step chosen for that code is done.
	 */
	public interface onLoginFinishedListener
	{
		void onLoginSuccessFinished(int aActionCode, Object aData);
	}
	
	/**
	 * Called when the user show request returns a User, and only for action codes 102 and 108.
	 */
	public interface onLoginAvatorFinishedListener
	{
		void onLoginAvatorFinished(int aActionCode, Object aData);
	}
}
