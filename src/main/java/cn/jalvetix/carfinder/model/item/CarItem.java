package cn.jalvetix.carfinder.model.item;

/**
 * Carries one car model's details as strings, filled either by a parser or by FavoriteActivity
 * from the favourites table. Only getPriceForCompare turns a field into a number, giving a float
 * sort key taken from minPrice.
 */
public class CarItem extends Item {
	String brandId;
	String brandName;
	String coachCount;
	String img;
	/**
	 * FavoriteActivity fills this from the delivery_capacity column; the accessor names keep this
	 * spelling.
	 */
	String diliveryCapacity;
	String oilVolume;
	String gear;
	String seating;
	String description;
	/**
	 * The only field parsed here: getPriceForCompare reads it as a float.
	 */
	String minPrice;
	/**
	 * Kept as text and never parsed here.
	 */
	String maxPrice;
	String offerNum;

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getCoachCount() {
		return coachCount;
	}

	public void setCoachCount(String coachCount) {
		this.coachCount = coachCount;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getDiliveryCapacity() {
		return diliveryCapacity;
	}

	public void setDiliveryCapacity(String diliveryCapacity) {
		this.diliveryCapacity = diliveryCapacity;
	}

	public String getOilVolume() {
		return oilVolume;
	}

	public void setOilVolume(String oilVolume) {
		this.oilVolume = oilVolume;
	}

	public String getGear() {
		return gear;
	}

	public void setGear(String gear) {
		this.gear = gear;
	}

	public String getSeating() {
		return seating;
	}

	public void setSeating(String seating) {
		this.seating = seating;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(String minPrice) {
		this.minPrice = minPrice;
	}

	public String getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(String maxPrice) {
		this.maxPrice = maxPrice;
	}

	public String getOfferNum() {
		return offerNum;
	}

	public void setOfferNum(String offerNum) {
		this.offerNum = offerNum;
	}

	/** The lowest price as the sort key; Float.MAX_VALUE when the model has no usable price. */
	public float getPriceForCompare() {
		try {
			// For example "199.5" gives 199.5f.
			return Float.parseFloat(minPrice);
		} catch (Exception e) {
			// A null minPrice throws NullPointerException and "abc" throws NumberFormatException;
			// both land here, so in an ascending sort models without a usable price come last.
			return Float.MAX_VALUE;
		}
	}

}
