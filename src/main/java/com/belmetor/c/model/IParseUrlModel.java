/*
 * Declares one operation: parse a message's URL of a given type and report through a
 * ParseUrlListener.
 */
package com.belmetor.c.model;

import com.belmetor.c.common.UrlType;
import com.hyphenate.chat.EMMessage;

public interface IParseUrlModel {
    void parseUrl(EMMessage message, int position, UrlType urlType, ParseUrlModelImpl.ParseUrlListener listener);
}
