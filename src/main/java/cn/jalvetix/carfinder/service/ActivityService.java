/*
 * Downloads an activity list as XML through NetworkManager and parses it into the ActivityAdapter
 * created in the constructor. getDataFromService records the task id that NetworkManager returns
 * and registers this object as the parse listener; its parseListener argument is not passed on. As
 * a result, onDataParse parses a stream only when its id matches the most recent request.
 */
package cn.jalvetix.carfinder.service;

import android.util.Xml;

import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.item.ActivityItem;
import cn.jalvetix.carfinder.model.param.CFHttpParams;
import cn.jalvetix.carfinder.model.parser.CFActivityListParser;
import cn.jalvetix.carfinder.model.parser.adapter.ActivityAdapter;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public abstract class ActivityService<E extends ActivityItem> extends
		BasicService<E, ActivityAdapter> {
	private int mGetActivityListTaskId = -1;

	public ActivityService() {
		adapter = new ActivityAdapter();
	}

	@Override
	public int getDataFromService(CFHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener,
			NetworkManager.OnDataParseListener parseListener) {
		mGetActivityListTaskId = NetworkManager.instance().getXML(
				new NetworkManager.DownLoadTask(param, httpListener, this));
		return mGetActivityListTaskId;
	}

	@Override
	public String onDataParse(int taskId, InputStream inputStream) {
		String result = null;
		// An id from another task, or from an earlier request after a newer one has started,
		// yields null; parse errors are printed and also yield null.
		if (taskId == mGetActivityListTaskId) {
			try {
				Xml.parse(inputStream, Xml.Encoding.UTF_8,
						new CFActivityListParser(adapter));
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
