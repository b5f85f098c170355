/*
 * Implements IParseUrlModel by starting a new ParseUrlTask on each call with the stored context,
 * the message, the URL type and the listener. The list position is passed as the task's only
 * execute argument. The listener's callbacks carry the message plus either a GetUrlBean or an
 * error code and text.
 */
package com.belmetor.c.model;

import android.content.Context;

import com.belmetor.c.bean.GetUrlBean;
import com.belmetor.c.common.UrlType;
import com.belmetor.c.task.ParseUrlTask;
import com.hyphenate.chat.EMMessage;

public class ParseUrlModelImpl implements IParseUrlModel {
    private static final String TAG = "ParseUrlModelImpl";
    private Context mContext;
    public ParseUrlModelImpl(Context context) {
        mContext = context;
    }
    @Override
    public void parseUrl(EMMessage message, int position, UrlType urlType, ParseUrlListener listener) {
        new ParseUrlTask(mContext, message, urlType, listener).execute(new Integer[]{position});
    }

    public interface ParseUrlListener {
        void onSuccess(EMMessage message, GetUrlBean bean, int flag);

        void onFailure(EMMessage message, int code, String msg, int flag);
    }
}
