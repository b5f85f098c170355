// Stand-in for the Stripe Android SDK's TokenCallback (pre-3.0): the result of creating a card token.
package com.stripe.android;

import com.stripe.android.model.Token;

/**
 * 创建卡片令牌的回调，在主线程上。
 */
public abstract class TokenCallback {

	public abstract void onSuccess(Token token);

	public abstract void onError(Exception error);
}
