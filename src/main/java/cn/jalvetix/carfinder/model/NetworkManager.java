/*
 * Runs HTTP requests on background AsyncTasks, hands each response stream to a caller-supplied
 * parser and reports a status string on the main thread. A caller builds a DownLoadTask with
 * getTask and passes it to getXML, which numbers the task and starts it on the main looper.
 * doDownLoad sends the request with a 20 s connect timeout, goes through a fixed proxy on a
 * "cmwap" mobile network and unzips gzip bodies. The parser's result is reduced to "Success" or
 * "", and exceptions yield null. initDownLoadService must run first, because the connectivity
 * checks read the static context.
 */
package cn.jalvetix.carfinder.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import cn.jalvetix.carfinder.model.param.CFHttpParams;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkManager {
	private static NetworkManager mInstance;
	/**
	 * onPostExecute skips the download callback when the result equals this string.
	 */
	private final String CANCEL = "cancel";
	private static int mDownLoadID = 0;
	private static Context mContext;
	/**
	 * Id of a task whose parse step is skipped once, where -1 means none; onParseData resets it
	 * after a match.
	 */
	private int mCancelID = -1;

	private NetworkManager() {
	}

	public static interface OnHttpDownloadListener {
		String ERROR_NONE = "Success";

		void onHttpDownLoadDone(int id, String result);
	}

	public static interface OnDataParseListener {
		String ERROR_NONE = "Success";

		String onDataParse(int id, InputStream stream);
	}

	public static NetworkManager instance() {
		if (mInstance == null) {
			mInstance = new NetworkManager();
		}
		return mInstance;
	}

	public static void initDownLoadService(Context app) {
		mContext = app;
		instance();
	}

	public static DownLoadTask getTask(CFHttpParams params,
			OnHttpDownloadListener listener, OnDataParseListener dataParse) {
		return new DownLoadTask(params, listener, dataParse);
	}

	/**
	 * Ids start at 1 and grow by one per request. The task starts from the main looper, after the
	 * caller has stored the returned id that its parse and download callbacks compare against.
	 */
	public int getXML(DownLoadTask task) {
		task.mId = ++mDownLoadID;
		final XMLTask dl = new XMLTask(task);
		// AsyncTask has to be started from the main thread, and posting to the main looper lets
		// getXML be called from any thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				dl.execute();
			}
		});
		return task.mId;
	}

	/**
	 * A new client is used for each request, and its connection manager is shut down in finally on
	 * every path.
	 */
	private String doDownLoad(DownLoadTask task) {
		DefaultHttpClient client = new DefaultHttpClient();
		String result;
		try {
			HttpUriRequest request = getRequest(task);
			request.setParams(getParams());
			if (isConnectionWithCmwap(getActiveNetworkInfo())) {
				client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
						getCmwapProxy());
			}
			HttpResponse httpResponse = client.execute(request);
			int ret = httpResponse.getStatusLine().getStatusCode();
			// 500 responses are parsed too, so the server's error body reaches the parser. Any
			// other status returns text such as "Http Err:404".
			if (ret == HttpStatus.SC_OK || ret == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
				InputStream is;
				Header h = httpResponse.getFirstHeader("Content-Encoding");
				// Only the exact header value "gzip" turns on decompression.
				if (h != null && "gzip".equals(h.getValue())) {
					is = new GZIPInputStream(httpResponse.getEntity()
							.getContent());
				} else {
					is = httpResponse.getEntity().getContent();
				}
				result = parseIs(task, is);
			} else {
				result = "Http Err:" + ret;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// getExceptionMessage returns null, so every caught failure reports a null result.
			result = getExceptionMessage(e);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result = getExceptionMessage(e);
		} catch (IOException e) {
			e.printStackTrace();
			result = getExceptionMessage(e);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			result = getExceptionMessage(e);
		} catch (Exception e) {
			e.printStackTrace();
			result = getExceptionMessage(e);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * The stream is closed only after the parse succeeds; an exception gives a null result.
	 */
	private String parseIs(DownLoadTask task, InputStream is) {
		String result;
		try {
			result = onParseData(task, is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = getExceptionMessage(e);
		}
		return result;
	}

	/**
	 * A task that matches mCancelID returns null without reading the stream. Otherwise "Success"
	 * from the parser passes through and any other value, null included, becomes "". With no parse
	 * listener the result is null.
	 */
	private String onParseData(DownLoadTask task, InputStream is) {
		if (mCancelID == task.mId) {
			mCancelID = -1;
			return null;
		} else {
			if (task.getmParseListener() != null) {
				String ret = task.getmParseListener().onDataParse(task.mId, is);
				if (!OnDataParseListener.ERROR_NONE.equals(ret)) {
					ret = "";
				} else {
					ret = OnDataParseListener.ERROR_NONE;
				}
				return ret;
			}
		}
		return null;
	}

	private HttpParams getParams() {
		HttpParams httpparams = new BasicHttpParams();
		// Sets only the connect timeout of 20000 ms; no read timeout is set here.
		HttpConnectionParams.setConnectionTimeout(httpparams, 20000);
		return httpparams;
	}

	private HttpUriRequest getRequest(DownLoadTask task) {
		return task.mParams.getHttpUriRequest();
	}

	/**
	 * Keeps the task for onPostExecute and also receives it as params[0] through execute().
	 */
	private class XMLTask extends AsyncTask<DownLoadTask, Void, String> {
		DownLoadTask mTask;

		public XMLTask(DownLoadTask task) {
			mTask = task;
		}

		@Override
		protected String doInBackground(DownLoadTask... params) {
			// getDebug returns 0 whatever setDebug stored, so this branch always goes to
			// doDownLoad.
			if (params[0].getDebug() != 0) {
				return downLoadFromCache(params[0]);
			} else {
				return doDownLoad(params[0]);
			}
		}

		/**
		 * Reads the debug file in place of the network; a missing file gives null.
		 */
		String downLoadFromCache(DownLoadTask task) {
			String result = null;
			try {
				InputStream is = new FileInputStream(task.getDebugFile());
				result = parseIs(task, is);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (mTask.getmHttpListener() != null && !CANCEL.equals(result)) {
					mTask.getmHttpListener().onHttpDownLoadDone(mTask.mId, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void execute() {
			this.execute(mTask);
		}
	}

	private String getExceptionMessage(Exception e) {
		return null;
	}

	/**
	 * Holds the request parameters, the id that getXML assigns and the two listeners that are
	 * given that id.
	 */
	public static class DownLoadTask {
		private CFHttpParams mParams;
		private int mId;
		private OnHttpDownloadListener mHttpListener;
		private OnDataParseListener mParseListener;
		private int debug;
		private String file;

		public DownLoadTask(CFHttpParams params, OnHttpDownloadListener httpListener,
				OnDataParseListener parseListener) {
			this.mParams = params;
			this.mHttpListener = httpListener;
			this.mParseListener = parseListener;
			this.debug = 0;
		}

		public int getmId() {
			return mId;
		}

		public void setmId(int mId) {
			this.mId = mId;
		}

		public OnHttpDownloadListener getmHttpListener() {
			return mHttpListener;
		}

		public void setmHttpListener(OnHttpDownloadListener mHttpListener) {
			this.mHttpListener = mHttpListener;
		}

		public OnDataParseListener getmParseListener() {
			return mParseListener;
		}

		public void setmParseListener(OnDataParseListener mParseListener) {
			this.mParseListener = mParseListener;
		}

		public CFHttpParams getmParams() {
			return mParams;
		}

		public void setmParams(CFHttpParams mParams) {
			this.mParams = mParams;
		}

		public void setDebug(int i) {
			debug = i;
		}

		public int getDebug() {
			return 0;
		}

		/**
		 * Throws unless setDebug was first given a nonzero value, so setDebug has to come first.
		 */
		public void setDebugFile(String filename) {
			if (debug == 0)
				throw new RuntimeException(
						"Now,Loader is not in debug status,can't setFile()");
			file = filename;
		}

		public String getDebugFile() {
			return file;
		}
	}

	/**
	 * Returns false when there is no active network; it needs mContext from initDownLoadService.
	 */
	public boolean isConnectInternet() {
		ConnectivityManager conManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null)
			return networkInfo.isAvailable();
		return false;
	}

	private NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager conManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return conManager.getActiveNetworkInfo();
	}

	/**
	 * True only for a mobile connection whose extra info is "cmwap", compared without regard to
	 * case.
	 */
	private boolean isConnectionWithCmwap(NetworkInfo activityNetInfo) {
		return activityNetInfo != null
				&& "cmwap".equalsIgnoreCase(activityNetInfo.getExtraInfo())
				&& activityNetInfo.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * The fixed proxy host on port 80 that doDownLoad sets as the default proxy on cmwap
	 * connections.
	 */
	private HttpHost getCmwapProxy() {
		return new HttpHost("10.0.0.172", 80);
	}
}
