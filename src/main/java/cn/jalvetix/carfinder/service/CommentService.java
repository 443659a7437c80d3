/*
 * Sends and fetches comments through NetworkManager, storing each request's id in the inherited
 * mUploadTaskID or mDownloadTaskID and registering this object as the parse listener. sendComment
 * and getComments delegate to sendData2Server and getDataFromService, then return the recorded id.
 * onDataParse returns null for every task, so no response is parsed into the CommentAdapter here.
 */
package cn.jalvetix.carfinder.service;

import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.item.CommentItem;
import cn.jalvetix.carfinder.model.param.CFHttpParams;
import cn.jalvetix.carfinder.model.parser.adapter.CommentAdapter;

import java.io.InputStream;

public abstract class CommentService<E extends CommentItem> extends
		BasicUploadService<CommentItem, CommentAdapter> {

	public CommentService() {
		adapter = new CommentAdapter();
	}

	public int sendComment(CFHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener) {
		sendData2Server(param, httpListener);
		return mUploadTaskID;
	}

	public int getComments(CFHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener) {
		getDataFromService(param, httpListener);
		return mDownloadTaskID;
	}

	@Override
	public int getDataFromService(CFHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener,
			NetworkManager.OnDataParseListener parseListener) {
		mDownloadTaskID = NetworkManager.instance().getXML(
				NetworkManager.getTask(param, httpListener, this));
		return mDownloadTaskID;
	}

	public int getDataFromService(CFHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener) {
		return getDataFromService(param, httpListener, this);
	}

	@Override
	public int sendData2Server(CFHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener) {
		// Uploads go through getXML just like downloads; only the field that stores the id tells
		// the two kinds apart.
		mUploadTaskID = NetworkManager.instance().getXML(
				NetworkManager.getTask(param, httpListener, this));
		return mUploadTaskID;
	}

	@Override
	public String onDataParse(int taskId, InputStream inputStream) {
		return null;
	}

}
