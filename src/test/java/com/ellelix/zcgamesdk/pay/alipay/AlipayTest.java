/*
 * Checks how Alipay.handleResult maps a result map's resultStatus to callbacks. Each callback is
 * recorded as text in one list, in call order. A null entry in statuses stands for a map with no
 * resultStatus key.
 */
package com.ellelix.zcgamesdk.pay.alipay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AlipayTest {

    @Test
    public void resultStatusMapsToItsCallback() {
        final List<String> events = new ArrayList<>();
        Alipay alipay = new Alipay(null, "order", new Alipay.AlipayResultCallBack() {
            public void onSuccess() { events.add("success"); }
            public void onDealing() { events.add("dealing"); }
            public void onError(int error) { events.add("error" + error); }
            public void onCancel() { events.add("cancel"); }
            public void onComplete() { events.add("complete"); }
        });
        String[] statuses = {"9000", "8000", "6001", "6002", "4000", "abc", null, "5000"};
        for (String status : statuses) {
            Map<String, String> result = status == null ? Collections.<String, String>emptyMap()
                    : Collections.singletonMap("resultStatus", status);
            alipay.handleResult(result);
        }
        // Each status gives one outcome followed by complete: 9000 success, 8000 dealing, 6001
        // cancel, 6002 error3, 4000 error2, both "abc" and the missing key error1, and 5000
        // error5000.
        assertEquals("[success, complete, dealing, complete, cancel, complete, error3, complete, error2, complete, "
                + "error1, complete, error1, complete, error5000, complete]", events.toString());
    }
}
