/*
 * Exercises the VOD player from the feed: opening episodes, the controls, minimising and swiping
 * it away, full screen, autoplay, token refresh, the resume dialog, the tutorial and the
 * power-save dialog. Before each test, freshProcess resets the player singleton and the static
 * GlobalConfig and MainActivity flags. open then serves data.json, starts MainActivity on tab 0
 * and waits for the feed. tapCard opens a card, and playing waits until the player reports that it
 * plays. since copies the server log from a saved index for the request checks. Time passes either
 * through idle, which jumps the main looper's clock, or through until, which waits up to 60 s of
 * wall time. endProcess stops the player, so no timers outlive a test.
 */
package com.calletro.il.ten;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calletro.il.ten.Utils.ExoPlayer2Config;
import com.calletro.il.ten.Utils.GlobalConfig;
import com.calletro.il.ten.Utils.HLSTokenManager;
import com.calletro.il.ten.Utils.StoredConfigurations;
import com.calletro.il.ten.fragments.VodRelatedContentFragment;
import com.calletro.il.ten.testing.App;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 9: J7 (play a VOD episode), J8 (player controls), resume (LastPositionDialog), J24
 * (tutorial) and J22 (power-save dialog), run from the start against the stand-in server. The
 * newest card of the feed is "City Lights 2x4" (100204, season 1002, 90 s).
 */
@RunWith(RobolectricTestRunner.class)
public class VodPlayerTest {

    /**
     * Set by open, or directly by the push test.
     */
    private MainActivity main;

    /** Each test is a fresh start of the app: the player singleton and shared flags start unset. */
    @Before
    public void freshProcess() {
        App.freshPlayer();
        // These statics outlive a test in the same JVM, so one test's minimised or full-screen
        // state would otherwise leak into the next.
        GlobalConfig.IS_PLAYER_RESIZED = false;
        GlobalConfig.IS_FULLSCREEN = false;
        GlobalConfig.CurrentRelatedVideoPosition = 0;
        GlobalConfig.NEXT_VIDEO_FUNC_CALLED = false;
        MainActivity.CAME_FROM_MINIMZE_BTN = false;
    }

    /** ... and ends as the process would: no player timers or player outlive the test. */
    @After
    public void endProcess() throws Exception {
        App.stopPlayer();
    }

    // J7: a VOD card opens the player over the screen, which plays the stream built from R15.
    @Test
    public void tappingCardPlaysEpisodeAndReportsIt() throws Exception {
        open();
        // The log index and report count are taken before the tap, so only what the tap causes is
        // checked.
        int from = App.server.requests().size();
        int reports = App.server.bodies("/vod/report/opened").size();
        tapCard(0);
        playing();
        List<String> sent = since(from);
        // The season's episodes are requested with a URL-encoded filter on season 1002, skip 0,
        // newest first.
        assertTrue(sent.toString(), sent.contains("GET api.tvchannel.example /vod/episode/getall?%24filter=SeasonId%20eq%201002&%24skip=0&%24orderby=ModifyDate%20desc"));
        assertTrue(sent.toString(), sent.stream().anyMatch(r -> r.endsWith("/vod/streaminfo?userID=tester&videoId=100204")));
        String token = HLSTokenManager.mInstance.getmCurrentToken();
        // Built from the server's base URL and the token held after playback began, so it can only
        // be read once playing() has returned.
        String stream = App.server.baseUrl() + "/vod/ep100204_400.mp4/playlist.m3u8?" + token;
        assertTrue(sent.toString(), sent.stream().anyMatch(r -> r.endsWith("/vod/ep100204_400.mp4/playlist.m3u8?" + token)));
        assertEquals(90000, player().playerObject.getDuration());
        assertEquals(View.GONE, main.mFragmentTabHost.getTabWidget().getVisibility());
        assertEquals("City Lights 2x4", text(vod().getView(), R.id.vod_title_text));
        // Two related rows, none of them the playing episode; entry 3 of each row is the video id.
        assertEquals(2, VodRelatedContentFragment.mRelatedArrayList.size());
        for (String[] row : VodRelatedContentFragment.mRelatedArrayList) {
            assertNotEquals("100204", row[3]);
        }
        // Rows bound again, as when scrolled back into view, leave the related list as it was.
        list(vod()).getAdapter().notifyDataSetChanged();
        App.waitFor(() -> false, Duration.ofMillis(500));
        assertEquals(2, VodRelatedContentFragment.mRelatedArrayList.size());
        until("the MediaOpened report", () -> App.server.bodies("/vod/report/opened").size() > reports);
        // Index reports is the first report body sent after the tap.
        JSONObject opened = new JSONObject(App.server.bodies("/vod/report/opened").get(reports));
        assertEquals("MediaOpened - ExternalAndroidPlayer", opened.getString("eventType"));
        assertEquals("100204", opened.getString("showID"));
        assertEquals("ref-100204", opened.getString("refID"));
        assertEquals(stream, opened.getString("cs_url"));
    }

    // J7 from the related list: the open player takes the chosen episode.
    @Test
    public void relatedRowPlaysThatEpisodeInTheOpenPlayer() throws Exception {
        open();
        tapCard(0);
        playing();
        Fragment first = vod();
        // List position 1 is expected to show entry 0 of mRelatedArrayList, whose entry 3 is the
        // video id and entry 2 the season id.
        String[] row = VodRelatedContentFragment.mRelatedArrayList.get(0);
        int from = App.server.requests().size();
        clickRelatedRow(1);
        until("the related episode plays", () -> VodRelatedContentFragment.VideoID.equals(row[3])
                && since(from).stream().anyMatch(r -> r.contains("/vod/ep" + row[3] + "_400.mp4/playlist.m3u8")));
        playing();
        // The same fragment instance means the open player was reused, not replaced.
        assertEquals(first, vod());
        assertTrue(since(from).toString(), since(from).stream().anyMatch(r -> r.contains("%24filter=SeasonId%20eq%20" + row[2] + "&")));
    }

    // J7 from the live tab: a most-viewed row replaces the live player with that episode.
    @Test
    public void mostViewedRowPlaysThatEpisode() throws Exception {
        open();
        main.mFragmentTabHost.getTabWidget().getChildAt(2).performClick();
        // Waits until the live tab's list has more than two items, so position 2 exists.
        until("the most-viewed rows", () -> main.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null
                && main.getSupportFragmentManager().findFragmentByTag("LIVETAB").getView() != null
                && list(main.getSupportFragmentManager().findFragmentByTag("LIVETAB")).getAdapter() != null
                && list(main.getSupportFragmentManager().findFragmentByTag("LIVETAB")).getAdapter().getItemCount() > 2);
        RecyclerView rows = list(main.getSupportFragmentManager().findFragmentByTag("LIVETAB"));
        rows.scrollToPosition(2);
        // Half a second of looper time lets the scroll lay out row 2 before it is looked up.
        idle(500);
        assertTrue(rows.getLayoutManager().findViewByPosition(2).performClick());
        until("the episode plays", () -> vod() != null && "100201".equals(VodRelatedContentFragment.VideoID));
        playing();
        // The live tab's fragment is removed once the episode plays.
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded());
    }

    // J7 error path: a push "vod" for a video with no stream info: toast, mini player, R18.
    @Test
    public void pushForVideoWithoutStreamShowsErrorAndReportsIt() throws Exception {
        // Served here because this test starts the app from a push intent instead of through open.
        App.serve("data.json");
        int reports = App.server.bodies("/vod/report/opened").size();
        int errors = App.server.bodies("/vod/report/error").size();
        // The push names video 99999 in season 1001, which the data file gives no stream for.
        Intent push = new Intent().putExtra("notificationData", "vod").putExtra("Title", "Gone").putExtra("SubTitle", "")
                .putExtra("SeasonId", "1001").putExtra("VideoId", "99999").putExtra("ShareUrl", "");
        main = App.start(push);
        until("the error report", () -> App.server.bodies("/vod/report/error").size() > errors);
        JSONObject report = new JSONObject(App.server.bodies("/vod/report/error").get(errors));
        assertEquals("99999", report.getString("showID"));
        // The referrer ends with the error type xml, which the test expects for a missing stream.
        assertTrue(report.getString("referrer").endsWith("&errorType=xml"));
        // No MediaOpened report may follow a failed stream lookup.
        assertEquals(reports, App.server.bodies("/vod/report/opened").size());
        assertEquals(main.getString(R.string.player_no_content_error_msg), ShadowToast.getTextOfLatestToast());
        until("the player is minimised", () -> GlobalConfig.IS_PLAYER_RESIZED);
    }

    // J8: play/pause and seek with the remaining-time label.
    @Test
    public void playPauseAndSeekMoveTheEpisode() throws Exception {
        open();
        tapCard(0);
        playing();
        View play = main.findViewById(R.id.player_play_btn);
        play.performClick();
        assertFalse(player().isPlayerPlaying());
        long pausedAt = player().playerObject.getCurrentPosition();
        // Three seconds of looper time while paused must leave the position unchanged.
        idle(3000);
        assertEquals(pausedAt, player().playerObject.getCurrentPosition());
        play.performClick();
        assertTrue(player().isPlayerPlaying());
        idle(1000);
        // After resuming, one second of looper time must move the position at least 1000 ms.
        assertTrue(player().playerObject.getCurrentPosition() >= pausedAt + 1000);

        seek(60000);
        assertTrue(player().playerObject.getCurrentPosition() >= 60000);
        TextView timeline = (TextView) main.findViewById(R.id.player_timeline);
        // The pattern accepts 00:10 to 00:29. After a seek to 60 s of a 90 s episode, about 30 s
        // are left and falling.
        until("the label shows the time left", () -> timeline.getText().toString().matches("00:[12]\\d"));
    }

    // J8: minimise (button and drag), maximise, swipe-dismiss of the mini player, close.
    @Test
    public void minimiseMaximiseDragSwipeAndClose() throws Exception {
        open();
        tapCard(0);
        playing();
        View minimise = main.findViewById(R.id.player_minimize_btn);
        minimise.performClick();
        idle(500);
        assertTrue(GlobalConfig.IS_PLAYER_RESIZED);
        assertTrue(main.getSupportActionBar().isShowing());
        ViewGroup bar = (ViewGroup) minimise.getParent();
        // The button right after minimise in the same bar is taken as the maximise button.
        bar.getChildAt(bar.indexOfChild(minimise) + 1).performClick();
        idle(500);
        assertFalse(GlobalConfig.IS_PLAYER_RESIZED);

        View layout = vod().getView();
        // A downward drag from y 50 to 10 px above the bottom shrinks the player to the mini
        // player.
        drag(layout, 100, 50, 100, layout.getHeight() - 10);
        assertTrue("dragged down to the mini player", GlobalConfig.IS_PLAYER_RESIZED);
        View holder = layout.findViewById(R.id.vod_related_player_holder);
        // Taken after the drag, because the holder's matrix then carries the scale and offset of
        // the mini player.
        float[] centre = centreOf(holder);
        // Dragging left by the full layout width swipes the mini player away.
        drag(layout, centre[0], centre[1], centre[0] - layout.getWidth(), centre[1]);
        until("swiped away", () -> vod() == null);
        assertFalse(GlobalConfig.IS_PLAYER_RESIZED);
        idle(1500);

        tapCard(1);
        playing();
        main.findViewById(R.id.player_close_btn).performClick();
        idle(1500);
        assertNull(vod());
        // getActiveExoPlayerConfig returns null after close, while the static instance is still
        // used below to check that play-when-ready goes false.
        assertNull(player());
        until("playback stops", () -> !ExoPlayer2Config.mInstance.playerObject.getPlayWhenReady());
    }

    // J8: full screen rotates to reverse landscape; the rotation fills the screen with the player.
    @Test
    public void fullScreenRotatesAndBack() throws Exception {
        open();
        tapCard(0);
        playing();
        main.findViewById(R.id.player_full_screen_btn).performClick();
        // The button only requests the orientation; Robolectric rotates nothing, so rotate applies
        // the change.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, main.getRequestedOrientation());
        rotate("land");
        View list = vod().getView().findViewById(R.id.vod_related_recyclerview);
        assertTrue(GlobalConfig.IS_FULLSCREEN);
        assertEquals(View.GONE, list.getVisibility());
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the player holder fills the screen.
        assertEquals(-1, vod().getView().findViewById(R.id.vod_related_player_holder).getLayoutParams().height);

        main.findViewById(R.id.player_full_screen_btn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        rotate("port");
        assertFalse(GlobalConfig.IS_FULLSCREEN);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(player().isPlayerPlaying());
    }

    // J8: the end of an episode opens the next related one with autoplay on (the first-run
    // setting) and pauses with it off.
    @Test
    public void endOfEpisodeFollowsTheAutoplaySetting() throws Exception {
        open();
        tapCard(0);
        playing();
        int from = App.server.requests().size();
        // A saved position is planted for the current episode, and reaching the end must reset it
        // to 0.
        StoredConfigurations.saveCurrentPosition("100204", 85000);
        // 88000 ms is 2 s before the end of the 90 s episode.
        seek(88000);
        until("the next episode opens", () -> !"100204".equals(VodRelatedContentFragment.VideoID));
        String next = VodRelatedContentFragment.VideoID;
        // The next episode must be one of the two related ones.
        assertTrue(next, next.equals("100202") || next.equals("100201"));
        assertEquals(0, StoredConfigurations.getPositionByVideoID("100204"));
        until("the next episode plays", () -> since(from).stream().anyMatch(r -> r.contains("/vod/ep" + next + "_400.mp4/playlist.m3u8")));
        playing();

        // Switches autoplay off, so the next end must only pause.
        StoredConfigurations.saveBoolean("nextVideoAutoplay", false);
        int end = App.server.requests().size();
        seek(88000);
        until("the episode ends", () -> !player().isPlayerPlaying());
        idle(2000);
        assertEquals(next, VodRelatedContentFragment.VideoID);
        // No stream-info request since this second end means that no next episode was opened.
        assertFalse(since(end).toString(), since(end).stream().anyMatch(r -> r.contains("/vod/streaminfo")));
    }

    // J8: after its ticks the timer asks R15 again for the stream's token (R31).
    @Test
    public void timerRefreshesTheStreamToken() throws Exception {
        open();
        tapCard(0);
        playing();
        String oldToken = HLSTokenManager.mInstance.getmCurrentToken();
        int from = App.server.requests().size();
        // Reflection sets the private tick counter high, so the token refresh is due on the next
        // tick instead of many ticks later.
        Field ticks = ExoPlayer2Config.class.getDeclaredField("mTokenCounter");
        ticks.setAccessible(true);
        ticks.setInt(player(), 1000);
        until("a new token", () -> !oldToken.equals(HLSTokenManager.mInstance.getmCurrentToken()));
        assertTrue(since(from).toString(), since(from).stream().anyMatch(r -> r.endsWith("/vod/streaminfo?userID=tester&videoId=100204")));
        assertTrue(HLSTokenManager.mInstance.getmCurrentToken().startsWith("ctoken="));
        assertTrue(player().isPlayerPlaying());
    }

    // J8: preparing again without a URL plays the stored stream of the episode.
    @Test
    public void prepareWithoutAUrlPlaysTheStoredStream() throws Exception {
        open();
        tapCard(0);
        playing();
        int from = App.server.requests().size();
        // An empty URL makes the player fall back to the stream stored for the current episode.
        player().preparePlayerObject(true, "", GlobalConfig.CONTENT_TYPE_MOFIFIER, false);
        assertTrue(App.waitFor(() -> since(from).stream().anyMatch(r -> r.contains("/vod/ep100204_400.mp4/playlist.m3u8?ctoken=")), Duration.ofSeconds(10)));
        playing();
    }

    // Resume: leaving the player saves the position; the same episode then offers resume or start.
    @Test
    public void savedPositionOffersResumeOrStartOver() throws Exception {
        open();
        tapCard(0);
        playing();
        seek(30000);
        main.findViewById(R.id.player_close_btn).performClick();
        idle(1500);
        // The seek to 30 s plus the play time before close gives a saved position from 30000 up to
        // 33000 ms.
        int saved = StoredConfigurations.getPositionByVideoID("100204");
        assertTrue(String.valueOf(saved), saved >= 30000 && saved < 33000);

        tapCard(0);
        DialogFragment dialog = lastPositionDialog();
        // 30000 ms is shown as 00:30.
        assertEquals("00:30", text(dialog.getView(), R.id.last_pos_watch_from_lastpos_text_timeline));
        dialog.getView().findViewById(R.id.last_pos_watch_from_lastpos).performClick();
        playing();
        assertTrue(player().playerObject.getCurrentPosition() >= 30000);
        main.findViewById(R.id.player_close_btn).performClick();
        idle(1500);

        tapCard(0);
        lastPositionDialog().getView().findViewById(R.id.last_pos_watch_from_start).performClick();
        playing();
        // Starting over must begin near zero, under 10 s.
        assertTrue(player().playerObject.getCurrentPosition() < 10000);
    }

    // J24: the tutorial shows over the first player only; its button stores the key.
    @Test
    public void tutorialShowsOnce() throws Exception {
        open();
        tapCard(0);
        until("the tutorial", () -> tutorial() != null);
        tutorial().getView().findViewById(R.id.tutorial_player_button).performClick();
        idle(500);
        // The tutorial's button closes it, and it must not come back for the next player.
        assertNull(tutorial());
        main.findViewById(R.id.player_close_btn).performClick();
        idle(1500);
        tapCard(1);
        playing();
        assertNull(tutorial());
    }

    // J22: with battery saver on, opening a VOD (or the saver's broadcast) shows the dialog.
    @Test
    public void powerSaveDialogOffersSettingsOrContinue() throws Exception {
        open();
        // The shadow PowerManager reports battery saver on before the card is tapped.
        shadowOf((PowerManager) main.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        tapCard(0);
        until("the power-save dialog", () -> powerSaveDialog() != null);
        AlertDialog dialog = (AlertDialog) powerSaveDialog().getDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        // The positive button opens the system settings and closes the dialog.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(powerSaveDialog());

        // The battery-saver broadcast alone must bring the dialog back.
        main.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        idle(100);
        assertNotNull("the dialog from the broadcast", powerSaveDialog());
        ((AlertDialog) powerSaveDialog().getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(500);
        assertNull(powerSaveDialog());
        // The negative button closes the dialog and starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // ---- helpers ----

    private void open() throws Exception {
        App.serve("data.json");
        main = App.start(new Intent());
        // Tab 0 is the VOD feed, and a non-null tag on the picture shows a card has been bound.
        main.mFragmentTabHost.setCurrentTab(0);
        until("the VOD feed", () -> main.findViewById(R.id.vod_content_img) != null
                && main.findViewById(R.id.vod_content_img).getTag() != null);
    }

    /** Taps the picture of the feed's card at the given row, as its onClick does. */
    private void tapCard(int row) {
        // The picture's third parent up is taken as the feed RecyclerView, so a change in the
        // card's layout depth breaks this cast.
        RecyclerView feed = (RecyclerView) main.findViewById(R.id.vod_content_img).getParent().getParent().getParent();
        // Returns null if that row is not laid out.
        View card = feed.getLayoutManager().findViewByPosition(row);
        assertTrue(card.findViewById(R.id.vod_content_img).performClick());
    }

    private void clickRelatedRow(int position) {
        assertTrue(list(vod()).getLayoutManager().findViewByPosition(position).performClick());
    }

    private static RecyclerView list(Fragment player) {
        return (RecyclerView) player.getView().findViewById(R.id.vod_related_recyclerview);
    }

    private void playing() {
        // Waits for playback state 3 together with the player's own playing flag.
        until("the player plays", () -> player() != null && player().playerObject != null
                && player().playerObject.getPlaybackState() == 3 && player().isPlayerPlaying());
    }

    /** Drags the seek bar to the position, as the user does. */
    private void seek(int ms) {
        SeekBar bar = (SeekBar) main.findViewById(R.id.player_seekbar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(ms);
        // setProgress reports the change with fromUser false; this call reports it with fromUser
        // true, as a user's drag would.
        listener.onProgressChanged(bar, ms, true);
        listener.onStopTrackingTouch(bar);
        idle(100);
    }

    private void rotate(String orientation) {
        // The leading plus adds the orientation to the current qualifiers instead of replacing
        // them all.
        RuntimeEnvironment.setQualifiers("+" + orientation);
        // Passes the updated configuration to the activity directly, since setQualifiers delivers
        // no callback.
        main.onConfigurationChanged(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        idle(100);
    }

    private void drag(View view, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Ten moves 30 ms apart, interpolated in a straight line: a drag from x 100 to 200 moves
        // through 110, 120 and on to 200, with the up event at 330 ms.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 30, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 330, MotionEvent.ACTION_UP, x1, y1, 0));
        // One second of looper time lets any animation started by the gesture finish.
        idle(1000);
    }

    private static float[] centreOf(View child) {
        RectF r = new RectF(0, 0, child.getWidth(), child.getHeight());
        // The view's matrix applies its scale and translation, and the offset then moves the rect
        // into the parent's coordinates.
        child.getMatrix().mapRect(r);
        r.offset(child.getLeft(), child.getTop());
        return new float[]{r.centerX(), r.centerY()};
    }

    private DialogFragment lastPositionDialog() {
        until("the resume dialog", () -> main.getSupportFragmentManager().findFragmentByTag("LastPositionDialog") != null);
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("LastPositionDialog");
    }

    private DialogFragment tutorial() {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("tutorial");
    }

    private android.app.DialogFragment powerSaveDialog() {
        // This dialog is a platform DialogFragment, so it lives in the platform fragment manager
        // and not the support one.
        return (android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("powerSaverDialog");
    }

    private Fragment vod() {
        return main.getSupportFragmentManager().findFragmentByTag("VODRELATED");
    }

    private ExoPlayer2Config player() {
        // Null when no player is active, for example after close.
        return main.getActiveExoPlayerConfig();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> since(int from) {
        List<String> all = App.server.requests();
        // A copy, so requests logged later do not change the list being checked.
        return new ArrayList<>(all.subList(from, all.size()));
    }

    private static void idle(long ms) {
        // Moves the looper clock forward at once and runs every task that falls due, with no
        // wall-clock wait.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private static void until(String what, BooleanSupplier condition) {
        // Waits up to 60 s of wall time and fails with the given description if the condition
        // never holds.
        assertTrue(what, App.waitFor(condition, Duration.ofSeconds(60)));
    }
}
