/*
 * Holds one rental store's details as strings and turns its coordinate strings into numbers on
 * demand. getLatAsDouble and getLonAsDouble fall back to 0. The two distance methods take a map
 * point from either map library as integer microdegrees and share distanceTo, which yields a
 * one-decimal string or null.
 */
package cn.jalvetix.carfinder.model.item;

import cn.jalvetix.common.util.StringUtils;

import java.util.Locale;

/**
 * A rental store of a vendor.
 */
public class StoreItem extends Item {
	String shortName;
	String address;
	String openTime;
	String trafficGuide;
	String img;
	String vendorId;
	String vendorName;
	String minPrice;
	String maxPrice;

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getOpenTime() {
		return openTime;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	public String getTrafficGuide() {
		return trafficGuide;
	}

	public void setTrafficGuide(String trafficGuide) {
		this.trafficGuide = trafficGuide;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getVendorId() {
		return vendorId;
	}

	public void setVendorId(String vendorId) {
		this.vendorId = vendorId;
	}

	public String getVendorName() {
		return vendorName;
	}

	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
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

	/** The latitude in degrees, or 0 when it is missing or not a number. */
	public double getLatAsDouble() {
		return toDouble(latitude);
	}

	/**
	 * Same fallback as getLatAsDouble: missing or non-numeric text gives 0.
	 */
	public double getLonAsDouble() {
		return toDouble(longitude);
	}

	/** Kilometres from the store to dest with one decimal, or null without a dest or position. */
	public String getDistance2Dest(com.mapbar.android.maps.GeoPoint dest) {
		return dest == null ? null : distanceTo(dest.getLatitudeE6(), dest.getLongitudeE6());
	}

	/**
	 * Same as getDistance2Dest for the Google map point type; both pass microdegrees to
	 * distanceTo.
	 */
	public String getDistance2DestGoogle(com.google.android.maps.GeoPoint dest) {
		return dest == null ? null : distanceTo(dest.getLatitudeE6(), dest.getLongitudeE6());
	}

	/**
	 * Microdegrees become degrees by dividing by 1E6, e.g. 39904200 gives 39.9042.
	 */
	private String distanceTo(int latE6, int lonE6) {
		try {
			// A null or non-numeric store coordinate throws inside parseDouble and ends in the
			// catch, returning null.
			double km = StringUtils.distanceBetween(Double.parseDouble(latitude), Double.parseDouble(longitude), latE6 / 1E6, lonE6 / 1E6);
			// Locale.US keeps a dot as the decimal sign whatever the device locale; a distance of
			// 12.346 becomes "12.3".
			return String.format(Locale.US, "%.1f", km);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Null throws NullPointerException and "abc" throws NumberFormatException, and both give 0, so
	 * callers cannot tell a missing value from a real 0.
	 */
	private static double toDouble(String value) {
		try {
			return Double.parseDouble(value);
		} catch (Exception e) {
			return 0;
		}
	}

}
