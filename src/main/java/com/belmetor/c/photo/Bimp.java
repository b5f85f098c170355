/*
 * Holds one static list of selected pictures that callers read and change in place.
 */
package com.belmetor.c.photo;

import java.util.ArrayList;

/**
 * 当前选中的图片，相册、预览和聊天页共用
 */
public class Bimp {
    public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
