/*
 * Shows car rental stores as a list and as markers on a Google map, in one of two modes chosen by
 * the launching intent. In the default mode it requests prices for the selected car, rent city and
 * rent/return times, then resolves each price's store into mAdapter. In result mode
 * (launchForResult) it requests the return city's stores, keeps those of the current return
 * store's vendor, sorts them by distance, and a chosen store is handed back through the
 * application object with RESULT_OK. mAdapter is the shared store list that feeds the list
 * adapter, the map overlay and the zoom calculation, and list taps and marker taps keep the
 * selected row in sync. A header button toggles the current car in the favorites provider.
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
import cn.jalvetix.carfinder.map.StoreOverlayGoogleMap;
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
import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.StringUtils;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CarStoreGoogleMapActivity extends BaseMapGoogleMapActivity implements
        AdapterView.OnItemClickListener, NetworkManager.OnHttpDownloadListener, View.OnClickListener {

    private final String tag = "CarStoreActivity";

    private MapView mapView;

    /**
     * Intent extra key; it is only set, to true, by launchForResult and is read back in initData
     * to pick the mode.
     */
    private final static String FOR_RESULT = "for_result";

    private CarFinderApplication mApp;

    private PriceService<PriceItem> priceService;

    /**
     * Task IDs returned by the services' getDataFromService; onHttpDownLoadDone compares against
     * them to tell the two responses apart, and -1 means no request was issued.
     */
    private int mGetPriceListTaskID = -1;

    private int mGetStoreListTaskID = -1;

    /**
     * Price results for the car; getPriceListEnd turns their store IDs into stores, and resetList
     * hands them to CarStoreListAdapter.
     */
    private PriceAdapter mPriceAdapter;

    private CityItem mCityItem;

    private User mUserItem;

    private CarItem mCarItem;

    private StoreItem mStoreItem;

    /**
     * Store list shared by both list adapters, the overlay and setZoomLevel; it stays null until a
     * response arrives and is replaced, not edited, by each result.
     */
    private StoreAdapter mAdapter;

    /**
     * Used for the whole-city store request in result mode; storeService below is used only for
     * per-ID lookups in getPriceListEnd.
     */
    private StoreService<StoreItem> mStoreService;

    private ListView mListView;

    private CarStoreListAdapter mListAdapter;

    private StoreListAdapter mStoreListAdapter;

    private StoreOverlayGoogleMap mStoreOverlay;

    /**
     * Initial map centre and the reference point for sortByDistance: the destination in result
     * mode, the rent city point otherwise.
     */
    private GeoPoint mCurrentPoint;

    private StoreService<StoreItem> storeService;

    private boolean mIsForResult = false;

    /**
     * Cursor over favorites rows whose id equals the current car's id; it is closed before every
     * re-query.
     */
    private Cursor mCarCur;

    private Button saveFav;

    /**
     * Supplies fallback coordinates for stores whose position lies outside the accepted
     * latitude/longitude bounds.
     */
    private CityItem mRentCity = null;
    private ContentResolver cr;

    public static void launch(Activity context) {
        Intent intent = new Intent(context, CarStoreGoogleMapActivity.class);
        context.startActivity(intent);
    }

    /**
     * Starts result mode; the caller gets RESULT_OK after the chosen store is stored as the
     * application's return store item.
     */
    public static void launchForResult(Activity context, int resultID) {
        Intent intent = new Intent(context, CarStoreGoogleMapActivity.class);
        intent.putExtra(FOR_RESULT, true);
        context.startActivityForResult(intent, resultID);
    }

    @Override
    public void onResume() {
        // Re-queries on every resume so the button reflects changes made in other screens; any row
        // for the car id means it is saved.
        if (mCarItem != null) {
            if (mCarCur != null) mCarCur.close();
            mCarCur = cr.query(FavoritesProvider.CAR_URI, null, "id=?",
                    new String[] {
                        mCarItem.getId()
            }, null);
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
        setContentView(R.layout.car_store_google_map);

        // Must be assigned before initView, because initData reads every selection from the
        // application object.
        mApp = (CarFinderApplication) getApplication();

        initView();

        showLoading();
    }

    /**
     * initData runs first since the mode flag and mCurrentPoint decide which list adapter is
     * installed, where the map is centred and which request is sent.
     */
    private void initView() {

        initData();
        TextView title = (TextView)findViewById(R.id.head_title);
        if(mCarItem != null && mCarItem.getName() != null)
            title.setText(mCarItem.getName());
        else
            title.setText(getString(R.string.title_store_list));

        initListView();
        initMapView();

        // Result mode lists all stores of the return city; the default mode asks for prices of the
        // selected car.
        if (mIsForResult) {
            getStoreList();
        } else {
            getStorePriceList();
        }

        saveFav = (Button)findViewById(R.id.button_add_favorite);
        saveFav.setOnClickListener(this);

    }

    private void initMapView() {

        mapView = (MapView)findViewById(R.id.car_store_map);
        mapView.setSatellite(false);
        mapView.setStreetView(false);
        mapView.setTraffic(false);
        mapView.setBuiltInZoomControls(true);

        // Centres on the mode's point before any store is known; resetMap recentres once results
        // arrive.
        mapView.getController().setCenter(mCurrentPoint);

    }

    /**
     * mAdapter is still null here; data reaches the adapter later through resetList. The activity
     * is the row listener, so row buttons arrive in onClick.
     */
    private void initListView() {
        mListView = (ListView)findViewById(R.id.store_detail_list);
        if (!mIsForResult) {
            mListAdapter = new CarStoreListAdapter(this, mAdapter);
            mListAdapter.setListener(this);
            mListView.setAdapter(mListAdapter);
        } else {
            mStoreListAdapter = new StoreListAdapter(this, mAdapter);
            mStoreListAdapter.setListener(this);
            mStoreListAdapter.setShowButton(true);
            mListView.setAdapter(mStoreListAdapter);
        }
        mListView.setOnItemClickListener(this);
    }

    private void initData() {

        // Defaults to false, so launch() gives the price-driven mode.
        mIsForResult = getIntent().getBooleanExtra(FOR_RESULT, false);

        mCarItem = mApp.getCarItem();
        mUserItem = mApp.getLoginUser();
        mStoreItem = mApp.getReturnStoreItem();
        mRentCity = mApp.getRentCity();
        // Result mode works in the return city around the destination point; the default mode uses
        // the rent city.
        if (mIsForResult) {

            mCityItem = mApp.getReturnCity();
            mCurrentPoint = mApp.getDestGeoGoogle();
        } else {
            mCityItem = mApp.getRentCity();
            mCurrentPoint = mApp.getRentCityGeoGoogle();
        }
        cr = getContentResolver();
        mApp.addActivityToStack(this);
    }

    private void getStorePriceList() {
        // Created lazily and reused for later requests.
        if (priceService == null) {
            priceService = (PriceService<PriceItem>)ServiceFactory.instant().createService(IService.PRICE);
        }
        // No request is sent without a rent city.
        if (mCityItem != null) {
            CFStoreListByCarModelParams param = new CFStoreListByCarModelParams(
                    mCarItem.getId(),
                    mCityItem.getId(), mApp.getStringRentTime(), mApp.getStringReturnTime());
            mGetPriceListTaskID = priceService.getDataFromService(param, this, null);
        }
    }

    private void getStoreList() {

        if (mStoreService == null) {
            mStoreService = (StoreService<StoreItem>)ServiceFactory.instant().createService(IService.STORE);
        }

        String mUserId = null;
        // The user id is optional and stays null when nobody is logged in.
        if (mUserItem != null) {
            mUserId = mUserItem.getId();
        }

        if (mCityItem != null && mCityItem.getId() != null) {
            mGetStoreListTaskID = mStoreService.getDataFromService(new CFStoreListParams(mUserId,
                    mCityItem.getId()), this, null);
        } else {
            Toast.makeText(this, getString(R.string.title_choose_rent_return_city), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Mirrors the row tap onto the map marker at the same index, then highlights the row in
        // whichever adapter type is installed.
        mStoreOverlay.onTap(position);

        Adapter adapter = parent.getAdapter();
        if (adapter instanceof StoreListAdapter) {
            ((StoreListAdapter)adapter).setSelectedPosition(position);
            ((StoreListAdapter)adapter).notifyDataSetChanged();
        } else if (adapter instanceof CarStoreListAdapter) {
            ((CarStoreListAdapter)adapter).setSelectedPosition(position);
            ((CarStoreListAdapter)adapter).notifyDataSetChanged();
        }

        mListView.setSelection(position);
    }

    private void getPriceListFailed() {
    }

    /**
     * Builds mAdapter in price-list order, reading stores from the in-memory cache when the
     * application reports it ready and otherwise from the database; prices whose store is not
     * found are skipped.
     */
    private void getPriceListEnd() {
        mAdapter = new StoreAdapter();

        storeService = (StoreService<StoreItem>)ServiceFactory.instant().createService(IService.STORE);
        for (int i = 0; i < mPriceAdapter.size(); i++) {
            PriceItem item = mPriceAdapter.get(i);
            StoreItem storeItem;
            if (mApp.isStoreInRamOK()) {
                storeItem = mApp.getStoreInRamById(item.getStoreId());
            } else {
                storeItem = storeService.getStoreByIdFromDB(item.getStoreId());
            }
            if (storeItem != null) {
                LogUtils.e(tag, "getPriceListEnd():storeItem.getLatAsDouble()="
                        + storeItem.getLatAsDouble() + ",storeItem.getLonAsDouble()="
                        + storeItem.getLonAsDouble());
                // stores outside this lat/lon box are placed at the rent city
                if (storeItem.getLatAsDouble() > 53.0
                        || storeItem.getLatAsDouble() < 4.0
                        || storeItem.getLonAsDouble() > 135.0
                        || storeItem.getLonAsDouble() < 73.0) {
                    // Without a rent city the out-of-bounds coordinates are kept as they are.
                    if (mRentCity != null) {
                        storeItem.setLatitude(mRentCity.getLatitude());
                        storeItem.setLongitude(mRentCity.getLongitude());
                    }
                }
                mAdapter.add(storeItem);
            }

        }

        // An empty result only shows the no-content tip; the list and map keep their previous
        // state.
        if (mAdapter.size() > 0) {
            resetList();
            resetMap();
            findViewById(R.id.store_car_list_no_content_tip).setVisibility(View.GONE);
        } else {
            findViewById(R.id.store_car_list_no_content_tip).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Clears all overlays and adds one new store overlay built over the current mAdapter, so
     * calling it again never stacks markers.
     */
    public void resetMap() {
        mapView.getOverlays().clear();
        mStoreOverlay = new StoreOverlayGoogleMap(this, new BitmapDrawable(
                BitmapFactory.decodeResource(this.getResources(), R.drawable.zhi_zhun_icon)));
        mStoreOverlay.setDrawFocusedItem(true);
        mStoreOverlay.setData(mAdapter);
        mStoreOverlay.setOnClickItemListener(new StoreOverlayGoogleMap.OnClickOverlayListener() {

            @Override
            public void onClickItem(GeoPoint point, StoreItem data, boolean isOnItemTapEvent) {
                // A marker tap pans to it and selects the matching row; the other event acts like
                // the row button: open car detail, or return the store in result mode.
                if (isOnItemTapEvent) {
                    mapView.getController().animateTo(point);

                    List<StoreItem> storeList = mAdapter.getList();
                    for (int i = 0; i < storeList.size(); i++) {
                        // Matching is by store id, so the row is found even if list and overlay
                        // order differ.
                        if (storeList.get(i).getId().equals(data.getId())) {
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

        // Centres on the first store, if any. In the store-list path this is the nearest one,
        // because the list was sorted first.
        if (mAdapter.size() > 0) {
            StoreItem store = mAdapter.get(0);

            GeoPoint mAniGeo = new GeoPoint((int)(store.getLatAsDouble() * 1E6),
                    (int)(store.getLonAsDouble() * 1E6));
            mapView.getController().animateTo(mAniGeo);
        }
        // Fits the stores around the mode's city point; because setZoomLevel also recentres on
        // that point, it becomes the final centre whenever it is non-null.
        if (mIsForResult)
            setZoomLevel(mApp.getReturnCityGeoGoogle());
        else
            setZoomLevel(mApp.getRentCityGeoGoogle());
    }

    /**
     * Zooms and recentres on the given point.
     */
    private void setZoomLevel(GeoPoint geoPoint) {
        setZoomLevel(geoPoint, true);
    }

    /**
     * Chooses zoom 14 with no centre point and 7 with no store list; otherwise fits a span derived
     * from each store's offset from the centre in microdegrees.
     */
    private void setZoomLevel(GeoPoint geoPoint, boolean isInCenter) {

        if (geoPoint == null) {
            mapView.getController().setZoom(14);
        } else {

            if (mAdapter == null) {
                mapView.getController().setZoom(7);
            } else {

                // center point (center of city)
                int centerLa = geoPoint.getLatitudeE6();
                int centerLo = geoPoint.getLongitudeE6();

                // min,max latitude and longitude
                int MinLa;
                int MaxLa;
                int MinLo;
                int MaxLo;
                // Extremes start inverted so the first counted store sets both bounds.
                MaxLa = Integer.MIN_VALUE;
                MinLa = Integer.MAX_VALUE;
                MaxLo = Integer.MIN_VALUE;
                MinLo = Integer.MAX_VALUE;

                // Fraction of the computed span passed to zoomToSpan; it drops to 0.6 when stores
                // lie on one side of the centre.
                double adjust = 0.8;
                // initial distance
                int dela = 0, delo = 0;

                int size = mAdapter.size();
                for (int i = 0; i < size; i++) {
                    StoreItem d = mAdapter.get(i);
                    // Stores whose latitude text is exactly "0" are left out of the span.
                    if (d.getLatitude().equals("0"))
                        continue;
                    // Converts degrees to the integer microdegrees GeoPoint uses, truncating
                    // toward zero.
                    int la = (int)(d.getLatAsDouble() * 1E6);
                    int lo = (int)(d.getLonAsDouble() * 1E6);

                    // must minus the center point
                    la = la - centerLa;
                    lo = lo - centerLo;

                    if (la > MaxLa)
                        MaxLa = la;
                    if (lo > MaxLo)
                        MaxLo = lo;
                    if (la < MinLa)
                        MinLa = la;
                    if (lo < MinLo)
                        MinLo = lo;
                }

                // If every store is on one side of the centre, the span is twice the farthest
                // offset so the view can stay on the city; e.g. offsets 100000 to 300000 give
                // 600000. Mixed signs use max minus min, e.g. -200000 to 100000 gives 300000.
                if ((MaxLa > 0 && MinLa > 0) || (MaxLa < 0 && MinLa < 0)) {
                    if (MaxLa > 0) {
                        dela = Math.abs(MaxLa);
                    } else {
                        dela = Math.abs(MinLa);
                    }
                    dela = dela * 2;
                    adjust = 0.6;
                } else {
                    dela = MaxLa - MinLa;
                }

                // Same rule for longitude; a zero extreme counts as mixed and uses max minus min.
                if ((MaxLo > 0 && MinLo > 0) || (MaxLo < 0 && MinLo < 0)) {
                    if (MaxLo > 0) {
                        delo = Math.abs(MaxLo);
                    } else {
                        delo = Math.abs(MinLo);
                    }
                    delo = delo * 2;
                    adjust = 0.6;
                } else {
                    delo = MaxLo - MinLo;
                }

                // adjust the span
                dela = dela > delo ? dela : delo;

                // E.g. a span of 600000 with adjust 0.6 requests 360000 microdegrees on each axis.
                mapView.getController().zoomToSpan((int)(dela * adjust), (int)(dela * adjust));

                if(isInCenter)
                    mapView.getController().animateTo(geoPoint);

            }

        }

    }

    /**
     * Pushes mAdapter into whichever list adapter the mode installed; only the default mode also
     * receives prices.
     */
    public void resetList() {
        if (!mIsForResult) {
            mListAdapter.setData(mAdapter);
            mListAdapter.setPriceAdapter(mPriceAdapter);
            mListAdapter.notifyDataSetChanged();
        } else {
            mStoreListAdapter.setData(mAdapter);
            mStoreListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHttpDownLoadDone(int taskId, String result) {

        // Either response ends the loading indicator, whatever its outcome.
        endLoading();

        if (taskId == mGetPriceListTaskID) {
            if ("Success".equals(result)) {
                // Only the first element of the service's downloaded data is used.
                mPriceAdapter = priceService.getDownloadAdapterData().get(0);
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
                mAdapter = mStoreService.getDownloadAdapterData().get(0);
                if (mAdapter != null) {
                    if (mIsForResult) {
                        // keep only stores of the same vendor as the selected return store
                        StoreAdapter temp = new StoreAdapter();
                        // The vendor comes from the return store held by the application; stores
                        // with no vendor id are dropped.
                        String venderId = mStoreItem.getVendorId();
                        for (int i = 0; i < mAdapter.size(); i++) {
                            StoreItem s = mAdapter.get(i);
                            if (s.getVendorId() != null && s.getVendorId().equals(venderId)) {
                                temp.add(s);
                            }
                        }
                        mAdapter = temp;
                    }
                    // Sorted before list and map are filled, so row 0 and the first marker, on
                    // which resetMap centres, are the nearest store.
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
                // Re-queries just before deciding, so the toggle acts on the provider's current
                // state and not on the cursor from onResume.
                if (mCarCur != null) mCarCur.close();
                mCarCur = cr.query(FavoritesProvider.CAR_URI, null, "id=?",
                        new String[] {
                            mCarItem.getId()
                }, null);

                if (mCarCur != null && mCarCur.getCount() > 0) {
                    // An existing row means the car is a favorite, so it is removed; otherwise it
                    // is saved via StringUtils.saveCarFav.
                    cr.delete(FavoritesProvider.CAR_URI, "id=?",
                            new String[] {
                                mCarItem.getId()
                    });
                    saveFav.setBackgroundResource(R.drawable.favorite_normal);
                    Toast.makeText(this, R.string.title_removed_from_fav, Toast.LENGTH_SHORT).show();
                } else {
                    StringUtils.saveCarFav(cr, mCarCur, mCarItem);
                    saveFav.setBackgroundResource(R.drawable.favorite_saved);
                    Toast.makeText(this, R.string.title_already_save_to_fav,
                            Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.goto_next:

                // The row button carries its StoreItem as the view tag.
                StoreItem storeItem = (StoreItem) v.getTag();

                // Same outcome as the non-tap overlay event: return the store in result mode,
                // otherwise open car detail.
                if(mIsForResult){
                    mApp.setReturnStoreItem(storeItem);
                    setResult(RESULT_OK);
                    finish();

                } else {

                    mApp.setStoreItem(storeItem);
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
     * Orders stores by the numeric value of getDistance2DestGoogle(dest); Double.parseDouble
     * throws NumberFormatException if that text is not a number.
     */
    private void sortByDistance(final GeoPoint dest) {
        Comparator<StoreItem> comparator = new Comparator<StoreItem>() {

            @Override
            public int compare(StoreItem object1, StoreItem object2) {
                return Double.compare(
                        Double.parseDouble(object1.getDistance2DestGoogle(dest)),
                        Double.parseDouble(object2.getDistance2DestGoogle(dest)));
            }
        };
        List<StoreItem> list = mAdapter.getList();
        // Sorts the list obtained from mAdapter.getList().
        Collections.sort(list, comparator);

        // The bounds correction runs after sorting, so distances use each store's reported
        // coordinates, not the rent city fallback.
        for (StoreItem s : list) {
            if (s != null) {
                if (s.getLatAsDouble() > 53.0
                        || s.getLatAsDouble() < 4.0
                        || s.getLonAsDouble() > 135.0
                        || s.getLonAsDouble() < 73.0) {
                    if (mRentCity != null) {
                        s.setLatitude(mRentCity.getLatitude());
                        s.setLongitude(mRentCity.getLongitude());
                    }
                }
            }
        }
    }

    private void getStoreListFailed() {
        // When the service returned no adapter, nothing is shown.
        if (mAdapter != null)
            Toast.makeText(this, mAdapter.getErrorDescription(), Toast.LENGTH_LONG).show();
    }

}
