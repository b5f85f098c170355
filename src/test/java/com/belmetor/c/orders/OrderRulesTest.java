/*
 * Checks the display rules of the order screens without a backend: OrderAdapter's colours per
 * status, StringUtility's time and date formats, and card number grouping in
 * CreditCardPayActivity. order builds a bare GetOrder with a status, its text and a fixed creation
 * time. color reads a colour resource so that expected and shown colours compare as ints.
 */
package com.belmetor.c.orders;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belmetor.c.R;
import com.belmetor.c.activity.CreditCardPayActivity;
import com.belmetor.c.adapter.OrderAdapter;
import com.belmetor.c.bean.GetOrder;
import com.belmetor.c.utility.StringUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The rules the order screens rest on: status colours, time formats, card number grouping.
 */
public class OrderRulesTest extends OrderTestBase {

	private static GetOrder order(int status, String statusDesc) {
		GetOrder order = new GetOrder();
		order.orderStatus = status;
		order.orderStatusDesc = statusDesc;
		// Distinct titles per status, for example "t100".
		order.title = "t" + status;
		order.createTime = "2026-12-01 10:00:00";
		return order;
	}

	private int color(int id) {
		return ctx.getResources().getColor(id);
	}

	/** Paid (30) and cancelled (100) rows are grey throughout; others colour only the status, also in a recycled row; each coupon badge keeps its colour. */
	@Test
	public void statusColoursAndTexts() {
		ArrayList<GetOrder> list = new ArrayList<GetOrder>();
		list.add(order(100, "已取消"));
		list.add(order(20, "待支付"));
		list.add(order(10, "处理中"));
		// Status 7 has no colour of its own; it stands for any status the rules do not name.
		list.add(order(7, "?"));
		ListView parent = new ListView(ctx);
		OrderAdapter adapter = new OrderAdapter(ctx, list, parent);
		View row = adapter.getView(0, null, parent);
		assertEquals(color(R.color.order_payed_color), ((TextView) row.findViewById(R.id.title_txt)).getCurrentTextColor());
		assertEquals(color(R.color.order_payed_color), ((TextView) row.findViewById(R.id.status_txt)).getCurrentTextColor());

		// Row 0's view is passed back as the recycled view: the grey title a cancelled row left
		// must be reset to the detail colour for the status-20 row.
		row = adapter.getView(1, row, parent);
		assertEquals("待支付", ((TextView) row.findViewById(R.id.status_txt)).getText().toString());
		assertEquals(color(R.color.order_progress_color), ((TextView) row.findViewById(R.id.status_txt)).getCurrentTextColor());
		assertEquals(color(R.color.order_detail_color), ((TextView) row.findViewById(R.id.title_txt)).getCurrentTextColor());
		assertEquals(color(R.color.order_title_color), StringUtility.getStatusColor(ctx, 10));
		// Statuses without a rule get 0 from getStatusColor.
		assertEquals(0, StringUtility.getStatusColor(ctx, 7));

		list.get(0).isUseTicket = true;
		list.get(0).ticketColor = "#ff0000";
		list.get(2).isUseTicket = true;
		list.get(2).ticketColor = "#00ff00";
		View badge = adapter.getView(0, null, parent).findViewById(R.id.coupon_logo_txt);
		// A second badge is built in green after the first was kept; the first staying red shows
		// that colouring one badge does not change another.
		adapter.getView(2, null, parent);
		assertEquals(Color.RED, ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor());
	}

	/** Today's orders show the time, others the date, also on today's date a year ago; bad text gives "". */
	@Test
	public void orderTimeFormats() {
		SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar today = Calendar.getInstance();
		// Today at 08:05; the date stays today's.
		today.set(Calendar.HOUR_OF_DAY, 8);
		today.set(Calendar.MINUTE, 5);
		assertEquals("08:05", StringUtility.formatTimeString(full.format(today.getTime())));
		Calendar yearAgo = (Calendar) today.clone();
		yearAgo.add(Calendar.YEAR, -1);
		// Same month and day a year earlier must give MM/dd, so the check compares the year and
		// not only month and day.
		assertEquals(new SimpleDateFormat("MM/dd").format(yearAgo.getTime()), StringUtility.formatTimeString(full.format(yearAgo.getTime())));
		assertEquals("12/15", StringUtility.formatTimeString("2001-12-15 09:30:00"));
		// Text that does not parse gives "" from both formatters rather than an exception.
		assertEquals("", StringUtility.formatTimeString("yesterday"));
		assertEquals("", StringUtility.timeFormat("yesterday", "HH:mm"));
		assertEquals("2026.01.01", StringUtility.getFormateDateString("2026-01-01 00:00:00"));
	}

	/** The card number is grouped in fours while it is typed, and regrouped after a deletion. */
	@Test
	public void cardNumberGroupsInFours() {
		CreditCardPayActivity card = Robolectric.buildActivity(CreditCardPayActivity.class,
				new Intent(ctx, CreditCardPayActivity.class).putExtra("orderId", "1")).setup().get();
		EditText number = (EditText) card.findViewById(R.id.card_num);
		// Typed one character at a time so the watcher regroups after each; 16 digits become four
		// groups with three spaces, 19 characters, with the cursor at the end.
		for (char c : "4000056655665556".toCharArray()) {
			number.append(String.valueOf(c));
		}
		assertEquals("4000 0566 5566 5556", number.getText().toString());
		assertEquals(19, number.getSelectionEnd());
		// Removes the space and the first "0" of the second group, giving "4000566 5566 5556"; its
		// 15 digits regroup to "4000 5665 5665 556".
		number.getText().delete(4, 6);
		assertEquals("4000 5665 5665 556", number.getText().toString());
		assertEquals(View.VISIBLE, card.findViewById(R.id.delete).getVisibility());
		card.findViewById(R.id.delete).performClick();
		assertEquals("", number.getText().toString());
	}
}
