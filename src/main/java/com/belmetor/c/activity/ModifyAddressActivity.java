/*
 * Edits or deletes one delivery address, received as the GetAddress in the intent extra "address".
 * initData prefills the title and address fields from it, and the text watchers recolour the save
 * button and set isSaveBtnUseable. onClick sends save through the network check and
 * isContentFilled to ModifyAddresTask, and sends delete through a confirmation dialog to
 * DeleteAddresTask. Each task shows a loading dialog, calls AAPI with mGetAddress.id on a worker
 * thread, then either finishes the activity on Code 200 or toasts the server message or a system
 * error. Both tasks therefore need mGetAddress to be non-null.
 */
package com.belmetor.c.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.belmetor.c.R;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.api.ResponseMessage;
import com.belmetor.c.bean.GetAddAddress;
import com.belmetor.c.bean.GetAddress;
import com.belmetor.c.utility.StringUtility;
import com.belmetor.c.widget.PasteEditText;

/**
 * 修改配送地址
 * 
 */
public class ModifyAddressActivity extends SwipeBackActivity implements
		View.OnClickListener {

	private Context mContext;
	private PasteEditText address_title, address;
	private Button saveBtn;
	private Dialog dialog;
	/**
	 * Address being edited, read from the intent in initData; its id is the record key that both
	 * tasks send to the server.
	 */
	private GetAddress mGetAddress;
	// 是否可点击
	private boolean isSaveBtnUseable;
	/**
	 * Loading dialog of DeleteAddresTask, kept apart from dialog, which belongs to
	 * ModifyAddresTask; its name matches the deleteDialog() method, which builds the confirmation
	 * prompt instead.
	 */
	private Dialog deleteDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_address);
		mContext = this;
		initView();
		initData();
		
		//打开软件盘
		// Runs once, 400 ms after onCreate, on the main thread, and asks the input method to show
		// the keyboard for the title field.
		address_title.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) address_title
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(address_title, 0);
			}
		}, 400);
	}

	private void initView() {
		findViewById(R.id.backrl).setOnClickListener(this);
		findViewById(R.id.delete).setOnClickListener(this);
		address_title = (PasteEditText) findViewById(R.id.address_title);
		address = (PasteEditText) findViewById(R.id.address);
		saveBtn = (Button) findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(this);
		// initView attaches these watchers before initData calls setText, so the prefill itself
		// runs them: with both stored fields non-empty, setting the address text sets
		// isSaveBtnUseable. temp is captured in beforeTextChanged and tested by both later
		// callbacks.
		address_title.addTextChangedListener(new TextWatcher() {
			CharSequence temp;
			final int maxLength = 8;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// The button turns usable only when both fields are non-empty. The else branch
				// swaps only the background and never clears isSaveBtnUseable, so once set it
				// stays set, and isContentFilled is what still blocks an empty save.
				if (temp.length() > 0
						&& address.getText().toString().length() > 0) {
					isSaveBtnUseable = true;
					saveBtn.setBackgroundResource(R.drawable.btn_dark_blue_round_selector);
				} else {
					saveBtn.setBackgroundResource(R.drawable.btn_blue_round_normal_shape);
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (temp.length() > 0
						&& address.getText().toString().length() > 0) {
					isSaveBtnUseable = true;
					saveBtn.setBackgroundResource(R.drawable.btn_dark_blue_round_selector);
				} else {
					saveBtn.setBackgroundResource(R.drawable.btn_blue_round_normal_shape);
				}
			}
		});

		// Mirror of the title watcher, with the roles swapped: temp is the address and the other
		// field checked is the title.
		address.addTextChangedListener(new TextWatcher() {
			CharSequence temp;
			final int maxLength = 35;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (temp.length() > 0
						&& address_title.getText().toString().length() > 0) {
					isSaveBtnUseable = true;
					saveBtn.setBackgroundResource(R.drawable.btn_dark_blue_round_selector);
				} else {
					saveBtn.setBackgroundResource(R.drawable.btn_blue_round_normal_shape);
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (temp.length() > 0
						&& address_title.getText().toString().length() > 0) {
					isSaveBtnUseable = true;
					saveBtn.setBackgroundResource(R.drawable.btn_dark_blue_round_selector);
				} else {
					saveBtn.setBackgroundResource(R.drawable.btn_blue_round_normal_shape);
				}
			}
		});

	}

	private void initData() {
		// A missing extra leaves both fields empty and mGetAddress null.
		mGetAddress = (GetAddress) getIntent().getSerializableExtra("address");
		if (mGetAddress != null) {
			address_title.setText(mGetAddress.remark);
			// remark is read without a null check once mGetAddress exists. The cursor goes to the
			// end of the text but no further than 8: a 4-character remark puts it at 4, and a
			// 12-character remark puts it at 8.
			int length  = mGetAddress.remark.length();
			if(length<=8){
				address_title.setSelection(mGetAddress.remark.length());
			}else{
				address_title.setSelection(8);
			}
			address.setText(mGetAddress.address);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backrl:
			finish();
			// No enter animation; the closing screen slides out to the right.
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.save_btn:
			// Save runs only if the flag is set, the network is up and both fields pass
			// isContentFilled, in that order.
			if (isSaveBtnUseable) {
				if (!checkNetwork()) {
					showToast(getString(R.string.network_unavailable));
				} else {
					if (isContentFilled()) {
						new ModifyAddresTask().execute();
					}
				}
			}
			break;
		case R.id.delete:
			deleteDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the confirmation prompt. Only the OK button starts DeleteAddresTask, and it dismisses
	 * the prompt first so the task's loading dialog is not stacked on it; Cancel only dismisses.
	 */
	private void deleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(getString(R.string.delete_address_confirm));
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new DeleteAddresTask().execute();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Both fields are checked even when the first fails, so an empty address and an empty title
	 * give two toasts in turn, address first. Each value is trimmed and rejected if empty or equal
	 * to add_address_detail_hint_txt, the title included.
	 */
	private boolean isContentFilled() {
		boolean isAddressFilled = false;
		String addrstr = address.getText().toString().trim();
		if (StringUtility.isNullOrEmpty(addrstr)
				|| getString(R.string.add_address_detail_hint_txt)
						.equals(addrstr)) {
			showToast(getString(R.string.add_address_tip));
		} else {
			isAddressFilled = true;
		}

		String titleStr = address_title.getText().toString().trim();
		boolean isTitleFilled = false;
		if (StringUtility.isNullOrEmpty(titleStr)
				|| getString(R.string.add_address_detail_hint_txt)
						.equals(titleStr)) {
			showToast(getString(R.string.add_address_title_tip));
		} else {
			isTitleFilled = true;
		}
		return isTitleFilled && isAddressFilled;
	}

	/**
	 * Sends the edited title and address for mGetAddress.id. On success the screen closes, and on
	 * failure it stays open so the user can retry.
	 */
	class ModifyAddresTask extends
			AsyncTask<String, Integer, ResponseMessage<GetAddAddress>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// loadingDialog is called only while dialog is null, so only the first run of this
			// task creates it; later runs show it again.
			if (dialog == null) {
				dialog = loadingDialog("");
			} else if (!dialog.isShowing()) {
				dialog.show();
			}
		}

		@Override
		protected ResponseMessage<GetAddAddress> doInBackground(
				String... params) {
			// Reads the fields from the worker thread and sends the untrimmed text, although the
			// check in isContentFilled trimmed it.
			return AAPI.modifyAddress(getToken(), mGetAddress.id,
					address_title.getText().toString(), address.getText()
							.toString(), getChannelVersion_new());
		}

		@Override
		protected void onPostExecute(ResponseMessage<GetAddAddress> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// Only Code 200 counts as success; any other code shows result.Message, which is shown
			// even if it is null.
			if (result != null && result.Code == 200) {
				showToast(getString(R.string.address_modify_succeed_tip));
				finish();
			} else {
				showToast(result == null ? getString(R.string.system_error)
						: result.Message);
			}
		}
	}

	/**
	 * Same flow as ModifyAddresTask, but it sends only the id and uses the deleteDialog field as
	 * its loading dialog.
	 */
	class DeleteAddresTask extends
			AsyncTask<String, Integer, ResponseMessage<GetAddAddress>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (deleteDialog == null) {
				deleteDialog = loadingDialog("");
			} else if (!deleteDialog.isShowing()) {
				deleteDialog.show();
			}
		}

		@Override
		protected ResponseMessage<GetAddAddress> doInBackground(
				String... params) {
			return AAPI.deleteAddress(getToken(), mGetAddress.id, getChannelVersion_new());
		}

		@Override
		protected void onPostExecute(ResponseMessage<GetAddAddress> result) {
			super.onPostExecute(result);
			if (deleteDialog != null && deleteDialog.isShowing()) {
				deleteDialog.dismiss();
			}

			if (result != null && result.Code == 200) {
				showToast(getString(R.string.address_delete_succeed_tip));
				finish();
			} else {
				showToast(result == null ? getString(R.string.system_error)
						: result.Message);
			}
		}
	}
}
