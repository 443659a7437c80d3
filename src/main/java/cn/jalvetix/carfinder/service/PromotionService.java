/*
 * Downloads the promotion list through NetworkManager and parses the XML reply into the inherited
 * PromotionsAdapter. getDataFromService stores the returned ID in mPromotionListTaskId, and
 * onDataParse parses only replies carrying that ID. sendData2Server returns 0 without making a
 * request.
 */
package cn.jalvetix.carfinder.service;

import android.util.Xml;

import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.NetworkManager.OnDataParseListener;
import cn.jalvetix.carfinder.model.NetworkManager.OnHttpDownloadListener;
import cn.jalvetix.carfinder.model.dao.IItemDao;
import cn.jalvetix.carfinder.model.item.Promotion;
import cn.jalvetix.carfinder.model.param.CFHttpParams;
import cn.jalvetix.carfinder.model.parser.CFPromotionsParser;
import cn.jalvetix.carfinder.model.parser.adapter.PromotionsAdapter;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public abstract class PromotionService<E extends Promotion> extends BasicUploadService<E, PromotionsAdapter>{
	private final String tag = "PromotionService";
	
	/**
	 * Holds the ID of the latest list request; it is -1 until the first one is sent.
	 */
	private int mPromotionListTaskId = -1;
	private PromotionsAdapter mPromotionsAdapter;
	{
		adapter = new PromotionsAdapter();
		dbType = IItemDao.PROMOTION_TYPE;
		
		mPromotionsAdapter = new PromotionsAdapter();
	}

	@Override
	public int getDataFromService(CFHttpParams params, OnHttpDownloadListener httpListener, OnDataParseListener parseListener) {
		// Stores the ID in mPromotionListTaskId rather than the inherited mDownloadTaskID, because
		// that is the field onDataParse checks.
		mPromotionListTaskId = NetworkManager.instance().getXML(NetworkManager.getTask(params, httpListener, this));
		return mPromotionListTaskId;
	}
	
	@Override
	public int sendData2Server(CFHttpParams params, OnHttpDownloadListener httpListener) {
		return 0;
	}

	@Override
	public String onDataParse(int taskID, InputStream responseStream) {
		String result = null;
		// Any other ID, or an exception while parsing, leaves the result null. It becomes
		// "Success" only after CFPromotionsParser finishes.
		if (taskID == mPromotionListTaskId) {
			try {
				Xml.parse(responseStream, Xml.Encoding.UTF_8, new CFPromotionsParser(adapter));
				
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
