/*
 * Loads the next page of a section's statuses after a given max id. It serves the page from the
 * local database when the stored id index covers a full page, and otherwise asks the server for
 * the rest. start reads the comma-separated id index from internal storage, collects the ids after
 * max id, and may finish there; if not, it posts a request whose max_id is the last stored id and
 * whose count covers the shortfall. handleResponseData puts the server statuses after any locally
 * found ones, appends their ids to the stored index and saves them to the database. The fields
 * carry section id, index and local hits from start to handleResponseData.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.FileManager;
import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.GetSectionInfoMsg;
import com.sina.wboard.dataCenterDefine.Message;
import com.sina.wboard.dataCenterDefine.Section;
import com.sina.wboard.dataCenterDefine.Status;
import com.sina.wboard.dataCenterDefine.UpdateSection;
import com.sina.wboard.db.DatabaseProvider;
import com.sina.wboard.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionLoadMoreCommand extends TNF_Command {

	/**
	 * Server page size as a string. The local path reads at most one fewer (12) ids, and one
	 * status is dropped from each server page, so both paths cap a page at 12.
	 */
	private final static String GET_SECTION_COUNT = "13";
	
	private GetSectionInfoMsg params;

	/**
	 * Statuses found locally in start. handleResponseData appends server statuses to this list,
	 * and falls back to it when the response has no new data or cannot be parsed.
	 */
	private ArrayList<Status> tempStatusList = new ArrayList<Status>();
	/**
	 * Raw comma-separated id list read in start; handleResponseData writes it back with the newly
	 * loaded ids appended at the end.
	 */
	private String sectionIndex;
	private String section_id;
	private String mDisplayType;

	private PostInfoGeneration postInfo;
	
	private DatabaseProvider mProvider;

	public SectionLoadMoreCommand(Context context) {

		super(context);
		postInfo = PostInfoGeneration.shareInstance();
		mProvider = DatabaseProvider.getInstance(context);
	}

	@Override
	protected Object start(Object data) {

		String update_list = null;
		ErrorMsg errorMsg = new ErrorMsg();

		// Each invalid-input path stores an ErrorMsg as the result and sends no request.
		if (null == data || !(data instanceof GetSectionInfoMsg)) {
			errorMsg.setErrMsg("unknown_input_param");
			setResult(errorMsg);
		} else {

			params = (GetSectionInfoMsg) data;
			Section section = params.getSection();

			if (null == section || dataCenter.isStringNull(section.getId_())) {
				errorMsg.setErrMsg("unknown_input_param");
				setResult(errorMsg);
			} else {

				section_id = section.getId_();
				mDisplayType = section.getDisplay_type();

				// A missing or non-positive count becomes 13; a non-numeric count makes parseInt
				// throw.
				if (dataCenter.isStringNull(params.getSectionCount())
						|| Integer.parseInt(params.getSectionCount()) <= 0)
					params.setSectionCount(GET_SECTION_COUNT);

				sectionIndex = Util.readFromInternalStorage(
						FileManager.getSectionPlistPath(section_id));
				if (!dataCenter.isStringNull(sectionIndex)) {

					
					String[] idIndex = sectionIndex.split(",");
					if(idIndex != null && idIndex.length > 0) {
					ArrayList<String> idList = Util.convertToArray(idIndex);
					int index = idList.indexOf(params.getSectionMaxId());

					// Nothing is read locally when max id is absent from the index (-1) or is its
					// last entry; the request then goes straight to the server.
					if (index != -1 && index != idList.size() - 1) {
						ArrayList<String> needGetList = new ArrayList<String>();
						// Example with the limit 13: size 10 and index 2 give 8 < 13, so ids at
						// 3..9 (7 ids) are taken; size 30 and index 2 take ids at 3..14, exactly
						// 12.
						if (idList.size() - index < Integer
								.parseInt(GET_SECTION_COUNT)) {
							for (int i = index + 1; i < idList.size(); i++)
								needGetList.add(idList.get(i));
						} else {
							for (int i = index + 1; i < Integer
									.parseInt(GET_SECTION_COUNT) + index; i++)
								needGetList.add(idList.get(i));
						}

						
						tempStatusList = mProvider.getStatusList(section_id,
								needGetList);

						// A full local page of 12 ends the command here with no network request.
						if (tempStatusList != null
								&& tempStatusList.size() == (Integer
										.parseInt(GET_SECTION_COUNT)) - 1) {
							
							setResult(tempStatusList);
							return this;
						} else if(tempStatusList != null){
							// Only the shortfall is requested: 5 local hits give count 13 - 5 = 8,
							// and dropping the first returned status leaves at most 7, for 12 in
							// all.
							int size = tempStatusList.size();
							params.setSectionCount(String.valueOf(Integer
									.parseInt(GET_SECTION_COUNT)
									- size));
						}
					}
				
					}
					
					// Runs whenever an index is stored, including when max id was not found in it,
					// so the server is asked for statuses after the last stored id.
					if(idIndex != null && idIndex.length > 0) {
						int length = idIndex.length;
						params.setSectionMaxId(idIndex[length - 1]);
					}

				
				}

				// update_list is a one-element JSON array built from section_id, the adjusted max
				// id and count.
				update_list = parserGetSectionInfoMsg(params);
				List<NameValuePair> paramsInfo = null;

				// Photo and video sections pass type "2" to the post-info builder; all others pass
				// "1".
				if (!mDisplayType.equals("photo")
						&& !mDisplayType.equals("video")) {
					paramsInfo = postInfo.generateSectionDynamicPostInfo(mContext,
							update_list, "1");
				} else {
					paramsInfo = postInfo.generateSectionDynamicPostInfo(mContext,
							update_list, "2");
				}

				postToUrl(null, paramsInfo);

			}

		}

		return this;
	}

	/**
	 * If a put throws, the object is never added to the array and "[]" is returned.
	 */
	public String parserGetSectionInfoMsg(GetSectionInfoMsg params) {

		JSONArray jsonArray = new JSONArray();
		JSONObject object = new JSONObject();

		try {
			object.put("section_id", section_id);
			object.put("max_id", params.getSectionMaxId());
			object.put("count", params.getSectionCount());
			jsonArray.put(object);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonArray.toString();
	}

	@Override
	protected void handleResponseData(Object data) {

		ErrorMsg msg = new ErrorMsg();

		String result = (String) data;
		try {
			if (Util.isJsonArray(result)) {

				ArrayList<UpdateSection> updateList = new ArrayList<UpdateSection>();
				JSONArray jArray = new JSONArray(result);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObject = jArray.getJSONObject(i);
					UpdateSection temp = new UpdateSection(jObject);
					updateList.add(temp);
				}

				// Only the first UpdateSection's timeline is used; an empty array gives an empty
				// list.
				ArrayList<Status> statusList = updateList.isEmpty() ? new ArrayList<Status>() : updateList.get(0).getTimeline();

				// With the default count of 13, this leaves at most 12 statuses, the same size as
				// one local page.
				if (statusList.size() > 0)
					statusList.remove(statusList.get(0));

				// When the server has nothing new, locally found statuses still count as a
				// successful page.
				if (statusList.size() == 0) {
					if (tempStatusList.size() > 0)
						setResult(tempStatusList);
					else {
						msg.setErrMsg("no_data_update");
						setResult(msg);
					}
				} else {
					ArrayList<String> idIndex = new ArrayList<String>();

					for (int i = 0; i < statusList.size(); i++) {
						idIndex.add(statusList.get(i).getId_());
					}

					tempStatusList.addAll(statusList);
					// The result is set before the index file and the database are written. Server
					// statuses follow the local ones in it.
					setResult(tempStatusList);

					// New ids go after the existing index, so the file keeps the order in which
					// pages were loaded.
					if (dataCenter.isStringNull(sectionIndex))
						Util.writeToInternalStorage(
								FileManager.getSectionPlistPath(section_id),
								Util.arraylistToString(idIndex));
					else {

						Util.writeToInternalStorage(
								FileManager.getSectionPlistPath(section_id),
								sectionIndex + ","
										+ Util.arraylistToString(idIndex));
					}

					mProvider.insertStatusList(section_id, statusList);
				}
			} else if (Util.isJsonObject(result)) {

				JSONObject jobject = new JSONObject(result);

				// A JSON object with a non-empty status field is a server message. Local statuses,
				// if any, take priority over turning it into an error.
				if (!dataCenter.isStringNull(jobject.optString("status"))) {

					if (tempStatusList.size() > 0) 
						setResult(tempStatusList);
					else{
						
						Message info = new Message(jobject);
						// Only section "1393" maps "open privacy required" to its own error. For
						// all sections, "no available update" becomes no_friend_use_friend_read
						// here.
						if (section_id.equals("1393"))
						{
							if(info.getStatusInfo().equals("open privacy required"))
							{
							msg.setErrMsg("open_privacy_required");
							setResult(msg);
							}else if(info.getStatusInfo().equals("no available update"))
							{
							msg.setErrMsg("no_friend_use_friend_read");
							setResult(msg);
							}else{
								msg.setErrMsg("server_response_fail");
								setResult(msg);
								}
							
						}
						else 
						{
						  if(info.getStatusInfo().equals("no available update"))
						  {
						   msg.setErrMsg("no_friend_use_friend_read");
						   setResult(msg);	
						  }else 
						  {
						   
						   msg.setErrMsg("server_response_fail");
						   setResult(msg);
						  }
						}
					}
				} else {
					
					if (tempStatusList.size() > 0) {
						setResult(tempStatusList);
					} else {
						msg.setErrMsg("unknown_response_data");
						setResult(msg);
					}
				}
			} else {
				
				if (tempStatusList.size() > 0) {
					setResult(tempStatusList);
				} else {
					msg.setErrMsg("unknown_response_data");
					setResult(msg);
				}
			}

		} catch (JSONException e) 
		{
			// A malformed response still delivers any locally found statuses.
			if(tempStatusList.size() > 0) {
				setResult(tempStatusList);
			} else {
				msg.setErrMsg("unknown_response_data");
				setResult(msg);
			}
		}
	}

}
