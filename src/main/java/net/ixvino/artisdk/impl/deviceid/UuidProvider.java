/*
 * Returns a lowercase identifier kept in the preference store, and creates and saves a random UUID
 * when none is stored. A failure is logged and returns whatever had been read or generated by
 * then, or the empty string if the read itself throws.
 */
package net.ixvino.artisdk.impl.deviceid;

import android.content.Context;

import java.util.UUID;

import net.ixvino.artisdk.impl.util.FormatUtil;
import net.ixvino.artisdk.impl.util.Logger;
import net.ixvino.artisdk.impl.util.PreferenceStore;

public class UuidProvider {
    private static final String TAG = "HDK:: " + UuidProvider.class.getSimpleName();

    public static String getUuid(Context context) {
        String uuid = "";

        try {
            uuid = PreferenceStore.getInstance(context).getUuid();
            // A new UUID is generated only when the stored value is empty, so later calls return
            // the saved one.
            if (FormatUtil.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                if (!FormatUtil.isEmpty(uuid)) {
                    uuid = uuid.toLowerCase();
                    PreferenceStore.getInstance(context).saveSessionInfo(uuid, "0");
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        }
        Logger.debug(TAG, "UUID: " + uuid);

        return uuid;
    }
}
