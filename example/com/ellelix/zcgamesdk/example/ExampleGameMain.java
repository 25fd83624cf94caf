package com.ellelix.zcgamesdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ellelix.zcgamesdk.api.PluginApi;
import com.ellelix.zcgamesdk.stub.PlatformStandIn;
import com.ellelix.zcgamesdk.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs the example game under Robolectric against the platform stand-in (started in-process on a free port):
 * the game starts, the login screen opens, the demo account logs in and picks its first subaccount, and the game
 * buys an item, then backs out of the pay screen. A PNG of each SDK screen reached goes to target/example/, and
 * the game prints its callbacks. Run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleGameMain {

    @Test
    public void run() throws Exception {
        PlatformStandIn server = PlatformStandIn.start(0);
        try {
            PluginApi.setBaseUrl(server.baseUrl());
            ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();

            Activity login = open(1, "login");
            ((TextView) find(login, "zc_login_account")).setText("demo01");
            ((TextView) find(login, "zc_login_pwd")).setText("123456");
            find(login, "zc_login_btn").performClick();

            Activity subaccounts = open(2, "subaccounts");
            RecyclerView list = (RecyclerView) find(subaccounts, "zc_switch_subaccount_recycler");
            find(list.getChildAt(0), "zc_adapter_switch_subaccout_layout").performClick();
            settle();

            game.buyGems();
            Activity pay = open(3, "pay");
            pay.onBackPressed();
            settle();
        } finally {
            server.stop();
        }
    }

    /** Waits for the next screen the SDK starts, shows it and saves its picture. */
    private Activity open(int index, String name) throws Exception {
        Intent intent = null;
        for (int i = 0; i < 500 && intent == null; i++) {
            settle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError("the SDK opened no screen after " + (index - 1) + " screens");
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/example/" + index + "-" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[example] screen " + cls.getSimpleName() + " -> " + file);
        return activity;
    }

    private static View find(Activity activity, String id) {
        return activity.findViewById(Util.getIdByName(activity, "id", id));
    }

    private static View find(View root, String id) {
        return root.findViewById(Util.getIdByName(root.getContext(), "id", id));
    }

    /** Lets network answers (from OkHttp's threads) and posted work reach the main thread. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
