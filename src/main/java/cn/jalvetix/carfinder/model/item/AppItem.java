/*
 * Holds one recommended app's logo, download url, price, description and index, all kept as
 * strings.
 */
package cn.jalvetix.carfinder.model.item;

/**
 * A recommended app; url is its .apk download.
 */
public class AppItem extends Item {
	String logo;
	String url;
	/**
	 * Kept as text; nothing here parses it.
	 */
	String price;
	String desc;
	/**
	 * Kept as text; nothing here sorts by it.
	 */
	String index;

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

}
