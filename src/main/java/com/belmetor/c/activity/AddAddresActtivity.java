/*
 * Collects an address title and an address, changes the save button's background as the two fields
 * fill, and posts both through AAPI.addAddress on a background task. The two TextWatchers set
 * isSaveBtnUseable. onClick reads that flag before it runs the network and content checks.
 * AddAddresTask then shows the shared loading dialog and calls the API off the main thread. It
 * finishes the activity on a 200 code and shows a toast otherwise.
 */
package com.belmetor.c.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belmetor.c.R;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.api.ResponseMessage;
import com.belmetor.c.bean.GetAddAddress;
import com.belmetor.c.utility.StringUtility;
import com.belmetor.c.widget.PasteEditText;

public class AddAddresActtivity extends SwipeBackActivity implements View.OnClickListener{
	
	private Context mContext;
	private PasteEditText address_title;
	private PasteEditText address;
	private TextView textnull;
	private Button saveBtn;
	private Dialog dialog;
	//是否可以点击保存
	private boolean isSaveBtnUseable;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);
		mContext = this;
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.backrl).setOnClickListener(this);
		address_title = (PasteEditText)findViewById(R.id.address_title);
		address = (PasteEditText)findViewById(R.id.address);
		textnull = (TextView)findViewById(R.id.text_null);
		saveBtn = (Button) findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(this);
		// Title watcher. temp keeps the CharSequence handed to beforeTextChanged. Its length,
		// together with the address field's length, picks the dark (usable) or the normal button
		// background in both onTextChanged and afterTextChanged.
		address_title.addTextChangedListener(new TextWatcher() {
			CharSequence temp;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(temp.length() > 0 && address.getText().toString().length()>0){
					isSaveBtnUseable = true;
					saveBtn.setBackgroundResource(R.drawable.btn_dark_blue_round_selector);
				}else{
					saveBtn.setBackgroundResource(R.drawable.btn_blue_round_normal_shape);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(temp.length()>0&&address.getText().toString().length()>0){
					isSaveBtnUseable = true;
					saveBtn.setBackgroundResource(R.drawable.btn_dark_blue_round_selector);
				}else{
					saveBtn.setBackgroundResource(R.drawable.btn_blue_round_normal_shape);
				}
			}
		});
		 // Mirror of the title watcher with the two fields swapped. It also hides the text_null
		 // label on every change to the address text.
		 address.addTextChangedListener(new TextWatcher() {
	            CharSequence temp;
	            @Override
	            public void onTextChanged(CharSequence s, int start, int before,
	                    int count) {
	                if(temp.length()>0&&address_title.getText().toString().length()>0){
	                	isSaveBtnUseable = true;
	                	saveBtn.setBackgroundResource(R.drawable.btn_dark_blue_round_selector);
	                }else{
	                	saveBtn.setBackgroundResource(R.drawable.btn_blue_round_normal_shape);
	                }
	                textnull.setVisibility(View.GONE);
	            }
	            
	            @Override
	            public void beforeTextChanged(CharSequence s, int start, int count,
	                    int after) {
	                 temp = s;
	            }
	            
	            @Override
	            public void afterTextChanged(Editable s) {
	            	if(temp.length()>0&&address_title.getText().toString().length()>0){
	            		isSaveBtnUseable = true;
	                	saveBtn.setBackgroundResource(R.drawable.btn_dark_blue_round_selector);
	                }else{
	                	saveBtn.setBackgroundResource(R.drawable.btn_blue_round_normal_shape);
	                }
	            }
	        });
	}

	private void initData() {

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
	protected void onDestroy() {
		// Dismissing before super.onDestroy keeps a dialog that is still showing from staying
		// attached to the destroyed window.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backrl:
			this.finish();
			overridePendingTransition(0, R.anim.base_slide_right_out);
			break;
		case R.id.save_btn:
			// A save only goes ahead when the watchers have enabled the button, the network check
			// passes and both fields hold real content.
			if(isSaveBtnUseable){
				if(!checkNetwork()){
					showToast(getString(R.string.network_unavailable));
					return;
				}
				// isContentFilled returns true only when both trimmed fields are non-empty and
				// differ from the hint string. Each failing field shows its own toast.
				if(isContentFilled()){
					new AddAddresTask().execute();
				}
			}
			break;
		}
	}

	/**
	 * 检查输入框内容是否为空
	 * @return
	 */
	private boolean isContentFilled(){
		// Both fields are checked before it returns, so two empty fields give two toasts in turn.
		// A field whose text equals the hint string counts as empty.
		boolean isAddressFilled = true;
		String addrstr = address.getText().toString().trim();
		if (StringUtility.isNullOrEmpty(addrstr) || getString(R.string.add_address_detail_hint_txt).equals(addrstr)) {
			isAddressFilled = false;
			showToast(getString(R.string.add_address_tip));
		}
		boolean isTitleFilled = true;
		String titleStr = address_title.getText().toString().trim();
		if(StringUtility.isNullOrEmpty(titleStr) || getString(R.string.add_address_detail_hint_txt).equals(titleStr)){
			isTitleFilled = false;
			showToast(getString(R.string.add_address_title_tip));
		}
		return isTitleFilled && isAddressFilled;
	}
	class AddAddresTask extends AsyncTask<String, Integer, ResponseMessage<GetAddAddress>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// One loading dialog is shared across saves. It is created on first use, shown again on
			// each later save and dismissed in onDestroy.
			if (dialog == null) {
				dialog = loadingDialog("");
			} else if (!dialog.isShowing()) {
				dialog.show();
			}
		}

		@Override
		protected ResponseMessage<GetAddAddress> doInBackground(String... params) {
			// Sends the raw, untrimmed field text. The trim in isContentFilled only decides
			// whether the request is sent at all.
			return AAPI.addAddress(getToken(),address_title.getText().toString(),address.getText().toString(),getChannelVersion_new());
		}
		
		
		@Override
		protected void onPostExecute(ResponseMessage<GetAddAddress> result) {
			super.onPostExecute(result);
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				// A null result shows the generic system error. Any other code than 200 shows the
				// server's Message, and the page stays open.
				if(result!=null&&result.Code == 200){
					finish();
				}else{
					showToast(result == null ? getString(R.string.system_error) : result.Message);
				}
			
		}
		
	}
}
