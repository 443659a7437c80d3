/*
 * Lets the user pick the replace-drive city, writes the choice into the application's shared
 * search state, then closes. A boolean extra set by launch turns on airport mode, which offers
 * only cities with a non-empty plane-area list. The list comes either from the application's
 * cached city adapter or from a CityService download. After the download, onHttpDownLoadDone reads
 * the parsed adapter from the service. Picking a city whose id differs from the stored pick-up
 * city id first clears the search item's pick-up and drop-off areas.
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
import cn.jalvetix.carfinder.model.adapter.CityListAdapter;
import cn.jalvetix.carfinder.model.item.CityItem;
import cn.jalvetix.carfinder.model.param.CFReplaceDriveCityListParams;
import cn.jalvetix.carfinder.model.parser.adapter.CityAdapter;
import cn.jalvetix.carfinder.service.CityService;
import cn.jalvetix.carfinder.service.IService;
import cn.jalvetix.carfinder.service.ServiceFactory;

import java.util.LinkedList;
import java.util.List;

public class ReplaceDriveCityListActivity extends BaseActivity implements NetworkManager.OnHttpDownloadListener, View.OnClickListener, AdapterView.OnItemClickListener {
    private CarFinderApplication mApp;
    private String tag = "ReplaceDriveCityListActivity";
    private ListView mCityList;

    private CityListAdapter mListAdapter;
    /**
     * Stays -1 until a download is started, and is matched against the task id in
     * onHttpDownLoadDone.
     */
    private int mGetReplaceDriveCityTaskId = -1;

    private CityAdapter mReplaceDriveCityAdapter;
    /**
     * This key is shared by launch and initData. A missing extra reads as false, which means
     * non-airport mode.
     */
    private static final String IS_AIRPORT = "is_airport";
    private boolean mIsAirport = false;

    private CityService cityService;

    public static void launch(Context mContext, boolean isAirport) {
        Intent mIntent = new Intent(mContext, ReplaceDriveCityListActivity.class);
        mIntent.putExtra(IS_AIRPORT, isAirport);
        mContext.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.replace_drive_city_list);
        this.mApp = (CarFinderApplication) this.getApplication();
        this.initView();
        this.getReplaceDriveCityList();
    }

    private void initView() {
        this.initData();
        // The title TextView is looked up inside the about_title container rather than the whole
        // layout.
        TextView tv = (TextView) this.findViewById(R.id.about_title).findViewById(R.id.head_title);
        tv.setText(this.getString(R.string.title_choose_rent_return_city));
        this.mCityList = (ListView) this.findViewById(R.id.listView_replace_drive_city_list);
    }

    private void initData() {
        this.mIsAirport = this.getIntent().getBooleanExtra(IS_AIRPORT, false);
    }

    /**
     * A non-empty cached list is shown directly with no request, except in airport mode, whose
     * filter runs on the download. Otherwise service 9 is asked for the list, and the loading view
     * stays up until onHttpDownLoadDone.
     */
    private void getReplaceDriveCityList() {
        this.mReplaceDriveCityAdapter = this.mApp.getReplaceDriveCityListAdapter();
        if (!mIsAirport && this.mReplaceDriveCityAdapter != null && this.mReplaceDriveCityAdapter.size() != 0) {
            this.mListAdapter = new CityListAdapter(ReplaceDriveCityListActivity.this, this.mReplaceDriveCityAdapter.getList());
            this.mCityList.setAdapter(this.mListAdapter);
            // The click listener is attached only once the list has an adapter, so rows cannot be
            // picked before data is shown.
            this.mCityList.setOnItemClickListener(this);
        } else {
            if (cityService == null)
                cityService = (CityService) ServiceFactory.instant().createService(IService.CITY);
            // The request parameters are built with a null argument.
            CFReplaceDriveCityListParams params = new CFReplaceDriveCityListParams(null);
            this.mGetReplaceDriveCityTaskId = this.cityService.getReplaceDriveDataFromService(params, this);
            this.showLoading();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CityListAdapter adapter = (CityListAdapter) parent.getAdapter();
        if (adapter != null) {
            CityItem cityItem = adapter.getItem(position);
            if (cityItem != null) {
                //如果换了城市，清空上下车区域
                if(cityItem.getId() != null && (!cityItem.getId().equals(mApp.getReplaceDriveSearchItem().getOnCity_id)))
                {
                    mApp.getReplaceDriveSearchItem().clearOnOffArea();	
                }
                
                this.mApp.setSelectedReplaceDriveGetOnCity(cityItem);
                // The stored city id is overwritten only after the comparison above, which needs
                // the old value.
                this.mApp.getReplaceDriveSearchItem().getOnCity_id = cityItem.getId();
                // Closing returns to the caller, which reads the selection back from the
                // application.
                finish();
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
    public void onHttpDownLoadDone(int taskId, String result) {
        // The loading view is ended before the task id is checked.
        this.endLoading();

        if (taskId == mGetReplaceDriveCityTaskId) {
            // The adapter is read from the service's replace-drive slot before the result is
            // checked, so on failure it may hold whatever that slot contains.
            this.mReplaceDriveCityAdapter = this.cityService.getReplaceDriveCityAdapter();
            // If the result is not "Success" or the adapter is null, the list stays empty and no
            // message is shown.
            if ("Success".equals(result)) {
                if (this.mReplaceDriveCityAdapter != null) {
                    if (mIsAirport) {
                        // Airport mode keeps only cities whose plane-area list is non-null and
                        // non-empty. For example, with city A having two plane areas and city B
                        // none, only A is listed.
                        List<CityItem> lst = new LinkedList<CityItem>();
                        for (CityItem cityItem : mReplaceDriveCityAdapter.getList()) {
                            if (cityItem.getPlaneAreaList() != null && cityItem.getPlaneAreaList().size() > 0) {
                                lst.add(cityItem);
                            }
                        }
                        mListAdapter = new CityListAdapter(this, lst);
                        this.mCityList.setAdapter(mListAdapter);
                    } else {
                        mListAdapter = new CityListAdapter(this, this.mReplaceDriveCityAdapter.getList());
                        this.mCityList.setAdapter(mListAdapter);
                    }
                    this.mCityList.setOnItemClickListener(this);
                }

            }
        }
    }
}
