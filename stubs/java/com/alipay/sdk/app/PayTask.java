// Stand-in for the Alipay SDK's PayTask. The real payV2 blocks on Alipay's payment screen; here no payment is
// made and it answers at once: cancelled (resultStatus 6001), unless a test sets answerStatus.
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /**
     * Test hook: the resultStatus the next payments answer (e.g. "9000" paid, "4000" failed). Null,
     * the default, answers "6001" (the user cancelled).
     */
    public static volatile String answerStatus = null;

    static final String STATUS_PAID = "9000";
    static final String STATUS_CANCELLED = "6001";
    static final String STATUS_BAD_ORDER = "4001";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        String status;
        if (TextUtils.isEmpty(orderInfo)) {
            status = STATUS_BAD_ORDER;
        } else {
            String answer = answerStatus;
            status = answer != null ? answer : STATUS_CANCELLED;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", STATUS_PAID.equals(status) ? paidResult(orderInfo) : "");
        result.put("memo", memoOf(status));
        return result;
    }

    /** The response Alipay gives for a paid order: the order's own trade number and amount. */
    private static String paidResult(String orderInfo) {
        Map<String, String> params = parseOrderInfo(orderInfo);
        try {
            JSONObject response = new JSONObject();
            response.put("code", "10000");
            response.put("msg", "Success");
            response.put("app_id", params.get("app_id"));
            String biz = params.get("biz_content");
            if (biz != null) {
                try {
                    JSONObject content = new JSONObject(biz);
                    response.put("out_trade_no", content.optString("out_trade_no"));
                    response.put("total_amount", content.optString("total_amount"));
                } catch (JSONException ignored) {
                    // not a JSON biz_content: the response names no trade
                }
            }
            response.put("charset", params.get("charset"));
            JSONObject result = new JSONObject();
            result.put("alipay_trade_app_pay_response", response);
            result.put("sign_type", params.get("sign_type"));
            return result.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    private static Map<String, String> parseOrderInfo(String orderInfo) {
        Map<String, String> params = new HashMap<>();
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
                // keep the raw value
            }
            params.put(pair.substring(0, eq), value);
        }
        return params;
    }

    private static String memoOf(String status) {
        switch (status) {
            case "9000":
                return "处理成功";
            case "8000":
                return "正在处理中";
            case "4000":
                return "订单支付失败";
            case "4001":
                return "订单参数错误";
            case "5000":
                return "重复请求";
            case "6001":
                return "用户中途取消";
            case "6002":
                return "网络连接出错";
            default:
                return "支付结果未知";
        }
    }
}
