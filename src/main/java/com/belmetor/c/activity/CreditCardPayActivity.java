/*
 * Collects a card number, expiry and CVC to pay an order, turns the card into a Stripe token, then
 * sends that token with the order id to the backend in GetChargeTask. The shared isPayUsable flag
 * and the pay button's background track whether all three fields are filled; each text watcher and
 * the date picker recompute both. The loading dialog shown before tokenizing stays up until a
 * payment-result broadcast, an error, or the 15-second WaitingThread timeout closes it. The result
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.belmetor.c.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belmetor.c.R;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.api.ResponseMessage;
import com.belmetor.c.bean.GetPingppPay;
import com.belmetor.c.task.LogUploadTask;
import com.belmetor.c.utility.CommonUtils;
import com.belmetor.c.utility.DeviceUtils;
import com.belmetor.c.utility.ScreenUtils;
import com.belmetor.c.widget.CustomDialog;
import com.belmetor.c.widget.NewDatePickerDialog;
import com.belmetor.c.widget.NewDatePickerDialog.OnDateSetListener;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.Calendar;

/**
 * 信用卡支付界面
 * 
 */
public class CreditCardPayActivity extends SwipeBackActivity implements
		OnClickListener, OnTouchListener {
	private final static String TAG = "CreditCardPayActivity";
	private final static String ACTION_PAYMENTS_REQUEST_SUCCEED = "action_payments_request_succeed";
	private final static String PERMISSION_PAY_RESULT = "com.belmetor.c.permission.PAY_RESULT";

	private EditText mCardNum;
	private EditText mExpiration;
	private EditText mCVC;
	private ImageView mDelete;
	private Button mPay;

	private CustomDialog dialog;
	private Dialog loadingDialog;
	/**
	 * Set only by the date picker: month is 1 to 12 and year is the full picked year; both stay 0
	 * until a date is picked, so a Card built before that carries a 0 month and year.
	 */
	private int month, year;
	private String mOrderId;
	private Context mActivity;

	/**
	 * Gates the pay button; it becomes true only when the card number is non-empty, the expiry is
	 * non-empty and the CVC has at least 3 characters.
	 */
	private boolean isPayUsable;// 是否可点击支付

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_card_pay);
		mActivity = this;
		// initView must run first because initData and the text watchers use the views it looks
		// up.
		initView();
		initData();
		initReceiver();
	}

	private void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_PAYMENTS_REQUEST_SUCCEED);
		// Only a sender holding the app's own permission can deliver a payment result.
		registerReceiver(mPayStatusReceiver, filter, PERMISSION_PAY_RESULT, null);
	}

	/**
	 * 初始化界面数据
	 */
	private void initData() {
		// The keyboard request is posted 400 ms later on the UI thread instead of being made
		// directly inside onCreate.
		mCardNum.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mCardNum
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mCardNum, 0);
			}
		}, 400);

		// The order id is read once here and later passed unchanged to the backend call in
		// GetChargeTask.
		mOrderId = getIntent().getStringExtra("orderId");
	}

	/**
	 * 初始化 view
	 */
	private void initView() {
		findViewById(R.id.backrl).setOnClickListener(this);
		findViewById(R.id.dates_detail).setOnClickListener(this);
		findViewById(R.id.cvc_detail).setOnClickListener(this);
		mCardNum = (EditText) findViewById(R.id.card_num);
		mDelete = (ImageView) findViewById(R.id.delete);
		mDelete.setOnClickListener(this);
		mExpiration = (EditText) findViewById(R.id.expiration_dates);
		mExpiration.setOnTouchListener(this);
		mCVC = (EditText) findViewById(R.id.cvc_text);
		mPay = (Button) findViewById(R.id.button_pay);
		mPay.setOnClickListener(this);
		// 设置空格监听
		mCardNum.addTextChangedListener(new TextWatcher() {
			int beforeTextLength = 0;
			int onTextLength = 0;
			boolean isChanged = false;

			int location = 0;// 记录光标的位置
			private char[] tempChar;
			private StringBuffer buffer = new StringBuffer();
			// Number of spaces before the edit, compared later with the spaces added by
			// reformatting to shift the cursor.
			int konggeNumberB = 0;
			CharSequence temp;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				onTextLength = s.length();
				// beforeTextChanged clears buffer first, so after this append it holds exactly the
				// field's new text.
				buffer.append(s.toString());
				// The toggle stops recursion: mCardNum.setText in afterTextChanged re-enters this
				// watcher while isChanged is still true, so this branch sets it false and the
				// nested afterTextChanged skips reformatting. Texts of 3 characters or fewer are
				// never reformatted.
				if (onTextLength != beforeTextLength && onTextLength > 3
						&& !isChanged) {
					isChanged = true;
				} else {
					isChanged = false;
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
				beforeTextLength = s.length();
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
				konggeNumberB = 0;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ') {
						konggeNumberB++;
					}
				}
			}

			public void afterTextChanged(Editable s) {
				// A non-empty buffer means the field has text, which shows the clear icon and
				// rechecks whether paying is allowed.
				if (buffer.length() > 0) {
					if (mExpiration.getText().toString().length() > 0
							&& mCVC.getText().toString().length() >= 3) {
						isPayUsable = true;
						mPay.setBackgroundResource(R.drawable.btn_dark_blue_round_selector);
					} else {
						mPay.setBackgroundResource(R.drawable.btn_blue_round_normal_shape);
						isPayUsable = false;
					}
					mDelete.setVisibility(View.VISIBLE);
				} else {
					mDelete.setVisibility(View.GONE);
				}
				// 19 is 16 digits plus 3 separating spaces; longer text is left as typed.
				if (isChanged && buffer.length() <= 19) {
					location = mCardNum.getSelectionEnd();
					int index = 0;
					// Strips every existing space, then the next loop inserts one at each index
					// where index % 5 == 4, giving positions 4, 9 and 14.
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ') {
							buffer.deleteCharAt(index);
						} else {
							index++;
						}
					}

					index = 0;
					int konggeNumberC = 0;
					while (index < buffer.length()) {
						if ((index % 5) == 4) {
							buffer.insert(index, ' ');
							konggeNumberC++;
						}
						index++;
					}

					// Moves the cursor past newly added spaces: typing a fifth digit into "1234"
					// gives "1234 5" with one new space, so the cursor goes from 5 to 6.
					if (konggeNumberC > konggeNumberB) {
						location += (konggeNumberC - konggeNumberB);
					}

					tempChar = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String str = buffer.toString();
					// Clamps the cursor into 0..length so setSelection never gets an out-of-range
					// index.
					if (location > str.length()) {
						location = str.length();
					} else if (location < 0) {
						location = 0;
					}

					mCardNum.setText(str);
					Editable etable = mCardNum.getText();
					Selection.setSelection(etable, location);
					isChanged = false;
				}
			}
		});
		// 添加CVC 变化监听
		mCVC.addTextChangedListener(new TextWatcher() {
			CharSequence temp;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mPay.setBackgroundResource(R.drawable.btn_blue_round_normal_shape);
				isPayUsable = false;
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (temp.length() >= 3) {
					if (mCardNum.getText().toString().length() > 0
							&& mExpiration.getText().toString().length() > 0) {
						isPayUsable = true;
						mPay.setBackgroundResource(R.drawable.btn_dark_blue_round_selector);
					} else {
						mPay.setBackgroundResource(R.drawable.btn_blue_round_normal_shape);
						isPayUsable = false;
					}
				} else {
					mPay.setBackgroundResource(R.drawable.btn_blue_round_normal_shape);
					isPayUsable = false;
				}

			}
		});

	}

	/**
	 * 支付成功
	 */
	private void paySucceed() {
		setResult(RESULT_OK);
		showToast(getString(R.string.credit_card_succeed_txt));
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backrl:
			finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.delete:
			// Clearing the text runs the card watcher, which hides the clear icon because its
			// buffer is empty.
			mCardNum.setText("");
			mPay.setBackgroundResource(R.drawable.btn_blue_round_normal_shape);
			isPayUsable = false;
			break;
		case R.id.dates_detail:
			showInfoDialog(R.string.expiration_title_txt,
					R.string.expiration_txt, R.drawable.icon_example_date);
			break;
		case R.id.cvc_detail:
			showInfoDialog(R.string.cvc_title_txt, R.string.cvc_explain_txt,
					R.drawable.icon_example_cvc);
			break;
		case R.id.button_pay:
			if (isPayUsable) {
				// Stops here when the inherited network check fails, so no card is tokenized.
				if (!checkNetwork()) {
					return;
				}
				saveCreditCard();
			}
			break;
		}
	}

	/**
	 * Only operateType 100 or 30 counts as success; a missing extra reads as 0 and, like any other
	 * value, shows the failure toast.
	 */
	public BroadcastReceiver mPayStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_PAYMENTS_REQUEST_SUCCEED)) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				int operateType = intent.getIntExtra("operateType", 0);
				if (operateType != 0) {
					if (100 == operateType || 30 == operateType) {
						paySucceed();
					} else {
						showToast(getString(R.string.payment_failed_tip));
					}
				} else {
					showToast(getString(R.string.payment_failed_tip));
				}
			}
		}
	};

	/**
	 * Started only after the backend accepts the charge: after 15 s it closes the loading dialog
	 * and shows a timeout toast, unless the receiver already closed it, in which case nothing is
	 * shown.
	 */
	class WaitingThread extends Thread {
		public void run() {
			try {
				sleep(15 * 1000);
				runOnUiThread(new Runnable() {
					public void run() {
						// Still waiting: no payment result arrived in time.
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							showToast(getString(R.string.payment_time_out_tip));
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.run();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in initReceiver.
		unregisterReceiver(mPayStatusReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Returning true consumes every touch on the field, so its own touch handling does not
		// run; ACTION_UP opens a date picker instead.
		final int action = motionEvent.getAction();
		if (action == MotionEvent.ACTION_UP) {
			switch (view.getId()) {
			case R.id.expiration_dates:
				final Calendar c = Calendar.getInstance();
				// The picker opens on today's date.
				NewDatePickerDialog dialog = new NewDatePickerDialog(this, 0,
						new OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker startDatePicker,
									int startYear, int startMonthOfYear,
									int startDayOfMonth) {
								Log.i(TAG, "date=year" + startYear + "month="
										+ startMonthOfYear);
								// DatePicker months are zero-based, so a picked index of 2 becomes
								// month 3, shown as "03"; year % 100 keeps only the last two
								// digits for display.
								month = startMonthOfYear + 1;
								year = startYear;
								String monthStr = month < 10 ? "0" + month : ""
										+ month;
								String yearStr = startYear % 100 + "";
								mExpiration.setText(monthStr + "/" + yearStr);
								if (mCardNum.getText().toString().length() > 0
										&& mCVC.getText().toString().length() >= 3) {
									isPayUsable = true;
									mPay.setBackgroundResource(R.drawable.btn_dark_blue_round_selector);
								} else {
									mPay.setBackgroundResource(R.drawable.btn_blue_round_normal_shape);
									isPayUsable = false;
								}
							}
						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH), false);
				dialog.show();
				break;
			}
		}
		return true;
	}

	/**
	 * 显示对应的信息
	 * 
	 */
	private void showInfoDialog(int titleId, int descId, int imageId) {
		// A new 300 x 315 dp dialog is built on every call and replaces the one held in the dialog
		// field.
		dialog = new CustomDialog(this, ScreenUtils.Dp2Px(this, 300),
				ScreenUtils.Dp2Px(this, 315), R.layout.credit_card_info_dialog,
				R.style.Theme_dialog);
		ImageView example_image = (ImageView) dialog
				.findViewById(R.id.icon_example);
		TextView dialogTitle = (TextView) dialog
				.findViewById(R.id.dialog_title);
		TextView dialogDesc = (TextView) dialog.findViewById(R.id.dialog_desc);

		dialogTitle.setText(titleId);
		dialogDesc.setText(descId);
		example_image.setBackgroundResource(imageId);

		dialog.findViewById(R.id.ok_button).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	// Save a credit card
	public void saveCreditCard() {
		// trim removes only leading and trailing whitespace; the spaces inserted between digit
		// groups stay in the number given to Card.
		Card card = new Card(mCardNum.getText().toString().trim(), month, year,
				mCVC.getText().toString());

		// When full validation fails, the branches below test number, expiry and CVC in that order
		// and report the first failing one; the last branch covers a card where each single check
		// passes but the full check does not.
		boolean validation = card.validateCard();
		if (validation) {
			// The loading dialog is created on first use by the inherited helper and reshown on
			// later attempts.
			if (loadingDialog == null) {
				loadingDialog = loadingDialog("");
			} else if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}

			Stripe stripe = new Stripe();
			stripe.createToken(card, CommonUtils.getStripeKey(mActivity),
					new TokenCallback() {
						public void onSuccess(Token token) {
							// Only the token id is sent on to the backend.
							new GetChargeTask().execute(token.getId());
						}

						// Tokenizing failed: the error message is uploaded as a log, and the
						// loading dialog is closed so the user can try again.
						public void onError(Exception error) {
							Toast.makeText(mActivity, R.string.api_error,
									Toast.LENGTH_SHORT).show();
							new LogUploadTask(mActivity).execute(
									"STRIPE ERROR", error.getMessage());
							error.printStackTrace();
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						}
					});
		} else if (!card.validateNumber()) {
			showToast(getString(R.string.card_number_error_txt));
			Log.i(TAG, "The card number that you entered is invalid");
		} else if (!card.validateExpiryDate()) {
			showToast(getString(R.string.expiration_date_error_txt));
			Log.i(TAG, "The expiration date that you entered is invalid");
		} else if (!card.validateCVC()) {
			showToast(getString(R.string.cvc_error_txt));
			Log.i(TAG, "The CVC code that you entered is invalid");
		} else {
			showToast(getString(R.string.card_detail_error_txt));
			Log.i(TAG, "The card details that you entered are invalid");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	class GetChargeTask extends
			AsyncTask<String, Integer, ResponseMessage<GetPingppPay>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ResponseMessage<GetPingppPay> doInBackground(String... token) {
			// Sends the order id, the payment method name, the Stripe token id, the user token,
			// channel version and device IP in one request.
			return AAPI.userPayPingpp(mOrderId, "CreditCardPay", token[0],
					getToken(), getChannelVersion_new(),
					DeviceUtils.getIp(mActivity));
		}

		@Override
		protected void onPostExecute(ResponseMessage<GetPingppPay> result) {
			// A null result closes the loading dialog and shows the generic API error.
			if (result == null) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				Toast.makeText(mActivity, R.string.api_error,
						Toast.LENGTH_SHORT).show();
			} else {
				// Code 200 does not finish the payment here: the loading dialog stays up and the
				// outcome comes from mPayStatusReceiver, with WaitingThread as the timeout; any
				// other code shows the server's message.
				if (200 == result.Code) {
					WaitingThread wait = new WaitingThread();
					wait.start();
				} else {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					showToast(result.Message);
				}
				super.onPostExecute(result);
			}
		}

	}

}
