/*
 * Lets the user edit their nickname, starting from the "nick" extra. Views are bound by
 * Injector.injectInto, which must run after setContentView and before any view is used.
 * UpdateNicknameTask shows a loading dialog and sends the token, the current text of the edit
 * field and the channel version through AAPI.User_UserInfoSet off the main thread. Back on the
 * main thread, it either shows an error toast or flags MyInfoActivity and closes this screen.
 */
package com.belmetor.c.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.belmetor.c.R;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.api.ResponseMessage;
import com.belmetor.c.bean.GetUserDetail;

public class UpdateNameActivity extends BaseActivity
{
    @InjectView(id = R.id.edit_nick)
    EditText nickEdit;

    @InjectView(id = R.id.text_op)
    TextView opText;

    @InjectView(id = R.id.text_title)
    TextView titleText;

    @InjectView(id = R.id.image_back)
    ImageView backImage;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_name);
        Injector.injectInto(this);
        titleText.setText(R.string.change_nickname);
        String nick = this.getIntent().getStringExtra("nick");
        nickEdit.setText(nick);
        backImage.setOnClickListener(new BackClickListener(this));
        opText.setOnClickListener(new OpClickListener(this));
    }

    /**
     * A raw AsyncTask, so the result arrives as Object and onPostExecute casts it back to the
     * response type.
     */
    class UpdateNicknameTask extends AsyncTask
    {

        private Dialog loadingDialog;

        @Override
        protected Object doInBackground(Object... arg0)
        {
            return updateNickname((String[]) arg0);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            ResponseMessage<GetUserDetail> jfRsp = (ResponseMessage<GetUserDetail>) result;
            handleResult(jfRsp);

        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            loadingDialog = loadingDialog("");
        }

        /**
         * The nickname comes straight from the edit field; the arguments are not used.
         */
        protected ResponseMessage<GetUserDetail> updateNickname(String... arg)
        {
            ResponseMessage<GetUserDetail> jfRsp = AAPI.User_UserInfoSet(getToken(),
                    nickEdit.getText().toString(), getChannelVersion_new());
            return jfRsp;
        }

        protected void handleResult(ResponseMessage<GetUserDetail> jfRsp)
        {
            super.onPostExecute(jfRsp);
            // A null response gets the generic API error text, while a non-200 Code shows the
            // server's own Message and leaves the screen open for another try.
            if (jfRsp == null)
            {
                showToast(getResources().getString(R.string.api_error));
            }
            else if (jfRsp.Code != 200)
            {
                showToast(jfRsp.Message);
            }
            else
            {
                // The static flag is set before finish, so it is already true when this screen
                // closes.
                MyInfoActivity.needLoadInfo = true;
                finish();
            }
            // Reached on all three paths, so the loading dialog is closed whether the update
            // failed or succeeded.
            loadingDialog.dismiss();
        }
    }
}
