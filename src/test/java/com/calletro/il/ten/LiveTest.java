/*
 * Exercises the live tab and the analytics plugin's socket against the local server loaded with
 * data-live.json. Most tests go through start and openLive, then record the server's request count
 * before an action so that requested and found only see what that action caused. The server's
 * setAdBreak and setOnline switches drive the socket messages; endLive turns them back and waits
 * for any ad to end, since GlobalConfig and ExoPlayer2Config hold static state that would carry
 * into the next test. The EPG tests skip the app and build LiveAdapter directly from a filled
 * GlobalConfig.EPG_DATA and a hand-made server time.
 */
package com.calletro.il.ten;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calletro.il.ten.Adapters.LiveAdapter;
import com.calletro.il.ten.Utils.ExoPlayer2Config;
import com.calletro.il.ten.Utils.GlobalConfig;
import com.calletro.il.ten.Utils.StoredConfigurations;
import com.calletro.il.ten.fragments.LiveTab;
import com.calletro.il.ten.testing.App;
import com.talvario.ct_analytics_plugin_lib.CT_ConnectionCallbacks_Interface;
import com.talvario.ct_analytics_plugin_lib.CT_Native_Web_Analytics_Plugin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J9 the live tab, J31 the analytics plugin's live socket (query, time updates, ad breaks,
 * geo-block) and J10 radio mode, on data-live.json: ad provider DFP with empty live ad tags.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    /** SeekBar's own maximum, which the player replaces with the DVR window's range once the stream plays. */
    private static final int SEEK_BAR_DEFAULT_MAX = 100;

    /** Each test is a fresh start of the app: the player singleton and the live flags are as declared. */
    @Before
    public void freshStart() {
        App.freshPlayer();
        GlobalConfig.SOCKET_CONNECTION_ADS_OPENED = true;
        // SocketState is 0 outside an ad break and 1 during one, as the socket test checks.
        GlobalConfig.SocketState = 0;
    }

    /** ... and leaves nothing running: an ad under way ends, the live tab closes with its socket, the player stops. */
    @After
    public void endLive() throws Exception {
        if (App.server != null) {
            App.server.setAdBreak(false);
            App.server.setOnline(true);
            // null and 0 put the path back to its usual answer after the socket test has made it
            // serve the linear ad.
            App.server.answer("/vast/empty.xml", null, 0);
        }
        // The result is ignored: this only gives an ad under way up to 15 s to finish before the
        // players stop.
        App.waitFor(() -> !ExoPlayer2Config.isAdPlayin, Duration.ofSeconds(15));
        App.endPlayers();
    }

    @Test
    public void liveTabPlaysTheLinkAndShowsProgramsAndMostViewed() throws Exception {
        MainActivity main = start();
        // Counted before opening, so requested(n, ...) looks only at the requests that opening the
        // tab makes.
        int n = App.server.requests().size();
        LiveTab live = openLive(main);
        // Opening the tab fetches the live link for a phone, the server time and the live pre-roll
        // ad.
        assertTrue(requested(n, "/live/link?device=phone") && requested(n, "/time") && requested(n, "slot=prerolllive"));
        assertTrue(requested(n, "/live/playlist.m3u8"));
        assertEquals(App.server.baseUrl() + "/live/playlist.m3u8", GlobalConfig.LIVE_LINK);

        // The schedule has hourly slots from the hour before now: the current one and the next two.
        RecyclerView list = live.getView().findViewById(R.id.vod_related_recyclerview);
        assertTrue(App.waitFor(() -> "Weekly Review".equals(text(list, 0, R.id.live_showname_text)), Duration.ofSeconds(5)));
        assertEquals("City Lights", text(list, 1, R.id.next_progs_showname_right));
        assertEquals("Late News", text(list, 1, R.id.next_progs_showname_left));
        String next = text(list, 1, R.id.next_progs_programtime_right);
        String later = text(list, 1, R.id.next_progs_programtime_left);
        // Next-row times are whole hours one apart, wrapping at midnight: if next is 23:00, later
        // must be 00:00, since (23 + 1) % 24 is 0.
        assertTrue(next + " " + later, next.matches("\\d\\d:00")
                && later.equals(String.format("%02d:00", (Integer.parseInt(next.substring(0, 2)) + 1) % 24)));

        // Scrolls so row 2 gets laid out; findViewHolderForAdapterPosition gives null for rows
        // that are not.
        list.scrollToPosition(2);
        assertTrue(App.waitFor(() -> "City Lights 2x1".equals(text(list, 2, R.id.vod_related_content_text)), Duration.ofSeconds(5)));
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Tapping the most-viewed item opens the fragment tagged VODRELATED.
        assertTrue(App.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null, Duration.ofSeconds(5)));
    }

    @Test
    public void programsShowWhenTheScheduleArrivesAfterTheRowsAreBound() throws Exception {
        MainActivity main = start();
        try (InputStream in = new URL(App.server.baseUrl() + "/vod/mostviewed").openStream()) {
            // Serves the real most-viewed body again but with a 4000 ms delay, so the tab's rows
            // are bound before that answer arrives and the program names must still appear.
            App.server.answer("/vod/mostviewed", new String(in.readAllBytes(), StandardCharsets.UTF_8), 4000);
        }
        try {
            LiveTab live = openLive(main);
            RecyclerView list = live.getView().findViewById(R.id.vod_related_recyclerview);
            assertTrue(App.waitFor(() -> "Weekly Review".equals(text(list, 0, R.id.live_showname_text)), Duration.ofSeconds(10)));
            assertEquals("City Lights", text(list, 1, R.id.next_progs_showname_right));
        } finally {
            // Restores the normal answer even when the checks above fail.
            App.server.answer("/vod/mostviewed", null, 0);
        }
    }

    @Test
    public void socketCarriesTheQueryTimeUpdatesAdBreaksAndGeoBlock() throws Exception {
        MainActivity main = start();
        int n = App.server.requests().size();
        LiveTab live = openLive(main);
        assertTrue(App.waitFor(() -> requested(n, "/socket.io/?"), Duration.ofSeconds(5)));
        // Wrapping the query in ampersands lets each contains check match a whole key=value pair,
        // including the first and last ones.
        String query = "&" + found(n, "/socket.io/?").replaceFirst(".*\\?", "") + "&";
        // userid must be 36 characters of lowercase hex and dashes, the text length of a UUID.
        assertTrue(query, query.contains("&customerid=tester&") && query.contains("&Bundle=com.calletro.il.ten&")
                && query.contains("&ip=127.0.0.1&") && query.matches(".*&userid=[0-9a-f-]{36}&.*"));

        // Counts the timeupdate bodies already sent so the wait below needs a new one, which may
        // take up to 40 s.
        int emitted = App.server.bodies("timeupdate").size();
        assertTrue(App.waitFor(() -> App.server.bodies("timeupdate").size() > emitted, Duration.ofSeconds(40)));
        JSONObject update = new JSONObject(App.server.bodies("timeupdate").get(emitted));
        assertEquals("Android", update.getString("Platform"));
        assertEquals("com.calletro.il.ten", update.getString("Bundle"));
        assertEquals("tester", update.getString("customerid"));
        // Duration is two digits, a colon, a digit and a final 0, for example 12:30.
        assertTrue(update.getString("Duration").matches("\\d\\d:\\d0"));

        // The tab opens at the live edge, so the socket's ad break plays a mid-roll at once.
        try (InputStream in = new URL(App.server.baseUrl() + "/vast/linear.xml").openStream()) {
            // From here /vast/empty.xml answers with the linear ad's body, so an ad fetched from
            // that path has something to play.
            App.server.answer("/vast/empty.xml", new String(in.readAllBytes(), StandardCharsets.UTF_8), 0);
        }
        int m = App.server.requests().size();
        App.server.setAdBreak(true);
        // The ad break touches views, so it waits for the UI thread: the socket thread starts nothing.
        Thread.sleep(1000);
        assertFalse(requested(m, "slot=midrolllive"));
        assertTrue(App.waitFor(() -> requested(m, "slot=midrolllive"), Duration.ofSeconds(5)));
        // SocketState reads 1 while the server's ad break is on.
        assertEquals(1, GlobalConfig.SocketState);
        View adBreak = live.getView().findViewById(R.id.player_adbreak_text);
        assertTrue(App.waitFor(() -> adBreak.getVisibility() == View.VISIBLE, Duration.ofSeconds(10)));
        App.server.setAdBreak(false);
        assertTrue(App.waitFor(() -> GlobalConfig.SocketState == 0, Duration.ofSeconds(5)));
        // The ad-break label can stay up until the ad ends, hence up to 15 s after the break is
        // turned off.
        assertTrue(App.waitFor(() -> adBreak.getVisibility() == View.GONE, Duration.ofSeconds(15)));

        // Allowed ("1" on connect) keeps the tab; anything else shows the toast and closes it.
        assertEquals(1, GlobalConfig.geoState);
        // Taking the server offline changes the geo message, which must close the tab and show the
        // geo toast.
        App.server.setOnline(false);
        assertTrue(App.waitFor(() -> live(main) == null, Duration.ofSeconds(10)));
        assertEquals(main.getString(R.string.content_is_not_available_geo), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void radioModeSwitchesToTheAudioLinkAndBack() throws Exception {
        MainActivity main = start();
        LiveTab live = openLive(main);
        // Radio mode is entered from the live edge, where an ad break would otherwise play, so the
        // ignored break below is due to radio mode.
        seekBar(live, true);
        // backgroundPlay before radio mode, to check that leaving it puts the setting back.
        boolean background = StoredConfigurations.getBoolean("backgroundPlay");
        int n = App.server.requests().size();
        live.getView().findViewById(R.id.player_radio_mode).performClick();
        assertTrue(App.waitFor(() -> requested(n, "/radio/playlist.m3u8"), Duration.ofSeconds(5)));
        assertEquals(App.server.baseUrl() + "/radio/playlist.m3u8", live.mLiveAudioLink);
        // Radio mode turns on audio mode and forces backgroundPlay on.
        assertTrue(ExoPlayer2Config.mIsAudioMode && StoredConfigurations.getBoolean("backgroundPlay"));
        assertEquals(View.VISIBLE, live.getView().findViewById(R.id.radio_exit_text).getVisibility());

        App.server.setAdBreak(true);
        // A plain 2 s pause, since the condition is never true; no mid-roll request and
        // SocketState still 0 afterwards show the break was ignored.
        App.waitFor(() -> false, Duration.ofSeconds(2));
        assertFalse(requested(n, "slot=midrolllive"));
        assertEquals(0, GlobalConfig.SocketState);
        App.server.setAdBreak(false);

        int m = App.server.requests().size();
        live.getView().findViewById(R.id.radio_exit_text).performClick();
        assertTrue(App.waitFor(() -> requested(m, "/live/playlist.m3u8"), Duration.ofSeconds(5)));
        assertFalse(ExoPlayer2Config.mIsAudioMode);
        // Leaving radio mode restores backgroundPlay to what it was, not simply to false.
        assertEquals(background, StoredConfigurations.getBoolean("backgroundPlay"));
    }

    @Test
    public void adBreakNeedsTheLiveEdgeAndReachesAReopenedLiveTab() throws Exception {
        MainActivity main = start();
        LiveTab live = openLive(main);
        // Seeks to the start of the DVR window, away from the live edge, where an ad break must
        // not play.
        seekBar(live, false);
        int n = App.server.requests().size();
        App.server.setAdBreak(true);
        App.waitFor(() -> false, Duration.ofSeconds(2));
        assertFalse(requested(n, "slot=midrolllive"));
        App.server.setAdBreak(false);

        // Back minimises the player, back again closes the tab, which is then destroyed.
        main.onBackPressed();
        // A 1 s pause, its result ignored, so the first back press takes effect before the second.
        App.waitFor(() -> false, Duration.ofSeconds(1));
        main.onBackPressed();
        assertTrue(App.waitFor(() -> live(main) == null, Duration.ofSeconds(5)));
        // Opening the tab again and seeking to the edge, then requiring a mid-roll within 20 s,
        // shows the break reaches the new tab and not only the destroyed one.
        seekBar(openLive(main), true);
        int m = App.server.requests().size();
        App.server.setAdBreak(true);
        assertTrue(App.waitFor(() -> requested(m, "slot=midrolllive"), Duration.ofSeconds(20)));
    }

    /** After a dropped connection the socket reconnects, and each message still reaches the callback once. */
    @Test
    public void aReconnectedSocketPassesEachMessageOnOnce() throws Exception {
        App.serve("data-live.json");
        // Callbacks add from the socket's thread while this thread reads, so the list is
        // copy-on-write.
        List<String> calls = new CopyOnWriteArrayList<>();
        CT_Native_Web_Analytics_Plugin plugin = CT_Native_Web_Analytics_Plugin.getInstance(RuntimeEnvironment.getApplication(), new CT_ConnectionCallbacks_Interface() {
            public void onSocketConnected(CT_Native_Web_Analytics_Plugin.EmitManager emitManager) { calls.add("connected"); }
            public void onSocketDisconnected() { }
            public void onMessageReceived(int state) { calls.add("message " + state); }
            public void onGeoBlockMessageReceived(int state) { calls.add("geo " + state); }
            public void onSocketError() { }
            public void onSocketTimedOut() { }
        });
        try {
            // Runs the same checks through setupNewConnection without and with an options string;
            // options also labels which round failed in the final message.
            for (String options : new String[]{null, "customerid=tester"}) {
                calls.clear();
                assertTrue(options == null ? plugin.setupNewConnection(App.server.socketUrl(), true)
                        : plugin.setupNewConnection(App.server.socketUrl(), true, options));
                assertTrue(App.waitFor(() -> calls.contains("message 0"), Duration.ofSeconds(10)));
                App.server.dropSockets();
                // lastIndexOf above 0 means a second connected entry after the first, so the
                // socket has reconnected.
                assertTrue(App.waitFor(() -> calls.lastIndexOf("connected") > 0, Duration.ofSeconds(20)));
                App.server.setAdBreak(true);
                assertTrue(App.waitFor(() -> calls.contains("message 1"), Duration.ofSeconds(10)));
                App.server.setAdBreak(false);
                // Waits for the message 0 that ends the break to arrive after message 1.
                assertTrue(App.waitFor(() -> calls.lastIndexOf("message 0") > calls.indexOf("message 1"), Duration.ofSeconds(10)));
                // Takes the entries from the last connect through the first message 1; a message
                // passed on twice after reconnecting adds an entry here and fails the comparison.
                List<String> after = calls.subList(calls.lastIndexOf("connected"), calls.indexOf("message 1") + 1);
                assertEquals(options, Arrays.asList("connected", "geo 1", "message 0", "message 1"), after);
            }
        } finally {
            // The plugin comes from getInstance, so its socket is closed even when a check fails.
            plugin.closeSocketConnection();
        }
    }

    @Test
    public void currentProgramFollowsTheServerTime() throws Exception {
        // One entry from the previous day and four back-to-back programs; the adapter must pick
        // the one whose day and time range hold the given server time.
        GlobalConfig.EPG_DATA = new JSONArray()
                .put(program("04/30/2024 00:00:00", "21:00:00", "21:59:59", "Yesterday"))
                .put(program("05/01/2024 00:00:00", "19:00:00", "20:30:00", "A"))
                .put(program("05/01/2024 00:00:00", "20:30:00", "21:15:00", "B"))
                .put(program("05/01/2024 00:00:00", "21:15:00", "22:00:00", "C"))
                .put(program("05/01/2024 00:00:00", "22:00:00", "23:00:00", "D"));
        try {
            // 21:20 falls in C (21:15 to 22:00), 21:10 in B (20:30 to 21:15) and 19:05 in A; the
            // previous day's 21:00 to 21:59 entry is never picked even though its times overlap.
            assertEquals("C", new LiveAdapter(time("2024-05-01", "21", "20")).getCurrentProgramName());
            assertEquals("B", new LiveAdapter(time("2024-05-01", "21", "10")).getCurrentProgramName());
            assertEquals("A", new LiveAdapter(time("2024-05-01", "19", "05")).getCurrentProgramName());
        } finally {
            // EPG_DATA is static, so it is cleared even when a check fails.
            GlobalConfig.EPG_DATA = null;
        }
    }

    @Test
    public void nextRowWithFewerThanThreeProgramsShowsItsFallbackTexts() throws Exception {
        // An activity built but not started is stored in the static mInstance; the row's
        // RecyclerView below is created with it as its context.
        MainActivity.mInstance = Robolectric.buildActivity(MainActivity.class).get();
        GlobalConfig.EPG_DATA = new JSONArray()
                .put(program("05/01/2024 00:00:00", "20:00:00", "20:59:59", "A"))
                .put(program("05/01/2024 00:00:00", "21:00:00", "21:59:59", "B"));
        try {
            // At 21:30 B is current and no program follows it, so the next row has no entries to
            // show.
            LiveAdapter adapter = new LiveAdapter(time("2024-05-01", "21", "30"));
            assertEquals("B", adapter.getCurrentProgramName());
            // View type 1 and position 1 are the next-programs row, the one holding the next_progs
            // views.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new RecyclerView(MainActivity.mInstance), 1);
            adapter.onBindViewHolder(holder, 1);
            // With no next program the row shows fallback texts rather than empty fields.
            assertEquals("Program Name is not available", ((TextView) holder.itemView.findViewById(R.id.next_progs_showname_right)).getText().toString());
            assertEquals("N/A", ((TextView) holder.itemView.findViewById(R.id.next_progs_programtime_left)).getText().toString());
        } finally {
            GlobalConfig.EPG_DATA = null;
        }
    }

    private static JSONObject program(String date, String start, String end, String name) throws Exception {
        // One EPG entry with the four keys these tests give the adapter: date, start, end and
        // name.
        return new JSONObject().put("BroadcastDate", date).put("StartTime", start).put("EndTime", end).put("ProgramName", name);
    }

    private static JSONArray time(String date, String hour, String minutes) throws Exception {
        // Server time as a one-element array of Date plus CurrentTimeObject, with hour, minutes
        // and seconds as strings; seconds are always 00 here.
        return new JSONArray().put(new JSONObject().put("Date", date).put("CurrentTimeObject",
                new JSONObject().put("CurrentHour", hour).put("CurrentMinutes", minutes).put("CurrentSeconds", "00")));
    }

    /** What the live tab does when it cannot build its ad tag: the open live player is removed. */
    @Test
    public void closeLiveTabRemovesTheOpenLivePlayer() throws Exception {
        MainActivity main = start();
        openLive(main);
        main.closeLiveTab();
        // The tab counts as closed once live returns null, that is, once its fragment is gone or
        // no longer added.
        assertTrue(App.waitFor(() -> live(main) == null, Duration.ofSeconds(5)));
    }

    private static MainActivity start() throws Exception {
        App.serve("data-live.json");
        return App.start(new Intent());
    }

    /** The live tab the fragment manager has added, or null. */
    private static LiveTab live(MainActivity main) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag("LIVETAB");
        // A fragment still found by tag but no longer added counts as closed.
        return f != null && f.isAdded() ? (LiveTab) f : null;
    }

    /**
     * Taps the live tab and waits until its DVR stream plays after the pre-roll: the seek bar shows
     * and spans the window (it is visible from the start, with its own maximum).
     */
    private static LiveTab openLive(MainActivity main) {
        main.mFragmentTabHost.getTabWidget().getChildAt(2).performClick();
        assertTrue(App.waitFor(() -> {
            // Each step is checked for null because the tab and its view exist only after the tap
            // has been handled.
            SeekBar bar = live(main) == null || live(main).getView() == null ? null : live(main).getView().findViewById(R.id.player_seekbar);
            // A maximum above 100 shows the player has set the DVR range; together with no ad
            // playing this marks the stream playing after the pre-roll.
            return bar != null && bar.getVisibility() == View.VISIBLE && bar.getMax() > SEEK_BAR_DEFAULT_MAX && !ExoPlayer2Config.isAdPlayin;
        }, Duration.ofSeconds(15)));
        return live(main);
    }

    /** Drags the DVR seek bar to the live edge or to the start of the window. */
    private static void seekBar(LiveTab live, boolean toEdge) {
        SeekBar bar = live.getView().findViewById(R.id.player_seekbar);
        bar.setProgress(toEdge ? bar.getMax() : 0);
        // Calls the registered listener's onStopTrackingTouch as the end of a drag would, so the
        // tab acts on the new progress.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private static boolean requested(int from, String part) {
        return found(from, part) != null;
    }

    /** The first request to the server since the given count that contains the text, or null. */
    private static String found(int from, String part) {
        List<String> all = App.server.requests();
        // Searches only requests recorded at index from or later, in the order they arrived.
        for (String r : all.subList(from, all.size())) {
            if (r.contains(part)) {
                return r;
            }
        }
        return null;
    }

    private static String text(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Null when the row is not laid out or lacks the view, so waitFor can keep polling until
        // it appears.
        TextView view = holder == null ? null : holder.itemView.findViewById(id);
        return view == null ? null : view.getText().toString();
    }
}
