package com.calletro.il.ten.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.calletro.il.ten.fragments.NoIntenertDialog;
import com.calletro.il.ten.fragments.PowerSaverDialogFragment;

import org.json.JSONArray;

import java.util.HashMap;

/**
 * Superclass of MainActivity. Holds the state the app shares as GlobalConfig.X, and the helpers
 * the activities and fragments call on it.
 */
public abstract class GlobalConfig extends AppCompatActivity {

    // Ad provider, chosen by ConfigParser from the remote configuration.
    public static final int NONE_AD_PROVIDER = 0;
    public static final int ARIMEDIA_AD_PROVIDER = 1;
    public static final int DFP_AD_PROVIDER = 2;
    public static int CURRENT_AD_PROVIDER = NONE_AD_PROVIDER;
    public static String IXVINO_SITE_KEY;
    public static String CURRENT_VIDEO_AD_TAG;
    /**
     * Video state last sent to the Ixvino SDK: 1 pause, 2 play, 3 stop, 4 resume.
     */
    public static int ARTI_CURRENT_VIDEO_STATE;
    /**
     * 1 while the live pre-roll of the Ixvino SDK is pending.
     */
    public static int LIVE_PREROLL_STATE;

    /**
     * Stream type of the current video: 2 HLS, 3 progressive (mp3/mp4), 4 DASH.
     */
    public static int CONTENT_TYPE_MOFIFIER;
    /**
     * Stream type of the live radio link, same codes as CONTENT_TYPE_MOFIFIER.
     */
    public static int CURRENT_AUDIO_CONTENT_TYPE;

    public static String CURRENT_VOD_LINK;
    public static String LIVE_LINK;
    /**
     * Filled by EntryActivity.makeAndroidLiveAudioLinkRequest().
     */
    public static String ANDROID_LIVE_AUDIO_LINK;
    /**
     * Written slot by slot: 0 the stream URL, 1 and 2 the titles shown on the cast device.
     */
    public static String[] CURRENT_CAST_LINK = new String[3];
    public static String CURRENT_WEB_URL;

    public static JSONArray EPG_DATA;
    public static JSONArray EPG_MOSTVIEWED_DATA;

    public static String SEASON_ID;
    public static String PROGRAM_ID;
    public static String PROGRAM_NAME;
    public static String[] mPlayerData;
    public static String[] toShowCachedData;
    public static int CurrentRelatedVideoPosition;
    public static int LAST_PLAYER_POSITION;
    /**
     * 0 native player, 1 player opened from the web page.
     */
    public static int STATE_PLAYER_CURRENT;

    /**
     * 1 during an ad break announced on the live socket, else 0.
     */
    public static int SocketState;
    /**
     * Geo state sent by the live socket; 0 means blocked.
     */
    public static int geoState = 1;

    public static boolean IS_CASTING;
    public static boolean IS_FULLSCREEN;
    public static boolean IS_PLAYER_RESIZED;
    public static boolean IS_LIVE_DVR;
    public static boolean IS_POSTROLL_PLAYING;
    public static boolean IS_FLOATING_SERVICE_ACTIVE = false;
    public static boolean NEXT_VIDEO_FUNC_CALLED;
    public static boolean SOCKET_CONNECTION_ADS_OPENED = true;

    // Push notification topics.
    public static final String mNotificationsTopicNews = "News";
    public static final String mNotificationsTopic10TV = "10TV";

    public boolean isAppInBackGround;
    public String ip;
    public NoIntenertDialog noInternetDialog;

    private ProgressDialog mProgressDialog;
    private ProgressBar mProgressBar;

    public boolean isNetworkAvailable() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * 1 on a mobile connection, 2 on Wi-Fi, 0 otherwise.
     */
    public int DetermineConnectionMethod() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return 0;
        }
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                return 1;
            case ConnectivityManager.TYPE_WIFI:
                return 2;
            default:
                return 0;
        }
    }

    private NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * show true shows a loader, false hides it. With a FrameLayout anchor the loader is a
     * progress bar centred in it; without one it is a progress dialog with the title and message.
     */
    public void showProgressDialog(String title, String msg, boolean show, View anchor) {
        if (show) {
            if (anchor instanceof FrameLayout) {
                if (mProgressBar == null) {
                    mProgressBar = new ProgressBar(this);
                }
                if (mProgressBar.getParent() != anchor) {
                    removeProgressBar();
                    ((FrameLayout) anchor).addView(mProgressBar, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                }
                mProgressBar.bringToFront();
            } else if (!isFinishing()) {
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(this);
                }
                mProgressDialog.setTitle(title);
                mProgressDialog.setMessage(msg);
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            }
        } else {
            removeProgressBar();
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    private void removeProgressBar() {
        if (mProgressBar != null && mProgressBar.getParent() != null) {
            ((ViewGroup) mProgressBar.getParent()).removeView(mProgressBar);
        }
    }

    /**
     * Shows the non-cancelable "no internet" dialog, reusing it once created.
     */
    public void createNoInternetDialog() {
        if (noInternetDialog == null) {
            noInternetDialog = new NoIntenertDialog();
        }
        noInternetDialog.setCancelable(false);
        noInternetDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Shows the power saver dialog once. It is a framework DialogFragment, so it goes through the
     * framework fragment manager.
     */
    public void createPowerSaverDialog() {
        String tag = "powerSaverDialog";
        if (getFragmentManager().findFragmentByTag(tag) != null) {
            return;
        }
        getFragmentManager().beginTransaction().add(new PowerSaverDialogFragment(), tag).commitAllowingStateLoss();
    }

    /**
     * Marks the player tutorial as shown; StoredConfigurations.getBooleanNegative() then returns
     * false.
     */
    public void saveTutorialKey() {
        StoredConfigurations.saveBoolean(StoredConfigurations.TUTORIAL_SHOWN_KEY, true);
    }

    /**
     * Device details for the "contact us" mail.
     */
    public HashMap<String, String> getDeviceSpecs() {
        HashMap<String, String> specs = new HashMap<>();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        String appVersion;
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "N/A";
        }
        specs.put("deviceType", Build.MANUFACTURER + " " + Build.MODEL);
        specs.put("versionOS", Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
        specs.put("screenSize", metrics.widthPixels + "x" + metrics.heightPixels);
        specs.put("appVersion", appVersion);
        specs.put("appId", getPackageName());
        return specs;
    }
}
