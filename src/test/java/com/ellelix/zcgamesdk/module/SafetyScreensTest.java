package com.ellelix.zcgamesdk.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ellelix.zcgamesdk.SdkTestBase;
import com.ellelix.zcgamesdk.ZCLoginActivity;
import com.ellelix.zcgamesdk.ZCSwitchSubaccountActivity;
import com.ellelix.zcgamesdk.model.ConsumeBean;
import com.ellelix.zcgamesdk.module.login.ZCLoginAuthActivity;
import com.ellelix.zcgamesdk.module.record.ZCConsumeAdapter;
import com.ellelix.zcgamesdk.module.record.ZCRechargeRecordActivity;
import com.ellelix.zcgamesdk.module.safe.ZCAuthActivity;
import com.ellelix.zcgamesdk.module.safe.ZCBindMobileActivity;
import com.ellelix.zcgamesdk.module.safe.ZCCheckMobileActivity;
import com.ellelix.zcgamesdk.module.safe.ZCModifyPwdActivity;
import com.ellelix.zcgamesdk.module.safe.ZCSafetyActivity;
import com.ellelix.zcgamesdk.stub.PlatformStandIn;
import com.ellelix.zcgamesdk.util.UserInfo;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The standalone safety and record screens a game opens by intent after a login. */
public class SafetyScreensTest extends SdkTestBase {

    private <T extends Activity> T open(Class<T> cls) {
        // Started from the game activity, and launchNext then returns the activity of class cls
        // for that started intent.
        game.startActivity(new Intent(game, cls));
        return launchNext(cls);
    }

    private static void assertClosesByBack(Activity activity) {
        // back is a view id in the layout, not the system back key; the check is that its click
        // finishes the activity.
        click(activity, "back");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void safetyShowsBoundVerifiedUserAndRoutesToEachScreen() throws Exception {
        loginDemo();
        ZCSafetyActivity safety = open(ZCSafetyActivity.class);
        // A bound mobile shows masked, with its four middle digits replaced by stars, as in
        // 138****0001.
        assertEquals("138****0001", text(safety, "zc_safety_bind_text"));
        assertEquals("已认证", text(safety, "zc_safety_auth_text"));

        // a bound number goes through the check step, then to the bind screen as step two
        click(safety, "zc_safety_bind_layout");
        ZCCheckMobileActivity check = launchNext(ZCCheckMobileActivity.class);
        assertEquals("您的手机号：138****0001", text(check, "zc_check_mobile_text"));
        click(check, "zc_check_mobile_next_btn");
        ZCBindMobileActivity bind = launchNext(ZCBindMobileActivity.class);
        assertEquals("换绑手机第二步", text(bind, "zc_bind_mobile_title"));
        assertEquals("暂时只支持中国大陆手机号", text(bind, "zc_bind_mobile_top_text"));
        // The screens are closed in reverse order, bind then check, each by its own back view; the
        // safety screen stays open for the remaining rows.
        assertClosesByBack(bind);
        assertClosesByBack(check);

        // The password screen is only checked to start. The auth screen opened next is closed
        // again by back, and so is the safety screen itself.
        click(safety, "zc_safety_modifypwd_layout");
        launchNext(ZCModifyPwdActivity.class);
        click(safety, "zc_safety_auth_layout");
        assertClosesByBack(launchNext(ZCAuthActivity.class));
        assertClosesByBack(safety);
    }

    @Test
    public void safetyShowsUnboundUnverifiedUserAndSendsBindRowToFirstBinding() throws Exception {
        synchronized (server) {
            PlatformStandIn.Account demo = server.accounts.get("demo01");
            demo.mobile = "";
            demo.is_verify_realname = 0;
        }
        // an unverified user passes the login's real-name screen by "稍后认证"
        ZCLoginActivity login = openLogin();
        type(login, "zc_login_account", "demo01");
        type(login, "zc_login_pwd", "123456");
        click(login, "zc_login_btn");
        // Polls until the login answer has filled in the username, then idles so the screens the
        // login queues can be taken in order.
        waitUntil(() -> UserInfo.getInstance().getUsername() != null);
        idle();
        click(launchNext(ZCLoginAuthActivity.class), "zc_login_auth_back");
        launchNext(ZCSwitchSubaccountActivity.class);

        ZCSafetyActivity safety = open(ZCSafetyActivity.class);
        assertEquals("未绑定", text(safety, "zc_safety_bind_text"));
        assertEquals("去认证", text(safety, "zc_safety_auth_text"));

        // For an unbound user, the bind row skips the check step and opens the bind screen in its
        // first-binding form, which names the current account.
        click(safety, "zc_safety_bind_layout");
        ZCBindMobileActivity bind = launchNext(ZCBindMobileActivity.class);
        assertEquals("绑定手机", text(bind, "zc_bind_mobile_title"));
        assertEquals("当前账号：demo01", text(bind, "zc_bind_mobile_top_text"));
    }

    @Test
    public void rechargeRecordSwitchesTabsByTapAndSwipe() throws Exception {
        loginDemo();
        ZCRechargeRecordActivity record = open(ZCRechargeRecordActivity.class);
        ViewPager pager = view(record, "zc_recharge_record_viewpager");
        // The pager has two pages, consume at 0 and recharge at 1, and both fragments exist as
        // soon as the activity opens.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("消费记录", pager.getAdapter().getPageTitle(0));
        assertEquals("充值记录", pager.getAdapter().getPageTitle(1));
        assertEquals(2, record.getSupportFragmentManager().getFragments().size());
        assertTab(record, 0);
        // the consume tab lists the records its loadData filled in, the recharge tab the account's income records
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(20, ((RecyclerView) view(pages.getItem(0).getView(), "zc_recycler")).getAdapter().getItemCount());

        click(record, "zc_recharge_record_recharge_layout");
        assertEquals(1, pager.getCurrentItem());
        assertTab(record, 1);
        RecyclerView income = view(pages.getItem(1).getView(), "recyclerView");
        waitUntil(() -> income.getAdapter() != null && income.getAdapter().getItemCount() == 11);
        click(record, "zc_recharge_record_consume_layout");
        assertTab(record, 0);

        // swipe to the left: the second page
        pager.beginFakeDrag();
        // Dragging left by 80% of the page width moves the pager to the next page. advance(1000)
        // lets the settle finish before the current item and tab colours are read.
        pager.fakeDragBy(-pager.getWidth() * 0.8f);
        pager.endFakeDrag();
        advance(1000);
        assertEquals(1, pager.getCurrentItem());
        assertTab(record, 1);

        assertClosesByBack(record);
    }

    @Test
    public void consumeAdapterLoadsMoreAtTheBottomRetriesFromTheFooterAndReportsAppendedRows() throws Exception {
        List<ConsumeBean> page = new ArrayList<>();
        // Ten empty beans fill the list, so the footer sits at adapter position 10.
        for (int i = 0; i < 10; i++) page.add(new ConsumeBean());
        ZCConsumeAdapter adapter = new ZCConsumeAdapter(game, page);
        int[] loads = {0};
        // The listener interface is looked up by name and answered with a dynamic proxy. Every
        // call on it, whatever the method, adds one to loads[0].
        Class<?> type = Class.forName(ZCConsumeAdapter.class.getName() + "$OnLoadMoreListener");
        ZCConsumeAdapter.class.getMethod("setOnLoadMoreListener", type).invoke(adapter, Proxy.newProxyInstance(
                type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> loads[0]++));
        RecyclerView list = new RecyclerView(game);
        list.setLayoutManager(new LinearLayoutManager(game));
        list.setAdapter(adapter);
        // measure(0, 0) passes UNSPECIFIED specs; the 1000 by 5000 layout is tall enough to bind
        // all ten rows and the footer, and binding the footer makes the single load.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        assertEquals("the footer in view loads the next page", 1, loads[0]);

        // a failed page is retried by a tap on its footer
        adapter.onLoadFail();
        // A fresh layout rebinds the footer in its failed state, and the click at position 10 asks
        // for the page again, which is the second load.
        list.layout(0, 0, 1000, 5000);
        list.findViewHolderForAdapterPosition(10).itemView.performClick();
        assertEquals(2, loads[0]);

        List<String> inserted = new ArrayList<>();
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            public void onItemRangeInserted(int start, int count) { inserted.add(start + "+" + count); }
        };
        adapter.registerAdapterDataObserver(observer);
        adapter.add(page.subList(0, 5));
        // A filled adapter reports its 5 new rows at 10, the footer's old position. An empty one
        // has no footer yet, so its 3 rows come with a footer as 4 inserted at 0.
        ZCConsumeAdapter empty = new ZCConsumeAdapter(game, Collections.<ConsumeBean>emptyList());
        empty.registerAdapterDataObserver(observer);
        empty.add(page.subList(0, 3));
        // new rows go in before the footer; into an empty list the footer comes with them
        assertEquals("[10+5, 0+4]", inserted.toString());
    }

    private static void assertTab(Activity record, int selected) {
        // The selected tab shows green #4ac553 text and a visible indicator, and the other tab
        // grey #666666 with its indicator INVISIBLE; both tabs are checked each time.
        int green = Color.parseColor("#4ac553"), grey = Color.parseColor("#666666");
        assertEquals(selected == 0 ? green : grey,
                ((TextView) view(record, "zc_recharge_record_consume_text")).getCurrentTextColor());
        assertEquals(selected == 1 ? green : grey,
                ((TextView) view(record, "zc_recharge_record_recharge_text")).getCurrentTextColor());
        assertEquals(selected == 0 ? View.VISIBLE : View.INVISIBLE,
                view(record, "zc_recharge_record_consume_indicator").getVisibility());
        assertEquals(selected == 1 ? View.VISIBLE : View.INVISIBLE,
                view(record, "zc_recharge_record_recharge_indicator").getVisibility());
    }
}
