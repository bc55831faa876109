package com.calletro.il.ten.Utils;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps the HLS token ("ctoken=...", the stream info's M3GParams) of the open VOD stream.
 * ExoPlayer2Config appends getmCurrentToken() to the stream URL cut before "ctoken=", so the
 * token is kept exactly as the server sent it. getNewToken() asks the stream info URL again; the
 * new token is used at the next prepare of the player.
 */
public class HLSTokenManager {

    private static final String TAG = "HLSTokenManager";

    /**
     * Set by the constructor; every caller goes through it.
     */
    public static HLSTokenManager mInstance;

    private final Context mContext;
    // Written on the main thread, read on the player's timer thread.
    private volatile String mUrl;
    private volatile String mCurrentToken;

    /**
     * The view is not needed: Volley delivers the response on the main thread.
     */
    public HLSTokenManager(Context context, View anchor) {
        mContext = context.getApplicationContext();
        mInstance = this;
    }

    /**
     * The stream info URL (config androidVodLink + video id).
     */
    public void setmUrl(String url) {
        mUrl = url;
    }

    public void setmCurrentToken(String token) {
        mCurrentToken = token;
    }

    public String getmCurrentToken() {
        return mCurrentToken;
    }

    /**
     * Fetches the stream info from mUrl again and keeps its M3GParams as the current token. Called
     * from the player's timer thread, so it never throws: failures are logged and the old token
     * stays.
     */
    public void getNewToken() {
        final String url = mUrl;
        if (url == null) {
            return;
        }
        try {
            JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        setmCurrentToken(response.getJSONObject(0).getString("M3GParams"));
                    } catch (JSONException e) {
                        Log.w(TAG, "getNewToken: no M3GParams in the response of " + url, e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.w(TAG, "getNewToken: request failed for " + url, error);
                }
            });
            ConnectionManager.getInstance(mContext).addToRequestQueue(request);
        } catch (Exception e) {
            Log.w(TAG, "getNewToken: could not send the request", e);
        }
    }
}
