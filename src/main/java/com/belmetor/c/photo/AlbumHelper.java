/*
 * Lists the device's images from MediaStore, grouped by folder. getHelper returns one shared
 * instance, and init must give it a ContentResolver before getImagesBucketList is called.
 * getImagesBucketList queries every image newest first and creates a bucket the first time each
 * folder name appears.
 */
package com.belmetor.c.photo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 通过MediaStore读取手机中的图片，按所在文件夹分组
 */
public class AlbumHelper {
    private static AlbumHelper instance;
    private ContentResolver contentResolver;

    private AlbumHelper() {
    }

    public static AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        contentResolver = context.getContentResolver();
    }

    /**
     * 得到图片文件夹列表。每次都重新读取，返回的新列表可由调用方修改（AlbumActivity在前面加入"全部图片"）
     */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        // Insertion order is kept, so folders appear in the order of their newest image.
        LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED};
        // Sorted newest first, so each bucket's imageList also runs from newest to oldest.
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor gives an empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Indexes follow the columns array: 0 is the path, 1 the folder name and 2 the
                // date added.
                String bucketName = cursor.getString(1);
                ImageBucket bucket = buckets.get(bucketName);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = bucketName;
                    bucket.imageList = new ArrayList<ImageItem>();
                    buckets.put(bucketName, bucket);
                }
                ImageItem item = new ImageItem();
                item.imagePath = cursor.getString(0);
                // Zero-padded to 19 digits so text order matches numeric order; for example,
                // 1500000000 becomes 0000000001500000000.
                item.date = String.format("%019d", cursor.getLong(2));
                bucket.imageList.add(item);
                // count goes up once for each image added to this bucket.
                bucket.count++;
            }
            cursor.close();
        }
        return new ArrayList<ImageBucket>(buckets.values());
    }
}
