/*
 * Shows unpaid orders in a pull-to-refresh list. A background task fetches them, fills an adapter
 * and switches between the list and a no-order layout, then hides the loading dialog and the
 * refresh header when it ends. The view is inflated in the constructor so it exists before the
 * fragment is attached, and onActivityCreated binds it and starts the first fetch a single time.
 * Tapping an item opens that order's detail screen, and the merge-pay button starts a payment
 * task. Each network action first checks connectivity and shows a toast instead when none is
 * available.
 */
package com.belmetor.c.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.belmetor.c.bean.GetOrderUnPay;
import com.belmetor.c.task.PayTask;
import com.belmetor.c.utility.CommonUtils;
import com.belmetor.c.utility.DeviceUtils;
import com.belmetor.c.utility.DialogUtil;
import com.belmetor.c.utility.StringUtility;
import com.belmetor.c.widget.XListView;

import java.util.ArrayList;

/**
 * 待付款
 *
 */
public class OrderUnpayPage extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        XListView.IXListViewListener {

    /**
     * Used for inflation, toasts and starting activities; onItemClick casts it to Activity, so it
     * must be one.
     */
    private Context mContext;
    private Dialog dialog;

    private RelativeLayout mNoDate_rl;

    /**
     * 列表
     */
    private XListView mOrderListView;
    private OrderAdapter adapter;

    /**
     * data
     */
    private GetOrderUnPay mOrderUnpay;
    /**
     * Replaced by each successful fetch's order list; the adapter is built on the first non-empty
     * list and refreshed with later ones.
     */
    private ArrayList<GetOrder> mOrderList;
    private View mOrderUnpayPageView;

    /**
     * Status
     */
    private boolean mIsInitialized = false;
    /**
     * True from onPreExecute until onPostExecute of a fetch; only onRefresh checks it, to skip a
     * pull while a fetch is running.
     */
    private boolean isLoading;
    /**
     * Not changed in this class, so every fetch asks for page 1 with pageSize 20 rows;
     * pull-to-load-more is disabled in initPageView.
     */
    private int pageNum = 1;
    private int pageSize = 20;

    /**
     * Inflates the layout at once with a null parent, so getContentView works before onCreateView,
     * and onCreateView hands back this same view each time.
     */
    public OrderUnpayPage(Context context) {
        this.mContext = context;
        mOrderUnpayPageView = View.inflate(context, R.layout.fragment_order_unpay, null);
    }

    public View getContentView() {
        return mOrderUnpayPageView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mOrderUnpayPageView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        Log.i("OrderUnpayPage", "--------OrderUnpayPage--onActivityCreated-");

        // The flag keeps view binding and the first fetch to a single run even if this callback
        // fires again.
        if (!mIsInitialized) {
            initPageView();
            initData();
            mIsInitialized = true;
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 初始化
     */
    private void initPageView() {

        mNoDate_rl = (RelativeLayout) mOrderUnpayPageView.findViewById(R.id.no_order_rl);

        mOrderListView = (XListView) mOrderUnpayPageView.findViewById(R.id.orderUnPayList);
        mOrderListView.setPullLoadEnable(false);
        mOrderListView.setXListViewListener(this);
        mOrderListView.setOnItemClickListener(this);
        mOrderUnpayPageView.findViewById(R.id.btn_pay_merge).setOnClickListener(this);
    }

    /**
     * 获取数据
     */
    private void initData() {
        if (DeviceUtils.checkNetwork(mContext)) {
            // A fresh object makes the non-null check in onClick pass before the first response
            // arrives; onPostExecute then replaces it with the response data.
            mOrderUnpay = new GetOrderUnPay();
            new GetOrderUnPayListTask().execute(pageNum, pageSize);
        } else {
            Toast.makeText(mContext, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Refetches for callers outside the fragment; unlike initData it keeps the current mOrderUnpay
     * until the response arrives.
     */
    public void refreshData() {
        if (DeviceUtils.checkNetwork(mContext)) {
            new GetOrderUnPayListTask().execute(pageNum, pageSize);
        } else {
            Toast.makeText(mContext, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    /* 下拉刷新 */
    @Override
    public void onRefresh() {
        if (!isLoading) {
            if (DeviceUtils.checkNetwork(mContext)) {
                new GetOrderUnPayListTask().execute(pageNum, pageSize);
            } else {
                Toast.makeText(mContext, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 上拉加载更多
    @Override
    public void onLoadMore() {
        // Load-more only resets the list's header and footer; no further page is fetched.
        onLoad();
    }

    /**
     * Stops both the refresh and the load-more animations and stamps the header time;
     * onPostExecute calls it after every fetch, successful or not.
     */
    private void onLoad() {
        mOrderListView.stopRefresh();
        mOrderListView.stopLoadMore();
        mOrderListView.setRefreshTime(mContext.getString(R.string.updated_just_now));
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View arg1, int position, long arg3) {

        /* network */
        if (DeviceUtils.checkNetwork(mContext)) {
            /* item */
            GetOrder order = (GetOrder) parent.getAdapter().getItem(position);
            // Nothing happens for a null item or one without an orderId; otherwise the id goes to
            // the detail screen as the "orderId" extra.
            if (order != null) {
                if (!StringUtility.isNullOrEmpty(order.orderId)) {
                    Intent intent = new Intent(mContext, MyOrderDetailActivity.class);
                    intent.putExtra("orderId", order.orderId);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);
                }
            }

        } else {
            Toast.makeText(mContext, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pay_merge:
                if (DeviceUtils.checkNetwork(mContext)) {
                    // mOrderUnpay is null before any fetch has started and after a 200 response
                    // without Data; in those cases the tap does nothing, otherwise the payment
                    // task gets the "WxPay" argument.
                    if (mOrderUnpay != null) {
                        new PayTask(mContext).execute("WxPay");
                    }
                } else {
                    Toast.makeText(mContext, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Fetches one page of unpaid orders off the main thread and applies it on the main thread;
     * params are the page number, then the page size.
     */
    class GetOrderUnPayListTask extends AsyncTask<Integer, Integer, ResponseMessage<GetOrderUnPay>> {
        @Override
        protected void onPreExecute() {
            isLoading = true;
            // The loading dialog is created once and shown again by later fetches; onPostExecute
            // only dismisses it.
            if (dialog == null) {
                dialog = DialogUtil.loadingDialog(mContext, "");
            } else {
                dialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected ResponseMessage<GetOrderUnPay> doInBackground(Integer... params) {
            // Sends the stored token, the page arguments and the channel version; a null return is
            // handled as an API error in onPostExecute.
            return AAPI.getUnPayedOrderList(CommonUtils.getToken(mContext),
                    params[0], params[1], CommonUtils.getChannelVersion_new(mContext));
        }

        @Override
        protected void onPostExecute(ResponseMessage<GetOrderUnPay> result) {
            super.onPostExecute(result);
            isLoading = false;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result != null) {
                // Any code other than 200 shows the server's message and leaves the list as it
                // was.
                if (200 != result.Code) {
                    Toast.makeText(mContext, result.Message, Toast.LENGTH_SHORT).show();
                } else {
                    mOrderUnpay = result.Data;
                    // A success without Data changes neither the list nor the no-order layout.
                    if (mOrderUnpay != null) {
                        mOrderList = mOrderUnpay.orderList;
                        // A null or empty list shows the no-order layout and empties the adapter.
                        if (mOrderList != null && mOrderList.size() > 0) {
                            mNoDate_rl.setVisibility(View.GONE);
                            if (adapter == null) {
                                adapter = new OrderAdapter(mContext, mOrderList, mOrderListView);
                                mOrderListView.setAdapter(adapter);
                            } else {
                                adapter.refresh(mOrderList);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            mNoDate_rl.setVisibility(View.VISIBLE);
                            if (adapter != null) {
                                adapter.refresh(new ArrayList<GetOrder>());
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            } else {
                // A null result shows the API error toast and the no-order layout, but keeps the
                // rows the adapter already has.
                Toast.makeText(mContext, R.string.api_error, Toast.LENGTH_SHORT).show();
                mNoDate_rl.setVisibility(View.VISIBLE);
            }
            onLoad();
        }
    }

}
