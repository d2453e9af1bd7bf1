package app.pay.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * The map of an Alipay authorisation: resultStatus, result and memo. The result string is
 * "key=value" pairs joined by "&"; its result_code ("200" = authorised) is read out of it.
 */
public class AuthResult {
    public String resultStatus;
    public String result;
    public String memo;
    public String resultCode;

    /**
     * @param removeBrackets strip the "{" and "}" Alipay may put around each value
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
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
        if (!TextUtils.isEmpty(result)) {
            for (String pair : result.split("&")) {
                if (pair.startsWith("result_code=")) {
                    resultCode = getValue("result_code=", pair, removeBrackets);
                }
            }
        }
    }

    private static String getValue(String header, String data, boolean removeBrackets) {
        String value = data.substring(header.length());
        if (removeBrackets) {
            if (value.startsWith("\"")) {
                value = value.substring(1);
            }
            if (value.startsWith("{")) {
                value = value.substring(1);
            }
            if (value.endsWith("\"")) {
                value = value.substring(0, value.length() - 1);
            }
            if (value.endsWith("}")) {
                value = value.substring(0, value.length() - 1);
            }
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getResultCode() {
        return resultCode;
    }

    @NonNull
    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
