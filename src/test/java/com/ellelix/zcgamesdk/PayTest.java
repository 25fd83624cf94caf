/*
 * Robolectric tests of the pay screen. Each test logs in with loginDemo, then openPay calls
 * ZCGameSdk.pay with a fixed PayInfo and builds ZCPayActivity from the intent it starts. The
 * assertions read the amount rows by resource name. The coupon picker is opened with openCoupons,
 * a coupon is chosen with pick, and the result is passed back with returnTo. Orders the screen
 * sends are read from server.orders through lastOrder, and the tests' own changes to server state
 * happen inside synchronized (server), the lock that lastOrder also takes.
 */
package com.ellelix.zcgamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.ellelix.zcgamesdk.model.ConfigBean;
import com.ellelix.zcgamesdk.model.PayInfo;
import com.ellelix.zcgamesdk.model.SubAccount;
import com.ellelix.zcgamesdk.stub.PlatformStandIn;
import com.ellelix.zcgamesdk.util.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The game's pay(PayInfo) after a demo login (balance 50.00, coupons 5/30 and 10/50, discount 90). */
public class PayTest extends SdkTestBase {

    @Test
    public void payScreenShowsTheOrderAndRemembersTheMethod() throws Exception {
        loginDemo();
        ZCPayActivity pay = openPay("100.00").get();
        // At 100.00 the discount of 90 gives 100 × 0.9 = 90.00, shown as a 10.0 reduction, and
        // both coupons, with conditions 30 and 50, are usable.
        assertEquals("(钻石x300)", text(pay, "zc_pay_product_name"));
        assertEquals("￥100.0", text(pay, "zc_pay_product_value"));
        assertEquals("(9.0折)", text(pay, "zc_pay_discount"));
        assertEquals("-10.0", text(pay, "zc_pay_amount"));
        assertEquals("(2张可用）", text(pay, "zc_pay_coupon"));
        assertEquals("(余额50.00元)", text(pay, "zc_pay_surplus"));
        assertEquals("￥90.00", text(pay, "zc_pay_actual"));

        click(pay, "zc_pay_alipay_layout");
        // Alipay's mark is selected and WeChat's is cleared. Reopening keeps that choice, and once
        // WeChat is picked on another screen, the next screen opens with WeChat.
        assertEquals(Arrays.asList("recharge_unselected", "recharge_selection"), checks(pay));
        click(pay, "zc_pay_back");
        assertEquals(Arrays.asList("recharge_unselected", "recharge_selection"), checks(openPay("100.00").get()));
        ZCPayActivity again = openPay("100.00").get();
        click(again, "zc_pay_wechat_layout");
        assertEquals(Arrays.asList("recharge_selection", "recharge_unselected"), checks(openPay("100.00").get()));

        // a device language with a decimal comma opens the same screen
        Locale before = Locale.getDefault();
        // Germany formats decimals with a comma by default, yet the amount must still read 90.00;
        // the old default is restored in finally so later tests keep it.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("￥90.00", text(openPay("100.00").get(), "zc_pay_actual"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void couponPickerOffersUsableCouponsAndItsChoiceIsCounted() throws Exception {
        loginDemo();
        ZCPayActivity pay = openPay("40.00").get();
        // At 40.00 only the coupon with condition 30 qualifies.
        assertEquals("(1张可用）", text(pay, "zc_pay_coupon"));

        ZCCouponActivity picker = openCoupons(pay);
        ListView list = view(picker, "zc_coupon_list");
        assertEquals(1, list.getAdapter().getCount());
        pick(picker, 0);
        returnTo(pay, picker);
        assertEquals("-5", text(pay, "zc_pay_coupon_value"));
        // The coupon comes off before the discount: 40 − 5 = 35 and 35 × 0.9 = 31.50, so the
        // discount row shows 3.5.
        assertEquals("-3.5", text(pay, "zc_pay_amount"));
        assertEquals("￥31.50", text(pay, "zc_pay_actual"));

        picker = openCoupons(pay);
        click(picker, "zc_coupon_back");
        // Backing out still finishes the picker, and its result leaves 31.50 unchanged.
        assertTrue(picker.isFinishing());
        returnTo(pay, picker);
        assertEquals("￥31.50", text(pay, "zc_pay_actual"));

        picker = openCoupons(pay);
        click(picker, "zc_coupon_none");
        returnTo(pay, picker);
        // Choosing no coupon goes back to 40 × 0.9 = 36.00.
        assertEquals("-0.00", text(pay, "zc_pay_coupon_value"));
        assertEquals("￥36.00", text(pay, "zc_pay_actual"));
    }

    @Test
    public void balanceRowTakesTheBalanceOff() throws Exception {
        loginDemo();
        ZCPayActivity pay = openPay("100.00").get();
        click(pay, "zc_pay_surplus_layout");
        assertTrue(((CheckBox) view(pay, "zc_pay_surplus_box")).isChecked());
        // The whole 50.00 balance comes off the discounted 90.00, leaving 40.00; unticking
        // restores 90.00.
        assertEquals("-50.00", text(pay, "zc_pay_surplus_subtract"));
        assertEquals("￥40.00", text(pay, "zc_pay_actual"));
        click(pay, "zc_pay_surplus_layout");
        assertEquals("-0.00", text(pay, "zc_pay_surplus_subtract"));
        assertEquals("￥90.00", text(pay, "zc_pay_actual"));
    }

    @Test
    public void amountRulesForDiscountCouponBalanceAndLock() throws Exception {
        loginDemo();
        // no game discount: the coupon comes straight off, a condition equal to the amount counts
        synchronized (server) {
            server.config.game.discount = 0;
        }
        // Init runs again so that ConfigBean picks up the changed discount, and the wait ends once
        // it shows 0.
        ZCGameSdk.getInstance().init(game, PlatformStandIn.GAME_ID, PlatformStandIn.GAME_KEY, receiver);
        waitUntil(() -> ConfigBean.getInstance().getGame().getDiscount() == 0);
        ZCPayActivity pay = openPay("50.00").get();
        assertEquals("", text(pay, "zc_pay_discount"));
        assertEquals("-0.0", text(pay, "zc_pay_amount"));
        assertEquals("(2张可用）", text(pay, "zc_pay_coupon"));
        ZCCouponActivity picker = openCoupons(pay);
        pick(picker, 1);
        returnTo(pay, picker);
        // The second coupon takes 10 off 50.00 with no discount applied, leaving 40.00.
        assertEquals("￥40.00", text(pay, "zc_pay_actual"));
        // a balance above what is left leaves 0 and takes only that much
        click(pay, "zc_pay_surplus_layout");
        assertEquals("-40.0", text(pay, "zc_pay_surplus_subtract"));
        assertEquals("￥0.00", text(pay, "zc_pay_actual"));

        // locked: neither coupon nor balance
        synchronized (server) {
            // The lock flag is read at login, so demo01 logs in again before the next pay screen
            // opens.
            server.accounts.get("demo01").is_lock_user_payment_deduction = 1;
        }
        ZCLoginActivity login = openLogin();
        type(login, "zc_login_account", "demo01");
        type(login, "zc_login_pwd", "123456");
        click(login, "zc_login_btn");
        waitUntil(() -> UserInfo.getInstance().getIs_lock_user_payment_deduction() == 1);
        pay = openPay("50.00").get();
        click(pay, "zc_pay_surplus_layout");
        assertFalse(((CheckBox) view(pay, "zc_pay_surplus_box")).isChecked());
        assertEquals("不可用", text(pay, "zc_pay_coupon"));
        assertEquals("不可用", text(pay, "zc_pay_surplus"));
        assertEquals("-0.00", text(pay, "zc_pay_surplus_subtract"));
        assertFalse(view(pay, "zc_pay_coupon_layout").isClickable());
        assertFalse(view(pay, "zc_pay_surplus_layout").isClickable());
        // While locked, the full 50.00 is owed and neither row can be clicked.
        assertEquals("￥50.00", text(pay, "zc_pay_actual"));
    }

    @Test
    public void wechatPayOpensTheOrderPageAndAsksForTheResultOnReturn() throws Exception {
        loginDemo();
        ActivityController<ZCPayActivity> controller = openPay("6.00");
        ZCPayActivity pay = controller.get();
        click(pay, "zc_pay_wechat_layout");
        click(pay, "zc_pay_btn");
        Intent page = waitForStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        PlatformStandIn.Order order = lastOrder();
        assertEquals(server.baseUrl() + "page/wxpay?order_no=" + order.order_no, page.getDataString());
        // The WeChat order goes out with pay_type 2 (Alipay sends 1 below), no coupon and no
        // balance; online_pay is 6.00 × 0.9 = 5.40.
        assertEquals(Arrays.asList("2", "0", "6.00", "5.40", "0.00", "钻石x300", SubAccount.getInstance().getId()),
                Arrays.asList(order.pay_type, order.coupon, order.amount, order.online_pay, order.balance_used,
                        order.product_name, order.sub_account_id));

        // back from the page: the stand-in answers unpaid
        controller.pause().resume();
        waitUntil(() -> callbacks.contains("payFailed:订单未支付"));
        assertFalse(pay.isFinishing());

        // a new order the stand-in reports paid
        click(pay, "zc_pay_btn");
        waitForStarted();
        synchronized (server) {
            // Marking the new order paid before resuming makes the result check succeed, and the
            // screen then finishes.
            lastOrder().paid = true;
        }
        controller.pause().resume();
        waitUntil(() -> callbacks.contains("paySuccess"));
        assertEquals("支付成功", lastToast());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void orderCoveredByTheBalanceIsPaidAtOnce() throws Exception {
        loginDemo();
        ZCPayActivity pay = openPay("30.00").get();
        click(pay, "zc_pay_surplus_layout");
        click(pay, "zc_pay_btn");
        waitUntil(() -> callbacks.contains("paySuccess"));
        assertEquals("支付成功", lastToast());
        assertTrue(pay.isFinishing());
        // 30.00 × 0.9 = 27.00, all of it taken from the 50.00 balance, which leaves 23.00.
        assertEquals("27.00", lastOrder().balance_used);
        waitUntil(() -> "23.00".equals(UserInfo.getInstance().getBalance()));
    }

    @Test
    public void alipayCancelShowsCancelled() throws Exception {
        loginDemo();
        ZCPayActivity pay = openPay("6.00").get();
        click(pay, "zc_pay_alipay_layout");
        click(pay, "zc_pay_btn");
        waitUntil(() -> "已取消支付".equals(lastToast()));
        assertEquals("1", lastOrder().pay_type);
        assertFalse(pay.isFinishing());
    }

    @Test
    public void backCancelsAndAServerErrorFails() throws Exception {
        loginDemo();
        ZCPayActivity pay = openPay("100.00").get();
        click(pay, "zc_pay_back");
        assertTrue(pay.isFinishing());
        pay = openPay("100.00").get();
        pay.onBackPressed();
        assertTrue(pay.isFinishing());
        // Past the first entry, only the two cancels may appear.
        assertEquals(Arrays.asList("payCancel", "payCancel"), callbacks.subList(1, callbacks.size()));

        // the balance was spent elsewhere after login
        synchronized (server) {
            // Only server's copy changes, so the balance can still be ticked and the server
            // refuses the order.
            server.accounts.get("demo01").balance = "0.00";
        }
        pay = openPay("100.00").get();
        click(pay, "zc_pay_surplus_layout");
        click(pay, "zc_pay_btn");
        waitUntil(() -> callbacks.contains("payFailed:平台币余额不足"));
        // The pay button can be used again after the failure.
        assertTrue(view(pay, "zc_pay_btn").isClickable());
    }

    /**
     * Every field except the amount is fixed. The intent the SDK starts is checked and then given
     * to setup, which brings the activity up to resumed; the controller is returned so tests can
     * pause and resume it.
     */
    private ActivityController<ZCPayActivity> openPay(String amount) {
        PayInfo info = new PayInfo();
        info.setProduct_name("钻石x300");
        info.setOrder_amount(amount);
        info.setZone("一区");
        info.setZone_id("1");
        info.setRole("勇者");
        info.setRole_id("r1");
        info.setOrder("g-1");
        info.setProduct_id("p300");
        info.setProduct_quantity("1");
        info.setCallback("http://game.invalid/cb");
        ZCGameSdk.getInstance().pay(info);
        Intent intent = nextStarted();
        assertEquals(ZCPayActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ZCPayActivity.class, intent).setup();
    }

    private ZCCouponActivity openCoupons(ZCPayActivity pay) {
        click(pay, "zc_pay_coupon_layout");
        return launchNext(ZCCouponActivity.class);
    }

    private static void pick(ZCCouponActivity picker, int position) {
        ListView list = view(picker, "zc_coupon_list");
        // The row view comes straight from the adapter, and the position also serves as the row
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Hands the picker's result to the pay screen, as the system does when the picker closes. */
    private static void returnTo(ZCPayActivity pay, ZCCouponActivity picker) {
        // A result exists only once the picker has finished; its intent, result code and data go
        // to the pay screen.
        assertTrue(picker.isFinishing());
        shadowOf(pay).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
    }

    /** Names of the WeChat and Alipay check marks. */
    private static List<String> checks(Activity pay) {
        return Arrays.asList(drawableName(view(pay, "zc_pay_wechat_check")),
                drawableName(view(pay, "zc_pay_alipay_check")));
    }

    private static String drawableName(ImageView image) {
        // The shadow keeps the resource id the drawable was loaded from, and the assertions
        // compare that resource's entry name.
        int id = shadowOf(image.getDrawable()).getCreatedFromResId();
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
    }

    /** Waits for the ACTION_VIEW intent WeChat pay starts. */
    private Intent waitForStarted() throws Exception {
        // peekNextStartedActivity leaves the intent queued, so this waits until an ACTION_VIEW
        // intent is next, and nextStarted then takes it.
        waitUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        return nextStarted();
    }

    private PlatformStandIn.Order lastOrder() {
        synchronized (server) {
            // Keeps the last value the map yields, or null when no order exists.
            PlatformStandIn.Order last = null;
            for (PlatformStandIn.Order o : server.orders.values()) {
                last = o;
            }
            return last;
        }
    }
}
