/*
 * Shows the price breakdown, optional services, promotions and renter form for one car at one
 * store, and hands the checked form on to order submission. onCreate reads the car, stores, price
 * and user from the application object, hides every section, then sends two requests: one for
 * detailed prices and one for promotions. onHttpDownLoadDone matches each callback's task ID to
 * the stored IDs and fills the matching sections. Picking a return store or logging in returns
 * through onActivityResult, which refetches prices or refills the form. gotoOrderSubmit checks the
 * fields in order and stores the results on the application object before launching the next
 * screen.
 */
package cn.jalvetix.carfinder.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.carfinder.CarFinderApplication;
import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.adapter.CarPayStyleListAdapter;
import cn.jalvetix.carfinder.model.adapter.CarServiceListAdapter;
import cn.jalvetix.carfinder.model.adapter.NVPairListAdapter;
import cn.jalvetix.carfinder.model.item.ActivityItem;
import cn.jalvetix.carfinder.model.item.CarItem;
import cn.jalvetix.carfinder.model.item.CityItem;
import cn.jalvetix.carfinder.model.item.PriceItem;
import cn.jalvetix.carfinder.model.item.ServiceItem;
import cn.jalvetix.carfinder.model.item.StoreItem;
import cn.jalvetix.carfinder.model.item.User;
import cn.jalvetix.carfinder.model.param.CFActivityListParams;
import cn.jalvetix.carfinder.model.param.CFCarModelDetailPricesParams;
import cn.jalvetix.carfinder.model.param.CFUserUpdateParams;
import cn.jalvetix.carfinder.model.parser.adapter.ActivityAdapter;
import cn.jalvetix.carfinder.model.parser.adapter.PriceAdapter;
import cn.jalvetix.carfinder.service.ActivityService;
import cn.jalvetix.carfinder.service.CarService;
import cn.jalvetix.carfinder.service.IService;
import cn.jalvetix.carfinder.service.PriceService;
import cn.jalvetix.carfinder.service.ServiceFactory;
import cn.jalvetix.carfinder.service.UserService;
import cn.jalvetix.common.util.DisplayUtils;
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.common.widgets.DateSlider.AlternativeDateSlider;
import cn.jalvetix.common.widgets.DateSlider.DateSlider;
import cn.jalvetix.common.widgets.DateSlider.DateTimeSlider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;

public class CarModelDetailActivity extends BaseActivity implements
		NetworkManager.OnHttpDownloadListener, View.OnClickListener, AdapterView.OnItemClickListener,
		DatePicker.OnDateChangedListener, NetworkManager.OnDataParseListener {

	/**
	 * Dialog IDs for createTimeDialog; the driving-licence row passes 1, which selects the
	 * alternative date slider.
	 */
	static final int ALTERNATIVEDATESELECTOR_ID = 1;
	static final int DATETIMESELECTOR_ID = 2;
	private static final String tag = "CarModelDetailActivity";
	private CarFinderApplication mApp;
    private PriceAdapter mAdapter;
    private CarServiceListAdapter mCarServiceListAdapter;
    private CarPayStyleListAdapter mPayStyleListAdapter;
    /**
     * Fills the list of other price items; setData in getCarDetailPriceDataEnd replaces its
     * contents once prices arrive.
     */
    private NVPairListAdapter mPirceListAdapter;
    
    /**
     * Each section layout starts hidden in initView and is only shown in getCarDetailPriceDataEnd,
     * so none of them appear before a successful price response.
     */
    private View mPayStyleLayout;
    private View mPriceLayout;
    private View mServiceLayout;
    private View mStoreLayout;
    private View mPersonalLayout;
    
    private ListView mPayStyleListView;
    private ListView mPriceListView;
    private ListView mServiceListView;
    
    private PriceService<PriceItem> priceService;
    private CarService<CarItem> carPriceListService;
    private PriceItem priceItem;
    private CarItem carItem;
    private User userItem;
    private StoreItem storeItem;
    /**
     * The return store starts as the rent store, because initData writes storeItem into the
     * application before reading it back. It is replaced only after a store is picked in
     * onActivityResult.
     */
    private StoreItem returnStoreItem;
    private Button mNextButton;
    private static final int REQUEST_LOGIN_CODE = 100;
    private static final int SELECT_RETURN_STORE_REQUEST_CODE = 101;
    private List<ServiceItem> services;
    private TextView mGender;
    private TextView mCardType;
    private Button saveFav;
    /**
     * Task IDs returned by the services. onHttpDownLoadDone compares the callback's taskId against
     * these to decide which result arrived; -1 means no request of that kind is pending.
     */
    private int mGetCarPriceDetailTaskID = -1;
    private int mGetActivityListTaskID = -1;
    private int mGetStoreListByCar = -1;
    /**
     * Holds the promotion response; getActivityListDataEnd reads only its first entry into
     * mActivity.
     */
    private ActivityAdapter mActivityAdapter;
    /**
     * Assigned only when the promotion list has entries. Its mIsJoin flag is toggled by the check
     * image and passed on to the application in gotoOrderSubmit.
     */
    private ActivityItem mActivity;
    private ImageView mActivityButton;
    private Button mLogin;
    private EditText mEmailEdit;
    /**
     * HTML string that draws the advice hint in colour #989898. The email box and licence date use
     * it as placeholder text, so later checks compare field text against the plain hint string to
     * tell the placeholder from real input.
     */
    private String adviceFill;
    
    private RelativeLayout mSavePersonInfo;
    private ImageView mImgSaveAsPersonalInfo;
    /**
     * Toggled by the save-personal-info row. When true, gotoOrderSubmit copies the form into the
     * logged-in user and sends it to the server instead of storing a temporary user.
     */
    private boolean mIsSaveAsPersonalInfo = false;
    UserService<User> userService;
    private ActivityService<ActivityItem> activityService;

    // 拉起本Activity
    public static void launch(Activity activity) {
        // No extras are put on the Intent; the screen reads all of its input from
        // CarFinderApplication, so those values must be set before launch.
        Intent intent = new Intent(activity, CarModelDetailActivity.class);
        activity.startActivity(intent);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_detail);

		mApp = (CarFinderApplication) getApplication();
		// initView must run before the two requests, because initData inside it sets storeItem,
		// carItem and returnStoreItem, and both request builders read them.
		initView();
		getCarDetailPriceData();
		getActivityList();
	}
	
    @SuppressWarnings("deprecation")
	private void initView() {
        // Runs first because the lines below dereference storeItem and carItem for the store name,
        // car attributes and picture.
        initData();
        TextView title = (TextView) findViewById(R.id.car_detail_title_text);
        if(carItem != null && carItem.getName() != null)
        	title.setText(carItem.getName());
        
        mPriceListView = (ListView) findViewById(R.id.car_price_detail_list);
        mPirceListAdapter = new NVPairListAdapter(this, null);
        mPriceListView.setAdapter(mPirceListAdapter);
        
        mPayStyleListView = (ListView) findViewById(R.id.pay_style_list);
        mPayStyleListAdapter = new CarPayStyleListAdapter(this, null);
        mPayStyleListView.setAdapter(mPayStyleListAdapter);
        
        mServiceListView = (ListView)findViewById(R.id.car_service_list);
        mCarServiceListAdapter = new CarServiceListAdapter(this, null);
        mServiceListView.setAdapter(mCarServiceListAdapter);
        
        mPayStyleLayout = findViewById(R.id.car_pay_style_layout);
        mPayStyleLayout.setVisibility(View.GONE);
        
        mPriceLayout = findViewById(R.id.car_price_detail_layout);
        mPriceLayout.setVisibility(View.GONE);
        
        mServiceLayout = findViewById(R.id.car_service_layout);
        mServiceLayout.setVisibility(View.GONE);
        
        mStoreLayout = findViewById(R.id.store_layout);
        mStoreLayout.setVisibility(View.GONE);
        
        mPersonalLayout = findViewById(R.id.personal_layout);
        mPersonalLayout.setVisibility(View.GONE);
        
		TextView view = (TextView)findViewById(R.id.store_name);
        // Store label is built as vendor name followed by the short name in parentheses.
        view.setText(storeItem.getVendorName() + "(" + storeItem.getShortName() + ")");
        
        view = (TextView)findViewById(R.id.car_name);
        view.setText(carItem.getName());
        
        view = (TextView)findViewById(R.id.car_attribute);
        // Concatenates seating count, delivery capacity, gear and coach count, with string
        // resources as unit labels and separators.
        view.setText(carItem.getSeating() + getString(R.string.title_seating) + carItem.getDiliveryCapacity() + carItem.getGear() + getString(R.string.title_car_attribute_divider) + carItem.getCoachCount() + getString(R.string.title_coach));
        
        mNextButton = (Button)findViewById(R.id.next_button);
        mNextButton.setVisibility(View.GONE);
        
        mGender = (TextView) findViewById(R.id.gender_text);
        findViewById(R.id.gender_layout).setOnClickListener(this);
        
        mCardType = (TextView)findViewById(R.id.id_type_text);
        findViewById(R.id.id_type_layout).setOnClickListener(this);
        
        saveFav = (Button) findViewById(R.id.button_add_favorite);
        saveFav.setOnClickListener(this);
        
        ImageView carPicLayout =(ImageView)findViewById(R.id.car_pic_layout);
        // Loads the car image only from a file already in the cache directory; nothing is
        // downloaded here.
        showCarPicture(carPicLayout, carItem.getImg());
        
        RelativeLayout layout =(RelativeLayout) findViewById(R.id.driving_license_date_layout);
        layout.setOnClickListener(this);
        
        mActivityButton = (ImageView)findViewById(R.id.radio_button_activity);
        mActivityButton.setOnClickListener(this);
        
        mLogin = (Button)findViewById(R.id.button_login_in_car_detail);
        mLogin.setOnClickListener(this);
        
        mSavePersonInfo = (RelativeLayout)findViewById(R.id.save_personal_info);
        mSavePersonInfo.setOnClickListener(this);
        
        mImgSaveAsPersonalInfo = (ImageView)findViewById(R.id.radio_button_save_personal_info);
        
		// With no user, or a user without a login name, the login button is shown and the
		// save-as-personal-info option is hidden. onActivityResult reverses this after a login
		// succeeds.
		if(userItem == null || userItem.getLoginName() == null){
			 mLogin.setVisibility(View.VISIBLE);
			 mSavePersonInfo.setVisibility(View.GONE);
		}

        mEmailEdit = (EditText) findViewById(R.id.email_text_click);
        // Html.fromHtml renders the coloured hint; its plain text equals the hint_advice_fill
        // string, which the focus handler and gotoOrderSubmit rely on.
        mEmailEdit.setText(Html.fromHtml(adviceFill));
        
        mEmailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				LogUtils.e(tag, "onFocusChange():hasFocus="+hasFocus);
				if(hasFocus){
					// On focus, clears the box if it is empty or still holds the hint, so the user
					// never types after the placeholder, then asks for the soft keyboard.
					if(mEmailEdit.getText() == null || mEmailEdit.getText().length() == 0 
							|| mEmailEdit.getText().toString().trim().equals(getString(R.string.hint_advice_fill)))
						mEmailEdit.setText("");
					 
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			        if (imm != null) {  
			            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);  
			        }  	
				}else{
					// On losing focus, restores the coloured hint only when the box was left
					// empty; typed text is kept.
					if(mEmailEdit.getText() == null || mEmailEdit.getText().length() == 0)
						 mEmailEdit.setText(Html.fromHtml(adviceFill));
				}
			}});

    }

    private void initData() {
    	// Everything this screen needs comes from the shared application object filled in by
    	// earlier screens.
    	priceItem = mApp.getPriceItem();
        carItem = mApp.getCarItem();
        userItem = mApp.getLoginUser();
        storeItem = mApp.getStoreItem();
        // Defaults the return store to the rent store. getCarDetailPriceDataEnd and
        // gotoOrderSubmit treat "same store while cities differ" as "no return store picked yet".
        mApp.setReturnStoreItem(storeItem);
        returnStoreItem = mApp.getReturnStoreItem();
        
        mApp.addActivityToStack(this);
        
        // Clears any temporary user and promotion left from an earlier pass, so gotoOrderSubmit
        // starts from a clean state.
        mApp.setTempLoginUser(null);
        
        mApp.setActivityItem(null);
        adviceFill = String.format("<font color=\"#%x\">%s</font>",0x989898,getString(R.string.hint_advice_fill));
    }
    
    private void getCarDetailPriceData() {
        // The loading indicator is ended in onHttpDownLoadDone when the matching task ID returns,
        // whether the request succeeded or failed.
        showLoading();
        // The service is created lazily once and reused, so the refetch after choosing a return
        // store goes through the same instance.
        if(priceService==null){
        	priceService=(PriceService<PriceItem>)ServiceFactory.instant().createService(IService.PRICE);
        }
        // Includes the return store ID, which is why onActivityResult calls this again after a new
        // return store is chosen.
        CFCarModelDetailPricesParams param = new CFCarModelDetailPricesParams(
        		storeItem.getId(), returnStoreItem.getId(), carItem.getId(), storeItem.getVendorId(), mApp.getStringRentTime(), mApp.getStringReturnTime());
        mGetCarPriceDetailTaskID = priceService.getDetailPriceDataFromService(param,this,null);
    }
    
    private void getActivityList() {
    	// Clears the stored promotion before asking again, so a stale choice is not carried into
    	// the order.
    	mApp.setActivityItem(null);
        if(activityService == null){
        	activityService=(ActivityService<ActivityItem>)ServiceFactory.instant().createService(IService.ACTIVITY);
        }
        CFActivityListParams param=new CFActivityListParams(storeItem.getVendorId(), "1", storeItem.getId(), mApp.getStringRentTime(), mApp.getStringReturnTime(), carItem.getId());
        mGetActivityListTaskID=activityService.getDataFromService(param,this,null);
    }
    
    private void getCarDetailPriceDataFailed(){
    	// no adapter when the download itself failed
    	if(mAdapter != null)
    		Toast.makeText(this, mAdapter.getErrorDescription(), Toast.LENGTH_LONG).show();
    }
    
    private void getCarDetailPriceDataEnd(){
    	mPayStyleLayout.setVisibility(View.VISIBLE);
        mPriceLayout.setVisibility(View.VISIBLE);
        // The services section shows only when the response has at least one service; an empty or
        // null list hides it.
        if(priceItem.getServices()!= null && priceItem.getServices().size() >0){
        	mServiceLayout.setVisibility(View.VISIBLE);
        }else{
        	mServiceLayout.setVisibility(View.GONE);
        }
        mStoreLayout.setVisibility(View.VISIBLE);
        mPersonalLayout.setVisibility(View.VISIBLE);
        
    	// Each adapter gets its list from the current priceItem and is then notified, so this
    	// method can be rerun (after login or a refetch) to redraw.
    	mPayStyleListAdapter.setData(priceItem.getRentPrice());
    	mCarServiceListAdapter.setData(priceItem.getServices());
    	mPirceListAdapter.setData(priceItem.getOtherPrice());
    	
    	mPayStyleListAdapter.notifyDataSetChanged();
    	mCarServiceListAdapter.notifyDataSetChanged();
    	mPirceListAdapter.notifyDataSetChanged();
    	
    	// The lists sit inside a scrolling page, so each height is set from its children. A lone
    	// service whose description is over 10 characters gets 10 passed as the extra argument;
    	// any other case passes 0.
    	DisplayUtils.setListViewHeightBasedOnChildren(mPayStyleListView,0);
    	if(priceItem.getServices() != null && priceItem.getServices().size() == 1 && priceItem.getServices().get(0).getDescrition() != null 
    			&& priceItem.getServices().get(0).getDescrition().length() > 10)
    		DisplayUtils.setListViewHeightBasedOnChildren(mServiceListView,10);
    	else
    		DisplayUtils.setListViewHeightBasedOnChildren(mServiceListView,0);
    	DisplayUtils.setListViewHeightBasedOnChildren(mPriceListView,0);
    	
    	TextView view = (TextView)findViewById(R.id.rent_store_text);
        view.setText(storeItem.getShortName());
        
    	view = (TextView)findViewById(R.id.return_store_text);
    	CityItem rentCity = mApp.getRentCity();
		CityItem returnCity = mApp.getReturnCity();
        // When rent and return cities differ and the return store is still the rent store, the
        // label prompts for a city. When the cities differ and a different store is already
        // chosen, the label is left as onActivityResult set it. If either city is missing or both
        // are the same, the return store's short name is shown.
        if(rentCity != null && returnCity != null && !returnCity.getId().equals(rentCity.getId())){
        	if(storeItem.getId().equals(returnStoreItem.getId()))
        		view.setText(R.string.select_city);
        }else{
        	view.setText(returnStoreItem.getShortName());
        }
        
        findViewById(R.id.return_store_layout).setOnClickListener(this);
        
        
        // Prefills the renter form from the stored user; fields with no matching value keep their
        // current text.
        if(userItem != null){
        	EditText tenantView = (EditText) findViewById(R.id.tenant_text);
        	tenantView.setText(userItem.getName());
        	
        	EditText telephoneView = (EditText) findViewById(R.id.telephone_text);
        	telephoneView.setText(userItem.getTelephone());
        	
        	EditText idNumberView = (EditText) findViewById(R.id.id_number_text);
        	idNumberView.setText(userItem.getPaperNo());
        	
        	if(userItem.getEmail() != null && userItem.getEmail().length() > 0)
        		mEmailEdit.setText(userItem.getEmail());
        	
        	TextView textView = (TextView) findViewById(R.id.driving_license_date_text);
        	// An empty or missing licence date shows the coloured hint, which createTimeDialog and
        	// gotoOrderSubmit both recognise as "no date".
        	if(userItem.getDrivingIssueDate() != null && userItem.getDrivingIssueDate().length() > 0)
        		textView.setText(userItem.getDrivingIssueDate());
        	else
        		textView.setText(Html.fromHtml(adviceFill));
        	
        	textView = (TextView)findViewById(R.id.gender_text);
            // Gender codes map as "1" to male and "0" to female; any other value leaves the label
            // unchanged.
            if ("1".equals(userItem.getGender())) {
            	textView.setText(getString(R.string.male));
            } else if ("0".equals(userItem.getGender())) {
            	textView.setText(getString(R.string.female));
            }
            
            textView = (TextView) findViewById(R.id.id_type_text);
            // Paper type "43" shows the ID-card label and "123" the passport label; a null type
            // defaults to ID card.
            if (userItem.getPaperType() != null) {
                if ("43".equals(userItem.getPaperType())) {
                	textView.setText(getString(R.string.id_card));
                } else if ("123".equals(userItem.getPaperType())) {
                	textView.setText(getString(R.string.passport));
                }
            } else {
                	textView.setText(getString(R.string.id_card));
            }
        }
        
        // The next button is shown and wired only here, so an order cannot be submitted until a
        // price response has been displayed.
        mNextButton.setVisibility(View.VISIBLE);
        mNextButton.setOnClickListener(this);
    }
    
    private void getActivityListDataEnd(){
    	// Only the first promotion is shown; its mIsJoin value sets the initial check image.
    	if(mActivityAdapter.size() > 0){
			findViewById(R.id.activity_layout).setVisibility(View.VISIBLE);
			
			mActivity = mActivityAdapter.get(0);
			TextView des = (TextView)findViewById(R.id.activity_description);
			des.setText(mActivity.getDescription());
			
			if(mActivity.mIsJoin)
				mActivityButton.setImageResource(R.drawable.check);
			else
				mActivityButton.setImageResource(R.drawable.uncheck);
		}else{
			findViewById(R.id.activity_layout).setVisibility(View.GONE);
		}
    }

	@Override
	public void onHttpDownLoadDone(int taskId,String result) {
		// For the price task, the last entry of the first downloaded adapter becomes priceItem. If
		// it has rent prices, the last one is marked "Y" as the preselected option; for example,
		// three options select the one at index 2.
		if (taskId == mGetCarPriceDetailTaskID) {
			endLoading();
            if("Success".equals(result)){
                mAdapter = priceService.getDownloadAdapterData().get(0);
                // A response counts as success only when the result string is "Success" and the
                // adapter code is "0"; anything else falls to the failure path.
                if(mAdapter != null && mAdapter.getCode().equals("0") )
                {
                	priceItem = mAdapter.get(mAdapter.size()-1);
                	int priceSize = priceItem.getRentPrice().size();
                	if(priceSize > 0)
                		priceItem.getRentPrice().get(priceSize -1).setSelected("Y");
                	getCarDetailPriceDataEnd();
                }
                else
                {
                	getCarDetailPriceDataFailed();
                }
            }
            else
            {
            	getCarDetailPriceDataFailed();
            }
		}else if(taskId == mGetStoreListByCar){
			// Unlike the price branch, this reuses the priceItem already held and does not pick a
			// new one from the adapter.
			if("Success".equals(result)){
                mAdapter = priceService.getDownloadAdapterData().get(0);
                if(mAdapter != null && mAdapter.getCode().equals("0") )
                {
                	getCarDetailPriceDataEnd();
                }
                else
                {
                	getCarDetailPriceDataFailed();
                }
            }
            else
            {
            	getCarDetailPriceDataFailed();
            }
		}else if(taskId==mGetActivityListTaskID){
			// A failed promotion download leaves the promotion section as it is; a download whose
			// code is not "0" hides it.
			if("Success".equals(result)){
				mActivityAdapter=activityService.getDownloadAdapterData().get(0);
                if(mActivityAdapter != null && mActivityAdapter.getCode().equals("0") ){
                	getActivityListDataEnd();
                }
                else
                {
                	findViewById(R.id.activity_layout).setVisibility(View.GONE);
                }
            }
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.gender_layout:
        	// The dialog index selects an entry from the gender array resource; the current label
        	// is passed so the dialog can reflect it.
        	StringUtils.showGenderDialog(this, new DialogInterface.OnClickListener() {
    			
                public void onClick(DialogInterface dialog, int which) {
                    String gender = getResources().getStringArray(R.array.gender)[which];
                    mGender.setText(gender);
                    dialog.dismiss();
                }
            }, mGender.getText());
        	break;
        case R.id.button_login_in_car_detail:
        	UserLoginActivity.launchForResult(this, REQUEST_LOGIN_CODE);
        	break;
        case R.id.radio_button_activity:
        	// Flips the join flag on the first promotion and swaps the check image to match;
        	// mActivity is set only in getActivityListDataEnd when promotions exist.
        	if(mActivity.mIsJoin){
        		mActivity.mIsJoin = false;
        		mActivityButton.setImageResource(R.drawable.uncheck);
        	}
        	else{
        		mActivity.mIsJoin = true;
        		mActivityButton.setImageResource(R.drawable.check);
        	}
        	break;
		case R.id.return_store_layout:
			getStoreListByCarModle();
			break;
		case R.id.id_type_layout:
			StringUtils.showCardTypeDialog(this, new DialogInterface.OnClickListener() {
        		
                public void onClick(DialogInterface dialog, int which) {
                    String type = getResources().getStringArray(R.array.card_type)[which];
                    mCardType.setText(type);
                    dialog.dismiss();
                }
            }, mCardType.getText());
			
        	break;
		case R.id.driving_license_date_layout:
			// Passes ALTERNATIVEDATESELECTOR_ID, so the alternative date slider opens.
			createTimeDialog(1);
			break;
		case R.id.email_text_click:
			LogUtils.e(tag, "R.id.email_text_click");
			// Same placeholder clearing as the focus handler: empty or hint text is replaced with
			// an empty string.
			if(mEmailEdit.getText() == null || mEmailEdit.getText().length() == 0 
					|| mEmailEdit.getText().toString().trim().equals(getString(R.string.hint_advice_fill)))
				mEmailEdit.setText("");
			break;
		case R.id.save_personal_info:
			// Flips the save-as-personal-info flag and keeps the check image in step with it.
			if(mIsSaveAsPersonalInfo){
				mImgSaveAsPersonalInfo.setImageResource(R.drawable.uncheck);
				mIsSaveAsPersonalInfo = false;
			}
        	else{
        		mImgSaveAsPersonalInfo.setImageResource(R.drawable.check);
        		mIsSaveAsPersonalInfo = true;
        	}
			break;
		case R.id.next_button:
			gotoOrderSubmit();
			break;
		case R.id.complete:
			// The complete button belongs to the date_setting layout; the picker has already
			// written the chosen day into mCalendar through onDateChanged.
			mDateDialog.dismiss();
			((TextView) findViewById(R.id.driving_license_date_text)).setText(getDateString());
			break;
		}
	}
	
	private void getStoreListByCarModle(){
		// A static flag picks between the map-based store picker and the list picker; both return
		// with the same request code.
		if(CarFinderApplication.IS_GOOGLE_MAP)
			CarStoreGoogleMapActivity.launchForResult(this, SELECT_RETURN_STORE_REQUEST_CODE);
		else
			CarStoreActivity.launchForResult(this, SELECT_RETURN_STORE_REQUEST_CODE);
	}
	
	private void gotoOrderSubmit() {
		CityItem rentCity = mApp.getRentCity();
		CityItem returnCity = mApp.getReturnCity();
        // Blocks submission with a prompt while the cities differ and no separate return store has
        // been chosen.
        if(rentCity != null && returnCity != null && !returnCity.getId().equals(rentCity.getId())){
        	if(storeItem.getId().equals(returnStoreItem.getId())){
        		Toast.makeText(CarModelDetailActivity.this, R.string.title_select_return_store_first, Toast.LENGTH_LONG).show();
        		return ;
        	}
        }
		
		// Fields are checked in order: name, mobile, paper number, ID-card format, then email. The
		// first failure shows a toast and returns before anything is written to the application.
		User tempUserItem = new User();
		EditText tenantView = (EditText) findViewById(R.id.tenant_text);
		if (tenantView.getText() == null || tenantView.getText().toString().length() == 0) {
            Toast.makeText(CarModelDetailActivity.this, R.string.tips_name_cant_null, Toast.LENGTH_LONG).show();
            return;
        }
		tempUserItem.setName(tenantView.getText().toString());
		
		EditText telephoneView = (EditText) findViewById(R.id.telephone_text);
		if (telephoneView.getText() == null || telephoneView.getText().length() == 0) {
            Toast.makeText(CarModelDetailActivity.this, R.string.tips_mobile_cant_null, Toast.LENGTH_LONG).show();
            return;
        } else if(StringUtils.isMoPhone(telephoneView.getText().toString()) != 0) {
            Toast.makeText(CarModelDetailActivity.this, R.string.tips_input_correct_mobile, Toast.LENGTH_LONG).show();
            return;
        }
		tempUserItem.setTelephone(telephoneView.getText().toString());
		
		EditText idNumberView = (EditText) findViewById(R.id.id_number_text);
		if (idNumberView.getText() == null || idNumberView.getText().toString().length() == 0) {
            Toast.makeText(CarModelDetailActivity.this, R.string.tips_paper_num_cant_null, Toast.LENGTH_LONG).show();
            return;
        }
		
		TextView textView = (TextView) findViewById(R.id.id_type_text);
		// The ID-number format check runs only when the ID-card type is selected; passport numbers
		// are accepted as typed.
		if(textView.getText().toString().equals(getString(R.string.id_card))
                && !StringUtils.isValidPersonalId(idNumberView.getText().toString())){
			Toast.makeText(this, R.string.tips_id_card_num_error, Toast.LENGTH_LONG).show();
			return ;
		}
		tempUserItem.setPaperNo(idNumberView.getText().toString());
		
		// An empty box or one still holding the hint means no email. Otherwise the text must pass
		// isValidEmail or submission stops.
		if (mEmailEdit.getText() == null || mEmailEdit.getText().toString().length() == 0
				|| mEmailEdit.getText().toString().equals(getString(R.string.hint_advice_fill))) {
			if(tempUserItem.getEmail() != null && tempUserItem.getEmail().length() == 0)
				tempUserItem.setEmail(null);
        } else if(!StringUtils.isValidEmail(mEmailEdit.getText().toString())){
        	Toast.makeText(this, R.string.tips_email_invalid, Toast.LENGTH_LONG).show();
            return ;
        }
		else
			tempUserItem.setEmail(mEmailEdit.getText().toString());
		
		textView = (TextView)findViewById(R.id.driving_license_date_text);
		// Empty text or hint text stores a null licence date rather than the placeholder.
		if(textView.getText() != null && textView.getText().length() > 0 
				&& !getString(R.string.hint_advice_fill).equals(textView.getText().toString()))
			tempUserItem.setDrivingIssueDate(textView.getText().toString());
		else
			tempUserItem.setDrivingIssueDate(null);
		
		textView = (TextView)findViewById(R.id.gender_text);
        // Maps the labels back to the codes used on load: male to "1", female to "0", ID card to
        // "43", passport to "123"; unmatched labels leave the field unset.
        if (getString(R.string.male).equals(textView.getText().toString())) {
        	tempUserItem.setGender("1");
        } else if (getString(R.string.female).equals(textView.getText().toString())) {
        	tempUserItem.setGender("0");
        }
		
		textView = (TextView) findViewById(R.id.id_type_text);
		if (getString(R.string.id_card).equals(textView.getText().toString())) {
            tempUserItem.setPaperType("43");
        } else if (getString(R.string.passport).equals(textView.getText().toString())) {
            tempUserItem.setPaperType("123");
        }
		
        // The order screen reads the chosen price and promotion from the application, so both are
        // stored before launch.
        mApp.setPriceItem(priceItem);
        mApp.setActivityItem(mActivity);
        
		// When saving, the form overwrites the logged-in user, any temporary user is cleared, and
		// the change is sent to the server. Otherwise a temporary user carries the form, plus the
		// login name and ID when known, to the order screen.
		if(mIsSaveAsPersonalInfo){
			userItem.setName(tempUserItem.getName());
			userItem.setTelephone(tempUserItem.getTelephone());
			userItem.setPaperNo(tempUserItem.getPaperNo());
			userItem.setEmail(tempUserItem.getEmail());
			userItem.setDrivingIssueDate(tempUserItem.getDrivingIssueDate());
			userItem.setGender(tempUserItem.getGender());
			userItem.setPaperType(tempUserItem.getPaperType());
			mApp.setLoginUser(userItem);
			mApp.setTempLoginUser(null);
			
			//更新用户资料到服务端
			modifyUserInfo();
		}else{
			if(userItem != null && userItem.getLoginName() != null)
				tempUserItem.setLoginName(userItem.getLoginName());
			if(userItem != null && userItem.getId() != null)
				tempUserItem.setId(userItem.getId());
			mApp.setTempLoginUser(tempUserItem);
		}
		
        OrderSubmitActivity.launch(this);
	}
	
	private void modifyUserInfo() {
        if(userService==null){
        	userService=(UserService<User>) ServiceFactory.instant().createService(IService.USER);
        }
        // Uses the password held on the user, falling back to the one kept in the "user_info"
        // preferences under "pass_word". It is passed through server_encrypt before going into the
        // update parameters.
        String passWord = userItem.getPassWord();
        if(passWord == null){
			SharedPreferences pre = getSharedPreferences("user_info", Context.MODE_PRIVATE);//创建SharedPreferences对象
			passWord = pre.getString("pass_word", null);
        }
        
        final CFUserUpdateParams param = new CFUserUpdateParams(userItem.getId(),StringUtils.server_encrypt(passWord),userItem.getTelephone(),
        		userItem.getName(),userItem.getGender(),userItem.getEmail(),userItem.getPaperType(),userItem.getPaperNo(),userItem.getDrivingIssueDate());
        userService.modifyFromService(param,this,this);
    }
	
	private boolean showCarPicture(ImageView view, String url) {
        String dir = getCacheDir().getAbsolutePath();
        File rootFileDir = new File(dir);
        if (rootFileDir.exists() && rootFileDir.isDirectory()) {
            // The cache file name is the URL with / : , \ ? | " > < removed, so "a/b:c?d" is
            // looked up as "abcd".
            String filename=url.replace("/", "").replace(":", "").replace(",", "").replace("\\", "").replace("?", "").replace("|", "").replace("\"", "").replace(">", "").replace("<", "");
            String[] mPngList = rootFileDir.list();
            for (int i=0; i<mPngList.length; i++) {
                if (mPngList[i].equals(filename)) {
                    try {
                        InputStream is = new BufferedInputStream(new FileInputStream(new File(dir + "/" + filename)));
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        // Returns true whenever the file is found and read, even if decoding gives
                        // no bitmap; the view is made visible only for a decoded bitmap. Read
                        // errors return false.
                        if (bitmap != null) {
                            view.setImageBitmap(bitmap);
                            view.setVisibility(View.VISIBLE);
                        }
                        return true;
                    } catch (Exception e) {
                    	e.printStackTrace();
                        return false;
                    }
                }
            }
        }
        return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picked return store is read back from the application, shown, and the prices are
		// fetched again for it.
		if(requestCode == SELECT_RETURN_STORE_REQUEST_CODE && resultCode == RESULT_OK){
			returnStoreItem = mApp.getReturnStoreItem() ;
			TextView view = (TextView)findViewById(R.id.return_store_text);
	        view.setText(returnStoreItem.getShortName());
			getCarDetailPriceData();
		}else if(requestCode == REQUEST_LOGIN_CODE && resultCode == RESULT_OK){
			userItem = mApp.getLoginUser() ;
			// A login counts only if the user has a non-null ID other than "0". The login button
			// is then hidden, the save option shown, and the form refilled from the new user.
			if(userItem != null && userItem.getId() != null && !userItem.getId().equals("0")){
				mLogin.setVisibility(View.GONE);
				mSavePersonInfo.setVisibility(View.VISIBLE);
				
				getCarDetailPriceDataEnd();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public String onDataParse(int taskID, InputStream is) {
		// Returns null for every task, so no custom parsing happens here.
		return null;
	}
	
	
	/** The callback used to indicate the user is done filling in the date. */
    private DateSlider.OnDateSetListener mDateSetListener =
    new DateSlider.OnDateSetListener() {

            // Copies only year, month and day into mCalendar, so the next slider opens on the
            // chosen date, then writes the formatted date into the licence field.
            public void onDateSet(DateSlider view, Calendar selectedDate) {
                // update the driving license date text with the selected date
            	mCalendar.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DATE));
            	((TextView) findViewById(R.id.driving_license_date_text)).setText(getDateString());
            }
    };

    /** The callback used to indicate the user has finished filling in the time. */
    private DateSlider.OnDateSetListener mDateTimeSetListener =
    new DateSlider.OnDateSetListener() {

            public void onDateSet(DateSlider view, Calendar selectedDate) {
            }
    };

	private DatePicker mDatePicker;
    Dialog mDateDialog;
    Calendar mCalendar;

	/**
	 * Builds a title-less dialog whose picker starts at today and reports changes through
	 * onDateChanged; its complete button is handled in onClick.
	 */
	private Dialog createDateSettingDialog() {
		Dialog ret = new Dialog(this);
		ret.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View dialogView = getLayoutInflater().inflate(R.layout.date_setting, null);
		mCalendar = Calendar.getInstance();
		mDatePicker = (DatePicker) dialogView.findViewById(R.id.date);
		mDatePicker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), this);
		View view = dialogView.findViewById(R.id.complete);
		view.setOnClickListener(this);
		ret.setContentView(dialogView);
		return ret;
	}
    
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		mCalendar.set(year, monthOfYear, dayOfMonth);
	}
	private String getDateString() {
		// Calendar months start at 0, so one is added before formatting; a stored month of 2 is
		// printed as month 3.
		return StringUtils.formatDateWithoutTime(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH) + 1, mCalendar.get(Calendar.DAY_OF_MONTH));
	}
	
    protected void createTimeDialog(int id)
    {
    	// mCalendar is seeded only once. Licence text of the form year-month-day is parsed, with
    	// the month part lowered by one because Calendar months start at 0, so a month part of 5
    	// becomes 4. Empty text, the hint, or any text that fails to parse leaves the calendar at
    	// today minus ten years.
    	if(mCalendar == null) {
    		mCalendar = Calendar.getInstance();
    		TextView mDrivingIssueDate = (TextView)findViewById(R.id.driving_license_date_text);
    		try{
	    		if(mDrivingIssueDate.getText() != null && mDrivingIssueDate.getText().length() > 0){
	    			String[] date = mDrivingIssueDate.getText().toString().trim().split("-");
	    			mCalendar.set(Calendar.YEAR, Integer.valueOf(date[0]));
	    			mCalendar.set(Calendar.MONTH, Integer.valueOf(date[1]) - 1);
	    			mCalendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(date[2]));
	    		}
	    		else
	    			mCalendar.set(Calendar.YEAR, mCalendar.get(Calendar.YEAR) - 10);
    		}catch(Exception e){
    			mCalendar.set(Calendar.YEAR, mCalendar.get(Calendar.YEAR) - 10);
    			e.printStackTrace();
    		}
    	}
    	
		// c holds the current time and is passed to the two sliders in different argument
		// positions; an id other than 1 or 2 opens nothing.
		Calendar c = Calendar.getInstance();
    	switch(id)
    	{
    		case ALTERNATIVEDATESELECTOR_ID:
    			(new AlternativeDateSlider(this, mDateSetListener, mCalendar, null, c)).show();
    		break;
    		case DATETIMESELECTOR_ID:
    			(new DateTimeSlider(this, mDateTimeSetListener, mCalendar, c, null)).show();
    		break;
    	}
     	
    }

}
