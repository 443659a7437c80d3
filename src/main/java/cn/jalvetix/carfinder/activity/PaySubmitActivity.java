/*
 * Displays the application's current order on the pay_submit layout: its id, the raw payment
 * method value, the vendor name and the vendor phone. The order is read from CarFinderApplication
 * in initData before any view is filled. The my-order, share and pay buttons are routed to
 * onClick, whose switch has no cases, so a tap changes nothing. The parse callback returns null
 * and the download callback does nothing.
 */
package cn.jalvetix.carfinder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jalvetix.carfinder.CarFinderApplication;
import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.item.OrderItem;

import java.io.InputStream;

public class PaySubmitActivity extends BaseActivity implements View.OnClickListener,
	NetworkManager.OnHttpDownloadListener, NetworkManager.OnDataParseListener {
	private final static String tag = "OrderSubmitCompleteActivity";

	private CarFinderApplication mApp;
	private OrderItem mOrderItem;

	public static void launch(Activity activity) {
		Intent i = new Intent(activity, PaySubmitActivity.class);
		activity.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_submit);
		mApp = ((CarFinderApplication) getApplication());
		initView();
	}

	private void initView() {
		initData();

		TextView orderIdView = (TextView) findViewById(R.id.order_id);
		orderIdView.setText(mOrderItem.getId());
		TextView payMethodView = (TextView) findViewById(R.id.pay_method);
		// Unlike the order-complete screen, this shows the payment method value as stored rather
		// than mapping it to a text resource.
		payMethodView.setText(mOrderItem.getPayMethod());
		TextView venderNameView = (TextView) findViewById(R.id.vender_name);
		venderNameView.setText(mOrderItem.getVendorName());
		TextView venderTelephoneView = (TextView) findViewById(R.id.vender_telephone);
		venderTelephoneView.setText(mOrderItem.getVendorPhone());

		Button myOrderBtn = (Button) findViewById(R.id.my_order);
		myOrderBtn.setOnClickListener(this);

		Button shareBtn = (Button) findViewById(R.id.share);
		shareBtn.setOnClickListener(this);

		Button payBtn = (Button) findViewById(R.id.button_pay);
		payBtn.setOnClickListener(this);
	}

	private void initData() {
		// getOrder() must already hold an order here, because every setText in initView
		// dereferences it.
		mOrderItem = mApp.getOrder();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}
	}

	@Override
	public String onDataParse(int id, InputStream is) {
		return null;
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {

	}

}
