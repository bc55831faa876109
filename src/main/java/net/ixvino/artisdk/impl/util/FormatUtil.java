/*
 * Small stateless string helpers: time formatting, cutting a string from a marker, and a test for
 * null or empty.
 */
package net.ixvino.artisdk.impl.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FormatUtil {
    private static final String TAG = "HDK:: " + FormatUtil.class.getSimpleName();

    public static String formatTime(long timeMillis, String pattern) {
        // A new formatter is made on each call and uses the default locale and time zone.
        final SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return sdf.format(calendar.getTime());
    }

    /**
     * Keeps the marker itself, so "a=b&c" cut at "&" gives "&c"; with no match the whole string
     * comes back. str must not be null.
     */
    public static String substringFrom(String str, String from) {
        final int idxFrom = str.indexOf(from);
        if (idxFrom >= 0) {
            return str.substring(idxFrom);
        } else {
            return str;
        }
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() <= 0;
    }
}
