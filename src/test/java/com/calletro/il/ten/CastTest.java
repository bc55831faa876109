/*
 * Drives the app's Chromecast integration under Robolectric: each test starts MainActivity on a
 * faked Wi-Fi or mobile network with data.json served, opens a VOD card or the live tab, taps the
 * route button and then reads the MediaInfo held by the shared CastContext's current session. The
 * helpers carry the shared setup: startOn fixes the network before the activity starts, and
 * waitForPlayer makes sure a player is open and playing before casting, since a session started
 * with no player open ends at once. GlobalConfig.IS_CASTING, the player's playWhenReady and the
 * cast_layout overlay are the state checked on both sides of each session.
 */
package com.calletro.il.ten;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.calletro.il.ten.Utils.ExoPlayer2Config;
import com.calletro.il.ten.Utils.GlobalConfig;
import com.calletro.il.ten.testing.App;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19 (Chromecast through the player's route button) and J20 (ConnectSDK, skipped at API 35). */
@RunWith(RobolectricTestRunner.class)
public class CastTest {

    /** Each test is a fresh start of the app (no player from the test before) and leaves none running. */
    @Before
    public void freshPlayer() {
        App.freshPlayer();
    }

    @After
    public void endPlayers() throws Exception {
        // Runs even when a test fails, so a player left playing cannot carry into the next test's
        // checks.
        App.endPlayers();
    }

    /** J19: a VOD card, then the cast button: the device gets the Wi-Fi link; ending it resumes local play. */
    @Test
    public void castButtonLoadsTheOpenVodOnTheDeviceAndEndingResumesLocalPlay() throws Exception {
        MainActivity main = startOn(ConnectivityManager.TYPE_WIFI);
        View card = find(main, R.id.vod_content_img);
        // The card's tag is a string array whose entries the cast metadata must match: index 0 the
        // title, 1 the subtitle, 3 the episode in the stream path and 5 the image URL.
        String[] tag = (String[]) card.getTag();
        card.performClick();
        ExoPlayer2Config player = waitForPlayer(main);
        // Waits for more than one second of local play so that there is a nonzero position to hand
        // over to the device.
        assertTrue(App.waitFor(() -> player.playerObject.getCurrentPosition() > 1000, Duration.ofSeconds(10)));
        // Read just before the tap; the device's start position is later required to be within 100
        // ms of it.
        long localAtCast = player.playerObject.getCurrentPosition();

        // The assertions after this tap read the session synchronously, with no wait, so the
        // session and its media are expected to be in place once performClick returns.
        find(main, R.id.media_route_button).performClick();

        RemoteMediaClient device = sessions(main).getCurrentCastSession().getRemoteMediaClient();
        MediaInfo media = device.getMediaInfo();
        assertNotNull(media);
        // The pattern needs a port, the episode from tag[3] with the _1200 rendition, the playlist
        // path and a word-character ctoken; the content id is passed as the message so a failure
        // shows the actual value.
        assertTrue(media.getContentId(), media.getContentId().matches(
                "https://127\\.0\\.0\\.1:\\d+/vod/ep" + tag[3] + "_1200\\.mp4/playlist\\.m3u8\\?ctoken=\\w+"));
        // The local server's base URL is http (the live test builds its cast link by swapping to
        // https), so the scheme is swapped back before checking that the cast URL answers 200.
        assertEquals(200, status(media.getContentId().replace("https:", "http:")));
        // A VOD goes out with STREAM_TYPE_NONE, whereas the live test expects STREAM_TYPE_LIVE.
        assertEquals(MediaInfo.STREAM_TYPE_NONE, media.getStreamType());
        assertEquals("video/m3u8", media.getContentType());
        assertEquals(tag[0], media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals(tag[1], media.getMetadata().getString(MediaMetadata.KEY_SUBTITLE));
        assertEquals(tag[5], media.getMetadata().getImages().get(0).getUrl().toString());
        // The third argument is a tolerance: the device position may differ from the local one by
        // up to 100 ms.
        assertEquals(localAtCast, device.getApproximateStreamPosition(), 100);
        assertTrue(GlobalConfig.IS_CASTING);
        // Local play is paused, not stopped, while casting, which is what lets ending the session
        // resume it.
        assertFalse(player.playerObject.getPlayWhenReady());
        assertNotNull(find(main, R.id.cast_layout));
        assertNotNull(App.waitForStartedActivity(main, ExpandedControlsActivity.class));

        // mApproximatePosition comes from the session listener; waiting until it passes the cast
        // start by more than two seconds shows that the device position advances.
        assertTrue(App.waitFor(() -> main.mSessionManagerListener.mApproximatePosition > localAtCast + 2000, Duration.ofSeconds(10)));
        long castAtEnd = main.mSessionManagerListener.mApproximatePosition;
        // Tapping the cast overlay is what ends the session here.
        find(main, R.id.cast_layout).performClick();

        assertNull(sessions(main).getCurrentCastSession());
        assertFalse(GlobalConfig.IS_CASTING);
        assertTrue(player.playerObject.getPlayWhenReady());
        assertNull(find(main, R.id.cast_layout));
        // Local play resumes near where the device stopped, within 1.5 s of castAtEnd, which
        // allows for the time between reading the position and ending the session.
        assertTrue(App.waitFor(() -> Math.abs(player.playerObject.getCurrentPosition() - castAtEnd) < 1500, Duration.ofSeconds(5)));
    }

    /**
     * Live casts ChromecastLiveLink as https HLS from 0 with the fixed image; when the device is
     * dropped while the expanded controls cover MainActivity, MainActivity's cast state listener
     * brings the live player back. ConnectSDK stays off at API 35.
     */
    @Test
    public void liveCastsTheHlsChromecastLinkAndCastStateListenerResumesLive() throws Exception {
        MainActivity main = startOn(ConnectivityManager.TYPE_WIFI);
        // Child 2 of the tab widget is the live tab, the same index LiveTest's openLive taps.
        main.mFragmentTabHost.getTabWidget().getChildAt(2).performClick();
        ExoPlayer2Config player = waitForPlayer(main);
        // ConnectSDK is off: no devices are found and its button is not shown.
        assertEquals(0, main.connectSDKDeviceCount());
        assertNull(find(main, R.id.connect_sdk_button));

        find(main, R.id.media_route_button).performClick();

        RemoteMediaClient device = sessions(main).getCurrentCastSession().getRemoteMediaClient();
        MediaInfo media = device.getMediaInfo();
        // The live link is the server's live playlist with the scheme changed from http to https.
        assertEquals(App.server.baseUrl().replace("http:", "https:") + "/live/playlist.m3u8", media.getContentId());
        assertEquals(MediaInfo.STREAM_TYPE_LIVE, media.getStreamType());
        // Live starts from 0, not from the local position as a VOD does.
        assertEquals(0, device.getApproximateStreamPosition());
        assertEquals("http://media.example/upload/mediastock/img/1868/0/334/334451.jpg",
                media.getMetadata().getImages().get(0).getUrl().toString());
        assertFalse(player.playerObject.getPlayWhenReady());
        assertNotNull(App.waitForStartedActivity(main, ExpandedControlsActivity.class));

        // Pausing MainActivity by hand first means the session end below arrives while it is in
        // the background, so the resume has to come from its cast state listener.
        new Instrumentation().callActivityOnPause(main);
        // Passing true asks SessionManager to stop the receiver's playback along with the session.
        sessions(main).endCurrentSession(true);

        assertFalse(GlobalConfig.IS_CASTING);
        assertTrue(player.playerObject.getPlayWhenReady());
        assertNull(find(main, R.id.cast_layout));
    }

    /** A session started with no player open has nothing to cast: it ends, and the app goes on. */
    @Test
    public void castSessionWithNoPlayerOpenEnds() throws Exception {
        MainActivity main = startOn(ConnectivityManager.TYPE_WIFI);
        // Precondition for the case: no player config is active.
        assertNull(main.getActiveExoPlayerConfig());
        sessions(main).startSession();
        assertNull(sessions(main).getCurrentCastSession());
        assertFalse(GlobalConfig.IS_CASTING);
    }

    /** A suspended session that resumes (the device's connection came back) is casting again. */
    @Test
    public void resumedSessionIsCastingAgain() throws Exception {
        MainActivity main = startOn(ConnectivityManager.TYPE_WIFI);
        find(main, R.id.vod_content_img).performClick();
        waitForPlayer(main);
        find(main, R.id.media_route_button).performClick();
        CastSession session = sessions(main).getCurrentCastSession();
        // The listener is called directly, with 2 as the suspension reason, rather than through
        // the session manager.
        main.mSessionManagerListener.onSessionSuspended(session, 2);
        main.mSessionManagerListener.onSessionResumed(session, true);
        assertTrue(GlobalConfig.IS_CASTING);
        // Ends the session so the next test does not find one on the shared CastContext.
        sessions(main).endCurrentSession(true);
    }

    /** The cast button shows only on Wi-Fi. */
    @Test
    public void castButtonIsHiddenOnMobileData() throws Exception {
        MainActivity main = startOn(ConnectivityManager.TYPE_MOBILE);
        main.mFragmentTabHost.getTabWidget().getChildAt(2).performClick();
        waitForPlayer(main);
        // find returns only shown views, so null covers a button that is absent as well as one
        // that is hidden.
        assertNull(find(main, R.id.media_route_button));
    }

    /**
     * Serves data.json, sets a connected active network of the given type and only then starts
     * MainActivity, so the activity's first network check already sees that type.
     */
    private static MainActivity startOn(int networkType) throws Exception {
        App.serve("data.json");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments are the detailed state, the network type, subtype 0, available true and the
        // state CONNECTED.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                networkType, 0, true, NetworkInfo.State.CONNECTED));
        return App.start(new Intent());
    }

    /**
     * Polls for up to 15 s until an active player config exists, its timeline view is shown and
     * its player is set to play; the test fails otherwise, and the config is returned.
     */
    private static ExoPlayer2Config waitForPlayer(MainActivity main) {
        assertTrue(App.waitFor(() -> main.getActiveExoPlayerConfig() != null && find(main, R.id.player_timeline) != null
                && main.getActiveExoPlayerConfig().playerObject.getPlayWhenReady(), Duration.ofSeconds(15)));
        return main.getActiveExoPlayerConfig();
    }

    private static SessionManager sessions(MainActivity main) {
        // The CastContext is a shared instance, so its session outlives a single activity, which
        // is why tests end the sessions they start.
        return CastContext.getSharedInstance(main).getSessionManager();
    }

    /**
     * Opens the URL bypassing any proxy; getResponseCode sends the request and returns the HTTP
     * status.
     */
    private static int status(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        return c.getResponseCode();
    }

    /** The first shown view with this id (a VOD card only once it has its tag). */
    private static View find(MainActivity main, int id) {
        return find(main.getWindow().getDecorView(), id);
    }

    /**
     * Depth-first search in child order: a view is tested before its children and the first match
     * wins; a VOD card whose tag is still null is passed over, so callers never read a null tag.
     */
    private static View find(View v, int id) {
        if (v.getId() == id && v.isShown() && (id != R.id.vod_content_img || v.getTag() != null)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), id);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
