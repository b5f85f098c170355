/*
 * Lets the user pick up to PublicWay.num photos from the device's image buckets and keeps the
 * choices in the shared list Bimp.tempSelectBitmap. onCreate registers this screen in
 * PublicWay.activityList and loads every bucket through AlbumHelper. It merges their images into
 * one date-sorted list for the grid and puts an all-photos bucket at the front. The bottom bar
 * slides a folder list in and out; picking a folder swaps the grid's data, and the preview button
 * opens GalleryActivity. Sending broadcasts an action and finishes every registered activity,
 * while backing out clears the selection first; isShowOkBt must run after each selection change to
 * keep the buttons in step.
 */
package com.belmetor.c.photo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.belmetor.c.R;
import com.belmetor.c.activity.BaseActivity;
import com.belmetor.c.utility.Res;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlbumActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Action string broadcast when the user confirms the selection with the send button.
     */
    private static final String PICTURE_SELECTED = "picture_selecte";
    /**
     * Placeholder image decoded again in each onCreate; it is public static, so it is shared by
     * all instances.
     */
    public static Bitmap bitmap;
    private TextView title_text;
    /**
     * Buckets shown in the folder list; index 0 is the all-photos bucket added in
     * addAllItemToContentList, so folder positions line up with these indices.
     */
    public static List<ImageBucket> contentList;
    private AlbumHelper helper;
    private Button okButton;
    private Intent intent;
    private TextView preview;
    private RelativeLayout back, preview_rl, gallary_rl, folderList_rl;
    private TextView gallary, tv;
    private DisplayMetrics dm;
    /**
     * Screen height and bottom bar height in pixels; their difference is the slide distance of the
     * folder-list animations.
     */
    private int screenHight, bottom_hight;
    /**
     * isFolderListShow decides whether the gallery button and back open or close the folder list;
     * isPrevewEnable is true only while the selection is non-empty.
     */
    private boolean isFolderListShow, isPrevewEnable;
    private RelativeLayout bottom_rl;
    private ListView folderList;
    private GridView gridView;
    private AlbumGridViewAdapter gridImageAdapter;
    private ArrayList<ImageItem> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_camera_album);
        // Registering here lets finishActivity close this screen together with the other
        // registered screens.
        PublicWay.activityList.add(this);
        //注册广播
        IntentFilter filter = new IntentFilter("data.broadcast.action");
        registerReceiver(broadcastReceiver, filter);

        // Res.getDrawableID resolves the drawable by name at run time rather than through R.
        bitmap = BitmapFactory.decodeResource(getResources(), Res.getDrawableID("plugin_camera_no_pictures"));
        // init must run before initListener and isShowOkBt, because both use okButton and
        // gridImageAdapter, which init creates.
        init();
        initListener();
        isShowOkBt();
    }

    /**
     * Redraws the grid when "data.broadcast.action" arrives, so check marks follow changes made to
     * the shared selection elsewhere.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            gridImageAdapter.notifyDataSetChanged();
        }

    };

    @Override
    protected void onDestroy() {
        // 注销广播
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Gives press feedback by greying the label on ACTION_DOWN and acts on ACTION_UP. It returns
     * true for every event so that the matching ACTION_UP is delivered.
     */
    private class TouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int id = v.getId();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (id == R.id.preview_rl) {
                        // The preview label only reacts while something is selected; otherwise it
                        // stays grey and does nothing.
                        if (isPrevewEnable) {
                            preview.setTextColor(Color.parseColor("#999999"));
                        }

                    } else if (id == R.id.gallary_rl) {
                        gallary.setTextColor(Color.parseColor("#999999"));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (id == R.id.preview_rl) {
                        if (isPrevewEnable) {
                            preview.setTextColor(Color.parseColor("#2198f4"));
                            goToGalleryActivity();
                        }
                    } else if (id == R.id.gallary_rl) {
                        gallary.setTextColor(Color.parseColor("#2198f4"));
                        // The same button toggles the folder list: it shows the list when hidden
                        // and animates it away when shown.
                        if (!isFolderListShow) {
                            showFolderList();
                        } else {
                            startClearListAnimation();
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Reuses the launching intent so its extras travel on, and opens the gallery at index 0; it
     * does nothing on an empty selection.
     */
    private void goToGalleryActivity() {
        if (Bimp.tempSelectBitmap.size() > 0) {
            intent.putExtra("position", 0);
            intent.setClass(AlbumActivity.this, GalleryActivity.class);
            startActivity(intent);
        }
    }

    private class BackListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Back hides an open folder list first. Only when the list is hidden does it discard
            // the selection and close the album screens.
            if (isFolderListShow) {
                startClearListAnimation();
            } else {
                Bimp.tempSelectBitmap.clear();
                finishActivity();
            }
        }
    }

    /**
     * Finishes every non-null activity registered in PublicWay.activityList, including this one.
     */
    private void finishActivity() {
        for (int i = 0; i < PublicWay.activityList.size(); i++) {
            if (null != PublicWay.activityList.get(i)) {
                PublicWay.activityList.get(i).finish();
            }
        }
    }

    /**
     * initData runs first, so dataList is ready before it is handed to the grid adapter.
     */
    private void init() {
        initData();
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHight = dm.heightPixels;

        bottom_rl = (RelativeLayout) findViewById(R.id.bottom_layout);
        // The bottom bar height comes from its layout params.
        bottom_hight = bottom_rl.getLayoutParams().height;
        title_text = (TextView) findViewById(R.id.album_title);
        title_text.setText(R.string.picture_title);
        folderList_rl = (RelativeLayout) findViewById(R.id.folder_rl);
        folderList = (ListView) findViewById(R.id.folder_list);
        folderList.setOnItemClickListener(this);
        back = (RelativeLayout) findViewById(R.id.back);
        back.setOnClickListener(new BackListener());
        preview = (TextView) findViewById(R.id.preview);
        gallary = (TextView) findViewById(R.id.gallary);
        preview_rl = (RelativeLayout) findViewById(R.id.preview_rl);
        gallary_rl = (RelativeLayout) findViewById(R.id.gallary_rl);
        preview_rl.setOnTouchListener(new TouchListener());
        gallary_rl.setOnTouchListener(new TouchListener());
        intent = getIntent();

        gridView = (GridView) findViewById(Res.getWidgetID("myGrid"));
        // The adapter receives the shared selection list so it can show which grid items are
        // chosen.
        gridImageAdapter = new AlbumGridViewAdapter(this, Bimp.tempSelectBitmap);

        gridImageAdapter.setDataList(dataList);

        gridView.setAdapter(gridImageAdapter);
        tv = (TextView) findViewById(Res.getWidgetID("myText"));
        // The "myText" view appears in place of the grid whenever the adapter has no items.
        gridView.setEmptyView(tv);
        okButton = (Button) findViewById(R.id.ok_button);
        // Label format is the send string followed by "(selected/limit)"; with 3 chosen and a
        // limit of 9 it ends in "(3/9)".
        okButton.setText(Res.getString("button_send") + "(" + Bimp.tempSelectBitmap.size() + "/" + PublicWay.num + ")");
    }

    // 初始化，给的数据
    private void initData() {
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());

        // The false argument is passed straight to AlbumHelper; its effect depends on that helper.
        contentList = helper.getImagesBucketList(false);

        dataList = new ArrayList<ImageItem>();
        // Flattens every bucket into one list; an empty bucket list gives an empty grid and an
        // all-photos count of 0.
        for (int i = 0; i < contentList.size(); i++) {
            dataList.addAll(contentList.get(i).imageList);
        }
        // Sorts by the date strings in descending order, because rhs is compared to lhs. The
        // comparison is textual, not numeric.
        Collections.sort(dataList, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                String lhsDate = ((ImageItem) lhs).getDate();
                String rhsDate = ((ImageItem) rhs).getDate();
                return rhsDate.compareTo(lhsDate);
            }
        });
        addAllItemToContentList();
    }

    /**
     * Builds the new order in a separate list first, because clearing contentList before copying
     * would lose the buckets. contentList is then refilled in place rather than reassigned.
     */
    private void addAllItemToContentList() {
        List<ImageBucket> newContentList = new ArrayList<>();
        ImageBucket allItem = new ImageBucket();
        allItem.bucketName = getString(R.string.picture_title);
        allItem.count = dataList.size();
        // The all-photos bucket shares the sorted dataList itself, so its images appear in date
        // order.
        allItem.imageList = dataList;
        newContentList.add(allItem);
        newContentList.addAll(contentList);
        contentList.clear();
        contentList.addAll(newContentList);
    }

    /**
     * Created lazily on the first showFolderList call and reused after that; contentList is
     * changed only in place, so the adapter keeps the same list.
     */
    FolderAdapter adapter;

    private void showFolderList() {
        if (adapter == null) {
            adapter = new FolderAdapter(this, contentList);
            folderList.setAdapter(adapter);
        }
        startShowListAnimation();
    }

    /**
     * The flag is set before the animation starts, so a second tap during the 300 ms fade closes
     * the list again.
     */
    private void startShowListAnimation() {
        isFolderListShow = true;
        folderList.setEnabled(true);
        folderList_rl.setEnabled(true);
        folderList_rl.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1f);
        alphaAnimation.setDuration(300);
        folderList_rl.startAnimation(alphaAnimation);
        // Slides the list up from (screenHight - bottom_hight) pixels below its place to 0; on a
        // 1920 px screen with a 100 px bar it starts 1820 px lower.
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, screenHight - bottom_hight, 0.0f);
        translateAnimation.setDuration(300);
        translateAnimation.setInterpolator(new LinearInterpolator());
        folderList.startAnimation(translateAnimation);
    }

    /**
     * Fades the overlay out and slides the list down by the same distance used to show it. The
     * flag is cleared at the start, not at the end of the animation.
     */
    private void startClearListAnimation() {
        isFolderListShow = false;
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.0f);
        alphaAnimation.setDuration(300);
        folderList_rl.startAnimation(alphaAnimation);
        TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, screenHight - bottom_hight);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(300);
        // Keeps the list at its slid-away position until onAnimationEnd hides it, which avoids a
        // one-frame flash back to its original place.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The overlay is hidden and disabled only after the animation, so taps stop
                // reaching the list once it is off screen.
                folderList_rl.setVisibility(View.GONE);
                folderList_rl.setEnabled(false);
                folderList.setEnabled(false);
            }
        });
        folderList.startAnimation(animation);
    }

    private void initListener() {
        gridImageAdapter.setOnItemSelectedListener(
                new AlbumGridViewAdapter.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(ToggleButton toggleButton, ImageItem imageItem,
                                               boolean isChecked, ImageView chooseShade) {
                        // Once the limit is reached, every tap leaves the item unchecked. A
                        // selected item is then removed, while an unselected one shows a toast
                        // saying only the limit number can be chosen.
                        if (Bimp.tempSelectBitmap.size() >= PublicWay.num) {
                            toggleButton.setChecked(false);
                            chooseShade.setVisibility(View.GONE);
                            if (!removeOneData(imageItem)) {
                                Toast.makeText(AlbumActivity.this, Res.getString("only_choose_num"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Below the limit the toggle state decides the action: a checked item
                            // is added and shows its shade, an unchecked one is removed.
                            if (isChecked) {
                                chooseShade.setVisibility(View.VISIBLE);
                                Bimp.tempSelectBitmap.add(imageItem);
                            } else {
                                Bimp.tempSelectBitmap.remove(imageItem);
                                chooseShade.setVisibility(View.GONE);
                            }
                            // Refreshes the counter, the button colors and the preview flag after
                            // every change below the limit.
                            isShowOkBt();
                        }
                    }
                });
        okButton.setOnClickListener(new AlbumSendListener());
    }

    private class AlbumSendListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The selection stays in Bimp.tempSelectBitmap for whoever handles this broadcast;
            // only the screens are closed.
            sendBroadcast(new Intent(PICTURE_SELECTED));
            finishActivity();
        }
    }

    /**
     * Returns true only when the item was in the selection; it then removes it and refreshes the
     * buttons. Otherwise it returns false and changes nothing.
     */
    private boolean removeOneData(ImageItem imageItem) {
        if (Bimp.tempSelectBitmap.contains(imageItem)) {
            Bimp.tempSelectBitmap.remove(imageItem);
            okButton.setText(Res.getString("button_send") +  "(" + Bimp.tempSelectBitmap.size() + "/" + PublicWay.num + ")");
            isShowOkBt();
            return true;
        }
        return false;
    }

    /**
     * Switches between two states. A non-empty selection makes send clickable with the selector
     * background and shows "preview(n)" in blue. An empty one makes send unclickable with a
     * translucent flat color and shows a grey preview label without a count.
     */
    public void isShowOkBt() {
        if (Bimp.tempSelectBitmap.size() > 0) {
            okButton.setText(Res.getString("button_send") + "(" + Bimp.tempSelectBitmap.size() + "/" + PublicWay.num + ")");
            okButton.setClickable(true);
            okButton.setBackgroundResource(R.drawable.btn_send_selector);
            okButton.setTextColor(Color.WHITE);
            isPrevewEnable = true;
            preview.setText(Res.getString("preview") + "(" + Bimp.tempSelectBitmap.size() + ")");
            preview.setTextColor(Color.parseColor("#2198f4"));
        } else {
            okButton.setText(Res.getString("button_send") + "(" + Bimp.tempSelectBitmap.size() + "/" + PublicWay.num + ")");
            isPrevewEnable = false;
            okButton.setClickable(false);
            okButton.setBackgroundColor(Color.parseColor("#802198f4"));
            okButton.setTextColor(Color.parseColor("#E1E0DE"));
            preview.setTextColor(Color.parseColor("#999999"));
            preview.setText(Res.getString("preview"));
        }
    }

    @Override
    public void onBackPressed() {
        // Follows the same rule as the back button: close an open folder list first, otherwise
        // clear the selection and finish all registered screens.
        if (isFolderListShow) {
            startClearListAnimation();
        } else {
            Bimp.tempSelectBitmap.clear();
            finishActivity();
        }
    }

    @Override
    protected void onRestart() {
        // Brings the counts up to date after this screen was stopped, since the shared selection
        // may have changed meanwhile.
        isShowOkBt();
        super.onRestart();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes contentList directly, so 0 selects the all-photos bucket. The cast
        // needs the bucket's imageList to be an ArrayList, which dataList is.
        ArrayList<ImageItem> imageItems = (ArrayList<ImageItem>) contentList.get(position).imageList;
        gridImageAdapter.setDataList(imageItems);
        title_text.setText(contentList.get(position).bucketName);
        isShowOkBt();
        startClearListAnimation();
    }
}
