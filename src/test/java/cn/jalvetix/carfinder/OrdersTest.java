/*
 * Robolectric tests of the order list and its detail screens, for rentals and chauffeur orders.
 * orders() opens the list from the main screen and waits for a first row, and openFirst clicks row
 * 0 and waits for the detail's cost list, so callers always receive screens whose data has loaded.
 * Bookings are made through BookingTest and ChauffeurTest, with a separate phone number in each
 * test. Cancelling, a refused second cancel and the login demand of a user-less list are covered
 * too.
 */
package cn.jalvetix.carfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import cn.jalvetix.carfinder.activity.MainActivity;
import cn.jalvetix.carfinder.activity.OrderDetailActivity;
import cn.jalvetix.carfinder.activity.OrderListActivity;
import cn.jalvetix.carfinder.activity.OrderSubmitCompleteActivity;
import cn.jalvetix.carfinder.activity.ReplaceDriveOrderDetailActivity;
import cn.jalvetix.carfinder.activity.UserLoginActivity;
import cn.jalvetix.carfinder.model.item.OrderItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends AppTestSupport {

	static OrderListActivity orders() throws Exception {
		MainActivity main = launch();
		click(main, R.id.order_button);
		final OrderListActivity list = next(main, OrderListActivity.class);
		waitFor(() -> ((ListView) list.findViewById(R.id.order_list)).getAdapter().getCount() > 0);
		return list;
	}

	static OrderDetailActivity openFirst(OrderListActivity list) throws Exception {
		((ListView) list.findViewById(R.id.order_list)).performItemClick(null, 0, 0);
		final OrderDetailActivity detail = next(list, OrderDetailActivity.class);
		waitFor(() -> ((ListView) detail.findViewById(R.id.cost_list)).getAdapter().getCount() > 0);
		return detail;
	}

	@Test
	public void theUsersOrdersAreListedAndOpen() throws Exception {
		OrderSubmitCompleteActivity done = BookingTest.book("13600000001", false);
		String id = text(done, R.id.order_id);
		OrderListActivity list = orders();
		// The newest booking is expected at row 0 with the id shown after booking; its detail
		// shows that id after the title label, and the status is the first order_status entry.
		assertEquals(id, ((OrderItem) ((ListView) list.findViewById(R.id.order_list)).getAdapter().getItem(0)).getId());
		OrderDetailActivity detail = openFirst(list);
		assertEquals(app().getString(R.string.title_order_id) + id, text(detail, R.id.textView_order_id));
		assertEquals("张三", text(detail, R.id.user_name));
		assertEquals("至尊租车-朝阳门店", text(detail, R.id.rent_store));
		assertEquals(app().getResources().getStringArray(R.array.order_status)[0], text(detail, R.id.textView_order_status));
		// A new unpaid rental offers cancelling but no pay button.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.cancel_button).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.pay_button).getVisibility());
	}

	@Test
	public void aCancelledRentalMovesToTheCancelledTab() throws Exception {
		BookingTest.book("13600000002", false);
		OrderDetailActivity detail = openFirst(orders());
		click(detail, R.id.cancel_button);
		waitFor(() -> detail.isFinishing());
		assertEquals(app().getString(R.string.tips_cancel_success), ShadowToast.getTextOfLatestToast());
		MainActivity main = launch();
		click(main, R.id.order_button);
		final OrderListActivity list = next(main, OrderListActivity.class);
		// The cancelled tab must list the order with status 3, and the ordering tab, opened right
		// after, must show no rows.
		click(list, R.id.cancel);
		waitFor(() -> ((ListView) list.findViewById(R.id.order_list)).getAdapter().getCount() > 0);
		assertEquals("3", ((OrderItem) ((ListView) list.findViewById(R.id.order_list)).getAdapter().getItem(0)).getStatus());
		click(list, R.id.ordering);
		assertEquals(0, ((ListView) list.findViewById(R.id.order_list)).getAdapter().getCount());
	}

	@Test
	public void aSecondCancelShowsTheServersRefusal() throws Exception {
		BookingTest.book("13600000003", false);
		OrderListActivity list = orders();
		// Two detail screens are opened on the same order; after the first cancels, the second's
		// cancel must show the server's refusal message and leave its screen open.
		OrderDetailActivity first = openFirst(list);
		OrderDetailActivity second = openFirst(list);
		click(first, R.id.cancel_button);
		waitFor(() -> first.isFinishing());
		click(second, R.id.cancel_button);
		waitFor(() -> "订单当前状态不能取消".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!second.isFinishing());
	}

	@Test
	public void aChauffeurOrderOpensItsDetailAndIsCancelled() throws Exception {
		ChauffeurTest.bookChauffeurInBeijing();
		OrderListActivity list = orders();
		((ListView) list.findViewById(R.id.order_list)).performItemClick(null, 0, 0);
		final ReplaceDriveOrderDetailActivity detail = next(list, ReplaceDriveOrderDetailActivity.class);
		// Chauffeur orders open their own detail screen; once its charge list fills, the
		// additional-info list must carry the note entered at booking as its first value.
		waitFor(() -> ((ListView) detail.findViewById(R.id.replace_drive_detailCharge_listView)).getAdapter().getCount() > 0);
		assertEquals(app().getResources().getStringArray(R.array.order_status)[0], text(detail, R.id.replace_drive_textView_order_status));
		ListView additional = (ListView) detail.findViewById(R.id.replace_drive_additionalInfo_listView);
		assertEquals("请带儿童座椅", ((cn.jalvetix.carfinder.model.item.NVPair) additional.getAdapter().getItem(0)).getValue());
		click(detail, R.id.replace_drive_cancel_button);
		waitFor(() -> detail.isFinishing());
		assertEquals(app().getString(R.string.tips_cancel_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutAUserTheListAsksForALoginAndClosesWithoutOne() throws Exception {
		MainActivity main = launch();
		// The login user is cleared after launch, so the order list asks for a login through a
		// result request.
		app().setLoginUser(null);
		click(main, R.id.order_button);
		// The list is built from the intent the main screen started, so it receives the same
		// extras a real launch would.
		ActivityController<OrderListActivity> controller = Robolectric.buildActivity(OrderListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		OrderListActivity list = controller.get();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(list).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// Answering the login request with RESULT_CANCELED must finish the list.
		shadowOf(list).receiveResult(new android.content.Intent(list, UserLoginActivity.class), Activity.RESULT_CANCELED, null);
		assertTrue(list.isFinishing());
	}
}
