// Stand-in for the Stripe Android SDK's Token: the id of a card token.
package com.stripe.android.model;

/**
 * 卡片令牌。
 */
public class Token {

	private final String id;

	public Token(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
