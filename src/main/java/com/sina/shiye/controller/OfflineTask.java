/*
 * Downloads one section's content for offline reading: it fetches the section's timeline, stores
 * it in the database, queues image downloads through TaskController, then fetches and stores each
 * article one by one. For dynamic sections it first fetches every article id and lets DataCenter
 * choose the next batch to request. Progress and outcome go to mListener: OFFLINE_TASK_ONE_ARTICLE
 * for each stored article, OFFLINE_TASK_ONE_SECTION at the end, or OFFLINE_INTERRUPT_SECTION
 * whenever a check, request or parse fails. Every bundle carries section_id. setDownloadItem must
 * be called before run, since item is read throughout startDownload.
 */
package com.sina.shiye.controller;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.shiye.model.Content;
import com.sina.shiye.model.ContentPicture;
import com.sina.shiye.model.DownloadItem;
import com.sina.shiye.model.LoginUser;
import com.sina.shiye.net.NetEngine;
import com.sina.shiye.net.NetUtil;
import com.sina.shiye.ui.OfflineService;
import com.sina.shiye.ui.SplashActivity;
import com.sina.shiye.util.QueryParamsBuilder;
import com.sina.shiye.util.Util;
import com.sina.wboard.controller.FileManager;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.dataCenterDefine.DynamicSectionStatus;
import com.sina.wboard.dataCenterDefine.Status;
import com.sina.wboard.dataCenterDefine.UpdateSection;
import com.sina.wboard.db.DatabaseProvider;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineTask extends ATask{
	
	private static final String DOWNLOAD_WEIBO = "weibo";  // offline download setting
	private static final String DOWNLOAD_PIC   = "photo";
	private static final String DOWNLOAD_DEFAULT= "default";  // offline download setting
	
	private DatabaseProvider mProvider;	
	private Context mContext;
	private NetEngine mNetEngine;
	private TaskController mTaskController;
	private String mSectionId="";
	private DownloadItem item;
	public DataCenter mDataCenter;

	private String mUid, mGsid;
	public final static String OFFLINE="_offline";
	
	/**
	 * Result codes passed as the first argument of the listener's OnTaskFinished; within this task
	 * only 203, 206 and 208 are sent.
	 */
	public static final int OFFLINE_TASK_ONE_SECTION = 203;
	public static final int OFFLINE_GET_MESSAGEINFO = 205;
	public static final int OFFLINE_INTERRUPT_SECTION = 206;
	public static final int OFFLINE_STOP_DOWNLOAD = 207;
	public static final int OFFLINE_TASK_ONE_ARTICLE = 208;
	
	/**
	 * Number of entries requested per section in the "update" call, sent as the string "12".
	 */
	public static final int ITEM_COUNT = 12;
	
	/**
	 * The user's uid and gsid are read once here; with no logged-in user both stay null and are
	 * passed as null to every request parameter builder.
	 */
	public OfflineTask(Context context) {	
		super();
		setPriority(10);
		mContext = context;
		mProvider = DatabaseProvider.getInstance(mContext);
		mNetEngine = NetEngine.getNetInstance(mContext);
		mTaskController = TaskController.getInstance(context);
		mDataCenter = DataCenter.shareInstance();
		setPriority(2);
		LoginUser user = Util.getUser(context);
		if(user != null) {
			mUid = user.getUid();
			mGsid = user.getGsid();
		}
	}	
	
	public void setDownloadItem(DownloadItem item) {
		this.item = item;
	}
	
	@Override
	public void run() {
		
	}
	
	@Override
	public void run(HttpClient client) {	
		if(OfflineService.getCurState() == 0 || mListener == null)
			return;		
		startDownload(item);
	}
	
	public void startDownload(DownloadItem item) {
		// In service mode the download needs Wi-Fi; otherwise the section is reported interrupted
		// before any request is made.
		if ("service_on".equals(SplashActivity.mServiceState) && !Util.isWifi(mContext)) {
			Bundle bundle = new Bundle();
			bundle.putString("section_id", item.sectionid);
			mListener.OnTaskFinished(OFFLINE_INTERRUPT_SECTION,this, bundle);
			return;
		}	
		try {
			
			String response = "";
			 
			String displayType = null;			
			ArrayList<String> idList = new ArrayList<String>();
			ArrayList<UpdateSection> mUpdateArr=new ArrayList<UpdateSection>();
			ArrayList<Status> sectionList = null;
			UpdateSection mUpdates=null;
			String section_id=item.sectionid;
			boolean lastPic=false;
			String firstMIdPic="";
			String dynamic = item.section.getDynamic();
	
			if(!item.isCancel()){
				// Only a dynamic value of exactly "1" takes the dynamic path; null, empty or any
				// other value uses the plain update request.
				if(!TextUtils.isEmpty(dynamic) && "1".equals(dynamic)) {
					// 获取动态section所有文章ID的url
					String[] updateParams = new String[] {"section_id", item.sectionid,
							"count", "200"};
					
					// Base parameters come from generateCommentPostParams; the flat array is then
					// appended pairwise, even index as name and odd index as value, e.g.
					// ("section_id", id) and ("count", "200").
					List<NameValuePair> postParams = 
						NetUtil.generateCommentPostParams(mContext, 
								"update_article_id", mUid, mGsid);
					for(int i=0; i<updateParams.length; i=i+2) {
						postParams.add(new BasicNameValuePair(updateParams[i], updateParams[i+1]));
					}
					// 请求服务器获取动态section所有文章ID列表
					String responseStr = NetUtil.openUrlWithParams(
											mContext, "update_article_id", postParams, null);
					// An empty body or any response that is not a JSON object ends the section as
					// interrupted.
					if (!com.sina.wboard.util.Util.isJsonObject(responseStr)) {
						// 保存中断信息	
						Bundle bundle = new Bundle();
						bundle.putString("section_id", item.sectionid);
						mListener.OnTaskFinished(OFFLINE_INTERRUPT_SECTION,this,bundle);
						return;
					}
					JSONObject responseObj = new JSONObject(responseStr);

					JSONArray articleIdArray = null;
					ArrayList<String> articleIdList = null;// 文章id列表
					// Without a non-blank id_list the section is interrupted, whether or not the
					// server sent a status field.
					if (responseObj.optString("id_list").trim().length() > 0) {
						articleIdArray = new JSONArray(responseObj.optString("id_list"));
					} else {
						if (responseObj.optString("status").trim().length() > 0) {
							// 保存中断信息
								Bundle bundle = new Bundle();
								bundle.putString("section_id", item.sectionid);
								mListener.OnTaskFinished(OFFLINE_INTERRUPT_SECTION,this,bundle);
								return;
						} else {
							// 保存中断信息
							Bundle bundle = new Bundle();
							bundle.putString("section_id", item.sectionid);
							mListener.OnTaskFinished(OFFLINE_INTERRUPT_SECTION,this,bundle);
							return;
						}
					}
				

					articleIdList = new ArrayList<String>();
					for (int i = 0; i < articleIdArray.length(); i++) {
						articleIdList.add(articleIdArray.getString(i));
					}
					
					// The full id list is registered with DataCenter first, so that
					// getNextDynamicArticleList can return the next batch; those ids go out as
					// id_list with count 12.
					DataCenter.shareInstance().addOneDynamicSectionStatus(item.sectionid, articleIdList);
					
					ArrayList<String> maxIdList = DataCenter.shareInstance().getNextDynamicArticleList(item.sectionid);
					// 获取动态section文章离线数据的url
					// 把当前Item以JSONObject方式组装
					JSONObject object = new JSONObject();
					object.put("section_id", item.sectionid);
					object.put("count", String.valueOf(ITEM_COUNT));
					object.put("id_list", com.sina.wboard.util.Util.arraylistToString(maxIdList));
						
					JSONArray array = new JSONArray();
					array.put(object);
					
					// Dynamic sections ask for img_size 2, while plain sections ask for 1; the
					// other flags match.
					String[] params = new String[] {"update_list", array.toString(),
										"del_text", "1", "pic_list", "1", "html","2","img_size","2"};
					
					List<NameValuePair> updatePostParams = 
						NetUtil.generateCommentPostParams(mContext, 
								"update", mUid, mGsid);
					for(int i=0; i<params.length; i=i+2) {
						updatePostParams.add(new BasicNameValuePair(params[i], params[i+1]));
					}
					// 请求取动态离线数据
					response = NetUtil.openUrlWithParams(
											mContext, "update", updatePostParams, null);

				} else {
					JSONObject object = new JSONObject();
					object.put("section_id", item.sectionid);
					object.put("count", String.valueOf(ITEM_COUNT));
						
					JSONArray array = new JSONArray();
					array.put(object);
					
					String[] params = new String[] {"update_list", array.toString(),
										"del_text", "1", "pic_list", "1", "html","2","img_size","1"};
			
					List<NameValuePair> postParams = 
						NetUtil.generateCommentPostParams(mContext, 
								"update", mUid, mGsid);
					for(int i=0; i<params.length; i=i+2) {
						postParams.add(new BasicNameValuePair(params[i], params[i+1]));
					}
					// 请求取离线数据
					response = NetUtil.openUrlWithParams(
											mContext, "update", postParams, null);
				}
							
				// Only the first UpdateSection's timeline is used. If the response is not a JSON
				// array, sectionList stays null and the next check interrupts the section.
				if(com.sina.wboard.util.Util.isJsonArray(response)) {
					UpdateSection tempUp;

					JSONArray array = new JSONArray(response);
					for(int i=0; i<array.length(); i++) {
						tempUp = new UpdateSection(array.getJSONObject(i));
						mUpdateArr.add(tempUp);
					}
					
					sectionList =  mUpdateArr.get(0).getTimeline();					
				}
				if(sectionList == null || sectionList.isEmpty()) {
					Bundle bundle = new Bundle();
					bundle.putString("section_id", item.sectionid);
					mListener.OnTaskFinished(OFFLINE_INTERRUPT_SECTION,this,bundle);
					return;
				}

				// Picks the image URL of the first status whose article has an image; it is queued
				// for download after the main loop.
				for(Status status : sectionList) {
					if(status.getArticle() != null && status.getArticle().getImage() != null) {
						firstMIdPic = status.getArticle().getImage().getUrl();
						break;
					}
				}

				
				boolean isFirstPic = false;
				for(int m=0;m < sectionList.size();m++){

					// Connectivity is checked before each status. A drop midway returns before the
					// database is touched, but picture tasks already pushed stay queued.
					if(!Util.isNetworkConnected(mContext)){

						Bundle bundle = new Bundle();
						bundle.putString("section_id", item.sectionid);
						if(mListener!=null){
							mListener.OnTaskFinished(OFFLINE_INTERRUPT_SECTION,this,bundle);
						}
						
						return;
					}
					Status status = sectionList.get(m);
					// idList keeps status ids in timeline order; it drives the per-article
					// requests and is written to the section plist at the end.
					idList.add(status.getId_());
					String imageUrl = null;
					// Article statuses use the first pic_list entry as their image; every other
					// type uses its image URL. A null type throws, and the outer catch reports the
					// section as interrupted.
					if(status.getType().equals("article")) {
						if(status.getArticle() != null) {
							if(status.getArticle().getPic_list() != null && 
									status.getArticle().getPic_list().size() > 0) {
								imageUrl = status.getArticle().getPic_list().get(0);
								if(!DOWNLOAD_WEIBO.equals(displayType) && !isFirstPic) {
									isFirstPic = true;
								}
							}						
						}
					} else {					
						if(status.getImage() != null) {
							if(status.getImage().getUrl()!=null){
								imageUrl = status.getImage().getUrl();
								
							}
						}
					}
				
					if(!TextUtils.isEmpty(imageUrl)) {
						// Timeline images are queued with the section id, whereas article images
						// further down are queued with an empty id.
						SaveOffLinePics task = new SaveOffLinePics(item.sectionid, imageUrl, mContext, false);
						mTaskController.pushTask(task);
					}
				}	
				if(!TextUtils.isEmpty(firstMIdPic)) {
					SaveOffLinePics task = new SaveOffLinePics(item.sectionid, firstMIdPic, mContext, false);
					mTaskController.pushTask(task);
				}
				// Clearing before inserting replaces the stored timeline instead of appending to
				// it.
				mProvider.clearSectionDB(item.sectionid);
				mProvider.insertStatusList(item.sectionid,sectionList);

				

				// One article_timeline request per id, with max_id set to that id and count "1";
				// an idList of [a, b] makes two requests.
				for(int i = 0; i < idList.size(); i++) {
					JSONArray newsItemArr = new JSONArray();
					
					// 把当前Item以JSONObject方式组装
					JSONObject object = new JSONObject();
					object.put("section_id", item.sectionid);
					object.put("max_id", idList.get(i));
					object.put("count", "1");
					
					JSONArray array = new JSONArray();
					array.put(object);
					
					QueryParamsBuilder mBuilder = new QueryParamsBuilder();
					mBuilder.add("update_list", array.toString());
					
					List<NameValuePair> postParams = 
						NetUtil.generateCommentPostParams(mContext, 
								"article_timeline", mUid, mGsid);
					String[] params = mBuilder.getParams();
					for (int j = 0; j < params.length; j += 2) {
						String name = params[j];
						String value = params[j + 1];
						postParams.add(new BasicNameValuePair(name, value));
					}
					// 请求取离线数据
					String articleText = NetUtil.openUrlWithParams(mContext, 
												"article_timeline", postParams, null);
					
					if(com.sina.wboard.util.Util.isJsonArray(articleText)) {
						UpdateSection tempUp;
						ArrayList<UpdateSection> articleUpdateArr = new ArrayList<UpdateSection>();
						JSONArray array2 = new JSONArray(articleText);
						// newsItemArr is parsed directly from the raw "timeline" string of the
						// first element, separately from the UpdateSection objects built below.
						newsItemArr = new JSONArray(array2.getJSONObject(0).optString("timeline"));
						for(int j=0; j<array2.length(); j++) {
							tempUp = new UpdateSection(array2.getJSONObject(j));
							articleUpdateArr.add(tempUp);
						}						
						mUpdates=articleUpdateArr.get(0);
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("section_id", item.sectionid);
						mListener.OnTaskFinished(OFFLINE_INTERRUPT_SECTION,this,bundle);
						return;
					}
					
					if (mUpdates != null) {
						// An empty article timeline also interrupts the whole section at this id.
						if(mUpdates.getTimeline() == null ||  
								mUpdates.getTimeline().size() == 0) {
							Bundle bundle = new Bundle();
							bundle.putString("section_id", item.sectionid);
							mListener.OnTaskFinished(OFFLINE_INTERRUPT_SECTION,this,bundle);
							return;
						}
						
						
						for (int j = 0; j < newsItemArr.length(); j++) {
							String mID;
							JSONObject article = newsItemArr.getJSONObject(j);
							mID = article.optString("id");

							try {
								// Constructing a Status only validates the JSON; if it throws,
								// this article is skipped and the error printed, yet the listener
								// is still told an article finished.
								new Status(article.toString());
								mProvider.insertArticle(section_id,mID,article.toString(), false);
							} catch (Exception e) {
								e.printStackTrace();
							}
							Bundle _bundle = new Bundle();
							// position is the index in idList, so every entry returned for one id
							// reports the same position.
							_bundle.putInt("position", i);
							_bundle.putString("section_id", item.sectionid);
							mListener.OnTaskFinished(OFFLINE_TASK_ONE_ARTICLE,this,_bundle);
							
						}	
					

					

						// Only the first timeline entry's images are queued: the mid-size URLs of
						// its content picture list, else its own image, else the image of its rt
						// status.
						if(mUpdates.getTimeline().get(0).getArticle()!=null){
							//如果是图文
							if(mUpdates.getTimeline().get(0).getArticle().getContent()!=null){
								String contentStr = mUpdates.getTimeline().get(0).getArticle().getContent();
								Content content = null;
								try {
									content = new Content(contentStr);
								} catch (Exception e) {
									e.printStackTrace();
								}
								if(content != null) {
									// 把图集的所有图片存起来
									if(content.getPicList() != null && !content.getPicList().isEmpty()) {
										for(ContentPicture cp : content.getPicList()) {
											String url = cp.getMidUrl();
											SaveOffLinePics task = new SaveOffLinePics("", url, mContext, false);
											mTaskController.pushTask(task);
										}
									}									
								}
							}
						}else if(mUpdates.getTimeline().get(0).getImage()!=null){
							//纯图（group)
							if(mUpdates.getTimeline().get(0).getImage().getUrl()!=null){
								String url=mUpdates.getTimeline().get(0).getImage().getUrl();
								SaveOffLinePics task = new SaveOffLinePics("", url, mContext, false);
								mTaskController.pushTask(task);
							}
						}else if(mUpdates.getTimeline().get(0).getRt() != null) {
							if(mUpdates.getTimeline().get(0).getRt().getImage() != null &&
									mUpdates.getTimeline().get(0).getRt().getImage().getUrl() != null) {
								String url = mUpdates.getTimeline().get(0).getRt().getImage().getUrl();
								SaveOffLinePics task = new SaveOffLinePics("", url, mContext, false);
								mTaskController.pushTask(task);
							}
						}					
					}
				}
				
				String dynamicString = item.section.getDynamic();
				if(!TextUtils.isEmpty(dynamicString) && dynamicString.equals("1")) {
					// The next update is due at now plus 1,200,000 ms, i.e. 20 minutes. Dynamic
					// sections keep it on the status registered earlier in this run; other
					// sections keep it through setSectionUpdateTime.
					DynamicSectionStatus dynamicSectionStatus = DataCenter.shareInstance().getOneDynamicSectionStatus(item.sectionid);
					dynamicSectionStatus.setTime(String.valueOf(System.currentTimeMillis() + 1200000L));				
				} else {
					mDataCenter.setSectionUpdateTime(item.sectionid, String.valueOf(System.currentTimeMillis() + 1200000L));
				}
				// Saves the fetched status ids, joined by arraylistToString, under the section's
				// plist path.
				com.sina.wboard.util.Util.writeToInternalStorage(FileManager.getSectionPlistPath(section_id), com.sina.wboard.util.Util.arraylistToString(idList));
				Bundle bundle = new Bundle();
				bundle.putString("section_id", item.sectionid);
				if(mListener != null) {
					if(!lastPic){
						mListener.OnTaskFinished(OFFLINE_TASK_ONE_SECTION,this,bundle);
					}else{
						mListener.OnTaskFinished(OFFLINE_INTERRUPT_SECTION,this,bundle);
					}
				}
			}
		} catch(Exception e) {
			//保存中断信息
			Bundle bundle = new Bundle();
			// Any exception, such as a JSON parse error or a null field, ends with the section
			// reported as interrupted.
			bundle.putString("section_id", item.sectionid);
			mListener.OnTaskFinished(OFFLINE_INTERRUPT_SECTION,this,bundle);
		}
	}
}
