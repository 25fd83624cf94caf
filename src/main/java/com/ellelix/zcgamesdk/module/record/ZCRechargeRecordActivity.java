/*
 * Hosts the record screen: a two-page ViewPager with the consumption list first and the income
 * records second. The tab headers are text views with indicator lines under them. Tapping a header
 * moves the pager, and the page-change listener restyles both headers for whichever page is
 * selected, whether it was reached by a tap or by a swipe. onCreate fills fragmentList before
 * init, because the pager adapter reads that list.
 */
package com.ellelix.zcgamesdk.module.record;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ellelix.zcgamesdk.module.base.BaseFragmentActivity;
import com.ellelix.zcgamesdk.module.center.recharge.IncomeRecordFrag;
import com.ellelix.zcgamesdk.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ZCRechargeRecordActivity extends BaseFragmentActivity {

    private Context mContext;
    private TextView zc_recharge_record_consume_text, zc_recharge_record_recharge_text;
    private View zc_recharge_record_consume_indicator, zc_recharge_record_recharge_indicator;
    /**
     * The index into titles must match the order of fragmentList: position 0 is consumption and
     * position 1 is recharge.
     */
    private String titles[] = {"消费记录", "充值记录"};
    private List<Fragment> fragmentList = new ArrayList<>();
    private ViewPager zc_recharge_record_viewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used only to look up resource ids by name here. Views are
        // still found through the activity.
        mContext = getApplicationContext();
        setContentView(Util.getIdByName(mContext, "layout", "zc_recharge_record"));

        fragmentList.add(new ZCConsumeFragment());
        fragmentList.add(IncomeRecordFrag.newInstance());

        init();

        initListener();
    }

    private void init() {
        zc_recharge_record_consume_text = findViewById(Util.getIdByName(mContext, "id", "zc_recharge_record_consume_text"));
        zc_recharge_record_recharge_text = findViewById(Util.getIdByName(mContext, "id", "zc_recharge_record_recharge_text"));
        zc_recharge_record_consume_indicator = findViewById(Util.getIdByName(mContext, "id", "zc_recharge_record_consume_indicator"));
        zc_recharge_record_recharge_indicator = findViewById(Util.getIdByName(mContext, "id", "zc_recharge_record_recharge_indicator"));
        zc_recharge_record_viewpager = findViewById(Util.getIdByName(mContext, "id", "zc_recharge_record_viewpager"));
        // With two pages, a limit of 3 keeps both fragments' views alive, so swiping back does not
        // rebuild the consumption list.
        zc_recharge_record_viewpager.setOffscreenPageLimit(3);
        zc_recharge_record_viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

        });
        // This listener does not fire for the page shown first, so the header look at start comes
        // from the layout.
        zc_recharge_record_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The selected header gets text color #4ac553 and a visible indicator. The other
                // gets #666666 and an INVISIBLE indicator, which still takes up its space.
                // Positions other than 0 and 1 change nothing.
                switch (position) {
                    case 0:
                        zc_recharge_record_consume_text.setTextColor(Color.parseColor("#4ac553"));
                        zc_recharge_record_recharge_text.setTextColor(Color.parseColor("#666666"));
                        zc_recharge_record_consume_indicator.setVisibility(View.VISIBLE);
                        zc_recharge_record_recharge_indicator.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        zc_recharge_record_consume_text.setTextColor(Color.parseColor("#666666"));
                        zc_recharge_record_recharge_text.setTextColor(Color.parseColor("#4ac553"));
                        zc_recharge_record_consume_indicator.setVisibility(View.INVISIBLE);
                        zc_recharge_record_recharge_indicator.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initListener() {
        // Closes the screen without passing anything back.
        findViewById(Util.getIdByName(mContext, "id", "back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // These taps only change the pager's page. The header styling is then updated through
        // onPageSelected, so both taps and swipes follow the same path.
        findViewById(Util.getIdByName(mContext, "id", "zc_recharge_record_consume_layout")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zc_recharge_record_viewpager.setCurrentItem(0);
            }
        });
        findViewById(Util.getIdByName(mContext, "id", "zc_recharge_record_recharge_layout")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zc_recharge_record_viewpager.setCurrentItem(1);
            }
        });
    }
}
