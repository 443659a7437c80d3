/*
 * Fetches notices through NetworkManager.getTask with this object as the parse listener and keeps
 * the task id in mDownloadTaskID. onDataParse returns null for every task, so the NoticeAdatper
 * created in the constructor is not filled here.
 */
package cn.jalvetix.carfinder.service;

import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.dao.IItemDao;
import cn.jalvetix.carfinder.model.item.NoticeItem;
import cn.jalvetix.carfinder.model.param.CFHttpParams;
import cn.jalvetix.carfinder.model.parser.adapter.NoticeAdatper;

import java.io.InputStream;

public abstract class NoticeService<E extends NoticeItem> extends
		BasicService<NoticeItem, NoticeAdatper<NoticeItem>> {

	public NoticeService() {
		adapter = new NoticeAdatper<NoticeItem>();
		// Selects the DAO for the inherited DB methods.
		dbType = IItemDao.NOTICE_TYPE;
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
	 * Two-argument shortcut; the three-argument form replaces any listener with this object
	 * regardless.
	 */
	public int getDataFromService(CFHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener) {
		return getDataFromService(param, httpListener, this);
	}

	@Override
	public String onDataParse(int taskId, InputStream inputStream) {
		return null;
	}
}
