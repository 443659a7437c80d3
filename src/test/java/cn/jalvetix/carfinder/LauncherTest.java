/*
 * Robolectric tests of start-up on the main screen. They cover locating the rent and return city,
 * creating the uid user, loading the chauffeur city list and caching cities in the database. They
 * also cover logging in with remembered credentials, picking a city through the letter dialog,
 * starting the store search and quitting. Each test launches MainActivity and inspects the
 * application object, views, dialogs, toasts or the started intent.
 */
package cn.jalvetix.carfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.widget.GridView;
import android.widget.ListView;

import cn.jalvetix.carfinder.activity.MainActivity;
import cn.jalvetix.carfinder.activity.StoreListMapGoogleMapActivity;
import cn.jalvetix.carfinder.model.DBManager;
import cn.jalvetix.common.util.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class LauncherTest extends AppTestSupport {

	@Test
	public void startUpLocatesTheCityAndLoadsEverything() throws Exception {
		MainActivity main = launch();
		assertEquals("北京", app().getRentCity().getName());
		assertEquals("北京", app().getReturnCity().getName());
		assertEquals("北京", text(main, R.id.rent_city_text));
		String uid = StringUtils.getUid(app());
		assertNotNull(uid);
		assertEquals(uid, app().getLoginUser().getId());
		// The chauffeur city adapter fills asynchronously after launch, so it is waited for before
		// the city version and the stored rows are read.
		waitFor(() -> app().getReplaceDriveCityListAdapter() != null && app().getReplaceDriveCityListAdapter().size() > 0);
		assertEquals("20261201", app().getCityVersion());
		// The fetched cities are also written to city_table; six rows are expected, and the cursor
		// is closed after counting.
		Cursor saved = DBManager.instance().getDBHelper().getReadableDatabase().rawQuery("select name from city_table", null);
		assertEquals(6, saved.getCount());
		saved.close();
	}

	@Test
	public void savedCredentialsLogInAndGreet() throws Exception {
		// Credentials are stored before launch so start-up logs in by itself; the login name
		// arrives asynchronously and is then shown at the end of the greeting text.
		rememberedUser("13900000001", "secret1");
		MainActivity main = launch();
		waitFor(() -> app().getLoginUser().getLoginName() != null);
		assertEquals("13900000001", app().getLoginUser().getLoginName());
		assertTrue(text(main, R.id.textView_login_name).endsWith("13900000001"));
	}

	@Test
	public void cityDialogFindsACityByItsLetters() throws Exception {
		MainActivity main = launch();
		click(main, R.id.rent_city_layout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		GridView letters = (GridView) dialog.findViewById(R.id.letter_gridview);
		// Letters are clicked by their index in LETTER_ARRAY; S then H narrows the list to one
		// city, and picking it sets both the rent city text and the application's rent city.
		letters.performItemClick(null, java.util.Arrays.asList(cn.jalvetix.common.util.Constants.LETTER_ARRAY).indexOf("S"), 0);
		letters.performItemClick(null, java.util.Arrays.asList(cn.jalvetix.common.util.Constants.LETTER_ARRAY).indexOf("H"), 0);
		ListView cities = (ListView) dialog.findViewById(R.id.city_listview);
		assertEquals(1, cities.getAdapter().getCount());
		cities.performItemClick(null, 0, 0);
		assertEquals("上海", text(main, R.id.rent_city_text));
		assertEquals("上海", app().getRentCity().getName());
	}

	@Test
	public void searchOpensTheStoreListOfTheRentCity() throws Exception {
		MainActivity main = launch();
		click(main, R.id.find_store_button);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(StoreListMapGoogleMapActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void searchWithoutACityIsRefused() throws Exception {
		// With both GPS and network providers disabled, start-up cannot locate a city and shows
		// the location-off toast; search is then refused with the empty-city toast and starts
		// nothing.
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		MainActivity main = start(MainActivity.class);
		settle();
		assertEquals(app().getString(R.string.common_not_open_location_function), ShadowToast.getTextOfLatestToast());
		click(main, R.id.find_store_button);
		assertEquals(app().getString(R.string.tips_current_city_cant_null), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void backAsksToQuitAndClearsTheSession() throws Exception {
		MainActivity main = launch();
		// Back asks for confirmation; the positive answer finishes the screen and clears the login
		// user and current geo from the application.
		main.onBackPressed();
		answerDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
		assertNull(app().getLoginUser());
		assertNull(app().getCurrentGeo());
	}
}
