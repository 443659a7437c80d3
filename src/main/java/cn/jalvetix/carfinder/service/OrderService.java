/*
 * Sends order-related requests through the shared NetworkManager and parses each XML reply into
 * one of three adapters. Every request method stores the task ID it gets back in its own field and
 * passes this service as the parse callback. onDataParse later compares a reply's ID against those
 * fields to pick a parser. Each new request overwrites its field, so only the most recent request
 * of each kind is recognized. A reply whose ID matches no field returns null.
 */
package cn.jalvetix.carfinder.service;

import android.util.Xml;

import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.NetworkManager.DownLoadTask;
import cn.jalvetix.carfinder.model.NetworkManager.OnDataParseListener;
import cn.jalvetix.carfinder.model.NetworkManager.OnHttpDownloadListener;
import cn.jalvetix.carfinder.model.dao.IItemDao;
import cn.jalvetix.carfinder.model.item.OrderItem;
import cn.jalvetix.carfinder.model.param.CFHttpParams;
import cn.jalvetix.carfinder.model.parser.CFCarModelFeeInfoParser;
import cn.jalvetix.carfinder.model.parser.CFOrderDetailParser;
import cn.jalvetix.carfinder.model.parser.CFOrderListParser;
import cn.jalvetix.carfinder.model.parser.CFOrderSubmitParser;
import cn.jalvetix.carfinder.model.parser.CFReplaceDriveOrderPriceDetailParser;
import cn.jalvetix.carfinder.model.parser.adapter.OrderAdapter;
import cn.jalvetix.carfinder.model.parser.adapter.OrderDetailAdapter;
import cn.jalvetix.carfinder.model.parser.adapter.ReplaceDriveOrderDetailAdapter;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public abstract class OrderService<E extends OrderItem> extends BasicUploadService<E, OrderAdapter>{
	private final String tag = "OrderService";
	/**
	 * Starts at -1 and is replaced by the ID from NetworkManager when that request is sent. Until
	 * then its branch in onDataParse matches only a reply whose ID is -1.
	 */
	private int mGetFeeInfoTaskId = -1;
	private int mSubmitOrderTaskId = -1;
	private int mGetOrderDetailTaskId = -1;
	private int mGetReplaceDriveOrderDetailTaskId = -1;
	
	/**
	 * Filled by the order-submit parser and exposed through getOrderDetailAdapter. The
	 * order-detail request writes to the inherited adapter instead.
	 */
	private OrderDetailAdapter mOrderDetailAdapter;
	/**
	 * Filled only by replies to getReplaceDriveOrderDetailService and read back through
	 * getReplaceDriveOrderDetailAdapter.
	 */
	private ReplaceDriveOrderDetailAdapter mReplaceDriveOrderDetailAdapter;
	{
		// The instance initializer runs after the superclass constructor, so these values replace
		// whatever that constructor left in the inherited adapter and dbType fields.
		adapter = new OrderAdapter();
		dbType = IItemDao.ORDER_TYPE;
		
		mOrderDetailAdapter = new OrderDetailAdapter();
		
		mReplaceDriveOrderDetailAdapter = new ReplaceDriveOrderDetailAdapter();
		
	}
	
	/**
	 * Shares the upload path with sendData2Server and returns the upload ID it just stored.
	 * onDataParse has no branch for mUploadTaskID, so this reply yields null there unless its ID
	 * equals one of the other stored IDs.
	 */
	public int sendOrder(CFHttpParams params, OnHttpDownloadListener httpListener) {
		sendData2Server(params, httpListener);
		
		return mUploadTaskID;
	}
	
	/**
	 * Returns mDownloadTaskID right after getDataFromService set it, so the value is the ID of
	 * this request; its reply is parsed with CFOrderListParser.
	 */
	public int getOrders(CFHttpParams params, OnHttpDownloadListener httpListener) {
		getDataFromService(params, httpListener, this);
		
		return mDownloadTaskID;
	}
	
	@Override
	public int getDataFromService(CFHttpParams params, OnHttpDownloadListener httpListener, OnDataParseListener parseListener) {
		mDownloadTaskID = NetworkManager.instance().getXML(NetworkManager.getTask(params, httpListener, this));
		return mDownloadTaskID;
	}

	@Override
	public int sendData2Server(CFHttpParams params, OnHttpDownloadListener httpListener) {
		mUploadTaskID = NetworkManager.instance().getXML(NetworkManager.getTask(params, httpListener, this));
		return mUploadTaskID;
	}
	
	/**
	 * 后台返回车型费用明细
	 * @param params
	 * @param httpListener
	 * @param parseListener
	 * @return
	 */
	public int getFeeInfoDataFromService(CFHttpParams params, OnHttpDownloadListener httpListener, OnDataParseListener parseListener) {
		// Builds the task with the DownLoadTask constructor rather than NetworkManager.getTask.
		// The reply is parsed with CFCarModelFeeInfoParser into the shared order adapter.
		mGetFeeInfoTaskId = NetworkManager.instance().getXML(new DownLoadTask(params, httpListener, this));
		return mGetFeeInfoTaskId;
	}
	
	/**
	 * 后台提交订单
	 * @param params
	 * @param httpListener
	 * @param parseListener
	 * @return
	 */
	public int submitOrderService(CFHttpParams params, OnHttpDownloadListener httpListener, OnDataParseListener parseListener) {
		// The submit reply is parsed into mOrderDetailAdapter, not the list adapter, so callers
		// read the result from getOrderDetailAdapter.
		mSubmitOrderTaskId = NetworkManager.instance().getXML(new DownLoadTask(params, httpListener, this));
		return mSubmitOrderTaskId;
	}
	
	/**
	 * 获取订单详情
	 * @param params
	 * @param httpListener
	 * @param parseListener
	 * @return
	 */
	public int getOrderDetailService(CFHttpParams params, OnHttpDownloadListener httpListener, OnDataParseListener parseListener) {
		// The reply is parsed by CFOrderDetailParser into the inherited adapter, the same object
		// the list and fee-info replies fill.
		mGetOrderDetailTaskId = NetworkManager.instance().getXML(new DownLoadTask(params, httpListener, this));
		return mGetOrderDetailTaskId;
	}
	
	/**
	 * 改派服务下单后详细的价格
	 * @param params
	 * @param httpListener
	 * @return
	 */
	public int getReplaceDriveOrderDetailService(CFHttpParams params, OnHttpDownloadListener httpListener) {
		// The reply is parsed into mReplaceDriveOrderDetailAdapter, which callers read through
		// getReplaceDriveOrderDetailAdapter.
		mGetReplaceDriveOrderDetailTaskId = NetworkManager.instance().getXML(new DownLoadTask(params, httpListener, this));
		return mGetReplaceDriveOrderDetailTaskId;
	}
	
	public ReplaceDriveOrderDetailAdapter getReplaceDriveOrderDetailAdapter() {
		return mReplaceDriveOrderDetailAdapter;
	}
	
	@Override
	public String onDataParse(int taskID, InputStream responseStream) {
		// Stays null when the ID matches no stored field or when parsing throws. It is set to
		// "Success" only after Xml.parse returns normally.
		String result = null;
		// Branches are tested in order, so if two fields ever hold the same ID the earlier branch
		// wins. For example, with fee-info and list IDs both 7, a reply for task 7 is parsed as
		// fee info.
		if (taskID == mGetFeeInfoTaskId) {
			try {
				Xml.parse(responseStream, Xml.Encoding.UTF_8, new CFCarModelFeeInfoParser(adapter));
				
				result = "Success";
			} catch (IOException e) {
				// IO and SAX errors are printed and swallowed, so the caller sees only the null
				// result.
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		} else if (taskID == mSubmitOrderTaskId) { //订单提交
			try {
				Xml.parse(responseStream, Xml.Encoding.UTF_8, new CFOrderSubmitParser(mOrderDetailAdapter));
				
				result = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		} else if (taskID == mDownloadTaskID) { //订单列表
			try {
				Xml.parse(responseStream, Xml.Encoding.UTF_8, new CFOrderListParser(adapter));
				
				result = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		} else if (taskID == mGetOrderDetailTaskId) { //订单详情
			try {
				Xml.parse(responseStream, Xml.Encoding.UTF_8, new CFOrderDetailParser(adapter));
				
				result = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		} else if (taskID == mGetReplaceDriveOrderDetailTaskId) {
			// 改派服务下单详细的价格
			try {
				Xml.parse(responseStream, Xml.Encoding.UTF_8, new CFReplaceDriveOrderPriceDetailParser(mReplaceDriveOrderDetailAdapter));
				
				result = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	public OrderDetailAdapter getOrderDetailAdapter() {
		return mOrderDetailAdapter;
	}
	
}
