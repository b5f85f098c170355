/*
 * Checks paying an order from the pay screen: the two Ping++ rows, card payment through Stripe and
 * sharing a pay link. payScreen waits until the screen has built its four payment rows: rows 0 and
 * 1 start the Ping++ screen that payThrough runs, row 2 the card screen and row 3 the share
 * screen. A card payment only finishes when the backend, told through reportPaid, passes the
 * result on through the chat, so the card test logs into the chat first. The after-hook resets the
 * card outcome to failure and logs the chat out.
 */
package com.belmetor.c.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmetor.c.R;
import com.belmetor.c.activity.CreditCardPayActivity;
import com.belmetor.c.activity.MyOrderDetailActivity;
import com.belmetor.c.activity.OrderPayActivity;
import com.belmetor.c.activity.ShareToActivity;
import com.belmetor.c.bean.GetShare;
import com.belmetor.c.hx.HX_Helper;
import com.belmetor.c.widget.NewDatePickerDialog;
import com.hyphenate.chat.EMClient;
import com.stripe.android.Stripe;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Pay through Ping++, pay by card, ask someone else to pay.
 */
public class PayTest extends OrderTestBase {

	@After
	public void noCards() {
		Stripe.setTestOutcome(false);
		EMClient.getInstance().logout(true);
	}

	private OrderPayActivity payScreen(Intent intent) {
		OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, intent).setup().get();
		// The payment rows appear only after the screen has loaded; clicking one before that would
		// find no child.
		waitFor(() -> rows(pay).getChildCount() == 4);
		return pay;
	}

	private static LinearLayout rows(OrderPayActivity pay) {
		return (LinearLayout) pay.findViewById(R.id.payType_rl);
	}

	private Intent payIntent(String title) {
		return new Intent(ctx, OrderPayActivity.class).putExtra("orderId", order(title).orderId);
	}

	/** WxPay is cancelled by default; AliPay paid when the test says so reloads the detail; a paid order can't be paid again. */
	@Test
	public void pingppPaymentIsUnpaidUnlessTheTestPays() {
		login();
		MyOrderDetailActivity detail = Robolectric.buildActivity(MyOrderDetailActivity.class,
				new Intent(ctx, MyOrderDetailActivity.class).putExtra("orderId", order("专车").orderId)).setup().get();
		TextView status = (TextView) detail.findViewById(R.id.status_txt);
		waitFor(() -> "待支付".equals(status.getText().toString()));
		detail.findViewById(R.id.btn_pay).performClick();
		// Kept so the pay screen can be built from the detail's own request and its result later
		// handed back to the detail.
		ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();

		OrderPayActivity pay = payScreen(started.intent);
		// The taxi order's full amount.
		assertEquals("¥128.00", ((TextView) pay.findViewById(R.id.amount_value)).getText().toString());
		rows(pay).getChildAt(0).performClick();
		waitFor(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
		payThrough(pay, false);
		assertTrue(pay.isFinishing());
		// Not paid by default: the pay screen closes with RESULT_CANCELED and the order stays at
		// 20.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
		assertEquals(20, order("专车").orderStatus);

		// A second pay screen from the same request, since the first one has finished.
		OrderPayActivity paid = payScreen(started.intent);
		rows(paid).getChildAt(1).performClick();
		waitFor(() -> shadowOf(paid).peekNextStartedActivityForResult() != null);
		payThrough(paid, true);
		assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());
		assertEquals(paid.getString(R.string.credit_card_succeed_txt), toast());
		// Only this hand-delivered result makes the detail reload and show the order as paid.
		shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, null);
		waitFor(() -> "已支付".equals(status.getText().toString()));
		assertEquals(30, order("专车").orderStatus);

		// A third screen for an order already at 30 is refused by the server.
		Robolectric.buildActivity(OrderPayActivity.class, started.intent).setup();
		waitFor(() -> "订单状态已变更".equals(toast()));
	}

	private void pickExpiry(CreditCardPayActivity card, int year, int month) {
		long t = SystemClock.uptimeMillis();
		// The expiry field opens its dialog on a touch up, not on a click.
		card.findViewById(R.id.expiration_dates).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		NewDatePickerDialog dialog = (NewDatePickerDialog) ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(year, month, 1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the queued main-thread work so the field shows the chosen date before anyone reads
		// it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private void payWith(CreditCardPayActivity card, String number, String cvc) {
		((EditText) card.findViewById(R.id.card_num)).setText(number);
		EditText code = (EditText) card.findViewById(R.id.cvc_text);
		code.setText("");
		code.append(cvc); // typed: the CVC watcher reads the edited text

		card.findViewById(R.id.button_pay).performClick();
		// Runs the queued main-thread work so the check's toast is shown when the caller reads it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The payment service reports the order paid to the backend, which tells the app through the chat. */
	private void reportPaid(String orderId) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(server.baseUrl() + "operator/pay").openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			// The backend takes a JSON body with just the order id.
			out.write(("{\"orderId\":\"" + orderId + "\"}").getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, conn.getResponseCode());
	}

	/** Card number grouping, bad number, expiry and CVC, unpaid by default, paid when the test says so (not by another app). */
	@Test
	public void cardPaymentChecksTheCardAndWaitsForThePayment() throws Exception {
		login();
		HX_Helper.HXLogin(user.userId, user.userRefId);
		// Payment results come through the chat connection, so it must be up before paying.
		waitFor(() -> EMClient.getInstance().isConnected());
		OrderPayActivity pay = payScreen(payIntent("专车"));
		rows(pay).getChildAt(2).performClick();
		ShadowActivity.IntentForResult started = shadowOf(pay).getNextStartedActivityForResult();
		CreditCardPayActivity card = Robolectric.buildActivity(CreditCardPayActivity.class, started.intent).setup().get();
		EditText number = (EditText) card.findViewById(R.id.card_num);

		number.setText("4242424242424242");
		assertEquals("4242 4242 4242 4242", number.getText().toString());
		pickExpiry(card, 2030, 11);
		assertEquals("12/30", ((EditText) card.findViewById(R.id.expiration_dates)).getText().toString());

		// A valid card still fails with the API error, since Stripe's outcome is failure until the
		// test sets it.
		payWith(card, "4242 4242 4242 4242", "123");
		assertEquals(card.getString(R.string.api_error), toast());
		// The last digit changed makes the number fail its check.
		payWith(card, "4242 4242 4242 4241", "123");
		assertEquals(card.getString(R.string.card_number_error_txt), toast());
		// Four CVC digits are rejected for this card.
		payWith(card, "4242 4242 4242 4242", "1234");
		assertEquals(card.getString(R.string.cvc_error_txt), toast());
		// January 2020 is in the past, so the expiry check refuses it.
		pickExpiry(card, 2020, 0);
		payWith(card, "4242 4242 4242 4242", "123");
		assertEquals(card.getString(R.string.expiration_date_error_txt), toast());
		// None of the failed attempts changed the order.
		assertEquals(20, order("专车").orderStatus);

		Stripe.setTestOutcome(true);
		pickExpiry(card, 2030, 11);
		payWith(card, "4242 4242 4242 4242", "123");
		long until = System.currentTimeMillis() + 500;
		// Half a second of wall time passes: a successful charge alone leaves the card screen
		// open, since it waits for the paid report.
		waitFor(() -> System.currentTimeMillis() > until);
		assertFalse(card.isFinishing());
		// another installed app's broadcast of the same action is no payment result
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		shadowOf(ctx.getPackageManager()).installPackage(other);
		ctx.createPackageContext(other.packageName, 0).sendBroadcast(new Intent("action_payments_request_succeed").putExtra("operateType", 30));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(card.isFinishing());
		// Only the backend's report closes the card screen with RESULT_OK and the success toast.
		reportPaid(order("专车").orderId);
		waitFor(card::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
		assertEquals(card.getString(R.string.credit_card_succeed_txt), toast());
		shadowOf(pay).receiveResult(started.intent, Activity.RESULT_OK, null);
		// The pay screen finishes when the card screen reports success.
		assertTrue(pay.isFinishing());
	}

	/** The share row hands the server's pay link to the share screen; sharing needs a network. */
	@Test
	public void sharePayOpensTheShareScreen() throws Exception {
		login();
		OrderPayActivity pay = payScreen(payIntent("外卖"));
		rows(pay).getChildAt(3).performClick();
		Intent share = shadowOf(pay).getNextStartedActivity();
		assertEquals(0, share.getIntExtra("type", -1));
		// The link is the server's pay page for this order's id.
		assertTrue(((GetShare) share.getSerializableExtra("share")).shareLinkUrl.endsWith("h5/Order/Pay?id=" + order("外卖").orderId));

		ShareToActivity to = Robolectric.buildActivity(ShareToActivity.class, share).setup().get();
		// Going offline after the screen is built; the 900 ms wait clears the tap guard so the tap
		// reaches the network check.
		offline();
		Thread.sleep(900);
		to.findViewById(R.id.frend).performClick();
		assertEquals(to.getString(R.string.network_unavailable), toast());
		assertFalse(to.isFinishing());
	}
}
