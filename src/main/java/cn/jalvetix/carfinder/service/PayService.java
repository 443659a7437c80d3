/*
 * Requests payment channels, payment parameters and a payment token through NetworkManager, and
 * parses each XML reply into one shared PayAdapter. Each request method keeps its returned task ID
 * in a field. onDataParse matches a reply's ID against those fields to choose the parser, and
 * returns "Success" only when parsing finishes without an exception.
 */
package cn.jalvetix.carfinder.service;

import android.util.Xml;

import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.NetworkManager.DownLoadTask;
import cn.jalvetix.carfinder.model.NetworkManager.OnDataParseListener;
import cn.jalvetix.carfinder.model.NetworkManager.OnHttpDownloadListener;
import cn.jalvetix.carfinder.model.dao.IItemDao;
import cn.jalvetix.carfinder.model.item.PayItem;
import cn.jalvetix.carfinder.model.param.CFHttpParams;
import cn.jalvetix.carfinder.model.parser.CFPayParamsParser;
import cn.jalvetix.carfinder.model.parser.CFPaymentChannelsParser;
import cn.jalvetix.carfinder.model.parser.adapter.PayAdapter;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public abstract class PayService<E extends PayItem> extends BasicService<E, PayAdapter> {
	private final String tag = "PayService";
	//后台查询支付渠道
	private int mPaymentChannelsTaskId = -1;
	//后台查询支付参数
	private int mPayParamsTaskId = -1;
	//后台获取支付Token
	private int mPaymentTokenTaskId = -1;
	
	{
		adapter = new PayAdapter();
		dbType = IItemDao.PAY_TYPE;
	}
	
	/**
	 * Sends nothing and always returns 0 instead of a task ID; payment data is fetched through the
	 * three named request methods.
	 */
	@Override
	public int getDataFromService(CFHttpParams params,
			OnHttpDownloadListener httpListener,
			OnDataParseListener parseListener) {
		return 0;
	}
	
	/**
	 * 后台查询支付渠道
	 * @param params
	 * @param httpListener
	 * @param parseListener
	 * @return
	 */
	public int getPaymentChannelsFromService(CFHttpParams params, OnHttpDownloadListener httpListener, OnDataParseListener parseListener) {
		// Registers this service as the parse callback, so the reply reaches onDataParse, which
		// parses it with CFPaymentChannelsParser.
		mPaymentChannelsTaskId = NetworkManager.instance().getXML(new DownLoadTask(params, httpListener, this));
		return mPaymentChannelsTaskId;
	}
	
	/**
	 * 后台获取支付Token
	 * @param params
	 * @param httpListener
	 * @param parseListener
	 * @return
	 */
	public int getPaymentTokenFromService(CFHttpParams params, OnHttpDownloadListener httpListener, OnDataParseListener parseListener) {
		// The reply is parsed with CFPayParamsParser, the same parser and adapter used for payment
		// parameters. A token reply and a params reply therefore write into the same PayAdapter.
		mPaymentTokenTaskId = NetworkManager.instance().getXML(new DownLoadTask(params, httpListener, this));
		return mPaymentTokenTaskId;
	}
	
	/**
	 * 后台查询支付参数
	 * @param params
	 * @param httpListener
	 * @param parseListener
	 * @return
	 */
	public int getPayParamsFromService(CFHttpParams params, OnHttpDownloadListener httpListener, OnDataParseListener parseListener) {
		mPayParamsTaskId = NetworkManager.instance().getXML(new DownLoadTask(params, httpListener, this));
		return mPayParamsTaskId;
	}

	@Override
	public String onDataParse(int taskID, InputStream responseStream) {
		// Stays null when the ID matches none of the three fields, or when parsing throws
		// IOException or SAXException, which are only printed.
		String result = null;
		// Params are checked before channels and token, so if two fields held the same ID the
		// params branch would take the reply.
		if (taskID == mPayParamsTaskId) {
			try {
				Xml.parse(responseStream, Xml.Encoding.UTF_8, new CFPayParamsParser(adapter));
				
				result = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		} else if (taskID == mPaymentChannelsTaskId) {
			try {
				Xml.parse(responseStream, Xml.Encoding.UTF_8, new CFPaymentChannelsParser(adapter));
				
				result = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		} else if (taskID == mPaymentTokenTaskId) {
			try {
				Xml.parse(responseStream, Xml.Encoding.UTF_8, new CFPayParamsParser(adapter));
				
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
