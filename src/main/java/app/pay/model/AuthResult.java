package app.pay.model;

import android.text.TextUtils;

import java.util.Map;

/**
 * The map of an Alipay authorisation: as a pay result, plus the result_code ("200" = authorised)
 * read out of the result's "key=value&..." pairs.
 */
public class AuthResult extends AlipayResult {
    public String resultCode;

    /**
     * @param removeBrackets strip the quotes and braces Alipay may put around each value
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        super(rawResult);
        if (TextUtils.isEmpty(result)) {
            return;
        }
        for (String pair : result.split("&")) {
            if (pair.startsWith("result_code=")) {
                resultCode = pair.substring("result_code=".length());
                if (removeBrackets) {
                    resultCode = resultCode.replaceAll("^\"?\\{?|\\}?\"?$", "");
                }
            }
        }
    }

    public String getResultCode() {
        return resultCode;
    }
}
