/*
 * Fetches the first page of up to 20 coupons in the background and, if any come back and the user
 * is logged in, opens the coupon picker activity for a result. With an order id it asks for the
 * coupons selectable for that order; without one it asks for the general coupon list filtered to
 * status 2. Errors and empty results end in a toast instead of navigation.
 */
package com.belmetor.c.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belmetor.c.R;
import com.belmetor.c.activity.CouponUseableActivity;
import com.belmetor.c.api.AAPI;
import com.belmetor.c.api.ResponseMessage;
import com.belmetor.c.bean.GetCoupon;
import com.belmetor.c.utility.CommonUtils;
import com.belmetor.c.utility.PreferenceUtil;
import com.belmetor.c.utility.StringUtility;

import java.util.ArrayList;

/**
 * @描述: 获取可用优惠券
 */
public class GetCouponUseableTask extends AsyncTask<String, Integer, ResponseMessage<ArrayList<GetCoupon>>> {

    /**
     * Request code the calling activity receives in onActivityResult when the picker closes.
     */
    private static final int REQUEST_CODE_COUPON = 21;
    private String orderId;

    private Activity mActivity;

    /**
     * Paging is fixed at page 1 with 20 items, and later pages are never requested by this task.
     */
    private int pageNum = 1;
    private int pageSize = 20;

    public GetCouponUseableTask(Activity activity, String orderId) {
        super();
        this.mActivity = activity;
        this.orderId = orderId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ResponseMessage<ArrayList<GetCoupon>> doInBackground(String... params) {

        ResponseMessage<ArrayList<GetCoupon>> message;
        // The params passed to execute are ignored. The choice depends only on orderId, and a null
        // or empty orderId selects the general list.
        if (!StringUtility.isNullOrEmpty(orderId)) {
            message = AAPI.getChooseCouponList(CommonUtils.getToken(mActivity), orderId, pageNum, pageSize,
                    CommonUtils.getChannelVersion_new(mActivity));
        } else {
            ArrayList<Integer> couponStatus = new ArrayList<Integer>();
            couponStatus.add(2);
            message = AAPI.getCouponList(CommonUtils.getToken(mActivity), couponStatus, pageNum, pageSize,
                    CommonUtils.getChannelVersion_new(mActivity));
        }

        return message;

    }

    @Override
    protected void onPostExecute(ResponseMessage<ArrayList<GetCoupon>> result) {
        super.onPostExecute(result);

        if (result == null) {
            Toast.makeText(mActivity, R.string.api_error, Toast.LENGTH_SHORT).show();
            return;
        }

        if (result.Code != 200) {
            Toast.makeText(mActivity, result.Message, Toast.LENGTH_SHORT).show();
            return;
        }

        if (null != result.Data && result.Data.size() > 0) {

            // Login is read from the isLogin preference with a default of false, so a missing flag
            // counts as logged out.
            if (PreferenceUtil.getPrefBoolean(mActivity, "isLogin", false)) {// 用户已登录

                Intent intent = new Intent(mActivity, CouponUseableActivity.class);
                // orderId and isUnuse are only added in the per-order case, while couponList is
                // always passed.
                if (!StringUtility.isNullOrEmpty(orderId)) {
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("isUnuse", true);
                }
                intent.putExtra("couponList", result.Data);
                mActivity.startActivityForResult(intent, REQUEST_CODE_COUPON);
                mActivity.overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);

            } else {// 用户未登录
                Toast.makeText(mActivity, R.string.coupon_unlogin_cannot_use_txt, Toast.LENGTH_SHORT).show();
            }
        } else {// 未获取到优惠券
            Toast.makeText(mActivity, R.string.no_coupon_txt, Toast.LENGTH_SHORT).show();
        }

    }

}
