/*
 * Downloads two city lists as XML and keeps them apart: the ordinary list goes into the inherited
 * adapter, and the replace-drive list goes into mReplaceDriveAdapter, exposed by
 * getReplaceDriveCityAdapter. Requests are built with NetworkManager.getTask using this object as
 * the parse listener. onDataParse routes each stream by comparing its id with the two recorded
 * task ids, and saved cities go through the city DAO.
 */
package cn.jalvetix.carfinder.service;

import android.util.Xml;

import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.dao.IItemDao;
import cn.jalvetix.carfinder.model.item.CityItem;
import cn.jalvetix.carfinder.model.param.CFHttpParams;
import cn.jalvetix.carfinder.model.parser.CFCityListParser;
import cn.jalvetix.carfinder.model.parser.CFReplaceDriveCityListParser;
import cn.jalvetix.carfinder.model.parser.adapter.CityAdapter;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public abstract class CityService extends BasicService<CityItem, CityAdapter> {

	private int mGetReplaceDriveTaskID = -1;
	/**
	 * Kept separate from adapter so the replace-drive result never mixes with the ordinary city
	 * list.
	 */
	private CityAdapter mReplaceDriveAdapter;

	public CityService() {
		adapter = new CityAdapter();
		mReplaceDriveAdapter = new CityAdapter();
		// Selects the DAO for getDataFromDB, saveData2DB and clearDB.
		dbType = IItemDao.CITY_TYPE;
	}

	@Override
	public int getDataFromService(CFHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener,
			NetworkManager.OnDataParseListener parseListener) {
		mDownloadTaskID = NetworkManager.instance().getXML(
				NetworkManager.getTask(param, httpListener, this));

		return mDownloadTaskID;
	}

	/**
	 * Convenience overload; the three-argument version ignores its listener argument anyway, so
	 * this object always does the parsing.
	 */
	public int getDataFromService(CFHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener) {
		return getDataFromService(param, httpListener, this);
	}

	public int getReplaceDriveDataFromService(CFHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener) {
		mGetReplaceDriveTaskID = NetworkManager.instance().getXML(
				NetworkManager.getTask(param, httpListener, this));
		return mGetReplaceDriveTaskID;
	}

	@Override
	public String onDataParse(int taskId, InputStream inputStream) {
		String result = null;
		// A stream whose id matches neither task, or that fails to parse, returns null.
		if (taskId == mDownloadTaskID) {
			try {
				Xml.parse(inputStream, Xml.Encoding.UTF_8,
						new CFCityListParser(adapter));
				result = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		} else if (taskId == mGetReplaceDriveTaskID) {

			try {
				Xml.parse(inputStream, Xml.Encoding.UTF_8,
						new CFReplaceDriveCityListParser(mReplaceDriveAdapter));
				result = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public CityAdapter getReplaceDriveCityAdapter() {
		return mReplaceDriveAdapter;
	}

}
