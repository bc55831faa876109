package net.ixvino.artisdk.api;

import android.view.View;

import net.ixvino.artisdk.impl.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the app gives at init: the view that holds the ad frame and the config sent to the plugin.
 * The SDK adds the device location and uuid before the config is sent.
 */
public class AMInitParams {
    private static final String TAG = "HDK:: " + AMInitParams.class.getSimpleName();

    private View targetUIView;
    private JSONObject config;
    private Double lat;
    private Double lon;
    private String uuid;

    public AMInitParams(View targetUIView, JSONObject config) {
        this.targetUIView = targetUIView;
        this.config = config;
    }

    public View getTargetUIView() {
        return targetUIView;
    }

    /**
     * In seconds. The app's config has no timeout of its own, so the caller's default applies.
     */
    public int getInitTimeout(int defaultSeconds) {
        return defaultSeconds;
    }

    public String getSiteKey() {
        return config.optString("siteKey");
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * A copy of the config with lat, lon and uuid added once they are set.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject(config.toString());
            json.putOpt("lat", lat);
            json.putOpt("lon", lon);
            json.putOpt("uuid", uuid);
        } catch (JSONException e) {
            Logger.error(TAG, "", e);
        }
        return json;
    }
}
