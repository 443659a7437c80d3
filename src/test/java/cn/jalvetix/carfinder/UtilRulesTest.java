/*
 * Tests of rules that need no app screen, run under Robolectric only because the dialog needs
 * Android classes. StringUtils formatting and validation and the distance and price helpers of
 * StoreItem and CarItem are checked directly. The rent/return dialog is built on a bare Activity,
 * shown, and read back either through its OnDateSetListener when OK is pressed, or through saving
 * and restoring its instance state.
 */
package cn.jalvetix.carfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.jalvetix.carfinder.model.item.CarItem;
import cn.jalvetix.carfinder.model.item.StoreItem;
import cn.jalvetix.common.util.StringUtils;
import cn.jalvetix.common.widgets.DateSlider.DateSliderRentReturn;
import cn.jalvetix.common.widgets.DateSlider.DateTimeSliderRentReturn;
import cn.jalvetix.common.widgets.DateSlider.SliderContainer;

import com.mapbar.android.maps.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** The rules behind dates, validation, distances and the rent/return dialog. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	@Test
	public void datesAreSentZeroPaddedWithTheMonthAsGiven() {
		// The month is formatted as given, so 1 gives 01, unlike Calendar's zero-based months.
		// Every field is padded to two digits, so 9:05 stays 09:05.
		assertEquals("2026-01-05 09:05", StringUtils.formatDate(2026, 1, 5, 9, 5));
		String date = StringUtils.formatDateWithoutTime(2010, 12, 3);
		assertEquals("2010-12-03", date);
		String[] parts = date.split("-");
		// Splitting the formatted date gives the month 12 back unchanged.
		assertEquals(12, Integer.valueOf(parts[1]).intValue());
	}

	@Test
	public void mobilesIdsAndEmailsAreChecked() {
		// isMoPhone returns 0 for a valid mobile. A number starting 12, a ten-digit number, an
		// empty string and null all give a non-zero value without throwing.
		assertEquals(0, StringUtils.isMoPhone("13800138000"));
		assertNotEquals(0, StringUtils.isMoPhone("12800138000"));
		assertNotEquals(0, StringUtils.isMoPhone("1380013800"));
		assertNotEquals(0, StringUtils.isMoPhone(""));
		assertNotEquals(0, StringUtils.isMoPhone(null));
		// IDs of 15 digits, or 18 ending in the check character X, pass; 16 digits fail.
		assertTrue(StringUtils.isValidPersonalId("110101900307803"));
		assertTrue(StringUtils.isValidPersonalId("11010119900307803X"));
		assertFalse(StringUtils.isValidPersonalId("1101011990030780"));
		assertTrue(StringUtils.isValidEmail("li.si@example.cn"));
		assertFalse(StringUtils.isValidEmail("li.si@"));
		// server_encrypt maps null to null, gives the same output for the same input, and never
		// returns the input itself.
		assertNull(StringUtils.server_encrypt(null));
		assertEquals(StringUtils.server_encrypt("pw"), StringUtils.server_encrypt("pw"));
		assertNotEquals("pw", StringUtils.server_encrypt("pw"));
	}

	@Test
	public void distancesAreKilometresAndUnpricedCarsSortLast() {
		// These are the same Beijing and Shanghai centres as the geocoder table; their distance is
		// about 1067 km, within 5.
		assertEquals(1067, StringUtils.distanceBetween(39.9042, 116.4074, 31.2304, 121.4737), 5);
		StoreItem store = new StoreItem();
		store.setLatitude("39.9219");
		store.setLongitude("116.4434");
		// The store at 39.9219, 116.4434 lies 3.6 km from 39904200, 116407400 microdegrees; the
		// distance comes back as a one-decimal string. A null destination gives null, and a null
		// latitude reads as 0.0.
		assertEquals("3.6", store.getDistance2Dest(new GeoPoint(39904200, 116407400)));
		assertNull(store.getDistance2Dest(null));
		store.setLatitude(null);
		assertEquals(0.0, store.getLatAsDouble(), 0);
		CarItem car = new CarItem();
		// An unpriced car compares as Float.MAX_VALUE, so it sorts after every priced one in
		// ascending order; a min price of "88" compares as 88.
		assertEquals(Float.MAX_VALUE, car.getPriceForCompare(), 0);
		car.setMinPrice("88");
		assertEquals(88f, car.getPriceForCompare(), 0);
	}

	@Test
	public void theReturnIsAtLeastADayAfterTheRentAndTimesRoundToAQuarter() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final Calendar[] chosen = new Calendar[2];
		Calendar rent = Calendar.getInstance();
		// Calendar.MARCH is zero-based here, unlike formatDate. Rent at 14:37 is rounded down to
		// 14:30, and a return on 9 March, before the rent, is pushed to 11 March at 14:30.
		rent.set(2027, Calendar.MARCH, 10, 14, 37, 0);
		Calendar back = Calendar.getInstance();
		back.set(2027, Calendar.MARCH, 9, 10, 0, 0);
		DateTimeSliderRentReturn dialog = new DateTimeSliderRentReturn(activity, new DateSliderRentReturn.OnDateSetListener() {
			public void onDateSetRent(DateSliderRentReturn view, Calendar time) {
				chosen[0] = (Calendar) time.clone();
			}

			public void onDateSetReturn(DateSliderRentReturn view, Calendar time) {
				chosen[1] = (Calendar) time.clone();
			}
		}, rent, back);
		dialog.show();
		// OK reports both times through the listener, which clones them into chosen.
		dialog.findViewById(R.id.dateSliderOkButton).performClick();
		assertEquals(14, chosen[0].get(Calendar.HOUR_OF_DAY));
		assertEquals(30, chosen[0].get(Calendar.MINUTE));
		assertEquals(11, chosen[1].get(Calendar.DAY_OF_MONTH));
		assertEquals(14, chosen[1].get(Calendar.HOUR_OF_DAY));
		assertEquals(30, chosen[1].get(Calendar.MINUTE));
	}

	@Test
	public void aRecreatedRentReturnDialogKeepsThePickedRentTime() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Calendar rent = Calendar.getInstance();
		rent.set(2027, Calendar.MARCH, 10, 14, 30, 0);
		Calendar back = Calendar.getInstance();
		back.set(2027, Calendar.MARCH, 12, 14, 30, 0);
		// A null listener is enough here because OK is never pressed.
		DateTimeSliderRentReturn dialog = new DateTimeSliderRentReturn(activity, null, rent, back);
		dialog.show();
		Calendar picked = (Calendar) rent.clone();
		picked.set(Calendar.HOUR_OF_DAY, 9);
		((SliderContainer) dialog.findViewById(R.id.dateSliderContainer_rent)).setTime(picked);
		// The rent is saved after being picked at 9:30, and the restored dialog keeps hour 9 even
		// though it was built with the original 14:30 rent.
		android.os.Bundle saved = dialog.onSaveInstanceState();
		DateTimeSliderRentReturn recreated = new DateTimeSliderRentReturn(activity, null, rent, back);
		recreated.onRestoreInstanceState(saved);
		assertEquals(9, ((SliderContainer) recreated.findViewById(R.id.dateSliderContainer_rent)).getTime().get(Calendar.HOUR_OF_DAY));
	}
}
