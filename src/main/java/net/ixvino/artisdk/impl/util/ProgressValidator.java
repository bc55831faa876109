package net.ixvino.artisdk.impl.util;

public class ProgressValidator {
    private static final String TAG = "HDK:: " + ProgressValidator.class.getSimpleName();
    private long interval = 0;
    private float lastValue = 0f;
    private long lastChangeTime = 0;

    /**
     * nowTime must come from System.currentTimeMillis, the clock that validate uses. lastValue
     * starts at 0, so a first progress of 0 counts as unchanged.
     */
    public ProgressValidator(long nowTime, int ivl) {
        Logger.debug(TAG, "AMProgressValidator CTR");

        lastChangeTime = nowTime;
        interval = ivl;
    }

    /**
     * Returns true once progress has stayed the same for at least interval ms. For example, with
     * interval 3000, a last change at 10000 and now at 13500, it returns true. Any change, or
     * isPaused, restarts the timer and returns false.
     */
    public boolean validate(float progress, boolean isPaused) {
        long nowTime = System.currentTimeMillis();
        boolean result;

        if (isPaused) {
            result = false;
            lastChangeTime = nowTime;
            lastValue = progress;

            Logger.debug(TAG, "Progress force validation = " + isPaused);
        } else {
            if (lastValue != progress) {
                result = false;
                lastChangeTime = nowTime;
                lastValue = progress;
            } else {
                long deltaMillis = nowTime - lastChangeTime;
                result = deltaMillis >= interval;
                Logger.debug(TAG, "Progress time: " + lastValue + " delta: " + (int) deltaMillis + " => valid: " + !result);
            }
        }
        return result;
    }
}
