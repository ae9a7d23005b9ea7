/*
 * Loads further statuses of a section after a given max id, either from the local database or,
 * when locally stored ids run out, through a request by explicit id list. start finds max id in
 * the comma-separated index read from internal storage. With at least 12 ids after it, those are
 * read straight from the database; with none after it, the next ids are looked up from dataCenter.
 * In every other case, including a caller-supplied id list, the request is posted with the params'
 * id list as it stands. handleResponseData appends the returned ids to the stored index, inserts
 * the statuses into the database and returns them.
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
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionLoadUpdateDynamicCommand extends TNF_Command {

	private PostInfoGeneration postInfo;
	
	private DatabaseProvider mProvider;
	
	/**
	 * Set only in handleResponseData; start reads the index into a local variable of the same
	 * name.
	 */
	private String sectionIndex;
	private String section_id;
	private String mDisplayType;
	
	/**
	 * Number of ids read locally for one page.
	 */
	private final static int GET_SECTION_SIZE = 12;

	public SectionLoadUpdateDynamicCommand(Context context) {
		super(context);

		postInfo = PostInfoGeneration.shareInstance();
		mProvider = DatabaseProvider.getInstance(context);
	}

	@Override
	protected Object start(Object data) {


		String update_list = null;
		ErrorMsg errorMsg = new ErrorMsg();
		
		if(null == data || !(data instanceof GetSectionInfoMsg)) {
			errorMsg.setErrMsg("unknown_input_param");
			setResult(errorMsg);
		} else {
			
			GetSectionInfoMsg params = (GetSectionInfoMsg) data;
			Section section = params.getSection();
			
			if(null == section || dataCenter.isStringNull(section.getId_())) {
				errorMsg.setErrMsg("unknown_input_param");
				setResult(errorMsg);
			} else {
				
				section_id = section.getId_();
				mDisplayType = section.getDisplay_type();
				
				// A caller-supplied id list skips the local lookup and goes straight to the
				// request.
				if (dataCenter.isStringNull(params.getId_list())) {

					String sectionIndex = Util.readFromInternalStorage(FileManager
							.getSectionPlistPath(params.getSection().getId_()));
					String max_id = params.getSectionMaxId();
					String[] index = sectionIndex.split(",");
					ArrayList<String> array = new ArrayList<String>(
							Arrays.asList(index));

					// Example: with 20 ids and max id at position 5, 20 >= 18, so the ids at 6..17
					// are read locally. With 15 ids, neither branch runs and the request goes out
					// with the id list still empty. A missing max id gives -1, so the checks count
					// from index 0.
					int position = array.indexOf(max_id);

					// True when max id is the last stored id (size equals position + 1).
					if (array.size() <= position + 1) {
						
						// local data doesn't have the id data , try load the
						// id& data list
						ArrayList<String> idList = dataCenter
								.getNextDynamicArticleList(params.getSection()
										.getId_());
						if (idList != null && idList.size() > 0) {
							params.setId_list(Util.arraylistToString(idList));
							// The count sent equals the number of ids requested.
							params.setSectionCount(String.valueOf(idList.size()));
							
						} else {
							errorMsg.setErrMsg("no_data_update");
							setResult(errorMsg);
							// Returns early with no request when dataCenter has no further ids.
							return this;
						}

					} else if (array.size() >= position + 1 + GET_SECTION_SIZE) {
						// There are enough articles , just read from database
						ArrayList<String> idList = new ArrayList<String>();
						for (int i = position + 1; i < position + 1
								+ GET_SECTION_SIZE; i++) {
							idList.add(array.get(i));
						}

						ArrayList<Status> statusList = mProvider
								.getStatusList(section_id, idList);
						// Served locally with no request, so nothing is appended to the index.
						setResult(statusList);

						return this;
					}

				}

	
				update_list = parserGetSectionInfoMsg(params);

				List<NameValuePair> paramsInfo = null;
				
				// Photo and video sections pass type "2"; all others pass "1".
				if(!"photo".equals(mDisplayType) && !"video".equals(mDisplayType))
					paramsInfo = postInfo.generateSectionPostInfo(mContext,
						update_list, "0", "1", "0");
					else
					paramsInfo = postInfo.generateSectionPostInfo(mContext,
							update_list, "0", "2", "0");	
					
				postToUrl(null, paramsInfo);
			}

		}
		return this;

	}

	/**
	 * Builds the update_list request data for the given section.
	 * 
	 * @return the request data as a JSON array string
	 */
	public String parserGetSectionInfoMsg(GetSectionInfoMsg params) {

		JSONArray jsonArray = new JSONArray();
		JSONObject object = new JSONObject();

		try {
			// If a put throws, the object is never added to the array and "[]" is returned.
			object.put("section_id", params.getSection().getId_());
			object.put("id_list", params.getId_list());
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

				// Only the first UpdateSection's timeline counts; an empty array gives an empty
				// list.
				ArrayList<Status> statusList = updateList.isEmpty() ? new ArrayList<Status>()
						: updateList.get(0).getTimeline();

				ArrayList<String> idIndex = new ArrayList<String>();

				if (statusList.size() == 0) {
					msg.setErrMsg("no_data_update");
					setResult(msg);
				} else {
					for (int i = 0; i < statusList.size(); i++) {
						idIndex.add(statusList.get(i).getId_());
					}

					// The index is re-read at response time and the new ids go after it, so the
					// next max-id lookup in start can find them.
					sectionIndex = Util.readFromInternalStorage(FileManager
							.getSectionPlistPath(section_id));
					if (!dataCenter.isStringNull(sectionIndex)) {

						String index = new String(sectionIndex + ","
								+ Util.arraylistToString(idIndex));

						Util.writeToInternalStorage(FileManager
								.getSectionPlistPath(section_id), index);

					} else {

						Util.writeToInternalStorage(FileManager
								.getSectionPlistPath(section_id), Util
								.arraylistToString(idIndex));
					}

					mProvider.insertStatusList(section_id, statusList);

					setResult(statusList);
				}

			} else if (Util.isJsonObject(result)) {

				JSONObject jobject = new JSONObject(result);

				if (!dataCenter.isStringNull(jobject.optString("status"))) {

					Message info = new Message(jobject);
					// "no available update" becomes no_data_update and any other status text is a
					// server failure; section "1393" gets no special case here.
					if (info.getStatusInfo().equals("no available update")) {
						msg.setErrMsg("no_data_update");
						setResult(msg);
					} else {
						msg.setErrMsg("server_response_fail");
						setResult(msg);
					}

				} else {
					msg.setErrMsg("unknown_response_data");
					setResult(msg);
				}
			} else {

				msg.setErrMsg("unknown_response_data");
				setResult(msg);
			}

		} catch (JSONException e) {
			// JSON parse failures end as unknown_response_data.
			msg.setErrMsg("unknown_response_data");
			setResult(msg);
		}

	}

}
