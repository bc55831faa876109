/*
 * Base for reporters that turn text into error reports and post them. buildEnvironmentInfo appends
 * device, app and SDK facts only on its first call in the process, because the flag it sets is
 * static and shared by every reporter instance. sendReport posts the URL-encoded report together
 * with the device UUID and the site key, and logs a failure instead of throwing.
 */
package net.ixvino.artisdk.impl.report;

import android.content.Context;

import net.ixvino.artisdk.impl.core.ArtiSdk;
import net.ixvino.artisdk.impl.deviceid.UuidProvider;
import net.ixvino.artisdk.impl.device.DeviceInfo;
import net.ixvino.artisdk.impl.util.HttpUtils;
import net.ixvino.artisdk.impl.util.Logger;

import java.net.URLEncoder;

public class BaseReporter {
    private static final String TAG =
            "HDK:: " + BaseReporter.class.getSimpleName();
    /**
     * Static, so the environment block is produced at most once per process, across CrashReporter,
     * ErrorReporter and any other subclass.
     */
    private static boolean envInfoSent = false;

    private Context context;
    private DeviceInfo deviceInfo;

    public BaseReporter(Context context) {
        setContext(context);
        // If DeviceInfo fails, deviceInfo stays null; buildEnvironmentInfo's catch then turns the
        // resulting exception into report text.
        try {
            this.deviceInfo = new DeviceInfo(this.context);
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        }
    }

    /**
     * Returns "" on every call after the first. If building fails partway, the lines already built
     * stay and the exception message is appended.
     */
    protected String buildEnvironmentInfo() {
        StringBuilder sb = new StringBuilder();
        if (!envInfoSent) {
            try {
                sb.append("\nEnvironment Info:\n");
                sb.append("UUID: ");
                sb.append(UuidProvider.getUuid(context));
                sb.append("\n");
                sb.append("HDK Version: ");
                sb.append(deviceInfo.getAppVersionName());
                sb.append("\n");
                sb.append("HDK Build: ");
                sb.append(deviceInfo.getAppVersionCode());
                sb.append("\n");
                sb.append("Device Model: ");
                sb.append(deviceInfo.getDeviceModel());
                sb.append("\n");
                sb.append("Android OS Version: ");
                sb.append(deviceInfo.getOsVersion());
                sb.append("\n");
                sb.append("Network Type: ");
                sb.append(deviceInfo.getNetworkType());
                sb.append("\n");
                sb.append("Is Rooted: ");
                sb.append(deviceInfo.isRooted());
                sb.append("\n");
                sb.append("Site Key: ");
                sb.append(ArtiSdk.getInstance().getSiteKey());
                sb.append("\n");
            } catch (Exception e) {
                Logger.error(TAG, "", e);
                sb.append(e.getMessage());
            }
        }
        // Set even when building failed, so a failed first attempt is not retried.
        envInfoSent = true;
        return sb.toString();
    }

    protected void setContext(Context context) {
        this.context = context;
    }

    /**
     * The report is URL-encoded as UTF-8 so that newlines and symbols in stack traces travel as
     * one form value; the UUID and site key are added without encoding.
     */
    protected void sendReport(String report) {
        try {
            String urlPath = "https://log.reports.example/monitor/";
            String params = "uuid=" + UuidProvider.getUuid(context)
                    + "&siteKey=" + ArtiSdk.getInstance().getSiteKey()
                    + "&messageType=error" + "&messageValue=" + URLEncoder.encode(report, "UTF-8");
            String method = "POST";
            HttpUtils.sendRequest(urlPath, params, method);
            Logger.error(TAG, "sendReport: " + report);
        } catch (Exception e) {
            Logger.error(TAG, "sendReport FAILED with exception:\n", e);
        }
    }

    protected Context getContext() {
        return context;
    }
}
