// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.util.Util: the user agent string and the
// content type guessed from a file name, as the code calls them.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.exoplayer2.C;

public final class Util {

    private Util() {
    }

    /** "applicationName/versionName (Linux;Android release) ExoPlayerLib/2.8.4". */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.8.4";
    }

    /** .mpd is DASH, .m3u8 HLS, .ism or .isml (optionally /Manifest) SmoothStreaming, anything else other. */
    public static int inferContentType(String fileName) {
        fileName = fileName.toLowerCase();
        if (fileName.endsWith(".mpd")) {
            return C.TYPE_DASH;
        } else if (fileName.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        } else if (fileName.matches(".*\\.ism(l)?(/manifest(\\(.+\\))?)?")) {
            return C.TYPE_SS;
        }
        return C.TYPE_OTHER;
    }
}
