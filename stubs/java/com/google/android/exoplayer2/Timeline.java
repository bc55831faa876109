// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.Timeline: one window, as a stand-in media
// source reads it from its playlist, manifest or file header.
package com.google.android.exoplayer2;

public class Timeline {

    public static final class Window {
        public long defaultPositionUs;
        public long durationUs = C.TIME_UNSET;
        public boolean isSeekable;
        /** True for a live window, which grows and has no end. */
        public boolean isDynamic;

        public long getDefaultPositionMs() {
            return defaultPositionUs / 1000;
        }

        public long getDurationMs() {
            return durationUs == C.TIME_UNSET ? C.TIME_UNSET : durationUs / 1000;
        }
    }

    public static final class Period {
    }

    private final long durationUs;
    private final long defaultPositionUs;
    private final boolean isSeekable;
    private final boolean isDynamic;

    public Timeline(long durationUs, long defaultPositionUs, boolean isSeekable, boolean isDynamic) {
        this.durationUs = durationUs;
        this.defaultPositionUs = defaultPositionUs;
        this.isSeekable = isSeekable;
        this.isDynamic = isDynamic;
    }

    public Window getWindow(int windowIndex, Window window) {
        window.durationUs = durationUs;
        window.defaultPositionUs = defaultPositionUs;
        window.isSeekable = isSeekable;
        window.isDynamic = isDynamic;
        return window;
    }
}
