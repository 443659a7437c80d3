/*
 * Shows the user's saved stores and cars as two lists, rebuilt from the favourites provider's
 * store and car tables each time the screen resumes. onCreate only binds the two lists and the
 * click listener. onResume queries both tables, copies each row's string columns into StoreItem or
 * CarItem objects and installs fresh adapters. A tapped row is put on the application object
 * through setStoreItem or setCarItem before the detail screen starts, so that screen reads its
 * subject from there. IS_GOOGLE_MAP picks which detail screen opens.
 */
package cn.jalvetix.carfinder.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvetix.carfinder.CarFinderApplication;
import cn.jalvetix.carfinder.R;
import cn.jalvetix.carfinder.model.adapter.FavCarListAdapter;
import cn.jalvetix.carfinder.model.adapter.FavStoreListAdapter;
import cn.jalvetix.carfinder.model.item.CarItem;
import cn.jalvetix.carfinder.model.item.StoreItem;
import cn.jalvetix.carfinder.model.parser.adapter.CarModelAdapter;
import cn.jalvetix.carfinder.model.parser.adapter.StoreAdapter;
import cn.jalvetix.carfinder.provider.FavoritesProvider;
import cn.jalvetix.common.util.DisplayUtils;

/**
 * The favourite stores and cars kept in FavoritesProvider; reloaded on every resume, since the
 * detail screens add and remove them.
 */
public class FavoriteActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Shared application object: it supplies the destination point and rent city, and receives the
	 * tapped item for the next screen.
	 */
	private CarFinderApplication mApp;
	private ListView mStoreList;
	private ListView mCarList;
	private FavStoreListAdapter mStoreListAdapter;
	private FavCarListAdapter mCarListAdapter;

	public static void launch(Context context) {
		context.startActivity(new Intent(context, FavoriteActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite);
		mApp = (CarFinderApplication) getApplication();
		((TextView) findViewById(R.id.head_title)).setText(R.string.title_favorite);
		mStoreList = (ListView) findViewById(R.id.store_fav_list);
		mCarList = (ListView) findViewById(R.id.car_fav_list);
		// One listener serves both lists; onItemClick tells them apart by comparing the parent
		// with mStoreList.
		mStoreList.setOnItemClickListener(this);
		mCarList.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StoreAdapter stores = new StoreAdapter();
		CarModelAdapter cars = new CarModelAdapter();
		Cursor cursor = getContentResolver().query(FavoritesProvider.STROE_URI, null, null, null, null);
		// When the store query fails, the car table is never read and the adapters from the last
		// resume stay in place.
		if (cursor == null) {
			Toast.makeText(this, R.string.get_fav_failed, Toast.LENGTH_LONG).show();
			return;
		}
		while (cursor.moveToNext()) {
			StoreItem item = new StoreItem();
			item.setId(column(cursor, "id"));
			item.setName(column(cursor, "name"));
			item.setShortName(column(cursor, "short_name"));
			item.setAddress(column(cursor, "address"));
			item.setOpenTime(column(cursor, "open_time"));
			item.setTrafficGuide(column(cursor, "traffic_guide"));
			item.setImg(column(cursor, "img"));
			item.setLongitude(column(cursor, "longitude"));
			item.setLatitude(column(cursor, "latitude"));
			item.setVendorId(column(cursor, "vendor_id"));
			item.setVendorName(column(cursor, "vendor_name"));
			stores.add(item);
		}
		// Closed before the variable is reused for the car query.
		cursor.close();
		cursor = getContentResolver().query(FavoritesProvider.CAR_URI, null, null, null, null);
		// A failed car query is silent: cars stays empty and its section is hidden below.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				CarItem item = new CarItem();
				item.setId(column(cursor, "id"));
				item.setName(column(cursor, "model_name"));
				item.setSeating(column(cursor, "seating"));
				item.setDiliveryCapacity(column(cursor, "delivery_capacity"));
				item.setGear(column(cursor, "gear"));
				item.setCoachCount(column(cursor, "coach_count"));
				item.setImg(column(cursor, "img"));
				item.setMinPrice(column(cursor, "min_price"));
				item.setMaxPrice(column(cursor, "max_price"));
				cars.add(item);
			}
			cursor.close();
		}
		// New adapters on every resume rather than updating the old ones, so removed favourites
		// disappear.
		mStoreListAdapter = new FavStoreListAdapter(this, stores);
		// The destination point from the application object is what the store rows measure
		// distance against.
		mStoreListAdapter.setGeoPoint(mApp.getDestGeo());
		mStoreListAdapter.setShowButton(false);
		mStoreList.setAdapter(mStoreListAdapter);
		mCarListAdapter = new FavCarListAdapter(this, cars);
		mCarList.setAdapter(mCarListAdapter);
		// A section with no rows is hidden entirely, header included.
		findViewById(R.id.store_list_layout).setVisibility(stores.size() > 0 ? View.VISIBLE : View.GONE);
		findViewById(R.id.car_list_layout).setVisibility(cars.size() > 0 ? View.VISIBLE : View.GONE);
		// Must run after setAdapter, because the helper measures the rows of the current adapter
		// and does nothing if there is none.
		DisplayUtils.setListViewHeightBasedOnChildren(mStoreList, 0);
		DisplayUtils.setListViewHeightBasedOnChildren(mCarList, 0);
		// The empty-state toast appears only when both tables gave no rows.
		if (stores.size() == 0 && cars.size() == 0) {
			Toast.makeText(this, R.string.no_fav, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Every column is read as a string, coordinates and prices included; parsing is left to the
	 * item classes.
	 */
	private static String column(Cursor cursor, String name) {
		return cursor.getString(cursor.getColumnIndex(name));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Store rows need no further check; car rows go on only when a rent city is set.
		if (parent == mStoreList) {
			mApp.setStoreItem(mStoreListAdapter.getItem(position));
			if (CarFinderApplication.IS_GOOGLE_MAP) {
				StoreDetailGoogleMapActivity.launch(this);
			} else {
				StoreDetailActivity.launch(this);
			}
		} else if (mApp.getRentCity() == null) {
			Toast.makeText(this, R.string.tips_current_city_cant_null, Toast.LENGTH_LONG).show();
		} else {
			mApp.setCarItem(mCarListAdapter.getItem(position));
			if (CarFinderApplication.IS_GOOGLE_MAP) {
				CarStoreGoogleMapActivity.launch(this);
			} else {
				CarStoreActivity.launch(this);
			}
		}
	}
}
