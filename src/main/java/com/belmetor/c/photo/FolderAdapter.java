/*
 * Feeds a list of picture folders to a list view, one row per ImageBucket. It reuses row views,
 * loads each cover asynchronously from the bucket's first image path, and shows the bucket's own
 * name and count fields. The caller's list is used as is, so changes to it show after the list is
 * refreshed.
 */
package com.belmetor.c.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmetor.c.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 图片文件夹列表的适配器，每行显示封面、文件夹名和图片数
 */
public class FolderAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<ImageBucket> buckets;

    public FolderAdapter(Context context, List<ImageBucket> buckets) {
        this.buckets = buckets;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return buckets.size();
    }

    @Override
    public Object getItem(int position) {
        return buckets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids are only stable while the list order stays the
        // same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when the list has no recycled view to hand over; otherwise every
        // field below is overwritten.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.plugin_camera_select_folder, parent, false);
        }
        ImageBucket bucket = buckets.get(position);
        ImageView cover = (ImageView) convertView.findViewById(R.id.file_image);
        if (bucket.imageList.size() > 0) {
            ImageLoader.getInstance().displayImage("file://" + bucket.imageList.get(0).imagePath, cover);
        } else {
            // An empty bucket has no first image, so it falls back to the shared bitmap held by
            // AlbumActivity.
            cover.setImageBitmap(AlbumActivity.bitmap);
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(bucket.bucketName);
        ((TextView) convertView.findViewById(R.id.filenum)).setText(String.valueOf(bucket.count));
        return convertView;
    }
}
