package app.pay.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * The map Alipay's payV2 returns: resultStatus ("9000" paid, "6001" cancelled, others failed),
 * result and memo.
 */
public class AlipayResult {
    public String resultStatus;
    public String result;
    public String memo;

    public AlipayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
