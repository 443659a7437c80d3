/*
 * Walks the booking flow from a store's model list through the booking form, the order summary and
 * the completion screen, against the backend that AppTestSupport starts. bookingForm, fill,
 * refusedWith and book are shared steps: the form is used only once its prices have loaded, and
 * each step waits on a visible change before going on. The tests cover the form's checks and
 * dialogs, the return store for another city, the activity discount for a longer rental, the fee
 * totals and sharing.
 */
package cn.jalvetix.carfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import cn.jalvetix.carfinder.model.item.CityItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.jalvetix.carfinder.activity.CarModelDetailActivity;
import cn.jalvetix.carfinder.activity.CarModelListActivity;
import cn.jalvetix.carfinder.activity.CarStoreGoogleMapActivity;
import cn.jalvetix.carfinder.activity.OrderSubmitActivity;
import cn.jalvetix.carfinder.activity.OrderSubmitCompleteActivity;
import cn.jalvetix.carfinder.map.StoreOverlayGoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookingTest extends AppTestSupport {

	/** The booking form of the nearest store's first model, with its prices loaded. */
	static CarModelDetailActivity bookingForm() throws Exception {
		CarModelListActivity cars = CarModelsTest.storeModels();
		((ListView) cars.findViewById(R.id.car_list)).performItemClick(null, 0, 0);
		final CarModelDetailActivity detail = next(cars, CarModelDetailActivity.class);
		// The next button's visibility is the sign that the prices have loaded.
		waitFor(() -> detail.findViewById(R.id.next_button).getVisibility() == View.VISIBLE);
		// settle lets any remaining requests of the form finish.
		settle();
		return detail;
	}

	static void fill(CarModelDetailActivity detail, String name, String mobile, String paperNo) {
		((EditText) detail.findViewById(R.id.tenant_text)).setText(name);
		((EditText) detail.findViewById(R.id.telephone_text)).setText(mobile);
		((EditText) detail.findViewById(R.id.id_number_text)).setText(paperNo);
	}

	static void refusedWith(CarModelDetailActivity detail, int tip) {
		click(detail, R.id.next_button);
		assertEquals(detail.getString(tip), ShadowToast.getTextOfLatestToast());
		// No started activity means the form stopped at its check.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	/**
	 * Books the nearest store's first model for a renter, paid online or at the store, and returns
	 * the completion screen.
	 */
	static OrderSubmitCompleteActivity book(String mobile, boolean online) throws Exception {
		CarModelDetailActivity detail = bookingForm();
		if (online) {
			ListView prices = (ListView) detail.findViewById(R.id.pay_style_list);
			// The first row view of the price list is clicked to choose online payment; without it
			// the store payment stays selected.
			prices.getAdapter().getView(0, null, prices).performClick();
		}
		fill(detail, "张三", mobile, "110101199003078034");
		click(detail, R.id.next_button);
		final OrderSubmitActivity submit = next(detail, OrderSubmitActivity.class);
		// The cost layout appears once the summary's fees are known.
		waitFor(() -> submit.findViewById(R.id.cost_layout).getVisibility() == View.VISIBLE);
		click(submit, R.id.submit_button);
		// peek leaves the intent queued, so next can still take it.
		waitFor(() -> shadowOf(submit).peekNextStartedActivity() != null);
		return next(submit, OrderSubmitCompleteActivity.class);
	}

	@Test
	public void aCarIsBookedFromItsRowToTheCompletionScreen() throws Exception {
		CarModelDetailActivity detail = bookingForm();
		// Two payment styles and two extra services for this model.
		assertEquals(2, ((ListView) detail.findViewById(R.id.pay_style_list)).getAdapter().getCount());
		assertEquals(2, ((ListView) detail.findViewById(R.id.car_service_list)).getAdapter().getCount());
		// The activity section stays hidden for the default rental, unlike the three-day rental
		// below.
		assertEquals(View.GONE, detail.findViewById(R.id.activity_layout).getVisibility());
		fill(detail, "张三", "13800138000", "110101199003078034");
		click(detail, R.id.next_button);
		// Optional fields left empty stay null on the temporary user.
		assertNull(app().getTempLoginUser().getDrivingIssueDate());
		assertNull(app().getTempLoginUser().getEmail());
		final OrderSubmitActivity submit = next(detail, OrderSubmitActivity.class);
		waitFor(() -> submit.findViewById(R.id.cost_layout).getVisibility() == View.VISIBLE);
		ListView fees = (ListView) submit.findViewById(R.id.cost_list);
		// A one-day rental at the store price of 138, the mandatory insurance and the service fee.
		assertEquals("合计", ((cn.jalvetix.carfinder.model.item.NVPair) fees.getAdapter().getItem(fees.getAdapter().getCount() - 1)).getName());
		// 138 + 40 + 20 = 198, with the insurance and service fee spelled out in the three-day
		// case.
		assertEquals("198元", ((cn.jalvetix.carfinder.model.item.NVPair) fees.getAdapter().getItem(fees.getAdapter().getCount() - 1)).getValue());
		click(submit, R.id.submit_button);
		waitFor(() -> shadowOf(submit).peekNextStartedActivity() != null);
		OrderSubmitCompleteActivity done = next(submit, OrderSubmitCompleteActivity.class);
		assertTrue(text(done, R.id.order_id).startsWith("O"));
		assertEquals("至尊租车", text(done, R.id.vender_name));
		// Store payment, since no online price row was clicked.
		assertEquals(app().getString(R.string.pay_store), text(done, R.id.pay_method));
	}

	static void choose(int which) {
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void theDialogsSetGenderPaperTypeAndLicenceDate() throws Exception {
		CarModelDetailActivity detail = bookingForm();
		click(detail, R.id.gender_layout);
		choose(1);
		// Index 1 of the gender array is the female entry.
		assertEquals(app().getString(R.string.female), text(detail, R.id.gender_text));
		click(detail, R.id.id_type_layout);
		choose(1);
		assertEquals(app().getString(R.string.passport), text(detail, R.id.id_type_text));
		click(detail, R.id.driving_license_date_layout);
		java.util.Calendar date = java.util.Calendar.getInstance();
		date.set(2010, java.util.Calendar.MAY, 1);
		((cn.jalvetix.common.widgets.DateSlider.SliderContainer) ShadowDialog.getLatestDialog().findViewById(R.id.dateSliderContainer)).setTime(date);
		ShadowDialog.getLatestDialog().findViewById(R.id.dateSliderOkButton).performClick();
		// Shown without a time.
		assertEquals("2010-05-01", text(detail, R.id.driving_license_date_text));
		// A passport number outside the ID card shape is accepted with the passport type.
		fill(detail, "李四", "13800138003", "E12345678");
		click(detail, R.id.next_button);
		// These are the values the form stores for the second entry of each list.
		assertEquals("0", app().getTempLoginUser().getGender());
		assertEquals("123", app().getTempLoginUser().getPaperType());
		assertEquals("2010-05-01", app().getTempLoginUser().getDrivingIssueDate());
	}

	@Test
	public void theFormRefusesMissingOrWrongDetails() throws Exception {
		CarModelDetailActivity detail = bookingForm();
		// Each fill breaks one field, in the order the form checks them.
		fill(detail, "", "13800138000", "110101199003078034");
		refusedWith(detail, R.string.tips_name_cant_null);
		fill(detail, "张三", "", "110101199003078034");
		refusedWith(detail, R.string.tips_mobile_cant_null);
		fill(detail, "张三", "12345", "110101199003078034");
		// Five digits fail the mobile pattern.
		refusedWith(detail, R.string.tips_input_correct_mobile);
		fill(detail, "张三", "13800138000", "");
		refusedWith(detail, R.string.tips_paper_num_cant_null);
		fill(detail, "张三", "13800138000", "1101011990");
		// Ten digits fail the ID card pattern.
		refusedWith(detail, R.string.tips_id_card_num_error);
		fill(detail, "张三", "13800138000", "110101199003078034");
		((EditText) detail.findViewById(R.id.email_text_click)).setText("not-an-email");
		refusedWith(detail, R.string.tips_email_invalid);
	}

	@Test
	public void anotherReturnCityNeedsAReturnStorePickedFromThatCity() throws Exception {
		CarModelDetailActivity detail = bookingForm();
		CityItem shanghai = app().getReplaceDriveCityListAdapter().findItemByName("上海");
		// A return city other than the rent city requires a return store before the next step.
		app().setReturnCity(shanghai);
		fill(detail, "张三", "13800138002", "110101199003078034");
		refusedWith(detail, R.string.title_select_return_store_first);
		click(detail, R.id.return_store_layout);
		// The for-result intent is kept for building the store map and delivering the result.
		ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
		// The same start also sits in the plain started list and is removed here, so the check at
		// the end sees only the order screen.
		shadowOf(detail).getNextStartedActivity();
		// Built by hand from the intent taken above.
		final CarStoreGoogleMapActivity stores = Robolectric.buildActivity(CarStoreGoogleMapActivity.class, pick.intent).setup().get();
		final ListView list = (ListView) stores.findViewById(R.id.store_detail_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// One store in that city.
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.goto_next).performClick();
		// Picking the row sets the return store on the application at once.
		assertEquals("S201", app().getReturnStoreItem().getId());
		// The picker's result code is delivered to the form by hand.
		shadowOf(detail).receiveResult(pick.intent, shadowOf(stores).getResultCode(), null);
		assertEquals("人民广场门店", text(detail, R.id.return_store_text));
		settle();
		fill(detail, "张三", "13800138002", "110101199003078034");
		click(detail, R.id.next_button);
		assertEquals(OrderSubmitActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aReturnCityWithoutTheRentStoresVendorOffersNoStoreAndShowsThatCity() throws Exception {
		CarModelDetailActivity detail = bookingForm();
		CityItem shenzhen = new CityItem();
		// A city built by hand, so it need not come from the city list.
		shenzhen.setId("4");
		shenzhen.setName("深圳");
		shenzhen.setLatitude("22.5431");
		shenzhen.setLongitude("114.0579");
		app().setReturnCity(shenzhen);
		fill(detail, "张三", "13800138002", "110101199003078034");
		click(detail, R.id.return_store_layout);
		ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
		final CarStoreGoogleMapActivity stores = Robolectric.buildActivity(CarStoreGoogleMapActivity.class, pick.intent).setup().get();
		final com.google.android.maps.MapView map = (com.google.android.maps.MapView) stores.findViewById(R.id.car_store_map);
		// The store overlay marks that the store search is done.
		waitFor(() -> map.getOverlays().size() > 0 && map.getOverlays().get(0) instanceof StoreOverlayGoogleMap);
		assertEquals(0, ((ListView) stores.findViewById(R.id.store_detail_list)).getAdapter().getCount());
		// The map centre's latitude, in millionths of a degree, lies within 0.001 degree of the
		// city's 22.5431.
		assertEquals(22543100, map.getProjection().fromPixels(map.getWidth() / 2, map.getHeight() / 2).getLatitudeE6(), 1000);
	}

	@Test
	public void aLoggedInRenterJoinsTheActivitySavesTheDetailsAndOpensTheOrder() throws Exception {
		// Saved credentials make the app log this user in at start.
		rememberedUser("13800138004", "pw4");
		final CarModelListActivity cars = CarModelsTest.storeModels();
		click(cars, R.id.modify_button_rent_return);
		// A clone, so the rent date itself is not moved.
		java.util.Calendar threeDays = (java.util.Calendar) app().getRentCalendar().clone();
		threeDays.add(java.util.Calendar.DAY_OF_YEAR, 3);
		((cn.jalvetix.common.widgets.DateSlider.SliderContainer) ShadowDialog.getLatestDialog()
				.findViewById(R.id.dateSliderContainer_return)).setTime(threeDays);
		ShadowDialog.getLatestDialog().findViewById(R.id.dateSliderOkButton).performClick();
		settle();
		((ListView) cars.findViewById(R.id.car_list)).performItemClick(null, 0, 0);
		final CarModelDetailActivity detail = next(cars, CarModelDetailActivity.class);
		waitFor(() -> detail.findViewById(R.id.activity_layout).getVisibility() == View.VISIBLE
				&& detail.findViewById(R.id.next_button).getVisibility() == View.VISIBLE);
		// The three-day rental qualifies for the activity offer.
		assertEquals("租满3天立减50元", text(detail, R.id.activity_description));
		// The option to save personal details appears for a logged-in user.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.save_personal_info).getVisibility());
		click(detail, R.id.radio_button_activity);
		click(detail, R.id.save_personal_info);
		fill(detail, "赵六", "13800138004", "110101199003078034");
		click(detail, R.id.next_button);
		final OrderSubmitActivity submit = next(detail, OrderSubmitActivity.class);
		waitFor(() -> submit.findViewById(R.id.cost_layout).getVisibility() == View.VISIBLE);
		assertEquals(app().getString(R.string.tips_joined_activity), text(submit, R.id.activity_result));
		ListView fees = (ListView) submit.findViewById(R.id.cost_list);
		// Three days at 138, insurance 3 x 40, the service fee 20, less the activity's 50.
		assertEquals("504元", ((cn.jalvetix.carfinder.model.item.NVPair) fees.getAdapter().getItem(fees.getAdapter().getCount() - 1)).getValue());
		click(submit, R.id.submit_button);
		waitFor(() -> shadowOf(submit).peekNextStartedActivity() != null);
		OrderSubmitCompleteActivity done = next(submit, OrderSubmitCompleteActivity.class);
		// The completion screen links to the order's detail.
		click(done, R.id.my_order);
		assertEquals(cn.jalvetix.carfinder.activity.OrderDetailActivity.class.getName(),
				shadowOf(done).getNextStartedActivity().getComponent().getClassName());

		// Relaunching with the in-memory user cleared shows that the saved name came back with the
		// profile from the server.
		app().setLoginUser(null);
		launch();
		waitFor(() -> app().getLoginUser().getLoginName() != null);
		assertEquals("赵六", app().getLoginUser().getName());
	}

	@Test
	public void theCompletionScreenSharesTheBooking() throws Exception {
		OrderSubmitCompleteActivity done = book("13800138001", false);
		click(done, R.id.share);
		Intent chooser = shadowOf(done).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual send intent, whose text is the share content string.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app().getString(R.string.title_share_content), send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
