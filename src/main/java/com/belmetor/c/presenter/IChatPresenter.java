/*
 * Presenter contract for checking a chat text message for a link.
 */
package com.belmetor.c.presenter;

import com.hyphenate.chat.EMMessage;

public interface IChatPresenter {

    public void parseTXTMessage4Url(EMMessage message, int flag);

}
