// Stand-in for the Alipay SDK's PayTask. The real payV2 blocks on Alipay's payment screen; here no payment is
// made and it answers at once: cancelled (resultStatus 6001), unless a test sets answerStatus.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /**
     * Test hook: the resultStatus the next payments answer (e.g. "9000" paid, "4000" failed). Null,
     * the default, answers "6001" (the user cancelled).
     */
    public static volatile String answerStatus = null;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        String status = answerStatus != null ? answerStatus : "6001";
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        // The real SDK's success result carries Alipay's signed response, not orderInfo.
        result.put("result", "9000".equals(status) ? orderInfo : "");
        result.put("memo", "6001".equals(status) ? "用户中途取消" : "");
        return result;
    }
}
