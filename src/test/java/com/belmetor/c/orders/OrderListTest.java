/*
 * Checks the screen's two order lists, all orders and unpaid ones, against a fresh backend user:
 * reloading by a pull, loading more, opening a row, switching tabs, being offline, merge pay and
 * deleting by a long press. open builds the screen and keeps both XListViews. Between steps the
 * backend is changed directly through AAPI, so the test sees whether the screen reloads or acts on
 * stale rows. Adapter item 0 is the list header and item 1 the first order.
 */
package com.belmetor.c.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.belmetor.c.R;
import com.belmetor.c.activity.MyOrderListActivity;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.bean.GetOrder;
import com.belmetor.c.widget.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Order lists, merge pay, delete an order.
 */
public class OrderListTest extends OrderTestBase {
	private MyOrderListActivity list;
	private XListView all, unpaid;

	private void open() {
		list = Robolectric.buildActivity(MyOrderListActivity.class).setup().get();
		all = (XListView) list.findViewById(R.id.orderAllList);
		unpaid = (XListView) list.findViewById(R.id.orderUnPayList);
	}

	/** Pulls the list down past the refresh distance and lets go. */
	static void pull(ListView view) {
		// Down at y 10, a move to y 400 and up, all at x 10: a 390-pixel drag, which must reach
		// the list's refresh distance or no reload happens.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	/** All orders and the unpaid ones; a pull reloads; a row opens its detail; tabs switch pages. */
	@Test
	public void listsShowAllAndUnpaidOrders() {
		login();
		open();
		// Seed orders: six in all, three at status 20 (taxi, food and no-charge coffee).
		waitFor(() -> rows(all) == 6 && rows(unpaid) == 3);
		// Confirming the coffee order behind the screen's back leaves the unpaid list stale until
		// the pull reloads it, so 3 becomes 2.
		AAPI.nonRegularOrder(user.token, order("体验").orderId, "OrderConfirm", channel());
		pull(unpaid);
		waitFor(() -> rows(unpaid) == 2);

		TextView more = (TextView) all.findViewById(R.id.xlistview_footer_hint);
		more.performClick();
		// Load more first shows the loading text and then the normal hint; no further orders
		// exist, so the count stays 6.
		assertEquals(list.getString(R.string.xlistview_header_hint_loading), more.getText().toString());
		waitFor(() -> list.getString(R.string.xlistview_footer_hint_normal).equals(more.getText().toString()));
		assertEquals(6, rows(all));
		GetOrder first = (GetOrder) all.getAdapter().getItem(1);
		assertNull(all.getAdapter().getItem(0));
		all.performItemClick(null, 1, 0);
		assertEquals(first.orderId, shadowOf(list).getNextStartedActivity().getStringExtra("orderId"));

		list.findViewById(R.id.order_unpay).performClick();
		assertEquals(1, ((ViewPager) list.findViewById(R.id.order_pager)).getCurrentItem());
		assertEquals(list.getResources().getColor(R.color.main_color),
				((TextView) list.findViewById(R.id.order_unpay)).getCurrentTextColor());
	}

	/** Without a network: a message, and no list. */
	@Test
	public void listsNeedANetwork() {
		login();
		offline();
		open();
		assertEquals(list.getString(R.string.network_unavailable), toast());
		assertEquals(0, rows(all) + rows(unpaid));
	}

	/** Merge pay is cancelled by default, pays every unpaid order when paid, and then has nothing to pay. */
	@Test
	public void mergePayPaysAllUnpaidOrders() {
		login();
		open();
		waitFor(() -> rows(unpaid) == 3);
		list.findViewById(R.id.btn_pay_merge).performClick();
		waitFor(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
		// A cancelled payment leaves all three orders unpaid on the backend.
		payThrough(list, false);
		assertEquals(3, AAPI.getUnPayedOrderList(user.token, 1, 20, channel()).Data.orderList.size());

		list.findViewById(R.id.btn_pay_merge).performClick();
		waitFor(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
		payThrough(list, true);
		// Taxi and food become 30; the one unpaid row left is the no-charge coffee order.
		waitFor(() -> rows(unpaid) == 1);
		assertEquals(30, order("专车").orderStatus);
		assertEquals(30, order("外卖").orderStatus);

		// Only the no-charge order is still unpaid, and merge pay answers that there is nothing to
		// pay.
		list.findViewById(R.id.btn_pay_merge).performClick();
		waitFor(() -> "没有待支付的订单".equals(toast()));
	}

	/** A long press deletes the order after a confirm; an order already gone gets the server's message. */
	@Test
	public void longPressDeletesAnOrder() {
		login();
		open();
		waitFor(() -> rows(all) == 6);
		GetOrder first = (GetOrder) all.getAdapter().getItem(1);
		// Calls the long-click listener directly with no view, then accepts the confirm dialog.
		all.getOnItemLongClickListener().onItemLongClick(all, null, 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(all) == 5);
		assertEquals(list.getString(R.string.order_delete_succeed_tip), toast());
		assertEquals(5, orders().size());
		assertNull(order(first.title));

		GetOrder second = (GetOrder) all.getAdapter().getItem(1);
		// The order is deleted on the backend while its row is still shown, so deleting it from
		// the screen gets the server's not-found message and the list stays at 5.
		AAPI.deleteOrder(user.token, second.orderId, channel());
		all.getOnItemLongClickListener().onItemLongClick(all, null, 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "订单不存在".equals(toast()));
		assertEquals(5, rows(all));
	}
}
