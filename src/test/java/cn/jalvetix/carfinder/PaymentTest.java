/*
 * Robolectric tests of paying for a booked order. A logged-in user's pay button starts the UMPay
 * plug-in for a result. An anonymous user's order and a chauffeur order's detail screen instead
 * start YidaPayActivity without asking for a result. The helpers chain: payAsRegisteredUser books
 * through BookingTest and taps pay, runUmpay builds the plug-in that was started and feeds its
 * result code back, and payThroughYida arms YidaPayActivity to succeed before building it. Each
 * test then reads the paid state of the application's current order through
 * StringUtils.getPaySuccessOrderId.
 */
package cn.jalvetix.carfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.jalvetix.carfinder.activity.OrderSubmitCompleteActivity;
import cn.jalvetix.carfinder.activity.ReplaceDriveOrderDetailActivity;
import cn.jalvetix.common.util.StringUtils;

import com.umpay.UmpayActivity;
import com.yidapay.YidaPayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends AppTestSupport {

	/** A registered user, logged in at start-up, books online and taps pay. */
	static OrderSubmitCompleteActivity payAsRegisteredUser(String mobile) throws Exception {
		// Stores the credentials before booking so the user is already logged in when the app
		// starts; the password is derived from the mobile, so 13700000001 gets pw13700000001.
		rememberedUser(mobile, "pw" + mobile);
		final OrderSubmitCompleteActivity done = BookingTest.book(mobile, true);
		// Pay must be offered before the tap, or the click below would do nothing.
		assertEquals(View.VISIBLE, done.findViewById(R.id.button_pay).getVisibility());
		click(done, R.id.button_pay);
		// If another intent started for a result sits at the head of the queue, the second clause
		// pops it, and the condition stays false because the popped intent is non-null. The wait
		// therefore ends only when UMPay's intent is next, and it leaves that intent queued for
		// runUmpay. With nothing started at all, the wait keeps polling.
		waitFor(() -> {
			ShadowActivity.IntentForResult next = shadowOf(done).peekNextStartedActivityForResult();
			return next != null && (next.intent.getComponent().getClassName().equals(UmpayActivity.class.getName())
					|| shadowOf(done).getNextStartedActivityForResult() == null);
		});
		return done;
	}

	/** Runs the UMPay plug-in the screen started and hands its result back. */
	static void runUmpay(OrderSubmitCompleteActivity done) {
		ShadowActivity.IntentForResult started = shadowOf(done).getNextStartedActivityForResult();
		assertEquals(UmpayActivity.class.getName(), started.intent.getComponent().getClassName());
		// setup runs the plug-in through its lifecycle, where it sets its result code. That code
		// is a success only when succeedNextPayment was armed, as the first two tests show.
		// receiveResult then hands the code to the booking screen's onActivityResult with no data
		// intent.
		UmpayActivity plugin = Robolectric.buildActivity(UmpayActivity.class, started.intent).setup().get();
		shadowOf(done).receiveResult(started.intent, shadowOf(plugin).getResultCode(), null);
	}

	/** Taps pay on a screen whose order goes to the second channel, and that plug-in pays. */
	static void payThroughYida(final Activity screen, int payButton) throws Exception {
		click(screen, payButton);
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(YidaPayActivity.class.getName(), started.getComponent().getClassName());
		// Armed before the build, because building with setup is what runs the payment.
		YidaPayActivity.succeedNextPayment();
		// Nothing is returned to the paying screen, so each caller invokes onResume itself to make
		// the screen pick up the payment.
		Robolectric.buildActivity(YidaPayActivity.class, started).setup();
	}

	@Test
	public void anUnpaidPaymentLeavesTheOrderUnpaid() throws Exception {
		// Distinct mobiles keep each test's user separate.
		OrderSubmitCompleteActivity done = payAsRegisteredUser("13700000001");
		// With no succeedNextPayment, the plug-in reports a non-success code, so the order stays
		// unpaid and pay stays visible for another try.
		runUmpay(done);
		assertFalse(StringUtils.getPaySuccessOrderId(app(), app().getOrder().getId()));
		assertEquals(View.VISIBLE, done.findViewById(R.id.button_pay).getVisibility());
	}

	@Test
	public void aPaymentMadeByTheTestIsRecorded() throws Exception {
		OrderSubmitCompleteActivity done = payAsRegisteredUser("13700000002");
		UmpayActivity.succeedNextPayment();
		runUmpay(done);
		assertTrue(StringUtils.getPaySuccessOrderId(app(), app().getOrder().getId()));
		// The latest dialog is the one the screen opens after a successful result.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app().getString(R.string.tips_pay_success), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void anAnonymousUserPaysThroughTheSecondChannelOnResume() throws Exception {
		// No rememberedUser call here, so this booking is made without a logged-in user.
		OrderSubmitCompleteActivity done = BookingTest.book("13700000003", true);
		payThroughYida(done, R.id.button_pay);
		done.onResume();
		assertTrue(StringUtils.getPaySuccessOrderId(app(), app().getOrder().getId()));
	}

	@Test
	public void aChauffeurOrderPaidFromItsDetailOffersNoSecondPayment() throws Exception {
		OrderSubmitCompleteActivity done = ChauffeurTest.bookChauffeurInBeijing();
		// my_order leads from the booking screen to the order's detail.
		click(done, R.id.my_order);
		final ReplaceDriveOrderDetailActivity detail = next(done, ReplaceDriveOrderDetailActivity.class);
		// The charge list fills after loading; the pay button is only checked once charges are
		// shown.
		waitFor(() -> ((ListView) detail.findViewById(R.id.replace_drive_detailCharge_listView)).getAdapter().getCount() > 0);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.replace_drive_pay_button).getVisibility());
		payThroughYida(detail, R.id.replace_drive_pay_button);
		detail.onResume();
		// After payment, both pay and cancel are hidden, so the order can be neither paid again
		// nor cancelled.
		assertEquals(View.GONE, detail.findViewById(R.id.replace_drive_pay_button).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.replace_drive_cancel_button).getVisibility());
	}
}
