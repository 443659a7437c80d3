/*
 * Base for services that both download and upload, mirroring BasicService. The list and save DB
 * methods go through the DAO chosen by dbType, while subclasses supply adapter and keep separate
 * upload and download task ids. uploadAdapter is returned by getUploadAdapterData and stays null
 * unless a subclass assigns it.
 */
package cn.jalvetix.carfinder.service;

import android.content.Context;

import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.dao.DaoFactory;
import cn.jalvetix.carfinder.model.item.Item;
import cn.jalvetix.carfinder.model.parser.adapter.BasicAdapter;
import cn.jalvetix.carfinder.model.parser.adapter.DefaultBasicAdapter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class BasicUploadService<E extends Item, T extends BasicAdapter<?>> implements
		IUploadService<E>, NetworkManager.OnDataParseListener {

	int mUploadTaskID;
	int mDownloadTaskID;
	Context mContext;
	int dbType = 0;
	T adapter;
	DefaultBasicAdapter uploadAdapter;

	@Override
	public List<E> getDataFromDB() {
		return DaoFactory.instant().createItemDao(dbType).findAllItems();
	}

	@Override
	public void saveData2DB(E data) {
		DaoFactory.instant().createItemDao(dbType).saveItem(data);
	}

	@Override
	public void setContext(Context context) {
		mContext = context;
	}

	@Override
	public E getItemByIdFromDB(String itemId) {
		return null;
	}

	@Override
	public String onDataParse(int taskId, InputStream inputStream) {
		return null;
	}
	
	/**
	 * Returns a new one-element list holding the download adapter.
	 */
	public List<DefaultBasicAdapter> getDownloadAdapterData() {
		List<DefaultBasicAdapter> data = new ArrayList<DefaultBasicAdapter>();
		data.add(adapter);
		return data;
	}

	public DefaultBasicAdapter getUploadAdapterData() {
		return uploadAdapter;
	}
}
