/*
 * Requests updates for a batch of sections and tracks which sections have a new cover image url.
 * start turns a list of GetSectionInfoMsg into a JSON array of since_id, count and section_id
 * entries. It reads since_id from each section's local index file and posts the array through
 * PostInfoGeneration. handleResponseData parses the reply into UpdateSectionCover objects and
 * merges their urls into a cover-url file in internal storage. It sets as the result the ids whose
 * url is new or changed. convertToHashMap and convertToJsonObject move that file's contents
 * between a JSON object and a map.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.FileManager;
import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.GetSectionInfoMsg;
import com.sina.wboard.dataCenterDefine.UpdateSectionCover;
import com.sina.wboard.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 频道批量更新
 * 
 */
public class SectionUpdateCommand extends TNF_Command{

	private PostInfoGeneration postInfo;
	
	public SectionUpdateCommand(Context ctx) {
		super(ctx);
		postInfo = PostInfoGeneration.shareInstance();
	}

	@Override
	protected Object start(Object inputData) {
		ErrorMsg errorMsg = new ErrorMsg();
		if ( (inputData != null) && (inputData instanceof ArrayList<?>) ){
			ArrayList<GetSectionInfoMsg> params = (ArrayList<GetSectionInfoMsg>)inputData;
			
			//组织成JSONARRAY
			JSONArray jArray = new JSONArray();
			if (params.size()>0){
				for (int i=0; i<params.size(); i++){
					GetSectionInfoMsg sectionInfoMsg = params.get(i);
					// One entry without a section or section id aborts the whole batch, even if
					// earlier entries were already built, and nothing is posted.
					if( (sectionInfoMsg.getSection()==null) || (dataCenter.isStringNull(sectionInfoMsg.getSection().getId_())) ){
						errorMsg.setErrMsg("unknown_input_param");
						setResult(errorMsg);
						return this;
					}else {
						JSONObject object = new JSONObject();
						try {
							//从本地频道索引读取since_id
							String sectionIndex = Util.readFromInternalStorage(FileManager.getSectionPlistPath(
									sectionInfoMsg.getSection().getId_()));
							String since_id = "";
							if (!dataCenter.isStringNull(sectionIndex)){
								// The index text is split on commas and only the first value is
								// used as since_id. For example, "812,790,755" gives "812". When
								// the read gives nothing, an empty since_id is sent.
								String[] array = sectionIndex.split(",");
								since_id = array[0];
							}
							object.put("since_id", since_id);
							// A missing or non-positive count defaults to "12", and that value is
							// written back into the caller's message.
							if (dataCenter.isStringNull(sectionInfoMsg.getSectionCount()) || (Integer.parseInt(sectionInfoMsg.getSectionCount())<=0)){
								sectionInfoMsg.setSectionCount("12");
							}
							object.put("count", sectionInfoMsg.getSectionCount());
							object.put("section_id", sectionInfoMsg.getSection().getId_());
							// If any put throws, this entry is never added and the loop goes on.
							// The posted batch can then be shorter than the input.
							jArray.put(object);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				//组织需要发送的参数
				List<NameValuePair> paramsInfo = postInfo.generateSectionPostInfo(mContext, jArray.toString(), "1", "2", "0");
				postToUrl(null, paramsInfo);
				return this;
			}else{
				errorMsg.setErrMsg("unknown_input_param");
				setResult(errorMsg);
				return this;
			}
		} else {
			errorMsg.setErrMsg("unknown_input_param");
			setResult(errorMsg);
			return this;
		}
	}
	
	@Override
	protected void handleResponseData(Object responseData) {
		ErrorMsg msg = new ErrorMsg();
		String response = (String)responseData;
		try {
			if (Util.isJsonArray(response)){
				
				ArrayList<UpdateSectionCover> coverList = new ArrayList<UpdateSectionCover>();
				ArrayList<String> suc_coverList = new ArrayList<String>();
				JSONArray jsonArray = new JSONArray(response);
				for (int i=0; i<jsonArray.length(); i++){
					UpdateSectionCover cover = new UpdateSectionCover(jsonArray.getJSONObject(i));
					coverList.add(cover);
				}
				//频道封面url
				String sectionCover = Util.readFromInternalStorage(FileManager.getSectionCoverUrlPlistPath());
				// With no stored cover map, every returned section counts as updated and the map
				// is built from the reply alone.
				if (dataCenter.isStringNull(sectionCover)){
					HashMap<String, String> map = new HashMap<String, String>();
					for (int i=0; i<coverList.size(); i++){
						UpdateSectionCover cover = coverList.get(i);
						String newCoverUrl = cover.getCoverUrl();
						String section_id = cover.getSection_id();
						suc_coverList.add(section_id);
						map.put(section_id, newCoverUrl);
					}
					//存文件
					Util.writeToInternalStorage(FileManager.getSectionCoverUrlPlistPath(), convertToJsonObject(map).toString());
				}else{
					HashMap<String, String> map = convertToHashMap(sectionCover);
					for (int i=0; i<coverList.size(); i++){
						UpdateSectionCover cover = coverList.get(i);
						String newCoverUrl = cover.getCoverUrl();
						String section_id = cover.getSection_id();
						// A section not yet in the map gives null here, which never equals a url.
						// So new sections are added and reported just like changed ones, while an
						// unchanged url is skipped.
						if (!newCoverUrl.equals(map.get(section_id))){
							map.put(section_id, newCoverUrl);
							suc_coverList.add(section_id);
						}
					}
					//存文件
					Util.writeToInternalStorage(FileManager.getSectionCoverUrlPlistPath(), convertToJsonObject(map).toString());
				}
				// An empty list, meaning no cover changed, is reported as "server_response_fail".
				if (suc_coverList.size()>0){
					setResult(suc_coverList);
				}else{
					msg.setErrMsg("server_response_fail");
					setResult(msg);
				}
			} else if (Util.isJsonObject(response)){
				msg.setErrMsg("server_response_fail");
				setResult(msg);
			} else {
				msg.setErrMsg("server_response_fail");
				setResult(msg);
			}
		} catch (JSONException e) {
			msg.setErrMsg("unknown_response_data");
			setResult(msg);
			return;
		}
	}
	
	
	/**
	 * Returns whatever pairs were read before any JSONException. Unparsable text gives an empty or
	 * partial map rather than an error.
	 */
	public HashMap<String, String> convertToHashMap(String json ){
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject object = new JSONObject(json);
			Iterator<?> itr = object.keys();
			while (itr.hasNext()) {
			      String section_id = (String) itr.next();
			      String coverUrl = object.getString(section_id);
			      map.put(section_id, coverUrl);
			    }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * An entry whose put throws is printed and left out, and the remaining entries are still
	 * copied.
	 */
	public JSONObject convertToJsonObject(HashMap<String, String> map){
		JSONObject object = new JSONObject();
		Iterator<?> itr = map.keySet().iterator();
		while (itr.hasNext()) {
			String key = (String) itr.next();
			String value = map.get(key);
			try {
				object.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return object;
	}
}
