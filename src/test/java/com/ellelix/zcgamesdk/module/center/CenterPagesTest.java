package com.ellelix.zcgamesdk.module.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ellelix.zcgamesdk.SdkTestBase;
import com.ellelix.zcgamesdk.ZCProxy;
import com.ellelix.zcgamesdk.api.PluginApi;
import com.ellelix.zcgamesdk.model.CouponBean;
import com.ellelix.zcgamesdk.module.center.recharge.ConsumeRecordFrag;
import com.ellelix.zcgamesdk.module.center.recharge.IncomeRecordFrag;
import com.ellelix.zcgamesdk.stub.PlatformStandIn;
import com.ellelix.zcgamesdk.util.MD5Util;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;
import com.ellelix.zcgamesdk.widget.MultiStateLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;
import java.util.Map;

/** The user center's list pages and recharge, opened from the center after a demo login on the stand-in. */
public class CenterPagesTest extends SdkTestBase {

    private ActivityController<UserCenterActivity> controller;

    /** Logs the demo account in and opens the user center as the floater does. */
    private UserCenterActivity openCenter() throws Exception {
        loginDemo();
        Intent intent = new Intent();
        intent.setClassName(ZCProxy.activity, "com.ellelix.zcgamesdk.module.center.UserCenterActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        controller = Robolectric.buildActivity(UserCenterActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private static View page(UserCenterActivity center, String tag) {
        Fragment f = center.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("page " + tag + " not shown", f);
        return f.getView();
    }

    private static View childPage(UserCenterActivity center, Class<?> cls) {
        for (Fragment f : center.getSupportFragmentManager().findFragmentByTag("RechargeRecordFrag")
                .getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The row at pos, scrolled into view (scrolling to the footer is what loads the next page). */
    private static View row(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        int w = Math.max(rv.getWidth(), 300), h = Math.max(rv.getHeight(), 300);
        rv.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, w, h);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(pos);
        assertNotNull("no row " + pos, holder);
        return holder.itemView;
    }

    private static String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    private static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** Scrolls to the footer and waits for the next page. */
    private void loadMore(RecyclerView rv, int expected) throws Exception {
        row(rv, count(rv) - 1);
        waitUntil(() -> count(rv) == expected);
    }

    /**
     * Loads the next page with the server down, then taps the failed footer: it shows loading until the page
     * comes, and the page's rows are reported inserted where the footer was.
     */
    private void failThenRetry(RecyclerView rv, int expected) throws Exception {
        int footer = count(rv) - 1;
        int[] at = {-1};
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int n) {
                at[0] = start;
            }
        });
        PluginApi.setBaseUrl("http://127.0.0.1:1/");
        row(rv, footer);
        waitUntil(() -> "加载失败，点击重试".equals(text(row(rv, footer), "load_state_text")));
        PluginApi.setBaseUrl(server.baseUrl());
        synchronized (server) { // no answer until the footer is checked
            row(rv, footer).performClick();
            idle();
            assertEquals("加载中...", text(row(rv, footer), "load_state_text"));
        }
        waitUntil(() -> count(rv) == expected);
        assertEquals(footer, at[0]);
    }

    /** The visible view of the MultiStateLayout: its error/empty text, or "content". */
    private static String state(MultiStateLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                return child instanceof RecyclerView ? "content" : ((TextView) child).getText().toString();
            }
        }
        return "none";
    }

    private static void tapState(MultiStateLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getVisibility() == View.VISIBLE) layout.getChildAt(i).performClick();
        }
    }

    // records and the paging rule: ten a page by offset, a failed page retried from its footer, a short page ends it
    @Test
    public void recordsPageByTenWithRetryUntilNoMore() throws Exception {
        UserCenterActivity center = openCenter();
        center.startRechargeRecord();
        idle();
        RecyclerView consume = view(childPage(center, ConsumeRecordFrag.class), "recyclerView");
        waitUntil(() -> count(consume) == 11);
        assertEquals(Color.parseColor("#FF5D5D"),
                ((TextView) view(row(consume, 0), "zc_adapter_consume_amount")).getCurrentTextColor());
        loadMore(consume, 21);
        failThenRetry(consume, 24);
        assertEquals("没有更多了", text(row(consume, 23), "load_state_text"));

        click(center, "zc_recharge_record_recharge_text");
        RecyclerView income = view(childPage(center, IncomeRecordFrag.class), "recyclerView");
        waitUntil(() -> count(income) == 11);
        assertEquals(Color.parseColor("#4AC553"),
                ((TextView) view(row(income, 0), "zc_adapter_consume_amount")).getCurrentTextColor());

        // back to the records from a page opened over them, the pager still holds its two pages
        center.startCoupon();
        idle();
        center.onBackPressed();
        idle();
        assertEquals(2, ((ViewPager) view(page(center, "RechargeRecordFrag"), "zc_recharge_record_viewpager")).getAdapter().getCount());
    }

    // a failed first load shows the error state and a tap loads again; no records shows the empty state
    @Test
    public void recordsErrorStateReloadsAndEmptyListShowsEmpty() throws Exception {
        UserCenterActivity center = openCenter();
        synchronized (server) {
            server.accounts.get("demo01").income.clear();
        }
        PluginApi.setBaseUrl("http://127.0.0.1:1/");
        center.startRechargeRecord();
        idle();
        MultiStateLayout consume = view(childPage(center, ConsumeRecordFrag.class), "multiStateLayout");
        MultiStateLayout income = view(childPage(center, IncomeRecordFrag.class), "multiStateLayout");
        waitUntil(() -> "加载失败，点击重试".equals(state(consume)) && "加载失败，点击重试".equals(state(income)));

        PluginApi.setBaseUrl(server.baseUrl());
        tapState(consume);
        tapState(income);
        waitUntil(() -> "content".equals(state(consume)) && "暂无数据".equals(state(income)));
        assertEquals(11, count(view(consume, "recyclerView")));
    }

    // opening an unread message marks it read, lowers the count and loads its page signed
    @Test
    public void messageOpensSignedPageAndIsRead() throws Exception {
        UserCenterActivity center = openCenter();
        center.startMessage();
        idle();
        RecyclerView list = view(page(center, "MessageFrag"), "recyclerView");
        waitUntil(() -> count(list) == 11);
        failThenRetry(list, 13);
        int unread = UserInfo.getInstance().getUnread_msg();
        View first = row(list, 0);
        ImageView img = view(first, "zc_adapter_message_img");
        TextView title = view(first, "zc_adapter_message_title");
        assertEquals(Util.getIdByName("drawable", "news_1"), shadowOf(img.getDrawable()).getCreatedFromResId());
        assertEquals(Color.parseColor("#333333"), title.getCurrentTextColor());

        first.performClick();
        idle();
        assertEquals(unread - 1, UserInfo.getInstance().getUnread_msg());
        assertEquals(Util.getIdByName("drawable", "news_2"), shadowOf(img.getDrawable()).getCreatedFromResId());
        assertEquals(Color.parseColor("#666666"), title.getCurrentTextColor());
        assertEquals("消息内容", text(center, "pluginCenterTitle"));

        WebView web = view(page(center, "WebviewFrag"), "zc_webview");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.baseUrl() + "page/message/"));
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        String signed = "APPID=" + headers.get("APPID") + "&NONCE=" + headers.get("NONCE")
                + "&TIMESTAMP=" + headers.get("TIMESTAMP") + PlatformStandIn.GAME_KEY;
        assertEquals(MD5Util.MD5(signed).toUpperCase(), headers.get("SIGNATURE"));
        // a secure page loads nothing over plain HTTP
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        // a link to the same host stays signed, another host gets no headers
        WebviewFrag frag = (WebviewFrag) center.getSupportFragmentManager().findFragmentByTag("WebviewFrag");
        frag.getMWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "page/agreement");
        assertNotNull(shadowOf(web).getLastAdditionalHttpHeaders().get("SIGNATURE"));
        frag.getMWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/x");
        assertEquals("https://example.org/x", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(web).getLastAdditionalHttpHeaders());

        // a download that no app can open leaves the page up
        shadowOf(center.getApplication()).checkActivities(true);
        shadowOf(web).getDownloadListener().onDownloadStart(server.baseUrl() + "x.apk", "", "", "", 1);

        // back on the page from one opened over it, its headers are signed afresh
        center.startGift();
        idle();
        center.onBackPressed();
        idle();
        headers = shadowOf((WebView) view(page(center, "WebviewFrag"), "zc_webview")).getLastAdditionalHttpHeaders();
        signed = "APPID=" + headers.get("APPID") + "&NONCE=" + headers.get("NONCE")
                + "&TIMESTAMP=" + headers.get("TIMESTAMP") + PlatformStandIn.GAME_KEY;
        assertEquals(MD5Util.MD5(signed).toUpperCase(), headers.get("SIGNATURE"));
    }

    // gift groups as title rows, the share left, claiming shows the code and copying puts it on the clipboard
    @Test
    public void giftClaimShowsCodeAndCopies() throws Exception {
        UserCenterActivity center = openCenter();
        Locale.setDefault(Locale.GERMANY); // a comma for the decimal point
        center.startGift();
        idle();
        RecyclerView list = view(page(center, "GiftFrag"), "recyclerView");
        // 10 gifts in three groups: 3 titles + 10 gifts + footer
        waitUntil(() -> count(list) == 14);
        assertEquals("新手礼包", text(row(list, 0), "zc_gift_title_item"));
        assertEquals(View.VISIBLE, view(row(list, 0), "zc_gift_title_item_blank").getVisibility());
        assertEquals("充值礼包", text(row(list, 6), "zc_gift_title_item"));

        View gift = row(list, 2);
        assertEquals("成长礼包", text(gift, "zc_gift_item_name"));
        assertEquals("80.0%", text(gift, "zc_gift_item_percent"));
        assertEquals(80, ((ProgressBar) view(gift, "zc_gift_item_progressbar")).getProgress());
        view(gift, "zc_gift_item_btn").performClick();
        waitUntil(() -> view(gift, "zc_gift_item_code").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(gift, "zc_gift_item_btn").getVisibility());
        String code = text(gift, "zc_gift_item_code").substring("激活码：".length());
        assertFalse(code.isEmpty());

        view(gift, "zc_gift_item_copy").performClick();
        ClipboardManager cm = (ClipboardManager) center.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("激活码已复制到剪切板", lastToast());

        // the last 3 gifts come under their group's title again, and that short page ends the list
        failThenRetry(list, 18);
        assertEquals("节日礼包", text(row(list, 13), "zc_gift_title_item"));
        assertEquals("没有更多了", text(row(list, 17), "load_state_text"));
    }

    // a coupon shows value, condition, games and dates; a claimed one then counts among the user's coupons
    @Test
    public void couponClaimCountsForPayment() throws Exception {
        UserCenterActivity center = openCenter();
        int owned = UserInfo.getInstance().getCouponBeans().size();
        center.startCoupon();
        idle();
        RecyclerView list = view(page(center, "CouponFrag"), "recyclerView");
        waitUntil(() -> count(list) == 11);
        assertEquals("已领取", text(row(list, 0), "zc_adapter_coupon_btn"));
        View coupon = row(list, 2);
        assertEquals("10", text(coupon, "zc_adapter_coupon_value"));
        assertEquals("充值满68可用", text(coupon, "zc_adapter_coupon_title"));
        assertEquals("适用于《星河远征》", text(coupon, "zc_adapter_coupon_desc"));
        assertTrue(text(coupon, "zc_adapter_coupon_endtime").matches("\\d{4}\\.\\d\\d\\.\\d\\d至\\d{4}\\.\\d\\d\\.\\d\\d有效"));
        TextView btn = view(coupon, "zc_adapter_coupon_btn");
        assertEquals("领取", btn.getText().toString());

        btn.performClick();
        waitUntil(() -> !btn.isEnabled());
        assertEquals("已领取", btn.getText().toString());
        failThenRetry(list, 13);

        center.onBackPressed();
        idle();
        click(center, "userRefresh");
        waitUntil(() -> UserInfo.getInstance().getCouponBeans().size() == owned + 1);
        boolean found = false;
        for (CouponBean c : UserInfo.getInstance().getCouponBeans()) found |= "68".equals(c.getCondition());
        assertTrue(found);
    }

    // the subaccounts listed; an empty name refused; adding stops at 10
    @Test
    public void subaccountsListedAndAddedUpToTen() throws Exception {
        UserCenterActivity center = openCenter();
        center.startManageSubAccount();
        idle();
        assertEquals("小号管理", text(center, "pluginCenterTitle"));
        RecyclerView list = view(center, "zc_manage_subaccount_recycler");
        assertEquals(2, count(list));
        assertEquals(UserInfo.getInstance().getAccounts().get(0).getName(),
                text(row(list, 0), "zc_manage_subaccount_item_name"));

        click(center, "zc_manage_subaccount_add");
        assertEquals("请输入小号名称", lastToast());
        assertEquals(2, count(list));

        for (int n = 3; n <= 10; n++) {
            assertTrue(view(center, "zc_manage_subaccount_add").isEnabled());
            type(center, "zc_manage_subaccount_name", "新小号" + n);
            click(center, "zc_manage_subaccount_add");
            final int size = n;
            waitUntil(() -> count(list) == size);
        }
        assertEquals("新小号10", text(row(list, 9), "zc_manage_subaccount_item_name"));
        assertFalse(view(center, "zc_manage_subaccount_add").isEnabled());
    }

    // recharge from the recharge button; empty or zero refused; Alipay answers unpaid, the balance stays
    @Test
    public void rechargeRefusesNoAmountAndAlipayStaysUnpaid() throws Exception {
        UserCenterActivity center = openCenter();
        click(center, "center_recharge");
        idle();
        assertEquals("平台币充值", text(center, "pluginCenterTitle"));
        click(center, "zc_recharge_btn");
        assertEquals("请输入充值金额", lastToast());
        type(center, "zc_recharge_amount", "0");
        click(center, "zc_recharge_btn");
        assertEquals("请输入充值金额", lastToast());
        idle();
        synchronized (server) {
            assertTrue(server.orders.isEmpty());
        }

        type(center, "zc_recharge_amount", "30");
        ((RadioButton) view(center, "zc_recharge_alipay")).setChecked(true);
        click(center, "zc_recharge_btn");
        waitUntil(() -> "已取消支付".equals(lastToast()));
        synchronized (server) {
            PlatformStandIn.Order order = server.orders.values().iterator().next();
            assertEquals("1", order.pay_type);
            assertEquals("30.00", order.amount);
            assertFalse(order.paid);
        }
        assertTrue(center.forceRefreshAmount());

        // back on the main page the balance is fetched again, and it has not changed
        center.onBackPressed();
        idle();
        assertFalse(center.forceRefreshAmount());
        click(center, "userRefresh");
        waitUntil(() -> "刷新成功".equals(lastToast()));
        assertEquals("平台币：50.00", text(center, "userBalance"));
    }

    // recharge by WeChat: the H5 pay page opens, and back on the page the unpaid order's failure is shown
    @Test
    public void rechargeWechatOpensPayPageAndShowsUnpaid() throws Exception {
        UserCenterActivity center = openCenter();
        center.startRecharge();
        idle();
        while (nextStarted() != null) {
            // drops the screens the login opened
        }
        type(center, "zc_recharge_amount", "6");
        click(center, "zc_recharge_btn");
        waitUntil(() -> {
            synchronized (server) {
                return !server.orders.isEmpty();
            }
        });
        idle();
        String orderNo;
        synchronized (server) {
            orderNo = server.orders.keySet().iterator().next();
            assertEquals("2", server.orders.get(orderNo).pay_type);
        }
        Intent pay = nextStarted();
        assertNotNull(pay);
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals(server.baseUrl() + "page/wxpay?order_no=" + orderNo, pay.getDataString());

        controller.pause().resume();
        waitUntil(() -> "订单未支付".equals(lastToast()));
        assertTrue(center.forceRefreshAmount());

        // recreated by the system while the player is away, the center opens on its main page
        controller.recreate();
        idle();
        assertNotNull(page(controller.get(), "UserCenterFrag"));
    }
}
