/*
 * Picks, among enabled location providers, the last known fix with the smallest accuracy radius.
 * Missing permissions, exceptions and the lack of any fix are each reported through ErrorReporter,
 * and null is returned when no fix was found.
 */
package net.ixvino.artisdk.impl.util;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

import net.ixvino.artisdk.impl.report.ErrorReporter;

public class LocationUtil {
    private static final String TAG =
            "HDK:: " + LocationUtil.class.getSimpleName();

    public static Location getBestLocation(Context context) {
        Location bestLocation = null;
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are listed; this lookup sits outside the try, so an exception
        // here reaches the caller.
        List<String> providers = locationManager.getProviders(true);

        try {
            for (String provider : providers) { // get best location
                // Permission is checked for each provider, so without either permission an error
                // report is sent for every enabled provider.
                if (PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        || PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null) {
                        // getAccuracy is a radius in meters, so the smaller value wins: a fix with
                        // 5 replaces one with 20.
                        if (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy()) {
                            bestLocation = location;
                        }
                    }
                } else {
                    new ErrorReporter(context).sendError("Location Provider: " + provider + " Permission DENIED!!!");
                }
            }
        } catch (Exception e) {
            // An exception ends the loop early and keeps the best fix found so far.
            new ErrorReporter(context).sendError(e.getMessage());
        }

        if (bestLocation == null) {
            // Also sent after the permission-denied reports, because no fix was read in that case.
            new ErrorReporter(context).sendError("Location Manager FAILED to Get Location!");
        }

        return bestLocation;
    }
}
