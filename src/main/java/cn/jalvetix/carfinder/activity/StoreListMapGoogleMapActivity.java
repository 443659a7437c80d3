/*
 * Shows the rental stores of the chosen rent city either as a list or on a Google map, with a
 * flipper of promotion texts above them. onCreate reads shared state from the application object,
 * builds both views and then starts two asynchronous downloads, one for stores and one for
 * promotions. onHttpDownLoadDone tells the two replies apart by their saved task IDs. Store data
 * is sorted by distance to the destination, filtered by any pending search criteria, cached, and
 * pushed into both the list adapter and the map overlays. A long-press on the pin, a typed
 * geocoding search or voice input can change the destination, and each change re-sorts and redraws
 * from the shared mStoreAdapter and mDestPoint.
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
import cn.jalvetix.carfinder.map.IndicatorOverlayGoogleMap;
import cn.jalvetix.carfinder.map.StoreOverlayGoogleMap;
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

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialogListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The activity implements the listener interfaces itself, so list taps, overlay taps, download
 * completion, button clicks and recognizer results all arrive as callbacks on this one object.
 */
public class StoreListMapGoogleMapActivity extends BaseMapGoogleMapActivity
        implements AdapterView.OnItemClickListener, StoreOverlayGoogleMap.OnClickOverlayListener,
        NetworkManager.OnHttpDownloadListener, View.OnClickListener, RecognizerDialogListener {

    private final String tag = "StoreListMapGoogleMapActivity";
    private StoreService<StoreItem> mStoreService;
    /**
     * Both IDs stay -1 until a request is issued. onHttpDownLoadDone compares the incoming action
     * against them to decide which reply it has received.
     */
    private int mGetActivityListTaskID = -1;
    private int mGetStoreListTaskID = -1;
    private View mListModeView;
    private View mMapModeView;
    private ListView mListView;
    /**
     * Stays null until the store download succeeds. It is the single data source for both the list
     * and the map overlay, and searchStore may replace its list with a filtered one.
     */
    private StoreAdapter mStoreAdapter;
    private CityItem mRentCity = null;
    private User mUserItem;
    private Calendar mRentCalendar;
    private Calendar mReturnCalendar;
    /**
     * Starts as the device location. Every destination change sets it equal to the new
     * destination, and resetMap animates the map to it.
     */
    private GeoPoint mCurrentPoint;
    private GeoPoint mDestPoint;
    private CarFinderApplication mApp;
    private MapView mapView;
    private IndicatorOverlayGoogleMap mDestOverlay;
    private IndicatorOverlayGoogleMap mCurrentOverlay;
    private final int MAX_SEARCH_RESULTS = 5;

    private SearchItem mSearchItem;
    private StoreOverlayGoogleMap mStoreOverlay;
    private StoreListAdapter mListAdapter;

    /**
     * Changed only by gotoMapMode and gotoListMode. It is read to restore the current mode after a
     * type-1 handler message and to decide how the search-panel button behaves.
     */
    private boolean isMapMode = false;

    private Button showStoreList;
    private Button showStoreMap;

    /**
     * Holds the place name that the search button geocodes; a picked voice result is also written
     * here.
     */
    private EditText searchBar;

    private ViewFlipper mActivityFlipper;
    private ActivityAdapter mActivityAdapter;
    private ActivityService<ActivityItem> activityService;

    /**
     * The location search panel. It is hidden once the promotion reply arrives and after each
     * search.
     */
    private RelativeLayout mSearchLayout;

    /**
     * This handler is given to the destination pin overlay as its long-press handler, and each
     * message carries the new destination point in obj. With what == 0 the store order, map centre
     * and list are updated, but the overlays are not rebuilt. With what == 1 resetMap rebuilds all
     * overlays, and the visible mode is re-entered. Other values are ignored.
     */
    Handler mSetNewDestHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                    case 0:
                            mDestPoint = (GeoPoint) msg.obj;
                            mDestOverlay.setData(mDestPoint);
                            mApp.setDestGeoGoogle(mDestPoint);
                            mCurrentPoint = mDestPoint;
                            // The list must be re-sorted before resetList rebinds the adapter, so
                            // that the rows appear nearest-first relative to the new point. This
                            // call does nothing while no store list has arrived.
                            sortByDistance(mDestPoint);
                            mapView.getController().animateTo(mCurrentPoint);
                            resetList();
                            break;

                    case 1:
                            mDestPoint = (GeoPoint) msg.obj;
                            mDestOverlay.setData(mDestPoint);
                            mApp.setDestGeoGoogle(mDestPoint);
                            mCurrentPoint = mDestPoint;
                            // Rebuilding the overlays also re-adds the pin and re-fits the zoom to
                            // the stores.
                            resetMap();
                            resetList();
                            // Re-entering the same mode re-applies view visibility and the
                            // segmented-button backgrounds to match isMapMode.
                            if (isMapMode == true) {
                                    gotoMapMode();
                            } else {
                                    gotoListMode();
                            }
                            break;
            }
        }
    };

    /**
     * The views are built before the downloads start, so both callbacks find the adapter, the map
     * and the flipper already in place. If no rent city is known, getStoreList finishes the
     * activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_google_map);
        mApp = (CarFinderApplication) getApplication();
        initView();
        getStoreList();
        getActivityList();
        showLoading();
    }

    @Override
    public void onResume() {
        // The zoom is re-fitted around the rent city point each time the activity comes to the
        // front. Before stores have loaded, setZoomLevel falls back to a fixed zoom level.
        setZoomLevel(mApp.getRentCityGeoGoogle());
        mapView.invalidate();
        super.onResume();
    }

    /**
     * initData must run first, because the list and map setup read mDestPoint and mSearchItem,
     * which it fills in.
     */
    private void initView() {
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
        // 设置ViewFlipper动画
        mActivityFlipper.setInAnimation(this, R.anim.push_up_in);
        mActivityFlipper.setOutAnimation(this, R.anim.push_up_out);

        findViewById(R.id.show_search_layout_button).setOnClickListener(this);

        initListView();
        initMapView();

        // Map mode is the default. List mode is chosen only when a saved search is active and did
        // not ask for map mode. For example, a null search item gives map mode, while an in-use
        // search with mIsMapMode false gives list mode.
        if (mSearchItem == null || !mSearchItem.getIsUseSearch() || mSearchItem.mIsMapMode) {
                gotoMapMode();
        } else {
                gotoListMode();
        }
        
        // The current-position button is enabled only when location succeeded and the located city
        // name equals the rent city's name. A null city on either side disables it.
        String currentCity = mApp.getLocatedCity();
        if (mApp.getIsLocateSuccess() && currentCity != null && mRentCity != null && currentCity.equals(mRentCity.getName()))
        	findViewById(R.id.current_button).setEnabled(true);
        else
        	findViewById(R.id.current_button).setEnabled(false);
    }

    private void initListView() {
        // mStoreAdapter is still null at this point. Real rows arrive later through resetList once
        // the download is done.
        mListAdapter = new StoreListAdapter(this, mStoreAdapter);
        mListAdapter.setGeoPointGoogle(mDestPoint);
        mListView = (ListView) mListModeView.findViewById(R.id.store_list);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
    }

    private void initMapView() {

        mapView = (MapView) mMapModeView.findViewById(R.id.map_google_map);
        mapView.setSatellite(false);
        mapView.setStreetView(false);
        mapView.setTraffic(false);
        mapView.setBuiltInZoomControls(true);
        // The map is centred on the destination before any store data exists.
        mapView.getController().setCenter(mDestPoint);

        // The pin overlay is changeable and reports long-presses to mSetNewDestHandler, while the
        // current-position overlay is not made changeable. Neither overlay is added to the map
        // here; resetMap adds them.
        mDestOverlay = new IndicatorOverlayGoogleMap(getResources().getDrawable(R.drawable.pin), this);
        mDestOverlay.setData(mApp.getDestGeoGoogle());
        mDestOverlay.setChangable(true);
        mDestOverlay.setOnLongPressHandler(mSetNewDestHandler);

        mCurrentOverlay = new IndicatorOverlayGoogleMap(getResources().getDrawable(R.drawable.maps_indicator_current_position), this);
        mCurrentOverlay.setData(mApp.getCurrentGeoGoogle());

        Button allCarButton = (Button) mMapModeView.findViewById(R.id.all_car_model);
        allCarButton.setOnClickListener(this);

        Button search = (Button) mMapModeView.findViewById(R.id.search_button);
        search.setOnClickListener(this);

        TextView clear_search = (TextView) mMapModeView.findViewById(R.id.clear_edit);
        clear_search.setOnClickListener(this);

        searchBar = (EditText) mMapModeView.findViewById(R.id.searchbar);

        mSearchLayout = (RelativeLayout) findViewById(R.id.search_layout);

        mMapModeView.findViewById(R.id.destination).setOnClickListener(this);
        mMapModeView.findViewById(R.id.current_button).setOnClickListener(this);
        
        mMapModeView.findViewById(R.id.current_button).setOnClickListener(this);
        mMapModeView.findViewById(R.id.voice_search).setOnClickListener(this);
        // The voice dialog is built with the app ID from resources and reports to this activity
        // through onResults and onEnd.
        String app_id = this.getString(R.string.app_id);
        iatDialog = new VoiceDialog(this, "appid=" + app_id);
        iatDialog.setListener(this);
    }

    /**
     * Takes a snapshot of the application-wide state that this screen works from. It also
     * registers the activity on the application's activity stack.
     */
    private void initData() {
        mUserItem = mApp.getLoginUser();
        mRentCity = mApp.getRentCity();

        mRentCalendar = mApp.getRentCalendar();
        mReturnCalendar = mApp.getReturnCalendar();
        mCurrentPoint = mApp.getCurrentGeoGoogle();
        mDestPoint = mApp.getDestGeoGoogle();

        mSearchItem = mApp.getSearchItem();

        mApp.addActivityToStack(this);
    }

    /**
     * The service is created lazily and reused. The user ID is optional and stays null without a
     * login. Without a rent city ID no request is sent, the task ID stays -1, and the activity
     * closes after a toast.
     */
    private void getStoreList() {
        if (mStoreService == null) {
                mStoreService = (StoreService) ServiceFactory.instant().createService(IService.STORE);
        }
        String mUserId = null;
        if (mUserItem != null) {
                mUserId = mUserItem.getId();
        }
        if (mRentCity != null && mRentCity.getId() != null) {
                mGetStoreListTaskID = mStoreService.getDataFromService(new CFStoreListParams(mUserId, mRentCity.getId()), this, null);
        } else {
                Toast.makeText(this, getString(R.string.title_choose_rent_return_city), Toast.LENGTH_LONG).show();
                finish();
        }
    }

    /**
     * Clears the application's selected promotion item before asking for the list. The rent and
     * return times come from the application; the other parameters are fixed strings.
     */
    private void getActivityList() {
        mApp.setActivityItem(null);
        if (activityService == null) {
                activityService = (ActivityService) ServiceFactory.instant().createService(IService.ACTIVITY);
        }
        CFActivityListParams param = new CFActivityListParams("1", "1", "0", mApp.getStringRentTime(), mApp.getStringReturnTime(), "0");
        mGetActivityListTaskID = activityService.getDataFromService(param, this, null);
    }

    /**
     * Shows the error text parsed into the last store adapter. Nothing is shown when that adapter
     * is null.
     */
    private void getStoreListFailed() {
        if (mStoreAdapter != null)
            Toast.makeText(this, mStoreAdapter.getErrorDescription(), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The position indexes the list adapter, which reflects the sorted and possibly filtered store
     * order. The chosen store is also recorded in the application.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StoreItem mStore = mListAdapter.getItem(position);
        gotoStoreCarList(mStore);
        mApp.setStoreItem(mStore);
    }

    /**
     * A tap with isFocus true only centres the map on the store, and any other tap opens that
     * store's car list. The overlay built in resetMap is given its own anonymous listener, which
     * also records the store in the application.
     */
    @Override
    public void onClickItem(GeoPoint geo, StoreItem data, boolean isFocus) {
        if (isFocus == true) {
            mapView.getController().animateTo(geo);
        } else {
            gotoStoreCarList(data);
        }
    }

    /**
     * Each mode toggles the visibility of the two layouts and swaps the pressed and normal
     * backgrounds of the two segment buttons.
     */
    private void gotoMapMode() {
        isMapMode = true;
        mMapModeView.setVisibility(View.VISIBLE);
        mListModeView.setVisibility(View.GONE);
        showStoreList.setBackgroundResource(R.drawable.left_normal);
        showStoreMap.setBackgroundResource(R.drawable.right_down);
    }

    private void gotoListMode() {
        isMapMode = false;
        mListModeView.setVisibility(View.VISIBLE);
        mMapModeView.setVisibility(View.GONE);
        showStoreList.setBackgroundResource(R.drawable.left_down);
        showStoreMap.setBackgroundResource(R.drawable.right_normal);
    }

    /**
     * The adapter is rebound on every call because each download or filter may replace
     * mStoreAdapter. The distance reference is read from the application, which every destination
     * change updates.
     */
    private void resetList() {
        mListAdapter.setData(mStoreAdapter);
        mListAdapter.setGeoPointGoogle(mApp.getDestGeoGoogle());
        mListAdapter.notifyDataSetChanged();

    }

    /**
     * All overlays are removed and rebuilt from the current data. The current-position marker is
     * added only after a successful location. The pin is added last, so it draws above the store
     * markers.
     */
    private void resetMap() {
        mapView.getOverlays().clear();
        mStoreOverlay = new StoreOverlayGoogleMap(this, new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.zhi_zhun_icon)));
        mStoreOverlay.setDrawFocusedItem(true);
        mStoreOverlay.setData(mStoreAdapter);
        mStoreOverlay.setOnClickItemListener(new StoreOverlayGoogleMap.OnClickOverlayListener() {

            @Override
            public void onClickItem(GeoPoint geo, StoreItem data, boolean isFocus) {
			if (isFocus == true) {
				mapView.getController().animateTo(geo);
			} else {
				mApp.setStoreItem(data);
				gotoStoreCarList(data);
			}
            }
        });
        mapView.getOverlays().add(mStoreOverlay);

        if (mApp.getIsLocateSuccess())
                mapView.getOverlays().add(mCurrentOverlay);
        mapView.getOverlays().add(mDestOverlay);

        mapView.getController().animateTo(mCurrentPoint);
        // The one-argument setZoomLevel fits the span and also animates to the rent city point
        // after the animateTo above.
        setZoomLevel(mApp.getRentCityGeoGoogle());
    }

    /**
     * This overload always recentres on the given point after zooming.
     */
    private void setZoomLevel(GeoPoint currentCity) {
        setZoomLevel(currentCity, true);
    }

    /**
     * Fits the zoom so that every positioned store is visible around the city point. With no city
     * point the zoom is fixed at 14. With a city point but no stores loaded it is fixed at 7.
     * Otherwise each store's offset from the city is measured in micro-degrees and the extremes
     * are tracked per axis.
     */
    private void setZoomLevel(GeoPoint currentCity, boolean toCenter) {
        double spanAdjust = 0.8;
        if (currentCity == null || mStoreAdapter == null || mStoreAdapter.size() == 0) {
            if (currentCity == null) {
                mapView.getController().setZoom(14);
            } else {
                mapView.getController().setZoom(7);
            }

        } else {
            int MaxLat = Integer.MIN_VALUE;
            int MaxLon = Integer.MIN_VALUE;
            int MinLat = Integer.MAX_VALUE;
            int MinLon = Integer.MAX_VALUE;
            int centerLat = currentCity.getLatitudeE6();
            int centerLon = currentCity.getLongitudeE6();

            int size = mStoreAdapter.size();
            for (int i = 0; i < size; i++) {
                    StoreItem d = mStoreAdapter.get(i);
                    // Stores whose latitude string is exactly "0" are treated as having no
                    // position and are left out of the span.
                    if (!d.getLatitude().equals("0")) {
                            int latTemp = (int) (d.getLatAsDouble() * 1e6);
                            int lonTemp = (int) (d.getLonAsDouble() * 1e6);

                            // Offsets are relative to the city centre, so their signs show which
                            // side of the centre each store lies on.
                            int lat = latTemp - centerLat;
                            int lon = lonTemp - centerLon;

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

            // When all stores lie on one side of the centre, the span is twice the larger offset,
            // which keeps the centre inside the view; spanAdjust then drops to 0.6. For example,
            // offsets from 10000 to 30000 give 60000, and offsets from -30000 to -10000 also give
            // 60000. Offsets that straddle the centre use max minus min: -20000 to 30000 gives
            // 50000.
            if ((MaxLat > 0 && MinLat > 0) || (MaxLat < 0 && MinLat < 0)) {
                if (MaxLat > 0) {
                    MaxLat = Math.abs(MaxLat);
                } else {
                    MaxLat = Math.abs(MinLat);
                }
                MaxLat *= 2;
                spanAdjust = 0.6;
            } else {
                MaxLat = MaxLat - MinLat;
            }

            if ((MaxLon > 0 && MinLon > 0) || (MaxLon < 0 && MinLon < 0)) {
                if (MaxLon > 0) {
                    MaxLon = Math.abs(MaxLon);
                } else {
                    MaxLon = Math.abs(MinLon);
                }
                MaxLon *= 2;
                spanAdjust = 0.6;
            } else {
                MaxLon = MaxLon - MinLon;
            }
            // The larger axis is used for both spans. For example, a latitude span of 60000 and a
            // longitude span of 40000 with spanAdjust 0.6 give zoomToSpan(36000, 36000).
            if (MaxLat > MaxLon)
                MaxLon = MaxLat;

            mapView.getController().zoomToSpan((int) (MaxLon * spanAdjust), (int) (MaxLon * spanAdjust));
            if (toCenter) {
                mapView.getController().animateTo(currentCity);
            }
        }
    }

    /**
     * Opens the car list for one store within the rent city.
     */
    private void gotoStoreCarList(StoreItem data) {
        CarModelListActivity.launch(this, data.getId(), mRentCity.getId());
    }

    /**
     * The comparator parses each store's distance string to the destination, and a null distance
     * counts as Double.MAX_VALUE, so those stores sort last.
     */
    private void sortByDistance(final GeoPoint dest) {
        Comparator<StoreItem> comparator = new Comparator<StoreItem>() {

            public int compare(StoreItem object1, StoreItem object2) {
                // A store with no distance sorts last.
                String distance1 = object1.getDistance2DestGoogle(dest);
                String distance2 = object2.getDistance2DestGoogle(dest);
                return Double.compare(distance1 == null ? Double.MAX_VALUE : Double.parseDouble(distance1),
                        distance2 == null ? Double.MAX_VALUE : Double.parseDouble(distance2));
            }
        };
        // Before the store list arrives there is nothing to sort.
        if (mStoreAdapter == null) {
            return;
        }

        // Sorts the list returned by the adapter's getList.
        List<StoreItem> list = mStoreAdapter.getList();
        Collections.sort(list, comparator);

        // After sorting, any store whose coordinates fall outside latitude 4 to 53 or longitude 73
        // to 135 takes the rent city's coordinates, provided a rent city is known. Because this
        // runs after the sort, such stores keep the place their original coordinates gave them.
        // For example, a store at 0,0 sorts by its raw distance and is then moved onto the city
        // centre.
        for (StoreItem s : list) {
            if (s != null && (s.getLatAsDouble() > 53 || s.getLatAsDouble() < 4
                            || s.getLonAsDouble() > 135 || s.getLonAsDouble() < 73) && mRentCity != null) {
                    s.setLatitude(mRentCity.getLatitude());
                    s.setLongitude(mRentCity.getLongitude());
            }
        }
    }

    /**
     * One flipper page is inflated per promotion description. Automatic flipping every 8 seconds
     * starts only when there are at least two pages. The keyboard and the search panel are then
     * hidden.
     */
    private void getActivityListDataEnd() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        List<ActivityItem> mActivityList = mActivityAdapter.getList();
        if (mActivityList.size() > 0) {
            for (ActivityItem a : mActivityList) {
                TextView view = (TextView) inflater.inflate(R.layout.activity_item_in_flipper, null);
                view.setText(a.getDescription());
                mActivityFlipper.addView(view);
            }
            if (mActivityList.size() > 1) {
                mActivityFlipper.setFlipInterval(8 * 1000);
                mActivityFlipper.startFlipping();
            }
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        mSearchLayout.setVisibility(View.GONE);
    }

    /**
     * Replies are matched by task ID; an action that matches neither ID is ignored. In the store
     * branch, the adapter is the first element of the service's downloaded data, and the literal
     * "Success" is the only source value that counts as success.
     */
    @Override
    public void onHttpDownLoadDone(int action, String source) {

        if (action == mGetStoreListTaskID) {
            endLoading();
            if ("Success".equals(source)) {
                    mStoreAdapter = mStoreService.getDownloadAdapterData().get(0);
                    if (mStoreAdapter != null && mStoreAdapter.size() > 0) {
                            sortByDistance(mDestPoint);
                            // Captured before any filtering, so the RAM cache and the database get
                            // the full sorted list. Caching happens only when no search is
                            // pending.
                            final List<StoreItem> listForSave = mStoreAdapter.getList();
                            if (mSearchItem == null || !mSearchItem.getIsUseSearch()) {
                                    mApp.saveStoreListInRam(listForSave);
                                    // The database is cleared and refilled off the UI thread, with
                                    // DBManager initialised inside that thread before use.
                                    new Thread() {
                                            public void run() {
                                                    DBManager.init(StoreListMapGoogleMapActivity.this);
                                                    mStoreService.clearDB();
                                                    for (StoreItem s : listForSave) {
                                                            mStoreService.saveData2DB(s);
                                                    }
                                            }
                                    }.start();
                            }

                            endLoading();
                            // searchStore narrows the adapter's list and clears the in-use flag,
                            // so the saved criteria are applied to only one download.
                            if (mSearchItem != null && mSearchItem.getIsUseSearch()) {
                                    searchStore(mStoreAdapter);
                            }

                            // The size is checked again because filtering can remove every store;
                            // in that case a toast asks the user to change the criteria.
                            if (mStoreAdapter != null && mStoreAdapter.size() > 0) {
                                    resetList();
                                    resetMap();
                            } else {
                                    Toast.makeText(this, R.string.title_search_car_store_fail_please_reset, Toast.LENGTH_LONG).show();
                            }
                    } else {
                            getStoreListFailed();
                    }
            } else {
                    getStoreListFailed();
            }
        }

        else if (action == mGetActivityListTaskID) {
            // In the promotion branch, a list is shown only when the code is "0" and the list is
            // non-empty. Otherwise the keyboard and the search panel are hidden and a single
            // default tip page is added. A source other than "Success" changes nothing.
            if ("Success".equals(source)) {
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

    /**
     * Clicks are dispatched by view ID; unknown IDs are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // In map mode this toggles the search panel. From list mode it switches to the map first
        // and then opens the panel.
        case R.id.show_search_layout_button:
                if (isMapMode) {
                        if (mSearchLayout.isShown()) {
                                mSearchLayout.setVisibility(View.GONE);
                        } else {
                                mSearchLayout.setVisibility(View.VISIBLE);
                        }
                } else {
                	gotoMapMode();
                	mSearchLayout.setVisibility(View.VISIBLE);
                }
                break;
        case R.id.search_store:
                // The search screen receives the current mode.
                SearchStoreActivity.launch(this, isMapMode);
                break;
        case R.id.show_store_list:
                gotoListMode();
                break;
        case R.id.show_store_map:
            	gotoMapMode();
                break;
		case R.id.voice_search:
				showIatDialog();
                break;
        // The keyboard is hidden before the geocoding lookup, and the panel is closed afterwards.
        case R.id.search_button:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                searchLocation(searchBar.getText().toString().trim());
                mSearchLayout.setVisibility(View.GONE);
                break;
        case R.id.clear_edit:
                searchBar.setText(null);
                break;

        case R.id.all_car_model:
        	gotoCarModel();
            break;
        // Recentres on the device only after a successful location; otherwise a toast reports that
        // the current position is unavailable.
        case R.id.current_button:
        
        	if(mApp.getIsLocateSuccess())
        		mapView.getController().animateTo(mApp.getCurrentGeoGoogle());
        	else
        		Toast.makeText(this, R.string.title_replace_drive_get_current_point_fail, Toast.LENGTH_SHORT).show();
        
            break;
        case R.id.destination:
            mapView.getController().animateTo(mApp.getDestGeoGoogle());
            break;

        default:
            break;
        }
    }

    /**
     * Launches the car list with no store ID, only the rent city ID.
     */
    private void gotoCarModel() {
        CarModelListActivity.launch(this, null, mRentCity.getId());
    }

    /**
     * A store is kept only if it passes every active filter. Keywords and vendor ID equal to "-1"
     * switch those filters off, and a distance progress of 100 switches off the distance filter. A
     * keyword passes if it is a substring of the address, the vendor name or the store name. A
     * store with a null distance passes the distance filter. For example, keywords "-1", vendor
     * "-1" and progress 100 keep every store.
     */
    private void searchStore(StoreAdapter adapter) {
        List<StoreItem> temp = new ArrayList<StoreItem>();
        List<StoreItem> mStoreList = adapter.getList();
        for (StoreItem s : mStoreList) {
            boolean isAdd = true;
            if (!("-1").equals(mSearchItem.getKeyWords())) {
                    if (!s.getAddress().contains(mSearchItem.getKeyWords())
                                    && !s.getVendorName().contains(mSearchItem.getKeyWords())
                                    && !s.getName().contains(mSearchItem.getKeyWords())) {
                            isAdd = false;
                    }
            }

            if (!("-1").equals(mSearchItem.getVenderId())) {
                    if (!s.getVendorId().equals(mSearchItem.getVenderId())) {
                            isAdd = false;
                    }
            }

            if (100 != mSearchItem.getDistanceLimitProgress()) {
                    if (s.getDistance2DestGoogle(mDestPoint) != null
                                    && Float.parseFloat(s.getDistance2DestGoogle(mDestPoint)) > Float.parseFloat(mSearchItem
                                                    .getDistanceLimitShow())) {
                            isAdd = false;
                    }
            }

            if (isAdd) {
                    temp.add(s);
            }
        }
        // The adapter's list is replaced, so the list and the map both see only the filtered
        // stores.
        adapter.setList(temp);

        mSearchItem.setIsUseSearch(false);
    }

    /**
     * Geocodes the typed name and moves the destination to the candidate nearest mCurrentPoint.
     * Empty input only shows a hint. No result, or any exception from the lookup, shows a failure
     * toast.
     */
    private void searchLocation(String locationName) {
        if (locationName.length() == 0) {
            Toast.makeText(this, R.string.tips_input_search_key_words, Toast.LENGTH_SHORT).show();
        } else {
            GeoCoding gc = new GeoCoding();
            try {
                    List<Address> addressList = gc.getFromLocationName(locationName);
                    if (addressList != null && addressList.size() > 0) {
                            final double mCurrentLat = mCurrentPoint.getLatitudeE6() / 1e6;
                            final double mCurrentLon = mCurrentPoint.getLongitudeE6() / 1e6;

                            Comparator<Address> comparator = new Comparator<Address>() {

                                    public int compare(Address object1, Address object2) {
                                            return Double.compare(StringUtils.distanceBetween(object1.getLatitude(),
                                                            object1.getLongitude(), mCurrentLat, mCurrentLon), StringUtils
                                                            .distanceBetween(object2.getLatitude(), object2.getLongitude(), mCurrentLat,
                                                                            mCurrentLon));
                                    }
                            };

                            Collections.sort(addressList, comparator);
                            Address a = addressList.get(0);
                            BigDecimal latBD = new BigDecimal(a.getLatitude());
                            // Each coordinate is rounded up to six decimals and then stored as a
                            // float. For example, 39.9042137 becomes 39.904214 before scaling to
                            // micro-degrees. Float precision can still shift the last
                            // micro-degree.
                            float lat = latBD.setScale(6, BigDecimal.ROUND_CEILING).floatValue();
                            BigDecimal lonBD = new BigDecimal(a.getLongitude());
                            float lon = lonBD.setScale(6, BigDecimal.ROUND_CEILING).floatValue();
                            GeoPoint mGeoPoint = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));

                            // When stores are loaded and the rent city point is known, the
                            // resetMap call below runs setZoomLevel, which replaces this zoom with
                            // the fitted span.
                            mapView.getController().setZoom(14);
                            mapView.getController().animateTo(mGeoPoint);

                            // These steps repeat the destination update done by the handler,
                            // followed by a full overlay rebuild and a list refresh.
                            mDestPoint = mGeoPoint;
                            mDestOverlay.setData(mDestPoint);
                            mApp.setDestGeoGoogle(mDestPoint);
                            mCurrentPoint = mDestPoint;
                            sortByDistance(mDestPoint);
                            resetMap();
                            resetList();
                    }

                    else {
                            Toast.makeText(this, R.string.tips_map_search_fail, Toast.LENGTH_SHORT).show();
                    }
            } catch (Exception e) {
                    Toast.makeText(this, R.string.tips_map_search_fail, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
            }
        }
    }

    /**
	 * Fire an intent to start the speech recognition activity.
	 */
	private void startVoiceRecognitionActivity() {
    	// If starting the recognizer throws, for example because no activity handles the intent, a
    	// toast says that voice input is not supported.
    	try
    	{
    		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.title_speak_dest));
			startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
    	}
    	catch (Exception e)
    	{
    		Toast.makeText(this, R.string.tips_not_surport_voice_input, Toast.LENGTH_SHORT).show();
    		e.printStackTrace();
    	}
	}
    
    /**
     * The request code that onActivityResult checks before reading recognizer results.
     */
    final int VOICE_RECOGNITION_REQUEST_CODE = 102;
    @Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
        // The recognized phrases are copied into an array for a pick dialog. The chosen phrase is
        // trimmed and written into the search bar only; the user still presses search to run it.
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
            // Let the user pick one of the recognized phrases as the search text
            ArrayList<String> matches = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            if(matches != null && matches.size() > 0) {
                final String[] res = new String[matches.size()];
                for(int i = 0; i < matches.size(); i++) {
                    res[i] = matches.get(i);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.title_voice_search_result)).setItems(res, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {                        
                       searchBar.setText(res[which].trim());
                        dialog.dismiss();
                    }
                });
                AlertDialog ad1 = builder.create();
                ad1.show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
	}
    
    /**
     * Compared with the engine name read from resources when the voice dialog is configured.
     */
    final static public String ENGINE_POI = "poi";
    
	private VoiceDialog iatDialog;

	/**
	 * Starts a fresh voice session. voiceResult is replaced so that the results of earlier
	 * sessions do not appear in the new pick list.
	 */
	public void showIatDialog() {
    	voiceResult = new ArrayList<String>();
    	
		String engine = this.getString(R.string.preference_default_iat_engine);
		String area = null;
		if (ENGINE_POI.equals(engine)) {
			String defaultProvince = getString(R.string.preference_default_poi_province);
			String defaultCity = getString(R.string.preference_default_poi_city);
			if (!defaultProvince.equals(defaultProvince)) {
				area = "area=" + defaultProvince ;
				if (!defaultCity.equals(defaultCity)) {
					area += defaultCity;
				}
			}
		}
		iatDialog.setEngine(engine, area, null);

		// The sample rate comes from a resource string. A value other than the four listed leaves
		// the dialog's rate unchanged.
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
		// The search bar is cleared before listening, so a picked result replaces the old text.
		searchBar.setText(null);
		iatDialog.show();
	}

	/**
	 * Collects phrases across all onResults calls within one session. It is reset in showIatDialog
	 * and read in onEnd.
	 */
	private ArrayList<String> voiceResult;
	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results) {
			if (recognizerResult.text.length() == 0) {

				builder.append(recognizerResult.text);
			} 
			else if (recognizerResult.text.length() > 0) {
				builder.append(recognizerResult.text.substring(0, recognizerResult.text.length()-1));
			}
		}

		// Each non-null text has the four punctuation strings from resources removed. It is kept
		// as a separate choice only if something remains.
		for (RecognizerResult recognizerResult : results) {
			if (recognizerResult.text != null){
				String res = recognizerResult.text.replace(getString(R.string.char_douhao_en), "").replace(getString(R.string.char_douhao_cn), "").replace(getString(R.string.char_juhao_en), "").replace(getString(R.string.char_juhao_cn), "");
				if(res.length() > 0) {
					voiceResult.add(res);
				}
			}
		}
	}
	
	/**
	 * The error argument is not read. If any phrases were collected, a pick dialog lists them, and
	 * the chosen one is written into the search bar.
	 */
	@Override
	public void onEnd(SpeechError error) {
		if(voiceResult != null && voiceResult.size() > 0) {
            final String[] res = new String[voiceResult.size()];
            for(int i = 0; i < voiceResult.size(); i++) {
                res[i] = voiceResult.get(i);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.title_voice_search_result)).setItems(res, new DialogInterface.OnClickListener() {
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
