/*
 * Shows the car models available for the current replace-drive search and passes a tapped model on
 * to the detail screen. onCreate builds the view, then getReplaceDriveCarList fills request
 * parameters from the search item held by CarFinderApplication and starts a download whose id is
 * kept in mGetCarListTaskID. onDataParse parses the XML response into a fresh mAdapter.
 * onHttpDownLoadDone relies on that adapter to show either the list or the empty tip. The search
 * item and the chosen model live in the application, so they are shared with the other
 * replace-drive screens.
 */
package cn.jalvetix.carfinder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.carfinder.CarFinderApplication;
import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.adapter.ReplaceDriveCarListAdapter;
import cn.jalvetix.carfinder.model.item.ReplaceDriveCarModelItem;
import cn.jalvetix.carfinder.model.item.ReplaceDriveSearchReplaceItem;
import cn.jalvetix.carfinder.model.item.User;
import cn.jalvetix.carfinder.model.param.CFReplaceDriveCarModelListParams;
import cn.jalvetix.carfinder.model.parser.CFReplaceDriveCarModelListParser;
import cn.jalvetix.carfinder.model.parser.adapter.ReplaceDriveCarModelAdapter;
import cn.jalvetix.carfinder.service.BasicSimpleService;
import cn.jalvetix.carfinder.service.IService;
import cn.jalvetix.carfinder.service.ServiceFactory;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public class ReplaceDriveCarModelListActivity extends BaseActivity implements AdapterView.OnItemClickListener, NetworkManager.OnHttpDownloadListener,
	NetworkManager.OnDataParseListener, View.OnClickListener {
	private static final String tag = "ReplaceDriveCarModelListActivity";
	private CarFinderApplication mApp;
	private ListView mListView;
	private ReplaceDriveCarListAdapter mListAdapter;
	private ViewGroup mNoContent;
	private ReplaceDriveCarModelAdapter mAdapter;
	private User mUserItem;
	private String mCityID;
	private BasicSimpleService carModelListService;
	/**
	 * Stays -1 until a request is actually sent. onCreate reads that sentinel to decide whether to
	 * show the loading view.
	 */
	private int mGetCarListTaskID = -1;

	/**
	 * No extras are put on the intent, so everything the screen needs comes from application
	 * state.
	 */
	public static void launch(Activity activity) {
		Intent launch = new Intent(activity, ReplaceDriveCarModelListActivity.class);
		activity.startActivity(launch);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.replace_drive_car_list);
		this.mApp = (CarFinderApplication) this.getApplication();
		this.initView();
		this.getReplaceDriveCarList();
		// The request is sent before the loading view is shown, which only a sent request brings.
		// onHttpDownLoadDone ends it whatever the task id or result.
		if (this.mGetCarListTaskID != -1)
			super.showLoading();
	}

	/**
	 * The service is created once and reused. uid stays null when no user is logged in. With no
	 * search item, nothing is sent and the task id stays -1.
	 */
	private void getReplaceDriveCarList() {
		if (this.carModelListService == null)
			carModelListService = (BasicSimpleService) ServiceFactory.instant().createService(IService.SIMPLE);
		String uid = null;
		if (mUserItem != null) {
			uid = mUserItem.getId();
		}

		ReplaceDriveSearchReplaceItem itemSearch = this.mApp.getReplaceDriveSearchItem();
		if (itemSearch != null) {
			itemSearch.clearDayOrHour();
			CFReplaceDriveCarModelListParams params = null;
			// The airport branch takes its area ids and details from the _4_airport fields and
			// sends the stored off time and drop-off coordinates as they are.
			if(itemSearch.isAirportServiceType())
			{
				params =
					new CFReplaceDriveCarModelListParams(uid, itemSearch.getServiceTypeId(), itemSearch.getOntime, itemSearch.getOffTime, 
							itemSearch.getOnCity_id, itemSearch.getRentDaysString(),
							itemSearch.getRentHours(), itemSearch.getOnArea_id_4_airport, itemSearch.getOnArea_detail_4_airport, itemSearch.getOffArea_id_4_airport,
							itemSearch.getOffArea_detail_4_airport, itemSearch.geton_longitude, itemSearch.geton_latitude,
							itemSearch.getoff_longitude, itemSearch.getoff_latitude);	
			}
			else
			{
				// The non-airport branch overwrites the shared item's drop-off fields with the
				// pick-up area and coordinates, a "0" detail and an empty off time. The request
				// therefore names the same place twice, and these values stay in the application's
				// item afterwards.
				itemSearch.getOffArea_id = itemSearch.getOnArea_id;
				itemSearch.getOffArea_detail = "0";
				itemSearch.getoff_longitude = itemSearch.geton_longitude;
				itemSearch.getoff_latitude = itemSearch.geton_latitude;	
				itemSearch.getOffTime = "";	
				
				params =
					new CFReplaceDriveCarModelListParams(uid, itemSearch.getServiceTypeId(), itemSearch.getOntime, itemSearch.getOffTime, 
							itemSearch.getOnCity_id, itemSearch.getRentDaysString(),
							itemSearch.getRentHours(), itemSearch.getOnArea_id, itemSearch.getOnArea_detail, itemSearch.getOffArea_id,
							itemSearch.getOffArea_detail, itemSearch.geton_longitude, itemSearch.geton_latitude,
							itemSearch.getoff_longitude, itemSearch.getoff_latitude);	
			}
			// This id is matched in both callbacks, so a response carrying any other id is
			// ignored.
			this.mGetCarListTaskID = carModelListService.getDataFromService(params, this, this);
		}
	}
	
	/**
	 * initData has to run first because it loads the login user before any request is built.
	 */
	private void initView() {
		initData();
		TextView title = (TextView) this.findViewById(R.id.head_title);
		title.setText(R.string.title_replace_drive_car_model_list_title);
		this.mListView = (ListView) this.findViewById(R.id.replace_drive_car_list);
		this.mListView.setOnItemClickListener(this);
		this.mNoContent = (ViewGroup) this.findViewById(R.id.car_list_no_content_tip);
	}

	private void initData() {
		this.mUserItem = mApp.getLoginUser();
		this.mCityID = this.getIntent().getStringExtra("city_id");

		this.mApp.addActivityToStack(this);
	}

	/**
	 * The vendor id and name come from mAdapter, the parse result shared by every row. The model
	 * id comes from the tapped row. mAdapter exists whenever a row can be tapped, because the list
	 * adapter is built from it.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ReplaceDriveCarListAdapter adapter = (ReplaceDriveCarListAdapter) parent.getAdapter();
		if (adapter != null) {
			ReplaceDriveCarModelItem flightItem = adapter.getItem(position);
			if (flightItem != null) {
				this.mApp.setSelectedReplaceDriveCarModel(flightItem);
				ReplaceDriveSearchReplaceItem item = mApp.getReplaceDriveSearchItem();
				item.venderId = this.mAdapter.getVendorInfoId();
				item.venderName = mAdapter.getVendorInfoName();
				item.modelId = flightItem.getModelId();
				ReplaceDriveCarModelDetailActivity.launch(this);
			}
		}
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		// The loading view is ended before the id check, so any callback removes it.
		super.endLoading();
		
		if (this.mGetCarListTaskID == taskId) {
			// Three conditions must all hold: the parse returned "Success", an adapter exists, and
			// the server code is "0". For example, a SAXException leaves the result null, which
			// shows the failure toast.
			if ("Success".equals(result) && this.mAdapter != null && "0".equals(this.mAdapter.getCode())) {
				// A successful reply with zero models hides the list and shows the empty tip
				// instead.
				if (this.mAdapter.size() > 0) {
					mListAdapter = new ReplaceDriveCarListAdapter(this, mAdapter);
					this.mListView.setAdapter(mListAdapter);
					this.mNoContent.setVisibility(View.GONE);
					this.mListView.setVisibility(View.VISIBLE);
				} else {
					this.mNoContent.setVisibility(View.VISIBLE);
					this.mListView.setVisibility(View.GONE);
				}
			} else {
				Toast.makeText(this, R.string.car_list_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public String onDataParse(int id, InputStream is) {
		// The result stays null when the id does not match or parsing throws. In the throwing case
		// mAdapter is already replaced and may be partly filled, but it is never shown because the
		// result is not "Success".
		String result = null;
		if (id == this.mGetCarListTaskID) {
			try {
				this.mAdapter = new ReplaceDriveCarModelAdapter();
				Xml.parse(is, Xml.Encoding.UTF_8, new CFReplaceDriveCarModelListParser(this.mAdapter));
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
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}


}
