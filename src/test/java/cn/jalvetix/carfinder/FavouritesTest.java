/*
 * Robolectric tests of the favourites flows and the screens that lead to them. They cover the
 * stores offering a model, the Mapbar variants used when IS_GOOGLE_MAP is false, adding and
 * removing favourite cars and stores, and the favourites list. storesOfferingM1 and ids are
 * helpers shared with other tests; ids reduces any list to its item ids so lists can be compared
 * as plain strings. The add-favourite button toggles, so each test expects the saved toast on one
 * click and the removed toast on the next. The class runs under native graphics mode.
 */
package cn.jalvetix.carfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.jalvetix.carfinder.activity.CarModelDetailActivity;
import cn.jalvetix.carfinder.activity.CarModelListActivity;
import cn.jalvetix.carfinder.activity.CarStoreActivity;
import cn.jalvetix.carfinder.activity.CarStoreGoogleMapActivity;
import cn.jalvetix.carfinder.activity.StoreDetailActivity;
import cn.jalvetix.carfinder.activity.StoreListMapActivity;
import cn.jalvetix.carfinder.activity.FavoriteActivity;
import cn.jalvetix.carfinder.activity.MainActivity;
import cn.jalvetix.carfinder.activity.StoreDetailGoogleMapActivity;
import cn.jalvetix.carfinder.model.adapter.FavCarListAdapter;
import cn.jalvetix.carfinder.model.item.CarItem;
import cn.jalvetix.carfinder.model.item.StoreItem;
import cn.jalvetix.carfinder.model.parser.adapter.CarModelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavouritesTest extends AppTestSupport {

	/** The stores of the city offering the second cheapest model (M1), opened from its row. */
	static CarStoreGoogleMapActivity storesOfferingM1() throws Exception {
		// Row 1 of the full model list is clicked.
		CarModelListActivity cars = CarModelsTest.allModels();
		((ListView) cars.findViewById(R.id.car_list)).performItemClick(null, 1, 0);
		final CarStoreGoogleMapActivity stores = next(cars, CarStoreGoogleMapActivity.class);
		// The store list's adapter may still be null until loading finishes, so both null and an
		// empty count are waited out before the screen is returned.
		waitFor(() -> ((ListView) stores.findViewById(R.id.store_detail_list)).getAdapter() != null
				&& ((ListView) stores.findViewById(R.id.store_detail_list)).getAdapter().getCount() > 0);
		return stores;
	}

	/**
	 * Casts each adapter row to Item and collects its id in adapter order; an empty adapter gives
	 * an empty list.
	 */
	static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.add(((cn.jalvetix.carfinder.model.item.Item) list.getAdapter().getItem(i)).getId());
		}
		return ids;
	}

	@Test
	public void theStoresOfferingAModelLeadToTheBooking() throws Exception {
		CarStoreGoogleMapActivity stores = storesOfferingM1();
		ListView list = (ListView) stores.findViewById(R.id.store_detail_list);
		assertEquals(3, list.getAdapter().getCount());
		// The order of stores is not asserted, so both sides become sets.
		assertEquals(new java.util.HashSet<String>(Arrays.asList("S101", "S102", "S104")), new java.util.HashSet<String>(ids(list)));
		View row = list.getAdapter().getView(0, null, list);
		// The button is clicked on a row freshly built by getView; the store of adapter item 0
		// must then become the application's current store, as the last assertion checks.
		row.findViewById(R.id.goto_next).performClick();
		Intent intent = shadowOf(stores).getNextStartedActivity();
		assertEquals(CarModelDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(((StoreItem) list.getAdapter().getItem(0)).getId(), app().getStoreItem().getId());
	}

	@Test
	public void theMapbarScreensChooseAStoreAndKeepFavourites() throws Exception {
		// The static flag is global state, so it is switched off for the Mapbar screens and
		// restored in finally; leaving it false would send later tests to the non-Google
		// activities.
		CarFinderApplication.IS_GOOGLE_MAP = false;
		try {
			StoreListMapActivity storeMap = StoreListTest.openStores(StoreListMapActivity.class);
			click(storeMap, R.id.all_car_model);
			// Same path as storesOfferingM1, starting from the store map screen, but with the flag
			// off it ends in CarStoreActivity.
			CarModelListActivity cars = CarModelsTest.loaded(storeMap);
			((ListView) cars.findViewById(R.id.car_list)).performItemClick(null, 1, 0);
			final CarStoreActivity stores = next(cars, CarStoreActivity.class);
			final ListView list = (ListView) stores.findViewById(R.id.store_detail_list);
			waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
			click(stores, R.id.button_add_favorite);
			assertEquals(app().getString(R.string.title_already_save_to_fav), ShadowToast.getTextOfLatestToast());
			click(stores, R.id.button_add_favorite);
			assertEquals(app().getString(R.string.title_removed_from_fav), ShadowToast.getTextOfLatestToast());
			list.getAdapter().getView(0, null, list).findViewById(R.id.goto_next).performClick();
			assertEquals(CarModelDetailActivity.class.getName(), shadowOf(stores).getNextStartedActivity().getComponent().getClassName());

			((ListView) storeMap.findViewById(R.id.store_list)).performItemClick(null, 0, 0);
			CarModelListActivity storeCars = CarModelsTest.loaded(storeMap);
			click(storeCars, R.id.store_detail_button);
			StoreDetailActivity detail = next(storeCars, StoreDetailActivity.class);
			assertEquals("朝阳门店", text(detail, R.id.store_name_text));
			click(detail, R.id.button_add_favorite);
			assertEquals(app().getString(R.string.title_already_save_to_fav), ShadowToast.getTextOfLatestToast());
			click(detail, R.id.button_add_favorite);
			assertEquals(app().getString(R.string.title_removed_from_fav), ShadowToast.getTextOfLatestToast());
		} finally {
			CarFinderApplication.IS_GOOGLE_MAP = true;
		}
	}

	@Test
	public void aFavouriteCarIsListedAndDeleted() throws Exception {
		CarStoreGoogleMapActivity stores = storesOfferingM1();
		// Three clicks leave M1 saved: saved, removed, then saved again.
		click(stores, R.id.button_add_favorite);
		assertEquals(app().getString(R.string.title_already_save_to_fav), ShadowToast.getTextOfLatestToast());
		click(stores, R.id.button_add_favorite);
		assertEquals(app().getString(R.string.title_removed_from_fav), ShadowToast.getTextOfLatestToast());
		click(stores, R.id.button_add_favorite);

		MainActivity main = launch();
		click(main, R.id.favorite_button);
		FavoriteActivity favourites = next(main, FavoriteActivity.class);
		ListView cars = (ListView) favourites.findViewById(R.id.car_fav_list);
		// Only a car favourite was added, so M1 is the sole car row and the store section stays
		// hidden.
		assertEquals(Arrays.asList("M1"), ids(cars));
		assertEquals(View.GONE, favourites.findViewById(R.id.store_list_layout).getVisibility());
		// Deleting asks for confirmation; after the positive answer the adapter is empty, and
		// resuming with nothing left shows the no-favourites toast.
		cars.getAdapter().getView(0, null, cars).findViewById(R.id.button_delete).performClick();
		answerDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, cars.getAdapter().getCount());
		favourites.onResume();
		assertEquals(app().getString(R.string.no_fav), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRecycledRowIsNotGivenTheEarlierCarsPicture() throws Exception {
		MainActivity main = launch();
		click(main, R.id.favorite_button);
		FavoriteActivity favourites = next(main, FavoriteActivity.class);
		// The favourites screen only serves as the context for a hand-built FavCarListAdapter over
		// two cars.
		CarModelAdapter cars = new CarModelAdapter();
		CarItem earlier = new CarItem();
		earlier.setImg("http://api.carfinder.example:9090/img/modelM1.png");
		CarItem later = new CarItem();
		later.setImg("http://api.carfinder.example:9090/nopicture");
		cars.add(earlier);
		cars.add(later);
		FavCarListAdapter adapter = new FavCarListAdapter(favourites, cars);
		// Row 0 is built, then reused as convertView for row 1, so one ImageView first starts
		// loading the earlier car's picture and is then bound to a car whose address has no
		// picture.
		View row = adapter.getView(0, null, null);
		adapter.getView(1, row, null);
		ImageView picture = (ImageView) row.findViewById(R.id.car_picture);
		Drawable placeholder = picture.getDrawable();
		// A marker task is queued on AsyncTask's serial executor; once it has run, every task
		// queued before it on that executor has run too.
		final AtomicBoolean downloaded = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> downloaded.set(true));
		waitFor(() -> downloaded.get());
		// After posted results settle, the view must still hold the very placeholder read after
		// rebinding, so a late result for the earlier car must not reach the recycled row.
		settle();
		assertSame(placeholder, picture.getDrawable());
	}

	@Test
	public void aFavouriteStoreIsKeptAndOpensItsDetail() throws Exception {
		// The store's model list leads to the Google map store detail; saving there makes S101 the
		// only favourite store, and reopening it from favourites lets the same toggle remove it.
		CarModelListActivity cars = CarModelsTest.storeModels();
		click(cars, R.id.store_detail_button);
		StoreDetailGoogleMapActivity detail = next(cars, StoreDetailGoogleMapActivity.class);
		assertEquals("朝阳门店", text(detail, R.id.store_name_text));
		click(detail, R.id.button_add_favorite);
		assertEquals(app().getString(R.string.title_already_save_to_fav), ShadowToast.getTextOfLatestToast());

		MainActivity main = launch();
		click(main, R.id.favorite_button);
		FavoriteActivity favourites = next(main, FavoriteActivity.class);
		ListView stores = (ListView) favourites.findViewById(R.id.store_fav_list);
		assertEquals(Arrays.asList("S101"), ids(stores));
		stores.performItemClick(null, 0, 0);
		StoreDetailGoogleMapActivity again = next(favourites, StoreDetailGoogleMapActivity.class);
		click(again, R.id.button_add_favorite);
		assertEquals(app().getString(R.string.title_removed_from_fav), ShadowToast.getTextOfLatestToast());
	}
}
