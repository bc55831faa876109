/*
 * Tests video ads before, during and after content, plus banners, the interstitial and analytics,
 * against the local server loaded with data-dfp.json. Each test calls start first. It records the
 * request log's size in origin and nulls ConfigParser's singleton by reflection, so the config and
 * the ad-provider answer are read again. It then starts MainActivity. Time is driven with run,
 * which steps the main looper in small slices. The order of requests is checked with after, which
 * looks for substrings in turn in the log from origin on. Analytics hits come from the GAv4 debug
 * log. settle runs after each test, so that ad playback and player tasks end before the next test
 * starts.
 */
package com.calletro.il.ten;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;

import com.calletro.il.ten.Adapters.VodTabAdapter;
import com.calletro.il.ten.Utils.AnalyticsApplication;
import com.calletro.il.ten.Utils.ConfigParser;
import com.calletro.il.ten.Utils.ExoPlayer2Config;
import com.calletro.il.ten.Utils.GlobalConfig;
import com.calletro.il.ten.fragments.ArticleTab;
import com.calletro.il.ten.testing.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J27 video ads (provider from R2, DFP pre-, mid- and post-rolls on the IMA stand-in), J29 banners
 * and interstitial, J30 analytics. Data: stubs/server/data-dfp.json (R2 and its default say DFP;
 * VOD mid-rolls at 5 s and then every 20 s, once 2 s have been watched).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAdsTest {

    /**
     * The live stream's path, matched as a substring of the request log entries.
     */
    private static final String LIVE = "/live/playlist.m3u8";
    /** The first request of the current test. */
    private static int origin;

    @Test
    public void vodWithDfpPlaysThePreRollThenTheContent() throws Exception {
        MainActivity main = start(null);
        // Kept in seconds, because the VOD pre-roll's t parameter is checked as seconds, while the
        // live test uses milliseconds.
        long before = System.currentTimeMillis() / 1000;
        openFirstVod(main);

        // Succeeds once an ad media request is followed, later in the log, by the content stream,
        // meaning the pre-roll came first.
        assertTrue(run(() -> after("/media/ad.mp4", vod()) > 0, 40));
        // Reads the t parameter of the first pre-roll tag request made since origin.
        long t = stamp(App.server.requests().get(after("slot=prerollvod")));
        assertTrue("[timestamp] in seconds: " + t, t >= before && t <= System.currentTimeMillis() / 1000);
        assertTrue(run(() -> hits().stream().anyMatch(h -> h.contains("ea=Play VOD Item, ec=Vod video description, el=Videotype=Native Season ID=")
                && h.contains("Show Name= City Lights 2x4 Video ID=100204- Android")), 5));
    }

    @Test
    public void vodMidRollsComeAtTheirTimesAndThePostRollOpensTheNextVideo() throws Exception {
        MainActivity main = start(null);
        App.server.answer("/vast/linear.xml", "", 0);
        openFirstVod(main);
        // the pre-roll tag fails (404): the content starts
        assertTrue(run(() -> after("slot=prerollvod", vod()) > 0, 30));

        // at 5 s of content the first mid-roll (an empty VAST), then the content from where it was
        assertTrue(run(() -> after(vod(), "slot=midrollvod") > 0, 20));
        // Read right after the mid-roll request. The 5000 to 6500 ms window allows for the 5 s
        // slot plus run's looper steps of up to 100 ms and the request latency.
        long at = position();
        assertTrue("mid-roll at " + at, at >= 5000 && at < 6500);
        assertTrue(run(() -> after("slot=midrollvod", vod()) > 0, 10));
        // One second of looper time lets the content resume before its position is compared with
        // the mid-roll point.
        run(() -> false, 1);
        assertTrue("resumed at " + position(), position() >= at);

        // a seek past the 65 s slot, after 2 s of watching, plays that mid-roll at once
        assertTrue(run(() -> ExoPlayer2Config.mActualWatchTimeCounter >= 2, 10));
        int midRolls = count("slot=midrollvod");
        // Seeking to 85 s passes unplayed slots, and the test expects exactly one more mid-roll
        // tag request, not one per slot passed.
        seek(main, "VODRELATED", 85000);
        assertTrue(run(() -> count("slot=midrollvod") == midRolls + 1, 5));

        // the end plays the post-roll; its empty VAST opens the next video
        String[] postRoll = {"slot=midrollvod", "slot=midrollvod", "slot=midrollvod", "/vod/streaminfo"};
        assertTrue(run(() -> after(postRoll) > 0, 20));
        // The stream-info request after the end must be for another video, so its URL may not end
        // with the first episode's id.
        assertFalse(App.server.requests().get(after(postRoll)).endsWith("=100204"));
    }

    @Test
    public void aRelatedVodHasItsMidRollsFromItsOwnStart() throws Exception {
        MainActivity main = start(null);
        App.server.answer("/vast/linear.xml", "", 0);
        openFirstVod(main);
        assertTrue(run(() -> after(vod(), "slot=midrollvod") > 0, 30));
        // Keeps the first video's stream string, token included, so the related video's stream can
        // be told apart from it.
        String first = vod();
        assertTrue(run(() -> after("slot=midrollvod", first) > 0, 10));

        Fragment player = main.getSupportFragmentManager().findFragmentByTag("VODRELATED");
        RecyclerView related = player.getView().findViewById(R.id.vod_related_recyclerview);
        // Row position 1 must be laid out, or findViewByPosition returns null.
        related.getLayoutManager().findViewByPosition(1).performClick();
        // Because vod() now gives the new stream, the mid-roll found must follow the related
        // video's own stream request. Its time is therefore counted from that video's start.
        assertTrue(run(() -> !vod().equals(first) && after(vod(), "slot=midrollvod") > 0, 30));
        long at = position();
        assertTrue("mid-roll at " + at, at >= 5000 && at < 6500);
    }

    @Test
    public void liveWithDfpPlaysThePreRollThenTheChannelAndAdBreaksAtTheLiveEdge() throws Exception {
        MainActivity main = start(null);
        // Kept in milliseconds, because the live pre-roll's t parameter is checked as
        // milliseconds.
        long before = System.currentTimeMillis();
        // Tab index 2 opens the live channel.
        main.mFragmentTabHost.getTabWidget().getChildAt(2).performClick();

        assertTrue(run(() -> after("/media/ad.mp4", LIVE) > 0, 40));
        long t = stamp(App.server.requests().get(after("slot=prerolllive")));
        assertTrue("[timestamp] in milliseconds: " + t, t >= before && t <= System.currentTimeMillis());

        // at the live edge, an ad break from the socket brings the live mid-roll (an empty VAST)
        seek(main, "LIVETAB", Integer.MAX_VALUE);
        // The log size is taken before the break, so only requests made after it are searched.
        int from = App.server.requests().size();
        App.server.setAdBreak(true);
        try {
            assertTrue(run(() -> after(from, "slot=midrolllive", LIVE) > 0, 15));
        } finally {
            App.server.setAdBreak(false);
        }
    }

    @Test
    public void anAdThatGivesNoEventFor10SecondsLetsTheContentStart() throws Exception {
        MainActivity main = start(null);
        // The VAST answer is held back for 13 s, longer than the app's 10 s limit, so the content
        // should start before the ad answers.
        App.server.answer("/vast/linear.xml", "<VAST version=\"3.0\"/>", 13000);
        openFirstVod(main);
        // Waits for the pre-roll request itself, and the timing starts from there.
        assertTrue(run(() -> after("slot=prerollvod") >= 0, 30));
        long asked = System.nanoTime();
        assertTrue(run(() -> after("slot=prerollvod", vod()) > 0, 12));
        // Nanoseconds divided by 1,000,000 give milliseconds. The 9000 to 12500 ms window brackets
        // the 10 s limit with room for run's steps.
        long waited = (System.nanoTime() - asked) / 1000_000;
        assertTrue("content after " + waited + " ms", waited > 9000 && waited < 12500);
        // Gives the content time to be requested again; the result is not asserted.
        run(() -> count(vod()) > 1, 5);
    }

    @Test
    public void withoutAdProviderVodAndLiveStartAtOnce() throws Exception {
        MainActivity main = start("{\"AdProvider\":\"None\"}");
        // With the ad-provider answer saying None, the config settles on NONE_AD_PROVIDER.
        assertEquals(GlobalConfig.NONE_AD_PROVIDER, GlobalConfig.CURRENT_AD_PROVIDER);
        openFirstVod(main);
        assertTrue(run(() -> after("/vod/streaminfo", vod()) > 0, 30));
        main.mFragmentTabHost.getTabWidget().getChildAt(2).performClick();
        assertTrue(run(() -> after(LIVE) > 0, 30));
        // No request path containing /vast/ is made in the whole run.
        assertEquals(0, count("/vast/"));
    }

    @Test
    public void adProviderComesFromR2OrFallsBackToTheConfigDefault() throws Exception {
        // Each row holds the ad-provider answer and the expected CURRENT_AD_PROVIDER code. DFP
        // gives 2 and None gives 0. IxviNo with a site key gives 1, and the key is kept. A missing
        // provider, IxviNo without a key, an empty body or a non-JSON body all fall back to 2.
        String[][] cases = {
                {"{\"AdProvider\":\"DFP\"}", "2"},
                {"{\"AdProvider\":\"None\",\"SiteKey\":\"k\"}", "0"},
                {"{\"AdProvider\":\"IxviNo\",\"SiteKey\":\"r2-key\"}", "1"},
                {"{\"SiteKey\":\"r2-key\"}", "2"},
                {"{\"AdProvider\":\"IxviNo\"}", "2"},
                {"", "2"},
                {"<html>busy</html>", "2"},
        };
        App.serve("data-dfp.json");
        for (String[] c : cases) {
            restart(c[0]);
            // -1 serves as a marker, so the wait below ends only when this launch has set a
            // provider.
            GlobalConfig.CURRENT_AD_PROVIDER = -1;
            App.launch();
            assertTrue(c[0], run(() -> GlobalConfig.CURRENT_AD_PROVIDER != -1, 10));
            assertEquals(c[0], Integer.parseInt(c[1]), GlobalConfig.CURRENT_AD_PROVIDER);
            if (c[1].equals("1")) {
                // Only in the case that gives code 1 must the site key be taken from the answer.
                assertEquals("r2-key", GlobalConfig.IXVINO_SITE_KEY);
            }
        }
    }

    @Test
    public void bannersAndTheInterstitialGetNoAdAndStayHidden() throws Exception {
        MainActivity main = start(null);
        // Tab index 0 is the VOD feed.
        main.mFragmentTabHost.getTabWidget().getChildAt(0).performClick();
        run(() -> false, 1);
        // The sticky banner view stays GONE when no ad is served.
        assertEquals(View.GONE, main.findViewById(R.id.publisherAdView).getVisibility());
        // the feed is rebuilt without the footer that makes room for the sticky banner
        View feed = main.findViewById(R.id.vod_content_img);
        // Climbs the parents from a card's picture to the RecyclerView that holds the feed.
        while (!(feed instanceof RecyclerView)) {
            feed = (View) feed.getParent();
        }
        assertTrue(((RecyclerView) feed).getAdapter() instanceof VodTabAdapter);

        WebView page = ArticleTab.mInstance.getmArticleWebView();
        // The page-finished callback is called directly, since the Robolectric WebView loads
        // nothing. This lets the first-ad flow run.
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://127.0.0.1/mobileapp/");
        assertTrue(run(() -> EntryActivity.mInstance.hasShownFirstAd, 5));
        // Drains every started-activity intent, and none may target an ad activity.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(started), String.valueOf(started.getComponent()).contains("AdActivity"));
        }
    }

    @Test
    public void analyticsSendsEventsAndScreensThroughTheTracker() throws Exception {
        MainActivity main = start("{\"AdProvider\":\"None\"}");
        openFirstVod(main);
        ((ViewGroup) main.findViewById(R.id.appbar_filter).getParent()).getChildAt(0).performClick();
        assertTrue(run(() -> hits().stream().anyMatch(h -> h.contains("ea=Click On Item")), 10));
        List<String> hits = hits();
        assertTrue(hits.toString(), hits.stream().anyMatch(h -> h.contains("cd= Toolbar: Side Menu Button Clicked,") && h.contains("t=screenview")));
        assertTrue(hits.toString(), hits.stream().anyMatch(h -> h.contains("ea=HaNitzpim tab has been clicked, ec=Navigation Event, el=- Android,")));
        assertTrue(hits.toString(), hits.stream().anyMatch(h -> h.contains(
                "ea=Click On Item, ec=Hanitzpim Event, el=Title = City Lights 2x4 Video ID = 100204 Season ID = 1002,")));
    }

    @Test
    public void crashReportingIsSetUpOnceForAllTrackerCalls() {
        AnalyticsApplication app = (AnalyticsApplication) RuntimeEnvironment.getApplication();
        // The first call sets up the tracker and installs the default uncaught-exception handler;
        // the second call must leave that same handler in place.
        app.getDefaultTracker();
        Thread.UncaughtExceptionHandler reporter = Thread.getDefaultUncaughtExceptionHandler();
        app.getDefaultTracker();
        assertSame(reporter, Thread.getDefaultUncaughtExceptionHandler());
    }

    /** Lets an ad request under way end, and the players' once-a-second tasks stop, before the next test. */
    @After
    public void settle() {
        // Waits up to 15 s for the ad-playing flag to clear.
        run(() -> !ExoPlayer2Config.isAdPlayin, 15);
        App.closePlayerPages();
        // Two more seconds let the closed players' once-a-second tasks stop.
        run(() -> false, 2);
    }

    // ---- helpers ----

    /** Starts the app as a new process would: the config is read and R2 asked again (answer null: the data file's). */
    private static MainActivity start(String adProviderAnswer) throws Exception {
        App.serve("data-dfp.json");
        // normal permissions, which Android grants at install (Google Analytics needs them)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // Debug logging for the GAv4 tag is what puts the hits into ShadowLog for hits() to read.
        ShadowLog.setLoggable("GAv4", Log.DEBUG);
        // Clears any VAST answer a previous test set.
        App.server.answer("/vast/linear.xml", null, 0);
        restart(adProviderAnswer);
        // origin is the log size before the app starts, so after and count ignore requests from
        // earlier tests.
        origin = App.server.requests().size();
        return App.start(new Intent());
    }

    private static void restart(String adProviderAnswer) throws Exception {
        // Sets the ad-provider answer for the next launch.
        App.server.answer("/adprovider", adProviderAnswer, 0);
        // Reflection nulls ConfigParser's static instance, so the next launch parses the config
        // again as a new process would.
        Field parsed = ConfigParser.class.getDeclaredField("mInstance");
        parsed.setAccessible(true);
        parsed.set(null, null);
    }

    /** Switches to the VOD tab and taps the first episode's picture. */
    private static void openFirstVod(MainActivity main) {
        main.mFragmentTabHost.getTabWidget().getChildAt(0).performClick();
        run(() -> false, 1);
        main.findViewById(R.id.vod_content_img).performClick();
    }

    /** Drags the player's seek bar (of the fragment with this tag) to the position, or its end. */
    private static void seek(MainActivity main, String player, int positionMs) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(player);
        SeekBar bar = fragment.getView().findViewById(R.id.player_seekbar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        // Math.min clamps the target to the bar's maximum.
        bar.setProgress(Math.min(positionMs, bar.getMax()));
        listener.onStopTrackingTouch(bar);
    }

    /** The content stream of the VOD being opened (its path and this opening's token). */
    private static String vod() {
        // Keeps the link from "/vod/" on, so it matches log entries whatever the host.
        // CURRENT_VOD_LINK must contain "/vod/", or substring throws.
        return GlobalConfig.CURRENT_VOD_LINK.substring(GlobalConfig.CURRENT_VOD_LINK.indexOf("/vod/"));
    }

    private static long position() {
        return ExoPlayer2Config.mInstance.playerObject.getCurrentPosition();
    }

    /** Index of the first request containing the last part, after requests containing the others in turn; -1 if none. */
    private static int after(String... parts) {
        return after(origin, parts);
    }

    /**
     * i starts one before from, and for each part it advances at least one step until a request
     * contains that part. The parts must therefore match at strictly increasing indexes, and one
     * request never matches two parts. For a log of [A, x, B, A, C], after("A", "C") returns 4,
     * while after("C", "A") returns -1.
     */
    private static int after(int from, String... parts) {
        List<String> requests = App.server.requests();
        int i = from - 1;
        for (String part : parts) {
            do {
                i++;
            } while (i < requests.size() && !requests.get(i).contains(part));
            if (i >= requests.size()) {
                return -1;
            }
        }
        return i;
    }

    private static int count(String part) {
        List<String> requests = App.server.requests();
        // Counts only the requests from origin to the end of the log.
        return (int) requests.subList(origin, requests.size()).stream().filter(r -> r.contains(part)).count();
    }

    private static long stamp(String request) {
        // Matches t= at the start of the query or after an ampersand, digits only; the assertion
        // fails if the parameter is missing.
        Matcher m = Pattern.compile("[?&]t=(\\d+)").matcher(request);
        assertTrue(request, m.find());
        return Long.parseLong(m.group(1));
    }

    /** The hits Google Analytics was asked to deliver (its own debug log). */
    private static List<String> hits() {
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            // Only the log messages for requested hit deliveries count; other GAv4 lines are
            // skipped.
            if (item.msg.startsWith("Hit delivery requested")) {
                hits.add(item.msg);
            }
        }
        return hits;
    }

    /** Runs the main looper, its clock a little slower than the wall clock, until the condition holds. */
    private static boolean run(BooleanSupplier condition, int seconds) {
        // The deadline is set in wall time; seconds are widened to long before multiplying.
        long end = System.nanoTime() + seconds * 1000_000_000L;
        for (long last = System.nanoTime(), now; (now = System.nanoTime()) < end; last = now) {
            // Each pass moves the looper clock forward by four fifths of the wall time since the
            // last pass, capped at 100 ms. For example, 50 ms of wall time becomes 40 ms of looper
            // time.
            shadowOf(Looper.getMainLooper()).idleFor(Math.min(100, (now - last) * 4 / 5_000_000), TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The 20 ms sleep gives player threads and the server wall time to progress
                // between steps.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as if it had timed out.
                return false;
            }
        }
        return false;
    }
}
