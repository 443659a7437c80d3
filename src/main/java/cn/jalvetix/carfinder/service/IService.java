package cn.jalvetix.carfinder.service;

import android.content.Context;

import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.param.CFHttpParams;

import java.util.List;

/**
 * Contract shared by the data services: start a network download, receive a Context, and read,
 * save or look up items in local storage. The int constants form two ranges, 1 to 9 without 7, and
 * 16 to 20.
 */
public  interface IService<E> {

	public static final int CAR = 1;
	public static final int STORE = 2;
	public static final int ORDER = 3;
	public static final int NOTICE = 4;
	public static final int USER = 5;
	public static final int COMMENT = 6;
	public static final int SIMPLE = 8;
	public static final int CITY = 9;

	public static final int PRICE = 16;
	public static final int PAY = 17;
	public static final int PROMOTION = 18;
	public static final int ACTIVITY = 19;
	public static final int APP = 20;

	public int getDataFromService(CFHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener,
			NetworkManager.OnDataParseListener parseListener);

	public void setContext(Context context);

	public List<E> getDataFromDB();

	public void saveData2DB(E data);

	public E getItemByIdFromDB(String itemId);
}
