/*
 * Grid adapter for album images. Each cell loads a local image and shows whether that image is in
 * the shared selection list. The adapter only reads selectedDataList. Adding or removing items and
 * updating the shade is left to the OnItemSelectListener, which receives the toggle's new state.
 */
package com.belmetor.c.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.belmetor.c.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 相册图片网格的适配器，每格一张图片和一个选择按钮
 */
public class AlbumGridViewAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Empty until setDataList is called, so the grid starts with zero cells.
     */
    private ArrayList<ImageItem> dataList = new ArrayList<ImageItem>();
    /**
     * 已选中的图片，与Bimp.tempSelectBitmap是同一个列表
     */
    private ArrayList<ImageItem> selectedDataList;
    private OnItemSelectListener mOnItemSelectListener;

    public AlbumGridViewAdapter(Context context, ArrayList<ImageItem> selectedDataList) {
        this.selectedDataList = selectedDataList;
        mInflater = LayoutInflater.from(context);
    }

    public void setDataList(ArrayList<ImageItem> dataList) {
        // The given list is kept as it is and the grid is redrawn.
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public void setOnItemSelectedListener(OnItemSelectListener listener) {
        mOnItemSelectListener = listener;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps its views; every value and listener is set again below because the
        // cell may now show another image.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.plugin_camera_select_imageview, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image_view);
        final ToggleButton toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
        final ImageView chooseShade = (ImageView) convertView.findViewById(R.id.choosedbt);
        final ImageItem item = dataList.get(position);
        // imagePath is a plain file path, so the file scheme is added for the image loader.
        ImageLoader.getInstance().displayImage("file://" + item.imagePath, imageView);
        // Selection is worked out again at each bind from list membership, so a recycled cell
        // never keeps a stale check or shade.
        boolean selected = selectedDataList.contains(item);
        toggleButton.setChecked(selected);
        chooseShade.setVisibility(selected ? View.VISIBLE : View.GONE);
        // ToggleButton flips its checked state before onClick runs, so isChecked gives the new
        // state. Without a listener the toggle flips, but the selection list and the shade stay as
        // they were.
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemSelectListener != null) {
                    mOnItemSelectListener.onItemSelected(toggleButton, item, toggleButton.isChecked(), chooseShade);
                }
            }
        });
        return convertView;
    }

    /**
     * 点击一格的选择按钮时回调，isChecked为按钮的新状态
     */
    public interface OnItemSelectListener {
        void onItemSelected(ToggleButton toggleButton, ImageItem imageItem, boolean isChecked, ImageView chooseShade);
    }
}
