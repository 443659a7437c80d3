/*
 * Robolectric tests of the store finder, run with native graphics so the map view really draws and
 * takes touches. openStores launches the main screen, taps find store and waits for the store list
 * to fill. storeIds reads the list order back, and draw and tap push a view through a drawing pass
 * and a down/up touch pair. The tests cover nearest-first sorting, opening a store from the map
 * bubble or a list row, both the Google and Mapbar screens (switched by the static
 * CarFinderApplication.IS_GOOGLE_MAP), destination changes by address, voice and long press, and
 * filtering by vendor or keyword.
 */
package cn.jalvetix.carfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.jalvetix.carfinder.activity.CarModelListActivity;
import cn.jalvetix.carfinder.activity.MainActivity;
import cn.jalvetix.carfinder.activity.SearchStoreActivity;
import cn.jalvetix.carfinder.activity.StoreListMapActivity;
import cn.jalvetix.carfinder.activity.StoreListMapGoogleMapActivity;
import cn.jalvetix.carfinder.map.StoreOverlayGoogleMap;
import cn.jalvetix.carfinder.model.item.StoreItem;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreListTest extends AppTestSupport {

	/**
	 * Every adapter item is cast to StoreItem. The ids come back in adapter order, which the tests
	 * treat as the nearest-first ranking.
	 */
	static List<String> storeIds(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.store_list);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.add(((StoreItem) list.getAdapter().getItem(i)).getId());
		}
		return ids;
	}

	/**
	 * The caller names the screen class it expects, because which screen find store opens depends
	 * on IS_GOOGLE_MAP. The wait is needed because the list fills only after loading.
	 */
	static <T extends Activity> T openStores(Class<T> type) throws Exception {
		MainActivity main = launch();
		click(main, R.id.find_store_button);
		final T stores = next(main, type);
		waitFor(() -> ((ListView) stores.findViewById(R.id.store_list)).getAdapter().getCount() > 0);
		return stores;
	}

	@Test
	public void withoutARentCityTheStoresScreenAsksForOneAndCloses() throws Exception {
		MainActivity main = launch();
		// Cleared after launch, so the main screen starts normally and only the store screen sees
		// no rent city.
		app().setRentCity(null);
		click(main, R.id.find_store_button);
		// Paused as Android would pause it when the next screen comes up.
		main.onPause();
		// Android skips start and resume for an activity that finishes in onCreate.
		StoreListMapGoogleMapActivity stores = org.robolectric.Robolectric.buildActivity(StoreListMapGoogleMapActivity.class,
				shadowOf(main).getNextStartedActivity()).create().get();
		// The missing city is reported by a toast, and the screen then finishes itself.
		assertEquals(app().getString(R.string.title_choose_rent_return_city), ShadowToast.getTextOfLatestToast());
		assertTrue(stores.isFinishing());
	}

	/**
	 * Overlays lay out markers and the selection bubble while drawing, so the map must be drawn
	 * before it is tapped. The bitmap takes the view's size, so the view must already be laid out:
	 * a zero width or height makes createBitmap throw.
	 */
	static void draw(View view) {
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/**
	 * Down and up share one position and are 50 ms apart, well under Android's long-press timeout,
	 * so the pair counts as a plain tap.
	 */
	static void tap(View view, int x, int y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void googleMapListsTheCityStoresNearestFirstAndOpensAStoreFromItsBubble() throws Exception {
		StoreListMapGoogleMapActivity stores = openStores(StoreListMapGoogleMapActivity.class);
		// The same four ids in this order are expected from both map screens.
		assertEquals(java.util.Arrays.asList("S101", "S104", "S102", "S103"), storeIds(stores));
		ListView list = (ListView) stores.findViewById(R.id.store_list);
		View row = list.getAdapter().getView(0, null, list);
		// The first row's distance text is title_store_distance, then 3.6, then title_kilometres,
		// so distances show one decimal place.
		assertEquals(app().getString(R.string.title_store_distance) + "3.6" + app().getString(R.string.title_kilometres),
				((android.widget.TextView) row.findViewById(R.id.distance_text)).getText().toString());

		MapView map = (MapView) stores.findViewById(R.id.map_google_map);
		draw(map);
		StoreOverlayGoogleMap overlay = (StoreOverlayGoogleMap) map.getOverlays().get(0);
		StoreItem nearest = (StoreItem) list.getAdapter().getItem(0);
		// Degrees are scaled by 1E6 to GeoPoint microdegrees and then projected to pixels. The tap
		// lands 5 px above the point because Rect.contains excludes the bottom edge, so a tap
		// exactly on the anchor of a marker bounded above its point would miss.
		Point at = map.getProjection().toPixels(new GeoPoint((int) (nearest.getLatAsDouble() * 1E6), (int) (nearest.getLonAsDouble() * 1E6)), null);
		tap(map, at.x, at.y - 5);
		assertEquals("S101", overlay.getFocus().getData().getId());

		// Drawn again so the bubble of the now-focused store is laid out before the private
		// mSelectRect is read by reflection.
		draw(map);
		Field field = StoreOverlayGoogleMap.class.getDeclaredField("mSelectRect");
		field.setAccessible(true);
		Rect bubble = (Rect) field.get(overlay);
		// Tapping the bubble's centre opens the car models of the focused store, passed as the
		// store_id extra.
		tap(map, bubble.centerX(), bubble.centerY());
		Intent intent = shadowOf(stores).getNextStartedActivity();
		assertEquals(CarModelListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("S101", intent.getStringExtra("store_id"));
	}

	@Test
	public void mapbarListsTheStoresAndARowOpensItsCarModels() throws Exception {
		// Switches the app to the Mapbar screen. The finally block restores the static flag so
		// later tests in the same JVM get Google maps even when an assertion fails.
		CarFinderApplication.IS_GOOGLE_MAP = false;
		try {
			StoreListMapActivity stores = openStores(StoreListMapActivity.class);
			assertEquals(java.util.Arrays.asList("S101", "S104", "S102", "S103"), storeIds(stores));
			ListView list = (ListView) stores.findViewById(R.id.store_list);
			// Position 2 is the third row, S102 in the ranking above.
			list.performItemClick(null, 2, 0);
			Intent intent = shadowOf(stores).getNextStartedActivity();
			assertEquals(CarModelListActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals("S102", intent.getStringExtra("store_id"));
		} finally {
			CarFinderApplication.IS_GOOGLE_MAP = true;
		}
	}

	@Test
	public void addressSearchMovesTheDestinationAndResorts() throws Exception {
		StoreListMapGoogleMapActivity stores = openStores(StoreListMapGoogleMapActivity.class);
		EditText bar = (EditText) stores.findViewById(R.id.searchbar);
		// An empty query only gives a toast asking for key words, and an unknown place gives the
		// search-failure toast; neither moves the destination.
		bar.setText("");
		click(stores, R.id.search_button);
		assertEquals(app().getString(R.string.tips_input_search_key_words), ShadowToast.getTextOfLatestToast());
		bar.setText("火星基地");
		click(stores, R.id.search_button);
		assertEquals(app().getString(R.string.tips_map_search_fail), ShadowToast.getTextOfLatestToast());
		bar.setText("中关村");
		click(stores, R.id.search_button);
		// A known place moves the destination to about 39983400 microdegrees of latitude (within
		// 10), and the list re-sorts with S102 first.
		assertEquals(39983400, app().getDestGeoGoogle().getLatitudeE6(), 10);
		assertEquals("S102", storeIds(stores).get(0));
	}

	/**
	 * Searches depth-first in child order, returning the view itself if it is an EditText, else
	 * the first match among its descendants, or null when none exists.
	 */
	static EditText firstEditText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				EditText found = firstEditText(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void voiceSearchFillsTheSearchBar() throws Exception {
		StoreListMapGoogleMapActivity stores = openStores(StoreListMapGoogleMapActivity.class);
		click(stores, R.id.voice_search);
		android.app.Dialog voice = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// The typed text ends in the full stop 。. After the first candidate is picked, the search
		// bar holds the text without it.
		firstEditText(voice.getWindow().getDecorView()).setText("中关村。");
		answerDialog(android.app.AlertDialog.BUTTON_POSITIVE);
		android.app.AlertDialog choices = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		choices.getListView().performItemClick(null, 0, 0);
		// Runs the work the candidate click posted to the main looper before the search bar is
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("中关村", ((EditText) stores.findViewById(R.id.searchbar)).getText().toString());
	}

	@Test
	public void longPressOnTheMapMovesTheDestination() throws Exception {
		StoreListMapGoogleMapActivity stores = openStores(StoreListMapGoogleMapActivity.class);
		MapView map = (MapView) stores.findViewById(R.id.map_google_map);
		// A point in microdegrees, put at the map centre so a press at the centre lands on it.
		GeoPoint airport = new GeoPoint(40079900, 116603100);
		map.getController().setCenter(airport);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, map.getWidth() / 2, map.getHeight() / 2, 0));
		// The press is held 600 ms with no ACTION_UP, longer than Android's long-press timeout, so
		// it registers as a long press.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		settle();
		// The tolerance of 2000 microdegrees (0.002 degrees) allows for the pixel-to-point
		// conversion at the centre.
		assertEquals(40079900, app().getDestGeoGoogle().getLatitudeE6(), 2000);
		assertEquals("S103", storeIds(stores).get(0));
	}

	@Test
	public void searchStoreFiltersByVendor() throws Exception {
		StoreListMapGoogleMapActivity stores = openStores(StoreListMapGoogleMapActivity.class);
		click(stores, R.id.search_store);
		SearchStoreActivity search = next(stores, SearchStoreActivity.class);
		click(search, R.id.vender_layout);
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// Index 1 is the second vendor in the list; after submitting, only S102 remains.
		dialog.getListView().performItemClick(null, 1, 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		click(search, R.id.search_store_submit);
		final StoreListMapGoogleMapActivity filtered = next(search, StoreListMapGoogleMapActivity.class);
		waitFor(() -> ((ListView) filtered.findViewById(R.id.store_list)).getAdapter().getCount() > 0);
		assertEquals(java.util.Arrays.asList("S102"), storeIds(filtered));

		click(filtered, R.id.search_store);
		SearchStoreActivity again = next(filtered, SearchStoreActivity.class);
		((EditText) again.findViewById(R.id.editText_key_words_search_store)).setText("浦东");
		click(again, R.id.search_store_submit);
		next(again, StoreListMapGoogleMapActivity.class);
		waitFor(() -> app().getString(R.string.title_search_car_store_fail_please_reset).equals(ShadowToast.getTextOfLatestToast()));
	}
}
