/*
 * Base for every request builder. Subclasses call setParam in their constructors, including a
 * "uri" pair, and getHttpUriRequest turns the collected pairs into an Apache HttpClient request.
 * The "uri" value is appended to the base URL and removed from the list. The remaining pairs go
 * out as a UTF-8 form body in a POST, or are dropped for a GET.
 */
package cn.jalvetix.carfinder.model.param;

import android.app.Application;

import cn.jalvetix.carfinder.CarFinderApplication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public abstract class CFHttpParams {
	protected String mURL;
	protected List<NameValuePair> mParams;
	protected boolean mIsPost;
	
	/**
	 * Every request built this way starts with client_version, client_agent and market, so its
	 * list is never empty and it is sent as a POST.
	 */
	public CFHttpParams() {
		mURL = "http://api.carfinder.example:9090";
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("client_version", CarFinderApplication.VERSION));
		mParams.add(new BasicNameValuePair("client_agent", "Android"));
		mParams.add(new BasicNameValuePair("market", CarFinderApplication.MARKET));
		mIsPost = true;
	}
	
	/**
	 * Ignores context and appends uid "0", alongside any uid a subclass has already added.
	 */
	public void setUid(Application context){
		String deviceId = "0";
		mParams.add(new BasicNameValuePair("uid", deviceId));
	}
	
	/**
	 * Takes the whole URL and adds no client fields, unlike the default constructor.
	 */
	public CFHttpParams(String url, boolean isPost) {
		mURL = url;
		mParams = new ArrayList<NameValuePair>();
		mIsPost = isPost;
	}
	
	public void setParam(String key, String value) {
		assert(mIsPost);
		mParams.add(new BasicNameValuePair(key, value));
	}
	
	public HttpUriRequest getHttpUriRequest() {
		HttpUriRequest ret = null;
		// Only the first "uri" pair is used, and the break right after remove stops the loop
		// before it iterates the changed list. Because mURL and mParams change here, a second call
		// finds no "uri" pair.
		for (NameValuePair p : mParams) {
			if (p.getName()!=null && p.getName().equals("uri")) {
				mURL += p.getValue();
				mParams.remove(p);
				break;
			}
		}
		
		try {
			// An empty list, or mIsPost set to false, gives a GET that carries none of the
			// parameters.
			if (mParams.size() == 0 || !mIsPost) {
				ret = new HttpGet(mURL);
			} else {
				HttpPost httpPost = new HttpPost(mURL);
				httpPost.addHeader("Accept-Encoding", "gzip");
				httpPost.setEntity(new UrlEncodedFormEntity(mParams, "UTF-8"));
				ret = httpPost;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public String getURL() {
		return mURL;
	}
}
