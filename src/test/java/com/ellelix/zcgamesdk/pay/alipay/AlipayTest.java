package com.ellelix.zcgamesdk.pay.alipay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AlipayTest {

    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private Alipay alipay(Activity activity) {
        return new Alipay(activity, "order", new Alipay.AlipayResultCallBack() {
            public void onSuccess() { events.add("success"); }
            public void onDealing() { events.add("dealing"); }
            public void onError(int error) { events.add("error" + error); }
            public void onCancel() { events.add("cancel"); }
            public void onComplete() { events.add("complete"); }
        });
    }

    @Test
    public void doPayReportsTheUnpaidAnswerOnTheMainThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        alipay(activity).doPay();
        for (int i = 0; i < 200 && events.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[cancel, complete]", events.toString());
    }

    @Test
    public void resultStatusMapsToItsCallback() {
        Alipay alipay = alipay(null);
        String[] statuses = {"9000", "8000", "6001", "6002", "4000", "abc", null, "5000"};
        for (String status : statuses) {
            Map<String, String> result = status == null ? Collections.<String, String>emptyMap()
                    : Collections.singletonMap("resultStatus", status);
            alipay.handleResult(result);
        }
        assertEquals("[success, complete, dealing, complete, cancel, complete, error3, complete, error2, complete, "
                + "error1, complete, error1, complete, error5000, complete]", events.toString());
    }
}
