/*
 * Shows the order the application currently holds after submission (its id, payment method, vendor
 * name and phone) and offers pay, share, my-order and go-back actions. The current order and the
 * replace-drive search item both come from CarFinderApplication and are read once in onCreate.
 * Paying goes through the shared PaymentUtil, and flag marks an attempt in progress. The outcome
 * is checked later, in onActivityResult for channel 1 or in onResume for channel 2. A confirmed
 * payment shows a dialog and records the order id through StringUtils, and closing that dialog
 * clears the application's activity stack.
 */
package cn.jalvetix.carfinder.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jalvetix.carfinder.CarFinderApplication;
import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.item.OrderItem;
import cn.jalvetix.common.util.PaymentUtil;
import cn.jalvetix.common.util.StringUtils;

import com.umeng.api.sns.UMSnsService;

import java.io.InputStream;

public class OrderSubmitCompleteActivity extends BaseActivity implements View.OnClickListener,
	NetworkManager.OnHttpDownloadListener, PaymentUtil.OnPayListener, NetworkManager.OnDataParseListener {
	private final static String tag = "OrderSubmitCompleteActivity";

	private CarFinderApplication mApp;
	/**
	 * Order taken from the application in initData; every view and payment call on this screen
	 * reads it.
	 */
	private OrderItem mOrderItem;
	private PaymentUtil payUtil;
	// set when a payment is started, checked once the payment screen returns
	private boolean	flag = false;

	public static void launch(Activity activity) {
		Intent i = new Intent(activity, OrderSubmitCompleteActivity.class);
		activity.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_submit_complete);
		mApp = ((CarFinderApplication) getApplication());
		initView();
	}
	
	@Override
	public void onResume() {
		// Channel 2 is checked when the screen regains focus after the payment flow. flag is
		// cleared before the check, so one attempt is evaluated only once even if onResume runs
		// again.
		if (flag && payUtil.getPayChannel() == 2) {
			flag = false;
			if (payUtil.yidaComplete()) {
				payResultSuccessDialog();
				StringUtils.savePaySuccessOrderId(this, mOrderItem.getId());
			}
		}
		super.onResume();
	}

	private void initView() {
		initData();

		TextView title = (TextView) findViewById(R.id.head_title);
		title.setText(getString(R.string.title_order_complete));

		TextView orderIdView = (TextView) findViewById(R.id.order_id);
		orderIdView.setText(mOrderItem.getId());
		TextView payMethodView = (TextView) findViewById(R.id.pay_method);
		// Pay method "1" selects the pay_directly text and keeps the pay button visible (see
		// below). Any other value, null included, selects pay_store and hides the button.
		if ("1".equals(mOrderItem.getPayMethod())) {
			payMethodView.setText(getString(R.string.pay_directly));
		} else {
			payMethodView.setText(getString(R.string.pay_store));
		}
		TextView venderNameView = (TextView) findViewById(R.id.vender_name);
		// When the order's vendor name is null or empty, the vendor name of the application's
		// search item is shown instead.
		if (mOrderItem.getVendorName() != null && mOrderItem.getVendorName().length() > 0) {
			venderNameView.setText(mOrderItem.getVendorName());
		}else{
			venderNameView.setText(mApp.getReplaceDriveSearchItem().venderName);
		}
		TextView venderTelephoneView = (TextView) findViewById(R.id.vender_telephone);
		venderTelephoneView.setText(mOrderItem.getVendorPhone());

		Button myOrderBtn = (Button) findViewById(R.id.my_order);
		myOrderBtn.setOnClickListener(this);

		Button shareBtn = (Button) findViewById(R.id.share);
		shareBtn.setOnClickListener(this);

		Button payBtn = (Button) findViewById(R.id.button_pay);
		payBtn.setOnClickListener(this);
		if (!"1".equals(mOrderItem.getPayMethod())) {
			payBtn.setVisibility(View.GONE);
		}

		Button goBackBtn = (Button) findViewById(R.id.go_back_main_button);
		goBackBtn.setOnClickListener(this);
	}

	private void initData() {
		mOrderItem = mApp.getOrder();
		// Registers this activity with the application's stack, which the go-back, my-order and
		// payment-dialog paths later clear through clearActivityStack.
		mApp.addActivityToStack(this);
		
		payUtil = PaymentUtil.instance();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back_main_button:
			mApp.clearActivityStack();
			break;

		case R.id.button_pay:
			// Set before pay() so that the result check in onResume or onActivityResult knows an
			// attempt was started from this screen.
			flag = true;
			payUtil.pay(this, this, mApp, mOrderItem.getId());
			break;

		case R.id.my_order:
			// Service type id "0" opens OrderDetailActivity and any other value opens the
			// replace-drive order detail. The stack is cleared after the launch.
			if ("0".equals(mApp.getReplaceDriveSearchItem()
					.getServiceTypeId())) {
				OrderDetailActivity.launch(this);
			} else {
				ReplaceDriveOrderDetailActivity.launch(this, true);
			}
			mApp.clearActivityStack();
			break;

		case R.id.share:
			// Concatenating with an empty string turns the CharSequence from getText into the
			// String that share() receives.
			UMSnsService.share(this, "" + getText(R.string.title_share_content), null);
			break;
		}
	}

	@Override
	public String onDataParse(int id, InputStream is) {
		return null;
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {

	}

	@Override
	public void payComplete() {

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Channel 1 reports back through the activity result, and umPayComplete judges success
		// from the request and result codes. flag is cleared first so the same attempt is not
		// handled twice.
		if (flag && payUtil != null && payUtil.getPayChannel() == 1) {
			flag = false;
			if (payUtil.umPayComplete(requestCode, resultCode)) {
				payResultSuccessDialog();
				StringUtils.savePaySuccessOrderId(this, mOrderItem.getId());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void payResultSuccessDialog(){
	    AlertDialog.Builder builder=new AlertDialog.Builder(this);
	    builder.setTitle(R.string.title_notice);
	    builder.setMessage(R.string.tips_pay_success);
	    builder.setPositiveButton(getString(android.R.string.ok),
	            new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	            mApp.clearActivityStack();
	        }
	    });
	    // Because the dialog is cancelable, the back key also dismisses it. The cancel listener
	    // then clears the stack just as the OK button does.
	    builder.setCancelable(true);
	    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	        @Override
	        public void onCancel(DialogInterface dialog) {
	            mApp.clearActivityStack();
	        }
	    });
	    builder.create().show();
	}
}
