/*
 * Holds one payment order as read from a server JSON object. The static parse maps JSON keys onto
 * the thirteen constructor arguments, and the instance then exposes them through getters. Times
 * are kept as long values and amounts and statuses as int.
 */
package app.pay.model;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderBean {

    public int orderId;
    public int userId;
    public String tradeNo;
    public int channel;
    public String chnTradeNo;
    public int totalAmount;
    public int itemCount;
    public String timeout;
    public String ipAddress;
    public int orderStatus;
    public int status;
    public long createTime;
    public long updateTime;

    /**
     * The arguments are positional and match the field order. Any change here must be mirrored in
     * parse, where neighbouring ints such as orderStatus and status are easy to swap.
     */
    public OrderBean(int orderId, int userId, String tradeNo, int channel, String chnTradeNo, int totalAmount, int itemCount, String timeout, String ipAddress, int orderStatus, int status, long createTime, long updateTime) {
        this.orderId = orderId;
        this.userId = userId;
        this.tradeNo = tradeNo;
        this.channel = channel;
        this.chnTradeNo = chnTradeNo;
        this.totalAmount = totalAmount;
        this.itemCount = itemCount;
        this.timeout = timeout;
        this.ipAddress = ipAddress;
        this.orderStatus = orderStatus;
        this.status = status;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }

    /**
     * The JSON keys "id" and "uid" fill orderId and userId. A missing int or long key becomes 0,
     * and a missing string key becomes an empty string, including tradeNo, which uses optString
     * without a fallback. The method returns null only when data is not a JSON object.
     */
    public static OrderBean parse(String data) {
        try {
            JSONObject json = new JSONObject(data);
            return new OrderBean(
                    json.optInt("id", 0),
                    json.optInt("uid", 0),
                    json.optString("tradeNo"),
                    json.optInt("channel", 0),
                    json.optString("chnTradeNo", ""),
                    json.optInt("totalAmount", 0),
                    json.optInt("itemCount", 0),
                    json.optString("timeout", ""),
                    json.optString("ipAddress", ""),
                    json.optInt("orderStatus", 0),
                    json.optInt("status", 0),
                    json.optLong("createTime", 0L),
                    json.optLong("updateTime", 0L)
            );
        } catch (JSONException e) {
            return null;
        }
    }

    public int getChannel() {
        return channel;
    }

    public String getChnTradeNo() {
        return chnTradeNo;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getOrderId() {
        return orderId;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getItemCount() {
        return itemCount;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public int getStatus() {
        return status;
    }

    public String getTimeout() {
        return timeout;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public int getUserId() {
        return userId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    @NonNull
    @Override
    public String toString() {
        return "";
    }

}
