/*
 * Backs a ListView of orders: getView inflates an item_order row only when no recycled row is
 * given, caches its child views in a ViewHolder stored as the row's tag, then binds one GetOrder's
 * icon, coupon band, colors and texts. The adapter keeps the caller's list by reference, so
 * refreshList's removal also changes the caller's list. refresh swaps in a new list but does not
 * notify, so the caller must call notifyDataSetChanged afterwards.
 */
package com.belmetor.c.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmetor.c.R;
import com.belmetor.c.bean.GetOrder;
import com.belmetor.c.utility.StringUtility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class OrderAdapter extends BaseAdapter{

	private Context mContext;
	
	private ArrayList<GetOrder> mOrderList;

    /**
     * Shared by every row: shows the default order icon while loading and on failure, caches in
     * memory and on disk, and decodes as RGB_565, which takes 2 bytes per pixel instead of 4 for
     * ARGB_8888.
     */
    private DisplayImageOptions orderOptions;

	public OrderAdapter(Context ctx, ArrayList<GetOrder> list, ListView listView) {
		this.mContext = ctx;
		this.mOrderList = list;
        orderOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_order_type_default)
                .showImageOnFail(R.drawable.icon_order_type_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Matches by equals. Notifies only when an order was actually removed, so an order not in the
	 * list causes no redraw.
	 */
	public void refreshList(GetOrder order) {
		if (mOrderList.contains(order)) {
			mOrderList.remove(order);
			notifyDataSetChanged();
		}
	}

    /**
     * Only replaces the reference; the ListView keeps showing old rows until notifyDataSetChanged
     * is called.
     */
    public void refresh(ArrayList<GetOrder> list) {
        mOrderList = list;
    }
	
	@Override
	public int getCount() {
		return mOrderList.size();
	}

	@Override
	public Object getItem(int position) {
		return mOrderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so after a removal the same id can name a different order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
		// A null convertView means no row can be recycled; otherwise the tag set here is reused,
		// which skips the findViewById lookups.
		if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order, parent, false);
            holder = new ViewHolder();
            holder.taxi_icon = (ImageView)convertView.findViewById(R.id.taxi_icon);
            holder.title_txt = (TextView)convertView.findViewById(R.id.title_txt);
            holder.time_txt = (TextView)convertView.findViewById(R.id.time_txt);
            holder.price_txt = (TextView)convertView.findViewById(R.id.price_txt);
            holder.status_txt = (TextView)convertView.findViewById(R.id.status_txt);
            holder.coupon_rl = (RelativeLayout) convertView.findViewById(R.id.coupon_rl);
            holder.coupon_logo_txt = (TextView)convertView.findViewById(R.id.coupon_logo_txt);
            holder.coupon_desc_txt = (TextView)convertView.findViewById(R.id.coupon_desc_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
		}

        GetOrder order = mOrderList.get(position);

        ImageLoader.getInstance().displayImage(order.productKindIcon, holder.taxi_icon, orderOptions);

        if (order.isUseTicket) {
            holder.coupon_rl.setVisibility(View.VISIBLE);
            // Color.parseColor throws IllegalArgumentException if ticketColor is not a color
            // string it accepts, such as "#FF8800".
            int bgcolor = Color.parseColor(order.ticketColor);
            // mutate() gives this row its own drawable state, so recoloring the badge does not
            // recolor other rows that share the same background resource.
            GradientDrawable bgShape = (GradientDrawable)holder.coupon_logo_txt.getBackground().mutate();
            bgShape.setColor(bgcolor);
            holder.coupon_desc_txt.setText(order.ticketDesc);
        } else {
            // Must be hidden explicitly, or a recycled row that showed a coupon would keep showing
            // it.
            holder.coupon_rl.setVisibility(View.GONE);
        }

        int status = mOrderList.get(position).orderStatus;
        // Statuses 30 and 100 draw the whole row in the paid color
        if (30 == status || 100 == status){
            // Each text view is recolored in both branches because a recycled row would otherwise
            // keep the previous order's colors.
            holder.title_txt.setTextColor(mContext.getResources().getColor(R.color.order_payed_color));
            holder.time_txt.setTextColor(mContext.getResources().getColor(R.color.order_payed_color));
            holder.price_txt.setTextColor(mContext.getResources().getColor(R.color.order_payed_color));
            holder.status_txt.setTextColor(mContext.getResources().getColor(R.color.order_payed_color));
        }else {
            holder.title_txt.setTextColor(mContext.getResources().getColor(R.color.order_detail_color));
            holder.time_txt.setTextColor(mContext.getResources().getColor(R.color.order_detail_color));
            holder.price_txt.setTextColor(mContext.getResources().getColor(R.color.order_detail_color));
            // Only the status text gets a per-status color; the other texts use the detail color.
            holder.status_txt.setTextColor(StringUtility.getStatusColor(mContext, mOrderList.get(position).orderStatus));
        }
        holder.title_txt.setText(mOrderList.get(position).title);
        holder.time_txt.setText(StringUtility.formatTimeString(mOrderList.get(position).createTime));
        holder.price_txt.setText(mOrderList.get(position).amountDesc);
        holder.status_txt.setText(mOrderList.get(position).orderStatusDesc);
        return convertView;
	}

    /**
     * Holds the row's child views, looked up once per inflated row.
     */
    private class ViewHolder {
        ImageView taxi_icon;
        TextView title_txt;
        TextView time_txt;
        TextView price_txt;
        TextView status_txt;
        RelativeLayout coupon_rl;
        TextView coupon_logo_txt;
        TextView coupon_desc_txt;
    }

	/**
	 * Callback taking the clicked view, its position and the order list.
	 */
	public interface IOnItemRightClickListener {
		void onRightClick(View v,int pos, ArrayList<GetOrder> mList);
	}
}
