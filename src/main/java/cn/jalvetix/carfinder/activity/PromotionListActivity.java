/*
 * Loads the promotion list from the server, marks entries already read, and opens the detail
 * screen on tap. onCreate starts the request through PromotionService and shows a loading state.
 * onHttpDownLoadDone matches the task id, ends loading, and then either fills the list adapter or
 * shows the failure view. Read state comes from the local database: entries whose id is stored
 * there are marked read, and tapping an entry saves it there so it stays read on later loads. The
 * tapped promotion is handed to PromotionDetailActivity through the application.
 */
package cn.jalvetix.carfinder.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.carfinder.CarFinderApplication;
import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.adapter.PromotionListAdapter;
import cn.jalvetix.carfinder.model.item.Promotion;
import cn.jalvetix.carfinder.model.param.CFPromotionListParams;
import cn.jalvetix.carfinder.model.parser.adapter.PromotionsAdapter;
import cn.jalvetix.carfinder.service.IService;
import cn.jalvetix.carfinder.service.PromotionService;
import cn.jalvetix.carfinder.service.ServiceFactory;

import java.util.List;

public class PromotionListActivity extends BaseActivity implements
		View.OnClickListener, NetworkManager.OnHttpDownloadListener, AdapterView.OnItemClickListener {
	private final String tag = "PromotionListActivity";

	private CarFinderApplication mApp;
	PromotionListAdapter mListAdpater;
	ListView mListView;
	/**
	 * Id of the pending list request, starting at -1 before any request is made; callbacks for
	 * other task ids are ignored.
	 */
	private int mGetPeomotionListTaskID = -1;

	PromotionService mPromotionService;
	PromotionsAdapter mPromotionsAdapter;

	public static void launch(Context context) {
		Intent i = new Intent(context, PromotionListActivity.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion_list);
		initView();
		getPromotionListData();
		showLoading();
	}

	private void initView() {
		initData();

		TextView title = (TextView) findViewById(R.id.notice_title)
				.findViewById(R.id.head_title);
		title.setText(getString(R.string.title_promotion_list));

		mListView = ((ListView) findViewById(R.id.notice_list));
		mListView.setAdapter(mListAdpater);
		mListView.setEmptyView(findViewById(R.id.empty_view));
		mListView.setOnItemClickListener(this);
	}

	private void initData() {
		mApp = (CarFinderApplication) getApplication();
		// Starts with no data, so the list shows empty_view until the download completes.
		mListAdpater = new PromotionListAdapter(this, null);
	}

	private void getPromotionListData() {
		if (mPromotionService == null) {
			// Created once and reused by the database read in getPromotionListEnd and the save in
			// onItemClick.
			mPromotionService = (PromotionService) ServiceFactory.instant().createService(IService.PROMOTION);
		}
		CFPromotionListParams param = new CFPromotionListParams(null);
		mGetPeomotionListTaskID = mPromotionService.getDataFromService(param,
				this, null);
	}

	// marks promotions already stored locally as read before showing the list
	private void getPromotionListEnd() {
		List<Promotion> mPromotionListFromDB = mPromotionService.getDataFromDB();
		List<Promotion> mPromotionListFromNet = mPromotionsAdapter.getList();
		// Each downloaded entry is compared by id with the stored ones, and the inner loop stops
		// at the first match. For example, if A, B and C are downloaded and only B is stored, only
		// B is marked read.
		for (Promotion p : mPromotionListFromNet) {
			for (Promotion pDB : mPromotionListFromDB) {
				if (pDB.getId().equals(p.getId())) {
					p.setStatusReaded();
					break;
				}
			}
		}
		mListAdpater.setData(mPromotionsAdapter);
		mListAdpater.notifyDataSetChanged();
	}
	
	private void getPromotionListFailed() {
		findViewById(R.id.empty_view_promotion).setVisibility(View.VISIBLE);
	}

	@Override
	public void onHttpDownLoadDone(int taskId, String result) {
		if (taskId == mGetPeomotionListTaskID) {
			endLoading();
			if ("Success".equals(result)) {
				// The service's first download adapter holds the parsed list. A null or empty list
				// is treated the same as a failed request.
				mPromotionsAdapter = (PromotionsAdapter) mPromotionService
						.getDownloadAdapterData().get(0);
				if (mPromotionsAdapter != null && mPromotionsAdapter.size() > 0) {
					getPromotionListEnd();
				} else {
					getPromotionListFailed();
				}
			} else {
				getPromotionListFailed();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked item is marked read, published to the application for the detail screen and
		// saved to the database before launch. notifyDataSetChanged then redraws the row in its
		// read state.
		Promotion mPromotion = (Promotion) parent.getAdapter().getItem(position);
		mPromotion.setStatusReaded();
		mApp.setSelectedPromotion(mPromotion);
		mPromotionService.saveData2DB(mPromotion);
		mListAdpater.notifyDataSetChanged();
		PromotionDetailActivity.launch(this);
	}
}
