/*
 * Checks whether a text chat message holds a usable link of a known type and either asks the
 * URL-parsing model for link details or tells the chat view to refresh the message without them.
 * The presenter passes itself as the model's listener, so success and failure both come back to
 * the same view method, with a parsed bean or null. The flag travels unchanged from the request to
 * the view refresh.
 */
package com.belmetor.c.presenter;

import android.content.Context;

import com.belmetor.c.bean.GetUrlBean;
import com.belmetor.c.common.UrlType;
import com.belmetor.c.model.IParseUrlModel;
import com.belmetor.c.model.ParseUrlModelImpl;
import com.belmetor.c.utility.StringUtility;
import com.belmetor.c.view.IChatView;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

public class ChatPresenterImpl implements IChatPresenter, ParseUrlModelImpl.ParseUrlListener {

    private Context mContext;

    private IChatView mIChatView;

    private IParseUrlModel mIParseUrlModel;

    public ChatPresenterImpl(Context mContext, IChatView mIChatView) {
        super();

        this.mContext = mContext;
        this.mIChatView = mIChatView;

        mIParseUrlModel = new ParseUrlModelImpl(mContext);
    }

    /**
     * The body is cast to EMTextMessageBody, so only text messages are expected. Null messages are
     * ignored, and unusable or OTHER-type links refresh the view at once with no bean.
     */
    @Override
    public void parseTXTMessage4Url(EMMessage message, int flag) {

        if (null != message) {

            EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
            String urlStr = txtBody.getMessage();
            if (StringUtility.isAvailableUrl(urlStr)) {
                UrlType type = StringUtility.getUrlType(urlStr);
                if (UrlType.OTHER != type) {
                    mIParseUrlModel.parseUrl(message, flag, type, this);
                } else {
                    mIChatView.refreshNewMessageViewOfURL(message, null, flag);
                }
            } else {
                mIChatView.refreshNewMessageViewOfURL(message, null, flag);
            }
        }
    }

    @Override
    public void onSuccess(EMMessage message, GetUrlBean bean, int flag) {
        mIChatView.refreshNewMessageViewOfURL(message, bean, flag);
    }

    @Override
    public void onFailure(EMMessage message, int code, String msg, int flag) {
        mIChatView.refreshNewMessageViewOfURL(message, null, flag);
    }

}
