package config.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer to an update check: the latest version, whether it must be installed, its
 * description and where to download its APK.
 */
public class UpdateInfo {

    public String versionName;
    public boolean forceUpdate;
    public String desc;
    public String downloadUrl;

    public UpdateInfo(String versionName, boolean forceUpdate, String desc, String downloadUrl) {
        this.versionName = versionName;
        this.forceUpdate = forceUpdate;
        this.desc = desc;
        this.downloadUrl = downloadUrl;
    }

    /**
     * Returns null when the text is not a JSON object or names no version.
     */
    public static UpdateInfo parse(String data) {
        // new JSONObject(null) would throw NullPointerException, which the catch below does not
        // handle.
        if (data == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(data);
            // A missing or empty versionName rejects the whole answer. Other fields take defaults:
            // forceUpdate false, desc and downloadUrl "".
            String versionName = json.optString("versionName", "");
            if (versionName.isEmpty()) {
                return null;
            }
            return new UpdateInfo(versionName,
                    json.optBoolean("forceUpdate", false),
                    json.optString("desc", ""),
                    json.optString("downloadUrl", ""));
        } catch (JSONException e) {
            // Malformed text, or an array such as "[]", ends up here.
            return null;
        }
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getDesc() {
        return desc;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public String toString() {
        return "UpdateInfo{versionName=" + versionName + ", forceUpdate=" + forceUpdate
                + ", desc=" + desc + ", downloadUrl=" + downloadUrl + '}';
    }
}
