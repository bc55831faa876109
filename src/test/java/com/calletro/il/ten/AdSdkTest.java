package com.calletro.il.ten;

import android.Manifest;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calletro.il.ten.Ads.IxvinoAdProvider;
import com.calletro.il.ten.Utils.ExoPlayer2Config;
import com.calletro.il.ten.Utils.GlobalConfig;
import com.calletro.il.ten.Utils.StoredConfigurations;
import com.calletro.il.ten.testing.App;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import net.ixvino.artisdk.api.AMSDKAPI;
import net.ixvino.artisdk.impl.player2.AdPlayerController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J28, J32-J37: the in-tree ad SDK with provider 1 (data-ixvino.json). Robolectric's WebView runs
 * no script, so the tests play the plugin page: they finish its load, hand HdkWebView the hdk://
 * URLs the page would load and read the javascript: calls the SDK makes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdSdkTest.RecordingWebView.class)
public class AdSdkTest {

    /** Keeps the javascript: calls, and when the plugin page was last asked for. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * A copy-on-write list, because the SDK's ad update thread may add calls while waitFor
         * iterates. It is static, so serve clears it before each test.
         */
        static final List<String> js = new CopyOnWriteArrayList<>();
        /**
         * This is uptime in milliseconds. The timeout tests idle the main looper to pageAt plus an
         * offset around the SDK's 7 s init limit.
         */
        static long pageAt;

        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            if (url.startsWith("javascript:")) {
                // The "javascript:" prefix is stripped so waitJs can match on "init(", "adError("
                // and similar.
                js.add(url.substring("javascript:".length()));
            } else if (url.contains("/CDN/hdk/")) {
                pageAt = SystemClock.uptimeMillis();
            }
            // Calling super keeps getLastLoadedUrl working for open, pageLoaded and the error
            // test.
            super.loadUrl(url, headers);
        }
    }

    /**
     * URL.setURLStreamHandlerFactory throws if called a second time in one JVM, so this flag lets
     * it run once across all tests.
     */
    private static boolean httpsSet;

    /** Each test starts like a fresh process: no SDK or player left from the test before. */
    @Before
    public void serve() throws Exception {
        App.serve("data-ixvino.json");
        httpsToStandIn();
        // The SDK is destroyed before freshPlayer, so no session of an earlier test answers this
        // test's messages.
        IxvinoAdProvider.getInstance().destroyAMSdk();
        App.freshPlayer();
        // Tests later assert 1, 2 and 3 for this value, so it must start at 0.
        GlobalConfig.ARTI_CURRENT_VIDEO_STATE = 0;
        RecordingWebView.js.clear();
    }

    /** ... and ends like one: the player pages close and the player stops. */
    @After
    public void endPlayers() throws Exception {
        App.endPlayers();
        // The ad SDK's destroy is posted: it runs here, so no ad of this test plays on into the next.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** J28, J32-J35: the VOD pre-roll pauses the episode, the ad plays to its end, then the episode plays. */
    @Test
    public void vodPrerollPlaysThePluginsAdThenTheEpisode() throws Exception {
        // Full pre-roll run: load the page, init, pause the episode, play the ad to its end, then
        // the episode resumes.
        MainActivity main = App.start(new Intent());
        View card = card(main, 0);
        WebView web = open(main, card);
        String page = shadowOf(web).getLastLoadedUrl();
        // The query holds a number that changes, so only its digits are checked.
        assertTrue(page, page.matches("http://cdn\\.adhost\\.example/CDN/hdk/HDKPlugin\\.html\\?cb=\\d+"));
        assertTrue(get(page).contains("function init(json)"));

        JSONObject init = pageLoaded(web);
        assertEquals("standin-ixvino-key", init.getString("siteKey"));
        assertFalse(init.getBoolean("isLive"));
        // A card's tag is a String[] whose index 3 is the video id; the same id keys the saved
        // position.
        assertEquals(((String[]) card.getTag())[3], init.getString("videoID"));
        assertTrue(init.getBoolean("enablePreRoll"));
        // The plugin gets the VOD link URL-encoded, so the expected value is encoded the same way.
        assertEquals(URLEncoder.encode(GlobalConfig.CURRENT_VOD_LINK, "UTF-8"), init.getString("videoURL"));
        assertTrue(init.getString("uuid").matches("[0-9a-f-]{36}"));

        initComplete(web);
        // reportLocation follows only an accepted init; initAnsweredAfterItsTimeoutIsNotTaken
        // relies on its absence.
        waitJs("reportLocation('{\"latitude\":");
        send(web, "onPauseRequest");
        waitJs("updateVideoState('pause')");
        SimpleExoPlayer content = main.getActiveExoPlayerConfig().playerObject;
        assertFalse(content.getPlayWhenReady());

        send(web, "onAdShow", "bannerURL", App.server.baseUrl() + "/media/ad.mp4", "adType", "linear");
        send(web, "onLinearAdStart");
        SimpleExoPlayer ad = adPlaying(main);
        View frame = find(main.getWindow().getDecorView(), R.id.ad_video_frame);
        assertTrue(frame.getVisibility() == View.VISIBLE && ExoPlayer2Config.isAdPlayin);
        // The time goes as Java writes a float: 100 ms into the ad it is 0.1f - 0.1, written 1.4901161E-9.
        String progress = waitJs("updateVideoAdTime(");
        // Takes the text between "updateVideoAdTime(" and the first comma; the second argument is
        // the ad duration, 5.0.
        float time = Float.parseFloat(progress.substring("updateVideoAdTime(".length(), progress.indexOf(',')));
        assertTrue(progress, time >= 0 && time < 5 && progress.endsWith(",5.0)"));
        // amsdkapi is private, so reflection is the only way to ask the SDK for its own ad clock.
        Field field = IxvinoAdProvider.class.getDeclaredField("amsdkapi");
        field.setAccessible(true);
        AMSDKAPI sdk = (AMSDKAPI) field.get(IxvinoAdProvider.getInstance());
        // The SDK's time in seconds must match the ad player's position in milliseconds divided by
        // 1000, within 0.2 s.
        assertEquals(ad.getCurrentPosition() / 1000f, sdk.getAdCurrentTime(), 0.2f);
        assertEquals(5.0f, sdk.getAdDuration(), 0.01f);
        // The SDK reports 5.0,5.0 once the ad has reached its end.
        waitJs("updateVideoAdTime(5.0,5.0)");

        adEnds(web);
        assertTrue(App.waitFor(() -> playing(content), Duration.ofSeconds(5)));
        assertEquals(View.INVISIBLE, frame.getVisibility());
        assertFalse(ExoPlayer2Config.isAdPlayin);
        // After the episode resumes, the mirrored video state is 2.
        assertEquals(2, GlobalConfig.ARTI_CURRENT_VIDEO_STATE);
        assertTrue(RecordingWebView.js.contains("updateVideoState('play')"));
        assertTrue(waitJs("updateVideoTime(").matches("updateVideoTime\\(\\d+\\.\\d+\\)"));
    }

    /** J28 entry: with a saved position, "from the last position" continues there around the pre-roll. */
    @Test
    public void savedPositionContinuesThereAroundThePreroll() throws Exception {
        MainActivity main = App.start(new Intent());
        View card = card(main, 0);
        WebView web = ready(open(main, card));
        send(web, "onPauseRequest");
        adEnds(web);
        SimpleExoPlayer first = main.getActiveExoPlayerConfig().playerObject;
        // The episode must play past 8 s so the saved position is clearly above the 5 s checked
        // next.
        assertTrue(App.waitFor(() -> first.getCurrentPosition() > 8000, Duration.ofSeconds(10)));
        main.findViewById(R.id.player_close_btn).performClick();
        // The condition never holds, so this waits out the full second while closing saves the
        // position.
        App.waitFor(() -> false, Duration.ofSeconds(1));
        int saved = StoredConfigurations.getPositionByVideoID(((String[]) card.getTag())[3]);
        assertTrue(String.valueOf(saved), saved > 5000);

        card.performClick();
        assertTrue(App.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("LastPositionDialog") != null, Duration.ofSeconds(10)));
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("LastPositionDialog")).getDialog()
                .findViewById(R.id.last_pos_watch_from_lastpos).performClick();
        // Choosing the last position opens a new player with its own plugin page, so the web view
        // is looked up again.
        web = ready(plugin(main));
        send(web, "onPauseRequest");
        SimpleExoPlayer content = main.getActiveExoPlayerConfig().playerObject;
        assertTrue(App.waitFor(() -> !content.getPlayWhenReady(), Duration.ofSeconds(2)));
        adEnds(web);
        assertTrue(App.waitFor(() -> playing(content), Duration.ofSeconds(5)));
        // The pre-roll must not reset playback: it continues at or after the saved position.
        assertTrue(content.getCurrentPosition() + " < " + saved, content.getCurrentPosition() >= saved);
        assertEquals(GlobalConfig.CURRENT_VOD_LINK, main.getActiveExoPlayerConfig().mUrl);
    }

    /** J28/J35 live: the socket's ad break reaches the plugin as startAdBreak(adMaxMinute * 60) and stopAdBreak(). */
    @Test
    public void liveSocketAdBreakStartsAndStopsThePluginsBreak() throws Exception {
        MainActivity main = App.start(new Intent());
        // The third tab opens the live player; its init is checked for isLive below.
        main.mFragmentTabHost.getTabWidget().getChildAt(2).performClick();
        WebView web = plugin(main);
        JSONObject init = pageLoaded(web);
        assertTrue(init.getBoolean("isLive"));
        assertFalse(init.has("videoID") || init.has("videoURL"));
        initComplete(web);
        send(web, "onPauseRequest");
        send(web, "onResumeRequest");
        SimpleExoPlayer content = main.getActiveExoPlayerConfig().playerObject;
        assertTrue(App.waitFor(() -> playing(content), Duration.ofSeconds(5)));
        SeekBar bar = main.findViewById(R.id.player_seekbar);
        // setProgress does not call onStopTrackingTouch, so it is called directly to seek as a
        // released thumb would.
        bar.setProgress(bar.getMax());
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);

        App.server.setAdBreak(true);
        // The server's ad break must reach the plugin as startAdBreak with the break length in
        // seconds.
        waitJs("startAdBreak(30.0)");
        send(web, "onPauseRequest");
        send(web, "onAdShow", "bannerURL", App.server.baseUrl() + "/media/ad.mp4", "adType", "linear");
        adPlaying(main);
        // During the live ad the content player is stopped (idle), not only paused.
        assertTrue(App.waitFor(() -> content.getPlaybackState() == Player.STATE_IDLE, Duration.ofSeconds(3)));
        App.server.setAdBreak(false);
        waitJs("stopAdBreak()");
        adEnds(web);
        assertTrue(App.waitFor(() -> playing(content), Duration.ofSeconds(5)));
    }

    /**
     * J32 errors, J36: a page load error is reported; init answered with success=false, or not within
     * 7 s, ends the session (reported), and the episode plays without ads.
     */
    @Test
    public void failedOrMissingInitReportsAndPlaysTheEpisode() throws Exception {
        MainActivity main = App.start(new Intent());
        WebView web = open(main, card(main, 0));
        pageLoaded(web);
        // A failed init must still let the episode play, and the failure must be reported.
        send(web, "onInitComplete", "success", "false");
        SimpleExoPlayer content = main.getActiveExoPlayerConfig().playerObject;
        assertTrue(App.waitFor(() -> playing(content), Duration.ofSeconds(5)));
        waitReport("\nonInitComplete: success: false");
        main.findViewById(R.id.player_close_btn).performClick();

        WebView web2 = open(main, card(main, 1));
        // Code -2 is WebViewClient.ERROR_HOST_LOOKUP; the error goes through the same client the
        // SDK installed.
        shadowOf(web2).getWebViewClient().onReceivedError(web2, -2, "net::ERR_NAME_NOT_RESOLVED", shadowOf(web2).getLastLoadedUrl());
        SimpleExoPlayer content2 = main.getActiveExoPlayerConfig().playerObject;
        // Idles to 6800 ms after the page request, just before the 7 s init timeout, so the
        // episode must still be paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RecordingWebView.pageAt + 6800 - SystemClock.uptimeMillis()));
        assertFalse(content2.getPlayWhenReady());
        assertTrue(App.waitFor(() -> playing(content2), Duration.ofSeconds(5)));
        waitReport("\nnet::ERR_NAME_NOT_RESOLVED");
        String report = waitReport("\nAMSDK Initialization Timeout!");
        // The report is a form body: uuid, siteKey, messageType=error, then a messageValue with an
        // ERROR header, a timestamp down to milliseconds and the message.
        assertTrue(report, report.matches("(?s)uuid=[0-9a-f-]{36}&siteKey=standin-ixvino-key&messageType=error&messageValue=\n\nERROR:\n"
                + "Error occurrence time: \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d\\.\\d{3}\nAMSDK Initialization Timeout!.*"));
        // The https report reaches the test server because httpsToStandIn rewrote it to plain
        // http.
        assertTrue(App.server.requests().contains("POST log.reports.example /monitor/"));
    }

    /**
     * J33 PluginMessage and names: hdk:// URLs count only once init was sent; names and param names
     * match in any case; unknown or nameless messages, a param without value and an empty ad URL go
     * back as adError (and are reported); onLoggerView shows the message log.
     */
    @Test
    public void pluginMessagesMatchInAnyCaseAndBadOnesGoBackAsErrors() throws Exception {
        MainActivity main = App.start(new Intent());
        WebView web = open(main, card(main, 0));
        assertFalse(send(web, "onInitComplete", "success", "true"));
        pageLoaded(web);
        // Names, param names and the "True" value are sent in mixed case and must still be
        // accepted.
        assertTrue(send(web, "ONINITCOMPLETE", "SUCCESS", "True", "adeventtimeout", "30", "ADERRORCALLBACKTIMEOUT", "30"));
        waitJs("reportLocation(");
        send(web, "onpauserequest");
        waitJs("updateVideoState('pause')");

        String unknown = "{\"type\":\"event\",\"name\":\"onSomethingNew\",\"params\":[]}";
        hdk(web, unknown);
        waitJs("adError('HDK Event NOT Handled: " + unknown + "')");
        waitReport("HDK Event NOT Handled: " + unknown);
        // The message has no name, which gives the empty-value error.
        hdk(web, "{\"type\":\"event\",\"params\":[]}");
        waitJs("adError('===== entityHdkPluginMsg empty value =====')");
        // bannerURL has no value, so handling throws and the exception text goes back as adError.
        hdk(web, "{\"type\":\"event\",\"name\":\"onAdShow\",\"params\":[{\"name\":\"bannerURL\"},{\"name\":\"adType\",\"value\":\"linear\"}]}");
        waitJs("adError('EXCEPTION in onHdkPluginEventReceived: ");
        send(web, "onAdShow", "BANNERurl", "", "adtype", "linear");
        waitJs("adError('Ad Video URL is EMPTY')");
        assertFalse(ExoPlayer2Config.isAdPlayin);

        send(web, "onLoggerView");
        send(web, "onTraceroute");
        TextView log = (TextView) find(main.getWindow().getDecorView(), net.ixvino.artisdk.R.id.event_log);
        assertEquals(View.VISIBLE, log.getVisibility());
        assertTrue(log.getText().toString().endsWith(": onTraceroute\n"));
        // Four adError calls: unknown name, no name, missing value and empty URL. onLoggerView and
        // onTraceroute add none.
        assertEquals(4, RecordingWebView.js.stream().filter(c -> c.startsWith("adError(")).count());
    }

    /** J33 timers: the plugin's adEventTimeout, then its adErrorCallbackTimeout; a silent plugin ends the session. */
    @Test
    public void silentPluginTimesOutThenTheSessionEnds() throws Exception {
        MainActivity main = App.start(new Intent());
        WebView web = open(main, card(main, 0));
        pageLoaded(web);
        // Timeouts are in seconds: an event timeout of 2 s, then 3 s more for the error callback.
        send(web, "onInitComplete", "success", "true", "adEventTimeout", "2", "adErrorCallbackTimeout", "3");
        send(web, "onPauseRequest");
        SimpleExoPlayer content = main.getActiveExoPlayerConfig().playerObject;
        // At 1800 ms the 2 s event timeout has not fired yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        assertFalse(RecordingWebView.js.stream().anyMatch(c -> c.startsWith("adError(")));
        // 300 ms more reaches 2100 ms, past the 2 s event timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitJs("adError('######### Event onPauseRequest Timeout! #########')");
        // 2700 ms more reaches 4800 ms, still inside the 3 s callback window that ends near 5000,
        // so the episode stays paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2700));
        assertFalse(content.getPlayWhenReady());
        assertTrue(App.waitFor(() -> playing(content), Duration.ofSeconds(5)));
        waitReport("\n######### Event onPauseRequest Timeout! #########");
    }

    /** J34 errors: an ad never ready (play timeout), one whose time stands still (watchdog), one not found. */
    @Test
    public void stalledOrBrokenAdsGoBackToThePluginAsErrors() throws Exception {
        MainActivity main = App.start(new Intent());
        WebView web = ready(open(main, card(main, 0)));
        send(web, "onPauseRequest");
        View frame = find(main.getWindow().getDecorView(), R.id.ad_video_frame);
        // Port 0 picks a free loopback port. The socket accepts connections but never answers, so
        // the ad never becomes ready.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            send(web, "onAdShow", "bannerURL", "http://127.0.0.1:" + silent.getLocalPort() + "/ad.mp4", "adType", "linear");
            assertEquals(View.VISIBLE, frame.getVisibility());
            waitJs("adError('ExoPlayer Error: ========= Ad Play Timeout! =========')");
        }
        assertEquals(View.INVISIBLE, frame.getVisibility());
        // A still image gives the ad player no advancing time, which trips the progress watchdog.
        send(web, "onAdShow", "bannerURL", App.server.baseUrl() + "/img/still.png", "adType", "linear");
        adPlaying(main);
        waitJs("adError('ExoPlayer Error: Ad Progress TIMEOUT!')");
        send(web, "onAdShow", "bannerURL", App.server.baseUrl() + "/media/missing.mp4", "adType", "linear");
        // A missing file gives a 404, passed back with the player's error text.
        assertTrue(App.waitFor(() -> RecordingWebView.js.stream().anyMatch(c -> c.startsWith("adError('ExoPlayer Error: ")
                && c.endsWith("Response code: 404')")), Duration.ofSeconds(5)));
        assertEquals(View.INVISIBLE, frame.getVisibility());
    }

    /**
     * J33 ad click, J35 and the state mirror: a tap on the ad pauses it and opens the advertiser's
     * page; in the background stop is sent; back, resume then pause are sent and the ad plays on.
     * Closing the player destroys the SDK: nothing more is sent.
     */
    @Test
    public void backgroundPausesTheAdAndClosingThePlayerDestroysTheSdk() throws Exception {
        MainActivity main = App.start(new Intent());
        WebView web = ready(open(main, card(main, 0)));
        send(web, "onPauseRequest");
        send(web, "onAdShow", "bannerURL", App.server.baseUrl() + "/media/ad.mp4", "adType", "linear");
        SimpleExoPlayer ad = adPlaying(main);
        // Clearing here means the list below holds only calls made after the ad started.
        RecordingWebView.js.clear();
        // An ad click must open the target URL with ACTION_VIEW.
        send(web, "onAdClick", "targetURL", "http://www.channel.example/advertiser");
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.channel.example/advertiser", browser.getDataString());

        Instrumentation app = new Instrumentation();
        app.callActivityOnPause(main);
        app.callActivityOnStop(main);
        // Lifecycle handlers post their work, so the looper is idled before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ad.getPlayWhenReady());
        // After the activity stops, the ad is paused and the mirrored state is 3.
        assertEquals(3, GlobalConfig.ARTI_CURRENT_VIDEO_STATE);
        app.callActivityOnRestart(main);
        app.callActivityOnStart(main);
        app.callActivityOnResume(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.getPlayWhenReady());
        // After the activity resumes, the ad plays again and the mirrored state is 1.
        assertEquals(1, GlobalConfig.ARTI_CURRENT_VIDEO_STATE);
        // The ad's update thread reports its time every 500 ms of wall time while it plays; those calls may fall in between.
        assertEquals(Arrays.asList("updateVideoState('stop')", "updateVideoState('resume')", "updateVideoState('pause')"),
                RecordingWebView.js.stream().filter(c -> !c.startsWith("updateVideoAdTime(")).collect(Collectors.toList()));

        main.findViewById(R.id.player_close_btn).performClick();
        App.waitFor(() -> false, Duration.ofSeconds(1));
        // Closing the player leaves the ad player idle and hides the plugin's web view.
        assertEquals(Player.STATE_IDLE, ad.getPlaybackState());
        assertEquals(View.GONE, web.getVisibility());
        RecordingWebView.js.clear();
        App.waitFor(() -> false, Duration.ofSeconds(2));
        // After destroy, nothing more may be sent for 2 s, not even ad time updates.
        assertTrue(RecordingWebView.js.toString(), RecordingWebView.js.isEmpty());
    }

    /** J36: a crash while the SDK is on is saved and sent with the next player's initialisation. */
    @Test
    public void crashIsReportedAtTheNextInitialisation() throws Exception {
        MainActivity main = App.start(new Intent());
        open(main, card(main, 0));
        // The thrown exception is never caught, so it reaches the uncaught exception handler while
        // the SDK is on.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom in a worker");
        });
        worker.start();
        // join ensures the thread has died, and the crash has been handled, before the player
        // closes.
        worker.join();
        main.findViewById(R.id.player_close_btn).performClick();
        open(main, card(main, 1));
        String report = waitReport("boom in a worker");
        assertTrue(report, report.matches("(?s)uuid=[0-9a-f-]{36}&siteKey=standin-ixvino-key&messageType=error&messageValue="
                + "\n\nCRASH:\njava.lang.IllegalStateException: boom in a worker\n\tat .*"));
        // Exactly one report carries the environment block, even with several reports sent.
        assertEquals(1, reports().stream().filter(b -> b.contains("\nEnvironment Info:\nUUID: ")).count());
        assertTrue(reports().stream().anyMatch(b -> b.contains("\nAndroid OS Version: " + Build.VERSION.RELEASE + "\n")));
    }

    /** J37: a plugin that asked for the location gets the device's last fix in the next init; the uuid stays. */
    @Test
    public void locationAskedForGoesIntoTheNextInit() throws Exception {
        // With permission, an enabled GPS provider and a last known fix, the next init can carry
        // lat and lon.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.0853);
        fix.setLongitude(34.7818);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MainActivity main = App.start(new Intent());
        WebView web = open(main, card(main, 0));
        String uuid = pageLoaded(web).getString("uuid");
        initComplete(web);
        // The plugin asks for the location during the first session; it is used in the next one.
        send(web, "onSendLocation", "isSendLocation", "true");
        main.findViewById(R.id.player_close_btn).performClick();

        web = open(main, card(main, 1));
        // Clearing after open means pageLoaded finds only the new session's init call.
        RecordingWebView.js.clear();
        App.waitFor(() -> false, Duration.ofMillis(500));
        JSONObject init = pageLoaded(web);
        // The uuid must be the same across sessions.
        assertEquals(uuid, init.getString("uuid"));
        // init carries the fix unchanged, so the tolerance is 1e-9; reportLocation below is
        // checked only to 1e-5.
        assertEquals(32.0853, init.getDouble("lat"), 1e-9);
        assertEquals(34.7818, init.getDouble("lon"), 1e-9);
        initComplete(web);
        JSONObject reported = new JSONObject(arg(waitJs("reportLocation(")));
        assertEquals(32.0853, reported.getDouble("latitude"), 1e-5);
        assertEquals(34.7818, reported.getDouble("longitude"), 1e-5);
        send(web, "onSendLocation", "isSendLocation", "false");
    }

    /**
     * J33/J34: a show message without adType plays its ad, and text with an apostrophe reaches the
     * page's script as it was sent.
     */
    @Test
    public void adShownWithoutItsTypePlaysAndQuotedTextStaysWhole() throws Exception {
        MainActivity main = App.start(new Intent());
        WebView web = ready(open(main, card(main, 0)));
        String unknown = "{\"type\":\"event\",\"name\":\"onSomethingNew\",\"params\":[{\"name\":\"title\",\"value\":\"Today's show\"}]}";
        hdk(web, unknown);
        // Inside the single-quoted JS argument, the apostrophe must arrive escaped with a
        // backslash.
        waitJs("adError('HDK Event NOT Handled: " + unknown.replace("'", "\\'") + "')");
        send(web, "onPauseRequest");
        send(web, "onAdShow", "bannerURL", App.server.baseUrl() + "/media/ad.mp4");
        adPlaying(main);
        assertTrue(ExoPlayer2Config.isAdPlayin);
        // Only the unknown message gives an adError; the show message without adType gives none.
        assertEquals(1, RecordingWebView.js.stream().filter(c -> c.startsWith("adError(")).count());
    }

    /** J34: a new ad takes over the update thread of the one before; closing the player ends it. */
    @Test
    public void adUpdatesStopForTheNextAdAndWhenThePlayerCloses() throws Exception {
        // A snapshot of the threads before the app starts, so adUpdateThreads counts only new
        // ones.
        List<Thread> before = new ArrayList<>(Thread.getAllStackTraces().keySet());
        MainActivity main = App.start(new Intent());
        WebView web = ready(open(main, card(main, 0)));
        send(web, "onPauseRequest");
        send(web, "onAdShow", "bannerURL", App.server.baseUrl() + "/media/ad.mp4", "adType", "linear");
        adPlaying(main);
        send(web, "onAdShow", "bannerURL", App.server.baseUrl() + "/media/ad.mp4", "adType", "linear");
        SimpleExoPlayer ad = adPlaying(main);
        IxvinoAdProvider.getInstance().pauseArtiAd();
        assertTrue(App.waitFor(() -> !ad.getPlayWhenReady(), Duration.ofSeconds(2)));
        // After the second ad starts, exactly one update thread remains, so the first ad's thread
        // has ended.
        assertTrue(App.waitFor(() -> adUpdateThreads(before) == 1, Duration.ofSeconds(3)));
        main.findViewById(R.id.player_close_btn).performClick();
        // Closing the player must end the remaining update thread too.
        assertTrue(App.waitFor(() -> adUpdateThreads(before) == 0, Duration.ofSeconds(3)));
    }

    /** J36: init answered only after its timeout has ended the session is not taken as a late success. */
    @Test
    public void initAnsweredAfterItsTimeoutIsNotTaken() throws Exception {
        MainActivity main = App.start(new Intent());
        WebView web = open(main, card(main, 0));
        pageLoaded(web);
        SimpleExoPlayer content = main.getActiveExoPlayerConfig().playerObject;
        // Idles to 7200 ms after the page request, past the 7 s init timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RecordingWebView.pageAt + 7200 - SystemClock.uptimeMillis()));
        assertTrue(App.waitFor(() -> playing(content), Duration.ofSeconds(5)));
        waitReport("\nAMSDK Initialization Timeout!");
        initComplete(web);
        App.waitFor(() -> false, Duration.ofSeconds(1));
        // A late success must not be taken, so the reportLocation that follows an accepted init
        // never appears.
        assertFalse(RecordingWebView.js.toString(), RecordingWebView.js.stream().anyMatch(c -> c.startsWith("reportLocation(")));
    }

    // ---- the plugin page's part ----

    private static WebView open(MainActivity main, View card) {
        card.performClick();
        return plugin(main);
    }

    /** The plugin's web view in the open player (VOD or live). */
    private static WebView plugin(MainActivity main) {
        // A one-element array lets the lambda hand the view out.
        WebView[] web = new WebView[1];
        assertTrue(App.waitFor(() -> {
            // Looks under both the VOD and the live tag; if both exist, the live one wins as it
            // comes second.
            for (String tag : new String[]{"VODRELATED", "LIVETAB"}) {
                Fragment player = main.getSupportFragmentManager().findFragmentByTag(tag);
                // Only a fragment that is added and has its view can hold the plugin's web view.
                if (player != null && player.isAdded() && player.getView() != null) {
                    web[0] = (WebView) find(player.getView(), net.ixvino.artisdk.R.id.hdk_plugin_webview);
                }
            }
            return web[0] != null;
        }, Duration.ofSeconds(10)));
        return web[0];
    }

    /** The page has loaded: the SDK calls its init; returns init's JSON. */
    private static JSONObject pageLoaded(WebView web) throws Exception {
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // Returns init's single-quoted argument parsed as JSON.
        return new JSONObject(arg(waitJs("init(")));
    }

    private static WebView ready(WebView web) throws Exception {
        pageLoaded(web);
        initComplete(web);
        return web;
    }

    private static void initComplete(WebView web) throws Exception {
        // Long event and error timeouts (30 s) keep them from firing while a test works.
        // adProgressTimeout is 7.
        send(web, "onInitComplete", "success", "true", "adEventTimeout", "30", "adProgressTimeout", "7", "adErrorCallbackTimeout", "30");
    }

    /**
     * The order in which a plugin ends a linear ad: stop, hide, then resume the episode.
     */
    private static void adEnds(WebView web) throws Exception {
        send(web, "onLinearAdStop");
        send(web, "onAdHide", "adType", "linear");
        send(web, "onResumeRequest");
    }

    /** Loads hdk://<URL-encoded message> in the plugin's web view, as the page does; true if the SDK took it. */
    private static boolean send(WebView web, String name, String... params) throws Exception {
        JSONArray list = new JSONArray();
        // Params come as name, value pairs. For example, ("success", "true") becomes
        // {"name":"success","value":"true"}; an odd count throws at params[i + 1].
        for (int i = 0; i < params.length; i += 2) {
            list.put(new JSONObject().put("name", params[i]).put("value", params[i + 1]));
        }
        return hdk(web, new JSONObject().put("type", "event").put("name", name).put("params", list).toString());
    }

    private static boolean hdk(WebView web, String message) throws Exception {
        // URLEncoder encodes a space as "+". The boolean is the client's answer, true when the SDK
        // took the URL.
        boolean taken = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hdk://" + URLEncoder.encode(message, "UTF-8"));
        // Posted handling runs before returning, so a waitJs or an assertion right after sees its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
        return taken;
    }

    /** The first javascript: call of this test that starts with the text. */
    private static String waitJs(String start) {
        return waitFor(RecordingWebView.js, start, true);
    }

    /** The error reports sent, their form fields decoded. */
    private static List<String> reports() {
        return App.server.bodies("/monitor/").stream().map(b -> URLDecoder.decode(b, StandardCharsets.UTF_8)).collect(Collectors.toList());
    }

    /** The first report (R29 body) that contains the text. */
    private static String waitReport(String text) {
        // Passing a null list makes waitFor re-read reports() on each poll, so new reports are
        // seen.
        return waitFor(null, text, false);
    }

    private static String waitFor(List<String> calls, String text, boolean start) {
        String[] found = new String[1];
        App.waitFor(() -> {
            // start chooses prefix matching for JS calls; reports use a substring match.
            for (String s : calls != null ? calls : reports()) {
                if (start ? s.startsWith(text) : s.contains(text)) {
                    found[0] = s;
                    return true;
                }
            }
            return false;
        }, Duration.ofSeconds(15));
        // On failure the message lists the calls searched; for reports it shows null.
        assertTrue("none with " + text + " in " + calls, found[0] != null);
        return found[0];
    }

    /** Waits for the ad player to play, running only what is due: the SDK's timers wait meanwhile. */
    private static SimpleExoPlayer adPlaying(MainActivity main) throws InterruptedException {
        PlayerView view = (PlayerView) find(main.getWindow().getDecorView(), net.ixvino.artisdk.R.id.ad_video_view);
        // Polls for up to 10 s of wall time. idle runs only tasks already due, unlike idleFor, so
        // the SDK's delayed timers do not jump ahead while the ad loads.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !playing((SimpleExoPlayer) view.getPlayer()); ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(playing((SimpleExoPlayer) view.getPlayer()));
        return (SimpleExoPlayer) view.getPlayer();
    }

    /** Live threads not in the list that run an ad's update loop. */
    private static long adUpdateThreads(List<Thread> before) {
        // Counts new threads that have a stack frame in a nested or anonymous class of
        // AdPlayerController, whose names contain "AdPlayerController$".
        return Thread.getAllStackTraces().entrySet().stream().filter(t -> !before.contains(t.getKey()) && Arrays.stream(t.getValue())
                .anyMatch(f -> f.getClassName().startsWith(AdPlayerController.class.getName() + "$"))).count();
    }

    private static boolean playing(SimpleExoPlayer player) {
        // Playing means the player wants to play and is ready, not only buffering.
        return player != null && player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY;
    }

    /** The single-quoted argument of a JS call. */
    private static String arg(String call) {
        // Cuts from the first to the last quote, so quotes inside survive; init('{"a":"b"}') gives
        // {"a":"b"}.
        return call.substring(call.indexOf('\'') + 1, call.lastIndexOf('\''));
    }

    private static String get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The "\A" delimiter makes the whole stream a single token.
            return s.useDelimiter("\\A").next();
        }
    }

    /**
     * The report endpoint (R29) is https, which the stand-in cannot answer: this JVM's https
     * connections go as http through the proxy, so reports reach the stand-in's /monitor/.
     */
    private static void httpsToStandIn() {
        if (httpsSet) {
            return;
        }
        httpsSet = true;
        // Returning null for other protocols leaves them to the JVM's default handlers. https
        // keeps its host, port and file and goes as http.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                HttpURLConnection http = (HttpURLConnection) new URL("http", u.getHost(), u.getPort(), u.getFile()).openConnection();
                return new HttpsURLConnection(u) {
                    @Override
                    public void connect() throws IOException {
                        // The method and doOutput set on the https wrapper are copied before
                        // connecting, since they cannot change after.
                        http.setRequestMethod(getRequestMethod());
                        http.setDoOutput(getDoOutput());
                        http.connect();
                    }

                    @Override
                    public OutputStream getOutputStream() throws IOException {
                        return http.getOutputStream();
                    }

                    @Override
                    public InputStream getInputStream() throws IOException {
                        return http.getInputStream();
                    }

                    @Override
                    public void disconnect() {
                        http.disconnect();
                    }

                    @Override
                    public boolean usingProxy() {
                        return true;
                    }

                    @Override
                    public String getCipherSuite() {
                        // There is no TLS session, so there is no cipher suite or certificates to
                        // report.
                        return null;
                    }

                    @Override
                    public Certificate[] getLocalCertificates() {
                        return null;
                    }

                    @Override
                    public Certificate[] getServerCertificates() {
                        return null;
                    }
                };
            }
        });
    }

    /** The n-th shown VOD card of the feed that has its tag. */
    private static View card(MainActivity main, int n) {
        List<View> found = new ArrayList<>();
        assertTrue(App.waitFor(() -> {
            found.clear();
            all(main.getWindow().getDecorView(), R.id.vod_content_img, found);
            // Only visible images with a tag count; others in the view tree are skipped.
            found.removeIf(v -> v.getTag() == null || !v.isShown());
            // Waits until the n-th card (counting from 0) exists; cards are in depth-first view
            // order.
            return found.size() > n;
        }, Duration.ofSeconds(10)));
        return found.get(n);
    }

    private static View find(View root, int id) {
        List<View> found = new ArrayList<>();
        all(root, id, found);
        // The first match in depth-first order, or null.
        return found.isEmpty() ? null : found.get(0);
    }

    private static void all(View v, int id, List<View> found) {
        // Pre-order recursion: a parent is added before its children.
        if (v.getId() == id) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all(((ViewGroup) v).getChildAt(i), id, found);
            }
        }
    }
}
