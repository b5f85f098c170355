/*
 * Shows the user's orders in a pull-to-refresh list filled from the order-list API. The
 * constructor inflates the view once, and every onCreateView returns that same view, so setup and
 * the first load happen only on the first onActivityCreated. onRefresh and onLoadMore set pageNum
 * and isLoadMore. GetOrderListTask reads both when its result arrives, to choose between replacing
 * and appending and to roll back a failed page. Tapping an item opens its details. A confirmed
 * long press runs DeleteOrderTask, which asks the server to delete the order and then updates the
 * adapter.
 */
package com.belmetor.c.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belmetor.c.R;
import com.belmetor.c.activity.MyOrderDetailActivity;
import com.belmetor.c.adapter.OrderAdapter;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.api.ResponseMessage;
import com.belmetor.c.bean.GetOrder;
import com.belmetor.c.utility.CommonUtils;
import com.belmetor.c.utility.DeviceUtils;
import com.belmetor.c.utility.DialogUtil;
import com.belmetor.c.utility.StringUtility;
import com.belmetor.c.widget.XListView;

import java.util.ArrayList;

/**
 * 全部订单
 * 
 * Pages of 20 orders: a refresh replaces the list from page 1, load-more appends the next page.
 * A long press asks to delete the order.
 */
public class OrderAllPage extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, XListView.IXListViewListener, OrderAdapter.IOnItemRightClickListener {

    private Context mContext;
    private Dialog dialog;

    /**
     * Shown while mOrderList is empty and hidden otherwise; it is checked after every load and
     * every delete.
     */
    private RelativeLayout mNoDate_rl;

    /**
     * 列表
     */
    private XListView mOrderListView;
    /**
     * Created with the first page that returns data, and reused after that.
     */
    private OrderAdapter adapter;

    /**
     * data
     */
    private ArrayList<GetOrder> mOrderList = new ArrayList<GetOrder>();
    /**
     * One view for the page's whole life, so the list and its contents outlast the pager
     * rebuilding the fragment's view.
     */
    private View mOrderAllPageView;

    /**
     * Status
     */
    private boolean mIsInitialized = false;
    /**
     * Set true by onLoadMore and false by refreshData; the result handler reads it to choose
     * between appending and replacing, and to decide whether to roll back pageNum.
     */
    private boolean isLoadMore;
    /**
     * The 1-based page last requested.
     */
    private int pageNum = 1;
    private int pageSize = 20;

    public OrderAllPage(Context context) {
        this.mContext = context;
        // Inflated here with the given context, before any lifecycle call, so getContentView works
        // at once.
        mOrderAllPageView = View.inflate(context, R.layout.fragment_order_all, null);
    }

    public View getContentView() {
        return mOrderAllPageView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mOrderAllPageView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The pager calls this each time it builds the page; only the first call sets up and loads.
        if (!mIsInitialized) {
            mNoDate_rl = (RelativeLayout) mOrderAllPageView.findViewById(R.id.no_order_rl);
            mOrderListView = (XListView) mOrderAllPageView.findViewById(R.id.orderAllList);
            mOrderListView.setPullLoadEnable(true);
            mOrderListView.setXListViewListener(this);
            mOrderListView.setOnItemClickListener(this);
            mOrderListView.setOnItemLongClickListener(this);
            mIsInitialized = true;
            refreshData();
        }
        super.onActivityCreated(savedInstanceState);
    }

    public void refreshData() {
        // Starts again from page 1. For example, after three load-mores pageNum goes from 4 to 1
        // and the list is replaced.
        pageNum = 1;
        isLoadMore = false;
        loadData();
    }

    private void loadData() {
        // Offline nothing is requested: a load-more gives back the page number it took, and onLoad
        // stops the spinner the pull started.
        if (DeviceUtils.checkNetwork(mContext)) {
            // Page number and page size arrive as params[0] and params[1].
            new GetOrderListTask().execute(pageNum, pageSize);
        } else {
            Toast.makeText(mContext, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            if (isLoadMore) pageNum--;
            onLoad();
        }
    }

    /* 下拉刷新 */
    @Override
    public void onRefresh() {
        refreshData();
    }

    // 上拉加载更多
    @Override
    public void onLoadMore() {
        // Raised before the request and rolled back on failure, so the same page is asked for
        // again.
        pageNum++;
        isLoadMore = true;
        loadData();
    }

    private void onLoad() {
        mOrderListView.stopRefresh();
        mOrderListView.stopLoadMore();
        mOrderListView.setRefreshTime(mContext.getString(R.string.updated_just_now));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (DeviceUtils.checkNetwork(mContext)) {
            // The list's own adapter counts header rows, so position is used as given; the null
            // and empty orderId checks stop a tap without an order from opening details.
            GetOrder order = (GetOrder) parent.getAdapter().getItem(position);
            if (order != null && !StringUtility.isNullOrEmpty(order.orderId)) {
                Intent intent = new Intent(mContext, MyOrderDetailActivity.class);
                intent.putExtra("orderId", order.orderId);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);
            }
        } else {
            Toast.makeText(mContext, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
        // Header rows come before the orders. With one header, a press at position 3 is order
        // index 2; presses on headers or footers fall outside the range and do nothing.
        final int pos = position - mOrderListView.getHeaderViewsCount();
        if (pos >= 0 && pos < mOrderList.size()) {
            new AlertDialog.Builder(mContext).setTitle(R.string.prompt).setMessage(R.string.delete_order_confirm)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog's button runs later and uses the index captured at the
                            // press.
                            onRightClick(view, pos, mOrderList);
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
        }
        // Returning true consumes the long press, so onItemClick does not also fire.
        return true;
    }

    /**
     * 删除订单
     */
    @Override
    public void onRightClick(View v, int pos, ArrayList<GetOrder> mList) {
        // The network is checked before the task starts; offline, only a toast is shown and the
        // order stays.
        if (DeviceUtils.checkNetwork(mContext)) {
            new DeleteOrderTask(mList.get(pos)).execute();
        } else {
            Toast.makeText(mContext, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    class GetOrderListTask extends AsyncTask<Integer, Integer, ResponseMessage<ArrayList<GetOrder>>> {
        @Override
        protected void onPreExecute() {
            // One dialog is reused across loads; a later load only shows it again if it is hidden.
            if (dialog == null) {
                dialog = DialogUtil.loadingDialog(mContext, "");
            } else if (!dialog.isShowing()) {
                dialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected ResponseMessage<ArrayList<GetOrder>> doInBackground(Integer... params) {
            // The token and channel version are read on the worker thread at each call.
            return AAPI.userGetOrderList(CommonUtils.getToken(mContext), params[0], params[1], null,
                    CommonUtils.getChannelVersion_new(mContext));
        }

        @Override
        protected void onPostExecute(ResponseMessage<ArrayList<GetOrder>> result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // A failed page is asked for again by the next load-more.
            if (isLoadMore && (result == null || result.Code != 200)) {
                // For example, a load-more moved pageNum from 2 to 3; a failed reply sets it back
                // to 2.
                pageNum--;
            }
            // A null reply means no response came. A non-200 code shows the server's message. A
            // 200 reply with null Data leaves the list unchanged.
            if (result == null) {
                Toast.makeText(mContext, R.string.api_error, Toast.LENGTH_SHORT).show();
            } else if (200 != result.Code) {
                Toast.makeText(mContext, result.Message, Toast.LENGTH_SHORT).show();
            } else if (result.Data != null) {
                // A refresh replaces the list, a load-more appends to it.
                if (!isLoadMore) {
                    mOrderList.clear();
                }
                mOrderList.addAll(result.Data);
                // Built once, with mOrderList, on the first data; later pages only notify it.
                if (adapter == null) {
                    adapter = new OrderAdapter(mContext, mOrderList, mOrderListView);
                    mOrderListView.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
            }
            // Runs for every outcome, so the empty view follows the list after failures too.
            mNoDate_rl.setVisibility(mOrderList.size() > 0 ? View.GONE : View.VISIBLE);
            // Stops both the refresh and the load-more spinners, whichever one started.
            onLoad();
        }
    }

    class DeleteOrderTask extends AsyncTask<Void, Integer, ResponseMessage<String>> {
        /**
         * The order pressed, kept from creation so the request targets it even if the list changes
         * first.
         */
        private GetOrder order;

        DeleteOrderTask(GetOrder order) {
            this.order = order;
        }

        @Override
        protected ResponseMessage<String> doInBackground(Void... params) {
            return AAPI.deleteOrder(CommonUtils.getToken(mContext), order.orderId,
                    CommonUtils.getChannelVersion_new(mContext));
        }

        @Override
        protected void onPostExecute(ResponseMessage<String> result) {
            super.onPostExecute(result);
            // On any failure the list and adapter are left as they were.
            if (result == null) {
                Toast.makeText(mContext, R.string.api_error, Toast.LENGTH_SHORT).show();
            } else if (200 != result.Code) {
                Toast.makeText(mContext, result.Message, Toast.LENGTH_SHORT).show();
            } else {
                // The adapter is told about the deleted order, then the empty view is checked
                // again against mOrderList.
                adapter.refreshList(order);
                mNoDate_rl.setVisibility(mOrderList.size() > 0 ? View.GONE : View.VISIBLE);
                Toast.makeText(mContext, R.string.order_delete_succeed_tip, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
