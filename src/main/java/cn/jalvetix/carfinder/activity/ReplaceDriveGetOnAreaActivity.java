/*
 * Map screen where the user places a pin for the replace-drive pick-up or drop-off point and
 * confirms it into the shared search item. initData picks the pin's starting point, the stored
 * destination or else the selected city's point, and reads the user's location. initMapView
 * centres the map on the pin and adds the overlays. The pin overlay is given mSetNewDestHandler as
 * its long-press handler; a what-0 message from it moves the pin, saves the point in the
 * application and refreshes the address text. The confirm button writes the pin's address and
 * coordinates into fields chosen by the service type id, then closes the screen.
 */
package cn.jalvetix.carfinder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.carfinder.CarFinderApplication;
import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.map.IndicatorOverlay;
import cn.jalvetix.carfinder.model.item.ReplaceDriveSearchReplaceItem;

import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.MapView;

/**
 * 上门范围设置界面
 * 包括当前定位及目的定位的覆盖显示
 */
public class ReplaceDriveGetOnAreaActivity extends BaseMapActivity implements View.OnClickListener {
    private final String tag = "ReplaceDriveGetOnAreaActivity";
    private CarFinderApplication mApp;

    private MapView mapView;

    private IndicatorOverlay mCurrentOverlay;
    private IndicatorOverlay mDestOverlay;
    private GeoPoint mCurrentPoint;
    private GeoPoint mDescPoint;

    private TextView mDestDescTextView;
    private Button mSureBtn;

    /**
     * Read once in onCreate, so later changes to the search item's service type are not seen here.
     */
    private String mServiceTypeId;

    public static void launch(Activity activity) {
        Intent newGetOnAreaIntent = new Intent(activity, ReplaceDriveGetOnAreaActivity.class);
        activity.startActivity(newGetOnAreaIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.replace_drive_get_on_area);
        this.mApp = (CarFinderApplication) this.getApplication();

        // This read must come before initView, because initMapView uses the service type to pick
        // the pin label.
        this.mServiceTypeId = this.mApp.getReplaceDriveSearchItem().getServiceTypeId();
        this.initView();
    }

    private void initView() {
        // initData runs first because initMapView centres on mDescPoint and checks mCurrentPoint.
        this.initData();
        TextView titleTextView = (TextView) this.findViewById(R.id.head_title);
        titleTextView.setText(R.string.title_replace_drive_get_on_off_place_title);

        mSureBtn = (Button) this.findViewById(R.id.button_sure_replace_drive_get_on_area);
        mSureBtn.setOnClickListener(this);

        //定位当前位置
        this.findViewById(R.id.replace_drive_get_area_detail_current_button).setOnClickListener(this);
        //定位目的位置
        this.findViewById(R.id.replace_drive_get_area_detail_destination_button).setOnClickListener(this);

        //init map
        this.initMapView();

        mDestDescTextView = (TextView) this.findViewById(R.id.text_view_get_on_off_area_mapbar);

        String city = mApp.getLocatedCity();
        // The current-position button is enabled only when location succeeded and the located city
        // name equals the selected pick-up city's name. That selected city is dereferenced without
        // a null check.
        if (this.mApp.getIsLocateSuccess() && city != null && city.equals(this.mApp.getSelectedReplaceDriveGetOnCity().getName())) {
            this.findViewById(R.id.replace_drive_get_area_detail_current_button).setEnabled(true);
        } else {
            this.findViewById(R.id.replace_drive_get_area_detail_current_button).setEnabled(false);
        }

    }

    private void initMapView() {
        mapView = (MapView) this.findViewById(R.id.replace_drive_get_on_area_map_mapbar);
        mapView.setSatellite(false);
        mapView.setStreetView(false);
        mapView.setTraffic(false);
        mapView.setBuiltInZoomControls(true);
        mapView.getController().setCenter(mDescPoint);
        mapView.getController().setZoom(14);
        mapView.getController().animateTo(mDescPoint);

        //初始化目的位置覆盖物
        mDestOverlay = new IndicatorOverlay(this.getResources().getDrawable(R.drawable.pin), this);
        mDestOverlay.setData(mDescPoint);
        // The pin is marked changeable and given the handler, so its new positions come back
        // through mSetNewDestHandler.
        mDestOverlay.setChangable(true);
        mDestOverlay.setOnLongPressHandler(mSetNewDestHandler);

        //去程、返程地图默认值
        if (!"1".equals(this.mServiceTypeId) && !"2".equals(this.mServiceTypeId) && !"4".equals(this.mServiceTypeId)) {
            mDestOverlay.showIconDesc(this.getString(R.string.title_replace_drive_get_off_point_desc));
        } else {

            mDestOverlay.showIconDesc(this.getString(R.string.title_replace_drive_get_on_point_desc));
        }

        mapView.getOverlays().add(mDestOverlay);

        //初始化当前位置覆盖物
        mCurrentOverlay = new IndicatorOverlay(this.getResources().getDrawable(
                R.drawable.maps_indicator_current_position), this);
        // The current-position overlay is always created but added only when a point exists and
        // location succeeded.
        if (mCurrentPoint != null && mApp.getIsLocateSuccess()) {
            mCurrentOverlay.setData(mCurrentPoint);
            mCurrentOverlay.showIconDesc(this.getString(R.string.title_replace_drive_current_point_desc));
            mapView.getOverlays().add(mCurrentOverlay);
        }
    }

    private void initData() {
        this.mDescPoint = mApp.getReplaceDriveDestGeoPoint();
        if (this.mDescPoint == null) {
            this.mDescPoint = mApp.getSelectedReplaceDriveGetOnCityGeoMapbar();
        }
        this.mCurrentPoint = mApp.getCurrentGeo();
    }

    Handler mSetNewDestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The message object is cast to a GeoPoint, so senders of what 0 must put one
                    // there.
                    mDescPoint = (GeoPoint) msg.obj;
                    mapView.getController().animateTo(mDescPoint);
                    mDestOverlay.setData(mDescPoint);
                    // Saving the point in the application means reopening this screen starts from
                    // it, because initData reads it first.
                    mApp.setReplaceDriveDestGeoPoint(mDescPoint);
                    // The overlays are rebuilt in the same order and under the same condition as
                    // in initMapView.
                    mapView.getOverlays().clear();
                    mapView.getOverlays().add(mDestOverlay);
                    if (mCurrentPoint != null && mApp.getIsLocateSuccess())
                        mapView.getOverlays().add(mCurrentOverlay);
                    mDestDescTextView.setText(mDestOverlay.getDestDesc());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.replace_drive_get_area_detail_current_button:
                //定位当前点
                if (mApp.getCurrentGeo() != null && mApp.getIsLocateSuccess()) {
                    mapView.getController().animateTo(mApp.getCurrentGeo());
                } else {
                    Toast.makeText(this, R.string.title_replace_drive_get_current_point_fail, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.replace_drive_get_area_detail_destination_button:
                //定位目的点
                mapView.getController().animateTo(mDescPoint);
                break;
            case R.id.button_sure_replace_drive_get_on_area:
                //设定上下门地点
                ReplaceDriveSearchReplaceItem searchItem = mApp.getReplaceDriveSearchItem();
                // The E6 integers divided by 1e6 give degrees, stored as strings. For example,
                // 39915000 becomes "39.915".
                if ("1".equals(this.mServiceTypeId) || "2".equals(this.mServiceTypeId)) {
                    searchItem.getOnArea_detail = mDestOverlay.getDestDesc();
                    searchItem.geton_latitude = String.valueOf(mDescPoint.getLatitudeE6() / 1e6);
                    searchItem.geton_longitude = String.valueOf(mDescPoint.getLongitudeE6() / 1e6);
                } else if ("3".equals(this.mServiceTypeId)) {
                    searchItem.getOffArea_detail_4_airport = mDestOverlay.getDestDesc();
                    searchItem.getoff_latitude = String.valueOf(mDescPoint.getLatitudeE6() / 1e6);
                    searchItem.getoff_longitude = String.valueOf(mDescPoint.getLongitudeE6() / 1e6);
                } else if ("4".equals(this.mServiceTypeId)) {
                    searchItem.getOnArea_detail_4_airport = mDestOverlay.getDestDesc();
                    searchItem.geton_latitude = String.valueOf(mDescPoint.getLatitudeE6() / 1e6);
                    searchItem.geton_longitude = String.valueOf(mDescPoint.getLongitudeE6() / 1e6);
                }

                // Any other type id writes nothing, but the screen still closes.
                this.finish();
                break;
            default:
                break;
        }
    }
}
