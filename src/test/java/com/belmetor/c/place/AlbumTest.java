/*
 * Checks picking pictures from the album, where AlbumActivity and GalleryActivity read from the
 * Pictures provider and share the selection through the static Bimp.tempSelectBitmap list. That
 * list is cleared before each test so earlier picks cannot leak in. The test ticks grid rows,
 * follows the send button's counter, previews and deletes a pick, switches to another folder and
 * sends, and it reads the broadcast actions recorded by the application shadow.
 */
package com.belmetor.c.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmetor.c.AppTestBase;
import com.belmetor.c.R;
import com.belmetor.c.photo.AlbumActivity;
import com.belmetor.c.photo.Bimp;
import com.belmetor.c.photo.GalleryActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/**
 * Pick up to nine pictures from the album (preview, folder switch, the tenth refused) and send them.
 */
public class AlbumTest extends AppTestBase {

	/** The device's pictures: 8 in Camera, 3 in Screenshots; picture i was added at time i. */
	public static class Pictures extends ContentProvider {
		/**
		 * Ignores the uri, selection and order, and fills each row with path, folder and time in
		 * that order; MatrixCursor rejects a row whose length differs from the column count, so
		 * the query must ask for exactly three columns. Pictures 3, 7 and 11 have i % 4 == 3 and
		 * go to Screenshots, and the other eight go to Camera.
		 */
		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			for (int i = 1; i <= 11; i++) {
				cursor.addRow(new Object[] { "/sdcard/p" + i + ".jpg", i % 4 == 3 ? "Screenshots" : "Camera", (long) i });
			}
			return cursor;
		}

		/**
		 * These members are not exercised beyond the query, and they return no type and no
		 * changes.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void pictures() {
		// Registered under the "media" authority so the album's media queries reach this provider.
		ShadowContentResolver.registerProviderInternal("media", new Pictures());
		// The selection is static and would otherwise keep picks from an earlier test.
		Bimp.tempSelectBitmap.clear();
	}

	/**
	 * A down and an up at the same point and time, sent to the view's touch handling as a tap.
	 */
	static void touch(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	static void toggle(GridView grid, int position) {
		// Clicks the toggle of a freshly built row view for the position.
		grid.getAdapter().getView(position, null, grid).findViewById(R.id.toggle_button).performClick();
	}

	@Test
	public void pickNineThenSend() {
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.myGrid);
		TextView ok = (TextView) album.findViewById(R.id.ok_button);
		assertEquals(11, grid.getAdapter().getCount());
		assertEquals("发送(0/9)", ok.getText().toString());

		// nothing selected: no preview
		touch(album.findViewById(R.id.preview_rl));
		assertEquals(null, shadowOf(album).getNextStartedActivity());

		for (int i = 0; i < 9; i++) {
			toggle(grid, i);
		}
		assertEquals("发送(9/9)", ok.getText().toString());
		// The grid is expected to list the newest picture first, so position 0 holds p11.
		assertEquals("/sdcard/p11.jpg", Bimp.tempSelectBitmap.get(0).getImagePath());
		// the tenth is refused; unticking one of the nine still works
		toggle(grid, 9);
		assertEquals(album.getString(R.string.only_choose_num), ShadowToast.getTextOfLatestToast());
		assertEquals(9, Bimp.tempSelectBitmap.size());
		toggle(grid, 8);
		assertEquals("发送(8/9)", ok.getText().toString());
		// Ticking position 8 again brings the selection back to nine before the preview.
		toggle(grid, 8);

		// preview from the first picked, and drop one there
		touch(album.findViewById(R.id.preview_rl));
		Intent preview = shadowOf(album).getNextStartedActivity();
		// The preview starts at the first picked picture.
		assertEquals(0, preview.getIntExtra("position", -1));
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, preview).setup().get();
		assertEquals("1/9", ((TextView) gallery.findViewById(R.id.gallery_title)).getText().toString());
		gallery.findViewById(R.id.gallery_del).performClick();
		assertEquals(8, Bimp.tempSelectBitmap.size());
		// Deleting in the preview leaves eight, and the title counts against the new total.
		assertEquals("1/8", ((TextView) gallery.findViewById(R.id.gallery_title)).getText().toString());
		assertTrue(broadcasts().contains("data.broadcast.action"));

		// switch to the Screenshots folder
		touch(album.findViewById(R.id.gallary_rl));
		ListView folders = (ListView) album.findViewById(R.id.folder_list);
		// Three folder entries are expected, and position 2 is expected to be Screenshots with its
		// three pictures.
		assertEquals(3, folders.getAdapter().getCount());
		folders.performItemClick(null, 2, 2);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("Screenshots", ((TextView) album.findViewById(R.id.album_title)).getText().toString());

		// Sending broadcasts picture_selecte and finishes the album, while the eight picks stay in
		// the shared list.
		ok.performClick();
		assertTrue(broadcasts().contains("picture_selecte"));
		assertTrue(album.isFinishing());
		assertEquals(8, Bimp.tempSelectBitmap.size());
	}

	/**
	 * Collects the action of every broadcast the application has sent so far, in the order they
	 * were sent.
	 */
	static List<String> broadcasts() {
		List<String> actions = new java.util.ArrayList<String>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			actions.add(intent.getAction());
		}
		return actions;
	}
}
