/*
 * Sets up a rent and return time screen. It titles the page, keeps the two time text views, and
 * registers this activity as the click listener for the submit button, both time rows and the OK
 * and cancel buttons. onClick has only a default branch, so every one of these taps returns
 * without any action, and initData sets nothing.
 */
package cn.jalvetix.carfinder.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jalvetix.carfinder.CarFinderApplication;
import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.model.item.SearchItem;

public class RentReturnTimeActivity extends BaseActivity implements
		View.OnClickListener {
	@SuppressWarnings("unused")
	private final String tag = "SearchStoreActivity";

	private CarFinderApplication mApp;
	@SuppressWarnings("unused")
	private SearchItem mSearchItem;
	private TextView mRentTime;
	private TextView mReturnTime;

	public static void launch(Context context) {
		Intent i = new Intent(context, RentReturnTimeActivity.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rent_return_time_activity);
		mApp = (CarFinderApplication) getApplication();
		initView();
	}

	private void initView() {
		initData();
		TextView title = (TextView) findViewById(R.id.head_title);
		title.setText(getString(R.string.title_search_store_title));
		Button submit = (Button) findViewById(R.id.search_store_submit);
		submit.setOnClickListener(this);
		// All rows and buttons share one listener, so every handling decision lives in onClick's
		// switch on the view id.
		findViewById(R.id.rent_time_layout).setOnClickListener(this);
		findViewById(R.id.return_time_layout).setOnClickListener(this);
		findViewById(R.id.rent_return_ok).setOnClickListener(this);
		findViewById(R.id.rent_return_cancel).setOnClickListener(this);
		
		mRentTime = (TextView)findViewById(R.id.rent_time_text);
		mReturnTime = (TextView)findViewById(R.id.return_time_text);
	}

	private void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
