/*
 * Groups a bucket's name, image list and image count field.
 */
package com.belmetor.c.photo;

import java.util.List;

public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
