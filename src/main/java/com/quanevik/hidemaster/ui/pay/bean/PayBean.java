/*
 * Holds a payment request (access token, channel, client IP and purchase items) and serializes it
 * to JSON. Each PayItemsBean becomes its own small JSON string holding pid and type; toJson puts
 * the array of those strings under "items", while List2Str joins the same strings with commas.
 */
package com.quanevik.hidemaster.ui.pay.bean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayBean {
    public String accessToken;
    public int channel;
    public String ip;
    public List<PayItemsBean> items;

    public PayBean(String accessToken, int channel, String ip, List<PayItemsBean> items) {
        this.accessToken = accessToken;
        this.channel = channel;
        this.ip = ip;
        this.items = items;
    }

    public static String List2Str(List<PayItemsBean> list) {
        String strArray[] = List2StringArray(list);
        // A null or empty list yields ""; two items give "{...},{...}" with no brackets around
        // them.
        if (strArray.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strArray.length; i++) {
            if (i == 0) {
                sb.append(strArray[i]);
            } else {
                sb.append(",").append(strArray[i]);
            }
        }
        return sb.toString();
    }

    public static String[] List2StringArray(List<PayItemsBean> list) {
        if (null == list || list.size() == 0) {
            return new String[]{};
        }
        String strArray[] = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // A null element becomes "" at its position instead of being skipped, so the array
            // length always equals the list size.
            strArray[i] = Object2String(list.get(i));
        }
        return strArray;
    }

    public static String Object2String(PayItemsBean item) {
        if (item == null) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // putOpt skips a key whose value is null, so if getPid or getType returns null that
            // key is left out rather than written as null.
            jsonObject.putOpt("pid", item.getPid()).putOpt("type", item.getType());
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getChannel() {
        return channel;
    }

    public String getIp() {
        return ip;
    }

    public List<PayItemsBean> getItems() {
        return items;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setItems(List<PayItemsBean> items) {
        this.items = items;
    }

    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            // putOpt also drops a null accessToken or ip; any JSONException makes the whole result
            // "" rather than a partial object.
            jsonObject.putOpt("accessToken", accessToken)
                    .putOpt("channel", channel)
                    .putOpt("ip", ip)
                    .putOpt("items", List2StringArray(items));
            return jsonObject.toString();
        } catch (JSONException e) {
            return "";
        }

    }
}
