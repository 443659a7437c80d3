/*
 * Downloads the store list from the server into a StoreAdapter, and also reads single stores from
 * the local database. Network replies are matched by the inherited mDownloadTaskID.
 * getStoreByIdFromDB goes straight to the store DAO and does not touch the adapter.
 */
package cn.jalvetix.carfinder.service;

import android.util.Xml;

import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.NetworkManager.OnDataParseListener;
import cn.jalvetix.carfinder.model.NetworkManager.OnHttpDownloadListener;
import cn.jalvetix.carfinder.model.dao.DaoFactory;
import cn.jalvetix.carfinder.model.dao.IItemDao;
import cn.jalvetix.carfinder.model.item.StoreItem;
import cn.jalvetix.carfinder.model.param.CFHttpParams;
import cn.jalvetix.carfinder.model.parser.CFStoreListParser;
import cn.jalvetix.carfinder.model.parser.adapter.StoreAdapter;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public abstract class StoreService<E extends StoreItem> extends BasicService<E, StoreAdapter> {
	{
		adapter = new StoreAdapter();
		dbType = IItemDao.STORE_TYPE;
	}
	
	@Override
	public int getDataFromService(CFHttpParams params, OnHttpDownloadListener httpListener, OnDataParseListener parseListener) {
		// Records the new ID in mDownloadTaskID, replacing any earlier one, so onDataParse parses
		// only the latest list reply.
		mDownloadTaskID = NetworkManager.instance().getXML(NetworkManager.getTask(params, httpListener, this));
		return mDownloadTaskID;
	}
	
	@Override
	public String onDataParse(int taskID, InputStream responseStream) {
		// Stays null when the ID is not the latest list request, or when parsing throws; those
		// exceptions are only printed.
		String result = null;
		if (taskID == mDownloadTaskID) {
			try {
				Xml.parse(responseStream, Xml.Encoding.UTF_8, new CFStoreListParser(adapter));
				
				result = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * A null result from the DAO passes the cast unchanged, while a non-store object would raise
	 * ClassCastException.
	 */
	public StoreItem getStoreByIdFromDB(String storeId) {
		// The cast assumes the store DAO returns StoreItem objects.
		return (StoreItem) DaoFactory.instant().createItemDao(IItemDao.STORE_TYPE).findItemById(storeId);
	}

}
