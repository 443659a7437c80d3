/*
 * Shows the detail of the application's current replace-drive order and lets the user pay or
 * cancel it. onCreate builds the views and asks OrderService for the detail. onHttpDownLoadDone
 * routes each reply by task id, either filling the lists, status texts and buttons, or handling a
 * cancel. Payment runs through PaymentUtil: gotoPay sets flag, and the result is checked in
 * onActivityResult for channel 1 or in onResume for channel 2. A successful payment saves the
 * order id through StringUtils, and that saved marker later hides both buttons and forces the
 * "paid" status text.
 */
package cn.jalvetix.carfinder.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.carfinder.CarFinderApplication;
import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.adapter.NVPairListAdapter;
import cn.jalvetix.carfinder.model.item.OrderItem;
import cn.jalvetix.carfinder.model.item.PayItem;
import cn.jalvetix.carfinder.model.item.ReplaceDriveOrderDetailItem;
import cn.jalvetix.carfinder.model.item.User;
import cn.jalvetix.carfinder.model.param.CFReplaceDriveCancelOrderParams;
import cn.jalvetix.carfinder.model.param.CFReplaceDriveOrderDetailParams;
import cn.jalvetix.carfinder.model.parser.adapter.OrderAdapter;
import cn.jalvetix.carfinder.model.parser.adapter.ReplaceDriveOrderDetailAdapter;
import cn.jalvetix.carfinder.service.IService;
import cn.jalvetix.carfinder.service.OrderService;
import cn.jalvetix.carfinder.service.ServiceFactory;
import cn.jalvetix.common.util.DisplayUtils;
import cn.jalvetix.common.util.PaymentUtil;
import cn.jalvetix.common.util.StringUtils;

public class ReplaceDriveOrderDetailActivity extends BaseActivity implements
		NetworkManager.OnHttpDownloadListener, View.OnClickListener, PaymentUtil.OnPayListener,AdapterView.OnItemClickListener {

	private final static String tag = "ReplaceDriveOrderDetailActivity";
	/**
	 * Intent extra key. It is true when this screen is opened right after placing the order.
	 */
	private static final String KEY_FROM_SUCCESS = "key_from_success";

	private CarFinderApplication mApp;
	private boolean mIsFromSuccess;
	/**
	 * Both task ids stay -1 until their request is issued. onHttpDownLoadDone compares the
	 * incoming taskId against them to tell a detail reply from a cancel reply.
	 */
	private int mGetOrderDetailTaskID = -1;
	private ReplaceDriveOrderDetailAdapter mOrderAdapter;
	private LayoutInflater mInflater;
	private ListView mAddressAndTime;
	private ListView mDetailCharge;
	private ListView mPersonnalInfo;
	private ListView mAdditionalInfo;
	private NVPairListAdapter mNVListAdapter;
	private Button cancelOrder;
	private int mOrderCancelTaskID = -1;
	private Button payOrder;
	private ViewGroup mAddtionLayout;
	private ViewGroup mVenderCarLayout;
	private PaymentUtil payUtil;
	private OrderService<OrderItem> orderService;
	private User mUserItem;
	private OrderItem mOrder;
	private PayItem mPayItem;
	/**
	 * Set by gotoPay and cleared the first time a payment result is examined, so coming back later
	 * without paying does not re-check the payment channel.
	 */
	private boolean flag = false;
	/**
	 * Mirrors the locally saved paid marker for this order id. Once true, it overrides the
	 * server's pay status in getOrderDetailEnd.
	 */
	private boolean mIsOrderIdSuccess = false;

	public static void launch(Context context, boolean isFromSuccess) {
		// With CLEAR_TOP, an existing instance of this screen in the task is brought forward and
		// the activities above it are removed. The extra defaults to false when absent.
		Intent intent = new Intent(context,
				ReplaceDriveOrderDetailActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(ReplaceDriveOrderDetailActivity.KEY_FROM_SUCCESS,
				isFromSuccess);
		context.startActivity(intent);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.replace_drive_order_detail);
		mApp = (CarFinderApplication) this.getApplication();
		Intent intent = getIntent();
		mIsFromSuccess = intent.getBooleanExtra(KEY_FROM_SUCCESS, false);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
		// The request is issued after initView so that the buttons and lists exist by the time the
		// reply fills them.
		getOrderDetailData();
	}

	@Override
	public void onResume() {
		// This is the channel 2 return path: the outcome is checked when the user comes back to
		// this screen, rather than through onActivityResult.
		if (flag && payUtil.getPayChannel() == 2) {
			flag = false;
			if (payUtil.yidaComplete()) {
				payResultSuccessDialog();
				StringUtils
						.savePaySuccessOrderId(ReplaceDriveOrderDetailActivity.this, mOrder.getId());
			}
		}
		
		// Straight after booking, both buttons stay visible until this order id has a saved paid
		// marker.
		if (mIsFromSuccess && !StringUtils.getPaySuccessOrderId(ReplaceDriveOrderDetailActivity.this, mOrder.getId())) {
			cancelOrder.setVisibility(View.VISIBLE);
			payOrder.setVisibility(View.VISIBLE);
		} else {
			// Once the order is paid, or when the screen is not opened straight after booking, a
			// locally saved paid marker overrides the buttons and pay status. This runs before the
			// server detail arrives.
			mIsOrderIdSuccess = StringUtils.getPaySuccessOrderId(ReplaceDriveOrderDetailActivity.this, mOrder.getId());
			if (mIsOrderIdSuccess) {
				TextView textViewPayStatus = (TextView) findViewById(R.id.replace_drive_textView_pay_status);
				String[] payStatus = this.getResources().getStringArray(
						R.array.pay_status);
				// Index 2 of the pay_status array is the text used wherever the order counts as
				// paid.
				textViewPayStatus.setText(payStatus[2]);
				cancelOrder.setVisibility(View.GONE);
				payOrder.setVisibility(View.GONE);
			}
		}
		super.onResume();
	}

	private void initView() {
		initData();
		TextView headTitle = (TextView) findViewById(R.id.order_detail_title)
				.findViewById(R.id.head_title);
		headTitle.setText(getString(R.string.title_order_detail));
		mAddressAndTime = (ListView) findViewById(R.id.replace_drive_addressAndTime_listView);
		mDetailCharge = (ListView) findViewById(R.id.replace_drive_detailCharge_listView);
		mPersonnalInfo = (ListView) findViewById(R.id.replace_drive_personnalInfo_listView);
		mAdditionalInfo = (ListView) findViewById(R.id.replace_drive_additionalInfo_listView);
		cancelOrder = (Button) findViewById(R.id.replace_drive_cancel_button);
		cancelOrder.setOnClickListener(this);
		payOrder = (Button) findViewById(R.id.replace_drive_pay_button);
		payOrder.setOnClickListener(this);
		mVenderCarLayout = (ViewGroup) findViewById(R.id.replace_drive_venderId_and_carModel_layout);
		mAddtionLayout = (ViewGroup) findViewById(R.id.replace_drive_additionalInfo_layout);
	}

	private void initData() {
		// The order comes from the application and is used without a null check. Its id keys every
		// request and the paid marker.
		mOrder = mApp.getOrder();
		mUserItem = mApp.getLoginUser();
		payUtil = PaymentUtil.instance();
	}

	private View getVenderCarView(int resid, String value) {
		View view = mInflater.inflate(R.layout.nvpair_item, null);
		TextView nameText = (TextView) view.findViewById(R.id.nv_name);
		nameText.setText(resid);
		TextView valueText = (TextView) view.findViewById(R.id.nv_value);
		valueText.setText(value);
		return view;
	}

	private View getLisenceView(int resid, int residValue) {
		View view = mInflater.inflate(R.layout.nvpair_item_with_arrow, null);
		TextView nameText = (TextView) view.findViewById(R.id.nv_name);
		nameText.setText(resid);
		TextView valueText = (TextView) view.findViewById(R.id.nv_value);
		valueText.setText(residValue);
		return view;
	}

	private View getDividerLine() {
		View view = mInflater.inflate(R.layout.diver_line, null);
		view.setPadding(0, 0, 0, 1);
		return view;
	}

	private void getOrderDetailData() {
		showLoading();
		// The service is created lazily and shared by the detail request and the cancel request.
		if (orderService == null) {
			orderService = (OrderService<OrderItem>) ServiceFactory.instant()
					.createService(IService.ORDER);
		}
		CFReplaceDriveOrderDetailParams param = new CFReplaceDriveOrderDetailParams(
				mOrder.getId());
		mGetOrderDetailTaskID = orderService.getReplaceDriveOrderDetailService(param,
				ReplaceDriveOrderDetailActivity.this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		ReplaceDriveOrderDetailItem orderItem = mOrderAdapter.getOrder();
		if (orderItem != null
				&& orderItem.getAdditionalInfoList() != null
				&& (position + 1) == orderItem.getAdditionalInfoList().size()) {
		}
	}

	private void getOrderDetailEnd() {
		endLoading();
		// This is only reached when the detail reply code is "0", so the adapter holds a parsed
		// order.
		ReplaceDriveOrderDetailItem orderItem = mOrderAdapter.getOrder();
		// The vendor row shows vendor and group joined by a dash, for example "VendorA-Group1".
		mVenderCarLayout.addView(getVenderCarView(
				R.string.title_replace_drive_vender_name,
				orderItem.getVendorName() + "-" + orderItem.getGroupName()));
		mVenderCarLayout.addView(getDividerLine());
		mVenderCarLayout.addView(getVenderCarView(
				R.string.title_replace_drive_car_model,
				orderItem.getCarsName()));
		mNVListAdapter = new NVPairListAdapter(this,
				orderItem.getAdditionalInfoList());
		mNVListAdapter.setSingleLine(true);
		mAdditionalInfo.setAdapter(mNVListAdapter);
		mAdditionalInfo.setOnItemClickListener(this);
		if (mAdditionalInfo != null) {
			DisplayUtils.setListViewHeightBasedOnChildren(mAdditionalInfo, 0);
		}
		mAddtionLayout.addView(getDividerLine());
		// In the license row, only the value view gets the click listener. Its id nv_value is what
		// onClick switches on to open the license screen.
		View lisenceView = getLisenceView(
				R.string.value_replace_drive_accept_lisence_name,
				R.string.value_replace_drive_accept_lisence_value);
		lisenceView.findViewById(R.id.nv_value).setOnClickListener(
				ReplaceDriveOrderDetailActivity.this);
		mAddtionLayout.addView(lisenceView);
		// The adapter field is reassigned for each list, so after this method it holds only the
		// personal-info adapter.
		mNVListAdapter = new NVPairListAdapter(this,
				orderItem.getAddressAndTimeList());
		mAddressAndTime.setAdapter(mNVListAdapter);
		if (mAddressAndTime != null) {
			DisplayUtils.setListViewHeightBasedOnChildren(mAddressAndTime, 30);
		}
		mNVListAdapter = new NVPairListAdapter(this,
				orderItem.getDetailChargeList());
		mDetailCharge.setAdapter(mNVListAdapter);
		if (mDetailCharge != null) {
			DisplayUtils.setListViewHeightBasedOnChildren(mDetailCharge, 0);
		}
		mNVListAdapter = new NVPairListAdapter(this,
				orderItem.getPersonnalInfoList());
		mPersonnalInfo.setAdapter(mNVListAdapter);
		if (mPersonnalInfo != null) {
			DisplayUtils.setListViewHeightBasedOnChildren(mPersonnalInfo, 0);
		}
		TextView textView = (TextView) findViewById(R.id.replace_drive_textView_order_id);
		textView.setText(getString(R.string.title_order_id) + mOrder.getId());
		textView = (TextView) findViewById(R.id.replace_drive_textView_order_book_time);
		textView.setText(getString(R.string.title_order_submit_time)
				+ orderItem.getBookTime());

		textView = (TextView) findViewById(R.id.replace_drive_textView_order_status);
		// The status is trimmed and used as an index into order_status. For example, "3" shows
		// orderStatus[3], but only when the array has more than 3 entries; otherwise the text is
		// left unchanged.
		String status = orderItem.getStatus() == null ? null : orderItem.getStatus().trim();
		if (status != null && status.length() > 0) {
			int statusValue = Integer.valueOf(status);
			String[] orderStatus = this.getResources().getStringArray(
					R.array.order_status);
			if (statusValue < orderStatus.length) {
				textView.setText(orderStatus[statusValue]);
			}
		}

		TextView textViewPayStatus = (TextView) findViewById(R.id.replace_drive_textView_pay_status);
		String payStatusStr = orderItem.getPayStatus() == null ? null : orderItem.getPayStatus().trim();
		if (payStatusStr != null && payStatusStr.length() > 0) {
			int payStatus = Integer.valueOf(payStatusStr);
			String[] payStatusArr = this.getResources().getStringArray(
					R.array.pay_status);
			// A local paid marker always shows index 2. Otherwise pay status 1 or 2 indexes the
			// array directly, and any other number shows index 0.
			if (mIsOrderIdSuccess) {
				textViewPayStatus.setText(payStatusArr[2]);
			} else {
				if (payStatus == 1 || payStatus == 2) {
					textViewPayStatus.setText(payStatusArr[payStatus]);
				} else {
					textViewPayStatus.setText(payStatusArr[0]);
				}				
			}
		}
		
		if (mIsFromSuccess && !mIsOrderIdSuccess) {// 下单成功后均有支付按钮和取消按钮
			cancelOrder.setVisibility(View.VISIBLE);
			payOrder.setVisibility(View.VISIBLE);
		} else {
			if ("0".equals(orderItem.getStatus())) {
				// 需要根据订单的支付状态，决定是否显示取消和支付按钮
				payOrder.setVisibility(View.VISIBLE);
				cancelOrder.setVisibility(View.VISIBLE);
				if (mIsOrderIdSuccess) {
					payOrder.setVisibility(View.GONE);
					cancelOrder.setVisibility(View.GONE);
				}
				
				// The pay button survives only when the pay status is "1" or missing. A status of
				// "2" also hides cancel, so for example status "0" with pay status "2" hides both
				// buttons.
				if (payStatusStr != null && !"1".equals(payStatusStr)) {
					payOrder.setVisibility(View.GONE);
				}
				if (payStatusStr != null && "2".equals(payStatusStr)) {
					cancelOrder.setVisibility(View.GONE);
				}
				// Pay method "2" hides the pay button regardless of the pay status.
				if ("2".equals(orderItem.getPayMethod())) {
					payOrder.setVisibility(View.GONE);
				}
			} else {
				// Any order status other than "0" offers neither cancel nor pay.
				cancelOrder.setVisibility(View.GONE);
				payOrder.setVisibility(View.GONE);
			}
		}
	}

	private void getOrderDetailFailed() {
		// The server's error text is preferred when the adapter parsed one; otherwise a generic
		// failure message is shown.
		if (mOrderAdapter != null && mOrderAdapter.getErrorDescription() != null) {
			Toast.makeText(this, mOrderAdapter.getErrorDescription(),
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, R.string.order_list_failed, Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		// Loading ends for every reply, including cancel replies and task ids that match neither
		// request.
		endLoading();
		if (taskId == mGetOrderDetailTaskID) {
			if ("Success".equals(result)) {
				mOrderAdapter = orderService.getReplaceDriveOrderDetailAdapter();
				// A reply counts as a valid detail only when the transfer succeeded and the parsed
				// code is "0".
				if (mOrderAdapter == null || !"0".equals(mOrderAdapter.getCode())) {
					getOrderDetailFailed();
				} else {
					getOrderDetailEnd();
				}
			} else {
				getOrderDetailFailed();
			}
		} else if (taskId == mOrderCancelTaskID) {
			if("Success".equals(result)){
				// The cancel result is read as the first entry of the service's download data,
				// cast to OrderAdapter.
				OrderAdapter mTempAdapter = (OrderAdapter) orderService.getDownloadAdapterData().get(0);
				if("0".equals(mTempAdapter.getCode())){
					Toast.makeText(this, getString(R.string.tips_cancel_success), Toast.LENGTH_LONG).show();
					// A successful cancel closes the screen. A cancel whose result is not
					// "Success" shows no message.
					finish();
				}else{
					Toast.makeText(this, mTempAdapter.getErrorDescription(),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nv_value:// 接受执照点击响应
			String proType = mOrder.productId;
			String venderId = mOrder.getVendorId();
			ReplaceDriveAirportLicenseActivity.launch(this, proType, venderId);
			break;
		case R.id.replace_drive_cancel_button:
			cancelOrder();
			break;
		case R.id.replace_drive_pay_button:
			gotoPay();
			break;
		default:
			break;
		}

	}

	private void cancelOrder() {
		showLoading();
		if (orderService == null) {
			orderService = (OrderService<OrderItem>) ServiceFactory.instant()
					.createService(IService.ORDER);
		}
		CFReplaceDriveCancelOrderParams param = new CFReplaceDriveCancelOrderParams(
				mOrder.getId());
		// The cancel is sent through getOrderDetailService with cancel params. The returned id is
		// stored so the reply can be recognised in onHttpDownLoadDone.
		mOrderCancelTaskID = orderService.getOrderDetailService(param, this, null);
	}
	
	private void gotoPay() {
		// flag must be set before pay starts, because both result paths ignore returns while it is
		// false.
		flag = true;
		payUtil.pay(ReplaceDriveOrderDetailActivity.this, this , mApp , mOrder.getId());
	}

	@Override
	public void payComplete() {

	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This is the channel 1 return path: umPayComplete judges the outcome from the request and
		// result codes.
		if (flag && payUtil != null
				&& payUtil.getPayChannel() == 1) {
			flag = false;
			if (payUtil.umPayComplete(requestCode, resultCode)) {
				payResultSuccessDialog();
				StringUtils
						.savePaySuccessOrderId(ReplaceDriveOrderDetailActivity.this, mOrder.getId());
			}
		}
		// The saved marker is re-read even when no payment was checked, so a marker saved
		// elsewhere also hides the buttons here.
		mIsOrderIdSuccess = StringUtils.getPaySuccessOrderId(ReplaceDriveOrderDetailActivity.this, mOrder.getId());
		if (mIsOrderIdSuccess) {
			TextView textViewPayStatus = (TextView) findViewById(R.id.replace_drive_textView_pay_status);
			String[] payStatus = this.getResources().getStringArray(
					R.array.pay_status);
			textViewPayStatus.setText(payStatus[2]);
			cancelOrder.setVisibility(View.GONE);
			payOrder.setVisibility(View.GONE);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void payResultSuccessDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.title_notice);
		builder.setMessage(R.string.tips_pay_success);
		builder.setPositiveButton(getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setCancelable(true);
		// Cancelling does nothing extra. The dialog only informs the user, and closing it by OK or
		// back has the same effect.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		AlertDialog aDialog = builder.create();
		aDialog.show();
	}

}
