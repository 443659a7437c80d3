/*
 * Minimal service over plain Item values. getDataFromService builds a task with
 * NetworkManager.getTask, passing the caller's parse listener through, and keeps the returned id;
 * the DB methods return null or do nothing.
 */
package cn.jalvetix.carfinder.service;

import android.content.Context;

import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.item.Item;
import cn.jalvetix.carfinder.model.param.CFHttpParams;

import java.util.List;

public abstract class BasicSimpleService implements IService<Item> {

	/**
	 * Overwritten by each download request, so it holds only the latest task id.
	 */
	int mDownloadTaskID;
	Context mContext;

	@Override
	public List<Item> getDataFromDB() {

		return null;
	}

	@Override
	public void setContext(Context context) {
		mContext = context;
	}

	@Override
	public int getDataFromService(CFHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener,
			NetworkManager.OnDataParseListener parseListener) {
		mDownloadTaskID = NetworkManager.instance().getXML(
				NetworkManager.getTask(param, httpListener, parseListener));

		return mDownloadTaskID;
	}

	@Override
	public void saveData2DB(Item data) {
	}


	@Override
	public Item getItemByIdFromDB(String itemId) {
		return null;
	}
}
