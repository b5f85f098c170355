/*
 * Edits the user's nickname. The current one arrives as the intent extra "nickName" and prefills
 * the field, and a text watcher enables save on non-empty text and shows a hint toast at 10
 * characters. Save goes through isSaveBtnUseable, a fast double-click guard, the network check and
 * an emptiness check before UserInfoSetTask runs. That task sends the field text through
 * AAPI.User_UserInfoSet and, on Code 200, stores the returned nickname in preferences and closes
 * the screen.
 */
package com.belmetor.c.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.belmetor.c.R;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.api.ResponseMessage;
import com.belmetor.c.bean.GetUserDetail;
import com.belmetor.c.utility.PreferenceUtil;
import com.belmetor.c.utility.StringUtility;
import com.belmetor.c.utility.Utils;
import com.belmetor.c.widget.PasteEditText;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改昵称
 *
 */
public class ModifyNickNameActivity extends SwipeBackActivity implements View.OnClickListener {
    private PasteEditText nickName;
    private Button saveBtn;
    private Dialog dialog;
    private boolean isSaveBtnUseable;
    /**
     * Nickname passed in by the caller, used only to prefill the field.
     */
    private String nickStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nickname);
        findViewById(R.id.backrl).setOnClickListener(this);
        nickName = (PasteEditText) findViewById(R.id.nickName);
        saveBtn = (Button) findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(this);
        //昵称显示
        nickStr = getIntent().getStringExtra("nickName");
        //如果昵称不为空
        if (!StringUtility.isNullOrEmpty(nickStr)) {
            // The watcher is attached after this setText, so the prefill leaves isSaveBtnUseable
            // false, and save does nothing until the user edits the field.
            nickName.setText(nickStr);
        	int length  = nickStr.length();
        	// The cursor is capped at 10, matching charMaxNum: a 14-character nickname puts it at
        	// 10, and a 6-character one puts it at 6.
        	if(length<=10){
        		nickName.setSelection(nickStr.length());
        	}else{
        		nickName.setSelection(10);
        	}
        }
        //输入框监听
        nickName.addTextChangedListener(new TextWatcher() {

            CharSequence temp;
            final int charMaxNum = 10;
            // Since charMinNum is 0, any non-empty text enables saving.
            final int charMinNum = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Unlike the address screen, this branch clears the flag, so emptying the field
                // disables save again.
                if (temp.length() > charMinNum) {
                    isSaveBtnUseable = true;
                    saveBtn.setBackgroundResource(R.drawable.btn_dark_blue_round_selector);
                } else {
                    isSaveBtnUseable = false;
                    saveBtn.setBackgroundResource(R.drawable.btn_blue_round_normal_shape);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a length of exactly charMaxNum acts here, keeping save usable and showing
                // add_nick_more_txt; lengths of 9 or 11 do nothing in this callback.
                if (temp.length() == charMaxNum) {
                    isSaveBtnUseable = true;
                    saveBtn.setBackgroundResource(R.drawable.btn_dark_blue_round_selector);
                    Toast.makeText(ModifyNickNameActivity.this,
                            R.string.add_nick_more_txt, Toast.LENGTH_SHORT).show();
                }

            }
        });
        // 打开软件盘
        final Timer timer = new Timer();
        // Runs once, 400 ms after onCreate, on the Timer's own thread, and asks the input method
        // to show the keyboard for nickName; then the Timer's thread ends.
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) nickName
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(nickName, 0);
                timer.cancel();
            }
        }, 400);


    }


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		    case R.id.backrl:
			    finish();
			    overridePendingTransition(0, R.anim.base_slide_right_out);
			    break;
		    case R.id.save_btn:
			    //限制点击速度
			    if (isSaveBtnUseable && (!Utils.isFastDoubleClick())) {
				    if (!checkNetwork()) {
					    showToast(getString(R.string.network_unavailable));
				    } else {
					    // Catches text that is still empty although the flag is set; the text is
					    // not trimmed, so spaces alone pass.
					    if (TextUtils.isEmpty(nickName.getText().toString())) {
					    	showToast(getString(R.string.input_nick_name));
					    } else {
					    	UserInfoSetTask task = new UserInfoSetTask();
						    task.execute();
					    }
				    }
			    }
			    break;
	    }
	}


    /**
     * Only the first run creates the loading dialog. The request reads the field text from the
     * worker thread, and the result is handled on the main thread.
     */
    class UserInfoSetTask extends AsyncTask<String, Integer,ResponseMessage<GetUserDetail>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the first run of this task creates the loading dialog; later runs show it again.
            if (dialog == null) {
                dialog = loadingDialog("");
            } else if (!dialog.isShowing()) {
                dialog.show();
            }
        }
        @Override
        protected ResponseMessage<GetUserDetail> doInBackground(String... params) {
            return AAPI.User_UserInfoSet(getToken(), nickName.getText().toString(), getChannelVersion_new());
        }

        @Override
        protected void onPostExecute(ResponseMessage<GetUserDetail> result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result == null) {
                showToast(getResources().getString(R.string.api_error));
            } else {
                if (result.Code != 200) {
                    showToast(result.Message);
                } else {
                	//保存用户昵称
                    PreferenceUtil.setPrefString(ModifyNickNameActivity.this,
                            getToken() + "userNick", result.Data.nickName);
                    finish();
                    // Closes with the same slide-out-right animation as the back button.
                    overridePendingTransition(0, R.anim.base_slide_right_out);
                }
            }
        }
    }

}
