/*
 * Holds a latitude/longitude pair, built from two doubles or copied from an Android Location, and
 * writes it as a JSON object with the keys latitude and longitude.
 */
package net.ixvino.artisdk.impl.util;

import android.location.Location;

import org.json.JSONObject;

public class GeoPoint {
    private static final String TAG = "e";
    private double latitude;
    private double longitude;

    public GeoPoint(double latitude, double longitude) {
        setLatitude(latitude);
        setLongitude(longitude);
    }

    /**
     * Copies only the coordinates; accuracy, time and other Location data are not kept.
     */
    public GeoPoint(Location location) {
        setLatitude(location.getLatitude());
        setLongitude(location.getLongitude());
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        // JSONObject.put throws for a NaN or infinite double; the exception is logged and the
        // object is returned with whatever keys were already set.
        try {
            jsonObject.put("latitude", this.latitude);
            jsonObject.put("longitude", this.longitude);
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        }
        return jsonObject;
    }
}
