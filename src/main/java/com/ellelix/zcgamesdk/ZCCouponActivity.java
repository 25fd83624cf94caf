/*
 * Picks a coupon for an order. onCreate copies the shared UserInfo coupons into a local list,
 * keeping those whose condition is at most the order amount, and the ListView adapter reads that
 * same list, so a clicked position indexes it directly. The caller gets RESULT_OK with userCoupon
 * false for "none", or true plus the chosen CouponBean. The back button sets no result.
 */
package com.ellelix.zcgamesdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ellelix.zcgamesdk.model.CouponBean;
import com.ellelix.zcgamesdk.module.base.BaseActivity;
import com.ellelix.zcgamesdk.util.DateCompat;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择优惠券：只列出条件不超过订单金额("amount")的优惠券，结果以 userCoupon / coupon 返回
 */
public class ZCCouponActivity extends BaseActivity {

    /**
     * Filled once in onCreate before the adapter is attached and never changed afterwards, so
     * getCount stays fixed.
     */
    private final List<CouponBean> coupons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Util.getIdByName(this, "layout", "zc_coupon"));

        // A missing "amount" reads as 0, which keeps only coupons whose condition is 0 or less.
        float amount = getIntent().getFloatExtra("amount", 0);
        for (CouponBean coupon : UserInfo.getInstance().getCouponBeans()) {
            // The condition is a string parsed as a float. With amount 6.0, a coupon needing "5"
            // or "6" is kept and one needing "10" is left out.
            if (Float.valueOf(coupon.getCondition()) <= amount) {
                coupons.add(coupon);
            }
        }

        findViewById(Util.getIdByName(this, "id", "zc_coupon_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult gives the caller RESULT_CANCELED, which differs from
                // choosing no coupon.
                finish();
            }
        });

        findViewById(Util.getIdByName(this, "id", "zc_coupon_none")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("userCoupon", false);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        ListView list = findViewById(Util.getIdByName(this, "id", "zc_coupon_list"));
        list.setAdapter(new CouponListAdapter());
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("userCoupon", true);
                // position comes from the adapter over this same filtered list, so it never points
                // into the full UserInfo list.
                data.putExtra("coupon", coupons.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private class CouponListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return coupons.size();
        }

        @Override
        public Object getItem(int position) {
            return coupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since the rows have no stable ids of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A row is inflated only when no recycled view is given. Otherwise the old row is
            // refilled below, so every text has to be set each time.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(Util.getIdByName(ZCCouponActivity.this, "layout", "zc_coupon_item"), parent, false);
            }
            // The value prints as "￥" plus the value and the condition as "满…元可用". The start and
            // end dates are formatted and joined into one validity range.
            CouponBean coupon = coupons.get(position);
            ((TextView) view.findViewById(Util.getIdByName(ZCCouponActivity.this, "id", "zc_coupon_item_value")))
                    .setText("￥" + coupon.getValue());
            ((TextView) view.findViewById(Util.getIdByName(ZCCouponActivity.this, "id", "zc_coupon_item_condition")))
                    .setText("满" + coupon.getCondition() + "元可用");
            ((TextView) view.findViewById(Util.getIdByName(ZCCouponActivity.this, "id", "zc_coupon_item_date")))
                    .setText(DateCompat.getDateString(coupon.getStart_time(), "yyyy.MM.dd至")
                            + DateCompat.getDateString(coupon.getEnd_time(), "yyyy.MM.dd有效"));
            return view;
        }
    }
}
