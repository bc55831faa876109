package net.ixvino.artisdk.impl.core;

/**
 * SDK-wide flags, set by the plugin's onLogger and onLoggerView messages, and the site key the
 * app gave at the last init.
 */
public class ArtiSdk {
    private static final ArtiSdk instance = new ArtiSdk();

    private boolean loggingEnabled = false;
    private boolean logViewEnabled = false;
    private String siteKey;

    private ArtiSdk() {

    }

    public static ArtiSdk getInstance() {
        return instance;
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public void setLoggerEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public boolean isLogViewEnabled() {
        return logViewEnabled;
    }

    public void setLogViewEnabled(boolean enabled) {
        logViewEnabled = enabled;
    }

    public String getSiteKey() {
        return siteKey;
    }

    public void setSiteKey(String siteKey) {
        this.siteKey = siteKey;
    }
}
