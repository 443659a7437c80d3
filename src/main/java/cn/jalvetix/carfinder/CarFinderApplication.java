/*
 * Holds the state that the app's screens share: the rental choices (cities, times, stores, car,
 * price, promotion, order), the logged-in user, the current and destination points, the
 * replace-drive choices, the list of open activities, and a cached store list. onCreate first
 * checks whether the Google Maps library can be loaded and records the app's version and market
 * name. IS_GOOGLE_MAP then decides whether Google map points are built from the Mapbar ones. City
 * coordinates, stored as decimal-degree strings, become integer microdegree points. Store lists
 * are kept in memory and are also written to the database on background threads.
 */
package cn.jalvetix.carfinder;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.jalvetix.carfinder.model.DBManager;
import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.item.ActivityItem;
import cn.jalvetix.carfinder.model.item.CarItem;
import cn.jalvetix.carfinder.model.item.CityItem;
import cn.jalvetix.carfinder.model.item.OrderItem;
import cn.jalvetix.carfinder.model.item.PriceItem;
import cn.jalvetix.carfinder.model.item.Promotion;
import cn.jalvetix.carfinder.model.item.ReplaceDriveCarModelItem;
import cn.jalvetix.carfinder.model.item.ReplaceDriveSearchReplaceItem;
import cn.jalvetix.carfinder.model.item.SearchItem;
import cn.jalvetix.carfinder.model.item.StoreItem;
import cn.jalvetix.carfinder.model.item.User;
import cn.jalvetix.carfinder.model.parser.adapter.CityAdapter;
import cn.jalvetix.carfinder.service.IService;
import cn.jalvetix.carfinder.service.ServiceFactory;
import cn.jalvetix.carfinder.service.StoreService;
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;

import com.mapbar.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CarFinderApplication extends Application {
	/**
	 * Keeps "0" if the package lookup in onCreate fails.
	 */
	public static String VERSION = "0";
	/**
	 * Set once in onCreate. getCurrentGeoGoogle and setDestGeo read it to decide whether to build
	 * Google points.
	 */
	public static boolean IS_GOOGLE_MAP = false;
	/**
	 * Replaced in onCreate by the MARKET_NAME string resource.
	 */
	public static String MARKET = "ika";

	/**
	 * Preference key for the city version inside the private "MFPref" preferences file.
	 */
	private String CITY_VERSION_KEY = "city_version";
	/**
	 * The current and destination points are kept in both the Mapbar and the Google GeoPoint
	 * types. The Google copies may be derived from the Mapbar ones.
	 */
	private GeoPoint mCurrentGeoPoint;
	private GeoPoint mDestPoint;
	private com.google.android.maps.GeoPoint mCurrentGeoPointGoogle;
	private com.google.android.maps.GeoPoint mDestPointGoogle;
	private Calendar mRentCalendar = null;
	private Calendar mReturnCalendar = null;
	private CityItem mRentCity;
	private CityItem mReturnCity;
	private CityItem mCurrentCity;
	private PriceItem mPriceItem;
	private CarItem mCarItem;
	private StoreItem mStoreItem;
	private StoreItem mReturnStoreItem;
	private Promotion mPromotion;
	private User mLoginUser;
	private User mTempLoginUser;
	private OrderItem mOrderItem;
	private ActivityItem mActivityItem;
	private SearchItem mSearchItem;
	/**
	 * Filled by addActivityToStack and emptied by clearActivityStack. It is null until the first
	 * activity is added.
	 */
	private List<Activity> mActivityOpenedList;
	// 代驾替换车用到的数据
	private ReplaceDriveCarModelItem mSelectedReplaceDriveCarModel;
	private CityItem mReplaceDirveGetOnCity;
	private Calendar mReplaceDriveGetOntimeCalendar;
	private ReplaceDriveSearchReplaceItem mReplaceDriveSearchItem;
	private CityAdapter mReplaceDriveCityAdapter;
	private GeoPoint mDestReplaceDriveGeoPoint;
	private com.google.android.maps.GeoPoint mDestReplaceDriveGeoPointGoogle;

	private boolean mIsLocateSuccess =false;
	/**
	 * Created on the first save and also used as the lock that keeps database saves apart.
	 */
	private StoreService<StoreItem> mStoreService = null;
	/**
	 * Only the most recently started save thread is referenced here.
	 */
	private Thread saveThread = null;
	/**
	 * In-memory copy of the store list, searched by getStoreInRamById.
	 */
	private List<StoreItem> mSavedStoreList;
	private String mLocationCity = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		NetworkManager.initDownLoadService(this);
		try{
			// Class.forName succeeds only when the Google Maps classes are on the classpath.
			// Otherwise it throws, the catch runs, and the app works with Mapbar points only.
			Class.forName("com.google.android.maps.MapActivity");
			IS_GOOGLE_MAP = true;
		}catch(Exception e){
		    LogUtils.d("CarFinderApplication", "Not support google map.");
			e.printStackTrace();
			IS_GOOGLE_MAP = false;
		}
		// get current version
		try{
			PackageManager manager = this.getPackageManager();
			// Flags 0 ask only for basic package info. If this throws, VERSION keeps its earlier
			// value.
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			VERSION = info.versionName;
		}catch(Exception e){e.printStackTrace();}
		MARKET = this.getString(R.string.MARKET_NAME);
	}

	public void setRentCity(CityItem cityItem) {
		this.mRentCity = cityItem;
	}

	public void setReturnCity(CityItem cityItem) {
		this.mReturnCity = cityItem;
	}

	public CityItem getRentCity() {
		return mRentCity;
	}

	public GeoPoint getRentCityGeo() {
		// The decimal-degree strings are scaled by 1E6 and truncated toward zero by the int cast,
		// e.g. "39.904212" becomes 39904212. A rent city must be set and both strings must be
		// numeric. Otherwise this throws a NullPointerException or a NumberFormatException.
		double lat = Double.parseDouble(mRentCity.getLatitude());
		double lon = Double.parseDouble(mRentCity.getLongitude());
		return new GeoPoint((int)(lat * 1E6), (int)(lon * 1E6));
	}

	public com.google.android.maps.GeoPoint getRentCityGeoGoogle() {
		// Same microdegree conversion as getRentCityGeo, built as a Google point.
		double lat = Double.parseDouble(mRentCity.getLatitude());
		double lon = Double.parseDouble(mRentCity.getLongitude());
		return new com.google.android.maps.GeoPoint((int)(lat * 1E6), (int)(lon * 1E6));
	}

	public CityItem getReturnCity() {
		return mReturnCity;
	}

	public GeoPoint getReturnCityGeo() {
		// Same microdegree conversion, from the return city. It needs mReturnCity to be set.
		double lat = Double.parseDouble(mReturnCity.getLatitude());
		double lon = Double.parseDouble(mReturnCity.getLongitude());
		return new GeoPoint((int)(lat * 1E6), (int)(lon * 1E6));
	}

	public com.google.android.maps.GeoPoint getReturnCityGeoGoogle() {
		// Google-type version of getReturnCityGeo, with the same conversion and preconditions.
		double lat = Double.parseDouble(mReturnCity.getLatitude());
		double lon = Double.parseDouble(mReturnCity.getLongitude());
		return new com.google.android.maps.GeoPoint((int)(lat * 1E6), (int)(lon * 1E6));
	}

	public void setCurrentGeo(GeoPoint currentGeoPoint) {
		mCurrentGeoPoint = currentGeoPoint;
	}
	
	public void setCurrentGeoGoogle(com.google.android.maps.GeoPoint currentGeoPoint) {
		mCurrentGeoPointGoogle = currentGeoPoint;
	}

	public GeoPoint getCurrentGeo() {
		return mCurrentGeoPoint;
	}
	
	public com.google.android.maps.GeoPoint getCurrentGeoGoogle() {
		// A cached Google point is returned as is. Otherwise one is built from the Mapbar point,
		// but only when Google Maps is present. Once cached, it is not replaced by later
		// setCurrentGeo calls; only setCurrentGeoGoogle changes it.
		if (mCurrentGeoPointGoogle != null) return mCurrentGeoPointGoogle;
		if (IS_GOOGLE_MAP) {
			// if has mapbar geo point , change into google map point
			if (mCurrentGeoPoint != null) {
				mCurrentGeoPointGoogle = new com.google.android.maps.GeoPoint(mCurrentGeoPoint.getLatitudeE6(), mCurrentGeoPoint.getLongitudeE6());
			} else {
				mCurrentGeoPointGoogle = null;
			}
		} else {
			mCurrentGeoPointGoogle = null;
		}
		return mCurrentGeoPointGoogle;
	}

	public void setDestGeo(GeoPoint destPoint) {
		// Also rebuilds the Google destination from the same microdegree values when Google Maps
		// is present, and clears it otherwise. So the Google destination follows this one unless
		// setDestGeoGoogle is called afterwards.
		mDestPoint = destPoint;
		if (IS_GOOGLE_MAP) {
			mDestPointGoogle = new com.google.android.maps.GeoPoint(mDestPoint.getLatitudeE6(), mDestPoint.getLongitudeE6());
		} else {
			mDestPointGoogle = null;
		}
	}
	
	public void setDestGeoGoogle(com.google.android.maps.GeoPoint destPoint) {
		mDestPointGoogle = destPoint;
	}
	
	public GeoPoint getDestGeo() {
		return mDestPoint;
	}
	
	public com.google.android.maps.GeoPoint getDestGeoGoogle() {
		return mDestPointGoogle;
	}

	public void setCurrentLat(String lat){
	}

	public void setCurrentLon(String lon){
	}
	
	public String getCityVersion() {
		// Returns null when no city version has ever been stored.
		SharedPreferences preference = this.getSharedPreferences("MFPref",MODE_PRIVATE );
		return preference.getString(CITY_VERSION_KEY, null);
	}
	
	public void updateCityVersion(String cityVersion) {
		SharedPreferences.Editor edit = this.getSharedPreferences("MFPref", MODE_PRIVATE).edit();
		edit.putString(CITY_VERSION_KEY, cityVersion);
		// commit writes synchronously and returns a success flag, which is ignored here.
		edit.commit();
	}
	
	public void setRentCalendar(Calendar calendar) {
		mRentCalendar = calendar;
	}
	
	public Calendar getRentCalendar(){
		return mRentCalendar;
	}
	
	public void setReturnCalendar(Calendar calendar) {
		mReturnCalendar = calendar;
	}
	
	public Calendar getReturnCalendar(){
		return mReturnCalendar;
	}
	
	public void setCurrentCity(CityItem cityItem) {
		mCurrentCity = cityItem;
	}
	
	public void setOrder(OrderItem orderItem){
	    mOrderItem = orderItem;
	}
	
	public OrderItem getOrder(){
	    return mOrderItem;
	}
	
	public CarItem getCarItem() {
		return mCarItem;
	}
	
	public void setCarItem(CarItem carItem){
	    mCarItem = carItem;
	}
	
	public StoreItem getStoreItem() {
		return mStoreItem;
	}
	
	public void setStoreItem(StoreItem storeItem){
	    mStoreItem = storeItem;
	}

	public StoreItem getReturnStoreItem() {
		return mReturnStoreItem;
	}
	
	public void setReturnStoreItem(StoreItem storeItem){
	    mReturnStoreItem = storeItem;
	}
	
	public PriceItem getPriceItem() {
		return mPriceItem;
	}
	
	public void setPriceItem(PriceItem priceItem){
	    mPriceItem = priceItem;
	}
	
	public User getLoginUser() {
		return mLoginUser;
	}
	
	public void setLoginUser(User user) {
		mLoginUser = user;
	}
	
	public void setTempLoginUser(User user) {
		mTempLoginUser = user;
	}
	
	public User getTempLoginUser() {
		return mTempLoginUser;
	}
	
	public String getStringRentTime(){
		String rentTime = null;
		// Calendar.MONTH is zero-based, so 1 is added: March 5, 2014 14:30 is passed as (2014, 3,
		// 5, 14, 30). Returns null when no rent time is set.
		if (mRentCalendar != null)
			rentTime = StringUtils.formatDate(mRentCalendar.get(Calendar.YEAR), 
					mRentCalendar.get(Calendar.MONTH)+1, 
					mRentCalendar.get(Calendar.DAY_OF_MONTH), 
					mRentCalendar.get(Calendar.HOUR_OF_DAY), 
					mRentCalendar.get(Calendar.MINUTE));
		return rentTime;
	}
	
	public String getStringReturnTime(){
		String returnTime = null;
		// Same formatting as getStringRentTime, for the return time; null when it is unset.
		if (mReturnCalendar != null)
			returnTime = StringUtils.formatDate(mReturnCalendar.get(Calendar.YEAR), 
					mReturnCalendar.get(Calendar.MONTH)+1, 
					mReturnCalendar.get(Calendar.DAY_OF_MONTH), 
					mReturnCalendar.get(Calendar.HOUR_OF_DAY), 
					mReturnCalendar.get(Calendar.MINUTE));
		return returnTime;
	}
	
	public void setSelectedPromotion(Promotion promotion){
	    mPromotion = promotion;
	}
	
	public Promotion getSelectedPromotion(){
	    return mPromotion;
	}
	
	public void setActivityItem(ActivityItem activity) {
	    mActivityItem = activity;
	}
	
	public ActivityItem getActivityItem() {
	    return mActivityItem;
	}
	
	public void setSearchItem(SearchItem searchItem){
	    mSearchItem = searchItem;
	}
	
	public SearchItem getSearchItem(){
	    return mSearchItem;
	}
	
	public void addActivityToStack(Activity act) {
        // The list is created on first use. The same activity added twice appears twice.
        if (mActivityOpenedList == null) {
            mActivityOpenedList = new ArrayList<Activity> ();
        }
        mActivityOpenedList.add(act);
	}

	public void clearActivityStack() {
        try {
            if (mActivityOpenedList != null) {
                // Finishes every non-null registered activity, then drops the list so the next add
                // starts a fresh one. If an exception stops the loop, it is printed and the list
                // is left in place.
                for (Activity a : mActivityOpenedList) {
                    if (a != null) a.finish();
                }
                mActivityOpenedList.clear();
                mActivityOpenedList = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	public void setSelectedReplaceDriveCarModel(ReplaceDriveCarModelItem modelItem) {
	    mSelectedReplaceDriveCarModel = modelItem;
	}
	
	public ReplaceDriveCarModelItem getSelectedReplaceDriveCarModel() {
	    return mSelectedReplaceDriveCarModel;
	}
	
	public void setSelectedReplaceDriveGetOnCity(CityItem cityItem) {
	    mReplaceDirveGetOnCity = cityItem;
	    // Choosing a new get-on city clears both replace-drive destination points, so a point
	    // picked for the previous city is not reused.
	    mDestReplaceDriveGeoPointGoogle = null;
	    mDestReplaceDriveGeoPoint = null;
	}
	
	public CityItem getSelectedReplaceDriveGetOnCity() {
	    return mReplaceDirveGetOnCity;
	}

	public com.google.android.maps.GeoPoint getSelectedReplaceDriveGetOnCityGeoGoogle() {
		com.google.android.maps.GeoPoint point = null;
		// Returns null when no get-on city is chosen. Otherwise the coordinates get the same
		// microdegree conversion as the rent city.
		if (mReplaceDirveGetOnCity != null) {
			double lat = Double.parseDouble(mReplaceDirveGetOnCity.getLatitude());
			double lon = Double.parseDouble(mReplaceDirveGetOnCity.getLongitude());
			point = new com.google.android.maps.GeoPoint((int)(lat * 1E6), (int)(lon * 1E6));
		}
		return point;
	}
	
	public GeoPoint getSelectedReplaceDriveGetOnCityGeoMapbar() {
		GeoPoint point = null;
		// Mapbar-type twin of the method above, with the same null result when no city is chosen.
		if (mReplaceDirveGetOnCity != null) {
			double lat = Double.parseDouble(mReplaceDirveGetOnCity.getLatitude());
			double lon = Double.parseDouble(mReplaceDirveGetOnCity.getLongitude());
			point = new GeoPoint((int)(lat * 1E6), (int)(lon * 1E6));
		}
		return point;
	}
	
	public void setReplaceDriveGetOnTime(Calendar getOntime) {
	    mReplaceDriveGetOntimeCalendar = getOntime;
	    // Besides storing the calendar, writes the formatted time into the shared search item's
	    // getOntime field, creating that item if needed. A null calendar throws here.
	    String getOnTimeString = StringUtils.formatDate(mReplaceDriveGetOntimeCalendar.get(Calendar.YEAR), 
                mReplaceDriveGetOntimeCalendar.get(Calendar.MONTH)+1, 
                mReplaceDriveGetOntimeCalendar.get(Calendar.DAY_OF_MONTH), 
                mReplaceDriveGetOntimeCalendar.get(Calendar.HOUR_OF_DAY), 
                mReplaceDriveGetOntimeCalendar.get(Calendar.MINUTE));
	    getReplaceDriveSearchItem().getOntime = getOnTimeString;
	}
	
	public Calendar getReplaceDriveGetOnTime() {
	    return this.mReplaceDriveGetOntimeCalendar;
	}
	
	public ReplaceDriveSearchReplaceItem getReplaceDriveSearchItem() {
	    // Created on first request, so every caller gets the same non-null instance.
	    if (mReplaceDriveSearchItem == null) {
	        mReplaceDriveSearchItem = new ReplaceDriveSearchReplaceItem();
	    }
	    return mReplaceDriveSearchItem;
	}
	
    public void setReplaceDriveCityListAdapter(CityAdapter cityAdapter) {
        this.mReplaceDriveCityAdapter = cityAdapter;
    }
    
    public CityAdapter getReplaceDriveCityListAdapter () {
        return this.mReplaceDriveCityAdapter;
    }
    
    public void setReplaceDriveDestGeoPointGoogle(com.google.android.maps.GeoPoint point) {
        this.mDestReplaceDriveGeoPointGoogle = point;
    }
    
    public com.google.android.maps.GeoPoint getReplaceDriveDestGeoPointGoogle() {
        return mDestReplaceDriveGeoPointGoogle;
    }
    
    public void setReplaceDriveDestGeoPoint(GeoPoint point) {
        this.mDestReplaceDriveGeoPoint = point;
    }
    
    public GeoPoint getReplaceDriveDestGeoPoint() {
        return mDestReplaceDriveGeoPoint;
    }
    
    public void setIsLocateSuccess(boolean is){
    	// Plain flag, false until set.
    	mIsLocateSuccess = is;
    }
    
    public boolean getIsLocateSuccess(){
    	return mIsLocateSuccess;
    }
    
    public void saveStoreListToDBHereInCaseInterrepted(List<StoreItem> listForSave){
		if (mStoreService == null) {
			// Created on the first save through ServiceFactory and cast to the store service type.
			mStoreService = (StoreService<StoreItem>) ServiceFactory.instant().createService(IService.STORE);
		}
    	// Each call starts a new thread and keeps only the latest one in saveThread; each save waits
    	// for an earlier one to finish.
    	saveThread = new Thread(){
    		@Override
			public void run() {
    			// The database manager is initialised on the worker thread before any database
    			// access.
    			DBManager.init(CarFinderApplication.this);
        		// The clear and all the inserts form one block under the lock. For saves made
        		// through this method, the database therefore ends up holding one call's full list
        		// rather than a mix.
        		synchronized (mStoreService) {
        			mStoreService.clearDB();
        			// The list is read later on the worker thread, so changes the caller makes to
        			// it after this call can show up in what is saved.
        			for(StoreItem s:listForSave){
        				mStoreService.saveData2DB(s);
        			}
        		}
    		}
    	};
    	saveThread.start();
    }
    
    public void saveStoreListInRam(List<StoreItem> listForSave){
    	// Stores the caller's reference, so later changes to that list show up here.
    	mSavedStoreList = listForSave;
    }

	public boolean isStoreInRamOK() {
		// True only for a non-null, non-empty list.
		if(mSavedStoreList!=null&&mSavedStoreList.size()>0){
			return true;
		}else{
			return false;
		}
	}
	
	public StoreItem getStoreInRamById(String id){
		if(mSavedStoreList!=null){
			for(StoreItem s:mSavedStoreList){
				// Returns the first store whose id equals the given one. It returns null when
				// there is no list or no match, and null entries are skipped.
				if(s!=null&&s.getId().equals(id))
					return s;
			}
		}
		return null;
	}

	public void setLocatedCity(String city){
		// Plain holder, kept apart from mCurrentCity and the rent and return cities.
		this.mLocationCity = city;
	}
	
	public String getLocatedCity(){
		return this.mLocationCity;
	}
}
