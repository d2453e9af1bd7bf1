package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Key prefix of the ad counters (launch times, show times, prompt shown): today's date, so each
 * counter starts again from 0 every day.
 */
public class PrefixUtil {

    public static String getPrefix() {
        return new SimpleDateFormat("yyyyMMdd_", Locale.US).format(new Date());
    }
}
