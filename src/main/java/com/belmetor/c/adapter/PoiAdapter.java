/*
 * Lists map points of interest by name and address, one row for each entry of the current list.
 */
package com.belmetor.c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmetor.c.R;
import com.belmetor.c.bean.GetPOI;

import java.util.ArrayList;

/**
 * 地图周边POI适配器
 */
public class PoiAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<GetPOI> mPoiList;

	public PoiAdapter(Context context, ArrayList<GetPOI> poiList) {
		this.mPoiList = poiList;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 刷新列表
	 * 
	 * @param poiList
	 */
	public void refreshPoiList(ArrayList<GetPOI> poiList) {
		mPoiList = poiList;
		// Unlike the constructor, this notifies the view, so the new list shows at once.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPoiList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPoiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// There is no view holder. Both text views are looked up again on every bind, so any
		// recycled row can be reused.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.poi_item, null);
		}
		GetPOI poi = mPoiList.get(position);
		((TextView) convertView.findViewById(R.id.poi_name)).setText(poi.getName());
		((TextView) convertView.findViewById(R.id.poi_address)).setText(poi.getAddress());
		return convertView;
	}
}
