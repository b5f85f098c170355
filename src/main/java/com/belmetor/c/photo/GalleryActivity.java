/*
 * Pages full screen through the shared selected-picture list in Bimp, titles each page as
 * "current/total" and deletes the shown picture on request. The pager adapter reads the shared
 * list live, so its count and pages always follow the list's current contents. After each deletion
 * it broadcasts a change, then either closes when the list is empty or rebuilds the pager and
 * moves to a valid page.
 */
package com.belmetor.c.photo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmetor.c.R;
import com.belmetor.c.activity.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 预览已选中的图片（Bimp.tempSelectBitmap），可以删掉当前这张；删除后通知相册页刷新
 */
public class GalleryActivity extends BaseActivity {
    private ViewPager pager;
    private TextView title;
    private GalleryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_camera_gallery);
        title = (TextView) findViewById(R.id.gallery_title);
        pager = (ViewPager) findViewById(R.id.gallery_pager);
        adapter = new GalleryAdapter();
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle();
            }
        });
        // The starting page comes from the "position" extra and defaults to the first picture.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
        // The page listener only reports a change of page, so the title for the starting page is
        // set here.
        showTitle();
        findViewById(R.id.gallery_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.gallery_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCurrent();
            }
        });
    }

    private void showTitle() {
        // For example, the second of five pictures shows "2/5".
        title.setText((pager.getCurrentItem() + 1) + "/" + Bimp.tempSelectBitmap.size());
    }

    /**
     * 从选中列表中去掉当前这张；删完最后一张时关闭预览
     */
    private void deleteCurrent() {
        int index = pager.getCurrentItem();
        // Removal is by index, so the pager's current item must match the list position of the
        // shown picture.
        Bimp.tempSelectBitmap.remove(index);
        // The broadcast is sent before the empty check, so listeners hear about every deletion,
        // including the last one.
        sendBroadcast(new Intent("data.broadcast.action"));
        if (Bimp.tempSelectBitmap.isEmpty()) {
            finish();
            return;
        }
        // Setting the adapter again rebuilds every page; the adapter keeps PagerAdapter's default
        // of reporting positions unchanged, so a plain data change would keep showing stale
        // images.
        pager.setAdapter(adapter);
        // The index is kept if still valid: deleting index 0 of three shows the former second
        // picture, while deleting index 2 of three leaves two and shows index 1.
        pager.setCurrentItem(Math.min(index, Bimp.tempSelectBitmap.size() - 1));
        showTitle();
    }

    /**
     * Each page is a new ImageView bound to the list entry at that position; destroyItem removes
     * it again.
     */
    private class GalleryAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return Bimp.tempSelectBitmap.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(GalleryActivity.this);
            ImageLoader.getInstance().displayImage("file://" + Bimp.tempSelectBitmap.get(position).imagePath, imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
