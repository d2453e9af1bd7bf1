/*
 * Provides string encryption helpers built on Triple DES and AES, plus hex-encoded hash digests.
 * The encrypt methods turn UTF-8 text into cipher bytes and return them as Base64 text; the
 * decrypt methods Base64-decode their input and rebuild a string from the plaintext bytes in the
 * platform default charset. Keys are the raw bytes of the key string, so its byte length must suit
 * the cipher. md5 and sha1 hash through digest, which hex-encodes the result with bytesToHex.
 */
package app.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    public static final String EMPTY_STRING = "";
    public static final String DESEDE_TRANSFORMATION = "DESede/ECB/PKCS5Padding";
    public static final String DESEDE_ALGORITHM = "DESede";

    public static final String AES_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    public static final String AES_ALGORITHM = "AES";

    public static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Each byte becomes two lowercase hex digits, high nibble first; the mask after the
            // unsigned shift drops the sign bits, so byte -1 (0xff) gives index 15 twice, "ff".
            sb.append(HEX_CHARS[(b >>> 4) & 0x0f]);
            sb.append(HEX_CHARS[b & 0x0f]);
        }
        return sb.toString();
    }

    public static String desDecrypt(String source, String key) throws Exception {
        // Null or empty input or key yields "" rather than an exception.
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(key)) {
            return EMPTY_STRING;
        }
        // The key string's bytes must have a length DESede accepts, typically 24, or init throws.
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), DESEDE_ALGORITHM);
        Cipher cipher = Cipher.getInstance(DESEDE_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
        byte[] output = cipher.doFinal(Base64.decode(source, Base64.DEFAULT));
        return new String(output);
    }

    public static String aesDecrypt(String source, String key) throws Exception {
        // Unlike the DES pair, the AES methods return null, not "", when their guard trips; here
        // only the key is checked.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), AES_ALGORITHM);
        // CBC needs a 16-byte IV, and the IV is the key's own bytes, so the key string must encode
        // to exactly 16 bytes; a 24- or 32-byte key is accepted by SecretKeySpec but rejected by
        // init.
        IvParameterSpec iv = new IvParameterSpec(key.getBytes());
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, iv);
        byte[] output = cipher.doFinal(Base64.decode(source, Base64.DEFAULT));
        return new String(output);
    }

    public static String desEncrypt(String source, String key) throws Exception {
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(key)) {
            return EMPTY_STRING;
        }
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), DESEDE_ALGORITHM);
        Cipher cipher = Cipher.getInstance(DESEDE_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
        byte[] bytes = cipher.doFinal(source.getBytes(StandardCharsets.UTF_8));
        // Base64.DEFAULT wraps lines at 76 characters and adds a trailing newline, so the result
        // can contain newlines; decoding with DEFAULT accepts them.
        return new String(Base64.encode(bytes, Base64.DEFAULT));
    }

    public static String aesEncrypt(String source, String key) throws Exception {
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(key)) {
            return null;
        }
        Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), AES_ALGORITHM);
        IvParameterSpec iv = new IvParameterSpec(key.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, iv);
        byte[] output = cipher.doFinal(source.getBytes(StandardCharsets.UTF_8));
        return new String(Base64.encode(output, Base64.DEFAULT));
    }


    /**
     *NULL判断相等
     *
     * @param a CharSequence
     * @param b CharSequence
     * @return 是否相等
     */
    public static boolean equalsSafe(CharSequence a, CharSequence b) {
        // Returns false whenever a is null, even if b is null too; otherwise it relies on
        // a.equals, so a String and a StringBuilder with the same text compare false.
        return a != null && a.equals(b);
    }

    /**
     * An unknown algorithm name is logged and yields "", the same result md5 and sha1 give for
     * empty input, so callers cannot tell the two apart.
     */
    public static String digest(byte[] data, String algorithm) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            return bytesToHex(md.digest(data));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String md5(String s) {
        if (isEmpty(s)) {
            return "";
        }
        // getBytes here uses the platform default charset rather than the explicit UTF-8 of the
        // encrypt methods.
        return digest(s.getBytes(), "MD5");
    }

    public static String sha1(String s) {
        if (isEmpty(s)) {
            return "";
        }
        return digest(s.getBytes(), "SHA-1");
    }

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }
}
