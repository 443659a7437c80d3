package cn.jalvetix.carfinder.model.item;

/**
 * Carries a notice's description, dates, link, banner url, display date and status, all as
 * unparsed strings. The date fields are stored exactly as received, and comparing or checking them
 * is left to callers.
 */
public class NoticeItem extends Item {
	String description;
	String startDate;
	String endDate;
	String link;
	String bannerUrl;
	String visiableDate;
	String status;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public String getVisiableDate() {
		return visiableDate;
	}

	public void setVisiableDate(String visiableDate) {
		this.visiableDate = visiableDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
