/*
 * Drives the share screen once per service status and checks the toast and whether the screen
 * closes. shareWith sets the status the share service will answer with, builds the screen with a
 * title, a text and a link on the test server, waits past the tap guard, taps the friend row and
 * advances the scheduler. The after-hook puts the status back to cancel, so a later test starts
 * from a share that shows nothing.
 */
package com.belmetor.c.coupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belmetor.c.R;
import com.belmetor.c.activity.ShareToActivity;
import com.belmetor.c.bean.GetShare;
import com.belmetor.c.orders.OrderTestBase;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * How the share screen handles the share service's answer.
 */
public class ShareRulesTest extends OrderTestBase {

	/**
	 * Runs after each test so the status shareWith set does not carry over; cancel is the status
	 * this file shows to be silent and to keep the screen open.
	 */
	@After
	public void cancelShares() {
		UMSocialService.setTestStatus(StatusCode.ST_CODE_ERROR_CANCEL);
	}

	private ShareToActivity shareWith(int status) throws InterruptedException {
		UMSocialService.setTestStatus(status);
		GetShare share = new GetShare();
		share.shareTitle = "标题";
		share.shareDesc = "内容";
		share.shareLinkUrl = server.baseUrl() + "h5/article/1";
		ShareToActivity activity = Robolectric.buildActivity(ShareToActivity.class,
				new Intent(ctx, ShareToActivity.class).putExtra("type", 0).putExtra("share", share)).setup().get();
		Thread.sleep(850); // taps closer than 800 ms are ignored
		activity.findViewById(R.id.frend).performClick();
		advance(10);
		return activity;
	}

	/** 200 closes with a success message; -101 adds the no-auth text; a cancel (40000) is silent; other codes show the code. */
	@Test
	public void shareResults() throws Exception {
		ShareToActivity done = shareWith(StatusCode.ST_CODE_SUCCESSED);
		assertEquals(done.getString(R.string.umeng_socialize_share_succeed), toast());
		assertTrue(done.isFinishing());

		ShareToActivity noAuth = shareWith(-101);
		assertEquals(noAuth.getString(R.string.umeng_socialize_share_failed) + "-101] " + noAuth.getString(R.string.umeng_socialize_share_no_auth), toast());
		assertFalse(noAuth.isFinishing());

		// Clears earlier toasts; the latest toast would otherwise still be the -101 failure text,
		// and the cancel case could not show that it added none.
		ShadowToast.reset();
		ShareToActivity cancelled = shareWith(StatusCode.ST_CODE_ERROR_CANCEL);
		assertNull(toast());
		assertFalse(cancelled.isFinishing());

		// A code with no handling of its own shows only the failed text, the code and "] ", with
		// nothing after it.
		ShareToActivity failed = shareWith(500);
		assertEquals(failed.getString(R.string.umeng_socialize_share_failed) + "500] ", toast());
	}
}
