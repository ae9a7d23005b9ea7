/*
 * Loads one page of celebrity entries for a section, either from a JSON file saved today or by
 * posting a request built from the input parameters. start picks the source, and
 * getCelebrityFromNetWork normalizes paging before posting. handleResponseData turns the returned
 * array into SectionCelebrity objects and adds the raw rows to localArray. It then rewrites the
 * cache file with the whole localArray and records the save time. When the request fails,
 * onNetworkFailed serves the file only for page 1 when the cache was not saved today. Every path
 * hands back either a list of SectionCelebrity or an ErrorMsg through setResult.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.FileManager;
import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.SectionCelebrity;
import com.sina.wboard.dataCenterDefine.SectionCelebrityPostInfo;
import com.sina.wboard.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionCelebrityCommand extends TNF_Command {
	/**
	 * Raw JSON rows that are written back to the cache file after a successful fetch. It starts
	 * empty, so a page 1 fetch or a fetch after a stale cache replaces the file instead of
	 * appending to it.
	 */
	private JSONArray localArray = new JSONArray();
	private PostInfoGeneration postInfo;
	private SectionCelebrityPostInfo params;

	public SectionCelebrityCommand(Context pContext) {
		super(pContext);
		this.postInfo = PostInfoGeneration.shareInstance();
	}

	@Override
	protected Object start(Object pInput) {
		ErrorMsg errorMsg = new ErrorMsg();
		// A null input or one of another type gets an unknown_input_param error and no request is
		// made.
		if (pInput != null && pInput instanceof SectionCelebrityPostInfo) {
			this.params = (SectionCelebrityPostInfo) pInput;
			// The first page is served from the local cache when it was saved today
			if (this.dataCenter.isTodayDate(mContext,
					"getSectionCelebrityTime")
					&& "1".equals(this.params.getPage())) {
				String localContent = Util
						.readFromInternalStorage(FileManager
								.getSectionCelebrityListPlistPath());
				if (!this.dataCenter.isStringNull(localContent)) {
					try {
						JSONArray localCelebrityArray = new JSONArray(
								localContent);
						ArrayList<SectionCelebrity> successList = new ArrayList<SectionCelebrity>();
						SectionCelebrity tempCelebrity;
						// An empty cached array counts as no cache, so page 1 is fetched instead.
						if (localCelebrityArray.length() > 0) {
							for (int i = 0; i < localCelebrityArray.length(); i++) {
								tempCelebrity = new SectionCelebrity(
										localCelebrityArray.getJSONObject(i));
								successList.add(tempCelebrity);
							}
							this.localArray = localCelebrityArray;
							this.setResult(successList);
							return this;
						} else {
							this.getCelebrityFromNetWork();
							return this;
						}
					} catch (JSONException e) {
						this.getCelebrityFromNetWork();
						return this;
					}
				} else {
					this.getCelebrityFromNetWork();
					return this;
				}
			} else {
				// The cache is stale or a later page was asked for. For a later page the cached rows
				// are still loaded so the fetched page is appended after them instead of replacing the file.
				String localContent = Util
						.readFromInternalStorage(FileManager
								.getSectionCelebrityListPlistPath());
				if (!"1".equals(this.params.getPage())
						&& !this.dataCenter.isStringNull(localContent)) {
					try {
						JSONArray localCelebrityArray = new JSONArray(
								localContent);
						// An empty cached array leaves localArray empty, so the fetched page alone
						// replaces the file.
						if (localCelebrityArray.length() > 0) {
							this.localArray = localCelebrityArray;
						}
					} catch (JSONException e) {
						// If the cache cannot be parsed, localArray stays empty and the fetched
						// page overwrites the file.
						this.getCelebrityFromNetWork();
						return this;
					}
				}
				this.getCelebrityFromNetWork();
			}
		} else {
			errorMsg.setErrMsg("unknown_input_param");
			this.setResult(errorMsg);
			return this;
		}
		return this;
	}

	/**
	 * Normalizes paging before posting. A blank page or count resets both to page 1 and count 20,
	 * a page of 0 or less becomes 1, and a count outside 1..50 becomes 20. For example, page "0"
	 * and count "80" are sent as page "1" and count "20". Both values must be numeric strings, or
	 * Integer.parseInt throws.
	 */
	private void getCelebrityFromNetWork() {
		if (this.dataCenter.isStringNull(this.params.getCount())
				|| this.dataCenter.isStringNull(this.params.getPage())) {
			this.params.setPage("1");
			this.params.setCount("20");
		}
		if (Integer.parseInt(this.params.getPage()) <= 0) {
			this.params.setPage("1");
		}
		int temp = Integer.parseInt(this.params.getCount());
		if (temp > 50 || temp <= 0) {
			this.params.setCount("20");
		}
		List<NameValuePair> postInfo = this.postInfo
				.generateSectionCelebrityInfo(mContext, this.params);
		this.postToUrl(null, postInfo);
	}

	@Override
	protected void handleResponseData(Object pObject) {
		ErrorMsg errorMsg = new ErrorMsg();
		ArrayList<SectionCelebrity> successList;
		String jsonStr = (String) pObject;
		JSONArray responseArray;
		try {
			JSONObject resJson;
			if (Util.isJsonArray(jsonStr)) {
				responseArray = new JSONArray(jsonStr);
				successList = new ArrayList<SectionCelebrity>();
				SectionCelebrity tempCelebrity;
				if (responseArray.length() > 0) {
					for (int i = 0; i < responseArray.length(); i++) {
						tempCelebrity = new SectionCelebrity(
								responseArray.getJSONObject(i));
						successList.add(tempCelebrity);
						// Appending the raw row makes the file hold the cached rows followed by
						// this page, for example 20 cached plus 20 new gives 40.
						this.localArray.put(responseArray.getJSONObject(i));
					}
					// The file is written before the save time, so the time is set only after the
					// write call returns.
					Util.writeToInternalStorage(
							FileManager.getSectionCelebrityListPlistPath(),
							this.localArray.toString());
					Util.setSaveTime(mContext,
							"getSectionCelebrityTime");
					this.setResult(successList);
				} else {
					// An empty array is reported as an error, and the cache file and save time are
					// left unchanged.
					errorMsg.setErrMsg("unknown_response_data");
					this.setResult(errorMsg);
				}
			} else if (Util.isJsonObject(jsonStr)) {
				resJson = new JSONObject(jsonStr);
				// A JSON object with a non-blank status is a server error, and its message is
				// carried as the error index.
				if (resJson.optString("status").trim().length() > 0) {
					errorMsg.setErrMsg("server_response_fail");
					errorMsg.setErrIndex(resJson.optString("message"));
				} else {
					errorMsg.setErrMsg("unknown_response_data");
				}
				this.setResult(errorMsg);
			} else {
				errorMsg.setErrMsg("unknown_response_data");
				this.setResult(errorMsg);
			}
		} catch (JSONException e) {
			errorMsg.setErrMsg("unknown_response_data");
			this.setResult(errorMsg);
		}
	}

	@Override
	protected void onNetworkFailed() {
		ErrorMsg errorMsg = new ErrorMsg();
		// Fallback applies only to page 1 with a cache not saved today. A later page, or a today
		// cache (which start would already have served), fails with http_response_fail.
		if (!this.params.getPage().equals("1")
				|| this.dataCenter.isTodayDate(mContext,
						"getSectionCelebrityTime")) {
			errorMsg.setErrMsg("http_response_fail");
			this.setResult(errorMsg);
		} else {
			String localContent = Util
					.readFromInternalStorage(FileManager
							.getSectionCelebrityListPlistPath());
			if (!this.dataCenter.isStringNull(localContent)) {
				try {
					JSONArray localCelebrityArray = new JSONArray(localContent);
					ArrayList<SectionCelebrity> successList = new ArrayList<SectionCelebrity>();
					SectionCelebrity tempCelebrity;
					if (localCelebrityArray.length() > 0) {
						for (int i = 0; i < localCelebrityArray.length(); i++) {
							tempCelebrity = new SectionCelebrity(
									localCelebrityArray.getJSONObject(i));
							successList.add(tempCelebrity);
						}
						this.setResult(successList);
					} else {
						errorMsg.setErrMsg("http_response_fail");
						this.setResult(errorMsg);
					}
				} catch (JSONException e) {
					errorMsg.setErrMsg("http_response_fail");
					this.setResult(errorMsg);
				}
			} else {
				errorMsg.setErrMsg("http_response_fail");
				this.setResult(errorMsg);
			}
		}
	}
}
