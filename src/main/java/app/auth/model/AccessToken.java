/*
 * Holds a login token and its expiry value, both read from a JSON response body.
 */
package app.auth.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessToken {

    public String token;

    public int expiresIn;

    public AccessToken(String token, int expiresIn) {
        this.token = token;
        this.expiresIn = expiresIn;
    }

    /**
     * A missing key gives an empty token or an expiry of -1. Only a body that is not a JSON object
     * yields null, and VerifyApi.verify then reports nothing.
     */
    public static AccessToken parse(String data) {
        try {
            JSONObject json = new JSONObject(data);
            return new AccessToken(json.optString("accessToken", ""),
                    json.optInt("expires", -1)
            );
        } catch (JSONException e) {
            return null;
        }
    }

    public String getToken() {
        return token;
    }

    public int getExpiresIn() {
        return expiresIn;
    }
}
