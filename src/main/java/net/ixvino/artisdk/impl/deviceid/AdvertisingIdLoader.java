/*
 * Looks up the Google Play services advertising ID on a new background thread and stores it,
 * lowercased, in the preference store. No ID is taken when the user has limited ad tracking. A
 * failed lookup is passed to the error reporter and writes nothing to the store.
 */
package net.ixvino.artisdk.impl.deviceid;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import net.ixvino.artisdk.impl.report.ErrorReporter;
import net.ixvino.artisdk.impl.util.FormatUtil;
import net.ixvino.artisdk.impl.util.PreferenceStore;

public class AdvertisingIdLoader {
    /**
     * Returns at once and the store is updated later from the spawned thread. setAdid is called
     * only with a non-empty ID, so a failed or limited lookup does not overwrite an earlier stored
     * value.
     */
    public static void fetchAndStore(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String adid = fetchAdvertisingId(context);
                if (!FormatUtil.isEmpty(adid)) {
                    PreferenceStore.getInstance(context).setAdid(adid);
                }
            }
        }).start();
    }

    /**
     * Returns null when no info comes back, when tracking is limited or when the call throws.
     * getAdvertisingIdInfo is a blocking call, and here it is reached only from the thread started
     * in fetchAndStore.
     */
    private static String fetchAdvertisingId(Context context) {
        String adid = null;
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (adInfo != null && !adInfo.isLimitAdTrackingEnabled()) {
                adid = adInfo.getId();
                if (!FormatUtil.isEmpty(adid)) {
                    adid = adid.toLowerCase();
                }
            }
        } catch (Exception e) {
            new ErrorReporter(context).sendError(e.getMessage());
        }
        return adid;
    }
}
