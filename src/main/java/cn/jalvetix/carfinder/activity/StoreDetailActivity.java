/*
 * Shows one store, read from the application object, with its name, hours, address and traffic
 * guide, plus a map centred on it with a pin. initData builds the map point and queries the
 * favorites provider for the store id, and that result picks the favorite button's first image.
 * Each tap on the button queries again and removes the row if it exists, or inserts a copy of the
 * store's fields, then swaps the image and shows a toast. With no store item the screen only sets
 * a fallback title and binds nothing else.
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
import cn.jalvetix.carfinder.map.IndicatorOverlay;
import cn.jalvetix.carfinder.model.item.StoreItem;
import cn.jalvetix.carfinder.provider.FavoritesProvider;

import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.MapView;

public class StoreDetailActivity extends BaseMapActivity implements View.OnClickListener {

	private final String tag = "StoreDetailActivity";

	// View
	private MapView mapView;
	private Button saveFav;

	private CarFinderApplication mApp;
	private StoreItem mStoreItem;
	private GeoPoint mCurrentPoint;

	// DB
	private ContentResolver cr;
	/**
	 * Result of the favorites lookup by store id; a count above zero means the store is saved.
	 */
	private Cursor mStoreCur;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * start activity
	 */
	public static void launch(Activity context) {
		Intent activity = new Intent(context, StoreDetailActivity.class);
		context.startActivity(activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.store_detail);

		mApp = ((CarFinderApplication) getApplication());

		initView();

	}

	@SuppressWarnings("deprecation")
	private void initView() {

		initData();

		TextView title = (TextView) this.findViewById(R.id.head_title);

		// mCurrentPoint is only built when mStoreItem exists, so this branch runs only when a
		// store was handed over.
		if (mStoreItem != null && mCurrentPoint != null) {

			title.setText(mStoreItem.getShortName());

			initMapView();

			TextView storeNameText = (TextView) findViewById(R.id.store_name_text);
			storeNameText.setText(mStoreItem.getShortName());

			TextView workingTimeText = (TextView) findViewById(R.id.working_time_text);
			workingTimeText.setText(mStoreItem.getOpenTime());

			TextView storeAddressText = (TextView) findViewById(R.id.store_address_text);
			storeAddressText.setText(mStoreItem.getAddress());

			TextView trafficGuideText = (TextView) findViewById(R.id.store_traffic_guide_text);
			// Only a non-empty guide is set; otherwise the view keeps its layout text.
			if (mStoreItem.getTrafficGuide() != null && mStoreItem.getTrafficGuide().length() > 0) {
				trafficGuideText.setText(mStoreItem.getTrafficGuide());
			}

			saveFav = (Button) findViewById(R.id.button_add_favorite);
			saveFav.setOnClickListener(this);
			// The favorite image reflects the lookup made in initData.
			if (mStoreCur != null && mStoreCur.getCount() > 0) {
				saveFav.setBackgroundResource(R.drawable.favorite_saved);
			} else {
				saveFav.setBackgroundResource(R.drawable.favorite_normal);
			}
		} else {
			title.setText(R.string.title_store_detail);
		}
	}

	private void initMapView() {

		mapView = (MapView) findViewById(R.id.car_store_map_mapbar);
		mapView.setSatellite(false);
		mapView.setStreetView(false);
		mapView.setTraffic(false);
		mapView.setBuiltInZoomControls(true);

		// Zoom 14 around the store, which is also where the pin overlay is placed.
		mapView.getController().setCenter(mCurrentPoint);
		mapView.getController().setZoom(14);
		mapView.getController().animateTo(mCurrentPoint);

		// Set up indicator overlay
		IndicatorOverlay mDestOverlay = new IndicatorOverlay(getResources().getDrawable(R.drawable.pin), this);
		mDestOverlay.setData(mCurrentPoint);
		mapView.getOverlays().add(mDestOverlay);
	}

	private void initData() {

		mStoreItem = mApp.getStoreItem();

		if (mStoreItem != null) {

			// The map point takes integer micro-degrees, e.g. latitude 31.23 becomes 31230000; the
			// cast cuts off any further digits.
			mCurrentPoint = new GeoPoint((int) (mStoreItem.getLatAsDouble() * 1e6),
					(int) (mStoreItem.getLonAsDouble() * 1e6));

			cr = this.getContentResolver();
			mStoreCur = cr.query(FavoritesProvider.STROE_URI, null, "id=?",
					new String[] { mStoreItem.getId() }, null);

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_add_favorite:
			// The old cursor is closed and the query run again, so the toggle acts on the current
			// provider state.
			if (mStoreCur != null) mStoreCur.close();
			mStoreCur = cr.query(FavoritesProvider.STROE_URI, null, "id=?",
					new String[] { mStoreItem.getId() }, null);
			// Existing row: remove it. Otherwise insert a new row keyed by the same id.
			if (mStoreCur != null && mStoreCur.getCount() > 0) {
				cr.delete(FavoritesProvider.STROE_URI, "id=?",
						new String[] { mStoreItem.getId() });
				saveFav.setBackgroundResource(R.drawable.favorite_normal);
				Toast.makeText(this, R.string.title_removed_from_fav, Toast.LENGTH_LONG).show();
			} else {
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

				Toast.makeText(this, R.string.title_already_save_to_fav, Toast.LENGTH_LONG).show();
			}
			break;

		}
	}

}
