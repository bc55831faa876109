package com.calletro.il.ten.Utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's single Volley request queue. getInstance accepts null (ConfigParser passes a context
 * that is never set); the queue then uses the application context of the first non-null call.
 */
public class ConnectionManager {

    private static ConnectionManager mInstance;
    private static Context mContext;
    private RequestQueue mRequestQueue;

    private ConnectionManager() {
    }

    public static synchronized ConnectionManager getInstance(Context context) {
        if (mContext == null && context != null) {
            mContext = context.getApplicationContext();
        }
        if (mInstance == null) {
            mInstance = new ConnectionManager();
        }
        return mInstance;
    }

    /**
     * Created on first use with the stored application context.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
