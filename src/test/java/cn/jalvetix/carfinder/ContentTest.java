/*
 * Robolectric tests that walk the app's content screens: help, the refund explanation, promotions,
 * the about screen with its app list and download, the advice and business forms, the chauffeur
 * city list and two screens built directly. Each test launches or starts an activity, clicks views
 * by id and follows the started activity to the next screen. It then checks text, list adapters,
 * started intents or toasts. Lists and submissions finish asynchronously, so their results are
 * awaited with waitFor before any assertion. Some tests first reach a logged-in or booked state
 * through the AccountTest and BookingTest flows.
 */
package cn.jalvetix.carfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.jalvetix.carfinder.activity.AboutActivity;
import cn.jalvetix.carfinder.activity.AccountActivity;
import cn.jalvetix.carfinder.activity.AdviceActivity;
import cn.jalvetix.carfinder.activity.BusinessActivity;
import cn.jalvetix.carfinder.activity.GetCashActivity;
import cn.jalvetix.carfinder.activity.HelpActivity;
import cn.jalvetix.carfinder.activity.MainActivity;
import cn.jalvetix.carfinder.activity.MoreAppActivity;
import cn.jalvetix.carfinder.activity.PaySubmitActivity;
import cn.jalvetix.carfinder.activity.PromotionDetailActivity;
import cn.jalvetix.carfinder.activity.PromotionListActivity;
import cn.jalvetix.carfinder.activity.RentReturnTimeActivity;
import cn.jalvetix.carfinder.activity.ReplaceDriveCityListActivity;
import cn.jalvetix.carfinder.model.dao.DaoFactory;
import cn.jalvetix.carfinder.model.dao.IItemDao;
import cn.jalvetix.carfinder.model.dao.PromotionDao;
import cn.jalvetix.carfinder.model.item.Promotion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Runs under Robolectric so activities, dialogs and toasts exist in the JVM; the click, next, text
 * and waitFor helpers are inherited from AppTestSupport.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTest extends AppTestSupport {

	@Test
	public void helpShowsTheHelpText() throws Exception {
		MainActivity main = launch();
		click(main, R.id.help_button);
		HelpActivity help = next(main, HelpActivity.class);
		// The title sits in an included header, so head_title is looked up inside help_title
		// rather than on the activity itself.
		assertEquals(app().getString(R.string.title_help), ((android.widget.TextView) help.findViewById(R.id.help_title).findViewById(R.id.head_title)).getText().toString());
	}

	@Test
	public void getCashExplainsTheRefundOfTheAvailableScore() throws Exception {
		// The logged-in account shows an available score of 1280; the refund screen must repeat
		// that number after the refund label and end with the refund tips string.
		MainActivity main = AccountTest.loggedIn("13800138000", "123456");
		AccountActivity account = AccountTest.account(main);
		assertTrue(text(account, R.id.refund_text).endsWith("1280"));
		click(account, R.id.refund_layout);
		GetCashActivity cash = next(account, GetCashActivity.class);
		assertTrue(text(cash, R.id.browse).startsWith(app().getString(R.string.refund) + "1280"));
		assertTrue(text(cash, R.id.browse).endsWith(app().getString(R.string.refund_tips)));
	}

	@Test
	public void promotionsAreReadAndOpen() throws Exception {
		MainActivity main = launch();
		click(main, R.id.notice_button);
		final PromotionListActivity list = next(main, PromotionListActivity.class);
		final ListView rows = (ListView) list.findViewById(R.id.notice_list);
		// Rows load asynchronously; three promotions are expected, with the third already ended
		// and the first still unread.
		waitFor(() -> rows.getAdapter().getCount() == 3);
		Promotion ended = (Promotion) rows.getAdapter().getItem(2);
		assertTrue(ended.isEnded());
		assertFalse(((Promotion) rows.getAdapter().getItem(0)).isStatusReaded());
		// Opening the first row's detail is what the second visit below relies on to find that
		// promotion marked as read.
		rows.performItemClick(null, 0, 0);
		PromotionDetailActivity detail = next(list, PromotionDetailActivity.class);
		assertEquals("春节期间全场租车8折，预订即享。", text(detail, R.id.textView_body));
		click(detail, R.id.share_button);
		// Sharing goes through a chooser intent, so only its action is checked, not which app
		// would receive it.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());

		// The list is opened again from the main screen so rows are read afresh: only the
		// promotion opened above is now read, and the second stays unread.
		click(main, R.id.notice_button);
		PromotionListActivity again = next(main, PromotionListActivity.class);
		final ListView rowsAgain = (ListView) again.findViewById(R.id.notice_list);
		waitFor(() -> rowsAgain.getAdapter().getCount() == 3);
		assertTrue(((Promotion) rowsAgain.getAdapter().getItem(0)).isStatusReaded());
		assertFalse(((Promotion) rowsAgain.getAdapter().getItem(1)).isStatusReaded());
	}

	@Test
	public void aStoredPromotionReadsBackItsStatus() throws Exception {
		// No activity is launched here, so createProviders runs before the promotion DAO is
		// fetched from DaoFactory.
		createProviders();
		PromotionDao dao = (PromotionDao) DaoFactory.instant().createItemDao(IItemDao.PROMOTION_TYPE);
		Promotion read = new Promotion();
		read.setId("P9");
		read.setTitle("冬季特惠");
		dao.saveItem(read);
		// The status is set on the same object and written back; the loop over all items checks
		// that only P9 became read, so the update must not touch other stored rows.
		read.setStatusReaded();
		dao.updateItemStatus(read);
		assertTrue(dao.findItemById("P9").isStatusReaded());
		for (Promotion stored : dao.findAllItems()) {
			assertEquals("P9".equals(stored.getId()), stored.isStatusReaded());
		}
	}

	@Test
	public void aboutListsAppsAndDownloadsOne() throws Exception {
		MainActivity main = launch();
		click(main, R.id.about_button);
		final AboutActivity about = next(main, AboutActivity.class);
		// The app list becomes visible only once loading finishes, so its visibility is the
		// condition waited on.
		waitFor(() -> about.findViewById(R.id.list_layout).getVisibility() == View.VISIBLE);
		assertTrue(text(about, R.id.textView_version).endsWith("2.1.0"));
		ListView apps = (ListView) about.findViewById(R.id.app_list);
		assertEquals(3, apps.getAdapter().getCount());
		apps.performItemClick(null, 0, 0);
		// Tapping the first app asks for confirmation; the positive answer starts a download that
		// ends in a VIEW intent whose data path names a non-empty file.
		answerDialog(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
		Intent install = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertTrue(new File(install.getData().getPath()).length() > 0);
		// The third row leads to the full app list, which must fill with four entries.
		apps.performItemClick(null, 2, 0);
		final MoreAppActivity more = next(about, MoreAppActivity.class);
		waitFor(() -> ((ListView) more.findViewById(R.id.app_list)).getAdapter().getCount() == 4);
	}

	@Test
	public void adviceIsSentOrRefusedWithoutText() throws Exception {
		MainActivity main = launch();
		click(main, R.id.about_button);
		AboutActivity about = next(main, AboutActivity.class);
		click(about, R.id.textView_advice);
		final AdviceActivity advice = next(about, AdviceActivity.class);
		// Submitting with empty content must give the failure toast; once text is entered, the
		// same button finishes the screen and the success toast follows.
		click(advice, R.id.feed_back_submit);
		waitFor(() -> app().getString(R.string.tips_feedback_failed).equals(ShadowToast.getTextOfLatestToast()));
		((EditText) advice.findViewById(R.id.feed_back_content)).setText("希望增加更多城市");
		click(advice, R.id.feed_back_submit);
		waitFor(() -> advice.isFinishing());
		assertEquals(app().getString(R.string.tips_feedback_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void businessMessagesAreSentOrRefusedWhenEmpty() throws Exception {
		MainActivity main = launch();
		click(main, R.id.about_button);
		AboutActivity about = next(main, AboutActivity.class);
		click(about, R.id.textView_business);
		final BusinessActivity business = next(about, BusinessActivity.class);
		// The empty form is refused first; filling both the content and the company name then lets
		// the same submit finish the screen.
		click(business, R.id.business_submit);
		waitFor(() -> app().getString(R.string.tips_business_failed).equals(ShadowToast.getTextOfLatestToast()));
		((EditText) business.findViewById(R.id.business_content)).setText("门店合作");
		((EditText) business.findViewById(R.id.editText_company_name)).setText("某某租车");
		click(business, R.id.business_submit);
		waitFor(() -> business.isFinishing());
		assertEquals(app().getString(R.string.tips_business_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theChauffeurCityListLoadsItsOwnList() throws Exception {
		// The city list is started on its own, without the main screen, so it has to load its four
		// cities itself; picking the first sets the search item's on-city id to 1.
		createProviders();
		final ReplaceDriveCityListActivity cities = start(ReplaceDriveCityListActivity.class);
		final ListView list = (ListView) cities.findViewById(R.id.listView_replace_drive_city_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		list.performItemClick(null, 0, 0);
		assertEquals("1", app().getReplaceDriveSearchItem().getOnCity_id);
	}

	@Test
	public void theScreensNothingLaunchesOpen() throws Exception {
		// A booking is made first, then each screen is built directly with Robolectric instead of
		// being reached by a click, and only the presence of its main button is checked.
		BookingTest.book("13400000002", true);
		assertTrue(Robolectric.buildActivity(PaySubmitActivity.class).setup().get().findViewById(R.id.button_pay) != null);
		assertTrue(Robolectric.buildActivity(RentReturnTimeActivity.class).setup().get().findViewById(R.id.search_store_submit) != null);
	}
}
