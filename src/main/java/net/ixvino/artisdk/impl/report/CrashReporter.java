/*
 * Installs itself as the process-wide uncaught exception handler when constructed, and keeps the
 * previous handler. On a crash it writes the stack trace and the environment info to the
 * preference store instead of sending them, then passes the crash on to the previous handler.
 * sendSavedReports posts any stored report and then clears the store.
 */
package net.ixvino.artisdk.impl.report;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

import net.ixvino.artisdk.impl.util.Logger;
import net.ixvino.artisdk.impl.util.PreferenceStore;

public class CrashReporter extends BaseReporter implements Thread.UncaughtExceptionHandler {
    private static final String TAG =
            "HDK:: " + CrashReporter.class.getSimpleName();

    /**
     * Captured before this instance replaces it, so crashes still reach the earlier handler; may
     * be null.
     */
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;

    public CrashReporter(Context context) {
        super(context);
        this.defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    private void saveReport(String report) {
        PreferenceStore.getInstance(getContext()).setUncaughtExceptionReport(report);
    }

    /**
     * A null throwable gives only the environment block, which is itself empty once it has been
     * built in this process.
     */
    public String buildCrashReport(Throwable e) {
        StringBuilder sb = new StringBuilder();
        if (e != null) {
            StringWriter stackTrace = new StringWriter();
            e.printStackTrace(new PrintWriter(stackTrace));
            sb.append("\n").append("\n").append("CRASH:").append("\n");
            sb.append(stackTrace.toString());
        }
        sb.append(buildEnvironmentInfo());
        return sb.toString();
    }

    public void sendSavedReports() {
        try {
            String savedReport = PreferenceStore.getInstance(getContext()).getUncaughtExceptionReport();
            if (savedReport != null) {
                sendReport(savedReport);
            }
            // Cleared even when nothing was stored; sendReport catches its own failures, so the
            // stored report is cleared even when the send fails.
            PreferenceStore.getInstance(getContext()).clearUncaughtExceptionReport();
        } catch (Exception e) {
            Logger.error(TAG, "sendSavedUncaughtExceptionReport FAILED with exception:\n", e);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try {
            if (e != null) {
                Logger.error(TAG, "Uncaught Exception:\n", e);
            }

            String report = buildCrashReport(e);
            saveReport(report);
        } catch (Exception f) {
            Logger.error(TAG, "Failed to handle uncaught exception:\n", f);
        } finally {
            // Runs whether or not saving succeeded, so the earlier handler still receives every
            // crash.
            if (this.defaultExceptionHandler != null) {
                this.defaultExceptionHandler.uncaughtException(thread, e);
            }
        }
    }
}
