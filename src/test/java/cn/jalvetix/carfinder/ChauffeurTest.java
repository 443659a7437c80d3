/*
 * Robolectric tests of the chauffeur and airport transfer flows on the launcher's middle and right
 * tabs: a city is picked from a dialog, a place is picked by long-pressing the map, cars are
 * searched and the first one is booked through its detail, terms and invoice steps to the
 * completion screen. The static helpers chain in that order (tab, pickCity, pickPlace, cars,
 * bookFirstCar) and share state only through the app object, the latest dialog and the activity
 * each click starts, so each assumes the previous one left that dialog or activity in place.
 * Further tests cover the refusals for missing or outlying places, the airport and hot-city
 * filters on the city lists, a second finger cancelling the long press, a pin overlay built
 * without a point or context, the alternate map provider selected by a static flag, and a car row
 * whose fee lists hold half-empty entries.
 */
package cn.jalvetix.carfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvetix.carfinder.activity.MainActivity;
import cn.jalvetix.carfinder.activity.OrderSubmitCompleteActivity;
import cn.jalvetix.carfinder.activity.ReplaceDriveAirportLicenseActivity;
import cn.jalvetix.carfinder.activity.ReplaceDriveCarModelDetailActivity;
import cn.jalvetix.carfinder.activity.ReplaceDriveCarModelListActivity;
import cn.jalvetix.carfinder.activity.ReplaceDriveCityListActivity;
import cn.jalvetix.carfinder.activity.ReplaceDriveGetOnAreaActivity;
import cn.jalvetix.carfinder.activity.ReplaceDriveGetOnAreaGoogleMapActivity;
import cn.jalvetix.carfinder.map.IndicatorOverlayGoogleMap;
import cn.jalvetix.carfinder.model.adapter.ReplaceDriveCarListAdapter;
import cn.jalvetix.carfinder.model.item.ReplaceDriveCarModelItem;
import cn.jalvetix.carfinder.model.parser.adapter.ReplaceDriveCarModelAdapter;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChauffeurTest extends AppTestSupport {

	/**
	 * GeoPoint takes microdegrees, so 39908800 is 39.9088 degrees; GUOMAO lies in a Beijing get-on
	 * area, while PEOPLES_SQUARE is in Shanghai and is refused when Beijing is the chosen city.
	 */
	static final GeoPoint GUOMAO = new GeoPoint(39908800, 116460000);
	static final GeoPoint PEOPLES_SQUARE = new GeoPoint(31231700, 121472600);

	/** The launcher on the given tab, its service types loaded. */
	static MainActivity tab(int button) throws Exception {
		MainActivity main = launch();
		// The chauffeur city adapter being set marks the service types as loaded; settling first
		// lets the tab click see that data.
		waitFor(() -> app().getReplaceDriveCityListAdapter() != null);
		settle();
		click(main, button);
		return main;
	}

	static void pickCity(MainActivity main, int layout, String name) {
		click(main, layout);
		// The city is looked up by name in the dialog's current list and that position clicked, so
		// a city the list does not offer fails here instead of clicking a wrong row.
		int i = cityNames().indexOf(name);
		if (i < 0) {
			throw new AssertionError(name + " is not offered");
		}
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.city_listview)).performItemClick(null, i, 0);
	}

	/** Picks a place on the map by a long press at the point and confirms it. */
	static void pickPlace(MainActivity main, int layout, GeoPoint point) throws Exception {
		click(main, layout);
		ReplaceDriveGetOnAreaGoogleMapActivity area = next(main, ReplaceDriveGetOnAreaGoogleMapActivity.class);
		MapView map = (MapView) area.findViewById(R.id.replace_drive_get_on_area_map_google);
		// The map is centred on the point and one finger held at the centre for 600 ms, long
		// enough to count as a long press that moves the pin there.
		map.getController().setCenter(point);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, map.getWidth() / 2, map.getHeight() / 2, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Overlay 0 is the pin; its description appears only after the point is geocoded, so
		// confirming before the wait would send an undescribed place.
		final IndicatorOverlayGoogleMap pin = (IndicatorOverlayGoogleMap) map.getOverlays().get(0);
		waitFor(() -> pin.getDestDesc() != null);
		settle();
		click(area, R.id.button_sure_replace_drive_get_on_area);
		// main.onResume is called directly so main refreshes its fields from the place now stored,
		// as on returning to the front.
		main.onResume();
	}

	static ReplaceDriveCarModelListActivity cars(Activity from) throws Exception {
		final ReplaceDriveCarModelListActivity cars = next(from, ReplaceDriveCarModelListActivity.class);
		// Like loaded in the car-model tests, returns only once the search has filled the car
		// list.
		waitFor(() -> ((ListView) cars.findViewById(R.id.replace_drive_car_list)).getAdapter().getCount() > 0);
		return cars;
	}

	/** Books the first car: payer details, terms accepted, an invoice with a memo, submitted. */
	static OrderSubmitCompleteActivity bookFirstCar(ReplaceDriveCarModelListActivity cars) throws Exception {
		((ListView) cars.findViewById(R.id.replace_drive_car_list)).performItemClick(null, 0, 0);
		final ReplaceDriveCarModelDetailActivity detail = next(cars, ReplaceDriveCarModelDetailActivity.class);
		waitFor(() -> detail.findViewById(R.id.next_button).getVisibility() == View.VISIBLE);
		((EditText) detail.findViewById(R.id.replace_drive_payer_tenant_text)).setText("王五");
		((EditText) detail.findViewById(R.id.replace_drive_payer_telephone_text)).setText("13300000001");
		// The first next is refused with the terms toast because the terms are not yet accepted.
		click(detail, R.id.next_button);
		assertEquals(app().getString(R.string.title_replace_drive_accept_lisence), ShadowToast.getTextOfLatestToast());
		click(detail, R.id.replace_drive_user_lisence_layout);
		final ReplaceDriveAirportLicenseActivity terms = next(detail, ReplaceDriveAirportLicenseActivity.class);
		waitFor(() -> text(terms, R.id.replace_drive_license_text).contains("1."));
		click(terms, R.id.button_sure_replace_drive_license);
		// The terms screen is confirmed only once its text has loaded, and detail is resumed by
		// hand so its terms label shows them accepted.
		detail.onResume();
		assertEquals(app().getString(R.string.title_replace_drive_accept_license), text(detail, R.id.replace_drive_user_lisence_text));
		click(detail, R.id.next_button);
		// The second next asks for an invoice head, so an invoice is required from the start.
		assertEquals(app().getString(R.string.title_replace_drive_input_invoice_head), ShadowToast.getTextOfLatestToast());
		// The invoice button toggles: the first click hides the invoice fields along with the
		// memo, the second shows them again for filling.
		click(detail, R.id.replace_drive_need_invoice_btn);
		assertFalse(detail.findViewById(R.id.replace_drive_memo_text).isShown());
		click(detail, R.id.replace_drive_need_invoice_btn);
		((EditText) detail.findViewById(R.id.replace_drive_invoiceHead_text)).setText("某某公司");
		((EditText) detail.findViewById(R.id.replace_drive_invoice_mail_address_text)).setText("北京市朝阳区建国路1号");
		((EditText) detail.findViewById(R.id.replace_drive_memo_text)).setText("请带儿童座椅");
		click(detail, R.id.next_button);
		// Submission completes asynchronously, so the wait is on the next started activity rather
		// than a fixed delay.
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		return next(detail, OrderSubmitCompleteActivity.class);
	}

	/** A chauffeur in Beijing from Guomao, booked to the completion screen. */
	static OrderSubmitCompleteActivity bookChauffeurInBeijing() throws Exception {
		MainActivity main = tab(R.id.middle_btn);
		pickCity(main, R.id.repalce_drive_rent_city_layout, "北京");
		pickPlace(main, R.id.replace_drive_get_on_place_layout, GUOMAO);
		click(main, R.id.find_car_replace_drive_button);
		return bookFirstCar(cars(main));
	}

	@Test
	public void aChauffeurIsBookedToTheCompletionScreen() throws Exception {
		MainActivity main = tab(R.id.middle_btn);
		pickCity(main, R.id.repalce_drive_rent_city_layout, "北京");
		pickPlace(main, R.id.replace_drive_get_on_place_layout, GUOMAO);
		// The Guomao place resolves to get-on area 201.
		assertEquals("201", app().getReplaceDriveSearchItem().getOnArea_id);
		click(main, R.id.find_car_replace_drive_button);
		ReplaceDriveCarModelListActivity cars = cars(main);
		assertEquals(3, ((ListView) cars.findViewById(R.id.replace_drive_car_list)).getAdapter().getCount());
		OrderSubmitCompleteActivity done = bookFirstCar(cars);
		assertTrue(text(done, R.id.order_id).startsWith("RO"));
		assertEquals("一号专车", text(done, R.id.vender_name));
	}

	@Test
	public void anAirportPickUpIsBooked() throws Exception {
		MainActivity main = tab(R.id.right_btn);
		pickCity(main, R.id.airport_rent_city_layout, "上海");
		// Choosing Shanghai fills the airport pick-up with its terminal, yet searching still needs
		// the get-off place, hence the toast.
		assertEquals("虹桥机场T2航站楼", text(main, R.id.airport_get_on_airport_text));
		click(main, R.id.find_car_airport_button);
		assertEquals(app().getString(R.string.title_replace_drive_select_get_off_area), ShadowToast.getTextOfLatestToast());
		pickPlace(main, R.id.airport_get_off_area_detail_layout, PEOPLES_SQUARE);
		click(main, R.id.find_car_airport_button);
		OrderSubmitCompleteActivity done = bookFirstCar(cars(main));
		assertTrue(text(done, R.id.order_id).startsWith("RO"));
	}

	@Test
	public void theSeeOffPlaceIsThePickUpPoint() throws Exception {
		MainActivity main = tab(R.id.right_btn);
		pickCity(main, R.id.airport_rent_city_layout, "上海");
		click(main, R.id.airport_service_type_see_off_plane);
		assertEquals("虹桥机场T2航站楼", text(main, R.id.airport_get_on_airport_text));
		pickPlace(main, R.id.airport_get_off_area_detail_layout, PEOPLES_SQUARE);
		// In see-off mode the picked place becomes the get-on point: service type "4" and get-on
		// coordinates equal to PEOPLES_SQUARE in degrees, 31231700 reading back as 31.2317 within
		// 1e-4.
		assertEquals("4", app().getReplaceDriveSearchItem().getServiceTypeId());
		assertEquals(31.2317, Double.parseDouble(app().getReplaceDriveSearchItem().geton_latitude), 1e-4);
		assertEquals(121.4726, Double.parseDouble(app().getReplaceDriveSearchItem().geton_longitude), 1e-4);
	}

	@Test
	public void theCityListInAirportModeOffersOnlyCitiesWithAnAirport() throws Exception {
		MainActivity main = tab(R.id.middle_btn);
		// Started with true, the city list must offer only the three cities with an airport.
		ReplaceDriveCityListActivity.launch(main, true);
		ReplaceDriveCityListActivity list = next(main, ReplaceDriveCityListActivity.class);
		final ListView cities = (ListView) list.findViewById(R.id.listView_replace_drive_city_list);
		waitFor(() -> cities.getAdapter() != null);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < cities.getAdapter().getCount(); i++) {
			names.add(((cn.jalvetix.carfinder.model.item.CityItem) cities.getAdapter().getItem(i)).getName());
		}
		assertEquals(Arrays.asList("北京", "上海", "广州"), names);
	}

	@Test
	public void theChauffeurSearchRefusesMissingOrOutlyingPlaces() throws Exception {
		MainActivity main = tab(R.id.middle_btn);
		// The refusals come in input order: no city first, then a place before any city, then no
		// place.
		click(main, R.id.find_car_replace_drive_button);
		assertEquals(app().getString(R.string.title_replace_drive_select_get_on_city), ShadowToast.getTextOfLatestToast());
		click(main, R.id.replace_drive_get_on_place_layout);
		assertEquals(app().getString(R.string.title_replace_drive_select_city_first), ShadowToast.getTextOfLatestToast());
		pickCity(main, R.id.repalce_drive_rent_city_layout, "北京");
		click(main, R.id.find_car_replace_drive_button);
		assertEquals(app().getString(R.string.title_replace_drive_select_get_on_area), ShadowToast.getTextOfLatestToast());
		// A Shanghai place picked for Beijing is refused with its own toast and not stored, so the
		// next search still reports no place.
		pickPlace(main, R.id.replace_drive_get_on_place_layout, PEOPLES_SQUARE);
		assertEquals(app().getString(R.string.title_replace_drive_choose_right_get_on_detail), ShadowToast.getTextOfLatestToast());
		click(main, R.id.find_car_replace_drive_button);
		assertEquals(app().getString(R.string.title_replace_drive_select_get_on_area), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSecondFingerCancelsTheLongPressThatMovesThePin() throws Exception {
		MainActivity main = tab(R.id.middle_btn);
		pickCity(main, R.id.repalce_drive_rent_city_layout, "北京");
		click(main, R.id.replace_drive_get_on_place_layout);
		ReplaceDriveGetOnAreaGoogleMapActivity area = next(main, ReplaceDriveGetOnAreaGoogleMapActivity.class);
		MapView map = (MapView) area.findViewById(R.id.replace_drive_get_on_area_map_google);
		IndicatorOverlayGoogleMap pin = (IndicatorOverlayGoogleMap) map.getOverlays().get(0);
		// The pin's point before the gesture; the latitude must be unchanged after idling past the
		// long-press delay.
		GeoPoint before = pin.getItem(0).getPoint();
		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			fingers[i].id = i;
			// Two fingers 50 px apart in the map's upper-left quarter, away from the centre.
			at[i].x = map.getWidth() / 4 + i * 50;
			at[i].y = map.getHeight() / 4;
		}
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, fingers, at, 0, 0, 1f, 1f, 0, 0, 0, 0));
		// POINTER_DOWN with pointer index 1 in its index bits is the second finger landing, now
		// with a count of two pointers.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				2, fingers, at, 0, 0, 1f, 1f, 0, 0, 0, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(before.getLatitudeE6(), ((IndicatorOverlayGoogleMap) map.getOverlays().get(0)).getItem(0).getPoint().getLatitudeE6());
	}

	@Test
	public void aPinWithoutItsPointOrContextDrawsAndGeocodes() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		MapView map = new MapView(activity, null);
		// With a description given and then null data, the pin must still draw on a 10x10 bitmap
		// and end with no items.
		IndicatorOverlayGoogleMap cleared = new IndicatorOverlayGoogleMap(activity.getResources().getDrawable(R.drawable.pin), activity);
		cleared.showIconDesc("上车点");
		cleared.setData(null);
		cleared.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888)), map, false);
		// Built without a context, the pin must still geocode the point it is given.
		final IndicatorOverlayGoogleMap bare = new IndicatorOverlayGoogleMap(activity.getResources().getDrawable(R.drawable.pin));
		bare.setData(GUOMAO);
		waitFor(() -> bare.getDestDesc() != null);
		settle();
		assertEquals(0, cleared.size());
	}

	@Test
	public void theMapbarPlacePickerSetsTheGetOnArea() throws Exception {
		// The flag is static and outlives the test, so finally restores it and later tests get the
		// Google map screens again.
		CarFinderApplication.IS_GOOGLE_MAP = false;
		try {
			MainActivity main = tab(R.id.middle_btn);
			pickCity(main, R.id.repalce_drive_rent_city_layout, "北京");
			click(main, R.id.replace_drive_get_on_place_layout);
			ReplaceDriveGetOnAreaActivity area = next(main, ReplaceDriveGetOnAreaActivity.class);
			com.mapbar.android.maps.MapView map = (com.mapbar.android.maps.MapView) area.findViewById(R.id.replace_drive_get_on_area_map_mapbar);
			// This point, centred and long-pressed on the other provider's map, resolves to get-on
			// area 202.
			map.getController().setCenter(new com.mapbar.android.maps.GeoPoint(39983400, 116316400));
			long t = SystemClock.uptimeMillis();
			map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, map.getWidth() / 2, map.getHeight() / 2, 0));
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			final cn.jalvetix.carfinder.map.IndicatorOverlay pin = (cn.jalvetix.carfinder.map.IndicatorOverlay) map.getOverlays().get(0);
			waitFor(() -> pin.getDestDesc() != null);
			settle();
			click(area, R.id.button_sure_replace_drive_get_on_area);
			main.onResume();
			assertEquals("202", app().getReplaceDriveSearchItem().getOnArea_id);
		} finally {
			CarFinderApplication.IS_GOOGLE_MAP = true;
		}
	}

	@Test
	public void theHotButtonAndTheAirportTabNarrowTheChauffeurCities() throws Exception {
		MainActivity main = tab(R.id.middle_btn);
		click(main, R.id.repalce_drive_rent_city_layout);
		// The hot button narrows the chauffeur cities to three; on the airport tab the list offers
		// only airport cities, and hot narrows those to two.
		ShadowDialog.getLatestDialog().findViewById(R.id.hot_city_text).performClick();
		assertEquals(Arrays.asList("北京", "上海", "杭州"), cityNames());
		ShadowDialog.getLatestDialog().dismiss();
		click(main, R.id.right_btn);
		click(main, R.id.airport_rent_city_layout);
		assertEquals(Arrays.asList("北京", "上海", "广州"), cityNames());
		ShadowDialog.getLatestDialog().findViewById(R.id.hot_city_text).performClick();
		assertEquals(Arrays.asList("北京", "上海"), cityNames());
	}

	@Test
	public void aCarWithShortFeeListsIsListedWithoutItsFees() throws Exception {
		// The model, charge and other-charge lists are each filled by two calls that leave one
		// side null; the row must still build with an empty price text.
		ReplaceDriveCarModelItem car = new ReplaceDriveCarModelItem();
		car.addModelInfoList("车型", null);
		car.addModelInfoList(null, "舒适型");
		car.addChargeList("价格", null);
		car.addChargeList(null, "300元");
		car.addOtherChargeList("超时费", null);
		car.addOtherChargeList(null, "50元/小时");
		ReplaceDriveCarModelAdapter cars = new ReplaceDriveCarModelAdapter();
		cars.add(car);
		View row = new ReplaceDriveCarListAdapter(Robolectric.setupActivity(Activity.class), cars).getView(0, null, null);
		assertEquals("", ((TextView) row.findViewById(R.id.replace_drive_car_item_car_price)).getText().toString());
	}

	/** The names that the city dialog shown last lists. */
	static List<String> cityNames() {
		// Reads the city list of the latest dialog, so it must run while that dialog is the one
		// shown.
		ListView cities = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.city_listview);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < cities.getAdapter().getCount(); i++) {
			names.add(((cn.jalvetix.carfinder.model.item.CityItem) cities.getAdapter().getItem(i)).getName());
		}
		return names;
	}
}
