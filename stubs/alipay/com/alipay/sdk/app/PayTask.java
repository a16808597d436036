/*
 * Stand-in for Alipay's client SDK class PayTask, which no package registry serves. It opens no
 * Alipay app and moves no money: a payment answers unpaid (resultStatus "6001", cancelled by the
 * user) unless a test's own call to setNextResultStatus says otherwise for the next payment.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String UNPAID = "6001";
    private static String nextResultStatus = UNPAID;

    public PayTask(Activity activity) {
    }

    /**
     * Answers the status set for this payment, then falls back to unpaid.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        // orderInfo is ignored, unlike Alipay's payV2, which pays that order.
        Map<String, String> result = new HashMap<String, String>();
        synchronized (PayTask.class) {
            result.put("resultStatus", nextResultStatus);
            nextResultStatus = UNPAID;
        }
        result.put("result", "");
        result.put("memo", "");
        return result;
    }

    /**
     * For tests: the status that the next payment answers with.
     */
    public static synchronized void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }
}
