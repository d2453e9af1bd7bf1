package app.util;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Names the phone's own system (the vendor ROM over Android), for feedback.
 */
public class DeviceUtils {
    public static final String DEFAULT_OS = "Android";

    /** Vendor ROM version properties and the name each ROM goes by. */
    public static final String[][] ROM_PROPS = {
            {"ro.miui.ui.version.name", "MIUI"},
            {"ro.build.version.emui", ""},
            {"ro.build.version.magic", ""},
            {"ro.build.version.opporom", "ColorOS"},
            {"ro.vivo.os.build.display.id", ""},
            {"ro.flyme.version.id", ""},
            {"ro.build.version.oneui", "One UI"},
    };

    public static volatile DeviceUtils instance;

    public static DeviceUtils getInstance() {
        if (instance == null) {
            synchronized (DeviceUtils.class) {
                if (instance == null) {
                    instance = new DeviceUtils();
                }
            }
        }
        return instance;
    }

    /**
     * The first vendor ROM property that is set (e.g. "MIUI V12", "EmotionUI_10.0.0"), else the
     * build's display id, else "Android".
     */
    public String getOs() {
        for (String[] prop : ROM_PROPS) {
            String value = getSystemProperty(prop[0]);
            if (!TextUtils.isEmpty(value)) {
                return TextUtils.isEmpty(prop[1]) ? value : prop[1] + " " + value;
            }
        }
        if (!TextUtils.isEmpty(Build.DISPLAY)) {
            return Build.DISPLAY;
        }
        return DEFAULT_OS;
    }

    /** android.os.SystemProperties is hidden, so it is reached by reflection; "" when unset. */
    public static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
