/*
 * Reads flags from a config text file on external storage and tests each flag by substring match.
 * The file is read again on every query; nothing is cached.
 */
package net.ixvino.artisdk.impl.util;

public class HdkConfig {
    private static final String TAG = "a";

    /**
     * Returns "https" only when the config text contains artiHdkHttps=true.
     */
    public static String getProtocol() {
        return HdkConfig.isHttps() ? "https" : "http";
    }

    /**
     * The match can fall anywhere in the text, regardless of the lines or keys around it; a null
     * name, a read failure or a null text all count as false.
     */
    private static boolean containsParam(String parName) {
        if (parName != null) {
            try {
                String text = HdkConfig.getConfigText();
                if (text != null) {
                    return text.contains(parName);
                }
            } catch (Exception e) {
                Logger.error(TAG, "isContainsArtiParam", e);
            }
        }
        return false;
    }

    public static boolean isHttps() {
        return HdkConfig.containsParam("artiHdkHttps=true");
    }

    public static boolean isLogHdkView() {
        return HdkConfig.containsParam("artiLogHdkView=true");
    }

    public static boolean isLogHdk() {
        return HdkConfig.containsParam("artiLogHdk=true"); //if contains "artiLogHdk=true"
    }

    public static String getConfigText() {
        return FileUtil.readFile("/artiSdkConfigStore/", "config");
    }

}
