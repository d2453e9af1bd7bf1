/*
 * Two small helpers: a StringBuilder seeded with text, and a null-or-empty test.
 */
package common.util;

public class StringUtils {

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
