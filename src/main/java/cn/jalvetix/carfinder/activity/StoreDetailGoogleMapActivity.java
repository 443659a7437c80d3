/*
 * Shows the store currently held by the application object as a detail page with a pinned Google
 * map, and adds or removes that store in the favorites content provider. onCreate sets the layout
 * and calls initView. initView first runs initData, which reads the store, builds a micro-degree
 * GeoPoint and queries the provider by store id. Only when both the store and the point exist does
 * it fill the text views, set up the map and pick the favorite button's background from the row
 * count. onClick queries the provider again on every tap, so the button follows the stored rows
 * rather than the first cursor.
 */
package cn.jalvetix.carfinder.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.carfinder.CarFinderApplication;
import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.map.IndicatorOverlayGoogleMap;
import cn.jalvetix.carfinder.model.item.StoreItem;
import cn.jalvetix.carfinder.provider.FavoritesProvider;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

public class StoreDetailGoogleMapActivity extends BaseMapGoogleMapActivity implements
        View.OnClickListener {

    private CarFinderApplication mApp;

    private final String tag = "StoreDetailGoogleMapActivity";

    private MapView mapView;

    /**
     * Store read from the application in initData; when it is null the page shows only the generic
     * title.
     */
    private StoreItem mStoreItem;

    /**
     * Store location in micro-degrees, set only when mStoreItem is non-null.
     */
    private GeoPoint mCurrentPoint;

    private ContentResolver cr;

    /**
     * Favorites rows whose id matches the store; replaced on every favorite tap, with the previous
     * cursor closed first.
     */
    private Cursor mStoreCur;

    private Button saveFav;

    /**
     * Passes no extras, so the store to show must already be set on the application object,
     * because initData reads it from there.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, StoreDetailGoogleMapActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_detail_google_map);
        mApp = (CarFinderApplication) getApplication();
        initView();
    }

    private void initView() {
        initData();
        TextView title = (TextView) findViewById(R.id.head_title);
        // With no store there is no point and no cursor, so the page stops after the fallback
        // title and never sets up the map or the favorite button.
        if (mStoreItem == null || mCurrentPoint == null) {
            title.setText(R.string.title_store_detail);
            return;
        }
        title.setText(mStoreItem.getShortName());

        initMapView();

        TextView storeName_text = (TextView) findViewById(R.id.store_name_text);
        storeName_text.setText(mStoreItem.getShortName());
        TextView workingTime_text = (TextView) findViewById(R.id.working_time_text);
        workingTime_text.setText(mStoreItem.getOpenTime());

        TextView storeAddress_text = (TextView) findViewById(R.id.store_address_text);
        storeAddress_text.setText(mStoreItem.getAddress());

        TextView storeTraffic_Guide_text = (TextView) findViewById(R.id.store_traffic_guide_text);
        // A null or empty guide leaves whatever text the layout already holds.
        if (mStoreItem.getTrafficGuide() != null && mStoreItem.getTrafficGuide().length() > 0) {
            storeTraffic_Guide_text.setText(mStoreItem.getTrafficGuide());
        }

        saveFav = (Button) findViewById(R.id.button_add_favorite);
        saveFav.setOnClickListener(this);
        // Any matching row counts as saved, so the first background reflects the cursor queried in
        // initData.
        if (mStoreCur != null && mStoreCur.getCount() > 0) {// 存在
            saveFav.setBackgroundResource(R.drawable.favorite_saved);
        } else {// 不存在
            saveFav.setBackgroundResource(R.drawable.favorite_normal);
        }
    }

    private void initMapView() {
        mapView = (MapView) findViewById(R.id.car_store_map_google);
        mapView.setSatellite(false);
        mapView.setStreetView(false);
        mapView.setTraffic(false);
        mapView.setBuiltInZoomControls(true);

        // Sets the centre and zoom 14 at once, then animates to the same point.
        mapView.getController().setCenter(mCurrentPoint);
        mapView.getController().setZoom(14);
        mapView.getController().animateTo(mCurrentPoint);

        // A single pin overlay marks the store at mCurrentPoint.
        IndicatorOverlayGoogleMap mDestOverlay = new IndicatorOverlayGoogleMap(getResources()
                .getDrawable(R.drawable.pin), this);
        mDestOverlay.setData(mCurrentPoint);
        mapView.getOverlays().add(mDestOverlay);

    }

    private void initData() {
        mStoreItem = mApp.getStoreItem();
        if (mStoreItem != null) {
            // GeoPoint takes whole micro-degrees, so a latitude of 31.2304 becomes 31230400; the
            // int cast truncates toward zero and drops anything finer than a millionth of a
            // degree.
            mCurrentPoint = new GeoPoint((int) (mStoreItem.getLatAsDouble() * 1e6),
                    (int) (mStoreItem.getLonAsDouble() * 1e6));
            cr = getContentResolver();
            // Binds the store id as the selection argument, so the cursor holds every favorites
            // row with that id.
            mStoreCur = cr.query(FavoritesProvider.STROE_URI, null, "id=?",
                    new String[] {
                        mStoreItem.getId()
                    }, null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_add_favorite:
                // The old cursor is closed before the query runs again, so changes made by earlier
                // taps on this page are seen.
                if (mStoreCur != null) mStoreCur.close();
                mStoreCur = cr.query(FavoritesProvider.STROE_URI, null, "id=?",
                        new String[] {
                            mStoreItem.getId()
                        }, null);
                if (mStoreCur != null && mStoreCur.getCount() > 0) {// 存在
                    // Deletes every row with this id, so duplicate rows all go in one call.
                    cr.delete(FavoritesProvider.STROE_URI, "id=?", new String[] {
                        mStoreItem.getId()
                    });
                    saveFav.setBackgroundResource(R.drawable.favorite_normal);
                    Toast.makeText(this, R.string.title_removed_from_fav, Toast.LENGTH_LONG).show();
                } else {// 不存在
                    // Keys must match the provider's column names; the row copies every store
                    // field this page reads, plus coordinates and vendor.
                    ContentValues mStoreValues = new ContentValues();
                    mStoreValues.put("id", mStoreItem.getId());
                    mStoreValues.put("name", mStoreItem.getName());
                    mStoreValues.put("short_name", mStoreItem.getShortName());
                    mStoreValues.put("address", mStoreItem.getAddress());
                    mStoreValues.put("open_time", mStoreItem.getOpenTime());
                    mStoreValues.put("traffic_guide", mStoreItem.getTrafficGuide());
                    mStoreValues.put("img", mStoreItem.getImg());
                    mStoreValues.put("longitude", mStoreItem.getLongitude());
                    mStoreValues.put("latitude", mStoreItem.getLatitude());
                    mStoreValues.put("vendor_id", mStoreItem.getVendorId());
                    mStoreValues.put("vendor_name", mStoreItem.getVendorName());
                    cr.insert(FavoritesProvider.STROE_URI, mStoreValues);
                    saveFav.setBackgroundResource(R.drawable.favorite_saved);
                    Toast.makeText(this, R.string.title_already_save_to_fav, Toast.LENGTH_LONG)
                            .show();
                }
                break;
            default:
                break;
        }
    }

}
