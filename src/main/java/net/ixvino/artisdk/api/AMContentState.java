package net.ixvino.artisdk.api;

/**
 * State of the app's content video; the string value is what the plugin's updateVideoState gets.
 */
public enum AMContentState {
    VIDEO_STATE_PAUSE("pause"),
    VIDEO_STATE_PLAY("play"),
    VIDEO_STATE_STOP("stop"),
    VIDEO_STATE_RESUME("resume");

    private final String value;

    AMContentState(String value) {
        this.value = value;
    }

    public static String getStringValue(AMContentState state) {
        return state.value;
    }
}
