/*
 * Lets the user pick a pickup or drop-off point on a Google map for a replace-drive booking, then
 * writes the chosen point back into the application's shared search item. onCreate reads the
 * service type, and initView calls initData, then initMapView, then enables the current-location
 * button only when the device location matches the selected city. A long press on the destination
 * pin sends a message to mSetNewDestHandler, which moves the pin and stores the new point in the
 * application. The confirm button copies the pin's description and coordinates into the search
 * item and closes the screen.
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
import cn.jalvetix.carfinder.map.IndicatorOverlayGoogleMap;
import cn.jalvetix.carfinder.model.item.ReplaceDriveSearchReplaceItem;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

public class ReplaceDriveGetOnAreaGoogleMapActivity extends BaseMapGoogleMapActivity implements
		View.OnClickListener {

	private final String tag = "ReplaceDriveGetOnAreaGoogleMapActivity";
	private final int MSG_REFRESH_CURRENT_ICON = 1;
	private CarFinderApplication mApp;
	private MapView mapView;
	private IndicatorOverlayGoogleMap mDestOverlay;
	private IndicatorOverlayGoogleMap mCurrentOverlay;
	/**
	 * The working destination. It starts as the application's saved destination, or the selected
	 * city's point if none is saved, and long presses replace it.
	 */
	private GeoPoint mDestPoint;
	private GeoPoint mCurrentPoint;
	private TextView mDestDescTextView;
	private Button mSureBtn;
	private String mServiceTypeId;

	public static void launch(Activity activity) {
		Intent intent = new Intent(activity,
				ReplaceDriveGetOnAreaGoogleMapActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.replace_drive_get_on_area_google_map);
		mApp = (CarFinderApplication) this.getApplication();
		// The service type is read once here. It decides both the pin caption and which fields of
		// the search item the confirm button fills.
		mServiceTypeId = mApp.getReplaceDriveSearchItem().getServiceTypeId();

		initView();
	}

	private void initView() {
		// initData must run first so that mDestPoint and mCurrentPoint are set before initMapView
		// centers the map and builds the overlays.
		initData();
		TextView headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setText(R.string.title_replace_drive_get_on_off_place_title);
		mSureBtn = (Button) findViewById(R.id.button_sure_replace_drive_get_on_area);
		mSureBtn.setOnClickListener(this);
		this.findViewById(R.id.replace_drive_get_area_detail_current_button)
				.setOnClickListener(this);
		this.findViewById(R.id.replace_drive_get_area_detail_destination_button)
				.setOnClickListener(this);
		initMapView();
		mDestDescTextView = (TextView) findViewById(R.id.text_view_get_on_off_area);

		String currentCity = mApp.getLocatedCity();
		// The current-location button is enabled only when location succeeded and the located city
		// equals the selected pickup city's name. A null located city disables it.
		if (!mApp.getIsLocateSuccess()
				|| (currentCity == null ? true : !currentCity.equals(mApp
						.getSelectedReplaceDriveGetOnCity().getName()))) {
			findViewById(R.id.replace_drive_get_area_detail_current_button)
					.setEnabled(false);
		} else {
			findViewById(R.id.replace_drive_get_area_detail_current_button)
					.setEnabled(true);
		}
	}

	private void initMapView() {
		mapView = (MapView) findViewById(R.id.replace_drive_get_on_area_map_google);
		mapView.setSatellite(false);
		mapView.setStreetView(false);
		mapView.setTraffic(false);
		mapView.setBuiltInZoomControls(true);
		mapView.getController().setCenter(mDestPoint);
		mapView.getController().setZoom(14);
		mapView.getController().animateTo(mDestPoint);
		mDestOverlay = new IndicatorOverlayGoogleMap(getResources().getDrawable(
				R.drawable.pin), this);

		// The destination pin is attached, and made draggable by long press, only when a
		// destination point exists. Long presses are delivered to mSetNewDestHandler.
		if (mDestPoint != null) {
			mDestOverlay.setData(mDestPoint);
			mDestOverlay.setChangable(true);
			mDestOverlay.setOnLongPressHandler(mSetNewDestHandler);
			// Service types "1", "2" and "4" get the pickup caption; any other value gets the
			// drop-off caption.
			if ("1".equals(mServiceTypeId) || "2".equals(mServiceTypeId) || "4".equals(mServiceTypeId)) {
				mDestOverlay
						.showIconDesc(getString(R.string.title_replace_drive_get_on_point_desc));				
			} else {
				mDestOverlay
						.showIconDesc(getString(R.string.title_replace_drive_get_off_point_desc));
			}
			mapView.getOverlays().add(mDestOverlay);
		}

		mCurrentOverlay = new IndicatorOverlayGoogleMap(getResources()
				.getDrawable(R.drawable.maps_indicator_current_position), this);
		// The current-position overlay is always created but only attached when a fix exists and
		// location succeeded. The handler repeats this same condition when it rebuilds the
		// overlays.
		if (mCurrentPoint != null && mApp.getIsLocateSuccess()) {
			mCurrentOverlay.setData(mCurrentPoint);
			mCurrentOverlay
					.showIconDesc(getString(R.string.title_replace_drive_current_point_desc));
			mapView.getOverlays().add(mCurrentOverlay);
		}
	}

	private void initData() {
		mDestPoint = mApp.getReplaceDriveDestGeoPointGoogle();
		if (mDestPoint == null) {
			mDestPoint = mApp.getSelectedReplaceDriveGetOnCityGeoGoogle();
		}
		mCurrentPoint = mApp.getCurrentGeoGoogle();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.replace_drive_get_area_detail_current_button:
			// This reads the application's live current point rather than mCurrentPoint, so a fix
			// that arrives after the screen opened is still used.
			if (mApp.getCurrentGeoGoogle() != null && mApp.getIsLocateSuccess()) {
				mapView.getController().animateTo(mApp.getCurrentGeoGoogle());
			} else {
				Toast.makeText(this,
						R.string.title_replace_drive_get_current_point_fail, 0)
						.show();
			}
			break;
		case R.id.button_sure_replace_drive_get_on_area:
			ReplaceDriveSearchReplaceItem item = mApp.getReplaceDriveSearchItem();
			
			// Types "1" and "2" fill the pickup fields, "3" fills the airport drop-off fields, and
			// "4" fills the airport pickup fields. Any other type writes nothing but still closes
			// the screen.
			if ("1".equals(mServiceTypeId) || "2".equals(mServiceTypeId)) {
				item.getOnArea_detail = mDestOverlay.getDestDesc();
				
				// E6 values are integer microdegrees. For example, 39904200 / 1E6 gives 39.9042,
				// which is stored as the string "39.9042".
				item.geton_latitude = String
						.valueOf(mDestPoint.getLatitudeE6() / 1E6);
				item.geton_longitude = String
						.valueOf(mDestPoint.getLongitudeE6() / 1E6);				
			} else if ("3".equals(mServiceTypeId)) {
				item.getOffArea_detail_4_airport = mDestOverlay.getDestDesc();
				
				item.getoff_latitude = String
						.valueOf(mDestPoint.getLatitudeE6() / 1E6);
				item.getoff_longitude = String
						.valueOf(mDestPoint.getLongitudeE6() / 1E6);				
			} else if ("4".equals(mServiceTypeId)) {
				item.getOnArea_detail_4_airport = mDestOverlay.getDestDesc();
				
				item.geton_latitude = String
						.valueOf(mDestPoint.getLatitudeE6() / 1E6);
				item.geton_longitude = String
						.valueOf(mDestPoint.getLongitudeE6() / 1E6);			
			}
			finish();
			break;
		case R.id.replace_drive_get_area_detail_destination_button:
			mapView.getController().animateTo(mDestPoint);
			break;
		default:
			break;
		}
	}

	// Receives the new destination point chosen by a long press on the map
	Handler mSetNewDestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Only message what 0 is handled, and its obj must be the GeoPoint chosen by the
				// long press.
				mDestPoint = (GeoPoint) msg.obj;
				mapView.getController().animateTo(mDestPoint);
				mDestOverlay.setData(mDestPoint);
				// Saving the point in the application means reopening this screen starts from it,
				// because initData reads this value before falling back to the city point.
				mApp.setReplaceDriveDestGeoPointGoogle(mDestPoint);
				// Clearing and re-adding keeps exactly the same overlay set as initMapView,
				// without stacking duplicate destination pins.
				mapView.getOverlays().clear();
				mapView.getOverlays().add(mDestOverlay);
				if (mCurrentPoint != null && mApp.getIsLocateSuccess()) {
					mapView.getOverlays().add(mCurrentOverlay);
				}
				mDestDescTextView.setText(mDestOverlay.getDestDesc());
				break;
			default:
				break;
			}
		}
	};
}
