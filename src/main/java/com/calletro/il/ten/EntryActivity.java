/*
 * Starts the app. It shows a logo and, once a network is up, fetches the remote configuration with
 * Volley and hands it to ConfigParser. It then requests the live audio link, starts loading an
 * interstitial and compares the installed version code with the required one. A lower version gets
 * an update dialog; otherwise MainActivity opens with this screen's extras and this screen
 * finishes. Offline, or on any configuration failure, a dialog is shown and nothing goes further.
 */
package com.calletro.il.ten;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calletro.il.ten.Utils.ConfigParser;
import com.calletro.il.ten.Utils.ConnectionManager;
import com.calletro.il.ten.Utils.GlobalConfig;
import com.calletro.il.ten.fragments.AlertDialogThemed;
import com.calletro.il.ten.fragments.NotAvailableDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: loads the remote configuration, checks the app version against it, then opens
 * the main screen with the push extras it was started with.
 */
public class EntryActivity extends GlobalConfig {

    /**
     * Set in onCreate and never cleared, so it still refers to this activity after finish().
     */
    public static EntryActivity mInstance;
    /**
     * Read when the interstitial finishes loading: true shows it at once, while false leaves it
     * loaded for showFirstInterstitial.
     */
    public static boolean SHOW_FIRST_AD = false;

    /**
     * Set only by showFirstInterstitial, whether or not an ad was ready to show.
     */
    public boolean hasShownFirstAd = false;
    private PublisherInterstitialAd mInterstitialAd;
    private final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        ImageView logo = new ImageView(this);
        logo.setImageResource(R.drawable.channel10_red_icon_toprow);
        setContentView(logo);
        // Nothing else is loaded until the network check passes.
        checkForInternetConnection();
    }

    public static boolean isTabletDevice(Context context) {
        if (context == null) {
            return false;
        }
        // Keeps only the size bits of screenLayout, and the size constants rise with screen size,
        // so LARGE and XLARGE count as tablet and NORMAL does not.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * At the start and on the no-internet dialog's Retry. Once this screen has finished, Retry
     * acts on the main screen: offline the dialog shows there again, online that screen goes on.
     */
    public void checkForInternetConnection() {
        // isFinishing turns true after prepareLaunch calls finish().
        GlobalConfig screen = isFinishing() && MainActivity.mInstance != null ? MainActivity.mInstance : this;
        if (!screen.isNetworkAvailable()) {
            if (screen.noInternetDialog != null && screen.noInternetDialog.isAdded()) {
                // The dialog whose Retry was tapped closes after the click, so a new one follows it.
                screen.noInternetDialog = null;
            }
            // Reuses the screen's dialog if it was not showing, otherwise creates a fresh one.
            screen.createNoInternetDialog();
            return;
        }
        // Returns without starting a second config request or launch.
        if (screen != this) {
            return;
        }
        // Closes a dialog left from an earlier offline check; dismissAllowingStateLoss does not
        // throw if the activity state was already saved.
        if (noInternetDialog != null && noInternetDialog.isAdded()) {
            noInternetDialog.dismissAllowingStateLoss();
        }
        makeConfigRequest();
    }

    private void makeConfigRequest() {
        // A GET with no body to the URL in resources; Volley delivers both callbacks on the main
        // thread.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, getString(R.string.config_url), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Called for its side effect: later static getters such as
                            // getmVersionCode read what it parsed, and the returned instance is
                            // unused.
                            ConfigParser.getInstance(response);
                        } catch (JSONException e) {
                            Log.e(TAG, "config: " + e.getMessage());
                            // A configuration that fails to parse stops the start the same way as
                            // a network error.
                            new NotAvailableDialog().show(getSupportFragmentManager(), "");
                            return;
                        }
                        // These three need the parsed configuration, so they run only after it
                        // succeeds; the audio and ad requests continue in the background while
                        // checkVersion may already launch MainActivity.
                        makeAndroidLiveAudioLinkRequest();
                        requestNewInterstitial();
                        checkVersion();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "config: " + error);
                        new NotAvailableDialog().show(getSupportFragmentManager(), "");
                    }
                });
        ConnectionManager.getInstance(this).addToRequestQueue(request);
    }

    private void checkVersion() {
        // Stays 0 if the package is not found, which passes only when the required code is 0 or
        // lower.
        int installed = 0;
        try {
            installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int required;
        try {
            required = Integer.parseInt(ConfigParser.getmVersionCode().trim());
        } catch (NumberFormatException e) {
            // A non-numeric value becomes 0 and blocks no launch; for example " 42 " parses to 42
            // after trim, while "abc" gives 0.
            required = 0;
        }
        // For example, installed 41 with required 42 shows the update dialog and stops here, while
        // 42 with 42 launches.
        if (installed < required) {
            AlertDialogThemed update = new AlertDialogThemed();
            // Back presses and outside touches cannot dismiss it.
            update.setCancelable(false);
            // Goes through the framework fragment manager, unlike the support one used for this
            // screen's other dialogs.
            update.show(getFragmentManager(), "UPDATE");
        } else {
            prepareLaunch();
        }
    }

    /**
     * Opens the main screen, handing on the extras of a push that opened the app.
     */
    public void prepareLaunch() {
        Intent intent = new Intent(this, MainActivity.class);
        // getExtras is null when the launch intent carried none, and the copy is then skipped.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        // Finishing takes this screen off the back stack, so Back from the main screen does not
        // return here.
        finish();
    }

    /**
     * Asks the configured audio service for the live radio stream (its first item's Link).
     */
    public void makeAndroidLiveAudioLinkRequest() {
        // The response must be a JSON array.
        JsonArrayRequest request = new JsonArrayRequest(ConfigParser.getmAndroidLiveAudioLink(),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // Only the first element's Link is kept, trimmed; an empty array or a
                            // missing key throws JSONException, which is logged and leaves the
                            // previous link in place.
                            GlobalConfig.ANDROID_LIVE_AUDIO_LINK = response.getJSONObject(0).getString("Link").trim();
                        } catch (JSONException e) {
                            Log.e(TAG, "audio link: " + e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "audio link: " + error);
                    }
                });
        ConnectionManager.getInstance(this).addToRequestQueue(request);
    }

    public void requestNewInterstitial() {
        // Each call builds a new ad object, replacing any earlier one.
        mInterstitialAd = new PublisherInterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Read when loading completes, not when it was requested, so a value set in
                // between still takes effect.
                if (SHOW_FIRST_AD) {
                    mInterstitialAd.show();
                }
            }
        });
        mInterstitialAd.loadAd(new PublisherAdRequest.Builder().build());
    }

    public void showFirstInterstitial() {
        hasShownFirstAd = true;
        // If the ad is not loaded yet nothing shows now, and onAdLoaded shows it later only when
        // SHOW_FIRST_AD is true.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
