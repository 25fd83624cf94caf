/*
 * Checks the rules the account screens rest on, calling them directly instead of through screens.
 * These are the signature HeaderInterceptor adds to a form POST, DateCompat's reading of second
 * and millisecond timestamps and of local days, and the permission check for an app targeting API
 * 22. The rest are the ZCSDKRepository saved-accounts store and how LoginRepository reports
 * success, server errors, network failures and cancellation. Callback results go as strings into
 * one list, so a single assertEquals checks both what happened and the order, e.g. "[complete,
 * failure:...]".
 */
package com.ellelix.zcgamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;
import android.support.v4.app.FragmentManager;

import com.ellelix.zcgamesdk.api.HeaderInterceptor;
import com.ellelix.zcgamesdk.api.PluginApi;
import com.ellelix.zcgamesdk.api.repository.LoginRepository;
import com.ellelix.zcgamesdk.ext.ContextExtKt;
import com.ellelix.zcgamesdk.minterface.ResultCallBack;
import com.ellelix.zcgamesdk.model.TokenBean;
import com.ellelix.zcgamesdk.model.data.LoggedUser;
import com.ellelix.zcgamesdk.model.data.ZCSDKRepository;
import com.ellelix.zcgamesdk.util.ApiCrypter;
import com.ellelix.zcgamesdk.util.DateCompat;
import com.ellelix.zcgamesdk.util.MD5Util;
import com.ellelix.zcgamesdk.widget.DialogLoading;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Call;

/** The rules the account screens rest on: request signing, second timestamps, the saved-accounts store, LoginRepository. */
public class RulesTest extends SdkTestBase {

    /**
     * Filled by the callbacks and read by the test thread inside waitUntil; the synchronized
     * wrapper keeps adds and reads consistent across threads.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Each callback appends exactly one entry; success records only the token type, or "null" when
     * there is no body object, which is how an empty JSON array shows up.
     */
    private final ResultCallBack<TokenBean> record = new ResultCallBack<TokenBean>() {
        public void onSuccess(TokenBean data) { events.add("success:" + (data == null ? null : data.getToken_type())); }
        public void onFailure(String msg) { events.add("failure:" + msg); }
        public void onComplete() { events.add("complete"); }
    };

    /** POSTs account/password to api/login through HeaderInterceptor; then is applied after signing. */
    private String login(FormBody body, Interceptor then) throws Exception {
        // HeaderInterceptor is added first, so it signs the request before the optional second
        // interceptor runs; that one sees the signed request and can alter it afterwards.
        OkHttpClient.Builder client = new OkHttpClient.Builder().addInterceptor(HeaderInterceptor.INSTANCE);
        if (then != null) {
            client.addInterceptor(then);
        }
        Request request = new Request.Builder().url(server.baseUrl() + "api/login").post(body).build();
        try (Response response = client.build().newCall(request).execute()) {
            // The result is the status code and body joined by a space, e.g. "200 {...}" or "401
            // {\"error\":...}"; try-with-resources closes the response.
            return response.code() + " " + response.body().string();
        }
    }

    @Test
    public void signatureCoversTheSortedParametersAndTheGameKey() throws Exception {
        String pwd = MD5Util.MD5("123456");
        // unsorted fields still verify: both sides sign the key-sorted pairs
        assertTrue(login(new FormBody.Builder().add("password", pwd).add("account", "demo01").build(), null)
                .startsWith("200 "));
        // a field changed after signing is refused
        Interceptor tamper = chain -> chain.proceed(chain.request().newBuilder()
                .post(new FormBody.Builder().add("account", "demo02").add("password", pwd).build()).build());
        // The tampering interceptor swaps the account to demo02 after signing, so the server's
        // check over the received fields no longer matches and it answers 401.
        assertEquals("401 {\"error\":\"签名错误\"}",
                login(new FormBody.Builder().add("account", "demo01").add("password", pwd).build(), tamper));
        // so is one signed with another key
        ZCProxy.mGameKey = "another-key";
        assertEquals("401 {\"error\":\"签名错误\"}",
                login(new FormBody.Builder().add("account", "demo01").add("password", pwd).build(), null));
    }

    @Test
    public void dateCompatReadsTenDigitsAsSeconds() {
        // getTime gives epoch seconds, which stay ten digits long until the year 2286.
        String now = DateCompat.getTime();
        assertEquals(10, now.length());
        assertEquals(DateCompat.getCurrentDateString("yyyy-MM-dd"), DateCompat.getDateString(now, "yyyy-MM-dd"));
        // 1700000000 as seconds and 1700000000000 as milliseconds must format to the same local
        // time, so getDateString tells the two apart by length.
        String expected = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1700000000000L));
        assertEquals(expected, DateCompat.getDateString("1700000000", "yyyy-MM-dd HH:mm:ss"));
        assertEquals(expected, DateCompat.getDateString("1700000000000", "yyyy-MM-dd HH:mm:ss"));
        assertEquals("", DateCompat.getDateString("", "yyyy-MM-dd"));
    }

    @Test
    public void friendlyTimesCountDaysInTheDeviceZone() {
        TimeZone saved = TimeZone.getDefault();
        long day = 86400000L, now = System.currentTimeMillis();
        // Example: with now % day at 36,000,000 ms (10:00 UTC), before is 23:59:59 UTC of the
        // previous day, in seconds.
        long before = (now - now % day) / 1000 - 1; // a second before the UTC midnight just past
        // a zone east of UTC in which that second and now fall on the same local day
        TimeZone.setDefault(new SimpleTimeZone((int) (day - now % day) / 2 + 1000, "East"));
        try {
            for (String s : new String[] {DateCompat.friendly_time1(before), DateCompat.friendly_time2("" + before),
                    DateCompat.friendly_timeA("" + before)}) {
                // The "yesterday" label would mean the day was counted in UTC, where the two
                // instants fall on different dates.
                assertFalse(s, s.startsWith("昨天"));
            }
        } finally {
            // Restored in finally because the default time zone is JVM-wide and would otherwise
            // leak into later tests.
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void legacyTargetCountsAnAppOpDenialAsNotGranted() {
        String perm = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // A target below 23 means install-time permissions, where a granted permission can still
        // be turned off through app ops.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.targetSdkVersion = 22;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perm);
        assertTrue(ContextExtKt.hasPermissions(game, perm));
        // the user revokes it: the checker answers with the app-op denial code
        shadowOf(game.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.permissionToOp(perm),
                Process.myUid(), game.getPackageName(), AppOpsManager.MODE_IGNORED);
        // With MODE_IGNORED set for the permission's op, hasPermissions must report false although
        // the permission stays granted.
        assertFalse(ContextExtKt.hasPermissions(game, perm));
    }

    @Test
    public void savedAccountsStoreInsertsUpdatesAndDeletes() {
        ZCSDKRepository.insertLoggedUser(new LoggedUser("old", "pw-old", "u1", "g", "app", "1700000000"));
        ZCSDKRepository.insertLoggedUser(new LoggedUser("new", "pw-new", "u2", "g", "app", "1700000100"));
        List<LoggedUser> users = ZCSDKRepository.queryLoggedUsers();
        // Queries return the most recently inserted or updated account first.
        assertEquals("new", users.get(0).getAccount());
        assertEquals("old", users.get(1).getAccount());
        // The stored password differs from the plain one and decryptPwd restores it, so rows hold
        // it only in encrypted form.
        assertFalse("pw-old".equals(users.get(1).getPwd()));
        assertEquals("pw-old", ApiCrypter.decryptPwd(users.get(1).getPwd()));
        // the preferences keep the latest login's password encrypted like the database
        assertEquals("pw-new", ApiCrypter.decryptPwd(game.getSharedPreferences("ky_accounts", Context.MODE_PRIVATE).getString("A_PASSWORD", null)));

        // the same user id updates its row (now newest) instead of adding one
        ZCSDKRepository.insertLoggedUser(new LoggedUser("old", "pw-changed", "u1", "g", "app", "1"));
        // The re-insert for u1 came last, so its row is first although its time value "1" is the
        // smallest.
        users = ZCSDKRepository.queryLoggedUsers();
        assertEquals(2, users.size());
        assertEquals("old", users.get(0).getAccount());
        assertEquals("pw-changed", ApiCrypter.decryptPwd(users.get(0).getPwd()));

        // deleteLoggedUserPwd, keyed by account, only blanks the password to ""; deleteUserItem,
        // keyed by user id, removes the row.
        ZCSDKRepository.deleteLoggedUserPwd("old");
        assertEquals("", ZCSDKRepository.queryLoggedUsers().get(0).getPwd());
        ZCSDKRepository.deleteUserItem("u2");
        users = ZCSDKRepository.queryLoggedUsers();
        assertEquals(1, users.size());
        assertEquals("u1", users.get(0).getUserid());
    }

    @Test
    public void loginRepositoryReportsErrorsAndClosesItsDialog() throws Exception {
        FragmentManager fm = game.getSupportFragmentManager();
        // The overload taking an activity shows the loading dialog and toasts the server's error;
        // the wrong password makes the server answer with an error message.
        LoginRepository.INSTANCE.anyCallbackNeedError(game,
                PluginApi.service().login("demo01", MD5Util.MD5("654321")), record);
        waitUntil(() -> events.size() == 2);
        // onComplete always comes before onFailure or onSuccess, so the dialog is closed by the
        // time the failure is reported.
        assertEquals("[complete, failure:账号或密码错误]", events.toString());
        assertEquals("账号或密码错误", lastToast());
        assertNull(fm.findFragmentByTag(DialogLoading.TAG));

        // dismiss = false keeps the dialog up for a follow-up call until closeDialog()
        events.clear();
        // Passing false keeps the loading dialog after a successful answer, so a follow-up request
        // can reuse it.
        LoginRepository.INSTANCE.anyCallbackNeedError(game,
                PluginApi.service().login("demo01", MD5Util.MD5("123456")), false, record);
        waitUntil(() -> events.size() == 2);
        assertEquals("[complete, success:Bearer]", events.toString());
        assertNotNull(fm.findFragmentByTag(DialogLoading.TAG));
        LoginRepository.INSTANCE.closeDialog();
        // The dialog's removal is a pending fragment transaction, so idle runs the main looper
        // before checking it is gone.
        idle();
        assertNull(fm.findFragmentByTag(DialogLoading.TAG));

        // no server to answer
        events.clear();
        // Nothing listens on loopback port 1, so the connection is refused; this overload takes no
        // activity and shows no dialog.
        PluginApi.setBaseUrl("http://127.0.0.1:1/");
        LoginRepository.INSTANCE.anyCallback(PluginApi.service().login("demo01", MD5Util.MD5("123456")), record);
        waitUntil(() -> events.size() == 2);
        // A connection failure is reported with the generic network-failure message, not the
        // exception text.
        assertEquals("[complete, failure:网络连接失败，请稍后重试。]", events.toString());

        // an error page that is no JSON fails the call; an empty JSON array as error body counts as success
        String[] page = {"<html>502 Bad Gateway</html>"};
        // Port 0 lets the system pick a free port; page is a one-element array so the handler
        // lambda reads the body the loop changes between rounds.
        HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        proxy.createContext("/", ex -> {
            byte[] bytes = page[0].getBytes("UTF-8");
            // Both rounds answer status 502; only the body differs.
            ex.sendResponseHeaders(502, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        proxy.start();
        PluginApi.setBaseUrl("http://127.0.0.1:" + proxy.getAddress().getPort() + "/");
        // The HTML body cannot be parsed and gives the network-failure message; after page[0]
        // becomes "[]", the same 502 counts as success with a null body.
        for (String expected : new String[]{"[complete, failure:网络连接失败，请稍后重试。]", "[complete, success:null]"}) {
            events.clear();
            LoginRepository.INSTANCE.anyCallback(PluginApi.service().login("demo01", MD5Util.MD5("123456")), record);
            waitUntil(() -> events.size() == 2);
            assertEquals(expected, events.toString());
            page[0] = "[]";
        }
        proxy.stop(0);
    }

    @Test
    public void cancellingTheLoadingDialogCancelsTheCall() throws Exception {
        Call<TokenBean> call = PluginApi.service().login("demo01", MD5Util.MD5("123456"));
        LoginRepository.INSTANCE.anyCallback(game, call, record);
        // Runs the pending transaction so the loading dialog fragment is attached and findable by
        // its tag.
        game.getSupportFragmentManager().executePendingTransactions();
        DialogLoading loading = (DialogLoading) game.getSupportFragmentManager().findFragmentByTag(DialogLoading.TAG);
        // what the dialog runs when the player cancels it
        loading.onCancel(loading.getDialog());
        assertTrue(call.isCanceled());
        // The sleep and idle give a late answer time to reach the main thread; the list staying
        // empty shows cancelling suppresses every callback, onComplete included.
        Thread.sleep(300);
        idle();
        assertEquals("[]", events.toString());
    }
}
