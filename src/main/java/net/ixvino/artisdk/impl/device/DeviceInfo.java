/*
 * Reads facts about the device and the host app for report text: OS release, the build's device
 * name, the kind of active network, the app's version name and code, and whether a file named su
 * exists in any of a fixed set of directories. Each string getter passes its result through
 * valueOrNA, so callers get "NA" instead of null or an empty string. The only state is the Context
 * given at construction, which is used for system services and package lookups.
 */
package net.ixvino.artisdk.impl.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;

import net.ixvino.artisdk.impl.util.Logger;

public class DeviceInfo {
    private static final String TAG =
            "HDK:: " + DeviceInfo.class.getSimpleName();

    private final Context context;
    /**
     * Fetched once in the constructor; getNetworkType looks up its own TelephonyManager instead of
     * using this field.
     */
    private final TelephonyManager telephonyManager;

    public DeviceInfo(Context context) {
        this.context = context;
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Turns spaces into underscores, so "Cellular - 2G" becomes "Cellular_-_2G"; null passes
     * through for valueOrNA to handle.
     */
    private String replaceSpaces(String str) {
        if (str != null && str.indexOf(" ") > 0) {
            str = str.replaceAll(" ", "_");
        }
        return str;
    }

    /**
     * Maps null or "" to "NA"; any other string is returned as is.
     */
    private String valueOrNA(String str) {
        return (str == null || str.length() == 0) ? "NA" : str;
    }

    public String getOsVersion() {
        return valueOrNA(Build.VERSION.RELEASE);
    }

    /**
     * Looks for an entry named su in each listed directory and stops at the first hit; false means
     * none of the eight paths exist.
     */
    public boolean isRooted() {
        boolean rootedDevice = false;
        String[] paths = {"/sbin/", "/system/bin/", "/system/xbin/", "/system/sd/xbin/",
                "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/"};
        for (String path : paths) {
            File f = new File(path + "su");
            if (f.exists()) {
                rootedDevice = true;
                break;
            }
        }
        return rootedDevice;
    }

    public String getDeviceModel() {
        return valueOrNA(Build.DEVICE);
    }

    /**
     * Stays "" when the permission is missing, the SIM is not ready, or the active type is neither
     * Wi-Fi, WiMAX nor mobile; that empty result ends up as "NA".
     */
    public String getNetworkType() {
        String networkType = "";
        // Without ACCESS_NETWORK_STATE the connectivity service is not queried at all.
        int hasPermission = context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE");
        if (hasPermission == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // No active network yields "Unknown", which is distinct from the "NA" returned when
            // permission is denied.
            if (activeNetwork == null) {
                networkType = "Unknown";
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI
                    || activeNetwork.getType() == ConnectivityManager.TYPE_WIMAX) {
                networkType = "Wifi/WifiMax";
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // The cellular generation is read only when the SIM is ready; otherwise the label
                // stays empty.
                if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    switch (tm.getNetworkType()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            networkType = "Cellular - 2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            networkType = "Cellular - 3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            networkType = "Cellular - 4G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                            networkType = "Cellular - Unknown";
                            break;
                        // Any network type code not listed above lands here.
                        default:
                            networkType = "Cellular - Unknown Generation";
                            break;
                    }
                }
            }
        }
        // Example: an LTE connection gives "Cellular - 4G", which is returned as "Cellular_-_4G".
        return valueOrNA(replaceSpaces(networkType));
    }

    /**
     * Looks up this app's own package; if the lookup throws, the error is logged and "NA" is
     * returned.
     */
    public String getAppVersionName() {
        String appVerName = null;
        try {
            appVerName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0)
                    .versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "", e);
        }
        return valueOrNA(appVerName);
    }

    /**
     * The integer version code is turned into a string, so 42 becomes "42"; a failed lookup yields
     * "NA".
     */
    public String getAppVersionCode() {
        String appVerCode = null;
        try {
            appVerCode = String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0)
                    .versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "", e);
        }
        return valueOrNA(appVerCode);
    }
}
