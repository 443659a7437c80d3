/*
 * Shows the fee breakdown for the car model and trip picked earlier, collects payer, passenger and
 * invoice details, and submits a booking. The application object holds shared state: the selected
 * model, the logged-in user and the search item, which this screen both reads and changes through
 * its toggles. The flow starts in onCreate, where initView (with initData) is followed by
 * getCarDetailPriceData, which fires a request. onDataParse then fills a parser adapter, and
 * onHttpDownLoadDone shows the fee list and the form. The next button runs submit, which checks
 * input and testParams before sending the order; a good reply opens the completion screen. Stored
 * task ids tell which request each callback belongs to.
 */
package cn.jalvetix.carfinder.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.carfinder.CarFinderApplication;
import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.adapter.ReplaceDriveFeeInfoListAdapter;
import cn.jalvetix.carfinder.model.item.OrderItem;
import cn.jalvetix.carfinder.model.item.ReplaceDriveCarModelItem;
import cn.jalvetix.carfinder.model.item.ReplaceDriveSearchReplaceItem;
import cn.jalvetix.carfinder.model.item.User;
import cn.jalvetix.carfinder.model.param.CFReplaceDriveFeeInfoParams;
import cn.jalvetix.carfinder.model.param.CFReplaceDriveSubmitOrderParams;
import cn.jalvetix.carfinder.model.parser.CFOrderSubmitParser;
import cn.jalvetix.carfinder.model.parser.CFReplaceDriveFeeInfoListParser;
import cn.jalvetix.carfinder.model.parser.adapter.OrderDetailAdapter;
import cn.jalvetix.carfinder.model.parser.adapter.ReplaceDriveFeeInfoAdapter;
import cn.jalvetix.carfinder.service.BasicSimpleService;
import cn.jalvetix.carfinder.service.IService;
import cn.jalvetix.carfinder.service.ServiceFactory;
import cn.jalvetix.common.util.DisplayUtils;
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.common.widgets.DateSlider.AlternativeDateSlider;
import cn.jalvetix.common.widgets.DateSlider.DateSlider;
import cn.jalvetix.common.widgets.DateSlider.DateTimeSlider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;

import org.xml.sax.SAXException;

public class ReplaceDriveCarModelDetailActivity extends BaseActivity
		implements NetworkManager.OnHttpDownloadListener, View.OnClickListener,
		AdapterView.OnItemClickListener, NetworkManager.OnDataParseListener {
	/**
	 * Log tag, used only to print the parsed seat count.
	 */
	private static final String tag = "ReplaceDriveCarModelDetailActivity";
	/**
	 * Request code used to start the login screen for a result; onActivityResult acts only when
	 * this code comes back with RESULT_OK.
	 */
	private static final int REQUEST_LOGIN_CODE = 100;
	private View mPriceLayout;
	private View mPersonalLayout;
	private Button mNextButton;
	private TextView mGender;
	private TextView mPassengerGender;
	private Button saveFav;
	private Button mLogin;
	private ReplaceDriveCarModelItem carItem;
	private CarFinderApplication mApp;
	private LayoutInflater mInflater;
	private ListView mPriceListView;
	private ReplaceDriveFeeInfoListAdapter mFeeInfoListAdapter;
	private ReplaceDriveFeeInfoAdapter mAdapter;
	private OrderDetailAdapter mOrderAdapter;
	private User userItem;
	private BasicSimpleService priceService;
	private BasicSimpleService submitService;
	private BasicSimpleService cancelService;
	private ViewGroup mPlaceTimeLayout;
	private ViewGroup mPassengerInfoLayout;
	private ViewGroup mInvoiceInfoLayout;
	/**
	 * Id returned by the service for the fee request. It stays -1 until a request is made, and
	 * callbacks compare against it to pick the fee branch.
	 */
	private int mGetReplaceDriveCarPriceDetailTaskID = -1;
	/**
	 * Id of the submit request. It is -1 until submit actually sends an order.
	 */
	private int mSubmitOrderTaskId = -1;
	private TextView mCardType;
	private TextView mPersonCount;
	/**
	 * Upper bound on the number of passenger choices. It stays 4 unless onResume can parse a seat
	 * count from the model name.
	 */
	private int mSeatCount = 4;
	private ImageView mSelfUseCarButton;
	private ImageView mNeedInvoiceButton;

	/**
	 * Starts this screen with a plain intent. All input is read from the application object, not
	 * from intent extras.
	 */
	public static void launch(Activity activity) {

		Intent intent = new Intent(activity, ReplaceDriveCarModelDetailActivity.class);

		activity.startActivity(intent);

		return;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initView needs the inflater and the application object set here, and the
		// price request needs the views that initView finds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.replace_drive_car_detail);
		mApp = (CarFinderApplication) getApplication();
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
		getCarDetailPriceData();
	}

	@Override
	public void onResume() {

		// onResume rebuilds the place and time rows every time, so the old rows are cleared first
		// to keep them from stacking up after each return to this screen.
		mPlaceTimeLayout.removeAllViews();

		ReplaceDriveSearchReplaceItem searchItem = mApp.getReplaceDriveSearchItem();
		if (searchItem != null) {
			// Airport bookings keep their places in separate airport fields, so each place row
			// picks its source by service type.
			if (searchItem.isAirportServiceType()) {
				mPlaceTimeLayout.addView(getOnOffTimePlaceView(
						R.string.title_replace_drive_get_on_place,
								searchItem.getOnArea_detail_4_airport));
			}else{
				mPlaceTimeLayout.addView(getOnOffTimePlaceView(
						R.string.title_replace_drive_get_on_place,
								searchItem.getOnArea_detail));
			}
			mPlaceTimeLayout.addView(this.getDividerLine());
			mPlaceTimeLayout.addView(getOnOffTimePlaceView(
					R.string.title_replace_drive_get_on_time,
					searchItem.getOntime));
			mPlaceTimeLayout.addView(this.getDividerLine());
			if (searchItem.isAirportServiceType()) {
				// A drop-off value of null or "0" counts as not set, and the row then shows the
				// "not set" text in its place.
				if (searchItem.getOffArea_detail_4_airport != null
						&& !"0".equals(searchItem.getOffArea_detail_4_airport))
					mPlaceTimeLayout.addView(getOnOffTimePlaceView(
							R.string.title_replace_drive_get_off_place,
									searchItem.getOffArea_detail_4_airport));
				else
					mPlaceTimeLayout.addView(getOnOffTimePlaceView(
							R.string.title_replace_drive_get_off_place,
							this.getString(R.string.title_replace_drive_rent_dont_setting)));
			} else {
				if (searchItem.getOffArea_detail != null
						&& !"0".equals(searchItem.getOffArea_detail))
					mPlaceTimeLayout.addView(getOnOffTimePlaceView(
							R.string.title_replace_drive_get_off_place,
									searchItem.getOffArea_detail));
				else
					mPlaceTimeLayout.addView(getOnOffTimePlaceView(
							R.string.title_replace_drive_get_off_place,
							this.getString(R.string.title_replace_drive_rent_dont_setting)));
			}
			mPlaceTimeLayout.addView(this.getDividerLine());
			// Only non-airport bookings show a rental length. Its label is read from the days
			// array, using the index stored on the search item.
			if(!searchItem.isAirportServiceType()){
				String days = (this.getResources().getStringArray(R.array.replace_drive_days))[searchItem.getRentDaysIndex()];
				mPlaceTimeLayout.addView(getOnOffTimePlaceView(R.string.title_replace_drive_rent_time, days));
			}
		}

		// This local variable hides the carItem field. It reads the selected model again from the
		// application each time the screen resumes.
		ReplaceDriveCarModelItem carItem = mApp.getSelectedReplaceDriveCarModel();
		List<ReplaceDriveCarModelItem.NameValue> modelInfoList = carItem.getModelInfoList();
		if (modelInfoList != null) {
			((TextView) findViewById(R.id.replace_drive_car_type))
			.setText(searchItem.venderName + "(" +modelInfoList.get(0).value + ")");
			((TextView) findViewById(R.id.replace_drive_car_name))
			.setText(modelInfoList.get(1).value.trim());
			// The seat count is parsed from the model name. For a name like "Van(7" followed by
			// the seat-count label, startIndex is just past "(" and endIndex is where the label
			// begins, which gives 7. If the label is missing, indexOf gives -1, substring throws,
			// the catch swallows it, and mSeatCount keeps its last value.
			String carDesc = modelInfoList.get(1).value.trim();
			if(carDesc != null){
				try{
					int startIndex = carDesc.indexOf("(") + 1;
					int endIndex = carDesc.indexOf(this.getString(R.string.value_replace_drive_seat_count));
					if(startIndex > 0 && endIndex < carDesc.length()){
						mSeatCount = Integer.valueOf(carDesc.substring(startIndex, endIndex));
					}
					LogUtils.e(tag, "mSeatCount="+mSeatCount); 
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}

		// These widgets copy the search item's state, which onClick or the license screen may have
		// changed while this screen was away.
		if(searchItem.isSelfUseCar){
			mSelfUseCarButton.setImageResource(R.drawable.check);
			mPassengerInfoLayout.setVisibility(View.GONE);
		}else{
			mSelfUseCarButton.setImageResource(R.drawable.uncheck);
			mPassengerInfoLayout.setVisibility(View.VISIBLE);
		}

		TextView licenseText = (TextView) findViewById(R.id.replace_drive_user_lisence_text);

		// isAcceptLicense is reset to false by getCarDetailPriceData and is read here after the
		// license screen returns. testParams refuses to submit while it is false.
		if(searchItem.isAcceptLicense){
			licenseText.setText(R.string.title_replace_drive_accept_license);
		}else{
			licenseText.setText(R.string.title_replace_drive_please_confirm);
		}
		// The stored passenger count is a zero-based index into the labels from
		// showPersonCountDialog. A value at or above mSeatCount has no label, so it is reset to 0.
		// For example, with 4 seats an index of 4 becomes 0.
		if(searchItem.getPassengerCountValue()<mSeatCount){
			mPersonCount.setText(searchItem.getPassengerCountString()+this.getString(R.string.value_replace_drive_person));
		}else{
			searchItem.setPassengerCountValue(0);
			mPersonCount.setText(searchItem.getPassengerCountString()+this.getString(R.string.value_replace_drive_person));
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful login refreshes the user. A cancelled login leaves the form as it was.
		if (requestCode == REQUEST_LOGIN_CODE && resultCode == RESULT_OK) {
			userItem = mApp.getLoginUser();
			// The login button hides only when the user has a real id, meaning non-null and not
			// "0".
			if (userItem != null && (userItem.getId() != null)
					&& !(userItem.getId().equals("0"))) {

				mLogin.setVisibility(View.GONE);
			}
			if (userItem != null) {

				EditText tmpView = (EditText) findViewById(R.id.replace_drive_payer_tenant_text);
				tmpView.setText(userItem.getName());
				EditText tmpView1 = (EditText) findViewById(R.id.replace_drive_payer_telephone_text);
				tmpView1.setText(userItem.getTelephone());
				TextView textView = (TextView) findViewById(R.id.replace_drive_payer_gender_text);
				// Gender codes map "1" to male and "0" to female. Any other value leaves the
				// field's current text alone.
				if ("1".equals(userItem.getGender()))
					textView.setText(getString(R.string.male));
				else if ("0".equals(userItem.getGender()))
					textView.setText(getString(R.string.female));
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds one name/value row: the label comes from a string resource and the value from plain
	 * text. The row is inflated without a parent, so the caller adds it to a container.
	 */
	private View getOnOffTimePlaceView(int resid, String value) {

		View view = mInflater.inflate(R.layout.nvpair_item, null);
		TextView nameText = (TextView) view.findViewById(R.id.nv_name);
		nameText.setText(resid);
		 
		TextView valueText = (TextView) view.findViewById(R.id.nv_value);
		valueText.setText(value);

		return view;

	}

	private View getDividerLine() {

		View view = mInflater.inflate(R.layout.diver_line, null);
		// One pixel of bottom padding on the inflated divider.
		view.setPadding(0, 0, 0, 1);
		return view;
	}

	private void initView() {

		// This must run first, because carItem and userItem are used below, by showCarPicture and
		// by the login checks.
		initData();
		TextView title = (TextView) findViewById(R.id.car_detail_title_text);
		title.setText(R.string.title_replace_drive_car_model_detail_title);
		mPriceListView = (ListView) findViewById(R.id.car_price_detail_list);

		mPriceLayout = findViewById(R.id.car_price_detail_layout);

		// The fee list, the personal details and the next button stay hidden until the fee data
		// arrives. getCarDetailPriceDataEnd reveals them.
		mPriceLayout.setVisibility(View.GONE);

		mPersonalLayout = findViewById(R.id.personal_layout);
		mPersonalLayout.setVisibility(View.GONE);

		mNextButton = (Button) findViewById(R.id.next_button);
		mNextButton.setVisibility(View.GONE);
		mGender = (TextView) findViewById(R.id.replace_drive_payer_gender_text);
		findViewById(R.id.replace_drive_payer_gender_layout)
				.setOnClickListener(this);

		mPassengerGender = (TextView) findViewById(R.id.replace_drive_passenger_gender_text);
		findViewById(R.id.replace_drive_passenger_gender_layout)
				.setOnClickListener(this);

		saveFav = (Button) findViewById(R.id.button_add_favorite);
		saveFav.setOnClickListener(this);

		ImageView carPicLayout=(ImageView) findViewById(R.id.car_pic_layout);
		// This shows a cached image only if one was already saved for this URL. Nothing is
		// downloaded here.
		showCarPicture(carPicLayout,carItem.getModelImgUrl());

		mSelfUseCarButton = (ImageView)findViewById(R.id.radio_button_is_use_car_self);
		mSelfUseCarButton.setOnClickListener(this);

		mNeedInvoiceButton = (ImageView)findViewById(R.id.replace_drive_need_invoice_btn);
		mNeedInvoiceButton.setOnClickListener(this);

		mLogin = (Button) findViewById(R.id.button_login_in_replace_drive_car_detail);
		mLogin.setOnClickListener(this);
		// The login button shows when no user exists or the user has no login name.
		if (userItem == null || userItem.getLoginName() == null) {

			mLogin.setVisibility(View.VISIBLE);

		}

		mPlaceTimeLayout = (ViewGroup) findViewById(R.id.replace_drive_place_time_layout);

		findViewById(R.id.replace_drive_passenger_count_layout).setOnClickListener(this);
		findViewById(R.id.replace_drive_user_lisence_layout).setOnClickListener(this);

		mPersonCount = (TextView) findViewById(R.id.replace_drive_passenger_count_text);

		mPassengerInfoLayout = (ViewGroup) findViewById(R.id.replace_drive_passenger_info_layout);

		mInvoiceInfoLayout = (ViewGroup) findViewById(R.id.replace_drive_invoice_info_layout);

		// When a user is already logged in, the payer fields are filled from that user, the same
		// way onActivityResult does after a fresh login.
		if (userItem != null) {

			EditText tmpView = (EditText) findViewById(R.id.replace_drive_payer_tenant_text);
			tmpView.setText(userItem.getName());
			EditText tmpView1 = (EditText) findViewById(R.id.replace_drive_payer_telephone_text);
			tmpView1.setText(userItem.getTelephone());
			TextView textView = (TextView) findViewById(R.id.replace_drive_payer_gender_text);
			if ("1".equals(userItem.getGender()))
				textView.setText(getString(R.string.male));
			else if ("0".equals(userItem.getGender()))
				textView.setText(getString(R.string.female));
		}
		

	}

	private void initData() {

		carItem = mApp.getSelectedReplaceDriveCarModel();
		userItem = mApp.getLoginUser();
		mApp.addActivityToStack(this);
		// The temporary user is cleared on entry. submit sets it again with the details entered on
		// this screen.
		mApp.setTempLoginUser(null);

	}

	private void getCarDetailPriceData() {

		showLoading();

		// The service is created once and then reused for every later fee request.
		if (priceService == null) {
			priceService = (BasicSimpleService) ServiceFactory.instant()
					.createService(IService.SIMPLE);

		}
		// uid stays null for guests, so the fee request is sent with no user id.
		String uid = null;

		if (userItem != null) {
			uid = userItem.getId();
		}
		ReplaceDriveSearchReplaceItem serachItem = mApp.getReplaceDriveSearchItem();
		// Each price load clears license acceptance, so the user has to confirm the license again
		// before submitting.
		serachItem.isAcceptLicense = false;

		if (serachItem != null) {

			CFReplaceDriveFeeInfoParams param;
			// Both branches pass the same arguments except the four area fields, which come from
			// the airport set for airport bookings.
			if(serachItem.isAirportServiceType()){
				param = new CFReplaceDriveFeeInfoParams(
						uid, serachItem.venderId,
						serachItem.getServiceTypeId(),
						serachItem.getPassengerCountString(),
						serachItem.getOntime, serachItem.getOffTime, serachItem.getOnCity_id,
						serachItem.modelId, serachItem.getRentDaysString(),
						serachItem.getRentHours(),
						serachItem.getOnArea_id_4_airport,
						serachItem.getOnArea_detail_4_airport,
						serachItem.getOffArea_id_4_airport,
						serachItem.getOffArea_detail_4_airport,
						serachItem.geton_longitude,
						serachItem.geton_latitude,
						serachItem.getoff_longitude,
						serachItem.getoff_latitude);

			}else{
				param = new CFReplaceDriveFeeInfoParams(
						uid, serachItem.venderId,
						serachItem.getServiceTypeId(),
						serachItem.getPassengerCountString(),
						serachItem.getOntime, serachItem.getOffTime, serachItem.getOnCity_id,
						serachItem.modelId, serachItem.getRentDaysString(),
						serachItem.getRentHours(),
						serachItem.getOnArea_id,
						serachItem.getOnArea_detail,
						serachItem.getOffArea_id,
						serachItem.getOffArea_detail,
						serachItem.geton_longitude,
						serachItem.geton_latitude,
						serachItem.getoff_longitude,
						serachItem.getoff_latitude);

			}


			// The returned id is stored so that onDataParse and onHttpDownLoadDone can tell this
			// reply apart from a submit reply.
			mGetReplaceDriveCarPriceDetailTaskID = priceService
					.getDataFromService(param, this, this);

		}

	}

	/**
	 * Called only after a good fee reply. It reveals the hidden sections, resizes the list to fit
	 * its rows, and only then attaches the next-button listener, so submitting is impossible
	 * before prices are shown.
	 */
	private void getCarDetailPriceDataEnd() {

		mPriceLayout.setVisibility(View.VISIBLE);
		mPersonalLayout.setVisibility(View.VISIBLE);

		DisplayUtils.setListViewHeightBasedOnChildren(mPriceListView, 0);
		mNextButton.setVisibility(View.VISIBLE);
		mNextButton.setOnClickListener(this);

		// The invoice checkbox and the invoice section follow the search item's stored choice.
		if(mApp.getReplaceDriveSearchItem().getNeedInvoice()){
			mNeedInvoiceButton.setImageResource(R.drawable.check);
			mInvoiceInfoLayout.setVisibility(View.VISIBLE);
		}else{
			mNeedInvoiceButton.setImageResource(R.drawable.uncheck);
			mInvoiceInfoLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public String onDataParse(int id, InputStream is) {

		// Returns "Success" only when parsing finishes without an IO or SAX error. It returns null
		// on a failure or an unknown task id, and onHttpDownLoadDone treats null as a network
		// failure.
		String result = null;
		if (id == mGetReplaceDriveCarPriceDetailTaskID) {

			try {
				// A new adapter for each reply keeps data from an earlier reply from mixing into
				// this one.
				mAdapter = new ReplaceDriveFeeInfoAdapter();
				Xml.parse(is, Xml.Encoding.UTF_8,
						new CFReplaceDriveFeeInfoListParser(mAdapter));
				result = "Success";
			}

			catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}else if(id == mSubmitOrderTaskId){
			try {
				mOrderAdapter = new OrderDetailAdapter();
				Xml.parse(is, Xml.Encoding.UTF_8,
						new CFOrderSubmitParser(mOrderAdapter));
				result = "Success";
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}

		} 

		return result;

	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {

		// The loading indicator is ended first, whatever the outcome.
		endLoading();
		if (taskId == mGetReplaceDriveCarPriceDetailTaskID) {

			if ("Success".equals(result) && mAdapter != null) {
				// A fee reply is used only when its code is "0" and it has a non-null first entry.
				// The list shows that first entry's detailed charges. Any other code shows the
				// server's error text.
				if ("0".equals(mAdapter.getCode()) && mAdapter.size() > 0 && mAdapter.get(0) != null) {
					mFeeInfoListAdapter = new ReplaceDriveFeeInfoListAdapter(this,mAdapter.get(0).getDetailChargeList());

					mPriceListView.setAdapter(mFeeInfoListAdapter);
					mPriceLayout.setVisibility(View.VISIBLE);
					mPersonalLayout.setVisibility(View.VISIBLE);

					DisplayUtils.setListViewHeightBasedOnChildren(mPriceListView, 0);
					getCarDetailPriceDataEnd();
				}else{
					Toast.makeText(this, mAdapter.getErrorDescription(), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, R.string.tips_get_net_data_failed,
						Toast.LENGTH_SHORT).show();
			}
		}else if (taskId == mSubmitOrderTaskId){

			// An order counts as placed only with code "0" and an order that has an id. The order
			// is stored in the application before the completion screen opens, so that screen can
			// read it.
			if ("Success".equals(result) && mOrderAdapter != null) {
				if ("0".equals(mOrderAdapter.getCode())) {
					OrderItem order = mOrderAdapter.getOrder();
					if (order == null || order.getId() == null) {
						Toast.makeText(this, mOrderAdapter.getErrorDescription(), Toast.LENGTH_LONG).show();
					} else {
						mApp.setOrder(order);
						OrderSubmitCompleteActivity.launch(this);
					}
				} else {
					Toast.makeText(this, mOrderAdapter.getErrorDescription(), Toast.LENGTH_SHORT).show();
				}

			} else {

				Toast.makeText(this, R.string.tips_get_net_data_failed, Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Toggle handlers write straight into the shared search item, so onResume, submit and
		// testParams all see the change.
		ReplaceDriveSearchReplaceItem searchItem = mApp.getReplaceDriveSearchItem();
		switch (v.getId()) {
		case R.id.next_button:

			submit();
			break;
		case R.id.button_login_in_replace_drive_car_detail:
			UserLoginActivity.launchForResult(this, REQUEST_LOGIN_CODE);
			break;
		case R.id.replace_drive_payer_gender_layout:

			// The index chosen in the dialog picks an entry from the gender array. The field's
			// current text is passed in along with the listener.
			StringUtils.showGenderDialog(this,
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String gender = getResources().getStringArray(
									R.array.gender)[which];
							mGender.setText(gender);
							dialog.dismiss();
						}
					}, mGender.getText());

			break;

		case R.id.radio_button_is_use_car_self:
			// Self use hides the passenger section. submit then skips the passenger checks and
			// sends the flag with the order.
			if(searchItem.isSelfUseCar){
				searchItem.isSelfUseCar = false;
				mSelfUseCarButton.setImageResource(R.drawable.uncheck);
				mPassengerInfoLayout.setVisibility(View.VISIBLE);
			}else{
				searchItem.isSelfUseCar = true;
				mSelfUseCarButton.setImageResource(R.drawable.check);
				mPassengerInfoLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.replace_drive_passenger_gender_layout:

			StringUtils.showGenderDialog(this,
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String gender = getResources().getStringArray(
									R.array.gender)[which];
							mPassengerGender.setText(gender);
							dialog.dismiss();
						}
					}, mPassengerGender.getText());

			break;
		case R.id.replace_drive_passenger_count_layout:
			// The stored passenger index is passed in. showPersonCountDialog resets it to 0 if it
			// is out of range.
			showPersonCountDialog(searchItem.getPassengerCountValue());
			break;

		case R.id.replace_drive_user_lisence_layout:
			// The license screen is opened without waiting for a result. Its outcome shows up
			// through isAcceptLicense when onResume runs again.
			ReplaceDriveAirportLicenseActivity.launch(ReplaceDriveCarModelDetailActivity.this, null, null);
			break;

		case R.id.replace_drive_need_invoice_btn:
			// Turning the invoice option on or off also shows or hides the invoice fields that
			// submit reads.
			if(searchItem.getNeedInvoice()){
				searchItem.setNeedInvoice(false);
				mNeedInvoiceButton.setImageResource(R.drawable.uncheck);
				mInvoiceInfoLayout.setVisibility(View.GONE);
			}else{
				searchItem.setNeedInvoice(true);
				mNeedInvoiceButton.setImageResource(R.drawable.check);
				mInvoiceInfoLayout.setVisibility(View.VISIBLE);
			}
			break;
		}

	}

	/**
	 * Checks proceed from top to bottom. The first problem shows a toast and returns, so later
	 * fields are not checked and nothing is sent.
	 */
	private void submit() {
		ReplaceDriveSearchReplaceItem searchItem = mApp.getReplaceDriveSearchItem();
		User tempUserItem = new User();
		EditText tmpView = (EditText) findViewById(R.id.replace_drive_payer_tenant_text);
		if (tmpView.getText() != null
				&& tmpView.getText().toString().length() != 0) {
			tempUserItem.setName(tmpView.getText()
					.toString());
		} else {

			Toast.makeText(this, R.string.title_replace_drive_input_payer_name,
					Toast.LENGTH_LONG).show();
			return;
		}

		EditText tmpView1 = (EditText) findViewById(R.id.replace_drive_payer_telephone_text);
		if (tmpView1.getText() != null && tmpView1.getText().length() != 0) {
			// isMoPhone returning any non-zero value is treated as a bad mobile number.
			if (StringUtils.isMoPhone(tmpView1.getText()
					.toString()) != 0) {
				Toast.makeText(this,
						R.string.title_replace_drive_input_correct_payer_mobile,
						Toast.LENGTH_LONG).show();
				return;
			}

			tempUserItem.setTelephone(tmpView1.getText()
					.toString());
		} else {

			Toast.makeText(this,
					R.string.title_replace_drive_input_payer_mobile,
					Toast.LENGTH_LONG).show();
			return;
		}

		// If the payer gender text matches neither label, the gender on the temporary user stays
		// unset.
		TextView textView = (TextView) findViewById(R.id.replace_drive_payer_gender_text);
		if (getString(R.string.male).equals(textView.getText().toString()))
			tempUserItem.setGender("1");
		else if (getString(R.string.female).equals(textView.getText()
				.toString()))
			tempUserItem.setGender("0");

		// Passenger name, phone and gender are required only when the booking is not for self use.
		// They are saved on the search item, which the order parameters read.
		if(!searchItem.isSelfUseCar){
			EditText tmpViewPassenger = (EditText) findViewById(R.id.replace_drive_passenger_tenant_text);
			if (tmpViewPassenger.getText() != null
					&& tmpViewPassenger.getText().toString().length() != 0) {
				searchItem.passengerName = tmpViewPassenger.getText()
						.toString();
			} else {

				Toast.makeText(this, R.string.title_replace_drive_input_passenger_name,
						Toast.LENGTH_LONG).show();
				return;
			}

			EditText tmpViewPassenger1 = (EditText) findViewById(R.id.replace_drive_passenger_telephone_text);
			if (tmpViewPassenger1.getText() != null && tmpViewPassenger1.getText().length() != 0) {
				if (StringUtils.isMoPhone(tmpViewPassenger1.getText()
						.toString()) != 0) {
					Toast.makeText(this,
							R.string.title_replace_drive_input_correct_passenger_mobile,
							Toast.LENGTH_LONG).show();
					return;
				}

				searchItem.passengerCellPhone = tmpViewPassenger1.getText()
						.toString();
			} else {

				Toast.makeText(this,
						R.string.title_replace_drive_input_passenger_mobile,
						Toast.LENGTH_LONG).show();
				return;
			}

			TextView textViewPassenger = (TextView) findViewById(R.id.replace_drive_passenger_gender_text);
			// A matching passenger gender also replaces the temporary user's gender. The order's
			// payer-gender field then carries the passenger's value.
			if (getString(R.string.male).equals(textViewPassenger.getText()
					.toString())){
				tempUserItem.setGender("1");
				searchItem.passengerSex = "1";
			}
			else if (getString(R.string.female).equals(textViewPassenger.getText()
					.toString())){
				tempUserItem.setGender("0");
				searchItem.passengerSex = "0";
			}
		}


		// Invoice fields are copied only when an invoice is wanted. Otherwise the search item
		// keeps whatever invoice values it already had.
		if (searchItem.getNeedInvoice()) {
			EditText tempInvoiceInfo = (EditText) findViewById(R.id.replace_drive_invoiceHead_text);
			searchItem.invoiceHead = tempInvoiceInfo.getText().toString();
			EditText tempInvoiceInfo1 = (EditText) findViewById(R.id.replace_drive_invoice_mail_address_text);
			searchItem.invoiceMailAddress = tempInvoiceInfo1.getText().toString();
			EditText tempInvoiceInfo2 = (EditText) findViewById(R.id.replace_drive_memo_text);
			searchItem.memo = tempInvoiceInfo2.getText().toString();
		}

		if (userItem != null && userItem.getLoginName() != null) {
			tempUserItem.setLoginName(userItem.getLoginName());
		}
		if (userItem != null && userItem.getId() != null) {
			tempUserItem.setId(userItem.getId());
		}
		// The temporary user, holding the entered details plus the real login name and id when
		// they exist, is stored for use after this screen.
		mApp.setTempLoginUser(tempUserItem);

		String uid = null;
		if (userItem != null)
			uid = userItem.getId();

		ReplaceDriveSearchReplaceItem search = mApp.getReplaceDriveSearchItem();

		CFReplaceDriveSubmitOrderParams param;
		// As with the fee request, the two branches differ only in whether the area fields come
		// from the airport set.
		if(search.isAirportServiceType()){
			param = new CFReplaceDriveSubmitOrderParams(uid,
					search.venderId,
					search.getServiceTypeId(),
					search.getPassengerCountString(),
					search.getOntime,
					search.getOffTime,
					search.getOnCity_id,
					search.getOffCity_id,
					tempUserItem.getName(),
					tempUserItem.getGender(),
					tempUserItem.getTelephone(),
					search.passengerName,
					search.passengerSex,
					search.passengerCellPhone,
					search.needInvoice,
					search.invoiceHead,
					search.invoiceMailAddress,
					search.memo,
					search.flightCode,
					search.needPickBrand,
					search.pickBrandContent,
					search.luggageCount,
					search.modelId,
					search.getRentDaysString(),
					search.getRentHours(),
					search.getOnArea_id_4_airport,
					search.getOnArea_detail_4_airport,
					search.getOffArea_id_4_airport,
					search.getOffArea_detail_4_airport,
					search.geton_longitude,
					search.geton_latitude,
					search.getoff_longitude,
					search.getoff_latitude,
					search.isSelfUseCar);

		}else{
			param = new CFReplaceDriveSubmitOrderParams(uid,
					search.venderId,
					search.getServiceTypeId(),
					search.getPassengerCountString(),
					search.getOntime,
					search.getOffTime,
					search.getOnCity_id,
					search.getOffCity_id,
					tempUserItem.getName(),
					tempUserItem.getGender(),
					tempUserItem.getTelephone(),
					search.passengerName,
					search.passengerSex,
					search.passengerCellPhone,
					search.needInvoice,
					search.invoiceHead,
					search.invoiceMailAddress,
					search.memo,
					search.flightCode,
					search.needPickBrand,
					search.pickBrandContent,
					search.luggageCount,
					search.modelId,
					search.getRentDaysString(),
					search.getRentHours(),
					search.getOnArea_id,
					search.getOnArea_detail,
					search.getOffArea_id,
					search.getOffArea_detail,
					search.geton_longitude,
					search.geton_latitude,
					search.getoff_longitude,
					search.getoff_latitude,
					search.isSelfUseCar);

		}

		if (submitService == null) {
			submitService = (BasicSimpleService)ServiceFactory.instant().createService(IService.SIMPLE);
		}

		// The order is sent, and its task id recorded, only when testParams passes. A refused
		// check leaves mSubmitOrderTaskId unchanged.
		if(testParams(search)){
			mSubmitOrderTaskId = submitService.getDataFromService(param, this, this);
			showLoading();
		}
	}

	/**
	 * Returns true only when the license is accepted and, if an invoice is wanted, the invoice
	 * head and mail address are present. Null, empty and "0" all count as missing. The passenger
	 * name is checked again here only inside the invoice branch.
	 */
	private boolean testParams(ReplaceDriveSearchReplaceItem search) {
		boolean ret = false;
		if(!search.isAcceptLicense){
			Toast.makeText(ReplaceDriveCarModelDetailActivity.this, R.string.title_replace_drive_accept_lisence, Toast.LENGTH_SHORT).show();
			return ret;
		}

		if (search.getNeedInvoice()) {
			if (search.invoiceHead == null
					|| "0".equals(search.invoiceHead) || search.invoiceHead.length() == 0) {
				Toast.makeText(ReplaceDriveCarModelDetailActivity.this, R.string.title_replace_drive_input_invoice_head, Toast.LENGTH_SHORT).show();
				return ret;
			}
			if (search.invoiceMailAddress == null
					|| "0".equals(search.invoiceMailAddress) || search.invoiceMailAddress.length() == 0) {
				Toast.makeText(ReplaceDriveCarModelDetailActivity.this, R.string.title_replace_drive_input_invoice_mail_address, Toast.LENGTH_SHORT).show();
				return ret;
			}
			if (!search.isSelfUseCar && (search.passengerName == null
					|| "0".equals(search.passengerName) || search.passengerName.length() == 0)) {
				Toast.makeText(ReplaceDriveCarModelDetailActivity.this, R.string.title_replace_drive_input_passenger_name, Toast.LENGTH_SHORT).show();
				return ret;
			}
		}

		ret = true;

		return ret;
	}

	// 从缓存目录读取与图片地址对应的汽车图片并展示
	private boolean showCarPicture(ImageView view,String url) {
		// Returns true when a cached file matches the URL, even if it decodes to no bitmap.
		// Returns false when the cache directory is missing, no file matches, or reading throws.
		String dir = getCacheDir().getAbsolutePath();
		File rootFileDir = new File(dir);
		if (rootFileDir.exists() && rootFileDir.isDirectory()) {
			String filename = url.replace("/", "")
					.replace(":", "").replace(",", "")
					.replace("\\", "").replace("?", "")
					.replace("|", "").replace("\"", "")
					.replace(">", "").replace("<", "");
			String[] mPngList = rootFileDir.list();
			// Cached names are compared exactly, and the first match ends the loop.
			for (int i = 0; i < mPngList.length; i++) {
				String png = mPngList[i];
				if (png.equals(filename)) {
					try {

						InputStream is = new BufferedInputStream(
								new FileInputStream(new File(dir + "/"
										+ filename)));
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						is.close();
						if (bitmap != null) {
							view.setImageBitmap(bitmap);
							view.setVisibility(View.VISIBLE);
						}

					} catch (Exception e) {
						e.printStackTrace();
						// A read failure breaks out of the loop, so the method falls through to
						// return false.
						break;
					}
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}



	public void showPersonCountDialog(int index) {
		// An index past the last label is reset to the first choice, so the dialog can always
		// check one item.
		if(index >= mSeatCount){
			index = 0;
		}
		String[] countArr = null;
		// The label count is the parsed seat count, or 4 when that count is not positive.
		if(mSeatCount >0){
			countArr = new String[mSeatCount];
		}else{
			countArr = new String[4];
		}
		for (int i = 0; i < countArr.length; i++) {
			// Labels count from 1, while stored values count from 0. For example, with 5 seats the
			// labels run from "1" to "5" followed by the person label, and picking the third
			// stores 2.
			String item = String.valueOf(i + 1)+getString(R.string.value_replace_drive_person);
			countArr[i] = item;

		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getString(R.string.title_replace_drive_person_count));
		final String[] countLabels = countArr;
		builder.setSingleChoiceItems(countArr,index, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The zero-based index is stored on the search item, and the label shown is the
				// one at that index.
				mApp.getReplaceDriveSearchItem().setPassengerCountValue(which);
				mPersonCount.setText(countLabels[which]);
				dialog.dismiss();
			}
		});

		Dialog dialog = builder.create();
		dialog.show();
	}

	/*
	 * 设置默认日期
	 */
	Calendar mCalendar;
	//日期
	static final int ALTERNATIVEDATESELECTOR_ID = 1;

	//时间
	static final int DATETIMESELECTOR_ID = 2;

	/**
	 * Copies only the picked year, month and day into mCalendar, then shows the new date in the
	 * license date field.
	 */
	private DateSlider.OnDateSetListener mDateSetListener = new DateSlider.OnDateSetListener() {
		public void onDateSet(DateSlider view, Calendar selectedDate) {
			mCalendar.set(selectedDate.get(Calendar.YEAR),selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));
			((TextView) findViewById(R.id.driving_license_date_text)).setText(getDateString());
		}
	};

	private String getDateString() {
		// Calendar months count from 0, so 1 is added before formatting. For example, MONTH 0 is
		// shown as month 1.
		return StringUtils.formatDateWithoutTime(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH)+1, mCalendar.get(Calendar.DAY_OF_MONTH));
	}

	private DateSlider.OnDateSetListener mDateTimeSetListener =
	new DateSlider.OnDateSetListener() {
		public void onDateSet(DateSlider view, Calendar selectedDate) {
		}
	};

	/**
	 * mCalendar is set up only once, on the first call, and later calls keep what the user last
	 * picked.
	 */
	protected void createTimeDialog(int id) {
		if (mCalendar == null) {
			mCalendar = Calendar.getInstance();
			TextView mDrivingIssueDate = (TextView) findViewById(R.id.driving_license_date_text);
			try{
				if(mDrivingIssueDate.getText() != null && mDrivingIssueDate.getText().length() > 0){
					// The license date field is read as year-month-day split on "-". The month is
					// reduced by 1 to fit Calendar's zero-based months.
					String[] date = mDrivingIssueDate.getText().toString().trim().split("-");
					mCalendar.set(Calendar.YEAR, Integer.valueOf(date[0]));
					mCalendar.set(Calendar.MONTH, Integer.valueOf(date[1])-1);
					mCalendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(date[2]));
				}else{
					// With an empty field, or text that fails to parse, the starting date is ten
					// years before now.
					mCalendar.set(Calendar.YEAR, mCalendar.get(Calendar.YEAR) - 10);
				}
			}catch(Exception e){
				mCalendar.set(Calendar.YEAR, mCalendar.get(Calendar.YEAR) - 10);
				e.printStackTrace();
			}
		}

		// The current time is passed to both sliders, in a different argument position for each.
		Calendar c = Calendar.getInstance();

		switch (id) {
		case ALTERNATIVEDATESELECTOR_ID:
			DateSlider ad = new AlternativeDateSlider(this, mDateSetListener,
					mCalendar, null, c);
			ad.show();
			break;
		case DATETIMESELECTOR_ID:
			DateTimeSlider dts = new DateTimeSlider(this, mDateTimeSetListener,
					mCalendar, c, null);
			dts.show();
			break;
		}
	}
}
