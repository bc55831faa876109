// Stand-in for Fabric's io.fabric.sdk.android.Fabric: with() only logs the kits it was given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final String TAG = "Fabric";

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i(TAG, "Initializing " + kit.getClass().getName());
        }
        return new Fabric();
    }
}
