/*
 * The main menu screen, with three switchable frames: frame 1 searches rental stores by rent and
 * return city and time, frame 2 searches drivers for service types "1" and "2", and frame 3 covers
 * airport service types "3" and "4". onCreate starts three jobs at once: a city-version request, a
 * location fix with reverse geocoding, and a service-type request. The version response decides
 * whether the rental city list comes from the server or the local database, and then triggers an
 * automatic login. Location and the city list finish in either order, and whichever finishes
 * second calls setCurrentCity, coordinated by the isLocationEnd and isCityListEnd flags. Most
 * selections live in CarFinderApplication, mainly the search item, the selected city and the
 * calendars, so other screens see them and onResume can show them again.
 */
package cn.jalvetix.carfinder.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.jalvetix.carfinder.CarFinderApplication;
import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.map.LocationListenerProxy;
import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.adapter.CityLetterListAdapter;
import cn.jalvetix.carfinder.model.adapter.CityListAdapter;
import cn.jalvetix.carfinder.model.item.CityItem;
import cn.jalvetix.carfinder.model.item.NVPair;
import cn.jalvetix.carfinder.model.item.ReplaceDriveSearchReplaceItem;
import cn.jalvetix.carfinder.model.item.ReplaceDriveServiceTypeItem;
import cn.jalvetix.carfinder.model.item.SearchItem;
import cn.jalvetix.carfinder.model.item.User;
import cn.jalvetix.carfinder.model.param.CFCityListParams;
import cn.jalvetix.carfinder.model.param.CFCityVersionParams;
import cn.jalvetix.carfinder.model.param.CFReplaceDriveCityListParams;
import cn.jalvetix.carfinder.model.param.CFReplaceDriveServiceTypeParams;
import cn.jalvetix.carfinder.model.param.CFUserLoginParams;
import cn.jalvetix.carfinder.model.parser.CFCityVersionParser;
import cn.jalvetix.carfinder.model.parser.CFReplaceDriveServiceTypeParser;
import cn.jalvetix.carfinder.model.parser.adapter.CityAdapter;
import cn.jalvetix.carfinder.model.parser.adapter.CityVersion;
import cn.jalvetix.carfinder.model.parser.adapter.ItemAdapter;
import cn.jalvetix.carfinder.model.parser.adapter.UserAdapter;
import cn.jalvetix.carfinder.service.BasicSimpleService;
import cn.jalvetix.carfinder.service.CityService;
import cn.jalvetix.carfinder.service.IService;
import cn.jalvetix.carfinder.service.ServiceFactory;
import cn.jalvetix.carfinder.service.UserService;
import cn.jalvetix.common.util.Constants;
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.common.widgets.DateSlider.AlternativeDateSlider;
import cn.jalvetix.common.widgets.DateSlider.DateSlider;
import cn.jalvetix.common.widgets.DateSlider.DateSliderRentReturn;
import cn.jalvetix.common.widgets.DateSlider.DateTimeSlider;
import cn.jalvetix.common.widgets.DateSlider.DateTimeSliderRentReturn;

import com.amap.mapapi.geocoder.Geocoder;
import com.amap.mapapi.location.LocationManagerProxy;
import com.mapbar.android.maps.GeoPoint;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * The activity is itself the listener for view clicks, location updates, network download and
 * parse callbacks, and date and time pickers, so a single instance receives callbacks from its
 * views, the location proxy and the services.
 */
public class MainActivity extends BaseActivity implements
		View.OnClickListener,
		LocationListener,
		NetworkManager.OnHttpDownloadListener,
		NetworkManager.OnDataParseListener,
		DatePicker.OnDateChangedListener,
		TimePicker.OnTimeChangedListener {

	/**
	 * Log tag passed to every LogUtils call in this class.
	 */
	private static final String tag = "MainActivity";
	
	private static final String RENT = "rent";
	private static final String RETURN = "return";

	/**
	 * Passed to startListening as the minimum distance between updates; the next constant is the
	 * minimum time, 1000.
	 */
	private static final float mLocationUpdateMinDistance = 10.0f;
	private static final long mLocationUpdateMinTime = 1000;

	private CarFinderApplication mApp;
	/**
	 * The location state flags are written from the timeout thread and the geocoder thread as well
	 * as the main thread, and are polled by the timeout loop.
	 */
	private boolean isLocationEnd = false;
	private boolean isTimeout = false;
	private boolean isLocationFailed = false;

	/**
	 * Default coordinates, overwritten by a location fix or by the coordinates of a city that
	 * setCurrentCity or handleResetCity picks.
	 */
	private double lat = 39.55;
	private double lon = 116.24;

	private LocationManagerProxy locationManager = null;
	private LocationListenerProxy mLocationListener = null;

	/**
	 * Set when the rental city list has loaded, from the server or the database; doLocationEnd
	 * checks it to decide whether it may call setCurrentCity.
	 */
	private boolean isCityListEnd = false;
	/**
	 * The task IDs stay -1 until the matching request is issued, and onHttpDownLoadDone and
	 * onDataParse compare incoming IDs against them to route each response.
	 */
	private int mGetCityListTaskID = -1;
	private int mGetReplaceDriveCityListTaskID = -1;
	/**
	 * Assigned by getCityVersion, which onCreate calls before any download can complete.
	 */
	private int mGetCityVersionTaskID;

	private CityService cityService;
	private CityAdapter mCityAdapter;

	private Geocoder mGeocoder;
	private Dialog mCityListDlg;
	private TextView mLetterText = null;
	/**
	 * Letters typed in the city dialog, joined into one filter string for getCityByLetter; it is
	 * reset to empty whenever the dialog is dismissed.
	 */
	private String mLetterString = "";

	/**
	 * City name from the geocoder with its last character removed, or the name of a city picked in
	 * frame 1; setCurrentCity looks it up in the rental city list.
	 */
	private String cityName;
	private String addressName;

	private Dialog mTimeSettingDlg;
	private DatePicker mDatePicker;
	private TimePicker mTimePicker;
	private Calendar mSelectCalendar;

	private boolean isLoading = false;

	private int mUserLoginTaskID = -1;

	private CityVersion mCityVersion = null;
	private BasicSimpleService simpleService;

	/**
	 * Created on the main thread, so the geocoder and timeout threads post codes here to run
	 * doLocationEnd or endLoading on the UI thread; codes 1001 and 3000 end location, and 3100 and
	 * 5000 end the loading display.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1001:
				doLocationEnd();
				break;
			case 3000:
				doLocationEnd();
				break;
			case 3100:
				endLoading();
				break;
			case 5000:
				endLoading();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Rent and return times, initialised in initData to 12:00 tomorrow and 12:00 the day after,
	 * and changed in place by mDateTimeSetListener.
	 */
	private Calendar mRentCalendar;

	private Calendar mReturnCalendar;

	private UserService userService;

	private UserAdapter mUserAdapter;

	/**
	 * ID of the TextView (rent or return city) that receives a frame-1 pick; the dialog's item
	 * handler also uses it to choose between handleResetCity and setting only the return city.
	 */
	private int mSelectCityViewId;

	private int mSelectTimeViewId;

	private CityListAdapter cityListAdapter;

	/**
	 * Provider states read once in initData; when both are false, location never starts and the
	 * city-list paths call endLoading themselves.
	 */
	private boolean networkStatus;

	private boolean gpsEnabled;

	/**
	 * The timeout watcher started by enableMyLocation; onBackPressed stops it.
	 */
	private Thread mLocationThread;

	/**
	 * Given to the alternative date slider; a date picked there updates nothing in this activity.
	 */
	private DateSlider.OnDateSetListener mDateSetListener = new DateSlider.OnDateSetListener() {

		@Override
		public void onDateSet(DateSlider view, Calendar selectedDate) {

		}

	};

	/**
	 * Each callback copies the picked fields into the existing rent or return Calendar and shows
	 * the result; MONTH is zero-based, so a March date held as 2 is formatted with 3.
	 */
	private DateSliderRentReturn.OnDateSetListener mDateTimeSetListener = new DateSliderRentReturn.OnDateSetListener() {

		@Override
		public void onDateSetRent(DateSliderRentReturn view,
				Calendar selectedDate) {
			// set(year, month, day, hour, minute) leaves the seconds and milliseconds of the
			// target calendar as they were.
			mRentCalendar.set(selectedDate.get(Calendar.YEAR),
					selectedDate.get(Calendar.MONTH),
					selectedDate.get(Calendar.DAY_OF_MONTH),
					selectedDate.get(Calendar.HOUR_OF_DAY),
					selectedDate.get(Calendar.MINUTE));

			TextView timeTextView = (TextView) findViewById(R.id.rent_time_text);
			String rentTime = StringUtils.formatDate(mRentCalendar.get(Calendar.YEAR), 
					  mRentCalendar.get(Calendar.MONTH)+1, 
					  mRentCalendar.get(Calendar.DAY_OF_MONTH), 
					  mRentCalendar.get(Calendar.HOUR_OF_DAY), 
					  mRentCalendar.get(Calendar.MINUTE));
			timeTextView.setText(rentTime);
		}

		@Override                                                
		public void onDateSetReturn(DateSliderRentReturn view,
				Calendar selectedDate) {
			mReturnCalendar.set(selectedDate.get(Calendar.YEAR),
					selectedDate.get(Calendar.MONTH),
					selectedDate.get(Calendar.DAY_OF_MONTH),
					selectedDate.get(Calendar.HOUR_OF_DAY),
					selectedDate.get(Calendar.MINUTE));

			TextView timeTextView = (TextView) findViewById(R.id.return_time_text);
			String returnTime = StringUtils.formatDate(mReturnCalendar.get(Calendar.YEAR), 
					                 mReturnCalendar.get(Calendar.MONTH)+1, 
					                 mReturnCalendar.get(Calendar.DAY_OF_MONTH), 
					                 mReturnCalendar.get(Calendar.HOUR_OF_DAY), 
					                 mReturnCalendar.get(Calendar.MINUTE));
			timeTextView.setText(returnTime);
		}
	};

	/**
	 * Dialog selectors for createTimeDialog: the alternative date slider, the paired rent and
	 * return slider, and the single pick-up time slider.
	 */
	static final int ALTERNATIVEDATESELECTOR_ID = 1;
	static final int DATETIMESELECTOR_ID = 2;
	static final int DATETIMESELECTOR_REPLACE_DRIVE_ID = 3;
	TextView rentTime;
	TextView returnText;
	
	/**
	 * Becomes true once a location fix arrives; onPause stores it in the application, and
	 * handleResetCity keeps the real GeoPoint while it is true.
	 */
	private boolean mIsLocateSuccess = false;
	
	// menu
	private ViewGroup mFrameLayout1;	 
	private ViewGroup mFrameLayout2;
	private ViewGroup mFrameLayout3;
	private Button mLeftBtn, mMiddleBtn, mRightBtn;
	/**
	 * Current frame, 1 to 3, set by changeFrame; it picks the city list, the letter filter and the
	 * validation rules used for that frame.
	 */
	private int mFrameIndex = -1;
	
	private BasicSimpleService mGetReplaceDriveServiceTypeService;
	private int mGetReplaceDriveServiceTypeTaskId = -1;
	/**
	 * Service types parsed in onDataParse; changeFrame and setAirPortPickUpSeeOff read entries 0
	 * to 2, and only once the adapter holds at least three.
	 */
	private ItemAdapter<ReplaceDriveServiceTypeItem> mReplaceDriveServiceTypeAdapter;
	/**
	 * City matched by setCurrentCity; cityValid requires it before a store search.
	 */
	private CityItem mCurrentCity;
	private CityItem mSelectCity;
	private GeoPoint mCurrentGeoPoint;
	/**
	 * Centre of the current city in microdegrees, built by setCurrentCity from the city's own
	 * coordinates.
	 */
	private GeoPoint mDestPoint;
	private CityItem mReturnCity;
	
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing MainActivity in the task
	 * and brings it forward instead of stacking a new copy.
	 */
	public static void launch(Context context) {
		context.startActivity(new Intent(context, MainActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * initView must run before changeFrame, because changeFrame uses the frame layouts and tab
	 * buttons that initView looks up; the three requests that follow run at the same time.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.menu_main);
		mApp = (CarFinderApplication) getApplication();
		initView();
		// Service types have not arrived yet, so this call leaves the service type as it is and
		// only shows frame 1.
		changeFrame(1);

		// The version response also starts the city list loading and login, so this call starts
		// that chain.
		getCityVersion();
		location();
		getRepalceDriveServiceType();
	}

	private TextView mAirportCityTextView;
	private TextView mAirportGetOnTimeTextView;
	private TextView mAirportGetOffAreaDetailTextView;
	private TextView mAirportGetOnAirportTextView;
	private TextView mPickUpSeeOffTitle;

	/**
	 * Looks up the views and attaches this activity as the click listener; initData runs first
	 * because it needs mApp, which onCreate sets just before.
	 */
	private void initView() {
		initData();

		TextView title = (TextView) findViewById(R.id.head_title);
		title.setText(getString(R.string.title_main));
		
		// Shown by onResume or by a successful automatic login.
		mLoginName = (TextView) findViewById(R.id.textView_login_name);
		
		// select city layout
		View v = findViewById(R.id.rent_city_layout);
		v.setOnClickListener(this);
		v = findViewById(R.id.return_city_layout);
		v.setOnClickListener(this);

		// rent and return time
		v = findViewById(R.id.rent_return_time_layout);
		v.setOnClickListener(this);
		v = findViewById(R.id.find_store_button);
		v.setOnClickListener(this);
		// 订单管理
		findViewById(R.id.order_button).setOnClickListener(this);
		findViewById(R.id.account_button).setOnClickListener(this);
		findViewById(R.id.favorite_button).setOnClickListener(this);
		findViewById(R.id.notice_button).setOnClickListener(this);
		findViewById(R.id.help_button).setOnClickListener(this);
		findViewById(R.id.about_button).setOnClickListener(this);
		
		// Kept as fields because onResume refreshes them from the application's formatted rent and
		// return times.
		rentTime = (TextView) findViewById(R.id.rent_time_text);
		returnText = (TextView) findViewById(R.id.return_time_text);
		 
		/** 帧布局 */
		mFrameLayout1 = (ViewGroup)findViewById(R.id.layout_frame_1);
		mFrameLayout2 = (ViewGroup)findViewById(R.id.layout_frame_2);
		mFrameLayout3 = (ViewGroup)findViewById(R.id.layout_frame_3);
		
		mLeftBtn = (Button)findViewById(R.id.left_btn);
		mMiddleBtn = (Button)findViewById(R.id.middle_btn);
		mRightBtn = (Button)findViewById(R.id.right_btn);
		mLeftBtn.setOnClickListener(this);
		mMiddleBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		
		// 查找车辆
		v = findViewById(R.id.find_car_replace_drive_button);
		v.setOnClickListener(this);
		v = findViewById(R.id.find_car_airport_button);
		v.setOnClickListener(this);
		
		// 取车城市
		v = findViewById(R.id.repalce_drive_rent_city_layout);
		v.setOnClickListener(this);
		// 取车时间
		v = findViewById(R.id.replace_drive_get_on_time_layout);
		v.setOnClickListener(this);
		// 取车地点
		mReplaceDriveCityTextView = (TextView)findViewById(R.id.replace_drive_rent_city_text);
		mReplaceDriveGetOnTimeTextView = (TextView)findViewById(R.id.replace_drive_get_on_time_text);
		mReplaceDriveGetOnAreaTextView = (TextView)findViewById(R.id.replace_drive_get_on_place_text);

		//租车时长
		v = findViewById(R.id.replace_drive_rent_time_layout);
		v.setOnClickListener(this);
		mReplaceDriveRentDaysTextView = (TextView)findViewById(R.id.replace_drive_rent_time_text);
		
		v = findViewById(R.id.replace_drive_get_on_place_layout);
		v.setOnClickListener(this);
		
		// Frame 3 views; refreshReplaceDriveUI fills them and shows the airport and the address in
		// the field that matches the mode.
		mAirportCityTextView = (TextView) this.findViewById(R.id.airport_rent_city_text);
		
		mAirportGetOnTimeTextView = (TextView)this.findViewById(R.id.airport_get_on_time_text);
		mAirportGetOffAreaDetailTextView = (TextView)this.findViewById(R.id.airport_get_off_area_detail_text);
		mAirportGetOnAirportTextView = (TextView)this.findViewById(R.id.airport_get_on_airport_text);
		
		// 取车城市
		v = findViewById(R.id.airport_rent_city_layout);
		v.setOnClickListener(this);
		// 去程航班
		v = findViewById(R.id.airport_get_on_airport_layout);
		v.setOnClickListener(this);
		// 去程时间
		v = findViewById(R.id.airport_get_on_time_layout);
		v.setOnClickListener(this);
		
		// 接机或者送机
		mPickUpPlaneImageView = (ImageView)findViewById(R.id.airport_service_type_pick_up_plane);
		mPickUpPlaneImageView.setOnClickListener(this);
		mSeeOffPlaneImageView = (ImageView)findViewById(R.id.airport_service_type_see_off_plane);
		mSeeOffPlaneImageView.setOnClickListener(this);
		
		mPickUpSeeOffTitle = (TextView)findViewById(R.id.replace_drive_pick_up_see_off_title);
		
		v = findViewById(R.id.airport_get_off_area_detail_layout);
		v.setOnClickListener(this);
		
		v = findViewById(R.id.find_car_airport_button);
		v.setOnClickListener(this);
	}
	
	private TextView mReplaceDriveCityTextView;
	private TextView mReplaceDriveGetOnTimeTextView;
	private TextView mReplaceDriveGetOnAreaTextView; 
	private TextView mReplaceDriveRentDaysTextView;

	/**
	 * Sets default times, creates the location proxy and geocoder, and records which providers are
	 * enabled.
	 */
	private void initData() {
		mRentCalendar = Calendar.getInstance();
		mReturnCalendar = Calendar.getInstance();

		locationManager = LocationManagerProxy.getInstance(this);
		mGeocoder = new Geocoder(this, getResources().getString(
				R.string.maps_api_key));

		// A lenient Calendar rolls an overflowing day over, so on the 31st, day 32 becomes the 1st
		// of the next month, and the return day 33 becomes the 2nd.
		mRentCalendar.set(Calendar.DAY_OF_MONTH,
				mRentCalendar.get(Calendar.DAY_OF_MONTH) + 1);
		mRentCalendar.set(Calendar.HOUR_OF_DAY, 12);
		mRentCalendar.set(Calendar.MINUTE, 0);

		mReturnCalendar.set(Calendar.DAY_OF_MONTH,
				mReturnCalendar.get(Calendar.DAY_OF_MONTH) + 2);
		mReturnCalendar.set(Calendar.HOUR_OF_DAY, 12);
		mReturnCalendar.set(Calendar.MINUTE, 0);

		// Publishes the calendars to the application so other screens read the same rent and
		// return times.
		mApp.setRentCalendar(mRentCalendar);
		mApp.setReturnCalendar(mReturnCalendar);

		// Read only once here; later changes to the providers are not seen, since
		// onProviderEnabled and onProviderDisabled do nothing.
		gpsEnabled = locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		networkStatus = locationManager
				.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
		
	}
	
	private ImageView mPickUpPlaneImageView;
	private ImageView mSeeOffPlaneImageView;
	
	/**
	 * True for pick-up mode; changeFrame and this activity's airport handlers use it to choose
	 * adapter entry 1 or 2.
	 */
	private boolean mIsPickUpPlane = true;
	
	/**
	 * Switches the check images and title, swaps the stored on and off airport fields when the
	 * mode changes, sets the service type by adapter index, then refreshes the frame.
	 */
	private void setAirPortPickUpSeeOff(boolean isPickUpPlane) {
		// Computed before the field is overwritten; otherwise the comparison would always find the
		// mode unchanged.
		boolean isModeChanged = mIsPickUpPlane != isPickUpPlane;
		mIsPickUpPlane = isPickUpPlane;
		if(isPickUpPlane) {
			mPickUpPlaneImageView.setImageResource(R.drawable.check);
			mSeeOffPlaneImageView.setImageResource(R.drawable.uncheck);
			mPickUpSeeOffTitle.setText(R.string.title_airport_get_off_area_detail);
		}
		else {
			mPickUpPlaneImageView.setImageResource(R.drawable.uncheck);
			mSeeOffPlaneImageView.setImageResource(R.drawable.check);
			mPickUpSeeOffTitle.setText(R.string.title_airport_get_on_area_detail);
		}
		
		
		// 颠倒去程与回程
		ReplaceDriveSearchReplaceItem item = mApp.getReplaceDriveSearchItem();
		// The swap runs only when the mode changed. refreshReplaceDriveUI reads the airport from
		// the on side for service type "3" and from the off side for "4".
		if (isModeChanged) {
			String temp = item.getOnArea_detail_4_airport;
			item.getOnArea_detail_4_airport = item.getOffArea_detail_4_airport;
			item.getOffArea_detail_4_airport = temp;
			
			temp = item.getOnArea_id_4_airport;
			item.getOnArea_id_4_airport = item.getOffArea_id_4_airport;
			item.getOffArea_id_4_airport = temp;
		}
		
		// Until the service types are parsed, the search item keeps its old type, and
		// refreshReplaceDriveUI then shows the matching old branch.
		if(mReplaceDriveServiceTypeAdapter!=null && mReplaceDriveServiceTypeAdapter.size()>=3) {
			if(mIsPickUpPlane) {
				item.setServiceTypeId(mReplaceDriveServiceTypeAdapter.get(1).getId());
			}
			else {
				item.setServiceTypeId(mReplaceDriveServiceTypeAdapter.get(2).getId());
			}
		}
		refreshReplaceDriveUI();
	}
	

	@Override
	public void onResume() {
		// A user created from the version response carries only an ID, so its null login name
		// keeps the greeting hidden.
		User loginUser = mApp.getLoginUser(); 
		
		if(loginUser != null && loginUser.getLoginName() != null) {
			mLoginName.setVisibility(View.VISIBLE);
			mLoginName.setText(getString(R.string.title_hello) + loginUser.getLoginName());
		} else {
			mLoginName.setVisibility(View.GONE);
		}
		
		// Shows rent and return times taken from the application, so changes made on other screens
		// appear here.
		rentTime.setText(mApp.getStringRentTime());
		returnText.setText(mApp.getStringReturnTime());
		
		// Re-validates the saved places in case another activity changed them through mApp while
		// this one was paused.
		refreshReplaceDriveUI();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// Saves whether a fix was obtained so other screens can read it from the application.
		mApp.setIsLocateSuccess(mIsLocateSuccess);
		super.onPause();
	}

	/** 刷新代驾UI */
	private void refreshReplaceDriveUI() {
		// Fills the frame 2 and 3 fields from the shared search item and the selected city, fills
		// in defaults, and resolves typed addresses to area IDs for the current service type.
		ReplaceDriveSearchReplaceItem item = mApp.getReplaceDriveSearchItem();
		// 取车时间
		mReplaceDriveGetOnTimeCalendar = mApp.getReplaceDriveGetOnTime();
		// With no saved time, it defaults to 12:00 tomorrow; add with DAY_OF_YEAR carries into the
		// next year, so 31 December becomes 1 January.
		if(mReplaceDriveGetOnTimeCalendar == null) {
			mReplaceDriveGetOnTimeCalendar = Calendar.getInstance();
			mReplaceDriveGetOnTimeCalendar.add(Calendar.DAY_OF_YEAR, 1);
			mReplaceDriveGetOnTimeCalendar.set(Calendar.HOUR_OF_DAY, 12);
			mReplaceDriveGetOnTimeCalendar.set(Calendar.MINUTE, 0);
			mApp.setReplaceDriveGetOnTime(mReplaceDriveGetOnTimeCalendar);
		}
		// The time is non-null by this point; the formatted value is shown in both frames and
		// copied into the search item's getOntime string.
		if(mReplaceDriveGetOnTimeCalendar != null) {
			String strDate = StringUtils.formatDate(
					mReplaceDriveGetOnTimeCalendar.get(Calendar.YEAR), 
					mReplaceDriveGetOnTimeCalendar.get(Calendar.MONTH)+1, 
					mReplaceDriveGetOnTimeCalendar.get(Calendar.DAY_OF_MONTH), 
					mReplaceDriveGetOnTimeCalendar.get(Calendar.HOUR_OF_DAY), 
					mReplaceDriveGetOnTimeCalendar.get(Calendar.MINUTE));
			mReplaceDriveGetOnTimeTextView.setText(strDate);
			mAirportGetOnTimeTextView.setText(strDate);
			mApp.getReplaceDriveSearchItem().getOntime = strDate;
		}
		// 取车城市
		CityItem cityItem = mApp.getSelectedReplaceDriveGetOnCity();
		if(cityItem != null) {
			mReplaceDriveCityTextView.setText(cityItem.getName());
			mAirportCityTextView.setText(cityItem.getName());	
		}
		
		// Types "1" and "2" use one address that serves as both the pick-up and return place.
		if("1".equals(item.getServiceTypeId()) || "2".equals(item.getServiceTypeId())) {
			// 代驾或者陪驾的服务时间
			if("1".equals(item.getServiceTypeId())) {
				// 陪驾
				mReplaceDriveRentDaysTextView.setText(item.getRentHours()+getString(R.string.title_replace_drive_hour));	
			}
			else if("2".equals(item.getServiceTypeId())) {
				// 代驾
				String string = getResources().getStringArray(R.array.replace_drive_days)[mApp.getReplaceDriveSearchItem().getRentDaysIndex()];
				// getRentDaysIndex selects the label from the replace_drive_days array; an index
				// outside the array would throw here.
				mReplaceDriveRentDaysTextView.setText(string);
			}
			// 代驾地点
			String strGetOnAddress = mApp.getReplaceDriveSearchItem().getOnArea_detail;
			// "0" means no place is chosen, and it is the same marker written below when matching
			// fails.
			if(strGetOnAddress != null && !"0".equals(strGetOnAddress)) {
				mReplaceDriveGetOnAreaTextView.setText(strGetOnAddress);
				// With more than one area, the first area whose name appears in the address wins,
				// and otherwise an address that contains the city name takes area 0; a single area
				// is always taken; with no areas, an address that contains the city name gets ID
				// "X". For example, areas [East, West] and the address "West Road 5" give West's
				// ID.
				boolean isGetOnDetailOK = false;
				if(cityItem != null  && cityItem.getOrdinaryAreaList() != null) {
					if(cityItem.getOrdinaryAreaList().size()  > 1) {
						for(NVPair nv : cityItem.getOrdinaryAreaList()) {
							if(nv != null) {
								if(strGetOnAddress.contains( nv.getName())) {
									mApp.getReplaceDriveSearchItem().getOnArea_id = nv.getId();
									isGetOnDetailOK = true;
									break;
								}
							}
						}
						
						if(!isGetOnDetailOK) {
							if(strGetOnAddress.contains(mApp.getSelectedReplaceDriveGetOnCity().getName())) {
								mApp.getReplaceDriveSearchItem().getOnArea_id = cityItem.getOrdinaryAreaList().get(0).getId();
								isGetOnDetailOK = true;
							}
						}
						
					}
					else if(cityItem.getOrdinaryAreaList().size() == 1) {
						if(cityItem.getOrdinaryAreaList().get(0) != null) {
							mApp.getReplaceDriveSearchItem().getOnArea_id = cityItem.getOrdinaryAreaList().get(0).getId();
							isGetOnDetailOK = true;
						}
					} else {
						if (strGetOnAddress.contains(mApp.getSelectedReplaceDriveGetOnCity().getName())) {
							mApp.getReplaceDriveSearchItem().getOnArea_id = "X";
							isGetOnDetailOK = true;
						}
					}
				}
				// 没有找到合适的取车地点
				if(!isGetOnDetailOK) {
					// Resetting the detail to "0" means the next refresh shows the prompt through
					// the else branch without another toast.
					mApp.getReplaceDriveSearchItem().getOnArea_detail = "0";
					mReplaceDriveGetOnAreaTextView.setText(R.string.select_city);
					Toast.makeText(this, R.string.title_replace_drive_choose_right_get_on_detail, Toast.LENGTH_SHORT).show();
				}
			} else {
				mReplaceDriveGetOnAreaTextView.setText(R.string.select_city);
			}
			
			// 代驾还车地点以取车地点一致
			mApp.getReplaceDriveSearchItem().getOffArea_detail = mApp.getReplaceDriveSearchItem().getOnArea_detail;
			// The return area ID mirrors the pick-up ID, just as the detail on the line above
			// does.
			mApp.getReplaceDriveSearchItem().getOffArea_id = mApp.getReplaceDriveSearchItem().getOnArea_id;
		}
		else if("3".equals(item.getServiceTypeId())) {
			// 机场接送-- 接机
			// 航班
			if(cityItem != null) {
				// Shows the saved airport if its ID is in this city's list, and otherwise takes
				// the first airport and stores its ID and name; a city with no airports shows the
				// prompt.
				List<NVPair> airportList = cityItem.getPlaneAreaList();
				if(airportList != null && airportList.size() > 0) {
					/** 判断机场是否被选择，被选择则显示之否则将第一个机场显示为默认选择*/
					boolean isSelectedPort = false;
					for(int i = 0; i<airportList.size(); i++) {
						if(mApp.getReplaceDriveSearchItem().getOnArea_id_4_airport.equals( airportList.get(i).getId())) {
							isSelectedPort = true;
							mAirportGetOnAirportTextView.setText( airportList.get(i).getName());
							mApp.getReplaceDriveSearchItem().getOnArea_detail_4_airport = airportList.get(i).getName();
							break;
						}
					}
					if(!isSelectedPort) {
						NVPair selectedNV = airportList.get(0);
						mAirportGetOnAirportTextView.setText( selectedNV.getName());
						mApp.getReplaceDriveSearchItem().getOnArea_id_4_airport = selectedNV.getId();
						mApp.getReplaceDriveSearchItem().getOnArea_detail_4_airport = selectedNV.getName();
					}
				}
				else {
					mAirportGetOnAirportTextView.setText( R.string.select_city );
				}
			}
				
			// 代驾地点
			String strGetOffAreaDetail = mApp.getReplaceDriveSearchItem().getOffArea_detail_4_airport;
			// For type "3", the off-side address goes through the same area-matching rules as
			// types "1" and "2" and writes the off-side area ID.
			if(strGetOffAreaDetail != null && !"0".equals(strGetOffAreaDetail)) {
				mAirportGetOffAreaDetailTextView.setText(strGetOffAreaDetail);
				boolean isAirOffDetailOK = false;
				if(cityItem != null  && cityItem.getOrdinaryAreaList() != null) {
					if(cityItem.getOrdinaryAreaList().size()  > 1) {
						for(NVPair nv : cityItem.getOrdinaryAreaList()) {
							if(nv != null) {
								if(strGetOffAreaDetail.contains( nv.getName())) {
									mApp.getReplaceDriveSearchItem().getOffArea_id_4_airport = nv.getId();
									isAirOffDetailOK = true;
									break;
								}
							}
						}
						
						if(!isAirOffDetailOK) {
							if(strGetOffAreaDetail.contains(mApp.getSelectedReplaceDriveGetOnCity().getName())) {
								mApp.getReplaceDriveSearchItem().getOffArea_id_4_airport = cityItem.getOrdinaryAreaList().get(0).getId();
								isAirOffDetailOK = true;
							}
						}
						
					}
					else if(cityItem.getOrdinaryAreaList().size() == 1) {
						if(cityItem.getOrdinaryAreaList().get(0) != null) {
							mApp.getReplaceDriveSearchItem().getOffArea_id_4_airport = cityItem.getOrdinaryAreaList().get(0).getId();
							isAirOffDetailOK = true;
						}
					}
					else {
						if (strGetOffAreaDetail.contains(mApp.getSelectedReplaceDriveGetOnCity().getName())) {
							mApp.getReplaceDriveSearchItem().getOffArea_id_4_airport = "X";
							isAirOffDetailOK = true;
						}
					}
				}
				// 没有找到合适的取车地点
				if(!isAirOffDetailOK) {
					// Clears the off-side detail so this address is not matched again on the next
					// refresh.
					mApp.getReplaceDriveSearchItem().getOffArea_detail_4_airport = "0";
					mAirportGetOffAreaDetailTextView.setText(R.string.select_city);
					Toast.makeText(this, R.string.title_replace_drive_choose_right_get_off_detail, Toast.LENGTH_SHORT).show();
				}
				
			} else {
				mAirportGetOffAreaDetailTextView.setText(R.string.select_city);
			}
		}
		else if("4".equals(item.getServiceTypeId())) {
			// 机场接送-送机
			if(cityItem != null) {
				// Mirror of type "3": the airport comes from the off side, but it is shown in the
				// same airport TextView.
				List<NVPair> airportList = cityItem.getPlaneAreaList();
				if(airportList != null && airportList.size() > 0) {
					/** 判断机场是否被选择，被选择则显示之否则将第一个机场显示为默认选择*/
					boolean isSelectedPort = false;
					for(int i = 0; i<airportList.size(); i++) {
						if(mApp.getReplaceDriveSearchItem().getOffArea_id_4_airport.equals( airportList.get(i).getId())) {
							isSelectedPort = true;
							mAirportGetOnAirportTextView.setText( airportList.get(i).getName());
							mApp.getReplaceDriveSearchItem().getOffArea_detail_4_airport = airportList.get(i).getName();
							break;
						}
					}
					if(!isSelectedPort) {
						NVPair selectedNV = airportList.get(0);
						mAirportGetOnAirportTextView.setText( selectedNV.getName());
						mApp.getReplaceDriveSearchItem().getOffArea_id_4_airport = selectedNV.getId();
						mApp.getReplaceDriveSearchItem().getOffArea_detail_4_airport = selectedNV.getName();
					}
				}
				else {
					mAirportGetOnAirportTextView.setText( R.string.select_city );
				}
			}
				
			// 代驾地点
			String strGetAirportGetOffArea = mApp.getReplaceDriveSearchItem().getOnArea_detail_4_airport;
			// For type "4", the address is the on side and its matched ID goes to
			// getOnArea_id_4_airport, shown in the same address TextView as type "3".
			if(strGetAirportGetOffArea != null && !"0".equals(strGetAirportGetOffArea)) {
				mAirportGetOffAreaDetailTextView.setText(strGetAirportGetOffArea);
				boolean isAirOnDetailOK = false;
				if(cityItem != null  && cityItem.getOrdinaryAreaList() != null) {
					if(cityItem.getOrdinaryAreaList().size()  > 1) {
						for(NVPair nv : cityItem.getOrdinaryAreaList()) {
							LogUtils.e(tag, "nv.getId()="+nv.getId()+",nv.getName()="+nv.getName());
							if(nv != null) {
								if(strGetAirportGetOffArea.contains( nv.getName())) {
									mApp.getReplaceDriveSearchItem().getOnArea_id_4_airport = nv.getId();
									isAirOnDetailOK = true;
									break;
								}
							}
						}
						
						if(!isAirOnDetailOK) {
							if(strGetAirportGetOffArea.contains(mApp.getSelectedReplaceDriveGetOnCity().getName())) {
								mApp.getReplaceDriveSearchItem().getOnArea_id_4_airport = cityItem.getOrdinaryAreaList().get(0).getId();
								isAirOnDetailOK = true;
							}
						}
						
					}
					else if(cityItem.getOrdinaryAreaList().size() == 1) {
						if(cityItem.getOrdinaryAreaList().get(0) != null) {
							mApp.getReplaceDriveSearchItem().getOnArea_id_4_airport = cityItem.getOrdinaryAreaList().get(0).getId();
							isAirOnDetailOK = true;
						}
					}
					else {
						if (strGetAirportGetOffArea.contains(mApp.getSelectedReplaceDriveGetOnCity().getName())) {
							mApp.getReplaceDriveSearchItem().getOnArea_id_4_airport = "X";
							isAirOnDetailOK = true;
						}
					}
				}
				// 没有找到合适的取车地点
				if(!isAirOnDetailOK) {
					// Clears the on-side detail for type "4", which marks the pick-up address as
					// not chosen.
					mApp.getReplaceDriveSearchItem().getOnArea_detail_4_airport = "0";
					mAirportGetOffAreaDetailTextView.setText(R.string.select_city);
					Toast.makeText(this, R.string.title_replace_drive_choose_right_get_on_detail, Toast.LENGTH_SHORT).show();
				}
			} else {
				mAirportGetOffAreaDetailTextView.setText(R.string.select_city);
			}
		}
	}

	/**
	 * Single click dispatcher for the activity's views and for the buttons inside the city dialog
	 * (hot cities, current location, back and clear letter).
	 */
	@Override
	public void onClick(View arg0) {
		
		// While isLoading is true, every click is rejected with a toast before any view ID is
		// checked.
		if(isLoading)
		{
			Toast.makeText(this, R.string.title_replace_drive_wait_check_net_work, Toast.LENGTH_SHORT).show();
			return;
		}

		switch (arg0.getId()) {
		
		// Clearing the filter restores the frame's full list: hot cities for frame 1, every
		// replace-drive city for frame 2, and for frame 3 only the cities with at least one
		// airport.
		case R.id.clear_letter:
			mLetterString = "";
			mLetterText.setText(mLetterString);
			CityAdapter replaceDriveCity = mApp.getReplaceDriveCityListAdapter();
			
			if( 1 == mFrameIndex) {
				cityListAdapter.setData(mCityAdapter.getHotIndexOrderBy());
			} else if(2 == mFrameIndex) {
				cityListAdapter.setData(replaceDriveCity.getList());
			}
			else {
				List<CityItem> airpotCityList = new LinkedList<CityItem>();
				for(CityItem item : replaceDriveCity.getList()) {
					if(item.getPlaneAreaList() != null && item.getPlaneAreaList().size() > 0) {
						airpotCityList.add(item);
					}
				}
				cityListAdapter.setData(airpotCityList);
			}
			cityListAdapter.notifyDataSetChanged();
			break;
			
		case R.id.back_letter:
			// Removes the last letter, so "BJ" becomes "B" and "B" becomes ""; an empty filter
			// stays empty, and the list is then rebuilt for the current frame.
			if (mLetterString.length() > 1) {
				mLetterString = mLetterString.substring(0, mLetterString.length() - 1);
				mLetterText.setText(mLetterString);
			} else if (mLetterString.length() == 1) {
				mLetterString = "";
				mLetterText.setText(mLetterString);
			}
			
			List<CityItem> letterAdpter;
			if(1 == mFrameIndex) {
				if (mLetterString.length() >= 1) {
					letterAdpter = mCityAdapter.getCityByLetter(mLetterString);
					cityListAdapter.setData(letterAdpter);
					cityListAdapter.notifyDataSetChanged();
				} else {
					List<CityItem> hotCityList = mCityAdapter.getHotIndexOrderBy();
					cityListAdapter.setData(hotCityList);
					cityListAdapter.notifyDataSetChanged();
				}
			}
			else if(2 == mFrameIndex) {
				if (mLetterString.length() >= 1) {
					letterAdpter = mApp.getReplaceDriveCityListAdapter().getCityByLetter(mLetterString);
				} else {
					letterAdpter = mApp.getReplaceDriveCityListAdapter().getList();
				}
				
				cityListAdapter.setData(letterAdpter);
				cityListAdapter.notifyDataSetChanged();
			}
			else {
				if (mLetterString.length() >= 1) {
					letterAdpter = mApp.getReplaceDriveCityListAdapter().getCityByLetter(mLetterString);
				} else {
					letterAdpter = mApp.getReplaceDriveCityListAdapter().getList();
				}
				List<CityItem> airpotCityList = new LinkedList<CityItem>();
				for(CityItem item : letterAdpter) {
					if(item.getPlaneAreaList() != null && item.getPlaneAreaList().size() > 0) {
						airpotCityList.add(item);
					}
				}
				cityListAdapter.setData(airpotCityList);
				cityListAdapter.notifyDataSetChanged();
			}
			
			
			break;
			
		// Shows the hot-city ordering for the current frame, keeping only cities with airports in
		// frame 3.
		case R.id.hot_city_text:
			if(1 == mFrameIndex) {
				cityListAdapter.setData(mCityAdapter.getHotIndexOrderBy());
			}
			else if(2 == mFrameIndex) {
				cityListAdapter.setData(mApp.getReplaceDriveCityListAdapter().getHotIndexOrderBy());
			}
			else {
				List<CityItem> airpotCityList = new LinkedList<CityItem>();
				for(CityItem item : mApp.getReplaceDriveCityListAdapter().getHotIndexOrderBy()) {
					if(item.getPlaneAreaList() != null && item.getPlaneAreaList().size() > 0) {
						airpotCityList.add(item);
					}
				}
				cityListAdapter.setData(airpotCityList);
			}
			cityListAdapter.notifyDataSetChanged();
			break;
		
		// Restarts location from the city dialog; isLocationEnd is cleared so the new timeout
		// thread and the city-list path wait for the new fix.
		case R.id.current_location:
			if (!gpsEnabled && !networkStatus) {
				Toast.makeText(this, R.string.common_not_open_location_function, Toast.LENGTH_SHORT).show();
			} else {
				if (mCityListDlg != null) {
					mCityListDlg.dismiss();
				}
				disableMyLocation();
				isLocationEnd = false;
				enableMyLocation();
			}

			break;

		case R.id.help_button:
			HelpActivity.launch(this);
			break;
		case R.id.about_button:
			AboutActivity.launch(this);
			break;
		case R.id.favorite_button:
			FavoriteActivity.launch(this);
			break;
		case R.id.order_button:
			OrderListActivity.launch(this);
			break;
		case R.id.account_button:
			// Only a user with a login name counts as logged in; a user holding just the
			// version-response ID is sent to the login screen.
			if (mApp.getLoginUser() != null && mApp.getLoginUser().getLoginName() != null) {
				
				AccountActivity.launch(this);
			} else {
				UserLoginActivity.launch(this);
			}
			
			
			break;
		case R.id.notice_button:
			PromotionListActivity.launch(this);
			break;
			
		case R.id.left_btn:
			changeFrame(1);
			break;
		case R.id.middle_btn: 
			changeFrame(2);
			break;
		case R.id.right_btn: 
			changeFrame(3);
			break;
			
		// Frame-1 city pickers need the rental city list to be loaded; the chosen target TextView
		// is recorded first so the dialog's item handler knows where to write.
		case R.id.rent_city_layout:
			mSelectCityViewId = R.id.rent_city_text;
			if(mCityAdapter == null || mCityAdapter.size() == 0) {
				Toast.makeText(this, R.string.no_city_list, Toast.LENGTH_LONG).show();
			}
			else {
				showCityList(mFrameIndex);
			}
			break;
		
		case R.id.return_city_layout:
			mSelectCityViewId = R.id.return_city_text;
			if(mCityAdapter == null || mCityAdapter.size() == 0) {
				Toast.makeText(this, R.string.no_city_list, Toast.LENGTH_LONG).show();
			}
			else {
				showCityList(mFrameIndex);
			}
			break;
			
		// Opens the paired rent and return slider seeded from both calendars; mDateTimeSetListener
		// writes the results back.
		case R.id.rent_return_time_layout:
			mSelectTimeViewId = R.id.rent_time_text;
			mSelectCalendar = mRentCalendar;
			createTimeDialog(DATETIMESELECTOR_ID);
			break;

		case R.id.find_store_button:
			// Times are checked first, and an invalid time shows the toast below; cityValid shows
			// its own toast when no city is set.
			if (timeValid()) {
				if (cityValid()) {
					mApp.setRentCalendar(mRentCalendar);
					mApp.setReturnCalendar(mReturnCalendar);
					SearchItem searchItem = mApp.getSearchItem();
					// Marks any earlier search item as cleared so the store map starts without old
					// criteria.
					if (searchItem != null && !searchItem.isClear()) {
						searchItem.setClearTrue();
					}
					
					gotoMapList();
					
				}
			}
			 else {
			      Toast.makeText(this,
					        R.string.invalid_time,
					        Toast.LENGTH_LONG).show();
				}
			break;
		// No list check here; showCityList returns silently when the replace-drive city list is
		// not loaded.
		case R.id.repalce_drive_rent_city_layout: {	
			showCityList(mFrameIndex);
			break;
		}
			
		case R.id.replace_drive_get_on_place_layout: {
			if(mApp.getSelectedReplaceDriveGetOnCity() != null) {
				// CarFinderApplication.IS_GOOGLE_MAP picks the area picker screen that matches the
				// map library.
				if(CarFinderApplication.IS_GOOGLE_MAP) {
					ReplaceDriveGetOnAreaGoogleMapActivity.launch(this);
				} else {
					ReplaceDriveGetOnAreaActivity.launch(this);
				}
			} else {
				Toast.makeText(this, R.string.title_replace_drive_select_city_first, Toast.LENGTH_SHORT).show();
			}
			
			break;
		}
		case R.id.replace_drive_get_on_time_layout:
			createTimeDialog(DATETIMESELECTOR_REPLACE_DRIVE_ID);
			break;
		case R.id.replace_drive_rent_time_layout: {
			// Type "1" asks for hours and type "2" picks days; for any other type the tap does
			// nothing.
			if("1".equals(mApp.getReplaceDriveSearchItem().getServiceTypeId())) {
				showReplaceDriveHoursDialog();
			}
			else if("2".equals(mApp.getReplaceDriveSearchItem().getServiceTypeId())) {
		
				showReplaceDriveDaysDialog(mApp.getReplaceDriveSearchItem().getRentDaysIndex());
				
			}
			break;
		}

		case R.id.find_car_replace_drive_button: {
			gotoReplaceDriveCarList();
			break;
		}
		
		/** 接送*/
		// 取车城市
		case R.id.airport_rent_city_layout:
			showCityList(mFrameIndex);
			break;
			
		// 接机航班
		case R.id.airport_get_on_airport_layout:
			// Airport choice needs a selected city with at least one airport.
			if(mApp.getSelectedReplaceDriveGetOnCity() != null) {
				if((mApp.getSelectedReplaceDriveGetOnCity().getPlaneAreaList() != null) && (mApp.getSelectedReplaceDriveGetOnCity().getPlaneAreaList().size() > 0  )) {
					showAirportDialog(mApp.getSelectedReplaceDriveGetOnCity().getPlaneAreaList());
				} else {
					Toast.makeText(this, R.string.title_replace_drive_city_has_no_airport, Toast.LENGTH_SHORT).show();
				}
				
			} else {
				Toast.makeText(this, R.string.title_replace_drive_select_city_first, Toast.LENGTH_SHORT).show();
			}
			break;
			
		// 接机时间
		case R.id.airport_get_on_time_layout:
			createTimeDialog(DATETIMESELECTOR_REPLACE_DRIVE_ID);
			break;
		
		// Both mode images route through setAirPortPickUpSeeOff, which swaps the stored airport
		// and address sides.
		case R.id.airport_service_type_pick_up_plane:
			setAirPortPickUpSeeOff(true);
			break;
			
		case R.id.airport_service_type_see_off_plane:
			setAirPortPickUpSeeOff(false);
			break;
			
		// 接机地点
		case R.id.airport_get_off_area_detail_layout:
			if(mApp.getSelectedReplaceDriveGetOnCity() != null) {
				if(CarFinderApplication.IS_GOOGLE_MAP) {
					ReplaceDriveGetOnAreaGoogleMapActivity.launch(this);
				} else {
					ReplaceDriveGetOnAreaActivity.launch(this);
				}
			} else {
				Toast.makeText(this, R.string.title_replace_drive_select_city_first, Toast.LENGTH_SHORT).show();
			}
			break;
			
		// Frame 3's search button shares the validation in gotoReplaceDriveCarList.
		case R.id.find_car_airport_button:
			gotoReplaceDriveCarList();
			break;
			
		default:
			break;
		}
	}
	
	/** 进入门店列表 */
	private void gotoMapList() {
		// Turns off the stored search flag before opening the map, so the store list does not
		// reuse an earlier search.
		SearchItem mSearchItem = mApp.getSearchItem();
	    if(mSearchItem != null){
	        mSearchItem.setIsUseSearch(false);
	    }
	    Intent intent;
	    if (CarFinderApplication.IS_GOOGLE_MAP)
	    	intent = new Intent(this, StoreListMapGoogleMapActivity.class);
	    else
	    	intent = new Intent(this, StoreListMapActivity.class);
	    
	    startActivity(intent);
	}
	
	
	/**
	 * The rent time must be strictly earlier; equal times are rejected.
	 */
	private boolean timeValid() {
		return mRentCalendar.before(mReturnCalendar);
	}

	/**
	 * Only mCurrentCity is checked; setCurrentCity sets it, either from a location fix or from a
	 * frame-1 rent city pick.
	 */
	private boolean cityValid() {
		boolean ret = true;
		if (mCurrentCity == null) {
			Toast.makeText(this, R.string.tips_current_city_cant_null,
					Toast.LENGTH_LONG).show();
		}
		if (mCurrentCity == null) {
			ret = false;
		}

		return ret;
	}

	/**
	 * Runs for requests that registered this activity as the parse listener, namely the city
	 * version and the service types; it returns "Success" only when parsing finishes, and returns
	 * null after an IOException or SAXException.
	 */
	@Override
	public String onDataParse(int id, InputStream inputStream) {
		String ret = null;
		if(id == mGetCityVersionTaskID) {
			try {
				// The target object is assigned before parsing, so a failed parse leaves a partly
				// filled object in the field.
				mCityVersion = new CityVersion();
				Xml.parse(inputStream, Xml.Encoding.UTF_8,
						new CFCityVersionParser(mCityVersion));
			    ret = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
		else if (id == mGetReplaceDriveServiceTypeTaskId) {
			try {
				mReplaceDriveServiceTypeAdapter = new ItemAdapter<ReplaceDriveServiceTypeItem>();
				Xml.parse(inputStream, Xml.Encoding.UTF_8,
						new CFReplaceDriveServiceTypeParser(mReplaceDriveServiceTypeAdapter));
			    ret = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}

	/**
	 * Routes each finished download by task ID: city version, rental city list, login, and
	 * replace-drive city list.
	 */
	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		if(taskId == mGetCityVersionTaskID) {
			if(mCityVersion != null && mCityVersion.getVersion() != null) {
				
				// A locally stored UID takes priority; otherwise the response's UID is saved, and
				// either one becomes the ID of a new in-memory user.
				String uid = StringUtils.getUid(this);
				if (uid == null) {
					uid = mCityVersion.getUid();
					StringUtils.saveUid(this, uid);
				}
				
				if(uid != null)
				{
					User user = new User();
					user.setId(uid);
					mApp.setLoginUser(user);
				}
				
				boolean isUpdateNeeded = false;
				
				// A different version string forces a server fetch; for example, stored "5" and
				// received "6" give getCityList(true). A response without a version also fetches
				// from the server.
				if(! mCityVersion.getVersion().equals(mApp.getCityVersion()))
					isUpdateNeeded = true;
				
				if(isUpdateNeeded){
				    getCityList(true);
				
			
				}else{
					getCityList(false);
					
				}
			}else{
				 getCityList(true);
			}
			
			// Login is attempted after every version response, whatever the city list outcome.
			login();
			
		}
		else if (taskId == mGetCityListTaskID) {
			// Without location providers, location never ends the loading display, so the
			// city-list path ends it here.
			if (!gpsEnabled && !networkStatus) {
				endLoading();
			}
			if ("Success".equals(result)) {

				mCityAdapter = cityService
						.getDownloadAdapterData().get(0);

				if (mCityAdapter != null && mCityAdapter.size() != 0) {
					// The database is cleared on the main thread and refilled on a background
					// thread; the stored version is updated only when the saved row count equals
					// the download, so a partial save leaves the old version in place.
					cityService.clearDB();
					new Thread() {
						public void run() {
							for (int i = 0; i < mCityAdapter.size(); i++) {
								cityService.saveData2DB(mCityAdapter.get(i));
							}
							
							if(cityService.getDataFromDB().size() == mCityAdapter.size()) { 
							    mApp.updateCityVersion(mCityAdapter.getVersion());
							}
							
						}
					}.start();
				}

				// Together with the check in doLocationEnd, this lets whichever of the city list
				// and location finishes second call setCurrentCity.
				isCityListEnd = true;
				if (isLocationEnd) {
					setCurrentCity();
				}
			} else {
				getCityListFailed();
			}
		} else if(taskId == mUserLoginTaskID) {
			if ("Success".equals(result)) {
				mUserAdapter = (UserAdapter) userService
						.getDownloadAdapterData().get(0);

				if (mUserAdapter != null) {

					// Code "0" means success here; the first user in the list is kept, with the
					// password saved in preferences attached.
					if (mUserAdapter.getCode().equals("0")) {
						User user = mUserAdapter.getList().get(0);
						SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
						String pwd = sp.getString("pass_word", null);
						
						user.setPassWord(pwd);
						
						mApp.setLoginUser(user);
						
						mLoginName.setVisibility(View.VISIBLE);
						mLoginName.setText(getString(R.string.title_hello)+user.getLoginName());
					} 
				}
			}
		} /** 获取代驾城市列表 */
		else if(taskId == mGetReplaceDriveCityListTaskID) {
			if ("Success".equals(result)) {
				CityAdapter cityAdapter = cityService.getReplaceDriveCityAdapter();
				if (cityAdapter != null) {
					// The replace-drive list lives in the application so the city dialog and other
					// screens can read it; the frame is refreshed so the city's areas and airports
					// are applied.
					mApp.setReplaceDriveCityListAdapter(cityAdapter);
					
					if (isLocationEnd) {
						setCurrentCity();
					}
					
					refreshReplaceDriveUI();
				}
			}
		}
	}

	/**
	 * Ignores fixes after a timeout; a valid fix stops updates and starts reverse geocoding, and a
	 * null location ends location as failed.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (!isTimeout) {
			if (location != null) {
				lat = location.getLatitude();
				lon = location.getLongitude();
				disableMyLocation();

				// Geocoding runs only for positive latitude and longitude; otherwise isLocationEnd
				// stays false and the timeout thread ends location as failed after about 12
				// seconds.
				if (lat > 0 && lon > 0)
					getAddress(lat, lon);
				
				// Converts to integer microdegrees by truncation, so 116.4074 becomes 116407400.
				mCurrentGeoPoint = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
				mApp.setCurrentGeo(mCurrentGeoPoint);
				mIsLocateSuccess = true;
			} else {
				isLocationEnd = true;
				isLocationFailed = true;
				disableMyLocation();

				doLocationEnd();
			}
		}
		
		if(location != null){
		    LogUtils.e(tag, "onLocationChanged():location.getAccuracy()="+location.getAccuracy());

		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}
	
	/**
	 * Stopping first drops any previous listener and manager before new ones are created.
	 */
	private void location() {
		disableMyLocation();
		enableMyLocation();
	}
	
	/**
	 * Final step of every location attempt; the failure toast appears only if a city is already
	 * chosen, and cityName, which may be null, is passed to the application as the located city.
	 */
	private void doLocationEnd() {
		disableMyLocation();

		if (isLocationFailed) {
			if ((mSelectCity != null) || 
					(mCurrentCity != null)) {
				Toast.makeText(this, R.string.location_failed, Toast.LENGTH_LONG).show();
			}
			
		} 

		mApp.setLocatedCity(cityName);
		LogUtils.e(tag, "doLocationEnd():cityName="+cityName);
		isLocationEnd = true;
		// Only when the rental city list has also finished; otherwise the city-list callbacks call
		// setCurrentCity later.
		if (isCityListEnd) {
			setCurrentCity();
		}
	}
	
	/**
	 * @Description: 开启定位
	 * @return
	 */
	public boolean enableMyLocation() {
		boolean listening = false;
		showLoading();
		if (!gpsEnabled && !networkStatus) {
			Toast.makeText(this, R.string.common_not_open_location_function, Toast.LENGTH_SHORT).show();
		} else {
			if (locationManager == null) {
				locationManager = LocationManagerProxy.getInstance(this);
			}
			if (mLocationListener == null)
				mLocationListener = new LocationListenerProxy(locationManager);

			listening = mLocationListener.startListening(this, mLocationUpdateMinTime,
					mLocationUpdateMinDistance);

			mLocationThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Polls once a second for 12 rounds, about 12 seconds, and exits early as
						// soon as isLocationEnd is set.
						for (int index = 0; index < 12; index++) {
							if (isLocationEnd) {
								return;
							}
							Thread.sleep(1000);
						}
						if (!isLocationEnd) {
							// disableMyLocation clears isTimeout, so it is set afterwards; it then
							// blocks late fixes and geocoder results until doLocationEnd calls
							// disableMyLocation again.
							disableMyLocation();
							isTimeout = true;
							isLocationFailed = true;
							handler.sendMessage(Message.obtain(handler, 3000));
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			});
			mLocationThread.start();

		}
		return listening;
	}

	/**
	 * @Description: 关闭定位
	 */
	public void disableMyLocation() {
		if (mLocationListener != null) {
			try {
				if (locationManager != null) {
					locationManager.removeUpdates(mLocationListener);
					locationManager.destory();
				}
				mLocationListener.stopListening();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mLocationListener = null;
		locationManager = null;
		isTimeout = false;
	}

	private Thread mAddressThread;

	/**
	 * Reverse-geocodes up to three addresses on a background thread and uses only the first; every
	 * outcome posts a code to the handler so doLocationEnd runs on the main thread.
	 */
	public void getAddress(final double latitude, final double longitude) {
		mAddressThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<Address> address = mGeocoder.getFromLocation(latitude,
							longitude, 3);
					// Set before the timeout check, so the timeout loop stops polling even when
					// this result is then discarded.
					isLocationEnd = true;
					if (!isTimeout) {
						if (address != null) {
							isLocationFailed = false;
							Address addressObj = address.get(0);
							// addressName is the admin area followed by the locality, or the admin
							// area alone when the locality is null.
							addressName = addressObj.getAdminArea()
									+ (addressObj.getLocality() == null ? ""
											: addressObj.getLocality());

							cityName = addressObj.getLocality() == null ? addressObj
									.getAdminArea() : addressObj.getLocality();
							// Keeps all but the last character, so a name of n characters becomes
							// n-1 characters before the city list lookup.
							cityName = cityName.substring(0,
									cityName.length() - 1);
							handler.sendMessage(Message.obtain(handler,
									3000));
						} else {
							isLocationFailed = true;
							handler.sendMessage(Message.obtain(handler,
									3000));
						}
					}
				} catch (Exception e) {
					// An empty result list makes get(0) throw, which also ends here and posts code
					// 1001.
					if (!isTimeout) {
						isLocationEnd = true;
						isLocationFailed = true;
						handler.sendMessage(Message.obtain(handler,
								1001));
					}
				}
			}
		});
		mAddressThread.start();
	}

	/**
	 * Clears the loading display, stops location and resets both city labels to the prompt.
	 */
	private void locationFailed() {
		endLoading();
		disableMyLocation();

		TextView textView = (TextView) findViewById(R.id.rent_city_text);
		textView.setText(getString(R.string.select_city));
		textView = (TextView) findViewById(R.id.return_city_text);
		textView.setText(getString(R.string.select_city));

		Toast.makeText(this, R.string.location_failed, Toast.LENGTH_LONG).show();
	}

	/**
	 * Needs the rental city list; a name with no match in the list falls through to
	 * locationFailed.
	 */
	private void setCurrentCity() {
		endLoading();

		if (mCityAdapter == null || mCityAdapter.size() == 0) {
			Toast.makeText(this, R.string.no_city_list, Toast.LENGTH_LONG).show();
			return;
		}

		mCurrentCity = mCityAdapter.findItemByName(cityName);

		if (mCurrentCity == null) {
			locationFailed();
		} else {
			// A match becomes the current, rent and return city in the application, and the city's
			// string coordinates are parsed for the destination point.
			mApp.setCurrentCity(mCurrentCity);
			mApp.setRentCity(mCurrentCity);
			mReturnCity = mCurrentCity;
			
			mApp.setCurrentGeo(mCurrentGeoPoint);
			
			mApp.setRentCity(mCurrentCity);
			mReturnCity = mCurrentCity;
			
			mApp.setReturnCity(mReturnCity);
			lat = Double.parseDouble(mCurrentCity.getLatitude());
			lon = Double.parseDouble(mCurrentCity.getLongitude());
			mDestPoint = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
			
			mApp.setDestGeo(mDestPoint);
            
			TextView textView = (TextView) findViewById(R.id.rent_city_text);
			textView.setText(mCurrentCity.getName());
			
			textView = (TextView) findViewById(R.id.return_city_text);
			textView.setText(mCurrentCity.getName());
			
			mApp.setCurrentLat(mCurrentCity.getLatitude());
			mApp.setCurrentLon(mCurrentCity.getLongitude());
		}
	}

	/**
	 * Builds the city picker for a frame; frameIndex is captured, so its listeners keep that
	 * frame, while mLetterText and cityListAdapter are replaced by each new dialog and used by
	 * onClick.
	 */
	private Dialog createCityListDialog(final int frameIndex) {
		
		final CityAdapter replaceDriveCity = mApp.getReplaceDriveCityListAdapter();
				
		Dialog dialog = new Dialog(this, R.style.CustomProgressDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.city_list, null);
		
		// 城市搜索
		mLetterText = (TextView) view.findViewById(R.id.city_search);
		
		ListView mCityListView = (ListView) view
				.findViewById(R.id.city_listview);
		
		List<CityItem> hotIndexAdapter;
		
		// The starting list follows the same per-frame rules as the clear and hot-city buttons.
		if (1 == frameIndex) {
			hotIndexAdapter = mCityAdapter.getHotIndexOrderBy();
		}
		else if (2 == frameIndex) {
			hotIndexAdapter = replaceDriveCity.getList();
		}
		else {
			List<CityItem> airpotCityList = new LinkedList<CityItem>();
			for(CityItem item : replaceDriveCity.getList()) {
				if(item.getPlaneAreaList() != null && item.getPlaneAreaList().size() > 0) {
					airpotCityList.add(item);
				}
			}
			hotIndexAdapter = airpotCityList;
		}
		
		cityListAdapter = new CityListAdapter(this,
				hotIndexAdapter);

		mCityListView
				.setOnItemClickListener(new ListView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						
						// Frames 2 and 3: picking a different city ID clears the saved on and off
						// areas before the new city is stored and the frame is refreshed.
						if( 1 != frameIndex) {
							CityItem city = (CityItem) arg0.getAdapter().getItem(arg2);
							if(city != null) {
								if(city.getId() != null && !city.getId().equals(mApp.getReplaceDriveSearchItem().getOnCity_id)) {
									mApp.getReplaceDriveSearchItem().clearOnOffArea();
								}
								mApp.setSelectedReplaceDriveGetOnCity(city);
								mApp.getReplaceDriveSearchItem().getOnCity_id = city.getId();
							}
							refreshReplaceDriveUI();
							// A city missing from the car-rental list, or with no such list, dismisses
							// the dialog and returns early. The dismiss listener still clears mLetterString.
							if(city != null && (mCityAdapter == null || mCityAdapter.findItemByName(city.getName()) == null)) {
								if(mCityListDlg != null) {
									mCityListDlg.dismiss();
								}
								return;
							}
						}
						else {
							// Frame 1: a rent pick becomes the current city through
							// handleResetCity, while a return pick only sets the return city.
							mSelectCity = (CityItem) arg0.getAdapter().getItem(arg2);
							
							TextView textView = (TextView) findViewById(mSelectCityViewId);
							textView.setText(mSelectCity.getName());
							
							if(mSelectCityViewId == R.id.rent_city_text) {
								handleResetCity();
							}
							else {
								mReturnCity = mSelectCity;
								mApp.setReturnCity(mReturnCity);
							}
						}
						
						if (mCityListDlg != null) {
							mCityListDlg.dismiss();
						}
						mLetterString = "";
					}
				});
		mCityListView.setAdapter(cityListAdapter);

		GridView mLetterGridView = (GridView) view
				.findViewById(R.id.letter_gridview);
		CityLetterListAdapter mLetterListAdapter = new CityLetterListAdapter(
				Constants.LETTER_ARRAY, this);
		mLetterGridView.setAdapter(mLetterListAdapter);

		mLetterGridView.setOnItemClickListener(new GridView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						String letter = (String) arg0.getAdapter()
								.getItem(arg2);
						// Letters accumulate, so tapping B then J filters by "BJ"; frame 3 keeps
						// only matches that have airports.
						mLetterString = mLetterString + letter;
						mLetterText.setText(mLetterString);
						List<CityItem> letterAdpter;
						if(1 == frameIndex) {
							 letterAdpter = mCityAdapter.getCityByLetter(mLetterString);
						}
						else if(2 == frameIndex) {
							letterAdpter = replaceDriveCity.getCityByLetter(mLetterString);
						}
						else  {
							letterAdpter = replaceDriveCity.getCityByLetter(mLetterString);
							
							List<CityItem> airpotCityList = new LinkedList<CityItem>();
							for(CityItem item : letterAdpter) {
								if(item.getPlaneAreaList() != null && item.getPlaneAreaList().size() > 0) {
									airpotCityList.add(item);
								}
							}
							letterAdpter = airpotCityList;
						}
						cityListAdapter.setData(letterAdpter);
						cityListAdapter.notifyDataSetChanged();
					}
				});
		TextView hotButton = (TextView) view.findViewById(R.id.hot_city_text);
		hotButton.setOnClickListener(this);
		
		TextView currentLocation = (TextView) view.findViewById(R.id.current_location);
		currentLocation.setOnClickListener(this);
		
		// The current-location button only makes sense for rental search, so frames 2 and 3 hide
		// it.
		if(1 == frameIndex) {
			currentLocation.setVisibility(View.VISIBLE);
		} else {
			currentLocation.setVisibility(View.GONE);
		}

		Button backLetter = (Button) view.findViewById(R.id.back_letter);
		backLetter.setOnClickListener(this);
		
		Button clearLetter = (Button) view.findViewById(R.id.clear_letter);
		clearLetter.setOnClickListener(this);
		
		dialog.setContentView(view);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				// Clears the filter on every dismissal, including the early return in the item
				// handler.
				mLetterString = "";
			}
		});
		return dialog;
	}
	
	
	/**
	 * Treats a picked rent city as the located city; the picked city's coordinates replace the
	 * GeoPoint only when no real fix was obtained.
	 */
	private void handleResetCity() {
        cityName = mSelectCity.getName();
        lat = Double.parseDouble(mSelectCity.getLatitude());
        lon = Double.parseDouble(mSelectCity.getLongitude());
        
        if(!mIsLocateSuccess) {
            mCurrentGeoPoint = new GeoPoint(
                    (int) (lat * 1e6), (int) (lon * 1e6));
        }
        setCurrentCity();
    }
	
	

	/**
	 * Opens only when no city dialog is showing, and builds a new dialog each time; frames 2 and 3
	 * return silently until the replace-drive list has loaded.
	 */
	private void showCityList(int frameIndex) {
		if (mCityListDlg == null || !mCityListDlg.isShowing()) {
			/** 默认模式*/
			if (1 == frameIndex) {
				mCityListDlg = createCityListDialog(frameIndex);
			}
			/** 代驾模式*/
			else {
				
				if( mApp.getReplaceDriveCityListAdapter() == null || 
						mApp.getReplaceDriveCityListAdapter().getList() == null ) {
					return;
				}
				mCityListDlg = createCityListDialog(frameIndex);
			}
			
			mCityListDlg.show();
		}
	}
 
	private void showTimeSettingDlg(String rentOrReturn) {
		mTimeSettingDlg = createTimeSettingDialog(rentOrReturn);
		mTimeSettingDlg.show();
	}

	/**
	 * The pickers start from mSelectCalendar and write back to it through onDateChanged and
	 * onTimeChanged as the user scrolls; the complete button carries rentOrReturn as its tag.
	 */
	private Dialog createTimeSettingDialog(String rentOrReturn) {

		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.time_setting, null);

		mDatePicker = (DatePicker) view.findViewById(R.id.date);
		mDatePicker.init(mSelectCalendar.get(Calendar.YEAR),
				mSelectCalendar.get(Calendar.MONTH),
				mSelectCalendar.get(Calendar.DAY_OF_MONTH), this);

		mTimePicker = (TimePicker) view.findViewById(R.id.time);
		mTimePicker.setCurrentHour(mSelectCalendar.get(Calendar.HOUR_OF_DAY));
		mTimePicker.setCurrentMinute(mSelectCalendar.get(Calendar.MINUTE));
		mTimePicker.setOnTimeChangedListener(this);

		View completeButton = view.findViewById(R.id.complete);
		completeButton.setOnClickListener(this);
		completeButton.setTag(rentOrReturn);
		dialog.setContentView(view);

		return dialog;
	}

	/**
	 * Skips everything once the rental list is loaded; otherwise it always requests the
	 * replace-drive list from the server, and loads the rental list from the server or, off the
	 * main thread, from the database.
	 */
	private void getCityList(boolean isServer) {
		
		if (mCityAdapter == null || mCityAdapter.size() == 0) {
			if (cityService == null) {
				cityService = (CityService) ServiceFactory.instant()
						.createService(IService.CITY);
			}
			
			CFReplaceDriveCityListParams p_replace = new CFReplaceDriveCityListParams(null);
			mGetReplaceDriveCityListTaskID = cityService.getReplaceDriveDataFromService(p_replace, this);
			if(isServer) {
		        mGetCityListTaskID = cityService.getDataFromService(
				    new CFCityListParams("0"), this);
			}else{
				AsyncTask<Void, Void, Void> getCityListTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						
						if(mCityAdapter == null)
						    mCityAdapter = new CityAdapter();
						// The database read runs in doInBackground, and onPostExecute then updates
						// the flags and views on the main thread.
						List<CityItem> lsCityItems = cityService.getDataFromDB();
						mCityAdapter.setList(lsCityItems);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						// An empty database still marks the list as finished, so location can end,
						// but it is reported as a failure.
						if (mCityAdapter.size() != 0) {
							isCityListEnd = true;

							if (isLocationEnd) {
								setCurrentCity();
							}
						} else {
							isCityListEnd = true;
							
							getCityListFailed();
						}
						
						if (!gpsEnabled && !networkStatus) {
							endLoading();
						}
					}

				};
				
				getCityListTask.execute();
			}
		}
	}

	private void getCityListFailed() {
		endLoading();
		Toast.makeText(this, R.string.city_list_failed, Toast.LENGTH_LONG).show();
	}

	/**
	 * The UID comes from any user already in memory and may be null; this activity serves as both
	 * download and parse listener, so onDataParse fills mCityVersion.
	 */
	private void getCityVersion() {
		
		User mUser = mApp.getLoginUser(); 
		String uid = null;
		if (mUser != null) {
			uid = mUser.getId();
		}
		
		simpleService = (BasicSimpleService) ServiceFactory.instant()
				.createService(IService.SIMPLE);
		mGetCityVersionTaskID = simpleService.getDataFromService(new CFCityVersionParams(uid), this, this);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		LogUtils.e(tag, "onDateChanged():year="+year+", monthOfYear="+monthOfYear);
		// monthOfYear is zero-based like Calendar.MONTH, so it is stored as given.
		mSelectCalendar.set(year, monthOfYear, dayOfMonth);
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		LogUtils.e(tag, "onTimeChanged():hourOfDay="+hourOfDay+",minute="+minute);
		// Keeps the selected date and replaces only the hour and minute.
		mSelectCalendar.set(mSelectCalendar.get(Calendar.YEAR),
				mSelectCalendar.get(Calendar.MONTH),
				mSelectCalendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
	}
	
	/**
	 * Sets the service type for the frame: "0" for frame 1, entry 0 for frame 2, and entry 1 or 2
	 * for frame 3 by mode, but only after at least three types have loaded; then it refreshes and
	 * highlights the chosen tab.
	 */
	private void changeFrame(int which) {
		mFrameIndex = which;
		ReplaceDriveSearchReplaceItem item = mApp.getReplaceDriveSearchItem();
		if(item != null && mReplaceDriveServiceTypeAdapter!=null && mReplaceDriveServiceTypeAdapter.size() >= 3) {
			if(1 == which) item.setServiceTypeId("0");
			else if(2 == which ) item.setServiceTypeId(mReplaceDriveServiceTypeAdapter.get(0).getId());
			else if(3 == which) {
				if(mIsPickUpPlane) {
					item.setServiceTypeId(mReplaceDriveServiceTypeAdapter.get(1).getId());
				}
				else {
					item.setServiceTypeId(mReplaceDriveServiceTypeAdapter.get(2).getId());
				}
			} 
			
		}
		
		refreshReplaceDriveUI();
		
		if(1 == which) {
			mFrameLayout1.setVisibility(View.VISIBLE);
			mFrameLayout2.setVisibility(View.GONE);
			mFrameLayout3.setVisibility(View.GONE);
			mLeftBtn.setBackgroundResource(R.drawable.orderlist_down_left);
			mMiddleBtn.setBackgroundResource(R.drawable.orderlist_mid);
			mRightBtn.setBackgroundResource(R.drawable.orderlist_right);
		}
		else if(2 == which) {
			mFrameLayout1.setVisibility(View.GONE);
			mFrameLayout2.setVisibility(View.VISIBLE);
			mFrameLayout3.setVisibility(View.GONE);
			
			mLeftBtn.setBackgroundResource(R.drawable.orderlist_left);
			mMiddleBtn.setBackgroundResource(R.drawable.orderlist_down_mid);
			mRightBtn.setBackgroundResource(R.drawable.orderlist_right);
		}
		else if(3 == which) {
			mFrameLayout1.setVisibility(View.GONE);
			mFrameLayout2.setVisibility(View.GONE);
			mFrameLayout3.setVisibility(View.VISIBLE);
			mLeftBtn.setBackgroundResource(R.drawable.orderlist_left);
			mMiddleBtn.setBackgroundResource(R.drawable.orderlist_mid);
			mRightBtn.setBackgroundResource(R.drawable.orderlist_down_right);
		}
	}
	
	private TextView mLoginName;
	
	/**
	 * The response is parsed in onDataParse; onHttpDownLoadDone has no branch for it, so the types
	 * take effect at the next changeFrame or mode switch.
	 */
	private void getRepalceDriveServiceType() {
		
		if(mGetReplaceDriveServiceTypeService == null) {
			mGetReplaceDriveServiceTypeService = (BasicSimpleService) ServiceFactory.instant().createService(IService.SIMPLE);
		}
		
		CFReplaceDriveServiceTypeParams param = new CFReplaceDriveServiceTypeParams(null);
		mGetReplaceDriveServiceTypeTaskId = mGetReplaceDriveServiceTypeService.getDataFromService(param, this, this);
	}
	
	private Calendar mReplaceDriveGetOnTimeCalendar;
	
	/** 选择取车时间 */
	private DateSlider.OnDateSetListener mReplaceDriveDateTimeSetListener = new DateSlider.OnDateSetListener() {
		// Creates the calendar if needed, copies the picked time into it, shows it in both frames
		// and saves it to the application; the next refresh copies it into the search item.
		public void onDateSet(DateSlider view, Calendar selectedDate) {
			// update time on time button
			if(mReplaceDriveGetOnTimeCalendar == null) {
				mReplaceDriveGetOnTimeCalendar = Calendar.getInstance();
			}
			mReplaceDriveGetOnTimeCalendar.set(selectedDate.get(Calendar.YEAR),
					selectedDate.get(Calendar.MONTH),
					selectedDate.get(Calendar.DAY_OF_MONTH),
					selectedDate.get(Calendar.HOUR_OF_DAY),
					selectedDate.get(Calendar.MINUTE));
			
			String strDate = StringUtils.formatDate(
					mReplaceDriveGetOnTimeCalendar.get(Calendar.YEAR), 
					mReplaceDriveGetOnTimeCalendar.get(Calendar.MONTH)+1, 
					mReplaceDriveGetOnTimeCalendar.get(Calendar.DAY_OF_MONTH), 
					mReplaceDriveGetOnTimeCalendar.get(Calendar.HOUR_OF_DAY), 
					mReplaceDriveGetOnTimeCalendar.get(Calendar.MINUTE));
			mReplaceDriveGetOnTimeTextView.setText(strDate);
			mAirportGetOnTimeTextView.setText(strDate);
			mApp.setReplaceDriveGetOnTime(mReplaceDriveGetOnTimeCalendar);
		}
	};
	
	/**
	 * Checks the required IDs for the frame, treating null and "0" as unset; in frame 3 the toast
	 * text follows the mode, because see-off mode keeps the address on the on side and the airport
	 * on the off side.
	 */
	private void gotoReplaceDriveCarList() {
		ReplaceDriveSearchReplaceItem item = mApp.getReplaceDriveSearchItem();	
		if(mFrameIndex == 2) {
			if(item.getOnCity_id == null || "0".equals(item.getOnCity_id)) {
				Toast.makeText(this, R.string.title_replace_drive_select_get_on_city, Toast.LENGTH_SHORT).show();
				return;
			}
			else if(item.getOnArea_id == null || "0".equals(item.getOnArea_id)) {
				Toast.makeText(this, R.string.title_replace_drive_select_get_on_area, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		else if(mFrameIndex == 3) {
			if(item.getOnCity_id == null || "0".equals(item.getOnCity_id)) {
				Toast.makeText(this, R.string.title_replace_drive_select_get_on_city, Toast.LENGTH_SHORT).show();
				return;
			}
			else if(item.getOnArea_id_4_airport == null || "0".equals(item.getOnArea_id_4_airport)) {
				if(mIsPickUpPlane){
					Toast.makeText(this, R.string.title_replace_drive_select_get_on_airport, Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(this, R.string.title_replace_drive_select_get_on_area, Toast.LENGTH_SHORT).show();
				}
				return;
			}
			else if(item.getOffArea_id_4_airport == null || "0".equals(item.getOffArea_id_4_airport)) {
				if(!mIsPickUpPlane) {
					Toast.makeText(this, R.string.title_replace_drive_select_get_on_airport, Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(this, R.string.title_replace_drive_select_get_off_area, Toast.LENGTH_SHORT).show();
				}
				return;
			}
		}
		
		ReplaceDriveCarModelListActivity.launch(this);
	}
	
	/**
	 * which is the index of the picked label in replace_drive_days; it is stored on the search
	 * item and the label is shown at once.
	 */
	public Dialog showReplaceDriveDaysDialog(int iDefaultValue) {
	        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(R.string.title_replace_drive_rent_days_dialog_time);
	        builder.setSingleChoiceItems(R.array.replace_drive_days, iDefaultValue, new DialogInterface.OnClickListener() {
				
				/**
				 * @param which which is the index position of the selected item
				 */
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String string = getResources().getStringArray(R.array.replace_drive_days)[which];
					mReplaceDriveRentDaysTextView.setText(string);
					mApp.getReplaceDriveSearchItem().setRentDaysValue(which);
					dialog.dismiss();
				}
			});
	        Dialog m_objDlgTelephone = builder.create();
		    m_objDlgTelephone.setCancelable(true);
		    m_objDlgTelephone.show();
		    return m_objDlgTelephone;
	    }
	
	/**
	 * The entered hours are stored as raw text, and the refresh then shows them with the hour
	 * unit.
	 */
	public Dialog showReplaceDriveHoursDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
			final View view = inflater.inflate(R.layout.replace_drive_hour_dialog_view_layout,null);
		
	        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(R.string.title_replace_drive_rent_days_dialog_time);
	        builder.setView(view);
	        
	        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					TextView hours = (TextView)view.findViewById(R.id.editText_replace_drive_hours);
					mApp.getReplaceDriveSearchItem().setRentHours(hours.getText().toString());
					LogUtils.e(tag, "showReplaceDriveHoursDialog()="+hours.getText().toString());

					refreshReplaceDriveUI();
				}
			});
	        Dialog m_objDlgTelephone = builder.create();
		    m_objDlgTelephone.setCancelable(true);
		    m_objDlgTelephone.show();
		    return m_objDlgTelephone;
	    }
	
	/**
	 * Pre-selects the entry whose ID matches the side that holds the airport (the on side for "3",
	 * otherwise the off side), with index 0 if none match; a pick writes that side's ID and name.
	 * The method returns null when the list is null.
	 */
	public Dialog showAirportDialog(final List<NVPair> portList) {
        final Dialog m_objDlgTelephone;
		if(portList != null){
        	CharSequence[] list = new String[portList.size()];
        	int defaultPort = 0;
        	for(int i = 0; i<portList.size(); i++){
        		NVPair nv = portList.get(i);
        		if(nv != null){
        			list[i] = nv.getName();
        			if("3".equals(mApp.getReplaceDriveSearchItem().getServiceTypeId())) {
        				if(mApp.getReplaceDriveSearchItem().getOnArea_id_4_airport.equals(nv.getId())) {
        					defaultPort = i;
        				}
        			}
        			else {
        				if(mApp.getReplaceDriveSearchItem().getOffArea_id_4_airport.equals(nv.getId())) {
        					defaultPort = i;
        				}
        			}
        		}
        	}
        	
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.title_airport_select_an_airport);
            builder.setSingleChoiceItems(list, defaultPort, new DialogInterface.OnClickListener() {
				
				/**
				 * @param which which is the index position of the selected item
				 */
				@Override
				public void onClick(DialogInterface dialog, int which) {
					NVPair selectedNV = portList.get(which);
					mAirportGetOnAirportTextView.setText(selectedNV.getName());
					
					if("3".equals(mApp.getReplaceDriveSearchItem().getServiceTypeId())) {
						mApp.getReplaceDriveSearchItem().getOnArea_id_4_airport = selectedNV.getId();
						mApp.getReplaceDriveSearchItem().getOnArea_detail_4_airport = selectedNV.getName();
					}
					else {
						mApp.getReplaceDriveSearchItem().getOffArea_id_4_airport = selectedNV.getId();
						mApp.getReplaceDriveSearchItem().getOffArea_detail_4_airport = selectedNV.getName();
					}
					
					dialog.dismiss();
				}
			});
            m_objDlgTelephone = builder.create();
    	    m_objDlgTelephone.setCancelable(true);
    	    m_objDlgTelephone.show();
        }else{
        	m_objDlgTelephone = null;
        }
        return m_objDlgTelephone;
    }
	
	/**
	 * Logs in automatically when preferences hold a user name and a password, and either
	 * auto_login is set or the in-memory user has a password, which then replaces the stored one;
	 * the password is passed through server_encrypt before sending.
	 */
	private void login() {
		// 是否自动登录
		SharedPreferences setting = getSharedPreferences("user_info", MODE_PRIVATE);
		String userName = setting.getString("user_name", null);
		String pwd = setting.getString("pass_word", null);
		
		boolean isAutoLogin = setting.getBoolean("auto_login", false);
		
		User loginUser = mApp.getLoginUser();
		
		if(loginUser != null && loginUser.getPassWord() != null) {
			pwd = loginUser.getPassWord();
		}
		
		if(userName != null 
				&& pwd != null 
				&& (isAutoLogin ||
					(loginUser != null && loginUser.getPassWord() != null))) {
			if (userService == null) {
				userService = (UserService) ServiceFactory.instant()
						.createService(IService.USER);
			}
			CFUserLoginParams param = new CFUserLoginParams(userName, StringUtils.server_encrypt(pwd));
			mUserLoginTaskID = userService.getDataFromService(param, this, null);
		}
		
	}
	
	/**
	 * Asks before quitting; confirming clears the login, city, location and area state in the
	 * application so the next start begins fresh.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(R.string.title_notice);
	    builder.setMessage(R.string.tips_sure_quit_carfinder);
	    builder.setPositiveButton(getString(android.R.string.ok),
	         new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				mApp.setLoginUser(null);
				mApp.getReplaceDriveSearchItem().clearOnOffArea();
				mApp.setSelectedReplaceDriveGetOnCity(null);
				
				cityName = null;
				
				mApp.setCurrentCity(null);
				mApp.setCurrentGeo(null);
				mApp.setCurrentGeoGoogle(null);
				// Also ends the timeout loop at its next poll, in case stopping the thread fails.
				isLocationEnd = true;
				try{
					if(mLocationThread != null)
					   mLocationThread.stop();
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				MainActivity.this.finish();       
			}}); 
	    builder.setNegativeButton(getString(android.R.string.cancel), null);
	    builder.create().show();
		
	}
	
	
	/**
	 * beginTime, the current moment, is passed to every slider; the rent and return slider also
	 * takes both calendars, and the pick-up slider takes the time that refreshReplaceDriveUI has
	 * already filled in.
	 */
	protected void createTimeDialog(int id) {
		
		Calendar beginTime = Calendar.getInstance();
		switch (id) {
		case ALTERNATIVEDATESELECTOR_ID:
			new AlternativeDateSlider(this, mDateSetListener, beginTime, null, beginTime).show();
			break;
		case DATETIMESELECTOR_ID:
			new DateTimeSliderRentReturn(this, mDateTimeSetListener,
					mRentCalendar, mReturnCalendar, beginTime, null).show();
			break;
		case DATETIMESELECTOR_REPLACE_DRIVE_ID:
			new DateTimeSlider(this, mReplaceDriveDateTimeSetListener, mReplaceDriveGetOnTimeCalendar, beginTime, null).show();
			break;
		default:
			break;
		}

	}

}
