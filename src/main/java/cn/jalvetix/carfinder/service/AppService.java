/*
 * Fetches an app list as XML via NetworkManager, passing this object as the parse listener and
 * remembering the returned task id; the parseListener argument is not used. onDataParse feeds a
 * matching stream to CFAppListParser, which fills the AppAdapter built in the constructor.
 */
package cn.jalvetix.carfinder.service;

import android.util.Xml;

import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.item.AppItem;
import cn.jalvetix.carfinder.model.param.CFHttpParams;
import cn.jalvetix.carfinder.model.parser.CFAppListParser;
import cn.jalvetix.carfinder.model.parser.adapter.AppAdapter;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public abstract class AppService<E extends AppItem> extends BasicService<E, AppAdapter> {

	private int mGetAppListTaskId = -1;

	public AppService() {
		adapter = new AppAdapter();
	}

	@Override
	public int getDataFromService(CFHttpParams param, NetworkManager.OnHttpDownloadListener httpListener,
			NetworkManager.OnDataParseListener parseListener) {
		mGetAppListTaskId = NetworkManager.instance().getXML(
				new NetworkManager.DownLoadTask(param, httpListener, this));
		return mGetAppListTaskId;
	}

	@Override
	public String onDataParse(int taskId, InputStream inputStream) {
		String result = null;
		if (taskId == mGetAppListTaskId) {
			try {
				Xml.parse(inputStream, Xml.Encoding.UTF_8,
						new CFAppListParser(adapter));
				// "Success" is the only non-null result; a mismatched id, an IOException or a
				// SAXException leaves null.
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
