// Stand-in for the Alipay SDK's (com.alipay.sdk.app) PayTask: billing is not reachable, so payV2
// always answers unpaid (resultStatus "6001", the user left the payment). Only a test's own call
// to setNextResultForTest gives the next payV2 another answer; no app code calls it.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> nextResult;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        synchronized (PayTask.class) {
            if (nextResult != null) {
                Map<String, String> result = nextResult;
                nextResult = null;
                return result;
            }
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }

    // For tests only: the answer of the next payV2 call.
    public static void setNextResultForTest(Map<String, String> result) {
        synchronized (PayTask.class) {
            nextResult = new HashMap<>(result);
        }
    }
}
