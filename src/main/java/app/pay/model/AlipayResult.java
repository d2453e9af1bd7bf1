package app.pay.model;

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
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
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
