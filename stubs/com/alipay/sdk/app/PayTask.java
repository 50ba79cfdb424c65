/* Stand-in for the Alipay payment SDK, answering unpaid: every payment is cancelled by the user
   (resultStatus "6001") unless a test sets another answer.
   Test hooks: setTestResult(resultStatus, result), e.g. ("9000", the trade JSON) for a payment made;
   lastOrderInfo(), the order string the app last handed over to pay. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile String testResultStatus = "6001";
    private static volatile String testResult = "";
    private static volatile String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    /** Test hook: the answer of the next payments. */
    public static void setTestResult(String resultStatus, String result) {
        testResultStatus = resultStatus;
        testResult = result;
    }

    /** Test hook: the order string of the last payment asked for, or null. */
    public static String lastOrderInfo() {
        return lastOrderInfo;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        lastOrderInfo = orderInfo;
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", testResultStatus);
        answer.put("result", testResult);
        answer.put("memo", "6001".equals(testResultStatus) ? "cancelled by the user" : "");
        return answer;
    }
}
