/*
 * Holds a promotion's display fields plus two markers: ended, which is read case-insensitively,
 * and a status that setStatusReaded switches to "readed".
 */
package cn.jalvetix.carfinder.model.item;

/**
 * A promotion; ended is "Y" once it is over, and status is only kept in memory.
 */
public class Promotion extends Item {
	String isWebView;
	String title;
	String body;
	String bannerUrl;
	String status;

	public String getIsWebView() {
		return isWebView;
	}

	public void setIsWebView(String isWebView) {
		this.isWebView = isWebView;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * The only status value these helpers set or recognise.
	 */
	public static final String STATUS_READED = "readed";
	String url;
	String ended;

	/**
	 * Accessor names here differ in case from the usual pattern (geturl, getended), and callers
	 * must use them as spelled.
	 */
	public String geturl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getended() {
		return ended;
	}

	public void setEnded(String ended) {
		this.ended = ended;
	}

	/**
	 * Called on the literal, so "y" or "Y" gives true and a null ended gives false.
	 */
	public boolean isEnded() {
		return "Y".equalsIgnoreCase(ended);
	}

	public void setStatusReaded() {
		status = STATUS_READED;
	}

	/**
	 * A null or any other status gives false.
	 */
	public boolean isStatusReaded() {
		return STATUS_READED.equals(status);
	}

}
