// Stand-in for the Alipay SDK's com.alipay.sdk.app.AuthTask (a payment service that can't be had
// here). It answers "not paid": resultStatus 6001 (the user cancelled) with an empty result, unless
// a test's own call set another answer with setNextAnswer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    private static Map<String, String> nextAnswer;

    public AuthTask(Activity activity) {
    }

    /** Sets the answer of the next authV2 call (for a test); null goes back to "cancelled". */
    public static synchronized void setNextAnswer(Map<String, String> answer) {
        nextAnswer = answer;
    }

    /**
     * Ignores both arguments and shows nothing, unlike Alipay's, which opens authorization.
     */
    public synchronized Map<String, String> authV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer = nextAnswer;
        nextAnswer = null;
        if (answer != null) {
            return new HashMap<>(answer);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户取消");
        result.put("result", "");
        return result;
    }
}
