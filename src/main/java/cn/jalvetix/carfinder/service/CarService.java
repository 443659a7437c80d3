/*
 * Serves car models and two price lists from XML downloads, all parsed into one CarModelAdapter,
 * and stores cars through the DAO for IItemDao.CAR_TYPE. Each of the three request methods records
 * its own task id and registers this object as the parse listener, ignoring the parseListener
 * argument. onDataParse then picks the parser according to which recorded id the callback carries.
 */
package cn.jalvetix.carfinder.service;

import android.util.Xml;

import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.dao.IItemDao;
import cn.jalvetix.carfinder.model.item.CarItem;
import cn.jalvetix.carfinder.model.param.CFHttpParams;
import cn.jalvetix.carfinder.model.parser.CFCarModelListParser;
import cn.jalvetix.carfinder.model.parser.CFCarModelPriceListParser;
import cn.jalvetix.carfinder.model.parser.adapter.CarModelAdapter;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public abstract class CarService<E extends CarItem> extends
		BasicService<E, CarModelAdapter> {

	/**
	 * Both start at -1 until their request is made, while the inherited mDownloadTaskID starts at
	 * 0 instead.
	 */
	private int mGetPriceListTaskID = -1;
	private int mGetCarPriceListTaskID = -1;
	public CarService() {
		adapter = new CarModelAdapter();
		// Selects the DAO used by the inherited DB methods.
		dbType = IItemDao.CAR_TYPE;
	}

	@Override
	public int getDataFromService(CFHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener,
			NetworkManager.OnDataParseListener parseListener) {
		mDownloadTaskID = NetworkManager.instance().getXML(
				new NetworkManager.DownLoadTask(param, httpListener, this));

		return mDownloadTaskID;
	}

	public int getCarModelPriceList(CFHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener,
			NetworkManager.OnDataParseListener parseListener) {
		mGetPriceListTaskID = NetworkManager.instance().getXML(
				new NetworkManager.DownLoadTask(param, httpListener, this));

		return mGetPriceListTaskID;
	}
	public int getCarPriceList(CFHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener,
			NetworkManager.OnDataParseListener parseListener) {
		mGetCarPriceListTaskID = NetworkManager.instance().getXML(
				new NetworkManager.DownLoadTask(param, httpListener, this));
		
		return mGetCarPriceListTaskID;
	}

	@Override
	public String onDataParse(int taskId, InputStream inputStream) {
		String result = null;
		// Ids are tested in order, so if two recorded ids were equal the model-list branch would
		// win; parse failures are printed and leave result null.
		if (taskId == mDownloadTaskID) {
			try {
				Xml.parse(inputStream, Xml.Encoding.UTF_8,
						new CFCarModelListParser(adapter));
				result = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		} else if (taskId == mGetPriceListTaskID) {
			try {
				Xml.parse(inputStream, Xml.Encoding.UTF_8,
						new CFCarModelPriceListParser(adapter));
				result = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		} else if (taskId == mGetCarPriceListTaskID) {
			try {
				Xml.parse(inputStream, Xml.Encoding.UTF_8,
						new CFCarModelPriceListParser(adapter));
				result = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
