/*
 * Shared base for downloading services. Its DB methods delegate to the item DAO that DaoFactory
 * creates for dbType. Subclasses set adapter and dbType in their constructors and override the
 * network and parse methods.
 */
package cn.jalvetix.carfinder.service;

import android.content.Context;

import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.dao.DaoFactory;
import cn.jalvetix.carfinder.model.item.Item;
import cn.jalvetix.carfinder.model.parser.adapter.BasicAdapter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class BasicService<E extends Item, T extends BasicAdapter<?>> implements
		IService<E>, NetworkManager.OnDataParseListener {
	int mDownloadTaskID;
	Context mContext;
	/**
	 * Stays 0 unless a subclass constructor sets it; every DAO call here reads its current value.
	 */
	int dbType = 0;
	T adapter;

	@Override
	public List<E> getDataFromDB() {
		return DaoFactory.instant().createItemDao(dbType).findAllItems();
	}

	@Override
	public void saveData2DB(E data) {
		DaoFactory.instant().createItemDao(dbType).saveItem(data);
	}

	@Override
	public String onDataParse(int taskId, InputStream inputStream) {
		return null;
	}

	@Override
	public E getItemByIdFromDB(String itemId) {
		return null;
	}

	public void clearDB() {
		DaoFactory.instant().createItemDao(dbType).deleteAll();
	}

	@Override
	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Wraps the single shared adapter in a new one-element list; the list holds the same adapter
	 * object, not a copy.
	 */
	public List<T> getDownloadAdapterData() {
		List<T> data = new ArrayList<T>();
		data.add(adapter);
		return data;
	}
}
