/*
 * Adds an upload call to IService; its USER, ORDER and COMMENT constants, 257 to 259, hide the
 * same-named IService constants when accessed through this interface.
 */
package cn.jalvetix.carfinder.service;

import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.param.CFHttpParams;

public interface IUploadService<E> extends IService<E> {

	public static final int USER = 257;
	public static final int ORDER = 258;
	public static final int COMMENT = 259;

	public int sendData2Server(CFHttpParams param,
			NetworkManager.OnHttpDownloadListener httpListener);
}
