package com.ellelix.zcgamesdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.ellelix.zcgamesdk.api.PluginApi;
import com.ellelix.zcgamesdk.model.ConfigBean;
import com.ellelix.zcgamesdk.model.SubAccount;
import com.ellelix.zcgamesdk.model.data.AccountPrefsDataSource;
import com.ellelix.zcgamesdk.stub.PlatformStandIn;
import com.ellelix.zcgamesdk.util.DownTimer;
import com.ellelix.zcgamesdk.util.UserInfo;
import com.ellelix.zcgamesdk.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the platform stand-in in-process on a free port, points the SDK at it and initialises the SDK the way a
 * game does, with a plain FragmentActivity as the game. The receiver's callbacks are kept in {@link #callbacks}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    protected PlatformStandIn server;
    protected FragmentActivity game;
    protected final List<String> callbacks = Collections.synchronizedList(new ArrayList<String>());

    protected final ZCSDKEventReceiver receiver = new ZCSDKEventReceiver() {
        public void onZCLoginSuccess(SubAccount subAccount) { callbacks.add("loginSuccess:" + subAccount.getName()); }
        public void onZCLoginFailed(String msg) { callbacks.add("loginFailed:" + msg); }
        public void onZCLoginCancel(String msg) { callbacks.add("loginCancel:" + msg); }
        public void onZCPaySuccess() { callbacks.add("paySuccess"); }
        public void onZCPayFailed(String msg) { callbacks.add("payFailed:" + msg); }
        public void onZCPayCancel() { callbacks.add("payCancel"); }
    };

    @Before
    public void startSdk() throws Exception {
        server = PlatformStandIn.start(0);
        // The SDK keeps its session in statics, which outlive a test in Robolectric's sandbox. ConfigUtil keeps
        // the SharedPreferences of the test that first used it: dropping it gives each test its own fresh prefs.
        java.lang.reflect.Field prefs = com.ellelix.zcgamesdk.util.ConfigUtil.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        UserInfo.getInstance().setUserinfo(new UserInfo());
        UserInfo.getInstance().setFirst(true);
        SubAccount.getInstance().setSubAccount(new SubAccount());
        ConfigBean.setInstance(new ConfigBean());
        Util.getActivityList().clear();
        ZCProxy.removeFloater();
        DownTimer.stop();
        PluginApi.setBaseUrl(server.baseUrl());
        game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ZCGameSdk.getInstance().init(game, PlatformStandIn.GAME_ID, PlatformStandIn.GAME_KEY, receiver);
        // the saved-accounts store keeps its preferences in a static too
        java.lang.reflect.Constructor<AccountPrefsDataSource> accounts =
                AccountPrefsDataSource.class.getDeclaredConstructor(android.content.Context.class);
        accounts.setAccessible(true);
        java.lang.reflect.Field store = Class.forName(AccountPrefsDataSource.class.getPackage().getName() + ".AccountRepository")
                .getDeclaredField("prefsDataSource");
        store.setAccessible(true);
        store.set(null, accounts.newInstance(game));
        waitUntil(() -> ConfigBean.getInstance().getService_tel() != null);
    }

    @After
    public void stopServer() {
        // The floater's window lives in statics: close it while this test's looper still runs.
        ZCProxy.removeFloater();
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** Runs the main looper until the condition holds (network answers arrive from OkHttp's threads). */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached in 5 s");
    }

    /** Moves the clock on, running what was posted for that time (timers, delayed posts). */
    protected void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The next activity the SDK started, which must be of the given class, created and resumed. */
    protected <T extends Activity> T launchNext(Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        if (!cls.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", expected " + cls.getName());
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next started activity's intent, or null. */
    protected Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static <V extends View> V view(Activity activity, String idName) {
        V v = activity.findViewById(Util.getIdByName(activity, "id", idName));
        assertNotNull("no view " + idName, v);
        return v;
    }

    protected static <V extends View> V view(View root, String idName) {
        V v = root.findViewById(Util.getIdByName(root.getContext(), "id", idName));
        assertNotNull("no view " + idName, v);
        return v;
    }

    protected static String text(Activity activity, String idName) {
        return ((TextView) view(activity, idName)).getText().toString();
    }

    protected static void type(Activity activity, String idName, String value) {
        ((TextView) view(activity, idName)).setText(value);
    }

    protected static void click(Activity activity, String idName) {
        view(activity, idName).performClick();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected ZCLoginActivity openLogin() throws Exception {
        ZCGameSdk.getInstance().login();
        ZCLoginActivity login = launchNext(ZCLoginActivity.class);
        idle();
        return login;
    }

    protected void idle() throws Exception {
        // the saved-accounts query runs on the disk thread and answers on the main thread
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Password login through the login screen up to the subaccount screen. */
    protected ZCSwitchSubaccountActivity loginToSubaccounts(String account, String password) throws Exception {
        ZCLoginActivity login = openLogin();
        type(login, "zc_login_account", account);
        type(login, "zc_login_pwd", password);
        click(login, "zc_login_btn");
        waitUntil(() -> UserInfo.getInstance().getUsername() != null);
        idle();
        return launchNext(ZCSwitchSubaccountActivity.class);
    }

    /** A whole login of the seeded demo account, picking its first subaccount: the game gets onZCLoginSuccess. */
    protected void loginDemo() throws Exception {
        ZCSwitchSubaccountActivity pick = loginToSubaccounts("demo01", "123456");
        android.support.v7.widget.RecyclerView list = view(pick, "zc_switch_subaccount_recycler");
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(Util.getIdByName(pick, "id", "zc_adapter_switch_subaccout_layout")).performClick();
        waitUntil(() -> !callbacks.isEmpty());
    }
}
