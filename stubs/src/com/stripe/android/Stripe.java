// Stand-in for the Stripe Android SDK's Stripe (pre-3.0): turning a card into a payment token. Payment can't be had
// here, so createToken answers onError (payment not done) unless a test has switched the outcome to success.
package com.stripe.android;

import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.UUID;

/**
 * Stripe 客户端。
 */
public class Stripe {

	private static volatile boolean testSucceeds;

	/**
	 * 只供测试调用：true 时 createToken 给出一个新令牌，false（默认）时回调错误。
	 */
	public static void setTestOutcome(boolean succeeds) {
		testSucceeds = succeeds;
	}

	/**
	 * 在主线程上回调：卡片无效或未被测试切换为成功时 onError，否则 onSuccess 带一个新的令牌。
	 */
	public void createToken(final Card card, String publishableKey, final TokenCallback callback) {
		final boolean succeeds = testSucceeds;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!card.validateCard()) {
					callback.onError(new IllegalArgumentException("Your card's details are invalid"));
				} else if (!succeeds) {
					callback.onError(new IllegalStateException("Payment is not available: no token was created"));
				} else {
					callback.onSuccess(new Token("tok_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24)));
				}
			}
		});
	}
}
