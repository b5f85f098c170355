/*
 * Binds a list of delivery addresses to rows that show each entry's remark and address. Recycled
 * rows get their two text views back from a holder kept in the view tag.
 */
package com.belmetor.c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmetor.c.R;
import com.belmetor.c.bean.GetAddress;

import java.util.ArrayList;

/**
 * 配送地址适配器
 * 
 */
public class AddressAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<GetAddress> mAddressList;

	public AddressAdapter(Context context, ArrayList<GetAddress> addressList) {
		this.mAddressList = addressList;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 刷新列表
	 * 
	 * @param addressList
	 */
	public void refreshList(ArrayList<GetAddress> addressList) {
		// Only swaps the list reference. Rows already on screen change only when the adapter is
		// next notified or the list redraws.
		mAddressList = addressList;
	}

	@Override
	public int getCount() {
		// The list is used as given, so the count follows any later change the caller makes to it.
		return mAddressList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAddressList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated, and its text views are looked up once into the holder. Recycled
		// rows skip findViewById by reading the holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_address, null);
			holder.remark = (TextView) convertView.findViewById(R.id.address_remark);
			holder.address = (TextView) convertView.findViewById(R.id.address_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GetAddress item = mAddressList.get(position);
		holder.remark.setText(item.remark);
		holder.address.setText(item.address);
		return convertView;
	}

	class ViewHolder {
		TextView remark;
		TextView address;
	}
}
