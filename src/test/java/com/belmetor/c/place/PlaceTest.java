/*
 * Covers the map screen in both its modes and the place search, using BaiduMapActivity and
 * SearchActivity. openMap builds the map and drains every activity it started by itself, and
 * places waits until the nearby list has rows. When picking, the chosen place must move to the top
 * of the list, a send while offline is refused, and a send while online finishes with the address
 * and coordinates. The search result, with code 1, is handed back to the map through
 * receiveResult. When the intent carries a nonzero latitude the map only shows that place.
 */
package com.belmetor.c.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belmetor.c.AppTestBase;
import com.belmetor.c.R;
import com.belmetor.c.activity.BaiduMapActivity;
import com.belmetor.c.activity.SearchActivity;
import com.belmetor.c.bean.GetPOI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Pick a place and send it, search a place, view a received place.
 */
public class PlaceTest extends AppTestBase {

	/**
	 * Built from the given intent, so the extras decide whether the map shows a place or lets the
	 * user pick one.
	 */
	static BaiduMapActivity openMap(Intent intent) {
		BaiduMapActivity map = Robolectric.buildActivity(BaiduMapActivity.class, intent).setup().get();
		// drops the GPS settings page the screen opens when GPS is off
		while (shadowOf(map).getNextStartedActivity() != null) {
		}
		return map;
	}

	static ListView places(Activity map) {
		ListView list = (ListView) map.findViewById(R.id.poi_list);
		// Waits until an adapter is set and it has at least one row.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/**
	 * Pauses 850 ms, the same wait slowClick takes, before each send click.
	 */
	static void sleep() {
		try {
			Thread.sleep(850);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void pickANearbyPlaceAndSend() {
		Context app = RuntimeEnvironment.getApplication();
		BaiduMapActivity map = openMap(new Intent(app, BaiduMapActivity.class));
		ListView list = places(map);
		assertTrue(map.findViewById(R.id.send).isEnabled());
		// At most ten nearby places are expected.
		assertTrue(list.getAdapter().getCount() <= 10);
		// The second place is kept before the click because the list is reordered once a place is
		// picked.
		GetPOI second = (GetPOI) list.getAdapter().getItem(1);
		String name = second.getName();
		list.performItemClick(null, 1, 1);
		// places is called again on each poll because the adapter can change; the picked name must
		// then be in row 0.
		waitFor(() -> name.equals(((GetPOI) places(map).getAdapter().getItem(0)).getName()));

		// offline: nothing is sent
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Same as PersonalTestBase.offline: the active network is kept and then removed.
		shadowOf(cm).setActiveNetworkInfo(null);
		sleep();
		map.findViewById(R.id.send).performClick();
		// With no network the send shows the no_net toast and the map stays open.
		assertEquals(map.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
		assertFalse(map.isFinishing());
		shadowOf(cm).setActiveNetworkInfo(network);

		sleep();
		map.findViewById(R.id.send).performClick();
		assertTrue(map.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		Intent result = shadowOf(map).getResultIntent();
		assertEquals(second.getAddress(), result.getStringExtra("address"));
		// Coordinates are compared within 1e-9.
		assertEquals(second.getLatitude(), result.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(second.getLongitude(), result.getDoubleExtra("longitude", 0), 1e-9);
	}

	@Test
	public void searchAPlaceAndMoveTheMapThere() {
		BaiduMapActivity map = openMap(new Intent(RuntimeEnvironment.getApplication(), BaiduMapActivity.class));
		places(map);
		map.findViewById(R.id.search_rl).performClick();
		Intent open = shadowOf(map).getNextStartedActivity();
		// The search screen is expected to get the city 上海市 from the map.
		assertEquals("上海市", open.getStringExtra("city"));
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
		TextView key = (TextView) search.findViewById(R.id.searchkey);
		ListView list = (ListView) search.findViewById(R.id.searchlist);

		// no hit: one row that cannot be picked
		key.setText("火星");
		// A query with no hits yields exactly one row.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// That row is the can_not_found text followed by the query in double quotes, for example
		// can_not_found plus "火星".
		assertEquals(search.getString(R.string.can_not_found) + "\"火星\"", row(list, 0).toString());
		list.performItemClick(null, 0, 0);
		// The row for no hits cannot be picked, so the search stays open.
		assertFalse(search.isFinishing());

		// a hit, the typed text coloured in each row
		key.setText("咖啡");
		// Waits until row 0 is a real hit rather than the can_not_found row.
		waitFor(() -> !row(list, 0).toString().startsWith(search.getString(R.string.can_not_found)));
		Spanned first = (Spanned) row(list, 0);
		ForegroundColorSpan[] spans = first.getSpans(0, first.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		// Exactly one colour span is expected, and it covers the typed 咖啡.
		assertEquals("咖啡", first.subSequence(first.getSpanStart(spans[0]), first.getSpanEnd(spans[0])).toString());
		list.performItemClick(null, 0, 0);
		assertTrue(search.isFinishing());
		// The search returns result code 1, not RESULT_OK, and its address extra is the plain text
		// of the picked row.
		assertEquals(1, shadowOf(search).getResultCode());
		Intent picked = shadowOf(search).getResultIntent();
		assertEquals(first.toString(), picked.getStringExtra("address"));

		// The map gets the original request intent with code 1, and its nearby list is then
		// expected to start with the picked place.
		shadowOf(map).receiveResult(open, 1, picked);
		ListView nearby = (ListView) map.findViewById(R.id.poi_list);
		waitFor(() -> first.toString().equals(((GetPOI) nearby.getAdapter().getItem(0)).getName()));
	}

	/**
	 * Builds a fresh row view and returns the text of its key_text, spans included.
	 */
	static CharSequence row(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.key_text)).getText();
	}

	@Test
	public void viewAReceivedPlace() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaiduMapActivity.class)
				.putExtra("latitude", 31.2304).putExtra("longitude", 121.4757).putExtra("address", "上海市梧桐路12号");
		BaiduMapActivity map = openMap(intent);
		// A place passed in hides the search, the send button and the nearby list.
		assertEquals(View.GONE, map.findViewById(R.id.search_rl).getVisibility());
		assertEquals(View.INVISIBLE, map.findViewById(R.id.send).getVisibility());
		assertEquals(View.GONE, map.findViewById(R.id.poi_list).getVisibility());

		// a latitude of 0 means no place was given: the map is for picking
		BaiduMapActivity pick = openMap(intent.putExtra("latitude", 0.0));
		assertEquals(View.VISIBLE, pick.findViewById(R.id.search_rl).getVisibility());
	}
}
