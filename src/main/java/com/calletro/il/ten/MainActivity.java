/*
 * Runs the app's main screen: a three-tab host kept in step with a two-page ViewPager, the action
 * bar, a banner ad, push-notification routing, Cast and ConnectSDK devices, and overlay fragments.
 * Player overlays go into coordinator_parent under the tags VODRELATED and LIVETAB, and show pages
 * go into real_tab_content under SHOWFRAGMENT and ALLSHOWSFRAGMENT. Many methods choose their
 * branch by asking the fragment manager which of these tags is added. Shared state sits in static
 * flags inherited from GlobalConfig and in static fields such as mInstance. onCreate builds the
 * tabs and listeners that onStart's notification routing uses, and onResume adds the Cast listener
 * that onPause removes.
 */
package com.calletro.il.ten;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calletro.il.ten.Adapters.MainViewPagerAdapter;
import com.calletro.il.ten.Cast.ConnectSDKMediaBeamer;
import com.calletro.il.ten.Cast.SessionManagerListenerImpl;
import com.calletro.il.ten.CustomViews.SelfRefreshingWebView;
import com.calletro.il.ten.CustomViews.SwipelessViewPager;
import com.calletro.il.ten.Utils.AnalyticsApplication;
import com.calletro.il.ten.Utils.ConfigParser;
import com.calletro.il.ten.Utils.ConnectionManager;
import com.calletro.il.ten.Utils.ExoPlayer2Config;
import com.calletro.il.ten.Utils.GlobalConfig;
import com.calletro.il.ten.Utils.HLSTokenManager;
import com.calletro.il.ten.Utils.StoredConfigurations;
import com.calletro.il.ten.Utils.WebAppInterface;
import com.calletro.il.ten.fragments.AllShowsFragment;
import com.calletro.il.ten.fragments.ArticleTab;
import com.calletro.il.ten.fragments.FragmentTabHostAllowingStateLoss;
import com.calletro.il.ten.fragments.LiveTab;
import com.calletro.il.ten.fragments.MenuFragment;
import com.calletro.il.ten.fragments.NoIntenertDialog;
import com.calletro.il.ten.fragments.NotificationDialog;
import com.calletro.il.ten.fragments.ShowPageFragment;
import com.calletro.il.ten.fragments.TutorialDialog;
import com.calletro.il.ten.fragments.VodRelatedContentFragment;
import com.calletro.il.ten.fragments.VodTab;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.device.DevicePicker;
import com.connectsdk.discovery.CapabilityFilter;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.provider.SSDPDiscoveryProvider;
import com.connectsdk.discovery.provider.ZeroconfDiscoveryProvider;
import com.connectsdk.service.AirPlayService;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.RokuService;
import com.connectsdk.service.WebOSTVService;
import com.connectsdk.service.command.ServiceCommandError;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.iid.InstanceID;
import com.google.firebase.messaging.FirebaseMessaging;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.InvocationTargetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unqualified names used below, such as IS_FULLSCREEN, IS_PLAYER_RESIZED, IS_CASTING, PROGRAM_ID,
 * SEASON_ID, ip, noInternetDialog, isNetworkAvailable and showProgressDialog, are inherited from
 * GlobalConfig. IS_PLAYER_RESIZED, IS_CASTING and NEXT_VIDEO_FUNC_CALLED are also reached as
 * GlobalConfig statics, so a change made here is seen wherever those flags are read.
 */
public class MainActivity extends GlobalConfig {
    public static final Double ASPECT_RATIO_MODIFIER = 1.77;
    /**
     * Milliseconds that a background thread sleeps after an orientation is forced, before
     * lockScreenOrientation(ORIENTATION_UNDEFINED) hands rotation back to the sensor. That call
     * changes nothing unless a VODRELATED or LIVETAB fragment is added at that moment.
     */
    public static final int DEFAULT_ORIENTATON_UNLOCK_TIME = 1500;
    /**
     * While this is true, setupActionBar leaves the bar untouched and hideActionBar(false) may
     * keep the tab widget hidden. onBackPressed sets it when it returns to the all-shows list. The
     * addToshowFragment overloads that take a view or a program ID clear it.
     */
    public static boolean ALL_SHOWS_IS_ON;

    private static Toolbar mToolbar;
    private static Tracker mTracker;
    /**
     * Genre list from the last successful startAllShowsActivity request. Each response replaces it
     * whole.
     */
    public static JSONArray mGenreArray;
    /**
     * Cleared by onPause right after it hides the active player's loader. This class does not set
     * it back to true.
     */
    public static boolean SHOULD_SHOW_LOADER = true;
    public static boolean isFirebaseNotification;
    /**
     * Request code compared in onActivityResult. For this code, any result other than
     * RESULT_CANCELED opens the show page for the current PROGRAM_ID.
     */
    public static int ALL_SHOWS_REQUEST_CODE = 879;
    /**
     * Analytics category names passed to sendAnalActionEvent. ANAL_HANITZPIM_EVENT is the one
     * category whose labels are sent without the "- Android" suffix.
     */
    public static String
            ANAL_LIVE_VIDEO_EVENTS_CATEGORY_NAME = "LIVE Video Event",
            ANAL_VOD_VIDEO_DESCRIPTION = "Vod video description",
            ANAL_PLAYER_EVENTS_CATEGORY_NAME = "Player Event",
            ANAL_NAVIGATION_EVENTS = "Navigation Event",
            ANAL_PUSH_EVENT = "Push Notification event",
            ANAL_MENU_EVENT = "Menu event",
            ANAL_HANITZPIM_EVENT = "Hanitzpim Event",
            ANAL_CAST_EVENT = "Cast event";

    private String TAG = this.getClass().getSimpleName();
    /**
     * Last entry of the data array of the most recently opened video. Both clickoncontentimage
     * overloads set it.
     */
    public String mCurrentClickedDrawableURL;
    public CastContext castContext;
    /**
     * Set when minimizeclicked runs while IS_FULLSCREEN is true. This class sets it but does not
     * read it.
     */
    public static boolean CAME_FROM_MINIMZE_BTN;
    public SessionManager mSessionManager;
    /**
     * addLiveTab passes this to onSaveInstanceState when it is non-null. The override of that
     * method in this class has an empty body, so the bundle is not filled here.
     */
    public static Bundle mSavedInstance;
    public FragmentTabHostAllowingStateLoss mFragmentTabHost;
    /**
     * Rebuilt by makeMenuRequest on each menu response. Items flagged Nofollow go to
     * mPromotedItems, with a "#"-prefixed colour at the same index in mPromotedColors; the rest go
     * to mDynammicMenuItems.
     */
    public ArrayList mPromotedColors, mPromotedItems, mDynammicMenuItems;
    /**
     * Set by onActivityResult and by addToshowFragment(programId, true). When the user leaves a
     * show page, onBackPressed reads it to decide between reopening the all-shows list and popping
     * back to the tab.
     */
    public static boolean CAME_FROM_ALLSHOWS = false;
    public FrameLayout realTabContent;
    public PublisherAdView mPublisherAdView;
    /**
     * Holds the last banner result. VodTab and an added AllShowsFragment are told through
     * updateAdapterToAdVIew when it changes, and the switch to the VOD tab passes it to VodTab
     * again.
     */
    public boolean mIsAdLoaded = false;
    /**
     * Recreated in each onCreate with realTabContent. Because it is static, other code reaches the
     * instance made by the newest activity.
     */
    public static HLSTokenManager hlsTokenManager;
    /**
     * Assigned in onCreate right after super.onCreate. Listeners and other classes reach the
     * activity through it, so after a re-creation it points at the newest instance.
     */
    public static MainActivity mInstance;

    /**
     * Index of the tab shown before the latest change. onTabChanged compares the new index with it
     * to choose the slide direction, and only then overwrites it.
     */
    private int currentTab;
    public ActionBar mActionBar;
    /**
     * Layout params of realTabContent. They are kept so hideActionBar can drop the top margin to 0
     * and later restore oldMargin without reading them again.
     */
    private ViewGroup.MarginLayoutParams marginLayoutParams;
    /**
     * Holds the doubled top margin computed at the end of onCreate. It is restored whenever the
     * bars are shown again.
     */
    private int oldMargin = 0;
    public TutorialDialog tutorialDialog;
    /**
     * makeMenuRequest fills this with the mobile-site base plus each menu item's LinkHref, in the
     * order of the Items array. Entries are only appended; this class does not clear the list.
     */
    public ArrayList<String> mArticleUrls = new ArrayList<>();

    public ImageView mBackBtn;
    public ConnectableDevice mDevice;
    /**
     * Page 0 holds ArticleTab and page 1 holds VodTab, the reverse of the tab order. Tab 0 (tag
     * VodTab) therefore maps to page 1, and tab 1 (tag ArticleTab) maps to page 0.
     */
    private SwipelessViewPager mMainViewPager;
    /**
     * Created in onCreate only below API 24, so it stays null on newer devices.
     * connectSDKDeviceCount returns 0 on those devices before touching it.
     */
    private DiscoveryManager mDiscoveryManager;

    /**
     * Read from ConfigParser once, when the class is initialised. A later change to that
     * configuration does not reach makeMostViewedRequest.
     */
    public static String MOST_VIEWED_URL = ConfigParser.getmMostViewedLink();
    /**
     * Static copy of the launching intent, replaced in each onStart. The delayed html fallback
     * runnable reads its extras later.
     */
    public static Intent intent;

    private List<Fragment> fragmentList;
    public DevicePicker devicePicker;
    public CastSession mCastSession;
    CastStateListener mCastStateListener;
    /**
     * Read by sharepressed. Index 2 becomes the subject, and indexes 1 and 0, joined by a blank
     * line, become the text.
     */
    public String[] shareData = new String[3];

    /**
     * Holds "title" and "shareUrl" of the most recently opened video. ShareContent falls back to
     * it when the tapped view carries no tag array.
     */
    public HashMap<String, String> VOD_SHARE_DATA = new LinkedHashMap<>();
    /**
     * matches() requires the whole string to be digits: "123" matches, "12a" and "" do not, and a
     * null input throws.
     */
    public Pattern numPattern = Pattern.compile("\\d+");
    String mFireBaseDeviceToken;
    StoredConfigurations storedConfigurations;
    String   deviceId;
    /**
     * Tab tags in tab order. The tab views are also tagged with these strings, so onTabChanged can
     * compare each view's tag with getCurrentTabTag.
     */
    String[] mTagArray = {"VodTab", "ArticleTab", "LiveTab"};
    /**
     * Added to the session manager in onResume and removed in onPause. Its mApproximatePosition is
     * where local VOD playback resumes after a Cast disconnect.
     */
    public final SessionManagerListenerImpl mSessionManagerListener = new SessionManagerListenerImpl();

    /**
     * Routes a push notification carried by the launching intent. This runs on every start, so the
     * live, toshow, vod, html and allshows types remove the notificationData extra once handled.
     * The "null" type and unknown types keep it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.i("Firebase", "MainActivity");
        intent = getIntent();
        // Stored in a static so that hideActionBar(Boolean) can force the bars hidden while a
        // player opened from a notification is showing.
        isFirebaseNotification = intent.getBooleanExtra("isFirebaseNotification", false);

        // Only intents carrying a notificationData extra are routed. Intents without it leave the
        // screen as onCreate built it.
        if(intent != null && intent.hasExtra("notificationData")){
            String   NOTIFICATION_TYPE;
            String[] DEFAULT_TITLES  = new String[2];

            NOTIFICATION_TYPE        = intent.getStringExtra("notificationData");
            DEFAULT_TITLES           = intent.getStringArrayExtra("notificationBody");

            // Normalises the two titles used in analytics labels. A missing array becomes {"",
            // ""}. {"A", null} becomes {"A", ""}. When the first title is null or empty, it
            // becomes "" and the second title is kept as it is.
            if (DEFAULT_TITLES == null){
                DEFAULT_TITLES = new String[] { "", "" };
            } else if (DEFAULT_TITLES[0] != null && !DEFAULT_TITLES[0].isEmpty()){
                if (DEFAULT_TITLES[1] == null || DEFAULT_TITLES[1].isEmpty()){
                    DEFAULT_TITLES[1] = ""; }
            } else {
                DEFAULT_TITLES[0] = ""; }

            switch (NOTIFICATION_TYPE) {
                // Hides the bars, then adds the live player overlay 500 ms later, after the VOD
                // overlay, if any, has been stopped and removed.
                case "live":
                    sendAnalActionEvent(ANAL_PUSH_EVENT, "live"," Title = " + DEFAULT_TITLES[0] + " SubTitle = " + DEFAULT_TITLES[1],0);

                    hideActionBar(true) ;
                    addLiveTab(500);
                    getIntent().removeExtra("notificationData");
                    break;

                case "toshow":
                    // Posted so the show page opens after the tab pages are built: their onCreate
                    // resets the action bar that the show page sets up and then reads.
                    mFragmentTabHost.post(new Runnable() {
                        @Override
                        public void run() {
                            addToshowFragment(getIntent().getStringExtra("programID"),false);
                        }
                    });
                    getIntent().removeExtra("notificationData");
                    break;

                case "vod":
                    // Selects tab 0 (tag VodTab) first, so the player opens over the VOD page and
                    // the pager moves to page 1.
                    mFragmentTabHost.setCurrentTab(0);

                    // The order matters. clickoncontentimage reads index 0 as the title, 2 as the
                    // season ID and 3 as the video ID, and uses the last two entries for the share
                    // data and the clicked image URL.
                    String   []data_from_image    = new String[] { intent.getStringExtra("Title"), intent.getStringExtra("SubTitle"), intent.getStringExtra("SeasonId"), intent.getStringExtra("VideoId"), intent.getStringExtra("ShareUrl") };

                    sendAnalActionEvent(ANAL_PUSH_EVENT, "vod"," Title = " + DEFAULT_TITLES[0] + " SubTitle = " + DEFAULT_TITLES[1],0);

                    // Only a VideoId made entirely of digits and at least five long opens the
                    // player. "12345" passes; "1234", "12a45" or a missing one do not.
                    if (data_from_image[3] != null && numPattern.matcher(data_from_image[3]).matches() && (data_from_image[3].length() >= 5)){
                        // Player state is reset to 0 before a new video starts, as
                        // clickoncontentimage(View) also does for taps.
                        STATE_PLAYER_CURRENT = 0 ;

                        // Null extras become "" because clickoncontentimage calls toString on each
                        // entry while logging and matches index 2 against numPattern. Both of
                        // those throw on null.
                        for (int i = 0; i < data_from_image.length; i++) {
                            if (data_from_image[i]==null){
                                data_from_image[i] = "";

                            }
                            Log.d("firebase", "onStart: 1111 temp: "+data_from_image[i]);
                        }

                        clickoncontentimage(data_from_image);
                    }

                    getIntent().removeExtra("notificationData");
                    break;

                case "html":
                    // A missing link opens the mobile site itself.
                    final String HTML_LINK = intent.getStringExtra("htmllink") != null ? intent.getStringExtra("htmllink").trim() : ConfigParser.getmStiteMobile();
                    // A link made only of digits is treated as an article ID: "4521" becomes the
                    // mobile-site base followed by "article/4521". Any other value is used
                    // unchanged.
                    String notificationUrl = HTML_LINK;

                    if (numPattern.matcher(HTML_LINK).matches()){
                        notificationUrl = ConfigParser.getmStiteMobile() + "article/" + HTML_LINK;
                    }

                    sendAnalActionEvent(ANAL_PUSH_EVENT, "html",notificationUrl + " Title = " + DEFAULT_TITLES[0] + " SubTitle = " + DEFAULT_TITLES[1],0);
                    // If the assignment throws NullPointerException, the link is recomputed from
                    // the raw extra 500 ms later on the tab host. showProgressDialog is then
                    // called with false, the form this class uses once a load ends.
                    try {
                        ArticleTab.ArticleIDLink = notificationUrl;
                    } catch (NullPointerException npe) {
                        mFragmentTabHost.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (numPattern.matcher(intent.getStringExtra("htmllink")).matches()){
                                    String NOTIFICATION_LINK = intent.getStringExtra("htmllink");
                                    ArticleTab.ArticleIDLink = ConfigParser.getmStiteMobile() + "article/" + intent.getStringExtra("htmllink");

                                } else {
                                    ArticleTab.ArticleIDLink = intent.getStringExtra("htmllink");
                                }
                                showProgressDialog("", "",false,null);
                            }
                        }, 500);
                    }

                    getIntent().removeExtra("notificationData");
                    break;

                case "allshows":
                    // genreID arrives as a string. A missing or non-numeric value makes
                    // Integer.parseInt throw NumberFormatException here, before the extra is
                    // removed.
                    startAllShowsActivity(Integer.parseInt(getIntent().getStringExtra ("genreID")));
                    getIntent().removeExtra("notificationData");
                    break;

                // The literal type "null" is only reported to analytics, with both titles inside
                // the action and no label. Its extra stays on the intent.
                case "null":
                    sendAnalActionEvent(ANAL_PUSH_EVENT, "nullTitle = " + DEFAULT_TITLES[0] + " SubTitle = " + DEFAULT_TITLES[1], null,0);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Reports the launch once the activity is fully created. With a value of -1 and no label,
     * sendAnalActionEvent sends only the suffix as the label and no value.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Log.i(TAG, "Setting screen name: " + "Launch App");
        sendAnalActionEvent("App event", "App has been launched",null,-1);
    }

    private void onUserSessionStarted() {
    }

    /**
     * The fullscreen window flag is reapplied on every configuration change. A return to portrait
     * clears IS_FULLSCREEN; landscape does not set it here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Window w = getWindow();
        w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            IS_FULLSCREEN = false;
        }
    }

    /**
     * Removes the Cast state listener registered in onCreate and destroys the banner before
     * super.onDestroy. The added player fragment, VOD checked before live, also has its onDestroy
     * called.
     */
    @Override
    protected void onDestroy() {
        castContext.removeCastStateListener(mCastStateListener);
        mPublisherAdView.destroy();
        if (getSupportFragmentManager().findFragmentByTag("VODRELATED")!=null && getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()){
            getSupportFragmentManager().findFragmentByTag("VODRELATED").onDestroy();
        }else if (getSupportFragmentManager().findFragmentByTag("LIVETAB")!=null && getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()){
            getSupportFragmentManager().findFragmentByTag("LIVETAB").onDestroy();
        }
        super.onDestroy();
    }

    /**
     * When a player overlay is added, its loader is hidden as the activity pauses. The Cast
     * session listener and the cached session are dropped here and re-acquired in onResume, so
     * session callbacks reach this activity only while it is resumed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if ((getSupportFragmentManager().findFragmentByTag("VODRELATED")!=null && getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) ||
                (getSupportFragmentManager().findFragmentByTag("LIVETAB")!=null && getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())){
            if (getActiveExoPlayerConfig()!=null){
                getActiveExoPlayerConfig().hidePlayerLoader("Main onPause");
                MainActivity.SHOULD_SHOW_LOADER = false;
            }
        }
        mSessionManager.removeSessionManagerListener(mSessionManagerListener, CastSession.class);
        mCastSession = null;
        Log.d("1376", "onPause");
    }

    /**
     * Re-reads the current Cast session and re-adds the listener that onPause removed. It then
     * checks connectivity and refreshes the public IP.
     */
    @Override
    protected void onResume() {
        mCastSession = mSessionManager.getCurrentCastSession();

        castContext.getSessionManager().addSessionManagerListener(
                mSessionManagerListener, CastSession.class);
        super.onResume();

        Log.d("Firebase", "onResume: recieveNotifications: " + StoredConfigurations.getBoolean("recieveNotifications"));
        Log.d("Firebase", "onResume: recieveNewsNotifications: " + StoredConfigurations.getBoolean("recieveNewsNotifications"));
        Log.d("Firebase", "onResume: recieveChannel10Notifications: " + StoredConfigurations.getBoolean("recieveChannel10Notifications"));

        // With no network, a non-cancelable NoIntenertDialog is shown; it is created once and then
        // reused. When the network is back and the dialog is still added, it is dismissed with
        // state loss allowed.
        if(!isNetworkAvailable()){
            if (noInternetDialog == null ){
                noInternetDialog = new NoIntenertDialog();
            }
            noInternetDialog.setCancelable(false);
            if (MainActivity.this != null) {
                try {
                    noInternetDialog.show(getSupportFragmentManager(), "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else if ( (isNetworkAvailable()) && (noInternetDialog != null) && (noInternetDialog.isAdded())){
            noInternetDialog.dismissAllowingStateLoss();
        }

        // The IP request runs on each resume. A response without "ip" leaves the previous value.
        // Any Volley error sets ip to "N/A", which getIp then returns.
        isAppInBackGround = false;
        final JsonObjectRequest ipRequest = new JsonObjectRequest(Request.Method.GET,ConfigParser.getmIP(),null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    ip = response.getString("ip");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                ip = "N/A";

            }
        });
        ConnectionManager.getInstance(this).addToRequestQueue(ipRequest);
    }

    /**
     * Builds the whole screen. A Cast session still connected from an earlier run is ended first.
     * An IllegalStateException from CastContext is only logged, so startup continues.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            mSessionManager = CastContext.getSharedInstance(this).getSessionManager();

            // Only a connected session is ended. Passing true to endCurrentSession also stops
            // casting on the receiver.
            if (mSessionManager != null && mSessionManager.getCurrentSession() != null && mSessionManager.getCurrentSession().isConnected()) {
                mSessionManager.endCurrentSession(true);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // ConnectSDK discovery for AirPlay, Roku and webOS devices runs only below API 24. From
        // API 24 on, mDiscoveryManager stays null and connectSDKDeviceCount reports 0.
        if (Build.VERSION.SDK_INT < 24) {
            DiscoveryManager.init(getApplicationContext());

            new CapabilityFilter("MediaPlayer.Play.Video", "MediaControl.Any", "VolumeControl.UpDown");

            mDiscoveryManager = DiscoveryManager.getInstance();
            mDiscoveryManager.setPairingLevel(DiscoveryManager.PairingLevel.ON);
            mDiscoveryManager.registerDeviceService(AirPlayService.class, ZeroconfDiscoveryProvider.class);
            mDiscoveryManager.registerDeviceService(RokuService.class, SSDPDiscoveryProvider.class);
            mDiscoveryManager.registerDeviceService(WebOSTVService.class, SSDPDiscoveryProvider.class);
            mDiscoveryManager.start();
        }

        devicePicker = new DevicePicker(MainActivity.this);
        super.onCreate(savedInstanceState);
        mInstance      = this;
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // requestFeature has to come before setContentView, or the framework throws
        // AndroidRuntimeException.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);

        mFireBaseDeviceToken = InstanceID.getInstance(this).getId(); //Firebase token

        mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();  //GA Event Tracker

        // The window runs fullscreen from the start; onConfigurationChanged reapplies the flag
        // after each rotation.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);

        // The device ID is the MD5 of ANDROID_ID, as 32 upper-case hex digits. If MD5 is
        // unavailable, md5 returns "" and the ID is empty.
        deviceId = md5(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase();
        realTabContent = (FrameLayout) findViewById(R.id.real_tab_content);

        //Shared preferences
        if (storedConfigurations == null){
            // Constructed once with the application context, before the static
            // StoredConfigurations calls below read or write preferences.
            storedConfigurations = new StoredConfigurations(getApplicationContext());
        }

        // First-run defaults: all three notification flags on, background play off and next-video
        // autoplay on. firstRun is then saved as false.
        if (StoredConfigurations.getFirstRunStatus()){
            Log.d("Firebase", "getFirstRunStatus(): "+StoredConfigurations.getFirstRunStatus());
            StoredConfigurations.saveBoolean("recieveNotifications", true);
            StoredConfigurations.saveBoolean("recieveNewsNotifications", true);
            StoredConfigurations.saveBoolean("recieveChannel10Notifications", true);

            StoredConfigurations.saveBoolean("firstRun",false);
            StoredConfigurations.saveBoolean("backgroundPlay", false);
            StoredConfigurations.saveBoolean("nextVideoAutoplay", true);
        }

        // The activity starts locked to portrait. lockScreenOrientation releases rotation later,
        // and only while a player overlay is added.
        lockScreenOrientation(Configuration.ORIENTATION_PORTRAIT);

        //Auto Subscribe Firebase Notification Channels
        // Notifications News
        if(StoredConfigurations.getBoolean("recieveNewsNotifications")){
            // Topic subscription waits until the notification dialog has been shown once. Until
            // then, each enabled flag shows NotificationDialog instead of subscribing. Any
            // exception is only logged.
            try {
                if (StoredConfigurations.getBoolean("notificationDialogHasShown")){
                    FirebaseMessaging.getInstance().subscribeToTopic(mNotificationsTopicNews);
                }else {
                    showNotificationDialog();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Notification 10TV
        if(StoredConfigurations.getBoolean("recieveChannel10Notifications")){
            try {
                if (StoredConfigurations.getBoolean("notificationDialogHasShown")){
                    FirebaseMessaging.getInstance().subscribeToTopic(mNotificationsTopic10TV);
                }else {
                    showNotificationDialog();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Notification Disable

        if (! StoredConfigurations.getBoolean("recieveNewsNotifications") && ! StoredConfigurations.getBoolean("recieveChannel10Notifications")){
            // The master flag is derived from the other two: it is false only when both the news
            // flag and the channel flag are off, and true otherwise.
            StoredConfigurations.saveBoolean("recieveNotifications", false);
        }else {
            StoredConfigurations.saveBoolean("recieveNotifications", true);
        }

        //Enable RTL Mode
        forceRTLIfSupported();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite));
        setSupportActionBar(mToolbar);
        mActionBar = getSupportActionBar();

        // mFragmentTabHost is still null at this point, so setupActionBar returns without changing
        // the bar. Later calls install the custom layout once the tab host exists.
        setupActionBar();

        /** TAB HOST START*/
        try {
            // All tab setup sits in one try. An exception skips the remaining tab and
            // click-listener setup, but onCreate carries on with the banner and the pager
            // listener.
            mFragmentTabHost = (FragmentTabHostAllowingStateLoss) findViewById(R.id.fragment_tab_host);

            mMainViewPager = (SwipelessViewPager) findViewById(R.id.main_view_pager);
            // A limit of 2 keeps both pages attached, so switching tabs does not recreate the
            // article WebView.
            mMainViewPager.setOffscreenPageLimit(2);
            fragmentList = new Vector<>();

            // Pages are ordered ArticleTab then VodTab. The tab listener and the page listener
            // below translate between tab indexes and page indexes.
            fragmentList.add(Fragment.instantiate(MainActivity.this, ArticleTab.class.getName()));
            fragmentList.add(Fragment.instantiate(MainActivity.this, VodTab.class.getName()));

            MainViewPagerAdapter adapter = new MainViewPagerAdapter(getSupportFragmentManager(), fragmentList);

            // Tabs are backed by EmptyFrag placeholders. The visible content comes from the
            // ViewPager; the tab host tracks the selection and provides real_tab_content, where
            // show pages are added.
            mFragmentTabHost.setup(this, getSupportFragmentManager(), R.id.real_tab_content);

            // Tabs are added in mTagArray order, so tab 0 carries tag VodTab, tab 1 ArticleTab and
            // tab 2 LiveTab. The indicator labels are fixed Unicode strings.
            mFragmentTabHost.addTab(mFragmentTabHost.newTabSpec(mTagArray[0]).setIndicator("\u05d4\u05e0\u05e6\u05e4\u05d9\u05dd", null), EmptyFrag.class, null);
            mFragmentTabHost.addTab(mFragmentTabHost.newTabSpec(mTagArray[1]).setIndicator("\u05e8\u05d0\u05e9\u05d9", null), EmptyFrag.class, null);
            mFragmentTabHost.addTab(mFragmentTabHost.newTabSpec(mTagArray[2]).setIndicator("\u05e9\u05d9\u05d3\u05d5\u05e8 \u05d7\u05d9", null), EmptyFrag.class, null);

            mMainViewPager.setAdapter(adapter);
            mFragmentTabHost.setBackgroundColor(Color.WHITE);

            final TabWidget mTabWidget = mFragmentTabHost.getTabWidget();
            mTabWidget.setBackgroundColor(Color.LTGRAY);
            mTabWidget.setAlpha(0.8f);
            mTabWidget.setShowDividers(TabWidget.SHOW_DIVIDER_NONE);

            // Styles each tab with the asset font and the grey text colour, and tags its view with
            // the matching mTagArray entry. The CLEAR colour filter hides the background until a
            // tab is selected and repainted with SRC_IN.
            for (int i = 0; i < mTabWidget.getTabCount(); i++) {
                final TextView tv = (TextView) mTabWidget.getChildTabViewAt(i).findViewById(android.R.id.title);
                tv.setTextSize(20);
                tv.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/oedoopromedium.otf"));
                tv.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.mainCategoryGrey));
                mTabWidget.getChildTabViewAt(i).setTag(mTagArray[i]);
                mTabWidget.getChildTabViewAt(i).getBackground().setColorFilter(Color.RED, PorterDuff.Mode.CLEAR);
            }

            // Runs on each real tab switch. It animates the new view, sets the toolbar state,
            // syncs the pager and action bar, repaints the indicators and re-checks connectivity.
            mFragmentTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {

                    View currentView = mFragmentTabHost.getCurrentView();

                    // Moving to a higher index slides the view in from the right; otherwise it
                    // comes from the left. For example, moving from 1 to 0 uses
                    // outToRightAnimation, which starts one parent width to the left.
                    if (mFragmentTabHost.getCurrentTab() > currentTab) {
                        currentView.setAnimation(inFromRightAnimation());
                    } else {
                        currentView.setAnimation(outToRightAnimation());
                    }

                    // A full-size player overlay keeps the toolbar collapsed. With no overlay, or
                    // with a minimized one, the toolbar expands.
                    if ((getSupportFragmentManager().findFragmentByTag("LIVETAB")!=null && getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded() && !IS_PLAYER_RESIZED) ||
                            (getSupportFragmentManager().findFragmentByTag("VODRELATED")!=null && getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded() && !IS_PLAYER_RESIZED)){
                        setToolbarExpanded(false);
                    }else {
                        setToolbarExpanded(true);
                    }

                    // Updated after the direction check and before the switch, so the next change
                    // is compared against this tab.
                    currentTab = mFragmentTabHost.getCurrentTab();

                    switch (tabId){

                        // Switching to the VOD tab pauses the article WebView through reflection
                        // and hides it, then shows page 1. The tab widget reappears after 250 ms,
                        // which is later than the 100 ms delayed work of hideActionBar(false).
                        case "VodTab":
                            Log.d("ArticleTab", "onTabChanged: VodTab");

                            try {
                                SelfRefreshingWebView.class.getMethod("onPause").invoke(ArticleTab.mInstance.getmArticleWebView());
                                ArticleTab.mInstance.getmArticleWebView().setVisibility(View.GONE);

                                if (VodTab.mInstance !=null){
                                    VodTab.mInstance.updateAdapterToAdVIew(mIsAdLoaded);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (findViewById(R.id.appbar_filter)!=null){
                                findViewById(R.id.appbar_filter).setVisibility(View.GONE);
                            }

                            hideActionBar(false);

                            mFragmentTabHost.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mFragmentTabHost.getTabWidget().setVisibility(View.VISIBLE);
                                }
                            }, 250);
                            sendAnalActionEvent(ANAL_NAVIGATION_EVENTS,"NavBar has switched to HaNitzpim",null,-1);
                            mMainViewPager.setCurrentItem(1);
                            break;

                        // Switching to the article tab resumes and shows the WebView, removes any
                        // show or all-shows page, shows the filter button and moves the pager to
                        // page 0. An article page then gets the web-view action bar.
                        case "ArticleTab":
                            Log.d("ArticleTab", "onTabChanged: ArticleTab");

                            if (ArticleTab.mInstance != null){
                                try {
                                    SelfRefreshingWebView.class.getMethod("onResume").invoke(ArticleTab.mInstance.getmArticleWebView());
                                    ArticleTab.mInstance.getmArticleWebView().setVisibility(View.VISIBLE);

                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                }

                            }
                            if (getSupportFragmentManager().findFragmentByTag("SHOWFRAGMENT")!=null && getSupportFragmentManager().findFragmentByTag("SHOWFRAGMENT").isAdded()){
                                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("SHOWFRAGMENT")).commitAllowingStateLoss();
                            }

                            if (getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT")!=null && getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT").isAdded()){
                                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT")).commitAllowingStateLoss();
                            }

                            // The filter view may be missing from the current custom action bar;
                            // the NullPointerException that follows is ignored.
                            try {
                                findViewById(R.id.appbar_filter).setVisibility(View.VISIBLE);
                            }catch (NullPointerException e){

                            }

                            // After this step EntryActivity.SHOW_FIRST_AD is true, whatever value
                            // it had before.
                            if (!EntryActivity.SHOW_FIRST_AD){
                                EntryActivity.SHOW_FIRST_AD = true;
                            }

                            hideActionBar(false);

                            mFragmentTabHost.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mFragmentTabHost.getTabWidget().setVisibility(View.VISIBLE);
                                }
                            }, 250);

                            sendAnalActionEvent(ANAL_NAVIGATION_EVENTS,"NavBar has switched to News tab",null,-1);
                            mMainViewPager.setCurrentItem(0);
                            if (WebAppInterface.IS_ARTICLE) {
                                setupWebActionBar();
                            }

                            break;

                        default:
                            break;
                    }

                    // Paints the selected tab red. Every tab whose view tag differs from the
                    // current tab tag goes back to grey, with its background cleared.
                    mTabWidget.getChildTabViewAt(mFragmentTabHost.getCurrentTab()).getBackground().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
                    final TextView currentTab = (TextView) mTabWidget.getChildTabViewAt(mFragmentTabHost.getCurrentTab()).findViewById(android.R.id.title);
                    currentTab.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));

                    for (int i = 0; i < mTabWidget.getTabCount(); i++) {
                        if (!mTabWidget.getChildTabViewAt(i).getTag().equals(mFragmentTabHost.getCurrentTabTag())) {
                            mTabWidget.getChildTabViewAt(i).getBackground().setColorFilter(Color.RED, PorterDuff.Mode.CLEAR);
                            final TextView tv = (TextView) mTabWidget.getChildTabViewAt(i).findViewById(android.R.id.title);
                            tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.mainCategoryGrey));
                        }
                    }

                    // Connectivity is re-checked on each tab switch with the same dialog handling
                    // as onResume. Unlike onResume, this does not dismiss the dialog when the
                    // network returns.
                    if(!isNetworkAvailable()){
                        if (noInternetDialog == null ){
                            noInternetDialog = new NoIntenertDialog();
                        }
                        noInternetDialog.setCancelable(false);
                        if (MainActivity.this != null) {
                            try {
                                noInternetDialog.show(getSupportFragmentManager(), "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            });

            // Setting a click listener on a tab view replaces the widget's own listener. These
            // handlers therefore decide whether the tab changes, and they call setCurrentTab
            // themselves.
            mFragmentTabHost.getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFragmentTabHost.getCurrentTab() != 0){
                        try {
                            if ((getSupportFragmentManager().findFragmentByTag("VODRELATED")==null || !getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) &&
                                    (getSupportFragmentManager().findFragmentByTag("LIVETAB")!=null && getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())){

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Paints the tab at the current index red before the switch below.
                    // onTabChanged repaints once the index actually changes.
                    mTabWidget.getChildTabViewAt(mFragmentTabHost.getCurrentTab()).getBackground().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
                    final TextView currentTab = (TextView) mTabWidget.getChildTabViewAt(mFragmentTabHost.getCurrentTab()).findViewById(android.R.id.title);
                    currentTab.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));

                    // The article WebView is paused through a reflective call to WebView.onPause.
                    // Any failure is swallowed.
                    if (ArticleTab.mInstance != null) {
                        try {
                            Class
                                    .forName("android.webkit.WebView")
                                    .getMethod("onPause", (Class[]) null)
                                    .invoke(ArticleTab.mInstance.getmArticleWebView(), (Object[]) null);
                        } catch (Exception e) {

                        }
                    }

                    sendAnalActionEvent(ANAL_NAVIGATION_EVENTS,"HaNitzpim tab has been clicked",null,-1);

                    // An open show page is removed, along with an all-shows page beneath it, and
                    // the default action bar is restored. The tab then returns to 0 and the pager
                    // to page 1.
                    if ((getSupportFragmentManager().findFragmentByTag("SHOWFRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("SHOWFRAGMENT").isAdded())) {

                        getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("SHOWFRAGMENT")).commitAllowingStateLoss();
                        hideActionBar(false);
                        setupActionBar();

                        if (getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT").isAdded()) {
                            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT")).commitAllowingStateLoss();
                            hideActionBar(false);
                            setupActionBar();
                        }
                        mFragmentTabHost.setCurrentTab(0);
                        mMainViewPager.setCurrentItem(1);

                    }else{
                        mFragmentTabHost.setCurrentTab(0);
                        mMainViewPager.setCurrentItem(1);

                    }
                }
            });

            // Tapping the article tab while it is already selected acts as a home button. It
            // closes show pages and restores the matching action bar, or, with no show page, sends
            // an article, promoted or Twitter page back to the home page.
            mFragmentTabHost.getTabWidget().getChildTabViewAt(1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendAnalActionEvent(ANAL_NAVIGATION_EVENTS,"News tab has been clicked",null,-1);

                    if (mFragmentTabHost.getCurrentTab() == 1) {
                        mTabWidget.getChildTabViewAt(mFragmentTabHost.getCurrentTab()).getBackground().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
                        final TextView currentTab = (TextView) mTabWidget.getChildTabViewAt(mFragmentTabHost.getCurrentTab()).findViewById(android.R.id.title);
                        currentTab.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));

                        if ((getSupportFragmentManager().findFragmentByTag("SHOWFRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("SHOWFRAGMENT").isAdded())) {
                            if (getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT").isAdded()) {
                                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("SHOWFRAGMENT")).commitAllowingStateLoss();
                                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT")).commitAllowingStateLoss();
                                if (WebAppInterface.IS_ARTICLE){
                                    setupWebActionBar();
                                }

                            }else{
                                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("SHOWFRAGMENT")).commitAllowingStateLoss();

                                if (WebAppInterface.IS_ARTICLE){
                                    setupWebActionBar();
                                }
                                else if(WebAppInterface.IS_PROMOTED){
                                    setupToolbarWithBackOption(false);
                                }
                            }
                        }
                        else{
                            if (WebAppInterface.IS_ARTICLE || WebAppInterface.IS_PROMOTED || WebAppInterface.IS_TWITTER){
                                ArticleTab.mInstance.navigateToHomePage();
                            }
                        }

                        mFragmentTabHost.setCurrentTab(1);
                        mMainViewPager.setCurrentItem(0);

                    } else {
                        // When arriving from another tab, the WebView is resumed and the action
                        // bar is chosen from the WebAppInterface flags: the web-view bar for an
                        // article, the back-option toolbar for a promoted page, or home for a
                        // Twitter page.
                        try {
                            if ((getSupportFragmentManager().findFragmentByTag("VODRELATED") == null || !getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) &&
                                    (getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())) {

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            Class
                                    .forName("android.webkit.WebView")
                                    .getMethod("onResume")
                                    .invoke(ArticleTab.mInstance.getmArticleWebView(), (Object[]) null);


                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }

                        if (WebAppInterface.IS_ARTICLE){
                            setupWebActionBar();
                        }
                        else if(WebAppInterface.IS_PROMOTED){
                            setupToolbarWithBackOption(false);
                        }
                        else if(WebAppInterface.IS_TWITTER){
                            ArticleTab.mInstance.navigateToHomePage();
                        }
                        mFragmentTabHost.setCurrentTab(1);
                        mMainViewPager.setCurrentItem(0);
                    }
                }
            });

            // This listener does not select the live tab. A tap reports analytics and opens the
            // live player overlay after 500 ms, leaving the current tab as it was.
            mFragmentTabHost.getTabWidget().getChildAt(2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendAnalActionEvent(ANAL_NAVIGATION_EVENTS,"Live bar has been clicked",null,-1);
                    addLiveTab(500);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        /** TAB HOST END*/

        mPublisherAdView = (PublisherAdView) findViewById(R.id.publisherAdView);


        // The banner ad is requested once per onCreate. Its listener shows the view and tells the
        // lists that reserve space for it.
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        // Start loading the ad in the background.
        mPublisherAdView.loadAd(adRequest);

        mPublisherAdView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.i("Ads", "AD opened");
            }

            // On load, the banner becomes visible and VodTab and an added AllShowsFragment are
            // told to account for it.
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mPublisherAdView.setVisibility(View.VISIBLE);
                mIsAdLoaded = true;
                if (VodTab.mInstance != null){
                    VodTab.mInstance.updateAdapterToAdVIew(mIsAdLoaded);
                }
                if (getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT").isAdded()) {
                    ((AllShowsFragment) getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT")).updateAdapterToAdVIew();
                }

            }

            // On failure, VodTab is updated only when tab 0 is current; otherwise an added
            // AllShowsFragment is updated instead.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                Log.e("Ads:", "Sticky banner error: code " + errorCode);
                mIsAdLoaded = false;
                if (mFragmentTabHost.getCurrentTab() == 0 && VodTab.mInstance != null){
                    VodTab.mInstance.updateAdapterToAdVIew(mIsAdLoaded);
                } else if (getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT").isAdded()) {
                    ((AllShowsFragment) getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT")).updateAdapterToAdVIew();
                }


            }
        });

        // Keeps the tab in step with the pager. Page 0 selects tab 1 and picks the action bar from
        // the WebAppInterface flags; page 1 selects tab 0 with the default bar. The tab and pager
        // listeners call each other, but the second call targets the already-current index, so the
        // exchange stops there.
        mMainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        if (WebAppInterface.IS_ARTICLE){
                            setupWebActionBar();
                        }else if(WebAppInterface.IS_PROMOTED){
                            setupToolbarWithBackOption(false);
                        }  else {
                            setupActionBar();
                        }

                        mFragmentTabHost.setCurrentTab(1);

                        break;

                    case 1:
                        setupActionBar();
                        mFragmentTabHost.setCurrentTab(0);

                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // Starts on tab 1 (tag ArticleTab), which onTabChanged maps to page 0.
        mFragmentTabHost.setCurrentTab(1);
        marginLayoutParams = (ViewGroup.MarginLayoutParams) realTabContent.getLayoutParams();
        // The layout's top margin is doubled and saved: a margin of 56 px becomes 112 px.
        // hideActionBar sets it to 0 and later restores this saved value.
        marginLayoutParams.topMargin = marginLayoutParams.topMargin  * 2;
        realTabContent.setLayoutParams(marginLayoutParams);
        oldMargin = marginLayoutParams.topMargin;

        // Menu sections and the most-viewed list are fetched asynchronously. Their results land in
        // fields that other code reads later.
        makeMenuRequest();
        makeMostViewedRequest();

        hlsTokenManager = new HLSTokenManager(MainActivity.this, realTabContent);

        castContext = CastContext.getSharedInstance(MainActivity.this);
        // Stored in mCastStateListener so that onDestroy can remove it. On a disconnect while
        // IS_CASTING, the VOD player is unblurred and resumed at the listener's approximate
        // position, unless the app is in the background without backgroundPlay. A live player is
        // unblurred and resumed.
        castContext.addCastStateListener(mCastStateListener = new CastStateListener() {
            @Override
            public void onCastStateChanged(int state) {
                Log.i(TAG, "Cast State: " + state);
                if (state == CastState.NOT_CONNECTED) {
                    if (IS_CASTING) {
                        IS_CASTING = false;
                        if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null) {
                            ((VodRelatedContentFragment) MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).exoPlayerConfig.togglePlayerBlur(IS_CASTING);
                            if (MainActivity.mInstance.isAppInBackGround && !StoredConfigurations.getBoolean("backgroundPlay")) return;
                            ((VodRelatedContentFragment) MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).exoPlayerConfig.playSelected(false, false);
                            ((VodRelatedContentFragment) MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).exoPlayerConfig.seekTo(mSessionManagerListener.mApproximatePosition);
                            ((VodRelatedContentFragment) MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).exoPlayerConfig.savePosition(mSessionManagerListener.mApproximatePosition);

                        } else if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null) {
                            ((LiveTab) MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB")).exoPlayerConfig.togglePlayerBlur(IS_CASTING);
                            ((LiveTab) MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB")).exoPlayerConfig.playSelected(false, false);

                        }
                    }
                }
            }
        });


    }

    /**
     * Non-cancelable, so back presses and taps outside do not close it. It is shown under the tag
     * NotificationDialog.
     */
    private void showNotificationDialog(){
        NotificationDialog notificationDialog = new NotificationDialog();

        notificationDialog.setCancelable(false);
        notificationDialog.show(getSupportFragmentManager(),"NotificationDialog");
    }

    /**
     * Hides the active player's loader and marks the app as backgrounded. The Cast state listener
     * reads isAppInBackGround before it resumes local playback.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if ((getSupportFragmentManager().findFragmentByTag("VODRELATED")==null  || !getSupportFragmentManager().findFragmentByTag("VODRELATED").isVisible()) && (getSupportFragmentManager().findFragmentByTag("LIVETAB")!=null && getSupportFragmentManager().findFragmentByTag("LIVETAB").isVisible() )){

        }

        if (getActiveExoPlayerConfig()!=null) {
            getActiveExoPlayerConfig().hidePlayerLoader("Main onStop");
        }
        isAppInBackGround = true;
        Log.d("1376", "onStop");
    }

    /**
     * Expands or collapses the AppBarLayout with animation. If toolbar_layout is not found, the
     * call throws NullPointerException, which is ignored.
     */
    public void setToolbarExpanded(boolean isExpanded){
        try {
            ((AppBarLayout) findViewById(R.id.toolbar_layout)).setExpanded(isExpanded,true);

        }catch (NullPointerException e){

        }

    }

    /**
     * Installs the custom toolbar that carries the VOD button. status true hides that button and
     * the tab widget; false shows both.
     */
    @SuppressLint("RestrictedApi")
    public void setupToolbarWithBackOption(boolean status){
        mActionBar.setShowHideAnimationEnabled(true);
        mActionBar.setDisplayShowCustomEnabled(true);
        mInstance.setToolbarExpanded(true);
        mActionBar.setCustomView(R.layout.all_shows_cunstom_toolbar);
        if (status){
            mActionBar.getCustomView().findViewById(R.id.appbar_vod_btn).setVisibility(View.GONE);
            mFragmentTabHost.getTabWidget().setVisibility(View.GONE);
        } else {
            mActionBar.getCustomView().findViewById(R.id.appbar_vod_btn).setVisibility(View.VISIBLE);
            mFragmentTabHost.getTabWidget().setVisibility(View.VISIBLE);
        }

    }

    /**
     * Highlights or greys the current tab. Disabling uses CLEAR mode, so the grey filter removes
     * the background tint.
     */
    public void setTabIndicatorEnabled(boolean enabled) {
        if (enabled) {
            ((TextView) mFragmentTabHost.getTabWidget().getChildTabViewAt(mFragmentTabHost.getCurrentTab()).findViewById(android.R.id.title)).setTextColor(ContextCompat.getColor(this, R.color.colorRed));
            mFragmentTabHost.getTabWidget().getChildAt(mFragmentTabHost.getCurrentTab()).getBackground().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
        } else {
            ((TextView) mFragmentTabHost.getTabWidget().getChildTabViewAt(mFragmentTabHost.getCurrentTab()).findViewById(android.R.id.title)).setTextColor(ContextCompat.getColor(this, R.color.mainCategoryGrey));
            mFragmentTabHost.getTabWidget().getChildAt(mFragmentTabHost.getCurrentTab()).getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.CLEAR);
        }
    }

    /**
     * From API 24 (N), discovery is not started in onCreate, so 0 is returned without touching the
     * null mDiscoveryManager.
     */
    public int connectSDKDeviceCount() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return 0;
        }

        return mDiscoveryManager.getAllDevices().size();
    }

    /**
     * Shows the ConnectSDK picker. Picking a device connects it. When the device is ready, the VOD
     * stream from StoredConfigurations or LIVE_LINK is beamed, depending on which player overlay
     * is added.
     */
    public void showConnectSDKDialog(View view) {
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDevice = ((ConnectableDevice) parent.getItemAtPosition(position));

                mDevice.addListener(new ConnectableDeviceListener() {
                    @Override
                    public void onDeviceReady(ConnectableDevice device) {
                        if (getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) {
                            new ConnectSDKMediaBeamer(device, getApplicationContext(), StoredConfigurations.getString());
                        } else if (getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) {
                            new ConnectSDKMediaBeamer(device, getApplicationContext(), LIVE_LINK);
                        }
                    }

                    // On disconnect, a beamer is created again for the same source. The added
                    // player's ConnectSDK button is then deactivated; errors are only logged.
                    @Override
                    public void onDeviceDisconnected(ConnectableDevice device) {
                        if (getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) {
                            new ConnectSDKMediaBeamer(device, getApplicationContext(), StoredConfigurations.getString());
                        } else if (getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) {
                            new ConnectSDKMediaBeamer(device, getApplicationContext(), LIVE_LINK);
                        }

                        try {
                            if (getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) {
                                ((VodRelatedContentFragment) getSupportFragmentManager().findFragmentByTag("VODRELATED")).exoPlayerConfig.activateCastSdkBtn(false);
                            } else
                            if (getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) {
                                ((LiveTab) getSupportFragmentManager().findFragmentByTag("LIVETAB")).exoPlayerConfig.activateCastSdkBtn(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {

                    }

                    @Override
                    public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {

                    }

                    @Override
                    public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {

                    }
                });

                mDevice.connect();
            }
        };

        // The picker title is a fixed Unicode string. An exception from show is logged.
        AlertDialog dialog = devicePicker.getPickerDialog("\u05d1\u05d7\u05e8 \u05d4\u05ea\u05e7\u05df", onItemClickListener);

        if(!dialog.isShowing())
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Set in onCreate from AnalyticsApplication. Until then it is null, so sendAnalActionEvent
     * needs onCreate to have run.
     */
    public static Tracker getmTracker() {
        return mTracker;
    } //Google analytics

    /**
     * Pixel size taken from the system Resources' display metrics rather than from this activity's
     * resources.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Fetches the most-viewed list into EPG_MOSTVIEWED_DATA. An error only logs and keeps the
     * earlier value. The request uses mInstance, so this must run after onCreate has set it.
     */
    private void makeMostViewedRequest() {

        Log.d("LiveAdapter", "Main makeMostViewedRequest: ");
        JsonArrayRequest mostViewedRequest = new JsonArrayRequest(MOST_VIEWED_URL, new com.android.volley.Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("LiveAdapter", "Main makeMostViewedRequest: " + response);
                EPG_MOSTVIEWED_DATA = response;

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("LiveAdapter", "Main makeMostViewedRequest error: ");

            }
        });

        // Queued on the shared ConnectionManager queue, like the other requests in this class.
        ConnectionManager.getInstance(MainActivity.mInstance.getBaseContext()).addToRequestQueue(mostViewedRequest);

    }

    /**
     * Sends a Google Analytics event, choosing the builder from the label and the value. A
     * non-null label gets the suffix appended; a null label is replaced by the suffix alone; a
     * negative value means no value is set. For example, (ANAL_PUSH_EVENT, "live", "T", 0) sends
     * label "T- Android" with value 0, and (ANAL_NAVIGATION_EVENTS, "x", null, -1) sends label "-
     * Android" and no value.
     */
    public static void sendAnalActionEvent(String ANAL_EVENT_CATEGORY, String ANAL_EVENT_ACTION, String ANAL_EVENT_LABEL, long ANAL_EVENT_VALUE) {
        String ANDROID_SUFFIX = "";
        // Only ANAL_HANITZPIM_EVENT skips the suffix. Its labels go out unchanged, and a null
        // label becomes an empty one.
        if(ANAL_EVENT_CATEGORY.equals(ANAL_HANITZPIM_EVENT)){
            ANDROID_SUFFIX="";

        }else {
            ANDROID_SUFFIX="- Android";

        }

        //Sample params: (sendAnalActionEvent(ANAL_PUSH_EVENT,"live",null,0L) )
        if (ANAL_EVENT_LABEL != null && ANAL_EVENT_VALUE>=0) {
            MainActivity.getmTracker().send(new HitBuilders.EventBuilder()
                    .setCategory(ANAL_EVENT_CATEGORY).setAction(ANAL_EVENT_ACTION).setLabel(ANAL_EVENT_LABEL + ANDROID_SUFFIX).setValue(ANAL_EVENT_VALUE).build());

        } else if (ANAL_EVENT_LABEL == null && ANAL_EVENT_VALUE>=0) {

            MainActivity.getmTracker().send(new HitBuilders.EventBuilder()
                    .setCategory(ANAL_EVENT_CATEGORY).setAction(ANAL_EVENT_ACTION).setValue(ANAL_EVENT_VALUE).setLabel(ANDROID_SUFFIX).build());
        }else if (ANAL_EVENT_VALUE<0 && ANAL_EVENT_LABEL != null) {
            MainActivity.getmTracker().send(new HitBuilders.EventBuilder()
                    .setCategory(ANAL_EVENT_CATEGORY).setAction(ANAL_EVENT_ACTION).setLabel(ANAL_EVENT_LABEL + ANDROID_SUFFIX).build());
        }else {
            MainActivity.getmTracker().send(new HitBuilders.EventBuilder()
                    .setCategory(ANAL_EVENT_CATEGORY).setCategory(ANAL_EVENT_CATEGORY).setAction(ANAL_EVENT_ACTION).setLabel(ANDROID_SUFFIX).build());

        }
    }

    /**
     * Opens the live player overlay. Any VOD overlay is stopped and removed first. An
     * already-added live overlay is only maximized; otherwise a new LiveTab replaces
     * coordinator_parent after delayMillis and is given a back-stack entry named RELATED.
     */
    public void addLiveTab(int delayMillis){

        // On the article tab with a saved bundle present, onSaveInstanceState is called with it.
        // The override in this class has an empty body.
        if (mFragmentTabHost.getCurrentTab() == 1  && ArticleTab.mInstance != null && ArticleTab.mInstance.getmArticleWebView() != null && mSavedInstance != null){
            onSaveInstanceState(MainActivity.mSavedInstance);
        }


        // The VOD player is force-stopped before its fragment is removed, so its playback does not
        // outlive the fragment.
        if (getSupportFragmentManager().findFragmentByTag("VODRELATED") !=null){
            ((VodRelatedContentFragment) getSupportFragmentManager().findFragmentByTag("VODRELATED")).exoPlayerConfig.forceStop();
            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("VODRELATED")).commitAllowingStateLoss();
        }

        // An added live overlay is maximized in place rather than recreated.
        if (getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) {
            ((LiveTab) getSupportFragmentManager().findFragmentByTag("LIVETAB")).mainView.maximize();
        }else {
            realTabContent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LiveTab liveTab = new LiveTab();
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                    ft.setCustomAnimations(R.anim.live_tab_entry_animation,R.anim.live_tab_exit_animation,R.anim.live_tab_entry_animation,R.anim.live_tab_exit_animation);
                    hideActionBar(true);
                    // The delayed runnable can fire after the activity ends, so the commit is
                    // skipped once the activity is finishing or destroyed.
                    if (!MainActivity.this.isFinishing() && !MainActivity.this.isDestroyed()){
                        ft.replace(R.id.coordinator_parent, liveTab, "LIVETAB").addToBackStack("RELATED").commitAllowingStateLoss();
                    }
                }
            }, delayMillis);
        }
    }

    /**
     * Slides in from one parent width to the right to its place over 240 ms, accelerating.
     */
    public Animation inFromRightAnimation() {

        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,1.0f, Animation.RELATIVE_TO_PARENT,0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

        inFromRight.setDuration(240);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    /**
     * Starts one parent width to the left and slides to its place over 240 ms, accelerating.
     */
    public Animation outToRightAnimation() {
        Animation outToRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,-1.0f, Animation.RELATIVE_TO_PARENT,0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        outToRight.setDuration(240);
        outToRight.setInterpolator(new AccelerateInterpolator());
        return outToRight;
    }

    /**
     * Returns the IP from the last onResume request: "N/A" after a failure, or the previous value
     * until a response arrives.
     */
    public String getIp() {
        return ip;
    }

    /**
     * Installs custom_actionbar and shows the tab widget, unless the tab host is not built yet or
     * ALL_SHOWS_IS_ON is set. The filter button is hidden on tab 0 and shown on tab 1. On tab 2 it
     * keeps its layout default, and an exception shows it.
     */
    @SuppressLint("RestrictedApi")
    public void setupActionBar() {
        if (mFragmentTabHost == null || ALL_SHOWS_IS_ON){

        }
        else {
            mFragmentTabHost.getTabWidget().setVisibility(View.VISIBLE);
            mActionBar.setShowHideAnimationEnabled(true);
            mActionBar.setDisplayShowCustomEnabled(true);
            mActionBar.setCustomView(R.layout.custom_actionbar);

            ImageView imgView = (ImageView) findViewById(R.id.appbar_filter);
            try {
                if (mFragmentTabHost.getCurrentTab() == 0) {
                    imgView.setVisibility(View.GONE);
                } else if (mFragmentTabHost.getCurrentTab() == 1) {
                    imgView.setVisibility(View.VISIBLE);
                }
            }catch (Exception e){
                e.printStackTrace();
                imgView.setVisibility(View.VISIBLE);


            }
        }
    }

    /**
     * Only on tab 1 does this swap in the web-view action bar and store its back button in
     * mBackBtn. On other tabs the bar is unchanged.
     */
    public void setupWebActionBar(){
        if (mFragmentTabHost.getCurrentTab() == 1) {


                Log.d("ArticleTab", "MainActivity setupWebActionBar: ");
                if (mActionBar != null) {
                    mActionBar.setDisplayShowCustomEnabled(true);
                }
                mActionBar.setCustomView(R.layout.custom_actionbar_webview);
                mBackBtn = (ImageView) findViewById(R.id.action_back);

        }
    }

    /**
     * Tints the filter drawable red when active, or dark grey otherwise, and sets it on
     * appbar_filter. Any failure, such as a missing button, is logged.
     */
    public void paintFilterBtn(boolean color){
        try {
            Drawable d = ContextCompat.getDrawable(this, R.drawable.filterxxxhdpi);
            ImageView imgView = (ImageView) findViewById(R.id.appbar_filter);

            if (color) {
                d.setColorFilter(ContextCompat.getColor(this, R.color.colorRed), PorterDuff.Mode.SRC_IN);
            } else {
                try {
                    d.setColorFilter(ContextCompat.getColor(this, R.color.cardview_dark_background), PorterDuff.Mode.SRC_IN);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            imgView.setImageDrawable(d);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Immediate variant. It collapses the toolbar, hides the tabs, drops the content's top margin
     * to 0 and hides the action bar. Exceptions are logged.
     */
    public void hideActionBar(){
        try {
            setToolbarExpanded(false);
            mFragmentTabHost.getTabWidget().setVisibility(View.GONE);
            marginLayoutParams.topMargin = 0;
            realTabContent.setLayoutParams(marginLayoutParams);
            getSupportActionBar().hide();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hides or restores the bars 100 ms later, posted on the tab host. While a notification-opened
     * player overlay is added, a request to show the bars is turned into a hide.
     */
    public void hideActionBar(Boolean isEnabled){
        Log.d(TAG, "hideActionBar: "+isEnabled);

        if ((mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")!=null && mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) ||
                (mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB")!=null && mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) )
        {

            if (isFirebaseNotification){
                isEnabled = true;
            }
        }

        // Hiding repeats hideActionBar(): collapse the toolbar, hide the tabs, zero the margin,
        // hide the bar.
        if (isEnabled) {
            mFragmentTabHost.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setToolbarExpanded(false);
                    mFragmentTabHost.getTabWidget().setVisibility(View.GONE);
                    marginLayoutParams.topMargin = 0;
                    realTabContent.setLayoutParams(marginLayoutParams);
                    getSupportActionBar().hide();
                }
            }, 100);

        } else {
            mFragmentTabHost.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // In fullscreen nothing is restored, and the bars stay as the player set them.
                    if (!IS_FULLSCREEN) { //Dont take any action if IS_FULLSCREEN = true

                        // Both branches show the bar, expand the toolbar and restore oldMargin.
                        // They differ only in the all-shows case, where the second branch hides
                        // the tab widget while ALLSHOWSFRAGMENT is added.
                        if ((mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded() && !IS_PLAYER_RESIZED) ||
                                (mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded() && !IS_PLAYER_RESIZED)) {

                            try {
                                getSupportActionBar().show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            setToolbarExpanded(true);

                            marginLayoutParams.topMargin = oldMargin;
                            realTabContent.setLayoutParams(marginLayoutParams);

                            // In this branch every path ends with the tab widget visible.
                            if (ALL_SHOWS_IS_ON && (getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT") == null || getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT").isAdded())) {
                                if ((getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT") != null && !getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT").isAdded()) && (getSupportFragmentManager().findFragmentByTag("SHOWFRAGMENT") != null && !getSupportFragmentManager().findFragmentByTag("SHOWFRAGMENT").isAdded())) {
                                    try {
                                        getSupportActionBar().show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    mFragmentTabHost.getTabWidget().setVisibility(View.VISIBLE);
                                } else {
                                    try {
                                        getSupportActionBar().show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    mFragmentTabHost.getTabWidget().setVisibility(View.VISIBLE);
                                }

                            } else {
                                mFragmentTabHost.getTabWidget().setVisibility(View.VISIBLE);
                            }
                        } else {
                            try {
                                getSupportActionBar().show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            setToolbarExpanded(true);
                            marginLayoutParams.topMargin = oldMargin;
                            realTabContent.setLayoutParams(marginLayoutParams);

                            // With ALL_SHOWS_IS_ON set and the all-shows page added, the tabs stay
                            // hidden; the other paths show them.
                            if (ALL_SHOWS_IS_ON && (getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT") == null || getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT").isAdded())) {

                                if ((getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT") != null && !getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT").isAdded()) && (getSupportFragmentManager().findFragmentByTag("SHOWFRAGMENT") != null && !getSupportFragmentManager().findFragmentByTag("SHOWFRAGMENT").isAdded())) {


                                    try {
                                        getSupportActionBar().show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    mFragmentTabHost.getTabWidget().setVisibility(View.VISIBLE);

                                } else if (getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT").isAdded()) {

                                    try {
                                        getSupportActionBar().show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    mFragmentTabHost.getTabWidget().setVisibility(View.GONE);

                                } else {
                                    try {
                                        getSupportActionBar().show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    mFragmentTabHost.getTabWidget().setVisibility(View.VISIBLE);
                                }

                            } else {
                                mFragmentTabHost.getTabWidget().setVisibility(View.VISIBLE);
                            }
                        }

                    }
                }
            }, 100);
        }
    }

    public ActionBar getmActionBar(){
        return mActionBar;
    }

    public SessionManager getmSessionManager() {
        return mSessionManager;
    }

    /**
     * Neither override calls super, so the framework's view and fragment state is not written into
     * the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {}

    @Override
    protected void onSaveInstanceState(Bundle outState) {}

    /**
     * CAME_FROM_ALLSHOWS is set for any result. Only ALL_SHOWS_REQUEST_CODE with a result other
     * than RESULT_CANCELED opens the show page for PROGRAM_ID, and an IllegalStateException from
     * that is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CAME_FROM_ALLSHOWS = true;
        if (requestCode==ALL_SHOWS_REQUEST_CODE && resultCode!=RESULT_CANCELED){
            try {
                addToshowFragment(PROGRAM_ID,true);
            }catch (IllegalStateException e){}

        }
    }

    /**
     * Forces right-to-left layout on API 17 and above. Older versions keep the default direction.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRTLIfSupported()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * Opens a VOD item from a data array: index 0 is the title, 2 the season ID and 3 the video
     * ID, the next-to-last entry is the share URL and the last is the image URL. If a player
     * overlay is open, a new VODRELATED fragment takes its place; otherwise the live overlay is
     * stopped and removed and the VOD fragment is added.
     */
    public void clickoncontentimage(final String[] data) throws NullPointerException{
        Log.d("Firebase", "clickoncontentimage: data: "+data.toString()+ " | ConfigParser.getmDefaultSeasonId(): " + ConfigParser.getmDefaultSeasonId());
        for (int i = 0; i < data.length; i++) {
            Log.d("Firebase", "clickoncontentimage: data: "+data[i].toString());
        }
        getActiveExoPlayerConfig();

        if (data == null){

            return;
        }

        // Watch-time and socket counters start at zero for the new video. The related-list
        // position is reset unless openNextVodVideo has set NEXT_VIDEO_FUNC_CALLED.
        ExoPlayer2Config.mActualWatchTimeCounter   = 0  ;
        if(!GlobalConfig.NEXT_VIDEO_FUNC_CALLED){
            Log.d("Firebase", "clickoncontentimage: !GlobalConfig.NEXT_VIDEO_FUNC_CALLED");
            GlobalConfig.CurrentRelatedVideoPosition = 0;
        }
        SocketState					 = 0     ;

        // A season ID such as "abc" or "" fails numPattern and becomes ConfigParser's default. The
        // array is changed in place, so the caller sees the new value.
        if (!numPattern.matcher(data[2]).matches()){
            Log.d("Firebase", "clickoncontentimage: 1275: data[2]: "+data[2]);
            data[2] = ConfigParser.getmDefaultSeasonId() ;
            Log.d("Firebase", "clickoncontentimage: 1277: data[2]: "+data[2]);
        }

        if ((getSupportFragmentManager().findFragmentByTag("VODRELATED")!=null && getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) ||
                (getSupportFragmentManager().findFragmentByTag("LIVETAB")!=null && getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())){

            // The player is already open, so a new related fragment replaces it with the new data
            Bundle bundle = new Bundle();
            bundle.putStringArray("data_from_image", data);
            if (!numPattern.matcher(data[2]).matches()){
                data[2] = ConfigParser.getmDefaultSeasonId();
            }

            VodRelatedContentFragment vodRelatedContentFragment = new VodRelatedContentFragment();

            // While an ad is playing, the ad flag is cleared and the method calls itself once
            // more. The second pass sees the flag as false and takes the replace path.
            if (ExoPlayer2Config.isAdPlayin) {
                getSupportFragmentManager().beginTransaction().remove(vodRelatedContentFragment).commitNowAllowingStateLoss();
                ExoPlayer2Config.isAdPlayin = false;
                Log.d("Firebase", "clickoncontentimage: 1289");
                clickoncontentimage(data);
            }else {
                vodRelatedContentFragment.setArguments(bundle);
                VOD_SHARE_DATA.put("title", data[0]);
                VOD_SHARE_DATA.put("shareUrl", data[data.length-2]);

                mCurrentClickedDrawableURL = data[data.length - 1];

                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.related_fragment_entry_animation, 0, R.anim.related_fragment_entry_animation, R.anim.related_fragment_exit_animation);

                // Hands rotation to the sensor, which lockScreenOrientation does only while a
                // player overlay is added.
                lockScreenOrientation(Configuration.ORIENTATION_UNDEFINED);//Unlock the screen orientation

                GlobalConfig.mPlayerData = data;
                // mPlayerData holds the same array that the fragment receives in its arguments.
                fragmentTransaction.replace(R.id.coordinator_parent, vodRelatedContentFragment, "VODRELATED").commitAllowingStateLoss();
            }

            Log.d(TAG, "clickoncontentimage: if 1"+data.toString());

        }else {
            //The list item is clicked for the first time
            Bundle bundle = new Bundle();

            if (!numPattern.matcher(data[2]).matches()){
                Log.d(TAG, "clickoncontentimage: 1316: data[2]: "+data[2]);

                data[2] = ConfigParser.getmDefaultSeasonId();
            }

            bundle.putStringArray("data_from_image",data);

            VodRelatedContentFragment vodRelatedContentFragment = new VodRelatedContentFragment();
            vodRelatedContentFragment.setArguments(bundle);

            VOD_SHARE_DATA.put("title", data[0]);
            VOD_SHARE_DATA.put("shareUrl", data[data.length-2]);

            mCurrentClickedDrawableURL = data[data.length - 1];

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.related_fragment_entry_animation,0 , R.anim.related_fragment_entry_animation, R.anim.related_fragment_exit_animation);
            lockScreenOrientation(Configuration.ORIENTATION_UNDEFINED);//Unlock the screen orientation

            GlobalConfig.mPlayerData = data;

            // The live player is paused with playSelected(true, false) and its overlay is removed
            // before the VOD overlay is added, so the two players are not added at the same time.
            if (getSupportFragmentManager().findFragmentByTag("LIVETAB")!=null && getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()){
                try {
                    ((LiveTab)getSupportFragmentManager().findFragmentByTag("LIVETAB")).exoPlayerConfig.playSelected(true,false);

                }catch (Exception e){
                    e.printStackTrace();
                }
                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("LIVETAB")).commitAllowingStateLoss();
            }

            // The commit is skipped when the activity is finishing or destroyed.
            if (!this.isFinishing() && !this.isDestroyed()){
                fragmentTransaction.add(R.id.coordinator_parent, vodRelatedContentFragment, "VODRELATED").commitAllowingStateLoss();
            }
            Log.d(TAG, "clickoncontentimage: last else"+data.toString());

        }

        for (int i = 0; i < data.length; i++) {
            Log.d("Firebase", "clickoncontentimage: data"+i+": "+data[i]);
        }

    }

    /**
     * On tab 0, the result depends only on the VOD overlay, whatever the SHOWFRAGMENT state. No
     * added VODRELATED gives true; an added one gives IS_PLAYER_RESIZED. Any other tab gives
     * false.
     */
    private boolean shouldReportHaNitzpimAnalEvent(){
        // true = should report
        // false = should not report
        if ((mFragmentTabHost.getCurrentTab() == 0) && (getSupportFragmentManager().findFragmentByTag("SHOWFRAGMENT")!=null)){

            if (getSupportFragmentManager().findFragmentByTag("VODRELATED")!=null && getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()){
                if (IS_PLAYER_RESIZED){
                    return  true;
                }else {
                    return false;
                }
            }else {
                return true;
            }

        }else if (mFragmentTabHost.getCurrentTab() == 0 && (getSupportFragmentManager().findFragmentByTag("SHOWFRAGMENT")==null)){

            if (getSupportFragmentManager().findFragmentByTag("VODRELATED")!=null && getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()){
                if (IS_PLAYER_RESIZED){
                    return  true;
                }else {
                    return false;
                }
            }else {
                return true;
            }

        }
        return false;
    }

    /**
     * Opens the VOD item whose data array is the view's tag, using the same layout as
     * clickoncontentimage(String[]). Current playback is stopped, analytics are reported and any
     * live overlay is stopped and removed. An added VOD fragment is then reused, or a new one
     * replaces coordinator_parent.
     */
    public void clickoncontentimage(View view) {
        if (getActiveExoPlayerConfig() != null)
            getActiveExoPlayerConfig().stopPlayback();
        ExoPlayer2Config.mActualWatchTimeCounter   = 0  ;
        SocketState					 = 0     ;
        STATE_PLAYER_CURRENT         = 0     ;

        // Inside a show page opened over all-shows, the full-flow event carries the season,
        // program and video details. Otherwise the ANAL_HANITZPIM_EVENT click is sent when
        // shouldReportHaNitzpimAnalEvent allows it.
        if ((getSupportFragmentManager().findFragmentByTag("SHOWFRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("SHOWFRAGMENT").isAdded())&&(getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT") !=null && getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT").isAdded())) {
            sendAnalActionEvent("Full vod flow click", "Full vod flow click" ,"Season ID - "+SEASON_ID+ " Season Name - "+ShowPageFragment.getCurrentTabName()+ " Program ID - "+PROGRAM_ID+ " Program Name - "+ PROGRAM_NAME + " Video ID - "+  ((String[]) view.getTag())[3] + " Video Title - " + ((String[]) view.getTag())[0],-1);
        }else if (shouldReportHaNitzpimAnalEvent()){
            try {
                sendAnalActionEvent(ANAL_HANITZPIM_EVENT, "Click On Item","Title = " + ((String[]) view.getTag())[0] + " Video ID = " + ((String[]) view.getTag())[3]+ " Season ID = " + ((String[]) view.getTag())[2], -1);
            }catch (Exception e){
                e.printStackTrace();
            }



        }

        if ((getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())) {
            try {

                Log.d("Firebase", "Main exoPlayerConfig.playerObject.stop();: ");
                ((LiveTab) getSupportFragmentManager().findFragmentByTag("LIVETAB")).exoPlayerConfig.playerObject.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("LIVETAB")).commitAllowingStateLoss();
        }

        if ((getSupportFragmentManager().findFragmentByTag("VODRELATED")!=null && getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded())) {

            VodRelatedContentFragment vodRelatedContentFragment = (VodRelatedContentFragment) getSupportFragmentManager().findFragmentByTag("VODRELATED");

            // While an ad is in progress, the fragment is removed immediately, the flag is cleared
            // and the method runs again. With VODRELATED gone, the second pass takes the
            // new-fragment path.
            if (ExoPlayer2Config.isAdPlayin) {
                getSupportFragmentManager().beginTransaction().remove(vodRelatedContentFragment).commitNowAllowingStateLoss();
                ExoPlayer2Config.isAdPlayin = false;
                clickoncontentimage(view);
            } else {
                String[] data = (String[]) view.getTag();

                if (!numPattern.matcher(data[2]).matches()){
                    data[2] = ConfigParser.getmDefaultSeasonId();
                }
                // The existing fragment gets the new data and video ID and reloads. A minimized
                // player is maximized.
                vodRelatedContentFragment.setmRecivedDataArray((String[]) view.getTag());
                vodRelatedContentFragment.setVideoID(data[3]);
                VOD_SHARE_DATA.put("title", data[0]);
                VOD_SHARE_DATA.put("shareUrl", data[data.length-2]);

                vodRelatedContentFragment.makeRequest();
                if (IS_PLAYER_RESIZED) {
                    vodRelatedContentFragment.mainView.maximize();
                }
                GlobalConfig.mPlayerData = data;
                mCurrentClickedDrawableURL = data[data.length - 1];
            }
        }
        else{
            Bundle bundle = new Bundle();
            String[] data = (String[]) view.getTag();

            if (!numPattern.matcher(data[2]).matches()){
                data[2] = ConfigParser.getmDefaultSeasonId();
            }

            VOD_SHARE_DATA.put("title", data[0]);
            VOD_SHARE_DATA.put("shareUrl", data[data.length-2]);
            mCurrentClickedDrawableURL = data[data.length - 1];
            bundle.putStringArray("data_from_image", data);

            VodRelatedContentFragment vodRelatedContentFragment = new VodRelatedContentFragment();
            vodRelatedContentFragment.setArguments(bundle);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.related_fragment_entry_animation, R.anim.related_fragment_exit_animation, R.anim.related_fragment_entry_animation, R.anim.related_fragment_exit_animation);
            lockScreenOrientation(Configuration.ORIENTATION_UNDEFINED);//Unlock the screen orientation
            // Tabs are hidden while the full-size player covers the screen.
            mFragmentTabHost.getTabWidget().setVisibility(View.GONE);
            getSupportFragmentManager().getBackStackEntryCount();

            GlobalConfig.mPlayerData = data;
            fragmentTransaction.replace(R.id.coordinator_parent, vodRelatedContentFragment, "VODRELATED").commitAllowingStateLoss();
        }


    }

    /**
     * Adds MENUFRAGMENT over coordinator_parent with the live-tab animations. It hides the bars
     * and the banner container and sends both an event and a screen view.
     */
    public void menucliked(View view) {
        MenuFragment menuFragment = new MenuFragment();
        hideActionBar(true);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.live_tab_entry_animation,R.anim.live_tab_exit_animation,R.anim.live_tab_entry_animation,R.anim.live_tab_exit_animation);
        ft.add(R.id.coordinator_parent, menuFragment, "MENUFRAGMENT").commitAllowingStateLoss();
        findViewById(R.id.publisherAdViewContainer).setVisibility(View.GONE);
        hideADView(true);
        sendAnalActionEvent(ANAL_NAVIGATION_EVENTS,"Menu has been clicked",null,-1);

        getmTracker().setScreenName(" Toolbar: Side Menu Button Clicked");
        getmTracker().send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Advances to the next related video. The stored entry for the current video is cleared and
     * the position is advanced, wrapping to 0 past the end: with 3 items, position 2 becomes 3 and
     * then 0. With a live player, or no player, playback is stopped instead.
     */
    public void openNextVodVideo(){
        StoredConfigurations.clearSelectedVideoIdEntry(VodRelatedContentFragment.VideoID);

        GlobalConfig.NEXT_VIDEO_FUNC_CALLED = true;
        GlobalConfig.CurrentRelatedVideoPosition++;

        // With an empty related list, only the position counter moves and nothing opens.
        if (getActiveExoPlayerConfig()!=null && !getActiveExoPlayerConfig().mIsLive){
            String[] currentVideo = null;
            if (VodRelatedContentFragment.mRelatedArrayList.size() > 0 ){

                if(GlobalConfig.CurrentRelatedVideoPosition < VodRelatedContentFragment.mRelatedArrayList.size()){
                    for (String[] videoItem1 : VodRelatedContentFragment.mRelatedArrayList) {
                        Log.d("NextVodVideo", "mRelatedArrayList: "+videoItem1[0].toString());
                    }
                    currentVideo = VodRelatedContentFragment.mRelatedArrayList.get(GlobalConfig.CurrentRelatedVideoPosition);
                    Log.d("NextVodVideo", "GlobalConfig.CurrentRelatedVideoPosition: " + GlobalConfig.CurrentRelatedVideoPosition + " < VodRelatedContentFragment.mRelatedArrayList.size(): "+VodRelatedContentFragment.mRelatedArrayList.size());
                }else {
                    GlobalConfig.CurrentRelatedVideoPosition = 0;
                    currentVideo = VodRelatedContentFragment.mRelatedArrayList.get(GlobalConfig.CurrentRelatedVideoPosition);
                    Log.d("NextVodVideo", "GlobalConfig.CurrentRelatedVideoPosition = 0");

                }

                // In fullscreen, the item opens after 250 ms. If that throws, the item at the same
                // position is taken from the VOD fragment's getRelatedItem. If it does not throw,
                // rotation is handed back to the sensor.
                if (IS_FULLSCREEN){
                    final String[] finalFirstItemVideo = VodRelatedContentFragment.mRelatedArrayList.get(GlobalConfig.CurrentRelatedVideoPosition);

                    realTabContent.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                Log.d("firebase", "run: 1505");

                                clickoncontentimage(finalFirstItemVideo);

                            }catch (Exception e){
                                // The fallback returns right away, so the orientation is not
                                // unlocked on this path.
                                clickoncontentimage(( (VodRelatedContentFragment) getSupportFragmentManager().findFragmentByTag("VODRELATED") ).getRelatedItem(GlobalConfig.CurrentRelatedVideoPosition));
                                return;
                            }

                            lockScreenOrientation(Configuration.ORIENTATION_UNDEFINED);//Unlock the screen orientation
                        }
                    }, 250);
                    Log.d("NextVodVideo", "openNextVodVideo 2: "+finalFirstItemVideo[0].toString());

                    return;
                }
                Log.d("firebase", "1519 "+currentVideo[0].toString());

                clickoncontentimage(currentVideo);
            }
        }
        else {
          try {
              ExoPlayer2Config.mInstance.stopPlayback();
          }catch (NullPointerException e){
            e.printStackTrace();
          }
        }
    }

    /**
     * Looks up the program that owns the season in data[2], then opens the show page. A null or
     * too-short array falls back to the default season ID. The program ID is the first result's
     * "Id"; an empty array or a missing field leaves PROGRAM_ID as it was, and the page still
     * opens.
     */
    public void addToshowFragment (String data[]) {

        showProgressDialog("\u05dc\u05e2\u05de\u05d5\u05d3 \u05d4\u05ea\u05d5\u05db\u05e0\u05d9\u05ea", "Loading...",true,realTabContent);

        try {
            SEASON_ID = data[2];
        }catch (Exception e){
            SEASON_ID = ConfigParser.getmDefaultSeasonId();
            e.printStackTrace();
        }

        GlobalConfig.toShowCachedData = data;
        // The season ID is spliced into a URL-encoded filter clause of the program lookup query.
        String programIDChildrenModifier = "Children%2Fany(a%3A%20a%20eq%20" + SEASON_ID + ")";
        final String programIDUrl = "http://api.channel.example/vod/program/getall?IsMain%20and&%24filter=" + programIDChildrenModifier;

        JsonArrayRequest programIDRequest = new JsonArrayRequest(programIDUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    PROGRAM_ID = response.getJSONObject(0).getString("Id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ShowPageFragment showPageFragment = new ShowPageFragment();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.fadeinanimation,R.anim.fadeoutanimation);
                showProgressDialog("\u05dc\u05e2\u05de\u05d5\u05d3 \u05d4\u05ea\u05d5\u05db\u05e0\u05d9\u05ea", "Loading...",false,null);

                // An added show page is replaced rather than stacked. Both paths push a SHOW
                // back-stack entry.
                if (getSupportFragmentManager().findFragmentByTag("SHOWFRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("SHOWFRAGMENT").isAdded()) {
                    ft.replace(R.id.real_tab_content,showPageFragment, "SHOWFRAGMENT").addToBackStack("SHOW").commitAllowingStateLoss();
                }else {
                    ft.add(R.id.real_tab_content,showPageFragment, "SHOWFRAGMENT").addToBackStack("SHOW").commitAllowingStateLoss();
                }

                // A full-size VOD player is minimized so that the show page under it is visible.
                if (getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) {
                    if(! IS_PLAYER_RESIZED) {
                        minimizeclicked(null);
                    }
                }

            }
        }, new Response.ErrorListener() {
            // On error, the progress dialog is closed with the false form of showProgressDialog,
            // and no page opens.
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgressDialog("\u05dc\u05e2\u05de\u05d5\u05d3 \u05d4\u05ea\u05d5\u05db\u05e0\u05d9\u05ea", "Loading...",false,null);
            }
        });

        ConnectionManager.getInstance(getApplicationContext()).addToRequestQueue(programIDRequest);

    }

    /**
     * View-tag variant of the lookup. A null view, or a tag without a season ID, shows an error
     * toast and stops. It clears ALL_SHOWS_IS_ON and restores the bars first, and it adds a new
     * show page rather than replacing one.
     */
    public void addToshowFragment(View view) {

        if (view == null) {
            Toast.makeText(getApplicationContext(), "Error Loading Video, Please try again later ", Toast.LENGTH_SHORT).show();
            return;
        }

        ALL_SHOWS_IS_ON = false;
        hideActionBar(false);

        showProgressDialog("\u05dc\u05e2\u05de\u05d5\u05d3 \u05d4\u05ea\u05d5\u05db\u05e0\u05d9\u05ea", "Loading...",true,realTabContent);

        String[] data = (String[]) view.getTag();
        if (data[2] == null) {
            showProgressDialog("\u05dc\u05e2\u05de\u05d5\u05d3 \u05d4\u05ea\u05d5\u05db\u05e0\u05d9\u05ea", "Loading...",false,null);
            Toast.makeText(getApplicationContext(), "Error Loading Video, Please try again later ", Toast.LENGTH_SHORT).show();
            return;
        }

        SEASON_ID = data[2];
        GlobalConfig.toShowCachedData = data;
        String programIDChildrenModifier = "Children%2Fany(a%3A%20a%20eq%20" + SEASON_ID + ")";
        final String programIDUrl = "http://api.channel.example/vod/program/getall?IsMain%20and&%24filter=" + programIDChildrenModifier;

        JsonArrayRequest programIDRequest = new JsonArrayRequest(programIDUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    PROGRAM_ID = response.getJSONObject(0).getString("Id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ShowPageFragment showPageFragment = new ShowPageFragment();

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.fadeinanimation,R.anim.fadeoutanimation);
                ft.add(R.id.real_tab_content,showPageFragment, "SHOWFRAGMENT").addToBackStack("SHOW").commitAllowingStateLoss();

                if (getSupportFragmentManager().findFragmentByTag("VODRELATED") != null) {
                    if (getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()){
                        if(! IS_PLAYER_RESIZED) {
                            minimizeclicked(null);
                        }
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgressDialog("\u05dc\u05e2\u05de\u05d5\u05d3 \u05d4\u05ea\u05d5\u05db\u05e0\u05d9\u05ea", "Loading...",false,null);


            }
        });

        ConnectionManager.getInstance(getApplicationContext()).addToRequestQueue(programIDRequest);

    }

    /**
     * Shares the tapped item as plain text through a chooser. With a VOD overlay, the tag gives
     * subject [0] and text [1] plus [2]. With a live overlay, a fixed subject and the
     * web_live_link string are used. Otherwise the subject is [0] and the text is [1] plus the
     * next-to-last entry.
     */
    public void ShareContent(View view) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        try {
            if ((getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded())) {
                intent.putExtra(Intent.EXTRA_SUBJECT, ((String[]) view.getTag())[0]);
                intent.putExtra(Intent.EXTRA_TEXT, ((String[]) view.getTag())[1]  + "\n\n" + ((String[]) view.getTag())[2]);
            } else if ((getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())) {
                intent.putExtra(Intent.EXTRA_SUBJECT, "\u05e9\u05d9\u05d3\u05d5\u05e8 \u05d7\u05d9\u05d9 \u05e2\u05e8\u05d5\u05e5 10");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.web_live_link));
            } else {
                intent.putExtra(Intent.EXTRA_SUBJECT, ((String[]) view.getTag())[0]);

                intent.putExtra(Intent.EXTRA_TEXT, ((String[]) view.getTag())[1] + "\n\n" + ((String[]) view.getTag())[((String[]) view.getTag()).length-2]);
            }
        } catch (NullPointerException e) {
            // A view without a tag lands here and falls back to VOD_SHARE_DATA. An all-digit
            // shareUrl such as "4521" becomes an article link; any other value is sent as it is; a
            // null one makes matcher throw, so the site's main address is used.
            final String shareUrl1 = VOD_SHARE_DATA.get("shareUrl");

            intent.putExtra(Intent.EXTRA_SUBJECT, VOD_SHARE_DATA.get("title"));

            try {
                if(numPattern.matcher(shareUrl1).matches()){
                    String shareLink = "http://app.channel.example/article/" + VOD_SHARE_DATA.get("shareUrl");
                    intent.putExtra(Intent.EXTRA_TEXT, "\n" + shareLink);
                }else {
                    intent.putExtra(Intent.EXTRA_TEXT, "\n" + VOD_SHARE_DATA.get("shareUrl"));

                }

            }catch (Exception exception){
                intent.putExtra(Intent.EXTRA_TEXT, "\n" + "http://www.channel.example");
            }
        }
        intent.setType("text/plain");
        // The chooser opens only when some activity can handle ACTION_SEND.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, "Share"));
        }

        sendAnalActionEvent(ANAL_PLAYER_EVENTS_CATEGORY_NAME, "Share Dialog Opened",null,-1);


    }

    /**
     * Opens the show page for a known program ID without a network lookup. showAll records whether
     * the user came from the all-shows list, which onBackPressed uses to reopen that list.
     */
    public void addToshowFragment (String programId,boolean showAll) {
        ALL_SHOWS_IS_ON = false;
        hideActionBar(false);

        showProgressDialog("\u05dc\u05e2\u05de\u05d5\u05d3 \u05d4\u05ea\u05d5\u05db\u05e0\u05d9\u05ea", "Loading...",true,realTabContent);
        if (showAll) {
            CAME_FROM_ALLSHOWS = true;
        }else {
            CAME_FROM_ALLSHOWS = false;
        }

        PROGRAM_ID = programId;
        ShowPageFragment showPageFragment = new ShowPageFragment();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fadeinanimation,R.anim.fadeoutanimation);
        ft.add(R.id.real_tab_content,showPageFragment, "SHOWFRAGMENT").addToBackStack("SHOW").commitAllowingStateLoss();
    }

    /**
     * Adds AllShowsFragment rather than starting an activity. The genre list is fetched into
     * mGenreArray; then the menu, show and older all-shows fragments are removed, and a new one is
     * added at the given tab index with an ALLSHOWS back-stack entry. A failed request only logs.
     */
    public void startAllShowsActivity(final int index) {
        Log.v("vodbtn", "startAllShowsActivity: " + index);

        final JsonArrayRequest genreRequest = new JsonArrayRequest(ConfigParser.getmMenuGenre(), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                mGenreArray = response;
                Log.v("vodbtn", "startAllShowsActivity: mGenreArray: " + mGenreArray.toString());

                if (MainActivity.this.getSupportFragmentManager().findFragmentByTag("MENUFRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("MENUFRAGMENT").isAdded()) {
                    getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("MENUFRAGMENT")).commitAllowingStateLoss();
                    Log.v("vodbtn", "startAllShowsActivity: if1: ");

                }

                if (getSupportFragmentManager().findFragmentByTag("SHOWFRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("SHOWFRAGMENT").isAdded()) {
                    getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("SHOWFRAGMENT")).commitAllowingStateLoss();
                    Log.v("vodbtn", "startAllShowsActivity: if2: ");

                }

                if (CAME_FROM_ALLSHOWS) {
                    Log.v("vodbtn", "startAllShowsActivity: CAME_FROM_ALLSHOWS ");
                }

                AllShowsFragment allShowsFragment = new AllShowsFragment();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.live_tab_entry_animation,R.anim.live_tab_exit_animation,R.anim.live_tab_entry_animation,R.anim.live_tab_exit_animation);

                if (getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT").isAdded()) {
                    getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT")).commitAllowingStateLoss();
                    Log.v("vodbtn", "startAllShowsActivity: if3 ");
                }

                allShowsFragment.setCurrentTabIndex(index);

                if (!MainActivity.this.isFinishing() && !MainActivity.this.isDestroyed()) {
                    ft.add(R.id.real_tab_content, allShowsFragment, "ALLSHOWSFRAGMENT").addToBackStack("ALLSHOWS").commitAllowingStateLoss();
                    Log.v("vodbtn", "startAllShowsActivity: if4 ");

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("vodbtn", "Genre Error " + error);
            }
        });

        ConnectionManager.getInstance(getApplicationContext()).addToRequestQueue(genreRequest);
    }

    /**
     * Resets the article WebView to its home page and opens the all-shows list at index 2.
     */
    public void vodbtnclicked(View view) {
        Log.d("vodbtn", "vodbtnclicked: ");

        sendAnalActionEvent(ANAL_NAVIGATION_EVENTS,"Vod button has been clicked",null,-1);
        if (ArticleTab.mInstance != null){
            ArticleTab.mInstance.loadNewUrl(ArticleTab.mHomePageUrl);
        }
            startAllShowsActivity(2);

    }

    /**
     * Restarts the VOD overlay's video from the beginning. With the DFP provider, the stop
     * position is zeroed and play is called; with no provider, the stop position is zeroed and
     * content resumes after ad playback. Without playerControl, or without the overlay, nothing
     * happens.
     */
    public void startVODFromScratch (){
        Log.d("Ixvino", "startVODFromScratch: ");

        if (getSupportFragmentManager().findFragmentByTag("VODRELATED") != null) {
            if (GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.DFP_AD_PROVIDER){
                Log.d("Ixvino", "Main: startVODFromScratch: GlobalConfig.DFP_AD_PROVIDER");
                final VodRelatedContentFragment vodRelatedContentFragment = (VodRelatedContentFragment) getSupportFragmentManager().findFragmentByTag("VODRELATED");

                getActiveExoPlayerConfig();
                if (ExoPlayer2Config.playerControl != null) {
                    getActiveExoPlayerConfig().mStopPosition = 0;
                    ((VodRelatedContentFragment) getSupportFragmentManager().findFragmentByTag("VODRELATED")).videoPlayerController.play();
                }
            }else if (GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.NONE_AD_PROVIDER){
                Log.d("Ixvino", "Main: startVODFromScratch: GlobalConfig.NONE_AD_PROVIDER");
                final VodRelatedContentFragment vodRelatedContentFragment = (VodRelatedContentFragment) getSupportFragmentManager().findFragmentByTag("VODRELATED");

                getActiveExoPlayerConfig();
                if (ExoPlayer2Config.playerControl != null) {
                    getActiveExoPlayerConfig().mStopPosition = 0;
                    ((VodRelatedContentFragment) getSupportFragmentManager().findFragmentByTag("VODRELATED")).videoPlayerController.getmVideoPlayerWithAdPlayback().resumeContentAfterAdPlayback();
                }
            }

        }

    }

    /**
     * Resumes the VOD overlay's video from its stored position. DFP uses playFromPosition with the
     * video ID. With no ad provider, the position from StoredConfigurations is saved into the
     * player first and then content resumes.
     */
    public void startVODFromPosition () {
        Log.d("Ixvino", "startVODFromPosition: ");
        if (GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.DFP_AD_PROVIDER){
            if (getSupportFragmentManager().findFragmentByTag("VODRELATED") != null) {
                final VodRelatedContentFragment vodRelatedContentFragment = (VodRelatedContentFragment) getSupportFragmentManager().findFragmentByTag("VODRELATED");
                getActiveExoPlayerConfig();
                if (ExoPlayer2Config.playerControl != null) {
                    ((VodRelatedContentFragment) getSupportFragmentManager().findFragmentByTag("VODRELATED")).videoPlayerController.playFromPosition(((VodRelatedContentFragment) getSupportFragmentManager().findFragmentByTag("VODRELATED")).getVideoID());
                }
            }
        }else if (GlobalConfig.CURRENT_AD_PROVIDER == GlobalConfig.NONE_AD_PROVIDER) {
            if (getSupportFragmentManager().findFragmentByTag("VODRELATED") != null) {

                final VodRelatedContentFragment vodRelatedContentFragment = (VodRelatedContentFragment) getSupportFragmentManager().findFragmentByTag("VODRELATED");

                getActiveExoPlayerConfig();
                if (ExoPlayer2Config.playerControl != null) {
                    ((VodRelatedContentFragment) getSupportFragmentManager().findFragmentByTag("VODRELATED")).videoPlayerController.getmVideoPlayerWithAdPlayback().savePosition(StoredConfigurations.getPositionByVideoID(((VodRelatedContentFragment) getSupportFragmentManager().findFragmentByTag("VODRELATED")).getVideoID()));
                    ((VodRelatedContentFragment) getSupportFragmentManager().findFragmentByTag("VODRELATED")).videoPlayerController.getmVideoPlayerWithAdPlayback().resumeContentAfterAdPlayback();
                }

            }
        }
    }

    public void hideADView(boolean doHide) {
    }

    /**
     * When the user leaves the app, clearNotification runs 500 ms later on the visible player
     * overlay, VOD before live. A NullPointerException on the way is logged.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        try {
            if ((getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && getSupportFragmentManager().findFragmentByTag("VODRELATED").getView() != null) || (getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && getSupportFragmentManager().findFragmentByTag("LIVETAB").getView() != null)) {
                if ((getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && getSupportFragmentManager().findFragmentByTag("VODRELATED").isVisible())) {
                    getSupportFragmentManager().findFragmentByTag("VODRELATED").getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getSupportFragmentManager().findFragmentByTag("VODRELATED")!=null){
                                ((VodRelatedContentFragment) getSupportFragmentManager().findFragmentByTag("VODRELATED")).clearNotification();

                            }
                        }
                    }, 500);
                } else {
                    if ((getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && getSupportFragmentManager().findFragmentByTag("LIVETAB").isVisible())) {
                        getSupportFragmentManager().findFragmentByTag("LIVETAB").getView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((LiveTab) getSupportFragmentManager().findFragmentByTag("LIVETAB")).clearNotification();
                            }
                        }, 500);
                    }
                }
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Shares shareData directly, without a chooser. The subject is index 2; the text is index 1, a
     * blank line, then index 0.
     */
    public void sharepressed (View view) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        intent.putExtra(Intent.EXTRA_SUBJECT, shareData[2]);

        intent.putExtra(Intent.EXTRA_TEXT, shareData[1]  + "\n\n" + shareData[0]);
        intent.setType("text/plain");
        startActivity(intent);

    }

    /**
     * VOD wins when both overlays are added. Returns null when neither is added.
     */
    public ExoPlayer2Config getActiveExoPlayerConfig(){
        //Returns the ExoPlayer object that is currently being used either on vod related interface/ live tab

        if ((getSupportFragmentManager().findFragmentByTag("VODRELATED") != null) && getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()){
            return ((VodRelatedContentFragment) getSupportFragmentManager().findFragmentByTag("VODRELATED")).exoPlayerConfig;
        }
        else if ((getSupportFragmentManager().findFragmentByTag("LIVETAB") !=null) && getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()){
            return ((LiveTab) getSupportFragmentManager().findFragmentByTag("LIVETAB")).exoPlayerConfig;
        }
        return null;
    }

    public void removeMenuFragment() {
        if(getSupportFragmentManager().findFragmentByTag("MENUFRAGMENT")!=null && getSupportFragmentManager().findFragmentByTag("MENUFRAGMENT").isAdded()){
            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("MENUFRAGMENT")).commitAllowingStateLoss();
        }
    }

    /**
     * Toggles the added player, VOD before live, between portrait and reverse landscape, with the
     * fullscreen flag set. After DEFAULT_ORIENTATON_UNLOCK_TIME (1500 ms), a background thread
     * hands rotation back to the sensor.
     */
    public void fullscreenpressed(View view) {

        sendAnalActionEvent(ANAL_PLAYER_EVENTS_CATEGORY_NAME, "Full screen button was clicked",null,-1);

        //If VOD is Selected
        if ((getSupportFragmentManager().findFragmentByTag("VODRELATED")!= null && getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded())){
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

                new Thread() {
                    public void run() {
                        try {
                            sleep(DEFAULT_ORIENTATON_UNLOCK_TIME);
                            lockScreenOrientation(Configuration.ORIENTATION_UNDEFINED);//Unlock the screen orientation

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
            else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE){

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

                new Thread() {
                    public void run() {
                        try {
                            sleep(DEFAULT_ORIENTATON_UNLOCK_TIME);
                            lockScreenOrientation(Configuration.ORIENTATION_UNDEFINED);//Unlock the screen orientation
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();

            }
        }else if ((getSupportFragmentManager().findFragmentByTag("LIVETAB")!= null && getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())){
            //If Live TV is Selected
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ){

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

                new Thread() {
                    public void run() {
                        try {
                            sleep(DEFAULT_ORIENTATON_UNLOCK_TIME);
                            lockScreenOrientation(Configuration.ORIENTATION_UNDEFINED);//Unlock the screen orientation

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
            else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE){

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

                new Thread() {
                    public void run() {
                        try {
                            sleep(DEFAULT_ORIENTATON_UNLOCK_TIME);
                            lockScreenOrientation(Configuration.ORIENTATION_UNDEFINED);//Unlock the screen orientation
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();

            }
        }
    }

    /**
     * Delegates to the article tab's text-size control, so ArticleTab.mInstance has to exist.
     */
    public void articletextlarge (View view) {
        ArticleTab.mInstance.enlargeText();
    }

    /**
     * The view tag holds the target link. Its lower-cased text picks the analytics action for
     * Instagram, Facebook or Twitter, and the link opens with ACTION_VIEW whatever it contains.
     */
    public void runSocial (View view) {
        if (view.getTag().toString().toLowerCase().contains("instagram")) {
            sendAnalActionEvent(ANAL_MENU_EVENT, "Social - Instagram has been clicked", null, -1);
        } else if (view.getTag().toString().toLowerCase().contains("facebook")) {
            sendAnalActionEvent(ANAL_MENU_EVENT, "Social - Facebook has been clicked", null, -1);
        } else if (view.getTag().toString().toLowerCase().contains("twitter")) {
            sendAnalActionEvent(ANAL_MENU_EVENT, "Social - Twitter has been clicked", null, -1);
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(view.getTag()))));

    }

    public void articletextsmall (View view) {
        ArticleTab.mInstance.enSmallText();
    }

    /**
     * Passes the filter tap to the article tab and reports it.
     */
    public void filterclicked (View view) {
       ArticleTab.mInstance.filterclicked();
       sendAnalActionEvent("Web Interface event", "Filter button has been clicked" ,null,-1);
    }

    /**
     * Minimizes the added player, VOD before live. If it is already resized, portrait is locked
     * and then unlocked 1500 ms later if a player is still added. Outside fullscreen, the view
     * slides to 1.0, the end that maximizeclicked leaves. In fullscreen, CAME_FROM_MINIMZE_BTN is
     * set, portrait is locked, and it is unlocked the same way.
     */
    public void minimizeclicked (View view) {

        sendAnalActionEvent(ANAL_PLAYER_EVENTS_CATEGORY_NAME, "Resize button was clicked to minimize",null,-1);

        if (getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) {
            VodRelatedContentFragment vodRelatedContentFragment = (VodRelatedContentFragment) getSupportFragmentManager().findFragmentByTag("VODRELATED");

            if (GlobalConfig.IS_PLAYER_RESIZED){

                lockScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
                new Thread() {
                    public void run() {
                        try {
                            sleep(DEFAULT_ORIENTATON_UNLOCK_TIME);
                            // Re-checked after the sleep, because the player may have been closed
                            // in the meantime.
                            if((getSupportFragmentManager().findFragmentByTag("VODRELATED")!= null && getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) ||
                                    (getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())){
                                lockScreenOrientation(Configuration.ORIENTATION_UNDEFINED);//Unlock the screen orientation
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();

            }else if(!(IS_FULLSCREEN)){
                vodRelatedContentFragment.mainView.smoothSlideTo(1.0F);
            }else {

                CAME_FROM_MINIMZE_BTN = true;
                lockScreenOrientation(Configuration.ORIENTATION_PORTRAIT);

                new Thread() {
                    public void run() {
                        try {
                            sleep(DEFAULT_ORIENTATON_UNLOCK_TIME);
                            if((getSupportFragmentManager().findFragmentByTag("VODRELATED")!= null && getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) ||
                                    (getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())){
                                lockScreenOrientation(Configuration.ORIENTATION_UNDEFINED);//Unlock the screen orientation
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();

            }


        } else if (getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) {
            LiveTab liveTab = (LiveTab) getSupportFragmentManager().findFragmentByTag("LIVETAB");

            if (GlobalConfig.IS_PLAYER_RESIZED){
                lockScreenOrientation(Configuration.ORIENTATION_PORTRAIT);

                new Thread() {
                    public void run() {
                        try {
                            sleep(DEFAULT_ORIENTATON_UNLOCK_TIME);
                            if((getSupportFragmentManager().findFragmentByTag("VODRELATED")!= null && getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) ||
                                    (getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())){
                                lockScreenOrientation(Configuration.ORIENTATION_UNDEFINED);//Unlock the screen orientation
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();

            }else if(!(IS_FULLSCREEN)){
                liveTab.mainView.smoothSlideTo(1.0F);
            }else {

                CAME_FROM_MINIMZE_BTN = true;

                lockScreenOrientation(Configuration.ORIENTATION_PORTRAIT);

                new Thread() {
                    public void run() {
                        try {
                            sleep(DEFAULT_ORIENTATON_UNLOCK_TIME);
                            if((getSupportFragmentManager().findFragmentByTag("VODRELATED")!= null && getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) ||
                                    (getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())){
                                lockScreenOrientation(Configuration.ORIENTATION_UNDEFINED);//Unlock the screen orientation
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();

            }
        }
    }

    /**
     * Removes the live overlay if it is added. There is no back-stack pop and no bar change.
     */
    public void closeLiveTab(){
        if ((getSupportFragmentManager().findFragmentByTag("LIVETAB") !=null && getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())){
            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("LIVETAB")).commitAllowingStateLoss();
        }

    }
    /**
     * Outside fullscreen, slides the added player to 0.0, full size, and clears IS_PLAYER_RESIZED.
     * In fullscreen nothing changes.
     */
    public void maximizeclicked (View view) {
        if(!(IS_FULLSCREEN)){
            if ((getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded())) {

                VodRelatedContentFragment vodRelatedContentFragment = (VodRelatedContentFragment) getSupportFragmentManager().findFragmentByTag("VODRELATED");
                vodRelatedContentFragment.mainView.smoothSlideTo(0.0F);

            } else if ((getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())) {

                LiveTab liveTab = (LiveTab) getSupportFragmentManager().findFragmentByTag("LIVETAB");
                liveTab.mainView.smoothSlideTo(0.0F);

            }

            IS_PLAYER_RESIZED = false;

        }
    }

    /**
     * Closes the added player, VOD before live: minimize it first, report, restore the bars, lock
     * portrait, then remove the fragment.
     */
    public void closecurrentpage(View view) {
        if (mSessionManagerListener != null && GlobalConfig.IS_CASTING){
        }

        if ((getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded())) {
            minimizeclicked(null);

                sendAnalActionEvent(ANAL_PLAYER_EVENTS_CATEGORY_NAME, "Close button has been clicked for Vod Player",null,-1);

                hideActionBar(false);

                lockScreenOrientation(Configuration.ORIENTATION_PORTRAIT);

                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("VODRELATED")).commitAllowingStateLoss();



        } else if ((getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())) {

            minimizeclicked(null);

            sendAnalActionEvent(ANAL_PLAYER_EVENTS_CATEGORY_NAME, "Close button has been clicked for Live Player",null,-1);

            hideActionBar(false);
            mInstance.lockScreenOrientation(Configuration.ORIENTATION_PORTRAIT);

            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("LIVETAB")).commitAllowingStateLoss();

        }
    }

    /**
     * The same close sequence, for callers that have no view.
     */
    public void closecurrentpage() {
        if (mSessionManagerListener != null && GlobalConfig.IS_CASTING){
        }
        if ((getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded())) {
            minimizeclicked(null);

            sendAnalActionEvent(ANAL_PLAYER_EVENTS_CATEGORY_NAME, "Close button has been clicked for Vod Player",null,-1);

            hideActionBar(false);

            lockScreenOrientation(Configuration.ORIENTATION_PORTRAIT);

                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("VODRELATED")).commitAllowingStateLoss();



            } else if ((getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())) {

            minimizeclicked(null);

            sendAnalActionEvent(ANAL_PLAYER_EVENTS_CATEGORY_NAME, "Close button has been clicked for Live Player",null,-1);
            hideActionBar(false);
            mInstance.lockScreenOrientation(Configuration.ORIENTATION_PORTRAIT);

            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("LIVETAB")).commitAllowingStateLoss();

            }
    }

    /**
     * With a single history entry, the article tab goes to its home page; otherwise it steps back
     * and redraws.
     */
    public void webgoback(View view) {

        ArticleTab mArticleTabManager = ArticleTab.mInstance;
        if (mArticleTabManager.mArticleWebView.copyBackForwardList().getSize() == 1) {
            mArticleTabManager.navigateToHomePage();
        } else {
            mArticleTabManager.navigateBack();
            mArticleTabManager.mArticleWebView.invalidate();
        }
    }

    /**
     * Like webgoback(View), but after returning home the WebView history is also cleared, so a
     * later back press cannot return to the page that was left.
     */
    public void webgoback() {

        ArticleTab mArticleTabManager = ArticleTab.mInstance;
        if (mArticleTabManager.mArticleWebView.copyBackForwardList().getSize() == 1) {
            mArticleTabManager.navigateToHomePage();
            mArticleTabManager.mArticleWebView.clearHistory();
        } else {
            mArticleTabManager.navigateBack();
            mArticleTabManager.mArticleWebView.invalidate();
        }
    }

    /**
     * Shows the article tab, or sends it home if it is already shown, and repaints that tab red.
     * It then removes the show page together with the all-shows page, or the all-shows page alone.
     */
    public void goToHomePage(View view) {
        if (mFragmentTabHost.getCurrentTab() != 1){
            if ((getSupportFragmentManager().findFragmentByTag("VODRELATED") == null || !getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded())) {
                if ((getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())) {

                }
            }
            mFragmentTabHost.setCurrentTab(1);
        } else {
            ArticleTab.mInstance.navigateToHomePage();
        }

        mFragmentTabHost.getTabWidget().getChildTabViewAt(mFragmentTabHost.getCurrentTab()).getBackground().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
        final TextView currentTab = (TextView) mFragmentTabHost.getTabWidget().getChildTabViewAt(mFragmentTabHost.getCurrentTab()).findViewById(android.R.id.title);
        currentTab.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));

        if ((getSupportFragmentManager().findFragmentByTag("SHOWFRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("SHOWFRAGMENT").isAdded())) {

            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("SHOWFRAGMENT")).commitAllowingStateLoss();
            if (getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT").isAdded()) {
                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT")).commitAllowingStateLoss();
            }
        } else if ((getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT").isAdded())) {

            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT")).commitAllowingStateLoss();
        }
    }

    /**
     * Hex MD5 of the string's default-charset bytes, two lower-case digits per byte, so 16 bytes
     * give 32 characters. Masking with 0xFF keeps negative bytes positive, so byte -1 prints as
     * "ff" instead of a sign-extended value. Returns "" if MD5 is unavailable.
     */
    public String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * PORTRAIT forces portrait and LANDSCAPE forces reverse landscape. Any other value, such as
     * ORIENTATION_UNDEFINED, switches to sensor rotation only while a player overlay is added, and
     * otherwise leaves the current request in place.
     */
    public void lockScreenOrientation(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else {
            if ((getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) || (getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
    }

    /**
     * Loads the navigation menu. Each Items entry goes to the promoted or the dynamic list
     * according to its Nofollow flag, and every entry also adds a link to mArticleUrls, so
     * mArticleUrls follows Items order rather than either list. A JSON error mid-loop keeps the
     * entries read so far; a network error does nothing.
     */
    private void makeMenuRequest() {
        JsonObjectRequest mGetMenuSections = new JsonObjectRequest(Request.Method.GET, getResources().getString(R.string.navigation_menu_url), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // The three lists are replaced on each response, while mArticleUrls keeps growing.
                mDynammicMenuItems = new ArrayList();
                mPromotedItems = new ArrayList();
                mPromotedColors = new ArrayList();

                try {
                    JSONArray itemsArray = response.getJSONArray("Items");
                    for (int i = 0; i < itemsArray.length(); i++) {
                        if (itemsArray.getJSONObject(i).getBoolean("Nofollow")) {
                            mPromotedItems.add(itemsArray.getJSONObject(i).getString("LinkText"));
                            mPromotedColors.add("#" + itemsArray.getJSONObject(i).getString("Plaintext"));
                        } else {
                            mDynammicMenuItems.add(itemsArray.getJSONObject(i).getString("LinkText"));
                        }
                        mArticleUrls.add(ConfigParser.getmStiteMobile() + itemsArray.getJSONObject(i).getString("LinkHref"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        ConnectionManager.getInstance(this).addToRequestQueue(mGetMenuSections);
    }

    /**
     * Toolbar back button. It runs the same logic as the system back key.
     */
    public void backclick(View view) {
        onBackPressed();
    }

    /**
     * Handles back presses in order of precedence. It closes the menu first. With a minimized
     * player, it unwinds pages or closes that player; with a full-size player, it minimizes it.
     * After that it leaves a show page, and finally handles the current tab.
     */
    @Override
    public void onBackPressed() {

        if ((getSupportFragmentManager().findFragmentByTag("MENUFRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("MENUFRAGMENT").isAdded())) {
            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("MENUFRAGMENT")).commitAllowingStateLoss();

            return;
        }
        //Check if the mini player is opened
        if ((IS_PLAYER_RESIZED && (getSupportFragmentManager().findFragmentByTag("VODRELATED") != null) && getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) ||
                (IS_PLAYER_RESIZED && (getSupportFragmentManager().findFragmentByTag("LIVETAB") != null) && getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())) {
            // A minimized player in fullscreen only returns the screen to portrait.
            if(IS_FULLSCREEN){
                lockScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
                return;
            }
            if((getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) ||
                    (getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())) {
                lockScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
                // With a minimized player over a show page: if all-shows is beneath it, pop back
                // to that list and hide the VOD button and tabs 100 ms later. Otherwise pop and
                // restore the action bar for the current tab.
                if((getSupportFragmentManager().findFragmentByTag("SHOWFRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("SHOWFRAGMENT").isAdded())){
                    if((getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT").isAdded())){
                        getSupportFragmentManager().popBackStackImmediate();
                        realTabContent.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mInstance.mActionBar.getCustomView().findViewById(R.id.appbar_vod_btn).setVisibility(View.GONE);
                                mInstance.mFragmentTabHost.getTabWidget().setVisibility(View.GONE);
                            }
                        }, 100);
                        ALL_SHOWS_IS_ON = true;
                        lockScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
                        return;
                    }
                    getSupportFragmentManager().popBackStackImmediate();
                    if (mFragmentTabHost.getCurrentTab() == 1){

                        if (WebAppInterface.IS_ARTICLE){
                            setupWebActionBar();
                            return;
                        }
                        if (!WebAppInterface.IS_PROMOTED){
                            setupActionBar();
                            return;
                        }
                        setupToolbarWithBackOption(false);
                    }else{
                        setupActionBar();
                    }
                    lockScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
                    return;
                }
                // An all-shows page under a minimized player is removed first.
                if ((getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT").isAdded())) {
                    getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT")).commitAllowingStateLoss();
                    return;
                }
                // On the article tab, away from the mobile home page, an article, promoted or
                // Twitter page steps back when there is history. Otherwise the player overlay is
                // removed.
                if (mFragmentTabHost.getCurrentTab() == 1 && ArticleTab.mInstance.mArticleWebView.getUrl() != null && !ArticleTab.mInstance.mArticleWebView.getUrl().equals(ConfigParser.getmStiteMobile())) {
                    if (ArticleTab.mInstance.mArticleWebView.copyBackForwardList().getSize() > 1) {
                        if (WebAppInterface.IS_ARTICLE || WebAppInterface.IS_PROMOTED || WebAppInterface.IS_TWITTER){
                            webgoback();
                        }
                        else{

                            if (mSessionManagerListener != null && GlobalConfig.IS_CASTING){
                            }
                            if ((getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())) {
                                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("LIVETAB")).commitAllowingStateLoss();

                            } else if ((getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded())) {
                                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("VODRELATED")).commitAllowingStateLoss();
                            }

                        }

                    }else {

                        if (mSessionManagerListener != null && GlobalConfig.IS_CASTING){
                        }

                        if ((getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())) {
                            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("LIVETAB")).commitAllowingStateLoss();

                        } else if ((getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded())) {
                            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("VODRELATED")).commitAllowingStateLoss();
                        }

                    }
                    lockScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
                    return;
                }
                // A WebView with no URL sends the user to tab 0, and the player handling below
                // continues. Otherwise an added all-shows page is removed and the tabs are hidden.
                if( ArticleTab.mInstance.mArticleWebView != null && ArticleTab.mInstance.mArticleWebView.getUrl() == null){
                    mFragmentTabHost.setCurrentTab(0);
                }
                else if ((getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT").isAdded())) {
                    getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT")).commitAllowingStateLoss();
                    mFragmentTabHost.getTabWidget().setVisibility(View.GONE);
                    return;
                }
                // A minimized live player ends any Cast session, is removed, and has its
                // back-stack entry popped.
                if ((getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())) {
                    if (mSessionManagerListener != null && GlobalConfig.IS_CASTING){
                        mSessionManager.endCurrentSession(true);

                    }
                    getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("LIVETAB")).commitAllowingStateLoss();
                    getSupportFragmentManager().popBackStackImmediate();
                    hideActionBar(false);

                    lockScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
                    return;
                }
                // Otherwise the minimized VOD overlay is removed and any Cast session is ended.
                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("VODRELATED")).commitAllowingStateLoss();
                if (mSessionManagerListener != null && GlobalConfig.IS_CASTING){
                    mSessionManager.endCurrentSession(true);

                }
                lockScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
            } else {
                if ((getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT").isAdded())) {
                    getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT")).commitAllowingStateLoss();
                    return;
                }
                getSupportFragmentManager().popBackStackImmediate();
                lockScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
            }
        } else {
            // A full-size VOD overlay shows its close button and minimizes instead of closing.
            if((getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded())) {

                VodRelatedContentFragment vodRelatedContentFragment = (VodRelatedContentFragment) getSupportFragmentManager().findFragmentByTag("VODRELATED");
                vodRelatedContentFragment.mainView.showCloseBtn();
                minimizeclicked(null);
                return;
            }
            // The same applies to a full-size live overlay.
            if ((getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())) {
                LiveTab liveTab = (LiveTab) getSupportFragmentManager().findFragmentByTag("LIVETAB");
                liveTab.mainView.showCloseBtn();
                minimizeclicked(null);
                return;
            }
            lockScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
            // Leaves a show page. If it was not opened from all-shows, it pops back to the
            // all-shows list when that list is added, or to the tab with its action bar. If it was
            // opened from all-shows, the list is reopened at index 0 and the show page is popped.
            if((getSupportFragmentManager().findFragmentByTag("SHOWFRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("SHOWFRAGMENT").isAdded())){

                    if (!CAME_FROM_ALLSHOWS) {
                        if ((getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT").isAdded())) {
                            ALL_SHOWS_IS_ON = true;
                            getSupportFragmentManager().popBackStackImmediate();
                            realTabContent.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mInstance.mActionBar.getCustomView().findViewById(R.id.appbar_vod_btn).setVisibility(View.GONE);
                                    mInstance.mFragmentTabHost.getTabWidget().setVisibility(View.GONE);
                                }
                            }, 100);
                            return;
                        }
                        getSupportFragmentManager().popBackStackImmediate();
                        if (mFragmentTabHost.getCurrentTab() == 1){
                            // On the article tab, a page whose URL lacks "/article/" gets the
                            // back-option toolbar; an article URL gets the default bar.
                            if (!ArticleTab.mInstance.mArticleWebView.getUrl().contains("/article/")){
                                mInstance.setupToolbarWithBackOption(false);
                                return;
                            }
                            setupActionBar();
                        }else{
                            setupActionBar();
                        }
                        return;
                    }
                    Log.i(TAG, "Back button after Allshows");
                    CAME_FROM_ALLSHOWS = false;
                    startAllShowsActivity(0);
                    getSupportFragmentManager().popBackStackImmediate();

            }

            if ((getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) && !(IS_PLAYER_RESIZED)) {
                minimizeclicked(null);
                return;
            }
            if ((getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) && (IS_PLAYER_RESIZED)) {
                if (mSessionManagerListener != null && GlobalConfig.IS_CASTING){
                }

                getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("LIVETAB")).commitAllowingStateLoss();
                return;
            }
            // Per-tab fallback, used when no overlay or show page has consumed the press.
            switch (mFragmentTabHost.getCurrentTab()) {
                case 0:
                    // With IS_PLAYER_RESIZED set, a VOD overlay is removed; if there is none, the
                    // back stack is popped.
                    if (GlobalConfig.IS_PLAYER_RESIZED){
                        if ((getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded())){
                            if (mSessionManagerListener != null && GlobalConfig.IS_CASTING){
                            }
                            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("VODRELATED")).commitAllowingStateLoss();
                            lockScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
                            break;
                        }

                        getSupportFragmentManager().popBackStackImmediate();
                        lockScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
                        break;
                    }
                    // A VODRELATED fragment that exists but is not added is minimized.
                    if ((getSupportFragmentManager().findFragmentByTag("VODRELATED")) != null){
                        minimizeclicked(null);
                        break;
                    }
                    try {

                        // Pops the back stack if it is non-empty, else moves to tab 1, else leaves
                        // through super.onBackPressed. On a NullPointerException, the last two
                        // steps are repeated.
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            getSupportFragmentManager().popBackStackImmediate();
                            return;
                        }
                        if (mFragmentTabHost.getCurrentTab() == 0) {
                            mFragmentTabHost.setCurrentTab(1);
                            return;
                        }
                        super.onBackPressed();

                    } catch (NullPointerException e) {
                        if (mFragmentTabHost.getCurrentTab() == 0) {
                            mFragmentTabHost.setCurrentTab(1);
                            return;
                        }
                        super.onBackPressed();
                    }
                    break;

                case 1:
                    // On the article tab, an all-shows page is removed first.
                    if ((getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT").isAdded())) {
                        getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT")).commitAllowingStateLoss();
                        return;
                    }
                    // At the mobile home page with a minimized VOD player, it steps back if there
                    // is history, otherwise it restores the bar and leaves. Without such a player,
                    // it restores the bar and leaves, unless all-shows is added.
                    if ((ArticleTab.mInstance.mArticleWebView != null && ArticleTab.mInstance.mArticleWebView.getUrl() != null && ArticleTab.mInstance.mArticleWebView.getUrl().equals(ConfigParser.getmStiteMobile()))) {
                        if ((getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) && IS_PLAYER_RESIZED) {
                            if (ArticleTab.mInstance.mArticleWebView.copyBackForwardList().getSize() > 1) {
                                webgoback();
                                break;
                            }

                            setupActionBar();
                            if (mFragmentTabHost.getCurrentTab() == 0) {
                                mFragmentTabHost.setCurrentTab(1);
                                return;
                            }
                            super.onBackPressed();
                            break;
                        }

                        if ((getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT") != null && getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT").isAdded())) {
                            break;
                        }
                        setupActionBar();

                        try{
                            if (mFragmentTabHost.getCurrentTab() == 0) {
                                mFragmentTabHost.setCurrentTab(1);
                                return;
                            }
                            super.onBackPressed();
                        }catch (IllegalStateException e){
                            startActivity(new Intent(this, EntryActivity.class));
                            finish();
                        }
                        break;
                    }
                    // Away from home: articles step back, promoted pages go home, Twitter pages or
                    // Twitter URLs step back, and anything else leaves the activity.
                    if (WebAppInterface.IS_ARTICLE){
                        webgoback();
                    }
                    else if (WebAppInterface.IS_PROMOTED) {
                        ArticleTab.mInstance.navigateToHomePage() ;
                    }
                    else {
                        try {
                            if (WebAppInterface.IS_TWITTER || ArticleTab.mInstance.getmArticleWebView().getUrl().contains("twitter")){
                                webgoback();
                            }else {
                                super.onBackPressed();
                            }
                        }catch (NullPointerException e){
                            e.printStackTrace();
                            super.onBackPressed();
                        }
                    }
                    return;
                default:
                    break;
            }
            // Reached for tab 2 and for the break paths above. It pops the back stack; failing
            // that, it steps back in a WebView with more than two history entries; failing that,
            // it moves to tab 1 or leaves when no all-shows page is added.
            try {

                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStackImmediate();
                } else if (ArticleTab.mInstance.getmArticleWebView().copyBackForwardList().getSize() > 2){
                    webgoback();
                } else if (getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT") == null || !getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT").isAdded()) {
                    if (mFragmentTabHost.getCurrentTab() == 0) {
                        mFragmentTabHost.setCurrentTab(1);
                    } else {
                        super.onBackPressed();
                    }
                }

            } catch (NullPointerException e) {
                if (mFragmentTabHost.getCurrentTab() == 0) {
                    mFragmentTabHost.setCurrentTab(1);

                } else {
                    super.onBackPressed();
                }
            }
        }

    }

    /**
     * HOME and MENU are consumed after the visible player's notification is cleared. Play/pause
     * goes to the system on API 21 and above, and toggles the active player on older versions. The
     * headset hook toggles the player on any version. An exception, such as the hook arriving with
     * no player, is logged and the key goes to super.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        try {
            if (keyCode == KeyEvent.KEYCODE_HOME) {

                    if ((getSupportFragmentManager().findFragmentByTag("VODRELATED") != null) && getSupportFragmentManager().findFragmentByTag("VODRELATED").isVisible()) {
                        ((VodRelatedContentFragment) getSupportFragmentManager().findFragmentByTag("VODRELATED")).clearNotification();
                    } else if ((getSupportFragmentManager().findFragmentByTag("LIVETAB") != null) && getSupportFragmentManager().findFragmentByTag("LIVETAB").isVisible()) {
                        ((LiveTab) getSupportFragmentManager().findFragmentByTag("LIVETAB")).clearNotification();
                    }

                return true;

            } else if (keyCode == KeyEvent.KEYCODE_MENU) {

                    if ((getSupportFragmentManager().findFragmentByTag("VODRELATED") != null) && getSupportFragmentManager().findFragmentByTag("VODRELATED").isVisible()) {
                        ((VodRelatedContentFragment) getSupportFragmentManager().findFragmentByTag("VODRELATED")).clearNotification();
                    } else if ((getSupportFragmentManager().findFragmentByTag("LIVETAB") != null) && getSupportFragmentManager().findFragmentByTag("LIVETAB").isVisible()) {
                        ((LiveTab) getSupportFragmentManager().findFragmentByTag("LIVETAB")).clearNotification();
                    }

                return true;

            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return super.onKeyDown(keyCode, event);
                } else {
                    if (getActiveExoPlayerConfig()!=null){
                        getActiveExoPlayerConfig().playSelected(getActiveExoPlayerConfig().isplaying,false);
                        return true;
                    }
                }
            }
            else if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
                getActiveExoPlayerConfig().playSelected(getActiveExoPlayerConfig().isplaying,false);
                return true;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return super.onKeyDown(keyCode, event);
    }

}
