/*
 * Holds one album picture as its file path and its added-time string.
 */
package com.belmetor.c.photo;

/**
 * 相册中的一张图片
 */
public class ImageItem {
    /**
     * 图片文件的路径
     */
    public String imagePath;
    /**
     * 添加时间，定宽的数字串，按字符串比较即按时间排序
     */
    public String date;

    public String getImagePath() {
        return imagePath;
    }

    public String getDate() {
        return date;
    }
}
