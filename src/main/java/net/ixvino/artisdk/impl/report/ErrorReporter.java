/*
 * Builds a report from an error message with a local timestamp and the once-per-process
 * environment block, and posts it at once through the base class.
 */
package net.ixvino.artisdk.impl.report;

import android.content.Context;

import net.ixvino.artisdk.impl.util.FormatUtil;
import net.ixvino.artisdk.impl.util.Logger;

public class ErrorReporter extends BaseReporter {
    private static final String TAG =
            "HDK:: " + ErrorReporter.class.getSimpleName();

    public ErrorReporter(Context context) {
        super(context);
    }

    /**
     * The timestamp shows day/month/year and the time to milliseconds. A null message skips the
     * header and timestamp and leaves only the environment info, which may be "".
     */
    private String buildErrorReport(String errorMsg) {
        StringBuilder sb = new StringBuilder();
        if (errorMsg != null) {
            sb.append("\n").append("\n").append("ERROR:").append("\n");
            sb.append("Error occurrence time: ");
            sb.append(FormatUtil.formatTime(System.currentTimeMillis(), "dd/MM/yyyy HH:mm:ss.SSS"));
            sb.append("\n");
            sb.append(errorMsg);
        }
        sb.append(buildEnvironmentInfo());
        return sb.toString();
    }

    /**
     * Failures are logged, never thrown; the success log runs even when the send failed, because
     * sendReport handles its own errors.
     */
    public void sendError(String errorMsg) {
        try {
            String report = buildErrorReport(errorMsg);
            sendReport(report);

            Logger.error(TAG, "\nError sent to server:\n" + errorMsg);
        } catch (Exception e) {
            Logger.error(TAG, "sendErrorReport FAILED with exception:\n", e);
        }
    }
}
