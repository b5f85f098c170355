package com.belmetor.c.view;

import com.belmetor.c.bean.GetUrlBean;
import com.hyphenate.chat.EMMessage;

/**
 * 聊天界面（ChatPresenterImpl 的视图）
 */
public interface IChatView {

    /**
     * 链接解析完成：bean 非空时按链接卡片显示该消息，为空时按普通文本显示；flag 原样带回
     */
    void refreshNewMessageViewOfURL(EMMessage message, GetUrlBean bean, int flag);
}
