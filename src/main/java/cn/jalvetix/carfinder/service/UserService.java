/*
 * Handles login, registration, SMS resend, feedback and password-change requests through
 * NetworkManager. Login and registration register this service as the parse callback. Their
 * replies are parsed in onDataParse into the inherited UserAdapter, matched by mDownloadTaskID and
 * mUploadTaskID. Resend, feedback and password change hand the caller's own parse listener to the
 * task, and onDataParse has no branch for their IDs.
 */
package cn.jalvetix.carfinder.service;

import android.util.Xml;

import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.NetworkManager.OnDataParseListener;
import cn.jalvetix.carfinder.model.NetworkManager.OnHttpDownloadListener;
import cn.jalvetix.carfinder.model.dao.IItemDao;
import cn.jalvetix.carfinder.model.item.User;
import cn.jalvetix.carfinder.model.param.CFHttpParams;
import cn.jalvetix.carfinder.model.parser.CFUserLoginParser;
import cn.jalvetix.carfinder.model.parser.CFUserRegisterParser;
import cn.jalvetix.carfinder.model.parser.adapter.UserAdapter;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public abstract class UserService<E extends User> extends BasicUploadService<E, UserAdapter> {
	/**
	 * Each of these task ID fields starts at -1 and holds only the newest request of its kind.
	 */
	private int mModifyTaskID = -1;
	private int mResendSms = -1;
	private int mFeedBackTaskId = -1;
	
	{
		adapter = new UserAdapter();
		dbType = IItemDao.USER_TYPE;
	}
	
	/**
	 * Returns mDownloadTaskID right after getDataFromService set it; the reply is parsed with
	 * CFUserLoginParser.
	 */
	public int loginUser(CFHttpParams params, OnHttpDownloadListener httpListener) {
		getDataFromService(params, httpListener, this);
		
		return mDownloadTaskID;
	}
	
	/**
	 * Goes through the upload path and returns the ID sendData2Server just stored; the reply is
	 * parsed with CFUserRegisterParser.
	 */
	public int registerUser(CFHttpParams params, OnHttpDownloadListener httpListener) {
		sendData2Server(params, httpListener);
		
		return mUploadTaskID;
	}
	
	/**
	 * 重发短信
	 * @param params
	 * @param httpListener
	 * @param parseListener
	 * @return
	 */
	public int resendSms(CFHttpParams params, OnHttpDownloadListener httpListener, OnDataParseListener parseListener) {
		// Passes the caller's parseListener into the task in place of this service, so parsing of
		// this reply is left to that listener.
		mResendSms = NetworkManager.instance().getXML(NetworkManager.getTask(params, httpListener, parseListener));
		return mResendSms;
	}
	
	/**
	 * 意见反馈
	 * @param params
	 * @param httpListener
	 * @param parseListener
	 * @return
	 */
	public int feedBack(CFHttpParams params, OnHttpDownloadListener httpListener, OnDataParseListener parseListener) {
		mFeedBackTaskId = NetworkManager.instance().getXML(NetworkManager.getTask(params, httpListener, parseListener));
		return mFeedBackTaskId;
	}
	
	/**
	 * 修改密码
	 * @param params
	 * @param httpListener
	 * @param parseListener
	 * @return
	 */
	public int changePassword(CFHttpParams params, OnHttpDownloadListener httpListener, OnDataParseListener parseListener) {
		// Delegates to modifyFromService and returns mModifyTaskID, which that call has just set.
		modifyFromService(params, httpListener, parseListener);
		
		return mModifyTaskID;
	}
	
	@Override
	public int getDataFromService(CFHttpParams params, OnHttpDownloadListener httpListener, OnDataParseListener parseListener) {
		mDownloadTaskID = NetworkManager.instance().getXML(NetworkManager.getTask(params, httpListener, this));
		return mDownloadTaskID;
	}
	
	public int modifyFromService(CFHttpParams params, OnHttpDownloadListener httpListener, OnDataParseListener parseListener) {
		mModifyTaskID = NetworkManager.instance().getXML(NetworkManager.getTask(params, httpListener, parseListener));
		
		return mModifyTaskID;
	}

	@Override
	public int sendData2Server(CFHttpParams params, OnHttpDownloadListener httpListener) {
		mUploadTaskID = NetworkManager.instance().getXML(NetworkManager.getTask(params, httpListener, this));
		return mUploadTaskID;
	}
	
	@Override
	public String onDataParse(int taskID, InputStream responseStream) {
		// Login is checked before registration, so if both IDs were equal the reply would be
		// parsed as a login. Other IDs, and IOException or SAXException while parsing, leave the
		// result null.
		String result = null;
		if (taskID == mDownloadTaskID) {
			try {
				Xml.parse(responseStream, Xml.Encoding.UTF_8, new CFUserLoginParser(adapter));
				
				result = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		} else if (taskID == mUploadTaskID) {
			try {
				Xml.parse(responseStream, Xml.Encoding.UTF_8, new CFUserRegisterParser(adapter));
				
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
