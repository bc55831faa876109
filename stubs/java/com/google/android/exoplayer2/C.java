// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.C: the constants the code uses.
package com.google.android.exoplayer2;

public final class C {
    /** An unknown or unset time or duration. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    /** Content types, as Util.inferContentType returns them. */
    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    private C() {
    }
}
