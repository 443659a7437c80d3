/*
 * Shows rental stores in a list and on a map, in one of two modes chosen by the launch intent. The
 * default mode lists stores that offer the selected car in the rent city, with prices. The
 * for-result mode lists return-city stores that share the vendor of the chosen return store.
 * Context (car, user, cities, geo points) is read from the application object, and initView issues
 * a single network request. onHttpDownLoadDone matches the task id and builds a StoreAdapter that
 * feeds both the list adapter and a StoreOverlay, and taps on either side keep the selected row in
 * step. Picking a store either opens car details or saves it as the return store and finishes with
 * RESULT_OK, while a favorite button toggles the car in the favorites content provider.
 */
package cn.jalvetix.carfinder.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.carfinder.CarFinderApplication;
import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.map.StoreOverlay;
import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.adapter.CarStoreListAdapter;
import cn.jalvetix.carfinder.model.adapter.StoreListAdapter;
import cn.jalvetix.carfinder.model.item.CarItem;
import cn.jalvetix.carfinder.model.item.CityItem;
import cn.jalvetix.carfinder.model.item.PriceItem;
import cn.jalvetix.carfinder.model.item.StoreItem;
import cn.jalvetix.carfinder.model.item.User;
import cn.jalvetix.carfinder.model.param.CFStoreListByCarModelParams;
import cn.jalvetix.carfinder.model.param.CFStoreListParams;
import cn.jalvetix.carfinder.model.parser.adapter.PriceAdapter;
import cn.jalvetix.carfinder.model.parser.adapter.StoreAdapter;
import cn.jalvetix.carfinder.provider.FavoritesProvider;
import cn.jalvetix.carfinder.service.IService;
import cn.jalvetix.carfinder.service.PriceService;
import cn.jalvetix.carfinder.service.ServiceFactory;
import cn.jalvetix.carfinder.service.StoreService;
import cn.jalvetix.common.util.StringUtils;

import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.MapView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Registers itself as the listener for list clicks, download callbacks and button clicks, so every
 * callback works on the same instance fields.
 */
public class CarStoreActivity extends BaseMapActivity implements
        AdapterView.OnItemClickListener, NetworkManager.OnHttpDownloadListener, View.OnClickListener {

    private final String tag = "CarStoreActivity";
    /**
     * Intent extra key whose true value switches the screen into return-store picking mode.
     */
    private static final String FOR_RESULT = "for_result";

    private MapView mapView;
    private StoreOverlay mStoreOverlay;
    private ListView mListView;

    private CarFinderApplication mApp;

    private StoreItem mStoreItem;
    private CarItem mCarItem;
    private User mUserItem;
    private ContentResolver cr;
    private PriceAdapter mPriceAdapter;
    private StoreService<StoreItem> storeService;
    private PriceService<PriceItem> priceService;

    /**
     * Separate from storeService: this one fetches the return-city store list over the network,
     * while storeService only looks stores up by id while building the price list.
     */
    private StoreService<StoreItem> mStoreService;
    private StoreAdapter mAdapter;
    private CarStoreListAdapter mListAdapter;
    private StoreListAdapter mStoreListAdapter;

    /**
     * Cursor over the favorites rows for the current car; it is closed before each new query, so
     * at most one is open at a time.
     */
    private Cursor mCarCur;
    private Button saveFav;

    /**
     * Ids handed back by the services; onHttpDownLoadDone compares against them to tell which
     * request finished, and -1 means none was issued.
     */
    private int mGetPriceListTaskID = -1;
    private int mGetStoreListTaskID = -1;

    private boolean mIsForResult = false;

    private CityItem mCityItem;
    private CityItem mRentCity;
    private GeoPoint mCurrentPoint;
    
    /**
     * Starts the price-list mode; FOR_RESULT is absent, so initData reads false.
     */
    public static void launch(Activity from) {
        Intent in = new Intent(from, CarStoreActivity.class);
        from.startActivity(in);
    }

    /**
     * taskID becomes the request code, which the caller gets back together with RESULT_OK once a
     * store is picked.
     */
    public static void launchForResult(Activity from, int taskID) {
        Intent in = new Intent(from, CarStoreActivity.class);
        in.putExtra(FOR_RESULT, true);
        from.startActivityForResult(in, taskID);
    }

    @Override
    public void onResume() {
        // Queries again on every resume, so the favorite icon follows the provider's current state
        // even if the row changed while this screen was paused.
        if (mCarItem != null) {
            if (mCarCur != null) mCarCur.close();
            mCarCur = cr.query(FavoritesProvider.CAR_URI, null, "id=?", new String[] { mCarItem.getId()}, null);
        }
        if (mCarCur != null && mCarCur.getCount() > 0) {
            saveFav.setBackgroundResource(R.drawable.favorite_saved);
        } else {
            saveFav.setBackgroundResource(R.drawable.favorite_normal);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_store);
        mApp = (CarFinderApplication) getApplication();
        initView();
        // The loading indicator is hidden only in onHttpDownLoadDone, whatever the result.
        showLoading();
    }

    private void initView() {
        // initData must run first, because the title, the list adapter type, the map centre and
        // the request choice all depend on the mode flag and items it loads.
        initData();
        TextView title = (TextView) findViewById(R.id.head_title);
        if(mCarItem != null && mCarItem.getName() != null){
            title.setText(mCarItem.getName());
        }else{
            title.setText(getString(R.string.title_store_list));
        }
        initListView();
        // The map is centred on mCurrentPoint from initData; the adapters created just before hold
        // a null mAdapter until resetList supplies data.
        initMapView();
        // Exactly one request is issued per instance, and its kind depends on the mode.
        if (mIsForResult) {
            getStoreList();
        } else {
            getStorePriceList();
        }

        saveFav = (Button) findViewById(R.id.button_add_favorite);
        saveFav.setOnClickListener(this);
    }

    private void initMapView() {
        mapView = (MapView) findViewById(R.id.car_store_map);
        mapView.setSatellite(false);
        mapView.setStreetView(false);
        mapView.setTraffic(false);
        mapView.setBuiltInZoomControls(true);
        mapView.getController().setCenter(mCurrentPoint);
    }

    private void initListView() {
        mListView = (ListView) findViewById(R.id.store_detail_list);
        if (!mIsForResult) {
            mListAdapter = new CarStoreListAdapter(this,mAdapter);
            mListAdapter.setListener(this);
            mListView.setAdapter(mListAdapter);
        } else {
            mStoreListAdapter = new StoreListAdapter(this,mAdapter);
            mStoreListAdapter.setListener(this);
            mStoreListAdapter.setShowButton(true);
            mListView.setAdapter(mStoreListAdapter);
        }
        mListView.setOnItemClickListener(this);
    }

    private void initData() {
        // Defaults to false when the activity was started through launch().
        mIsForResult = getIntent().getBooleanExtra(FOR_RESULT, false);

        mCarItem = mApp.getCarItem();
        mUserItem = mApp.getLoginUser();
        mStoreItem = mApp.getReturnStoreItem();
        mRentCity = mApp.getRentCity();

        // Picking mode centres on the destination and searches the return city; the default mode
        // uses the rent city for both.
        if (mIsForResult) {
            mCityItem = mApp.getReturnCity();
            mCurrentPoint = mApp.getDestGeo();
        } else {
            mCityItem = mApp.getRentCity();
            mCurrentPoint = mApp.getRentCityGeo();
        }
        cr = getContentResolver();
        mApp.addActivityToStack(this);
    }

    /**
     * Requests prices for the car in the current city between the application's rent and return
     * times; with no city, no request is sent and mGetPriceListTaskID stays -1.
     */
    private void getStorePriceList() {
        if (priceService == null)
            priceService = ((PriceService) ServiceFactory.instant()
                    .createService(IService.PRICE));

        if (mCityItem != null) {
            CFStoreListByCarModelParams param = new CFStoreListByCarModelParams(
                    mCarItem.getId(), mCityItem.getId(), mApp
                            .getStringRentTime(), mApp.getStringReturnTime());
            mGetPriceListTaskID = priceService.getDataFromService(param, this,
                    null);
        }

    }

    private void getStoreList() {
        if (mStoreService == null) {
            mStoreService = ((StoreService) ServiceFactory.instant()
                    .createService(IService.STORE));
        }
        // Stays null when no user is logged in, and is passed to the params as is.
        String mUserId = null;
        if (mUserItem != null) {
            mUserId = mUserItem.getId();
        }
        // Without a city id there is nothing to query, so the user is asked to choose cities and
        // the screen closes.
        if(mCityItem != null && mCityItem.getId() != null){
            mGetStoreListTaskID = mStoreService.getDataFromService(
                    new CFStoreListParams(mUserId, mCityItem.getId()), this, null);
       
        }else{
            Toast.makeText(this, getString(R.string.title_choose_rent_return_city), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // List position equals the overlay index, because both the list and the overlay are filled
        // from the same mAdapter.
        mStoreOverlay.onTap(position);
        Adapter adapter = parent.getAdapter();
        // Which adapter is attached depends on the mode, so the type check picks the one in use.
        if (adapter instanceof StoreListAdapter) {
            ((StoreListAdapter) adapter).setSelectedPosition(position);
            ((StoreListAdapter) adapter).notifyDataSetChanged();
        } else if (adapter instanceof CarStoreListAdapter) {
            ((CarStoreListAdapter) adapter).setSelectedPosition(position);
            ((CarStoreListAdapter) adapter).notifyDataSetChanged();
        }
        mListView.setSelection(position);
    }

    private void getPriceListFailed() {

    }

    private void getPriceListEnd() {
        // Built fresh each time, so a repeated download does not append to earlier stores.
        mAdapter = new StoreAdapter();

        storeService = (StoreService) ServiceFactory.instant().createService(
                IService.STORE);

        for (int i = 0; i < mPriceAdapter.size(); i++) {
            PriceItem item = mPriceAdapter.get(i);

            StoreItem storeItem = null;

            // Store details come from the in-memory cache when the application reports it ready,
            // otherwise from the database; a price whose store is found in neither is skipped.
            if (!mApp.isStoreInRamOK())
                storeItem = storeService.getStoreByIdFromDB(item.getStoreId());
            else {
                storeItem = mApp.getStoreInRamById(item.getStoreId());
            }

            // Example: a store stored at latitude 0, longitude 0 fails the lat < 4 check and gets
            // the rent city's coordinates; the StoreItem object itself is changed.
            if (storeItem != null) {
                // 坐标超出国内范围时，改用租车城市的坐标
                if((storeItem.getLatAsDouble() > 53 || storeItem.getLatAsDouble() < 4 || storeItem
                        .getLonAsDouble() > 135 || storeItem.getLonAsDouble() < 73) 
                        && mRentCity!=null ){
                    storeItem.setLatitude(mRentCity.getLatitude());
                    storeItem.setLongitude(mRentCity.getLongitude());
                   
                }
                mAdapter.add(storeItem);
            }
        }

        // List and map are refreshed only when there is data; otherwise only the no-content tip is
        // shown.
        if (mAdapter.size() > 0) {
            resetList();
            resetMap();
            findViewById(R.id.store_car_list_no_content_tip).setVisibility(View.GONE);
        } else {
            findViewById(R.id.store_car_list_no_content_tip).setVisibility(View.VISIBLE);
        }
    }

    public void resetMap() {
        // Clears every overlay first, so repeated resets do not stack markers.
        mapView.getOverlays().clear();
        mStoreOverlay = new StoreOverlay(
                CarStoreActivity.this,
                new BitmapDrawable(BitmapFactory.decodeResource(getResources(),
                        R.drawable.zhi_zhun_icon)));
        mStoreOverlay.setDrawFocusedItem(true);
        mStoreOverlay.setData(mAdapter);
        mStoreOverlay
                .setOnClickItemListener(new StoreOverlay.OnClickOverlayListener() {
                    @Override
                    public void onClickItem(GeoPoint point, StoreItem data,
                            boolean isFocus) {
                        // A tap with isFocus true centres the map and selects the matching row;
                        // any other tap chooses the store, with the same outcome as the row's
                        // goto_next button.
                        if (isFocus) {
                            mapView.getController().animateTo(point);
                            List<StoreItem> list = mAdapter.getList();
                            for (int i = 0; i < list.size(); i++) {
                                // Matches by store id rather than overlay index to find the row.
                                if (list.get(i).getId().equals(data.getId())) {
                                    if (!mIsForResult) {
                                        mListAdapter.setSelectedPosition(i);
                                        mListAdapter.notifyDataSetChanged();
                                    } else {
                                        mStoreListAdapter.setSelectedPosition(i);
                                        mStoreListAdapter.notifyDataSetChanged();
                                    }
                                    mListView.setSelection(i);
                                    break;
                                }
                            }
                        } else {
                            if (!mIsForResult) {
                                mApp.setStoreItem(data);
                                gotoCarDetail();
                            } else {
                                mApp.setReturnStoreItem(data);
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    }
                });
        mapView.getOverlays().add(mStoreOverlay);
        // With no store the map stays where it is.
        if (mAdapter.size() > 0) {
            // Pans to the first store; in picking mode the list was sorted first, so this is the
            // store nearest mCurrentPoint.
            StoreItem store = mAdapter.get(0);
            GeoPoint mAniGeo = new GeoPoint(
                    (int) (store.getLatAsDouble() * 1E6), (int) (store
                            .getLonAsDouble() * 1E6));
            mapView.getController().animateTo(mAniGeo);
        }
        // setZoomLevel then animates to the city point of the active mode, so the final centre is
        // the city rather than the first store.
        if (mIsForResult) {
            setZoomLevel(mApp.getReturnCityGeo());
        } else {
            setZoomLevel(mApp.getRentCityGeo());
        }
    }

    private void setZoomLevel(GeoPoint point) {
        setZoomLevel(point, true);
    }

    /**
     * Chooses a square zoom span that covers every located store around point; with no point the
     * fixed level 14 is used, and with no adapter level 7.
     */
    private void setZoomLevel(GeoPoint point, boolean moveToCenter) {
        if (point == null) {
            mapView.getController().setZoom(14);
        } else if (mAdapter == null) {
            mapView.getController().setZoom(7);
        } else {
            // Extremes start at opposite limits, so the first counted store sets both bounds.
            int MaxLat = Integer.MIN_VALUE;
            int MinLat = Integer.MAX_VALUE;
            int MaxLon = Integer.MIN_VALUE;
            int MinLon = Integer.MAX_VALUE;

            double spanAdjust = 0.8;

            int centerLat = point.getLatitudeE6();
            int centerLon = point.getLongitudeE6();

            int size = mAdapter.size();

            for (int i = 0; i < size; i++) {
                StoreItem d = mAdapter.get(i);
                // A latitude string of "0" is treated as an unknown location and kept out of the
                // span.
                if (!d.getLatitude().equals("0")) {
                    int lat = (int) (d.getLatAsDouble() * 1e6);
                    int lon = (int) (d.getLonAsDouble() * 1e6);

                    // Offsets from the centre, in microdegrees like GeoPoint's E6 values.
                    lat = lat - centerLat;
                    lon = lon - centerLon;

                    if (lat > MaxLat) {
                        MaxLat = lat;
                    }
                    if (lon > MaxLon)
                        MaxLon = lon;
                    if (lat < MinLat)
                        MinLat = lat;
                    if (lon < MinLon)
                        MinLon = lon;
                }
            }

            // Example: latitude offsets 100000 and 300000 are both north, giving 300000 * 2 =
            // 600000 with spanAdjust 0.6; offsets -100000 and 300000 give 400000 with the default
            // 0.8.
            if ((MaxLat > 0 && MinLat > 0) || (MaxLat < 0 && MinLat < 0)) {
                // 如果纬度差同号，取绝对值最大者
                if (MaxLat > 0) {
                    MaxLat = Math.abs(MaxLat);
                } else {
                    MaxLat = Math.abs(MinLat);
                }

                // 放大一倍，防止屏幕太窄，点需要拖拽才能看到
                MaxLat = MaxLat * 2;

                // 缩放倍数删减一些
                spanAdjust = 0.6;
            } else {
                // 两纬度差正负不等，取两者之差值
                MaxLat = MaxLat - MinLat;
            }

            // If either axis is one-sided, spanAdjust drops to 0.6 for both axes, since it is
            // shared.
            if ((MaxLon > 0 && MinLon > 0) || (MaxLon < 0 && MinLon < 0)) {
                // 经度差同号，取绝对值最大者
                if (MaxLon > 0) {
                    MaxLon = Math.abs(MaxLon);
                } else {
                    MaxLon = Math.abs(MinLon);
                }

                // 放大一倍，防止屏幕太窄，点需要拖拽才能看到
                MaxLon = MaxLon * 2;

                // 缩放倍数删减一些
                spanAdjust = 0.6;
            } else {
                // 两经度差正负不等，取两者之差值
                MaxLon = MaxLon - MinLon;
            }

            // 选择大的一个范围值，防止另一范围将所有标注点欠缺
            if (MaxLat > MaxLon) {
                MaxLon = MaxLat;
            } else {
                MaxLat = MaxLon;
            }

            // The same value is passed for both spans; for example, 600000 * 0.6 zooms to 360000
            // microdegrees in each direction.
            mapView.getController().zoomToSpan((int) (MaxLat * spanAdjust),
                    (int) (MaxLat * spanAdjust));

            if (moveToCenter) {
                // 移动到中心点
                mapView.getController().animateTo(point);
            }
        }
    }

    /**
     * Gives mAdapter to whichever list adapter the mode uses; only the price-mode list also
     * receives the price data.
     */
    public void resetList() {
        if(!mIsForResult){
            mListAdapter.setData(mAdapter);
            mListAdapter.setPriceAdapter(mPriceAdapter);
            mListAdapter.notifyDataSetChanged();
        }else{
            mStoreListAdapter.setData(mAdapter);
            mStoreListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
        // Hides loading before any branching, so it disappears on success and failure alike.
        endLoading();
        // A callback whose id matches neither stored task id is ignored.
        if (taskId == mGetPriceListTaskID) {
            if ("Success".equals(result)) {
                // Only the first adapter in the service's download data is used.
                mPriceAdapter = priceService
                        .getDownloadAdapterData().get(0);
                if (mPriceAdapter != null) {
                    getPriceListEnd();
                } else {
                    getPriceListFailed();
                }
            } else {
                getPriceListFailed();
            }
        } else if (taskId == mGetStoreListTaskID) {
            if ("Success".equals(result)) {
                mAdapter = mStoreService
                        .getDownloadAdapterData().get(0);
                if (mAdapter != null) {
                    // Keeps only stores whose vendor id equals that of the return store already
                    // set in the application, so a return store must exist before launch; stores
                    // with a null vendor id are dropped.
                    if (mIsForResult) {
                        StoreAdapter temp = new StoreAdapter();
                        String venderId = mStoreItem.getVendorId();
                        for (int i = 0; i < mAdapter.size(); i++) {
                            StoreItem s = mAdapter.get(i);
                            if (s.getVendorId() != null
                                    && s.getVendorId().equals(venderId)) {
                                temp.add(s);
                            }
                        }
                        mAdapter = temp;
                    }
                    // Sorting happens before list and map are filled, so row order, overlay order
                    // and the first-store pan agree.
                    sortByDistance(mCurrentPoint);
                    resetList();
                    resetMap();
                } else {
                    getStoreListFailed();
                }
            } else {
                getStoreListFailed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_add_favorite:
            // Queries again at click time instead of reusing the cursor from onResume, so the
            // toggle acts on the provider's current state.
            if (mCarCur != null) mCarCur.close();
            mCarCur = cr.query(FavoritesProvider.CAR_URI, null, "id=?",new String[] { mCarItem.getId() }, null);
            // An existing row is deleted and a missing one is saved, so each click flips the
            // favorite state and its icon.
            if (mCarCur != null && mCarCur.getCount() > 0) {
                cr.delete(FavoritesProvider.CAR_URI, "id=?", new String[] { mCarItem.getId() });
                saveFav.setBackgroundResource(R.drawable.favorite_normal);
                Toast.makeText(this, R.string.title_removed_from_fav, Toast.LENGTH_SHORT).show();
            } else {
                StringUtils.saveCarFav(cr, mCarCur, mCarItem);
                saveFav.setBackgroundResource(R.drawable.favorite_saved);
                Toast.makeText(this, R.string.title_already_save_to_fav, Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.goto_next:
            // Expects the clicked view's tag to hold the StoreItem of its row.
            StoreItem storeItem = (StoreItem) v.getTag();
            if (mIsForResult) {
                mApp.setReturnStoreItem(storeItem);
                setResult(RESULT_OK);
                finish();
            } else {
                mApp.setStoreItem(storeItem);
                // Same navigation as gotoCarDetail, which the map overlay uses.
                CarModelDetailActivity.launch(this);
            }
            break;
        default:
            break;
        }
    }

    private void gotoCarDetail() {
        CarModelDetailActivity.launch(this);
    }

    /**
     * Sorts the list returned by getList ascending by getDistance2Dest parsed as a double, so
     * "1.5" comes before "12"; a non-numeric distance makes parseDouble throw
     * NumberFormatException.
     */
    private void sortByDistance(final GeoPoint dest) {
        Comparator<StoreItem> comparator = new Comparator<StoreItem>() {

            @Override
            public int compare(StoreItem object1, StoreItem object2) {
                return Double.compare(Double.parseDouble(object1
                        .getDistance2Dest(dest)), Double
                        .parseDouble(object2.getDistance2Dest(dest)));
            }
        };
        List<StoreItem> list = mAdapter.getList();
        Collections.sort(list, comparator);
        // Coordinates are replaced only after sorting, so the order still reflects each store's
        // own reported position.
        for(StoreItem s :list){
            if(s!=null){
                // 坐标超出国内范围时，改用租车城市的坐标
                if((s.getLatAsDouble() > 53 || s.getLatAsDouble() < 4 || s
                        .getLonAsDouble() > 135 || s.getLonAsDouble() < 73) 
                        && mRentCity!=null ){
                    s.setLatitude(mRentCity.getLatitude());
                    s.setLongitude(mRentCity.getLongitude());
                   
                }
            }
        }
    }

    /**
     * Shows the adapter's error description when an adapter exists; with a null adapter the
     * failure passes without a message.
     */
    private void getStoreListFailed() {
        if (mAdapter != null) {
            Toast.makeText(this, mAdapter.getErrorDescription(), Toast.LENGTH_LONG)
                    .show();
        }

    }
}
