/*
 * Wraps android.util.Log so that each call first asks ArtiSdk's singleton whether logging is
 * enabled. When it is, the value returned by Log comes back; when it is not, nothing is written
 * and -1 is returned.
 */
package net.ixvino.artisdk.impl.util;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import net.ixvino.artisdk.impl.core.ArtiSdk;

/**
 * Static utility class that encapsulates the Android logging functions into a central point.
 */
public class Logger {

    public static int debug(String tag, String msg) {
        if (ArtiSdk.getInstance().isLoggingEnabled()) {
            return Log.d(tag, msg);
        }
        return -1;
    }

    public static int debug(String tag, String msg, Throwable tr) {
        if (ArtiSdk.getInstance().isLoggingEnabled()) {
            return Log.d(tag, msg, tr);
        }
        return -1;
    }

    /**
     * Logs only the child count, as in "layout contains 3 children"; it goes through debug, so it
     * is silent when logging is off.
     */
    public static void debug(String tag, ViewGroup parent, String msg) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
        }
        debug(tag, msg + " contains " + count + " children");
    }

    public static int error(String tag, String msg) {
        if (ArtiSdk.getInstance().isLoggingEnabled()) {
            return Log.e(tag, msg);
        }
        return -1;
    }

    public static int error(String tag, String msg, Throwable tr) {
        if (ArtiSdk.getInstance().isLoggingEnabled()) {
            return Log.e(tag, msg, tr);
        }
        return -1;
    }

}
