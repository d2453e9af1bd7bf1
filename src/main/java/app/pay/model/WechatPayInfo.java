/*
 * Holds the payment parameters returned by the server for a WeChat pay request. The static parse
 * copies JSON keys into the nine fields, and the instance then exposes them through getters.
 */
package app.pay.model;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatPayInfo {
    public String orderInfo;
    public String packageName;
    public String appId;
    public String sign;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    /**
     * Kept as an int, so the parse reads a JSON number through optInt and falls back to 0.
     */
    public int timestamp;
    public String tradeNo;

    public WechatPayInfo(String orderInfo, String packageName, String appId, String sign, String partnerId, String prepayId, String nonceStr, int timestamp, String tradeNo) {
        this.orderInfo = orderInfo;
        this.packageName = packageName;
        this.appId = appId;
        this.sign = sign;
        this.partnerId = partnerId;
        this.prepayId = prepayId;
        this.nonceStr = nonceStr;
        this.timestamp = timestamp;
        this.tradeNo = tradeNo;
    }

    /**
     * The lower-case keys "appid", "partnerid", "prepayid" and "noncestr" feed the camel-case
     * fields, and "aidataTradeNo" feeds tradeNo. Every missing string becomes empty, "appid"
     * included, since optString without a fallback does the same. The method returns null only
     * when data is not a JSON object.
     */
    public static WechatPayInfo parse(String data) {
        try {
            JSONObject json = new JSONObject(data);
            return new WechatPayInfo(
                    json.optString("orderInfo", ""),
                    json.optString("package", ""),
                    json.optString("appid"),
                    json.optString("sign", ""),
                    json.optString("partnerid", ""),
                    json.optString("prepayid", ""),
                    json.optString("noncestr", ""),
                    json.optInt("timestamp", 0),
                    json.optString("aidataTradeNo", "")
            );
        } catch (JSONException e) {
            return null;
        }
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public String getAppId() {
        return appId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getSign() {
        return sign;
    }

    public int getTimestamp() {
        return timestamp;
    }

    @NonNull
    @Override
    public String toString() {

        return
                "";
    }
}
