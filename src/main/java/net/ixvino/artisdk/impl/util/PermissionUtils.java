/*
 * Reports whether the app or its current caller holds a permission, and treats any failure as not
 * granted.
 */
package net.ixvino.artisdk.impl.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {
    private static final String TAG = "HDK:: " + PermissionUtils.class.getSimpleName();

    /**
     * Returns false on any exception, so a null context reads as denied.
     */
    public static boolean hasPermission(Context context, String permission) {
        try {
            if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        }
        return false;
    }
}
