/*
 * Exercises push handling and background play under Robolectric against the data.json fixture.
 * Push tests hand a data message to FirebaseMessagingService as a started service, take the
 * notification it newly posts, and tap it by starting the activity named in its content intent.
 * They then check the resulting tab, fragment or page and the requests App.server recorded.
 * Background-play tests start a video or the live tab, pause and stop the activity, and follow
 * notification 3, whose first action toggles the player. Each test begins with App.freshPlayer and
 * ends with App.endPlayers.
 */
package com.calletro.il.ten;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.calletro.il.ten.Services.FirebaseMessagingService;
import com.calletro.il.ten.Utils.ExoPlayer2Config;
import com.calletro.il.ten.Utils.GlobalConfig;
import com.calletro.il.ten.Utils.StoredConfigurations;
import com.calletro.il.ten.fragments.ArticleTab;
import com.calletro.il.ten.testing.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17 (push notifications and where their tap leads) and J21 (background play and its notification). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Body with both title and subtitle; a body with only the title is expected to post nothing.
     */
    private static final String BODY = "{\"NotificationTitle\":\"Tonight\",\"NotificationSubtitle\":\"Do not miss it\"}";
    private static final String ICON = "http://images.example/push/icon.png";
    /**
     * Icons of the playback notification's first action: PAUSE while playing, PLAY while paused.
     */
    private static final int PLAY = android.R.drawable.ic_media_play, PAUSE = android.R.drawable.ic_media_pause;

    /** Each test is a fresh start of the app (no player from the test before) and leaves none running. */
    @Before
    public void serve() throws Exception {
        App.serve("data.json");
        App.freshPlayer();
    }

    @After
    public void endPlayers() throws Exception {
        App.endPlayers();
    }

    /**
     * Builds a vod push value with the given VideoId; the other fields are fixed and feed the
     * expected data_from_image arguments.
     */
    private static String vodValue(String videoId) {
        return "{\"VideoId\":\"" + videoId + "\",\"UserID\":\"u\",\"DfpAdUnit\":\"d\",\"DfpAdUnitLive\":\"l\","
                + "\"Title\":\"City Lights 1\",\"SeasonId\":\"1001\",\"SubTitle\":\"The first night shift\"}";
    }

    private static ShadowNotificationManager notifications() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Hands a data message to the push service as the push client would; returns the notification it posts, or null. */
    private static Notification push(String... data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Extras are read as key, value pairs, so data must have an even length; an odd count
        // throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        // A copy of what is already posted lets the new notification be told apart afterwards.
        List<Notification> before = new ArrayList<>(notifications().getAllNotifications());
        Robolectric.buildService(FirebaseMessagingService.class, intent).create().startCommand(0, 1);
        // The result is ignored: if nothing new appears within five seconds, the loop below finds
        // nothing and null is returned.
        App.waitFor(() -> notifications().getAllNotifications().size() > before.size(), Duration.ofSeconds(5));
        for (Notification n : notifications().getAllNotifications()) {
            if (!before.contains(n)) {
                return n;
            }
        }
        return null;
    }

    /** Taps the notification: Android starts the activity its intent names (a new task). */
    private static MainActivity tap(Notification n) {
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        // Intents naming EntryActivity go through App.start as a full app start; any other must
        // name MainActivity and is built directly.
        if (intent.getComponent().getClassName().equals(EntryActivity.class.getName())) {
            return App.start(intent);
        }
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        // A condition that is never true makes this a two-second wait for the activity's start
        // work.
        App.waitFor(() -> false, Duration.ofSeconds(2));
        return main;
    }

    private static MainActivity open(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        App.waitFor(() -> false, Duration.ofSeconds(2));
        return main;
    }

    private static ActivityController<MainActivity> startMain() {
        // EntryActivity runs first and the intent it starts for MainActivity is reused, so
        // MainActivity receives what the entry flow passes.
        ActivityController<EntryActivity> entry = Robolectric.buildActivity(EntryActivity.class, new Intent()).setup();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                App.waitForStartedActivity(entry.get(), MainActivity.class)).setup().visible();
        App.waitFor(() -> false, Duration.ofSeconds(2));
        return main;
    }

    private static Fragment fragment(MainActivity main, String tag) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        // Fragments found by tag but not added count as absent.
        return f != null && f.isAdded() ? f : null;
    }

    private static boolean requested(String path) {
        // Substring match over every recorded request, so an encoded query piece such as
        // GenreId%20eq%202 is enough.
        return App.server.requests().stream().anyMatch(r -> r.contains(path));
    }

    private static View find(View v, int id) {
        if (v.getId() == id) {
            return v;
        }
        // The ViewGroup check sits in the loop condition, so a plain view ends the search at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int action(Notification n) {
        // Returns 0 for no notification or no action, so waits on action() keep polling instead of
        // throwing.
        return n == null || n.actions == null || n.actions.length == 0 ? 0 : n.actions[0].icon;
    }

    // ---- J17 ----

    @Test
    public void vodPushOpensTheEpisodeInThePlayer() {
        startMain();
        Notification n = push("type", "vod", "body", BODY, "sound", "tik", "icon", ICON, "value", vodValue("100101"));
        assertNotNull(n);
        assertEquals("not_news", n.getChannelId());
        assertEquals("Tonight", n.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(n.extras.get(Notification.EXTRA_LARGE_ICON));
        MainActivity main = tap(n);
        assertTrue(App.waitFor(() -> fragment(main, "VODRELATED") != null, Duration.ofSeconds(5)));
        assertEquals(0, main.mFragmentTabHost.getCurrentTab());
        // The expected array follows vodValue's title, subtitle, SeasonId and VideoId in that
        // order.
        assertArrayEquals(new String[]{"City Lights 1", "The first night shift", "1001", "100101", ""},
                fragment(main, "VODRELATED").getArguments().getStringArray("data_from_image"));
        // The player is expected to ask the server for the video by its id.
        assertTrue(App.waitFor(() -> requested("videoId=100101"), Duration.ofSeconds(5)));
    }

    @Test
    public void pushTypesLeadToTheirPages() {
        startMain();
        MainActivity main = tap(push("type", "html", "body", BODY, "icon", "", "value", "555"));
        // An html push opens mobileapp/article/ plus its value in tab 1.
        String article = App.server.baseUrl() + "/mobileapp/article/555";
        assertEquals(1, main.mFragmentTabHost.getCurrentTab());
        assertEquals(article, shadowOf(ArticleTab.mInstance.getmArticleWebView()).getLastLoadedUrl());

        MainActivity show = tap(push("type", "toshow", "body", BODY, "icon", "", "value", "117"));
        assertTrue(App.waitFor(() -> fragment(show, "SHOWFRAGMENT") != null, Duration.ofSeconds(5)));
        // A toshow push stores its value in GlobalConfig.PROGRAM_ID.
        assertEquals("117", GlobalConfig.PROGRAM_ID);

        MainActivity all = tap(push("type", "allshows", "body", BODY, "icon", "", "value", "2"));
        assertTrue(App.waitFor(() -> fragment(all, "ALLSHOWSFRAGMENT") != null, Duration.ofSeconds(5)));
        // For allshows the value is a genre id, expected in a request's encoded GenreId eq 2
        // filter.
        assertTrue(App.waitFor(() -> requested("GenreId%20eq%202"), Duration.ofSeconds(5)));

        // A four-digit VideoId is expected to open no player and to leave the main screen on tab
        // 0, unlike the six-digit id above.
        MainActivity shortId = tap(push("type", "vod", "body", BODY, "icon", "", "value", vodValue("1234")));
        assertEquals(0, shortId.mFragmentTabHost.getCurrentTab());
        assertNull(fragment(shortId, "VODRELATED"));
    }

    @Test
    public void liveTapOpensThroughEntryActivityWhenTheAppIsInTheBackground() {
        // With MainActivity paused and stopped, a live push's tap is expected to route through
        // EntryActivity.
        startMain().pause().stop();
        Notification n = push("type", "live", "body", BODY, "sound", "news", "icon", ICON);
        assertEquals("news", n.getChannelId());
        assertEquals(EntryActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        MainActivity main = tap(n);
        assertTrue(App.waitFor(() -> fragment(main, "LIVETAB") != null, Duration.ofSeconds(5)));
    }

    @Test
    public void soundlessPushIsSilentAndIncompleteOnesShowNothing() {
        // No sound gives the silent channel. A body without its subtitle, an icon URL that cannot
        // be loaded, or a vod value with only a VideoId each posts nothing.
        assertEquals("silent", push("type", "live", "body", BODY, "icon", "").getChannelId());
        assertNull(push("type", "live", "body", "{\"NotificationTitle\":\"Tonight\"}", "icon", ""));
        assertNull(push("type", "live", "body", BODY, "icon", "http://images.example/missing"));
        assertNull(push("type", "vod", "body", BODY, "icon", "", "value", "{\"VideoId\":\"100101\"}"));
    }

    @Test
    public void pushWithoutAnIconShowsItsNotificationWithoutAPicture() {
        Notification n = push("type", "live", "body", BODY);
        assertNotNull(n);
        assertEquals("Tonight", n.extras.getString(Notification.EXTRA_TITLE));
        // Without an icon extra the notification is still posted, just without a large icon.
        assertNull(n.extras.get(Notification.EXTRA_LARGE_ICON));
    }

    /** A vod tap without a VideoId opens no player; an html tap without a link opens the mobile site. */
    @Test
    public void tapsWithoutTheirVideoIdOrLinkOpenTheMainScreen() {
        startMain();
        // An intent carrying only the notification type and no value, as a tap on such a push
        // would deliver.
        MainActivity noVideo = open(new Intent().putExtra("notificationData", "vod"));
        assertEquals(0, noVideo.mFragmentTabHost.getCurrentTab());
        assertNull(fragment(noVideo, "VODRELATED"));

        MainActivity noLink = open(new Intent().putExtra("notificationData", "html"));
        assertEquals(1, noLink.mFragmentTabHost.getCurrentTab());
        // Without a link the news tab loads the mobile site root.
        assertEquals(App.server.baseUrl() + "/mobileapp/", shadowOf(ArticleTab.mInstance.getmArticleWebView()).getLastLoadedUrl());
    }

    // ---- J21 ----

    private static ActivityController<MainActivity> playVod() {
        ActivityController<MainActivity> c = startMain();
        MainActivity main = c.get();
        main.mFragmentTabHost.setCurrentTab(0);
        // Waits until the first vod thumbnail on tab 0 is in the view tree, then taps it to start
        // the player.
        App.waitFor(() -> find(main.getWindow().getDecorView(), R.id.vod_content_img) != null, Duration.ofSeconds(5));
        find(main.getWindow().getDecorView(), R.id.vod_content_img).performClick();
        // Returns only once the active player reports playing, so callers can see what leaving
        // does to playback.
        assertTrue(App.waitFor(() -> main.getActiveExoPlayerConfig() != null && main.getActiveExoPlayerConfig().isPlayerPlaying(), Duration.ofSeconds(10)));
        return c;
    }

    @Test
    public void backgroundPlayKeepsPlayingUnderANotificationThatPausesAndResumes() throws Exception {
        ActivityController<MainActivity> c = playVod();
        ExoPlayer2Config player = c.get().getActiveExoPlayerConfig();
        // Turned on after playback starts and before leaving, the point the test checks it at.
        StoredConfigurations.saveBoolean("backgroundPlay", true); // what the settings switch writes (J14)
        // Leaving without the Home key (screen off); Home clears the notification (onUserLeaveHint).
        c.pause().stop();
        // Notification 3 belongs to the player; an action showing PAUSE means playback continued
        // in the background.
        assertTrue(App.waitFor(() -> action(notifications().getNotification(3)) == PAUSE, Duration.ofSeconds(5)));
        assertTrue(player.isPlayerPlaying());
        // The position must move forward over a one-second wait, showing real playback and not
        // only a flag.
        long at = player.getCurrentPosition();
        App.waitFor(() -> false, Duration.ofSeconds(1));
        assertTrue(player.getCurrentPosition() > at);

        // Sending the action's PendingIntent is what pressing the button does; each send toggles
        // playback and swaps the icon.
        notifications().getNotification(3).actions[0].actionIntent.send();
        assertTrue(App.waitFor(() -> action(notifications().getNotification(3)) == PLAY, Duration.ofSeconds(5)));
        assertFalse(player.isPlayerPlaying());

        notifications().getNotification(3).actions[0].actionIntent.send();
        assertTrue(App.waitFor(() -> action(notifications().getNotification(3)) == PAUSE, Duration.ofSeconds(5)));
        assertTrue(player.isPlayerPlaying());
    }

    @Test
    public void withoutBackgroundPlayLeavingPausesTheVodAndPostsNothing() {
        ActivityController<MainActivity> c = playVod();
        ExoPlayer2Config player = c.get().getActiveExoPlayerConfig();
        c.pause().stop();
        App.waitFor(() -> false, Duration.ofSeconds(2));
        // Without the setting, leaving pauses the player and notification 3 is never posted.
        assertFalse(player.isPlayerPlaying());
        assertNull(notifications().getNotification(3));
    }

    @Test
    public void liveKeepsPlayingInTheBackgroundAndItsNotificationPauses() throws Exception {
        ActivityController<MainActivity> c = startMain();
        MainActivity main = c.get();
        // Tab 2 is the live tab; clicking its widget child switches to it as a user's tap would.
        main.mFragmentTabHost.getTabWidget().getChildAt(2).performClick();
        assertTrue(App.waitFor(() -> fragment(main, "LIVETAB") != null && main.getActiveExoPlayerConfig() != null
                && main.getActiveExoPlayerConfig().isPlayerPlaying(), Duration.ofSeconds(10)));
        ExoPlayer2Config player = main.getActiveExoPlayerConfig();
        StoredConfigurations.saveBoolean("backgroundPlay", true);
        c.pause().stop();
        assertTrue(App.waitFor(() -> action(notifications().getNotification(3)) == PAUSE, Duration.ofSeconds(5)));
        assertTrue(player.isPlayerPlaying());
        notifications().getNotification(3).actions[0].actionIntent.send();
        // Pausing from the notification works for live just as it does for vod.
        assertTrue(App.waitFor(() -> action(notifications().getNotification(3)) == PLAY, Duration.ofSeconds(5)));
        assertFalse(player.isPlayerPlaying());
    }
}
