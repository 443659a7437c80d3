/*
 * Fetches car price lists and detailed car-model prices from the server, and parses both kinds of
 * XML reply into one PriceAdapter. The list request stores its ID in the inherited mDownloadTaskID
 * and the detail request in its own field. onDataParse compares a reply's ID to these two to pick
 * the parser.
 */
package cn.jalvetix.carfinder.service;

import android.util.Xml;

import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.NetworkManager.DownLoadTask;
import cn.jalvetix.carfinder.model.NetworkManager.OnDataParseListener;
import cn.jalvetix.carfinder.model.NetworkManager.OnHttpDownloadListener;
import cn.jalvetix.carfinder.model.item.PriceItem;
import cn.jalvetix.carfinder.model.param.CFHttpParams;
import cn.jalvetix.carfinder.model.parser.CFCarModelCarDetailPriceListParser;
import cn.jalvetix.carfinder.model.parser.CFCarModelCarDetailPricesParser;
import cn.jalvetix.carfinder.model.parser.adapter.PriceAdapter;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public abstract class PriceService<E extends PriceItem> extends BasicService<E, PriceAdapter> {

	// 获得车辆详细车型价格列表请求id
	private int mGetDetailPriceTaskId = -1;
	
	{
		// No dbType is assigned here, so the inherited field keeps its value from the superclass.
		adapter = new PriceAdapter();
	}
	
	/**
	 * 根据传入参数向服务器获取车价
	 * @param params
	 * @param httpListener
	 * @param parseListener
	 * @return
	 */
	@Override
	public int getDataFromService(CFHttpParams params, OnHttpDownloadListener httpListener, OnDataParseListener parseListener) {
		// This service is the parse callback, so the reply reaches onDataParse and is parsed with
		// CFCarModelCarDetailPriceListParser.
		mDownloadTaskID = NetworkManager.instance().getXML(new DownLoadTask(params, httpListener, this));
		return mDownloadTaskID;
	}
	
	/**
	 * 根据传入参数向服务器获取车型详细价格数据
	 * @param params
	 * @param httpListener
	 * @param parseListener
	 * @return
	 */
	public int getDetailPriceDataFromService(CFHttpParams params, OnHttpDownloadListener httpListener, OnDataParseListener parseListener) {
		mGetDetailPriceTaskId = NetworkManager.instance().getXML(new DownLoadTask(params, httpListener, this));
		return mGetDetailPriceTaskId;
	}

	@Override
	public String onDataParse(int taskID, InputStream responseStream) {
		// Returns "Success" only after a full parse. It stays null if the ID matches neither
		// request or the parser throws.
		String result = null;

		if (taskID == mDownloadTaskID) {
			//解析车型价格
			try {
				Xml.parse(responseStream, Xml.Encoding.UTF_8, new CFCarModelCarDetailPriceListParser(adapter));

				result = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		} else if (taskID == mGetDetailPriceTaskId) {
			//解析车型价格详细信息
			try {
				// Writes into the same adapter as the list parser, so a detail reply and a list
				// reply share one PriceAdapter.
				Xml.parse(responseStream, Xml.Encoding.UTF_8, new CFCarModelCarDetailPricesParser(adapter));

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
