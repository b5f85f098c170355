// Stand-in for the Stripe Android SDK's Card (pre-3.0): a card with real checks of the number (Luhn and the brand's
// length), the expiry date and the CVC.
package com.stripe.android.model;

import java.util.Calendar;

/**
 * 信用卡。
 */
public class Card {

	private final String number;
	private final Integer expMonth;
	private final Integer expYear;
	private final String cvc;

	public Card(String number, Integer expMonth, Integer expYear, String cvc) {
		this.number = number == null ? null : number.replaceAll("[\\s-]", "");
		this.expMonth = expMonth;
		this.expYear = expYear;
		this.cvc = cvc == null ? null : cvc.trim();
	}

	public boolean validateCard() {
		return validateNumber() && validateExpiryDate() && validateCVC();
	}

	/**
	 * 只有数字，长度合卡种（American Express 15，Diners Club 14，Visa 13/16/19，其余 16），并通过 Luhn 校验。
	 */
	public boolean validateNumber() {
		if (number == null || !number.matches("\\d+")) {
			return false;
		}
		int length = number.length();
		boolean lengthOk;
		if (isAmericanExpress()) {
			lengthOk = length == 15;
		} else if (number.matches("3(0[0-5]|[68]).*")) {
			lengthOk = length == 14;
		} else if (number.startsWith("4")) {
			lengthOk = length == 13 || length == 16 || length == 19;
		} else {
			lengthOk = length == 16;
		}
		if (!lengthOk) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < length; i++) {
			int digit = number.charAt(length - 1 - i) - '0';
			if (i % 2 == 1) {
				digit *= 2;
				if (digit > 9) {
					digit -= 9;
				}
			}
			sum += digit;
		}
		return sum % 10 == 0;
	}

	/**
	 * 月份 1-12，年份可写两位，且不早于本月。
	 */
	public boolean validateExpiryDate() {
		if (expMonth == null || expYear == null || expMonth < 1 || expMonth > 12) {
			return false;
		}
		int year = expYear < 100 ? expYear + 2000 : expYear;
		Calendar now = Calendar.getInstance();
		int thisYear = now.get(Calendar.YEAR);
		return year > thisYear || (year == thisYear && expMonth >= now.get(Calendar.MONTH) + 1);
	}

	/**
	 * 只有数字：American Express 4 位，其他卡 3 位。
	 */
	public boolean validateCVC() {
		if (cvc == null || !cvc.matches("\\d+")) {
			return false;
		}
		return cvc.length() == (isAmericanExpress() ? 4 : 3);
	}

	private boolean isAmericanExpress() {
		return number != null && (number.startsWith("34") || number.startsWith("37"));
	}
}
