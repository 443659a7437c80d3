/*
 * Robolectric tests of the car-model list, reached from the store map either for the whole rent
 * city or for the nearest store's row. They check ordering and the unpriced extra model, quote
 * reloads after the return date changes, a refused quote, the hand-off to booking and the search
 * screen's filters. Each test chains the static helpers here (allModels or storeModels, then
 * loaded, then rows) with the inherited click, next and waitFor, so every step works on the
 * activity the previous one started.
 */
package cn.jalvetix.carfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import cn.jalvetix.carfinder.activity.CarModelDetailActivity;
import cn.jalvetix.carfinder.activity.CarModelListActivity;
import cn.jalvetix.carfinder.activity.CarStoreGoogleMapActivity;
import cn.jalvetix.carfinder.activity.SearchCarModelActivity;
import cn.jalvetix.carfinder.activity.StoreListMapGoogleMapActivity;
import cn.jalvetix.carfinder.model.item.CarItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CarModelsTest extends AppTestSupport {

	/**
	 * Lists each row's model id in adapter order and appends "-" to rows the adapter reports as
	 * disabled, so one assertion covers both order and clickability; a sixth model shown but not
	 * selectable comes back as "M6-".
	 */
	static List<String> rows(Activity a) {
		ListAdapter adapter = ((ListView) a.findViewById(R.id.car_list)).getAdapter();
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ids.add(((CarItem) adapter.getItem(i)).getId() + (adapter.isEnabled(i) ? "" : "-"));
		}
		return ids;
	}

	/**
	 * Takes the list activity that from started and returns only once its adapter holds a row,
	 * since the quotes arrive after the activity starts.
	 */
	static CarModelListActivity loaded(Activity from) throws Exception {
		final CarModelListActivity cars = next(from, CarModelListActivity.class);
		waitFor(() -> ((ListView) cars.findViewById(R.id.car_list)).getAdapter().getCount() > 0);
		return cars;
	}

	/** The models of the whole rent city, opened from the store map. */
	static CarModelListActivity allModels() throws Exception {
		StoreListMapGoogleMapActivity stores = StoreListTest.openStores(StoreListMapGoogleMapActivity.class);
		click(stores, R.id.all_car_model);
		return loaded(stores);
	}

	/** The models of the nearest store, opened from its row. */
	static CarModelListActivity storeModels() throws Exception {
		StoreListMapGoogleMapActivity stores = StoreListTest.openStores(StoreListMapGoogleMapActivity.class);
		((ListView) stores.findViewById(R.id.store_list)).performItemClick(null, 0, 0);
		return loaded(stores);
	}

	@Test
	public void allModelsShowsPricedModelsCheapestFirstAndCanIncludeTheRest() throws Exception {
		CarModelListActivity cars = allModels();
		// Only the five priced models are shown, cheapest first, and the count text reports five
		// of six.
		assertEquals(Arrays.asList("M5", "M1", "M2", "M4", "M3"), rows(cars));
		assertEquals("显示5/6款车型", text(cars, R.id.carmodel_number_text));
		// img_select adds the remaining model after the priced ones, as a disabled row.
		click(cars, R.id.img_select);
		assertEquals(Arrays.asList("M5", "M1", "M2", "M4", "M3", "M6-"), rows(cars));
		((ListView) cars.findViewById(R.id.car_list)).performItemClick(null, 1, 0);
		Intent intent = shadowOf(cars).getNextStartedActivity();
		assertEquals(CarStoreGoogleMapActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("M1", app().getCarItem().getId());
	}

	@Test
	public void aLongerRentalReloadsTheQuotes() throws Exception {
		final CarModelListActivity cars = allModels();
		// Row 1, M1, is quoted at 118 for the default rental period.
		assertEquals("118", ((CarItem) ((ListView) cars.findViewById(R.id.car_list)).getAdapter().getItem(1)).getMinPrice());
		click(cars, R.id.modify_button_rent_return);
		Calendar rent = app().getRentCalendar();
		// The return slider is set a week after the rent date and OK is pressed; waiting for M1 to
		// read 108 proves the reloaded quotes arrived.
		Calendar week = (Calendar) rent.clone();
		week.add(Calendar.DAY_OF_YEAR, 7);
		cn.jalvetix.common.widgets.DateSlider.SliderContainer back = (cn.jalvetix.common.widgets.DateSlider.SliderContainer)
				ShadowDialog.getLatestDialog().findViewById(R.id.dateSliderContainer_return);
		back.setTime(week);
		ShadowDialog.getLatestDialog().findViewById(R.id.dateSliderOkButton).performClick();
		waitFor(() -> "108".equals(((CarItem) ((ListView) cars.findViewById(R.id.car_list)).getAdapter().getItem(1)).getMinPrice()));
		assertEquals(app().getStringReturnTime(), text(cars, R.id.return_time_text));
	}

	@Test
	public void aRefusedQuoteShowsTheServersMessageAndTheNoContentTip() throws Exception {
		final CarModelListActivity cars = storeModels();
		click(cars, R.id.modify_button_rent_return);
		// A return 120 days after the rent date is refused by the server: the wait is on the
		// no-content tip, and the latest dialog must then be the alert carrying the server's
		// message verbatim.
		Calendar far = (Calendar) app().getRentCalendar().clone();
		far.add(Calendar.DAY_OF_YEAR, 120);
		((cn.jalvetix.common.widgets.DateSlider.SliderContainer) ShadowDialog.getLatestDialog()
				.findViewById(R.id.dateSliderContainer_return)).setTime(far);
		ShadowDialog.getLatestDialog().findViewById(R.id.dateSliderOkButton).performClick();
		waitFor(() -> cars.findViewById(R.id.car_list_no_content_tip).getVisibility() == android.view.View.VISIBLE);
		AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("租期不能超过90天", shadowOf(refusal).getMessage().toString());
	}

	@Test
	public void storeModeListsTheStoreQuotesAndOpensTheBooking() throws Exception {
		CarModelListActivity cars = storeModels();
		assertEquals(Arrays.asList("M1", "M2", "M3"), rows(cars));
		ListView list = (ListView) cars.findViewById(R.id.car_list);
		android.view.View row = list.getAdapter().getView(0, null, list);
		// Everything but digits and '-' is stripped, so the price range compares as "128-138"
		// whatever unit text surrounds it.
		assertEquals("128-138", ((android.widget.TextView) row.findViewById(R.id.car_price)).getText().toString().replaceAll("[^0-9-]", ""));
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(cars).getNextStartedActivity();
		assertEquals(CarModelDetailActivity.class.getName(), intent.getComponent().getClassName());
		// In store mode the click goes straight to the model detail, with the price item recording
		// the clicked row's store and model.
		assertEquals("S101", app().getPriceItem().getStoreId());
		assertEquals("M1", app().getPriceItem().getModelId());
	}

	@Test
	public void searchFiltersByDisplacementGearAndKeywords() throws Exception {
		CarModelListActivity cars = allModels();
		click(cars, R.id.search_cars_button);
		SearchCarModelActivity search = next(cars, SearchCarModelActivity.class);
		click(search, R.id.deliverycapacity_layout);
		((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekBar_min_deliverycapacity)).setProgress(50);
		((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekBar_max_deliverycapacity)).setProgress(60);
		answerDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("1.5-1.8", text(search, R.id.deliverycapacity_text));
		click(search, R.id.search_car_submit);
		CarModelListActivity inRange = loaded(search);
		// Only M1 and M2 fall in that displacement range.
		assertEquals(Arrays.asList("M1", "M2"), rows(inRange));
		click(inRange, R.id.search_cars_button);
		search = next(inRange, SearchCarModelActivity.class);
		click(search, R.id.gear_layout);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((android.widget.EditText) search.findViewById(R.id.editText_key_words_search_car)).setText("丰田");
		click(search, R.id.search_car_submit);
		CarModelListActivity filtered = loaded(search);
		// The gear choice and the keyword together leave only M2.
		assertEquals(Arrays.asList("M2"), rows(filtered));
	}

	@Test
	public void searchWithoutARentCityIsRefused() throws Exception {
		CarModelListActivity cars = allModels();
		click(cars, R.id.search_cars_button);
		// The rent city is cleared after the list loaded but before the search screen opens, so
		// submit refuses with a toast and the screen stays open.
		app().setRentCity(null);
		SearchCarModelActivity search = next(cars, SearchCarModelActivity.class);
		click(search, R.id.search_car_submit);
		assertEquals(app().getString(R.string.search_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(search.isFinishing());
	}
}
