/*
 * Fetches a section's media cards from the server and parses them into MediaCardListData. start
 * keeps the params and section id in fields because the response and failure handlers depend on
 * the page and count. Those two values decide whether a reply is cached, whether it is compared
 * with the cache to detect new content, and whether a network failure can fall back to the cache.
 * A reply is treated as data when "card_list" is non-blank, and as a server error when it has only
 * a non-blank "status".
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.FileManager;
import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.MediaCardArticle;
import com.sina.wboard.dataCenterDefine.MediaCardData;
import com.sina.wboard.dataCenterDefine.MediaCardListData;
import com.sina.wboard.dataCenterDefine.WeiboMediaParams;
import com.sina.wboard.util.Util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboMediaCardCommand extends TNF_Command {
	private PostInfoGeneration postInfo;
	/**
	 * Read again by both handlers for page and count, so it must be set by start before any reply
	 * arrives.
	 */
	private WeiboMediaParams params;
	private String mSectionId;
	public WeiboMediaCardCommand(Context context) {
		super(context);
		postInfo = PostInfoGeneration.shareInstance();
	}
	@Override
	protected Object start(Object requestParams) {
		List<NameValuePair> param;
		ErrorMsg err = new ErrorMsg();
		if (requestParams == null || !(requestParams instanceof WeiboMediaParams)) {
			err.setErrMsg("unknown_input_param");
			setResult(err);
		} else {
			params= (WeiboMediaParams)requestParams;
			if (dataCenter.isStringNull(params.getSection_id()) || dataCenter.isStringNull(params.getMedia_uid())) {
				err.setErrMsg("unknown_input_param");
				setResult(err);
			} else {
				mSectionId = params.getSection_id();
				param = postInfo.generateWeiboMediaCardParams(mContext,params);
				super.postToUrl(null, param);
			}
		}
		return this;
	}
	
	@Override
	protected void handleResponseData(Object result) {
		ErrorMsg error = new ErrorMsg();
		String response = (String)result;
		try {
			if (Util.isJsonObject(response)) {
				JSONObject saj = new JSONObject(response);
				// optString returns "" for a missing key, so this passes whenever "card_list"
				// exists and prints as non-blank text; an empty JSON array prints as "[]" and
				// still passes.
				if (saj.optString("card_list").trim().length() > 0) {
					// only the first page of three cards is cached locally
					if (params.getPage() == 1 && params.getCount() == 3) {
						Util.writeToInternalStorage(FileManager.getMediaCardIndex(mSectionId), response);
					}
					MediaCardListData mediaCard = new MediaCardListData(saj);
					// a single-card probe is compared with the cached first article to detect new content
					if (params.getPage() == 1 && params.getCount() == 1) {
						// The count-1 probe never writes the cache, so this read sees the last
						// three-card page and not the reply being checked.
						String media_card_local = Util.readFromInternalStorage(FileManager.getMediaCardIndex(mSectionId));
						if (!dataCenter.isStringNull(media_card_local)) {
							try {
								MediaCardListData local = new MediaCardListData(media_card_local);
								// Takes the first article of the first card; an empty list or an
								// unexpected element type throws and is caught below.
								MediaCardArticle articleLocal = (MediaCardArticle) ((MediaCardData) local.getCardList().get(0)).getArticleList().get(0);
								String id_local = articleLocal.getId();
								String id_new = ((MediaCardArticle) ((MediaCardData) mediaCard.getCardList().get(0)).getArticleList().get(0)).getId();
								// Example: a cached first id "a1" with a new id "a1" gives
								// no_data_update; a new id "a2" returns the new list.
								if (!id_local.equals(id_new)) {
									setResult(mediaCard);
								} else {
									error.setErrMsg("no_data_update");
									setResult(error);
								}
							} catch (Exception e) {
								setResult(mediaCard);
							}
						} else {
							setResult(mediaCard);
						}
					} else {
						setResult(mediaCard);
					}
				} else if (saj.optString("status").trim().length() > 0) {
					error.setErrMsg("server_response_fail");
					setResult(error);
				} else {
					error.setErrMsg("unknown_response_data");
					setResult(error);
				}
			} else {
				error.setErrMsg("unknown_response_data");
				setResult(error);
			}
		} catch(JSONException e) {
			error.setErrMsg("unknown_response_data");
			setResult(error);
		}
	}
	@Override
	protected void onNetworkFailed() {
		ErrorMsg error = new ErrorMsg();
		// Only page 1 is ever written to the cache, so later pages have nothing to fall back on.
		if (params.getPage() == 1) {
			String result = Util.readFromInternalStorage(FileManager.getMediaCardIndex(mSectionId));
			if (!dataCenter.isStringNull(result)) {
				try {
					MediaCardListData mediaListLocal = new MediaCardListData(result);
					setResult(mediaListLocal);
				} catch(JSONException e) {
					error.setErrMsg("http_response_fail");
					setResult(error);
				}
			} else {
				error.setErrMsg("http_response_fail");
				setResult(error);
			}
		} else {
			error.setErrMsg("http_response_fail");
			setResult(error);
		}
		
	}
}
