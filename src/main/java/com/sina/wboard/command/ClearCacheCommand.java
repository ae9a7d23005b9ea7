/*
 * Wipes locally cached content in one call. Each entry name in the section directory is taken as a
 * section id, and its stored data, dynamic status and update time are removed through DataCenter.
 * Then the offline, save, download and icon directories from TaskController are deleted. The
 * result is a Message with status 1, set without checking whether any deletion succeeded.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.shiye.controller.TaskController;
import com.sina.shiye.util.Util;
import com.sina.wboard.controller.FileManager;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.Message;

import java.io.File;

/**
 * 一键清除文件夹缓存
 * 输入:无
 * 输出:Message
 *
 */

public class ClearCacheCommand extends TNF_Command{
	private Context mContext;
	public ClearCacheCommand(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void handleResponseData(Object responseData) {
		
	}
	
	@Override
	protected Object start(Object inputData) {
		new ErrorMsg();
		//清除SECTION文件夹下各Section的缓存
		String path=FileManager.getSectionPath();
		File file=new File(path);
		// If the section directory is absent, the per-section step is skipped, but the directory
		// deletions below still run.
		if(file.exists() && file.isDirectory()){
			File[] fileArray=file.listFiles();
			for(int i=0;i<fileArray.length;i++){
				//文章缓存
				String sectionId=fileArray[i].getName();
				DataCenter.shareInstance().deleteAllSectionData(sectionId, mContext);
				//清除动态画报的缓存
				DataCenter.shareInstance().deleteDynamicSectionStatus(sectionId);
				DataCenter.shareInstance().deleteSectionUpdateTime(sectionId);
			}
		}

		//清除离线,保存,下载,图标目录
		Util.deleteFileDirectory(TaskController.getOffLineDirectory());
		Util.deleteFileDirectory(TaskController.getSaveDirectory());
		Util.deleteFileDirectory(TaskController.getDownloadDirectory());
		Util.deleteFileDirectory(TaskController.getIconDirectory());
		//返回status为1的Message,表示清除成功
		Message message = new Message();
		message.setStatus("1");
		setResult(message);
		return this;
	}

}
