/*
 * Holds the car search filters as slider progress values from 0 to 100, plus string choices where
 * "-1" means no choice. The *Show methods turn a progress into the displayed value by scaling it
 * against the matching MAX_* constant and rounding up to one decimal. mIsClear tracks whether the
 * filters are at their defaults. setClearTrue restores every filter and sets the flag, and the
 * filter setters clear it again. mIsUseSearch and mIsMapMode are separate flags that the reset
 * does not touch.
 */
package cn.jalvetix.carfinder.model.item;

import java.math.BigDecimal;

public class SearchItem {
	/**
	 * These defaults must match what setClearTrue writes and the SEARCH_NULL constants; maxPrice
	 * and the capacity maximum default to full-scale progress 100, equal to SEARCH_NULL_INT_MAX.
	 */
	private String venderId = "-1";       // 供应商id
	private int minPrice = 0;             // 日均价格
	private int maxPrice = 100;           // 日均价格
	private int distanceLimit = 100;      // 门店距离
	private String gear = "-1";           // 档位
	private String coachCount = "-1";
	private int mMinDeliverycapacityProgress = 0; // 最小排量
	private int mMaxDeliverycapacityProgress = 100; // 最大排量
	private String seating = "-1";         // 座位数
	
	private String keyWords = "-1";
	private boolean mIsClear = false;
	
	private boolean mIsUseSearch = false;
	public boolean mIsMapMode = true;
	
	public static final String SEARCH_NULL = "-1";
	public static final int SEARCH_NULL_INT = 0;
	public static final int SEARCH_NULL_INT_MAX = 100;
	
	public static final int MIN_PRICE_VALUE = 0;
	public static final int MAX_PRICE_VALUE = 1500;
	public static final int MAX_DISTANCE_VALUE = 50;
	public static final float MAX_DELIVERYCAPACITY_VALUE = 3f;
	
	public String getVenderId(){
		return venderId;
	}
	
	public void setVenderIdZhiZun(){
		venderId = "1";
		mIsClear = false;
	}
	public void setVenderIdYihai(){
		venderId = "2";
		mIsClear = false;
	}
	
	public void setVenderIdAvis(){
		venderId = "3";
		mIsClear = false;
	}
	
	/**
	 * Unlike the other vendor setters, this one leaves mIsClear unchanged.
	 */
	public void setVenderIdAll(){
		venderId = "-1";
	}
	
	public int getMinPriceProgress(){
		return minPrice;
	}
	public void setMinPriceProgress(int progress){
		minPrice = progress;
		mIsClear = false;
	}
	public int getMaxPriceProgress(){
		return maxPrice;
	}
	public void setMaxPriceProgress(int progress){
		maxPrice = progress;
		mIsClear = false;
	}
	public String getMinPriceShow(){
		// minPrice * MAX_PRICE_VALUE / 100 is integer division, so the fraction is dropped before
		// BigDecimal sees it: progress 33 gives 49500 / 100 = 495, shown as "495.0".
		BigDecimal nowValue = new BigDecimal(minPrice * MAX_PRICE_VALUE / 100);
		float showValue = nowValue.setScale(1, BigDecimal.ROUND_CEILING).floatValue();
		return String.valueOf(showValue);
	}
	public String getMaxPriceShow(){
		// Same integer scaling as getMinPriceShow; progress 100 gives "1500.0".
		BigDecimal nowValue = new BigDecimal(maxPrice * MAX_PRICE_VALUE / 100);
		float showValue = nowValue.setScale(1, BigDecimal.ROUND_CEILING).floatValue();
		return String.valueOf(showValue);
	}
	
	public int getDistanceLimitProgress(){
		return distanceLimit;
	}
	public void setDistanceLimitProgress(int distance){
		distanceLimit = distance;
		mIsClear = false;
	}
	public String getDistanceLimitShow(){
		// Divides by 100f so the fraction survives: progress 33 gives 1650 / 100f = 16.5, shown as
		// "16.5".
		BigDecimal nowValue = new BigDecimal(distanceLimit * MAX_DISTANCE_VALUE / 100f);
		float showValue = nowValue.setScale(1, BigDecimal.ROUND_CEILING).floatValue();
		return String.valueOf(showValue);
	}
	
	public String getGear(){
		return gear;
	}
	public void setGear(String p){
		gear = p;
		mIsClear = false;
	}
	
	public String getcoachCount(){
		return coachCount;
	}
	
	public void setcoachCount(String coachcount){
		coachCount = coachcount;
		mIsClear = false;
	}
	
	public int getMinDeliverycapacityProgress(){
		return mMinDeliverycapacityProgress;
	}
	public void setMinDeliverycapacityProgress(int progress){
		mMinDeliverycapacityProgress = progress;
		mIsClear = false;
	}
	public int getMaxDeliverycapacityProgress(){
		return mMaxDeliverycapacityProgress;
	}
	public void setMaxDeliverycapacityProgress(int progress){
		mMaxDeliverycapacityProgress = progress;
		mIsClear = false;
	}
	public String getMinDeliverycapacityShow(){
		// The float result reaches BigDecimal as a double, and ceiling rounding pushes it up to
		// one decimal: progress 33 gives 3f * 33 / 100 = 0.99, shown as "1.0".
		BigDecimal nowValue = new BigDecimal(MAX_DELIVERYCAPACITY_VALUE * mMinDeliverycapacityProgress / 100);
		float showValue = nowValue.setScale(1, BigDecimal.ROUND_CEILING).floatValue();
		return String.valueOf(showValue);
	}
	public String getMaxDeliverycapacityShow(){
		BigDecimal nowValue = new BigDecimal(MAX_DELIVERYCAPACITY_VALUE * mMaxDeliverycapacityProgress / 100);
		float showValue = nowValue.setScale(1, BigDecimal.ROUND_CEILING).floatValue();
		return String.valueOf(showValue);
	}
	
	public String getSeating(){
		return seating;
	}
	public void setSeating(String seat){
		seating = seat;
		mIsClear = false;
	}
	
	public String getKeyWords(){
		return keyWords;
	}
	
	/**
	 * Sets keyWords and, like the other filter setters, clears mIsClear.
	 */
	public void setKetWords(String keyWords){
		this.keyWords = keyWords;
		mIsClear = false;
	}
	
	public boolean isClear(){
		return mIsClear;
	}
	
	/**
	 * Any later filter setter turns isClear back to false, so isClear reports that nothing has
	 * changed since the last reset.
	 */
	public void setClearTrue(){
		mIsClear = true;
		venderId = "-1";
		minPrice = 0;
		maxPrice = 100;
		distanceLimit = 100;
		gear = "-1";
		coachCount = "-1";
		mMinDeliverycapacityProgress = 0;
		mMaxDeliverycapacityProgress = 100;
		seating = "-1";
		keyWords = "-1";
	}
	
	public void setIsUseSearch(boolean enable){
		mIsUseSearch = enable;
	}
	
	public boolean getIsUseSearch(){
		return mIsUseSearch;
	}
}
