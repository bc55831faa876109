package net.ixvino.artisdk.api;

/**
 * SDK events. Each one carries the name of the plugin message that reports it.
 */
public enum AMEventType {
    EVT_INIT_COMPLETE("onInitComplete"),
    EVT_PAUSE_REQUEST("onPauseRequest"),
    EVT_RESUME_REQUEST("onResumeRequest"),
    EVT_LINEAR_AD_START("onLinearAdStart"),
    EVT_LINEAR_AD_PAUSE("onLinearAdPause"),
    EVT_LINEAR_AD_RESUME("onLinearAdResume"),
    EVT_LINEAR_AD_STOP("onLinearAdStop"),
    EVT_AD_MISSED("onAdMissed"),
    EVT_AD_SHOW("onAdShow"),
    EVT_AD_HIDE("onAdHide"),
    EVT_SESSION_END("onSessionEnd"),
    EVT_AD_CLICK("onAdClick"),
    EVT_ERROR("onError"),
    EVT_AD_SCREEN_TOUCH_DOWN("onAdScreenTouchDown"),
    EVT_AD_SCREEN_TOUCH_UP("onAdScreenTouchUp"),
    /**
     * Any other message name, such as "onLogger"; it has no message name of its own.
     */
    EVT_UNKNOWN(null);

    private final String value;

    AMEventType(String value) {
        this.value = value;
    }

    public static String getStringValue(AMEventType type) {
        return type.value;
    }

    /**
     * Matches the name ignoring case, like the message handling does. Never returns null.
     */
    public static AMEventType fromStringValue(String name) {
        for (AMEventType type : values()) {
            if (type.value != null && type.value.equalsIgnoreCase(name)) {
                return type;
            }
        }

        return EVT_UNKNOWN;
    }
}
