/*
 * Fetches the newest statuses of a section since the first id in its stored index, then refreshes
 * the local copy. start sets since_id from the comma-separated index in internal storage (empty
 * when none is stored), builds a one-entry JSON request and sends it: by GET to a fixed address
 * for section "1393" and by POST otherwise. handleResponseData records the section's cover URL in
 * a shared JSON file keyed by section id. It then either replaces the stored index and database
 * rows or prepends the new ids, sets the next allowed update time and returns the statuses.
 * Section "1556" is never written to the index file or the database.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionLoadUpdateCommand extends TNF_Command {

	/**
	 * Page size. A response with exactly this many statuses is taken as a full page that replaces
	 * the stored section data.
	 */
	private final static String GET_SECTION_COUNT = "12";

	private GetSectionInfoMsg params;
	
	private String sectionIndex;
	private String section_id;
	private String mDisplayType;
	/**
	 * Ids of the statuses in the latest array response, in response order; rebuilt on each such
	 * response.
	 */
	private ArrayList<String> idIndex; 

	private PostInfoGeneration postInfo;
	
	private DatabaseProvider mProvider;

	public SectionLoadUpdateCommand(Context context) {

		super(context);

		postInfo = PostInfoGeneration.shareInstance();
		mProvider = DatabaseProvider.getInstance(context);
	}

	@Override
	protected Object start(Object data) {

		String update_list = null;
		ErrorMsg errorMsg = new ErrorMsg();
		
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
				
				// A missing or non-positive count becomes 12; a non-numeric one makes parseInt
				// throw.
				if (dataCenter.isStringNull(params.getSectionCount())
						|| Integer.parseInt(params.getSectionCount()) <= 0)
					params.setSectionCount(GET_SECTION_COUNT);

				//check current section data store position
				sectionIndex = Util.readFromInternalStorage(
						FileManager.getSectionPlistPath(section_id));
				
				if(!dataCenter.isStringNull(sectionIndex)) {
				
					String array[] = sectionIndex.split(",");
					// Update responses prepend their ids, so the first entry is the one most
					// recently placed at the head of the index.
					params.setSectionSinceId(array[0]);
					
				} else {
					
					// An empty since_id later makes handleResponseData treat the response as a
					// full replacement of the section data.
					params.setSectionSinceId("");
					
				}
					
					
				update_list = parserGetSectionInfoMsg(params);
				List<NameValuePair> paramsInfo = null;

				// Photo and video sections pass "2" as the type argument and all others pass "1".
				// The null-safe equals calls send a missing display type down the "1" branch.
				if ((!"photo".equals(mDisplayType))
						&& (!"video".equals(mDisplayType))) {
					paramsInfo = postInfo.generateSectionPostInfo(mContext,
							update_list, "0", "1", "0");
				} else {
					paramsInfo = postInfo.generateSectionPostInfo(mContext,
							update_list, "0", "2", "0");
				}

				// Section "1393" is fetched by GET from its own address; every other section is
				// posted with a null URL.
				if (section_id.equals("1393"))
					getToUrl("http://e.weibo.com/interface/mediapublic/api/friendsarticle",
							paramsInfo);
				else 
					postToUrl(null, paramsInfo);

			}

		}
		return this;
	}

	public String parserGetSectionInfoMsg(GetSectionInfoMsg params) {

		JSONArray jsonArray = new JSONArray();
		JSONObject object = new JSONObject();

		try {
			object.put("section_id", section_id);
			object.put("since_id", params.getSectionSinceId());
			object.put("count", params.getSectionCount());
			jsonArray.put(object);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonArray.toString();
	}

	

	@Override
	protected void handleResponseData(Object responseData) {

		ErrorMsg msg = new ErrorMsg();
		String result = (String) responseData;
		
		try {

			if (Util.isJsonArray(result)) {

				ArrayList<UpdateSection> updateList = new ArrayList<UpdateSection>();
				JSONArray jArray = new JSONArray(result);
				
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObject = jArray.getJSONObject(i);
					UpdateSection temp = new UpdateSection(jObject);
					updateList.add(temp);
				}

				ArrayList<Status> statusList = updateList.isEmpty() ? new ArrayList<Status>() : updateList.get(0).getTimeline();
				
				// only one cover header is supported per section
				
				String newCoverUrl = null;
				// The cover is read from the first UpdateSection only; when there is no cover,
				// newCoverUrl stays null.
				if(!updateList.isEmpty() && updateList.get(0).getCover() != null)
					newCoverUrl = updateList.get(0).getCover().getUrl();
				
				//write the cover url to internal storage
				String sectionCover = Util.readFromInternalStorage(FileManager.getSectionCoverUrlPlistPath());
				// Without a stored cover file, it is written with this section's entry alone.
				// A null URL removes the key, leaving an empty object.
				if(dataCenter.isStringNull(sectionCover)) {
					
					
					JSONObject object = new JSONObject();
					object.put(section_id, newCoverUrl);
					Util.writeToInternalStorage(FileManager.getSectionCoverUrlPlistPath(), object.toString());
				
				} else {
					
					// The file is rewritten only when the URL changed or is null. A null URL drops
					// the section's entry, because JSONObject.put omits null values.
					HashMap<String, String> map = convertToHashMap(sectionCover);
					if(newCoverUrl == null || !newCoverUrl.equals(map.get(section_id))) {
						map.put(section_id, newCoverUrl);
						Util.writeToInternalStorage(FileManager.getSectionCoverUrlPlistPath(), convertToJsonObject(map).toString());
					}
					
				}
		
				idIndex = new ArrayList<String>();
				for (int i = 0; i < statusList.size(); i++) {
						idIndex.add(statusList.get(i).getId_());
				}

				// a full page or no since id replaces the stored section data,
				// otherwise the new ids are prepended to the stored index

				if ((statusList.size() == Integer.parseInt(GET_SECTION_COUNT))
						|| dataCenter.isStringNull(params.getSectionSinceId())) {

					// Example: since_id set and 12 statuses returned clears the section's rows and
					// stored data, then rewrites the index from just those 12 ids. When since_id
					// is empty, even an empty response replaces the data.
					if (!"1556".equals(section_id)) {
						//clear database and stored section data

						mProvider.clearSectionDB(section_id);
						// Rows are cleared before the index is rewritten; the new statuses are
						// inserted only further down.
						dataCenter.deleteAllSectionData(section_id, mContext);

						Util.writeToInternalStorage(
								FileManager.getSectionPlistPath(section_id),
								Util.arraylistToString(idIndex));

					}

				}

				else if (statusList.size() <= Integer.parseInt(GET_SECTION_COUNT)
						&& statusList.size() > 0) {

					if (idIndex.size() > 0) {

						// The joined new ids, a comma and the old index, so the newest ids head
						// the list.
						String index = new String(Util
								.arraylistToString(idIndex) + "," + sectionIndex);

						if (!"1556".equals(section_id)) {
							Util.writeToInternalStorage(
									FileManager.getSectionPlistPath(section_id),
									index);
						}
					}

				} else {
					// With since_id set and no statuses, this error remains the result, because
					// the final setResult below needs a non-empty list or an empty since_id.
					msg.setErrMsg("no_data_update");
					setResult(msg);
				}

				// next update of this section is allowed after 20 minutes
				
				if(!section_id.equals("962") &&
				   !section_id.equals("1556") &&
				   !section_id.equals("1393"))
					dataCenter.setSectionUpdateTime(section_id, String.valueOf(System.currentTimeMillis() + 20 * 60 * 1000));

				// Insertion follows any clearing above, so a full page leaves the database holding
				// just that page for the section.
				if (!"1556".equals(section_id))
					mProvider.insertStatusList(section_id, statusList);

				// An empty list is still delivered when since_id was empty.
				if (!statusList.isEmpty() || dataCenter.isStringNull(params.getSectionSinceId()))
					setResult(statusList);

			} else if (Util.isJsonObject(result)) {

				JSONObject jobject = new JSONObject(result);

				if (!dataCenter.isStringNull(jobject.optString("status"))) {

					Message info = new Message(jobject);

					// For "1393", "no available update" also pushes the section's next update time
					// 20 minutes ahead; this is the only place that section gets one. Other
					// sections map only that message, and anything else becomes
					// server_response_fail.
					if (section_id.equals("1393"))
					{
						if(info.getStatusInfo().equals("open privacy required"))
						{
							msg.setErrMsg("open_privacy_required");
							setResult(msg);
						}else if(info.getStatusInfo().equals("no available update"))
						{
							dataCenter.setSectionUpdateTime("1393", String.valueOf(System.currentTimeMillis() + 20 * 60 * 1000));
							msg.setErrMsg("no_data_update");
							setResult(msg);
						}else
						{
							 msg.setErrMsg("server_response_fail");
							 setResult(msg);
						}	
					}else 
					{
					  if(info.getStatusInfo().equals("no available update"))
					  {
						msg.setErrMsg("no_data_update");
					   
					  }else 
					  {
							msg.setErrMsg("server_response_fail");
					  }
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

		}

		catch (JSONException e) 
		{
			e.printStackTrace();
			// Any JSON parse failure in either branch ends as unknown_response_data.
			msg.setErrMsg("unknown_response_data");
			setResult(msg);
		}
		
	}
	
	//convert json str to hashmap
	public HashMap<String, String> convertToHashMap(String json) {
		
		// A malformed stored string yields an empty map after the stack trace is printed, so the
		// caller rewrites the file with this section's entry alone.
		HashMap<String, String> map = new HashMap<String, String>();
		
		try {
			
			JSONObject jsonObject = new JSONObject(json);
			Iterator itr = jsonObject.keys();
			while(itr.hasNext()) {
				String section_id = (String) itr.next();
				String coverUrl = jsonObject.getString(section_id);
				map.put(section_id, coverUrl);
			}
		
		} catch (JSONException e){
			e.printStackTrace();	
		}
		
		return map;
	}
	
	public JSONObject convertToJsonObject(HashMap<String, String> map) {
		
		// Null values are not kept by JSONObject.put, which is how a null cover URL removes a
		// section from the file.
		JSONObject object = new JSONObject();
		Set<String> keySet = map.keySet();
		Iterator<String> itr = keySet.iterator();
		
		while(itr.hasNext()) {
			
			String key = (String) itr.next();
			String value = map.get(key);
			try {
				object.put(key, value);
			} catch(JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		return object;
		
	}

}
