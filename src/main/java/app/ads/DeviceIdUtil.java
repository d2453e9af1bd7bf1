/*
 * Gathers identifiers for the device and for the current process. getDeviceId tries the encrypted
 * value cached in SharedPreferences, then three ways of reading the wlan0 MAC address. It writes
 * the first non-empty result back through storeDeviceId, so later calls can be answered from
 * storage. The other helpers read an IMEI by reflection, hash ANDROID_ID joined with the serial
 * number, and look up the process name by pid. Most lookup failures are caught and turned into
 * DEFAULT_DEVICE_ID, null or an empty string rather than thrown.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.io.util.FileUtils;
import app.util.CryptoUtils;
import app.util.PrefsUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.List;

public class DeviceIdUtil {
    public static final String HEX_BYTE_FORMAT = "";
    public static final String PREFS_NAME = "";
    public static final String PREF_KEY_ANDROID_ID = "";
    public static final String PREF_KEY_DEVICE_ID = "";
    public static final String DEFAULT_DEVICE_ID = "";

    public static String bytesToHex(byte[] bytes) {
        // Null or zero-length input gives null, which getWlanMacFromInterfaces treats as no
        // address.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte aByte : bytes) {
            sb.append(String.format(HEX_BYTE_FORMAT, aByte));
        }
        // 去掉最后一个分隔字符
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();

        // Stays DEFAULT_DEVICE_ID if no running process has this pid. A null ActivityManager or a
        // null process list also gives the default.
        String processName = DEFAULT_DEVICE_ID;

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        if (activityManager == null)
            return DEFAULT_DEVICE_ID;

        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null)
            return DEFAULT_DEVICE_ID;

        for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
                break;
            }
        }

        return processName;
    }

    public static String getImei(Context context, int slotId) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager == null)
                return DEFAULT_DEVICE_ID;

            // Looked up by reflection, so a missing method or an exception thrown inside the call
            // (wrapped by invoke) ends in the catch and returns DEFAULT_DEVICE_ID.
            Method method = manager.getClass().getMethod("getImei", int.class);
            Object imei = method.invoke(manager, slotId);
            if (imei == null)
                return DEFAULT_DEVICE_ID;

            return (String) imei;
        } catch (Exception e) {
            return DEFAULT_DEVICE_ID;
        }
    }

    public static String getDeviceId(Context context) {
        /*
         * 顺序：获取本地存储的deviceId、获取WiFi的mac地址、从文件获取wlan0的mac地址、从网络接口获取wlan0的mac地址;
         * 以上都为空，返回null
         */
        String deviceId = getStoredDeviceId(context);
        // Each step runs only while the result is still empty, so the first source that yields a
        // value wins.
        if (CryptoUtils.isEmpty(deviceId)) {
            deviceId = getWifiMacAddress(context);
        }
        if (CryptoUtils.isEmpty(deviceId)) {//文件系统
            deviceId = getWlanMacFromFile();
        }
        if (CryptoUtils.isEmpty(deviceId)) {//interface系统
            deviceId = getWlanMacFromInterfaces();
        }

        if (CryptoUtils.isEmpty(deviceId))
            return null;

        // Writes back even when the value came from storage, so it is encrypted again on every
        // call. The stored value then wins on the next call, so a later change of MAC address is
        // not picked up.
        storeDeviceId(context, deviceId);
        return deviceId;
    }

    public static String getWlanMacFromInterfaces() {
        try {
            Enumeration<NetworkInterface> interfaces
                    = NetworkInterface.getNetworkInterfaces();

            while (interfaces.hasMoreElements()) {
                NetworkInterface intf = interfaces.nextElement();
                // Only the interface whose display name is exactly wlan0 is used. If a wlan0 has
                // no hardware address, bytesToHex returns null and the loop goes on to later
                // interfaces.
                if (!"wlan0".equals(intf.getDisplayName())) {
                    continue;
                }
                byte[] hardwareAddress = intf.getHardwareAddress();
                String address = bytesToHex(hardwareAddress);
                if (address != null) {
                    if ("".equals(address)) {
                        return null;
                    }
                    return address;
                }
            }
        } catch (SocketException ex) {
        }

        // Reached when no wlan0 interface has an address, or when listing the interfaces throws
        // SocketException.
        return null;
    }


    public static String getStoredDeviceId(Context context) {
        try {
            SharedPreferences prefs
                    = PrefsUtil.getSharedPreferences(context, PREFS_NAME);
            // Any exception while reading or decrypting is caught, and an empty string is returned
            // instead.
            return CryptoUtils.aesDecrypt(prefs.getString(PREF_KEY_DEVICE_ID, ""), "");
        } catch (Exception e) {
            return "";
        }
    }

    public static String getWifiMacAddress(Context context) {
        WifiManager wifiManager = getSystemServiceOrNull(
                context.getApplicationContext(),
                Context.WIFI_SERVICE);

        if (wifiManager == null)
            return null;

        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null) {
            return null;
        }
        String macAddress = info.getMacAddress();
        // newer systems report this fixed placeholder instead of the real address
        if ("".equals(macAddress) || "02:00:00:00:00:00".equals(macAddress)) {
            return null;
        }
        return macAddress;
    }

    public static String getWlanMacFromFile() {
        // Reads the address exported under /sys for wlan0. A missing file or an IOException gives
        // null; otherwise the text is returned exactly as FileUtils.readText produces it.
        File wlan = new File("/sys/class/net/wlan0/address");
        if (!wlan.exists()) {
            return null;
        }
        String text;
        try {
            text = FileUtils.readText(wlan);
        } catch (IOException ex) {
            return null;
        }
        return text;
    }

    public static <T> T getSystemServiceOrNull(Context context,
                                               String serviceName) {
        // Unchecked cast: the type T is fixed by the caller's assignment, so a service of another
        // type fails at the caller with ClassCastException.
        T systemService = (T) context.getSystemService(serviceName);
        if (systemService == null) {
            systemService = (T) context.getSystemService(serviceName);
        }
        return systemService;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidDeviceId(Context context) {
        // StringBuilder appends a null ANDROID_ID as the text "null". The joined string is then
        // hashed, and if digestToHex throws, the unhashed string is returned.
        String deviceId = new StringBuilder()
                .append(Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID))
                .append(Build.SERIAL)
                .toString();

        try {
            deviceId = digestToHex(deviceId);
        } catch (Exception e) {//noops
        }
        return deviceId;
    }

    public static void storeDeviceId(Context context, String deviceId) {
        try {
            // Failures in encrypting or saving are swallowed, so getDeviceId still returns its
            // value even when nothing was persisted.
            SharedPreferences.Editor e = PrefsUtil.getSharedPreferences(context, PREFS_NAME).edit();
            String encrypt = CryptoUtils.aesEncrypt(deviceId, "");
            e.putString(PREF_KEY_DEVICE_ID, encrypt);
            e.apply();
        } catch (Exception e) {//noops
        }
    }

    public static String digestToHex(String content) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("");
        // getBytes uses the platform default charset, so for non-ASCII input the digest depends on
        // that charset.
        byte[] digested = messageDigest.digest(content.getBytes());
        StringBuilder builder = new StringBuilder();
        for (byte b : digested) {
            // Masking with 0xff turns a signed byte into 0..255 before formatting, and
            // single-digit results get a leading 0. For example, byte -1 gives ff and byte 10
            // gives 0a.
            String hex = Integer.toHexString(b & 0xff);
            if (hex.length() < 2) {
                builder.append(0);
            }
            builder.append(hex);
        }
        return builder.toString();
    }
}
