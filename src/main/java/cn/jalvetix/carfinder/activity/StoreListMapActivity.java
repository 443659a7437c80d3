/*
 * Shows the rental stores of the chosen rent city both as a list and as pins on a map, and lets
 * the user move the destination (by long press, typed address or voice phrase) so stores can be
 * re-sorted by distance to it. onCreate copies shared state from the application object, builds
 * both views, then sends a store request and an activity request whose replies come back through
 * onHttpDownLoadDone, told apart by the task ids the requests returned. A successful store reply
 * is cached unless a saved search is active, then sorted by distance, optionally filtered by that
 * search, and handed to the list adapter and the map overlays. The activity reply fills the tip
 * flipper, and recognized voice phrases are offered in a chooser that fills the search bar.
 */
package cn.jalvetix.carfinder.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.jalvetix.carfinder.CarFinderApplication;
import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.map.IndicatorOverlay;
import cn.jalvetix.carfinder.map.StoreOverlay;
import cn.jalvetix.carfinder.model.DBManager;
import cn.jalvetix.carfinder.model.NetworkManager;
import cn.jalvetix.carfinder.model.adapter.StoreListAdapter;
import cn.jalvetix.carfinder.model.item.ActivityItem;
import cn.jalvetix.carfinder.model.item.CityItem;
import cn.jalvetix.carfinder.model.item.SearchItem;
import cn.jalvetix.carfinder.model.item.StoreItem;
import cn.jalvetix.carfinder.model.item.User;
import cn.jalvetix.carfinder.model.param.CFActivityListParams;
import cn.jalvetix.carfinder.model.param.CFStoreListParams;
import cn.jalvetix.carfinder.model.parser.adapter.ActivityAdapter;
import cn.jalvetix.carfinder.model.parser.adapter.StoreAdapter;
import cn.jalvetix.carfinder.service.ActivityService;
import cn.jalvetix.carfinder.service.IService;
import cn.jalvetix.carfinder.service.ServiceFactory;
import cn.jalvetix.carfinder.service.StoreService;
import cn.jalvetix.carfinder.widget.VoiceDialog;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.common.util.google.openAPI.GeoCoding;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;
import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.MapView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements list-click, overlay-click, download, view-click and recognizer callbacks itself, so
 * every event lands back in this one instance and works on the same fields.
 */
public class StoreListMapActivity extends BaseMapActivity implements
        AdapterView.OnItemClickListener, StoreOverlay.OnClickOverlayListener,
        NetworkManager.OnHttpDownloadListener, View.OnClickListener, RecognizerDialogListener {
    private final String tag = "StoreListMapActivity";
    
    /**
     * Engine value that makes showIatDialog read the default province and city resources.
     */
    public static final String ENGINE_POI = "poi";

    private StoreService<StoreItem> mStoreService;
    
    /* view */
    private RelativeLayout mSearchLayout;
    private Button showStoreList;
    private Button showStoreMap;
    private View mListModeView;
    private View mMapModeView;

    /**
     * Tracks which of the two views is showing; only gotoStoreMapMode and gotoStoreListMode change
     * it. onClick reads it to toggle the search layout and to pass to SearchStoreActivity, and
     * handler message 1 reads it to restore the mode after a rebuild.
     */
    private boolean mIsCurrentMapMode = false;

    /* data */
    private User mUserItem;
    /**
     * If this is null or has no id, getStoreList finishes the activity; gotoStoreCarList and
     * gotoCarModel read its id without a check.
     */
    private CityItem mRentCity = null;
    private Calendar mRentCalendar;
    private Calendar mReturnCalendar;

    private CarFinderApplication mApp;
    private StoreListAdapter mListAdapter;
    /**
     * Null until the first store reply, then replaced on each reply. The list adapter, the store
     * overlay, setZoomLevel and sortByDistance all read this one object.
     */
    private StoreAdapter mStoreAdapter;

    /**
     * Stays -1 until a request is sent; onHttpDownLoadDone compares incoming task ids against it.
     */
    private int mGetStoreListTaskID = -1;

    /* list group */
    private ListView mListView;

    /* map group */
    private MapView mapView;
    private StoreOverlay mStoreOverlay;
    private IndicatorOverlay mDestOverlay;
    private IndicatorOverlay mCurrentOverlay;
    private EditText searchBar;
    /**
     * Starts as the application's current position, but a geocoded search or a destination change
     * sets it to the new destination, so resetMap and later searches use that point.
     */
    private GeoPoint mCurrentPoint;
    private GeoPoint mDestPoint;

    /* temp */
    private SearchItem mSearchItem;

    /* activity */
    private ViewFlipper mActivityFlipper;
    private ActivityService<ActivityItem> activityService;
    private ActivityAdapter mActivityAdapter;

    /**
     * Matched against the task id in onHttpDownLoadDone to route the activity reply.
     */
    private int mGetActivityListTaskID = -1;

    //讯飞语音相关
    private VoiceDialog iatDialog;
    /**
     * Recreated for each voice session in showIatDialog, filled by onResults and read by onEnd.
     */
    private ArrayList<String> voiceResult;
    
    /**
     * 最多显示的搜索结果
     */
    private final int MAX_SEARCH_RESULTS = 5;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are built before either request goes out, because the reply handlers use
        // mListAdapter, mapView, mSearchLayout and the flipper.
        setContentView(R.layout.store);
        mApp = (CarFinderApplication) getApplication();

        initView();
        getStoreList();
        getActivityList();
        showLoading();
    }

    private void initView() {
        // Must run first: initListView, initMapView and the mode choice below all read the fields
        // it copies from the application.
        initData();

        Button searchStore = (Button) findViewById(R.id.search_store);
        searchStore.setOnClickListener(this);

        showStoreList = (Button) findViewById(R.id.show_store_list);
        showStoreList.setOnClickListener(this);

        showStoreMap = (Button) findViewById(R.id.show_store_map);
        showStoreMap.setOnClickListener(this);

        mListModeView = findViewById(R.id.store_list_layout);
        mMapModeView = findViewById(R.id.store_map_layout);

        mActivityFlipper = (ViewFlipper) findViewById(R.id.viewFlipper_tip_set_dest);
        mActivityFlipper.setInAnimation(this, R.anim.push_up_in);
        mActivityFlipper.setOutAnimation(this, R.anim.push_up_out);

        // The list and map views are set up before a mode is chosen, since the mode methods change
        // mListModeView, mMapModeView and the two toggle buttons.
        findViewById(R.id.show_search_layout_button).setOnClickListener(
                this);
        initListView();
        initMapView();

        //如果返回时使用搜索条件则直接进入列表模式，否则都进入地图模式
        if (mSearchItem != null && mSearchItem.getIsUseSearch() && !mSearchItem.mIsMapMode) {
            gotoStoreListMode();
        } else {
            gotoStoreMapMode();
        }

        String currentCity = mApp.getLocatedCity();
        // 当前城市不同时，不提供当前地理按钮（只有租车点与当前城市相同时提供当前地理按钮）
        if (mApp.getIsLocateSuccess() && currentCity != null
                && mRentCity != null && currentCity.equals(mRentCity.getName())) {
            findViewById(R.id.current_button).setEnabled(true);
        } else {
            findViewById(R.id.current_button).setEnabled(false);
        }
    }
    
    /**
     * 初始化列表模式
     */
    private void initListView() {
        // On the onCreate path mStoreAdapter is still null here; resetList hands the downloaded
        // adapter over once the store reply arrives.
        mListAdapter = new StoreListAdapter(this, mStoreAdapter);
        mListAdapter.setGeoPoint(mDestPoint);
        mListView = (ListView) mListModeView.findViewById(R.id.store_list);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
    }

    /**
     * 初始化地图模式
     */
    private void initMapView() {
        mapView = (MapView) mMapModeView.findViewById(R.id.map_mapbar);

        mapView.setSatellite(false);
        mapView.setStreetView(false);
        mapView.setTraffic(false);
        mapView.setBuiltInZoomControls(true);

        // 命令移动到目的地
        mapView.getController().setCenter(mDestPoint);

        // 目的地
        mDestOverlay = new IndicatorOverlay(getResources().getDrawable(R.drawable.pin), this);
        mDestOverlay.setDrawFocusedItem(true);
        mDestOverlay.setData(mApp.getDestGeo());
        mDestOverlay.setChangable(true);
        mDestOverlay.setOnLongPressHandler(mSetNewDestHandler);

        // 当前位置
        mCurrentOverlay = new IndicatorOverlay(getResources().getDrawable(
                R.drawable.maps_indicator_current_position), this);
        mCurrentOverlay.setData(mApp.getCurrentGeo());

        Button allCarButton = (Button) mMapModeView.findViewById(R.id.all_car_model);
        allCarButton.setOnClickListener(this);
        Button search = (Button) mMapModeView.findViewById(R.id.search_button);
        search.setOnClickListener(this);
        TextView clear_search = (TextView) mMapModeView.findViewById(R.id.clear_edit);
        clear_search.setOnClickListener(this);
        searchBar = (EditText) mMapModeView.findViewById(R.id.searchbar);

        // Looked up from the activity root rather than from the map view, unlike the controls
        // above.
        mSearchLayout = (RelativeLayout) findViewById(R.id.search_layout);

        mMapModeView.findViewById(R.id.destination).setOnClickListener(this);
        mMapModeView.findViewById(R.id.current_button).setOnClickListener(this);
        mMapModeView.findViewById(R.id.current_button).setOnClickListener(this);
        mMapModeView.findViewById(R.id.voice_search).setOnClickListener(this);

        // The dialog gets the application id from resources; this activity receives its onResults
        // and onEnd calls.
        iatDialog = new VoiceDialog(StoreListMapActivity.this, "appid=" + getString(R.string.app_id));
        iatDialog.setListener(this);
    }

    private void initData() {
        mUserItem = mApp.getLoginUser();
        mRentCity = mApp.getRentCity();
        mRentCalendar = mApp.getRentCalendar();
        mReturnCalendar = mApp.getReturnCalendar();
        mCurrentPoint = mApp.getCurrentGeo();
        mDestPoint = mApp.getDestGeo();
        mSearchItem = mApp.getSearchItem();

        // Records this activity in the application's activity stack.
        mApp.addActivityToStack(this);
    }

    private void getStoreList() {
        // The service is created on first use and reused; the cast to StoreService is unchecked.
        if (mStoreService == null) {
            mStoreService = (StoreService<StoreItem>) ServiceFactory.instant()
                    .createService(IService.STORE);
        }
        String mUserId = null;
        if (mUserItem != null) {
            mUserId = mUserItem.getId();
        }
        // Without a rent city id no request is sent: the user sees a toast and the activity
        // finishes, so mGetStoreListTaskID stays -1.
        if (mRentCity == null || mRentCity.getId() == null) {
            Toast.makeText(this, getString(R.string.title_choose_rent_return_city), Toast.LENGTH_LONG).show();
            finish();
        } else {
            // mUserId is null when nobody is logged in; the request is still sent with the rent
            // city id.
            CFStoreListParams getStoresParams = new CFStoreListParams(mUserId, mRentCity.getId());
            mGetStoreListTaskID = mStoreService.getDataFromService(getStoresParams, this, null);
        }
    }

    private void getActivityList() {
        /* 重置活动 */
        mApp.setActivityItem(null);

        if (activityService == null) {
            activityService = (ActivityService<ActivityItem>) ServiceFactory.instant()
                    .createService(IService.ACTIVITY);
        }
        // The literal arguments go through as they stand; only the rent and return times come from
        // the application, as strings.
        CFActivityListParams param = new CFActivityListParams("1", "1",
                "0", mApp.getStringRentTime(), mApp.getStringReturnTime(),
                "0");
        mGetActivityListTaskID = activityService.getDataFromService(param, this, null);
    }

    private void getStoreListFailed() {
        // An error shows only when an adapter exists; on a failed first load mStoreAdapter is
        // still null and nothing is shown.
        if (mStoreAdapter != null) {
            Toast.makeText(this, mStoreAdapter.getErrorDescription(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position maps straight to the list adapter's item; the store is recorded in the
        // application after the car list launch call.
        StoreItem mStore = mListAdapter.getItem(position);
        gotoStoreCarList(mStore);
        mApp.setStoreItem(mStore);
    }

    @Override
    public void onClickItem(GeoPoint gp, StoreItem data, boolean isFocused) {
        if (isFocused) {
            mapView.getController().animateTo(gp);
        } else {
            gotoStoreCarList(data);
        }
    }

    private void gotoStoreMapMode() {
        // Shows the map view, hides the list, and swaps the two toggle backgrounds so the map half
        // looks pressed.
        mIsCurrentMapMode = true;
        mMapModeView.setVisibility(View.VISIBLE);
        mListModeView.setVisibility(View.GONE);
        showStoreList.setBackgroundResource(R.drawable.left_normal);
        showStoreMap.setBackgroundResource(R.drawable.right_down);
    }

    private void gotoStoreListMode() {
        mIsCurrentMapMode = false;
        mListModeView.setVisibility(View.VISIBLE);
        mMapModeView.setVisibility(View.GONE);
        showStoreList.setBackgroundResource(R.drawable.left_down);
        showStoreMap.setBackgroundResource(R.drawable.right_normal);
    }

    private void resetList() {
        // Distances in the list are measured from the application's destination, so a destination
        // change followed by resetList re-labels every row.
        mListAdapter.setData(mStoreAdapter);
        mListAdapter.setGeoPoint(mApp.getDestGeo());
        mListAdapter.notifyDataSetChanged();
    }

    private void resetMap() {
        // Removes every overlay and rebuilds them in this order: store pins, the current position
        // (only when location succeeded), then the destination. It then animates to mCurrentPoint
        // and zooms to fit the stores around the rent city.
        mapView.getOverlays().clear();
        mStoreOverlay = new StoreOverlay(this, new BitmapDrawable(BitmapFactory.decodeResource(
                this.getResources(), R.drawable.zhi_zhun_icon)));
        mStoreOverlay.setDrawFocusedItem(true);
        mStoreOverlay.setData(mStoreAdapter);
        mStoreOverlay.setOnClickItemListener(new StoreOverlay.OnClickOverlayListener() {
            @Override
            public void onClickItem(GeoPoint gp, StoreItem data, boolean isFocused) {
                if (isFocused) {
                    mapView.getController().animateTo(gp);
                } else {
                    mApp.setStoreItem(data);
                    gotoStoreCarList(data);
                }
            }
        });
        mapView.getOverlays().add(mStoreOverlay);

        if (mApp.getIsLocateSuccess()) {
            mapView.getOverlays().add(mCurrentOverlay);
        }
        mapView.getOverlays().add(mDestOverlay);
        mapView.getController().animateTo(mCurrentPoint);
        setZoomLevel(mApp.getRentCityGeo());
    }

    private void setZoomLevel(GeoPoint pRentGeo) {
        setZoomLevel(pRentGeo, true);
    }

    /**
     * Chooses the zoom from the stores' spread around the rent city point; with isAnimate false it
     * zooms without recentering.
     */
    private void setZoomLevel(GeoPoint pRentGeo, boolean isAnimate) {
        // No rent city point gives zoom 14; a point but no stores gives zoom 7.
        if (pRentGeo == null) {
            mapView.getController().setZoom(14);
        } else if (mStoreAdapter == null || mStoreAdapter.size() == 0) {
            mapView.getController().setZoom(7);
        } else {
            // Offsets are in microdegrees from the rent city point. 0.8 scales a span that
            // straddles the center; 0.6 is used once either axis has every store on one side, and
            // it then stays 0.6 for the other axis too.
            double spanAdjust = 0.8;
            int MaxLat = Integer.MIN_VALUE;
            int MinLat = Integer.MAX_VALUE;
            int MaxLon = Integer.MIN_VALUE;
            int MinLon = Integer.MAX_VALUE;
            int centerLat = pRentGeo.getLatitudeE6();
            int centerLon = pRentGeo.getLongitudeE6();
            int size = mStoreAdapter.size();
            for (int i = 0; i < size; i++) {
                StoreItem d = mStoreAdapter.get(i);
                // Stores whose latitude string is "0" are left out of the spread.
                if (!d.getLatitude().equals("0")) {
                    int lat = (int) (d.getLatAsDouble() * 1E6);
                    int lon = (int) (d.getLonAsDouble() * 1E6);
                    lat -= centerLat;
                    lon -= centerLon;
                    if (lat > MaxLat)
                        MaxLat = lat;
                    if (lon > MaxLon)
                        MaxLon = lon;
                    if (lat < MinLat)
                        MinLat = lat;
                    if (lon < MinLon)
                        MinLon = lon;
                }
            }
            /** 处理在同一侧的情况 */
            if (MaxLat > 0 && MinLat > 0 || MaxLat < 0 && MinLat < 0) {
                spanAdjust = 0.6;
                if (MaxLat > 0) {
                    MaxLat = Math.abs(MaxLat);
                } else {
                    MaxLat = Math.abs(MinLat);
                }
                MaxLat = MaxLat * 2;
            } else {
                // Stores on both sides: the span is max minus min. Example: offsets -30000 and
                // 50000 give 80000, times 0.8 = 64000.
                MaxLat = MaxLat - MinLat;
            }
            if (MaxLon > 0 && MinLon > 0 || MaxLon < 0 && MinLon < 0) {
                spanAdjust = 0.6;
                if (MaxLon > 0) {
                    MaxLon = Math.abs(MaxLon);
                } else {
                    MaxLon = Math.abs(MinLon);
                }
                MaxLon = MaxLon * 2;
            } else {
                MaxLon = MaxLon - MinLon;
            }

            // The larger of the two spans is used for both latitude and longitude, so the view is
            // square around the center.
            if (MaxLat > MaxLon) {
                mapView.getController().zoomToSpan((int) (MaxLat * spanAdjust),
                        (int) (MaxLat * spanAdjust));
            } else {
                mapView.getController().zoomToSpan((int) (MaxLon * spanAdjust),
                        (int) (MaxLon * spanAdjust));
            }
            if (isAnimate) {
                mapView.getController().animateTo(pRentGeo);
            }
        }
    }

    private void gotoStoreCarList(StoreItem pStoreInfo) {
        // Opens the car model list for one store within the rent city.
        CarModelListActivity.launch(this, pStoreInfo.getId(), mRentCity.getId());
    }

    /**
     * 根据距离目的地的距离排序
     * 
     */
    private void sortByDistance(final GeoPoint dest) {
        // Distance strings are parsed as doubles, and a null distance counts as Double.MAX_VALUE.
        // Example: "1.2", null, "0.5" sort as 0.5, 1.2, null.
        Comparator<StoreItem> comparator = new Comparator<StoreItem>() {

            @Override
            public int compare(StoreItem object1, StoreItem object2) {
                // A store with no distance sorts last.
                String distance1 = object1.getDistance2Dest(dest);
                String distance2 = object2.getDistance2Dest(dest);
                return Double.compare(
                        distance1 == null ? Double.MAX_VALUE : Double.parseDouble(distance1),
                        distance2 == null ? Double.MAX_VALUE : Double.parseDouble(distance2));
            }
        };
        // Before the store list arrives there is nothing to sort.
        if (mStoreAdapter == null) {
            return;
        }

        // Collections.sort reorders the list returned by getList in place.
        List<StoreItem> list = mStoreAdapter.getList();

        Collections.sort(list, comparator);
        
        // After sorting, a store outside latitude 4 to 53 or longitude 73 to 135 gets the rent
        // city's coordinates (only when a rent city is set). Example: a store at 0, 0 is sorted by
        // its original distance, then moved to the rent city point. Because this runs after the
        // sort, its list position is unchanged.
        for (StoreItem s : list) {
            if (s != null && (s.getLatAsDouble() > 53 || s.getLatAsDouble() < 4
                    || s.getLonAsDouble() > 135 || s.getLonAsDouble() < 73)) {
                if (mRentCity != null) {
                    s.setLatitude(mRentCity.getLatitude());
                    s.setLongitude(mRentCity.getLongitude());
                }
            }
        }
    }

    private void getActivityListDataEnd() {
        // One text view per activity item goes into the flipper; flipping starts only with two or
        // more items, every 8000 ms.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        List<ActivityItem> mActivityList = mActivityAdapter.getList();
        if (mActivityList.size() > 0) {
            for (ActivityItem activityItem : mActivityList) {
                TextView view = (TextView) inflater.inflate(R.layout.activity_item_in_flipper, null);
                view.setText(activityItem.getDescription());
                mActivityFlipper.addView(view);
            }
            if (mActivityList.size() > 1) {
                mActivityFlipper.setFlipInterval(8000);
                mActivityFlipper.startFlipping();
            }
        }

        // Hides the soft keyboard and the search layout, as the no-activity branch in
        // onHttpDownLoadDone also does.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        mSearchLayout.setVisibility(View.GONE);
    }

    @Override
    public void onHttpDownLoadDone(int taskId, String result) {
        // Routes by task id; an id matching neither field is ignored. Loading ends as soon as the
        // store reply arrives, whatever its result.
        if (taskId == mGetStoreListTaskID) {
            endLoading();
            if ("Success".equals(result)) {
                // Only the first adapter from the service's downloaded data is used.
                mStoreAdapter = mStoreService.getDownloadAdapterData().get(0);
                if (mStoreAdapter != null) {
                    final List<StoreItem> listForSave = mStoreAdapter.getList();
                    // While a saved search is active, the reply is neither kept in memory nor
                    // written to the database.
                    if (mSearchItem == null || !mSearchItem.getIsUseSearch()) {
                        // 保存网络获取的数据
                        mApp.saveStoreListInRam(listForSave);
                        // The database is cleared and rewritten off the UI thread from a copy, since
                        // the list is sorted below. Each store is written one by one after the clear.
                        final List<StoreItem> listForDB = new ArrayList<StoreItem>(listForSave);
                        new Thread() {
                            public void run() {
                                DBManager.init(StoreListMapActivity.this);
                                mStoreService.clearDB();
                                for (StoreItem s : listForDB) {
                                    mStoreService.saveData2DB(s);
                                }
                            }
                        }.start();
                    }

                    // Sorting runs before filtering so the filtered list keeps distance order, and
                    // stores out of range are moved to the rent city point before the list and map
                    // are built.
                    sortByDistance(mDestPoint);

                    endLoading();

                    /* 从搜索页面返回时有用 */
                    if (mSearchItem != null && mSearchItem.getIsUseSearch()) {
                        // Filters the adapter's list down to matching stores and clears the
                        // use-search flag, so the next reply is unfiltered and cached again.
                        searchStore(mStoreAdapter);
                    }
                    // If nothing is left (for example, every store was filtered out), a toast asks
                    // the user to reset, and the list and map are not rebuilt.
                    if (mStoreAdapter != null && mStoreAdapter.size() > 0) {
                        resetList();
                        resetMap();
                    } else {
                        Toast.makeText(this,
                                R.string.title_search_car_store_fail_please_reset,
                                Toast.LENGTH_LONG)
                                .show();
                    }

                } else {
                    getStoreListFailed();
                }
            } else {
                getStoreListFailed();
            }
        } else if (taskId == mGetActivityListTaskID) {
            if ("Success".equals(result)) {
                // Flipper items are added only for a non-null adapter with code "0" and at least
                // one item; otherwise a single tip view is added. A non-success result adds
                // nothing.
                mActivityAdapter = activityService.getDownloadAdapterData().get(0);
                if (mActivityAdapter != null && mActivityAdapter.getCode().equals("0") && mActivityAdapter.size() > 0) {
                    getActivityListDataEnd();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null && getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    mSearchLayout.setVisibility(View.GONE);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    TextView view = (TextView) inflater.inflate(R.layout.activity_item_in_flipper, null);
                    view.setText(R.string.tip_set_dest);
                    mActivityFlipper.addView(view);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.show_search_layout_button:
            // In map mode the button toggles the search layout; in list mode it switches to map
            // mode and opens the layout.
            if (mIsCurrentMapMode) {
                if (mSearchLayout.isShown()) {
                    mSearchLayout.setVisibility(View.GONE);
                } else {
                    mSearchLayout.setVisibility(View.VISIBLE);
                }
            } else {
                gotoStoreMapMode();
                mSearchLayout.setVisibility(View.VISIBLE);
            }
            break;
        case R.id.search_store:
            // Passes the current mode flag to the search screen.
            SearchStoreActivity.launch(this, mIsCurrentMapMode);
            break;
        case R.id.show_store_list:
            gotoStoreListMode();
            break;
        case R.id.show_store_map:
            gotoStoreMapMode();
            break;
        case R.id.voice_search:
            showIatDialog();
            break;
        case R.id.search_button:
            // Hides the keyboard, geocodes the trimmed text, and hides the search layout even when
            // the search fails.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } 
            searchLocation(searchBar.getText().toString()
                    .trim());
            mSearchLayout.setVisibility(View.GONE);

            break;
        case R.id.clear_edit:
            searchBar.setText(null);
            break;
        case R.id.all_car_model:
            gotoCarModel();
            break;
        case R.id.current_button:
            // Recenters on the application's current position only when location succeeded;
            // otherwise a toast appears.
            if (mApp.getIsLocateSuccess()) {
                mapView.getController().animateTo(mApp.getCurrentGeo());
            } else {
                Toast.makeText(StoreListMapActivity.this,
                        R.string.title_replace_drive_get_current_point_fail,
                        Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.destination:
            // Recenters on the application's destination, which searches and long presses keep up
            // to date.
            mapView.getController().animateTo(mApp.getDestGeo());
            break;
        default:
            break;
        }
    }

    private void gotoCarModel() {
        // Passes no store id, only the rent city id.
        CarModelListActivity.launch(this, null, mRentCity.getId());
    }

    /**
     * A store is kept only if it passes all three checks. A keyword of "-1" skips the text check,
     * a vendor id of "-1" skips the vendor check, and progress 100 or a null store distance skips
     * the distance check. Example: keyword "East", vendor "-1", progress 50, limit "10": a store
     * named "East Gate" at "12.5" passes text and vendor, but 12.5 > 10 drops it.
     */
    private void searchStore(StoreAdapter adapter) {
        List<StoreItem> temp = new ArrayList<StoreItem>();
        List<StoreItem> mStoreList = adapter.getList();
        for (StoreItem s : mStoreList) {
            boolean isAdd = true;
            if (!"-1".equals(mSearchItem.getKeyWords())
                    && !s.getAddress().contains(mSearchItem.getKeyWords())
                    && !s.getVendorName().contains(mSearchItem.getKeyWords())
                    && !s.getName().contains(mSearchItem.getKeyWords())) {
                isAdd = false;
            } 
            if (!"-1".equals(mSearchItem.getVenderId())
                    && !s.getVendorId().equals(mSearchItem.getVenderId())) {
                isAdd = false;
            }
            if (100 != mSearchItem.getDistanceLimitProgress()
                    && s.getDistance2Dest(mDestPoint) != null
                    && Float.parseFloat(s.getDistance2Dest(mDestPoint)) > Float.parseFloat(mSearchItem.getDistanceLimitShow())) {
                isAdd = false;
            }
            if (isAdd) {
                temp.add(s);
            }
        }
        // The filtered list replaces the adapter's list, and the flag is cleared so the filter
        // runs only once.
        adapter.setList(temp);
        mSearchItem.setIsUseSearch(false);
    }

    /**
     * 通过地址搜索，搜索结果将会展示在地图上
     */
    private void searchLocation(String addr) {
        // An empty string is rejected before any geocoding is tried.
        if (addr.length() == 0) {
            Toast.makeText(this, R.string.tips_input_search_key_words, Toast.LENGTH_SHORT).show();
            return;
        }

        GeoCoding gc = new GeoCoding();
        try {
            List<Address> addressList = gc.getFromLocationName(addr);
            // A null or empty geocoding result shows the failure toast and leaves the destination
            // unchanged.
            if (addressList == null || addressList.size() <= 0) {
                Toast.makeText(this, R.string.tips_map_search_fail, Toast.LENGTH_SHORT).show();
                return;
            }
            
            //按距离当前地理位置的距离将搜索结果排序
            final double mCurrentLat = mCurrentPoint.getLatitudeE6() / 1E6;
            final double mCurrentLon = mCurrentPoint.getLongitudeE6() / 1E6;
            
            Comparator<Address> comparator = new Comparator<Address>() {
                
                @Override
                public int compare(Address object1, Address object2) {
                    return Double.compare(StringUtils.distanceBetween(
                                  object1.getLatitude(), object1.getLongitude(),
                                  mCurrentLat, mCurrentLon)
                              ,StringUtils.distanceBetween(
                                  object2.getLatitude(), object2.getLongitude(),
                                  mCurrentLat, mCurrentLon));
                }
            };
            
            Collections.sort(addressList, comparator);
            
            Address address = addressList.get(0);
            
            BigDecimal latBD = new BigDecimal(address.getLatitude());
            // Each coordinate is rounded up to six decimals and then narrowed to float. Example:
            // 31.2304567 becomes 31.230457; after float narrowing, the microdegree value can be
            // off in the last digit.
            float lat = latBD.setScale(6,BigDecimal.ROUND_CEILING).floatValue();
            BigDecimal lonBD = new BigDecimal(address.getLongitude());
            float lon = lonBD.setScale(6,BigDecimal.ROUND_CEILING).floatValue();
            GeoPoint mGeoPoint =new GeoPoint((int) (lat * 1E6),
                    (int) (lon * 1E6));
            mapView.getController().setZoom(14);
            mapView.getController().animateTo(mGeoPoint);
            
            // The nearest match becomes the destination in the overlay, the application and
            // mCurrentPoint; stores are re-sorted and the list is rebuilt, but the store pins are
            // not.
            mDestPoint = mGeoPoint;
            mDestOverlay.setData(mDestPoint);
            mApp.setDestGeo(mDestPoint);
            mCurrentPoint = mDestPoint;
            sortByDistance(mDestPoint);
            
            resetList();
        } catch (Exception e) {
            Toast.makeText(this, R.string.tips_map_search_fail, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }
    
    /**
     * Request code that onActivityResult checks for the platform recognizer result.
     */
    final int VOICE_RECOGNITION_REQUEST_CODE = 102;
    
    /**
     * Fire an intent to start the voice recognition activity.
     */
    private void startVoiceRecognitionActivity() {
        // Starts the platform speech recognizer with a free-form model; if the start throws, a
        // toast says voice input is unsupported.
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.title_speak_dest));
            startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
        } catch (Exception e) {
            Toast.makeText(this, R.string.tips_not_surport_voice_input, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful result for this request code is handled. The phrases are listed, and
        // picking one puts it, trimmed, into the search bar without running a search.
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
            // Offer the recognized phrases in a dialog
            ArrayList<String> matches = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (matches != null && matches.size() > 0) {
                final String[] res = new String[matches.size()];
                for (int i = 0; i < matches.size(); i++) {
                    res[i] = matches.get(i);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.title_voice_search_result))
                        .setItems(res, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                searchBar.setText(res[which].trim());
                                dialog.dismiss();
                            }
                        });
                AlertDialog ad1 = builder.create();
                ad1.show();
            }
        }

        // The superclass sees every result, handled here or not.
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    
    /**
     * Receives destination changes from the destination overlay, with a GeoPoint in msg.obj; what
     * values other than 0 and 1 are ignored.
     */
    Handler mSetNewDestHandler = new Handler() {
        public void handleMessage(Message msg) {
            
            switch (msg.what) {
            // Moves the destination, re-sorts stores by distance to it, recenters and rebuilds the
            // list; the store pins stay as they are.
            case 0:
                mDestPoint = (GeoPoint) msg.obj;
                mDestOverlay.setData(mDestPoint);
                mApp.setDestGeo(mDestPoint);

                mCurrentPoint = mDestPoint;
                sortByDistance(mDestPoint);
                mapView.getController().animateTo(mCurrentPoint);
                resetList();
                
                break;

            // Moves the destination and rebuilds both map overlays and list without re-sorting,
            // then re-applies the current mode's visibility and button backgrounds.
            case 1:
                mDestPoint = (GeoPoint) msg.obj;
                mDestOverlay.setData(mDestPoint);
                mApp.setDestGeo(mDestPoint);

                mCurrentPoint = mDestPoint;
                
                resetMap();
                resetList();
                
                if (mIsCurrentMapMode) {
                    gotoStoreMapMode();
                } else {
                    gotoStoreListMode();
                }

                break;
            }
        }
    };
    
    public void showIatDialog() {
        // A fresh list per session, so onEnd offers only this session's phrases.
        voiceResult = new ArrayList<String>();

        // Engine, area and sample rate are read from string resources rather than user settings.
        String engine = getString(R.string.preference_default_iat_engine);
        String area = null;
        if (ENGINE_POI.equals(engine)) {
            String defaultProvince = getString(R.string.preference_default_poi_province);
            String defaultCity = getString(R.string.preference_default_poi_city);
            if (!defaultProvince.equals(defaultProvince)) {
                area = "area=" + defaultProvince;
                if (!defaultCity.equals(defaultCity)) {
                    area += defaultCity;
                }
            }
        }
        iatDialog.setEngine(engine, area, null);

        // Maps the rate name to the speech config constant; an unknown name leaves the dialog's
        // sample rate as it was.
        String rate = getString(R.string.preference_default_iat_rate);
        if (rate.equals("rate8k")) {
            iatDialog.setSampleRate(SpeechConfig.RATE.rate8k);
        } else if (rate.equals("rate11k")) {
            iatDialog.setSampleRate(SpeechConfig.RATE.rate11k);
        } else if (rate.equals("rate16k")) {
            iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
        } else if (rate.equals("rate22k")) {
            iatDialog.setSampleRate(SpeechConfig.RATE.rate22k);
        }

        // The search bar is emptied before listening; the chosen phrase is put there later, in
        // onEnd.
        searchBar.setText(null);

        iatDialog.show();
    }

    @Override
    public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {

        StringBuilder builder = new StringBuilder();
        for (RecognizerResult recognizerResult : results) {
            if (recognizerResult.text.length() == 0) {
                builder.append(recognizerResult.text);
            } else if (recognizerResult.text.length() > 0) {
                builder.append(recognizerResult.text.substring(0,
                        recognizerResult.text.length() - 1));
            }
        }

        // Each non-null result text has the four punctuation strings from the char_ resources
        // removed and is kept if anything remains. A result made only of those characters adds
        // nothing; several calls per session keep appending.
        for (RecognizerResult result : results) {
            if (null != result.text) {
                String res = result.text.replace(getString(R.string.char_douhao_en), "")
                        .replace(getString(R.string.char_douhao_cn), "")
                        .replace(getString(R.string.char_juhao_en), "")
                        .replace(getString(R.string.char_juhao_cn), "");
                if (res.length() > 0) {
                    voiceResult.add(res);
                }
            }
        }

    }

    /*
     * 在识别结束调用
     * 
     */
    @Override
    public void onEnd(SpeechError arg0) {
        // The error argument is not checked. The chooser appears only if at least one phrase was
        // collected, and picking one fills the search bar with that phrase, untrimmed, without
        // searching.
        if (voiceResult != null && voiceResult.size() > 0) {
            final String[] res = new String[voiceResult.size()];
            for (int i = 0; i < voiceResult.size(); i++) {
                res[i] = voiceResult.get(i);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.title_voice_search_result))
                    .setItems(res, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            searchBar.setText(voiceResult.get(which));
                            dialog.dismiss();
                        }
                    });
            AlertDialog ad1 = builder.create();
            ad1.show();
        }
    }
}
