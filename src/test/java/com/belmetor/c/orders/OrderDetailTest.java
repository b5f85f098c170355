/*
 * Checks the order detail screen against a fresh backend user's seed orders: the texts and actions
 * it shows, choosing and dropping a coupon, and confirming an order with nothing to pay. open
 * builds the detail for an order id, and openLoaded finds the order by title prefix and waits
 * until the title shows it, so no assertion reads the screen before the load. Robolectric does not
 * launch the activities a screen starts, so pickCoupon builds the coupon chooser from the queued
 * intent and feeds its result back to the detail by hand.
 */
package com.belmetor.c.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belmetor.c.R;
import com.belmetor.c.activity.ChatActivity;
import com.belmetor.c.activity.CouponUseableActivity;
import com.belmetor.c.activity.MyOrderDetailActivity;
import com.belmetor.c.activity.OrderPayActivity;
import com.belmetor.c.utility.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Order detail, a coupon for an order, confirm an order that needs no payment.
 */
public class OrderDetailTest extends OrderTestBase {
	/**
	 * The screen under test; each open replaces it, so later assertions always refer to the last
	 * order opened.
	 */
	private MyOrderDetailActivity detail;

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void open(String orderId) {
		detail = Robolectric.buildActivity(MyOrderDetailActivity.class,
				new Intent(ctx, MyOrderDetailActivity.class).putExtra("orderId", orderId)).setup().get();
	}

	private void openLoaded(String title) {
		open(order(title).orderId);
		// Loading is asynchronous; the title starting with the order's title is the sign the order
		// has arrived.
		waitFor(() -> text(detail, R.id.title_txt).startsWith(title));
	}

	/** Runs the coupon screen the detail opened, picks with the click, and hands the result back. */
	private void pickCoupon(java.util.function.Consumer<CouponUseableActivity> click) {
		detail.findViewById(R.id.coupon_selecte).performClick();
		// The click queues a start for a result; peek leaves it queued so the get on the next line
		// can take it.
		waitFor(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
		CouponUseableActivity choose = Robolectric.buildActivity(CouponUseableActivity.class, started.intent).setup().get();
		click.accept(choose);
		// Hands the chooser's own result code and intent to the detail's result handling, which is
		// how the choice reaches the order.
		shadowOf(detail).receiveResult(started.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
	}

	/** The order's texts, its number copied on a long press, the supplier dialled, a re-order taken into the chat; an unknown order gets the server's message. */
	@Test
	public void detailShowsOrderCopiesNumberAndCallsSupplier() {
		login();
		openLoaded("专车");
		// The taxi seed order has status 20, unpaid, so it offers the pay button and the coupon
		// row.
		assertEquals("待支付", text(detail, R.id.status_txt));
		assertEquals("¥128.00", text(detail, R.id.price_txt));
		assertEquals("GT20261215001", text(detail, R.id.orderId_content));
		assertEquals("立即支付", text(detail, R.id.btn_pay));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.coupon_selecte).getVisibility());
		assertEquals(2, ((android.view.ViewGroup) detail.findViewById(R.id.remark_ll)).getChildCount());

		detail.findViewById(R.id.orderId_content).performLongClick();
		ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("GT20261215001", clipboard.getText().toString());
		assertEquals(detail.getString(R.string.copyed_completed), toast());

		detail.findViewById(R.id.driver_mobile).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800138000", dial.getDataString());

		// The hotel seed order has status 30, paid, so the pay bar is gone; re-order opens the
		// chat with a prefilled text and closes the detail.
		openLoaded("酒店");
		assertEquals(View.GONE, detail.findViewById(R.id.pay_rl).getVisibility());
		detail.findViewById(R.id.btn_reOrder).performClick();
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("我想再订一次：外滩江景房 1晚", chat.getStringExtra("reOrder"));
		assertTrue(detail.isFinishing());

		// The backend knows no such id, so no title ever loads and the server's message arrives as
		// a toast instead.
		open("no-such-order");
		waitFor(() -> "订单不存在".equals(toast()));
	}

	/** A coupon is chosen (the amount drops), then dropped; logged out, coupons are refused. */
	@Test
	public void couponIsChosenAndDropped() {
		login();
		openLoaded("专车");
		pickCoupon(choose -> {
			ListView list = (ListView) choose.findViewById(R.id.couponList);
			assertEquals("专车立减券", ((com.belmetor.c.bean.GetCoupon) list.getAdapter().getItem(1)).name);
			// Picks the taxi coupon, worth 10: the shown price drops from 128.00 to 118.00 and the
			// backend marks the order as using a ticket.
			list.performItemClick(null, 1, 0);
		});
		waitFor(() -> "¥118.00".equals(text(detail, R.id.price_txt)));
		assertEquals("-¥10.00", text(detail, R.id.coupon_content));
		assertTrue(order("专车").isUseTicket);

		// Choosing no coupon restores the full 128.00 and clears the backend flag.
		pickCoupon(choose -> choose.findViewById(R.id.coupon_unuse).performClick());
		waitFor(() -> "¥128.00".equals(text(detail, R.id.price_txt)));
		assertFalse(order("专车").isUseTicket);

		// Only the stored login flag is cleared; that alone is enough for the coupon row to
		// refuse.
		PreferenceUtil.setPrefBoolean(ctx, "isLogin", false);
		detail.findViewById(R.id.coupon_selecte).performClick();
		assertEquals(detail.getString(R.string.coupon_unlogin_cannot_use_txt), toast());
	}

	/** A free order is confirmed from its detail and from the pay screen; a second confirm is refused. */
	@Test
	public void freeOrderIsConfirmed() {
		login();
		// The coffee seed order has status 20 but no charge, so its button reads confirm instead
		// of pay.
		openLoaded("体验");
		assertEquals("确认订单", text(detail, R.id.btn_pay));
		detail.findViewById(R.id.btn_pay).performClick();
		waitFor(() -> "已支付".equals(text(detail, R.id.status_txt)));
		assertEquals("已支付", toast());
		assertEquals(View.GONE, detail.findViewById(R.id.pay_rl).getVisibility());

		// A second login makes a new user with fresh seed orders, so the no-charge order is
		// unconfirmed again for the pay screen.
		login();
		Intent intent = new Intent(ctx, OrderPayActivity.class).putExtra("orderId", order("体验").orderId);
		OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, intent).setup().get();
		waitFor(() -> pay.findViewById(R.id.button_confirm).getVisibility() == View.VISIBLE);
		assertEquals(pay.getString(R.string.order_free_txt), text(pay, R.id.free_tip));
		pay.findViewById(R.id.button_confirm).performClick();
		waitFor(pay::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		// Confirming from the pay screen finishes it with RESULT_OK and the backend moves the
		// order to 30.
		assertEquals(30, order("体验").orderStatus);

		// Same order again: it is already 30, so the server answers that the status has changed
		// and the confirm button stays hidden.
		OrderPayActivity again = Robolectric.buildActivity(OrderPayActivity.class, intent).setup().get();
		waitFor(() -> "订单状态已变更".equals(toast()));
		assertEquals(View.GONE, again.findViewById(R.id.button_confirm).getVisibility());
	}
}
