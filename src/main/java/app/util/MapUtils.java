package app.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON request bodies the server takes.
 */
public class MapUtils {

    /**
     * Takes keys and values in turn, e.g. buildMap("mobile", mobile, "vcode", vcode), and gives
     * the JSON object text {"mobile":..,"vcode":..}. A null value is sent as JSON null.
     */
    public static String buildMap(Object... keyValues) {
        if (keyValues.length % 2 != 0) {
            throw new IllegalArgumentException("keys and values must come in pairs");
        }
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                Object value = keyValues[i + 1];
                json.put(String.valueOf(keyValues[i]), value == null ? JSONObject.NULL : value);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json.toString();
    }
}
