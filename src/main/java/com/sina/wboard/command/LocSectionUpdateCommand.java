/*
 * Loads cached statuses for one section from local storage, not from the network. start reads a
 * comma-separated id list from the section's plist file in internal storage and keeps at most the
 * first SECTION_COUNT ids. It then queries DatabaseProvider.getStatusList with the section id and
 * those ids. The result is the non-empty Status list or an ErrorMsg: no_data_update when the file
 * text is empty or the query finds nothing, and unknown_input_param when the input or the section
 * id is missing. handleResponseData has an empty body.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.FileManager;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.GetSectionInfoMsg;
import com.sina.wboard.dataCenterDefine.Section;
import com.sina.wboard.dataCenterDefine.Status;
import com.sina.wboard.db.DatabaseProvider;
import com.sina.wboard.util.Util;

import java.util.ArrayList;

public class LocSectionUpdateCommand extends TNF_Command {

	/**
	 * Cap on the ids taken from the plist. With 20 stored ids, only indexes 0 to 11 are queried;
	 * with 5, all five are.
	 */
	private static final int SECTION_COUNT = 12;
	private DatabaseProvider mProvider;
	public LocSectionUpdateCommand(Context ctx) {
		super(ctx);
		mProvider = DatabaseProvider.getInstance(mContext);
	}
	
	@Override
	protected void handleResponseData(Object responseData) {
		
	}

	@Override
	protected Object start(Object inputData) {
		ErrorMsg errorMsg = new ErrorMsg();
		if (inputData != null && inputData instanceof GetSectionInfoMsg) {
			GetSectionInfoMsg params = (GetSectionInfoMsg) inputData;
			Section section = params.getSection();
			if (section != null && !dataCenter.isStringNull(section.getId_())) {
				String sectionIndex = Util.readFromInternalStorage(FileManager.getSectionPlistPath(params.getSection().getId_()));
				if (!dataCenter.isStringNull(sectionIndex)) {
					String[] index = sectionIndex.split(",");
					ArrayList<String> idList = new ArrayList<String>();
					if (index.length > 0) {
						if (index.length >= SECTION_COUNT) {
							for (int i=0; i<SECTION_COUNT; i++) {
								idList.add(index[i]);
							}
						} else {
							for (int i=0; i<index.length; i++) {
								idList.add(index[i]);
							}
						}
						ArrayList<Status> list = mProvider.getStatusList(params.getSection().getId_(), idList);
						if (list != null && list.size() > 0) {
							setResult(list);
						} else {
							errorMsg.setErrMsg("no_data_update");
							setResult(errorMsg);
						}
					} else {
						errorMsg.setErrMsg("no_data_update");
						setResult(errorMsg);
					}
				} else {
					errorMsg.setErrMsg("no_data_update");
					setResult(errorMsg);
				}
			} else {
				// error
				errorMsg.setErrMsg("unknown_input_param");
				setResult(errorMsg);
			}
		} else {
			// error
			errorMsg.setErrMsg("unknown_input_param");
			setResult(errorMsg);
		}
		return this;
	}
	
}
