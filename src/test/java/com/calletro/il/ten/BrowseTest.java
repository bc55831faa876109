/*
 * Robolectric tests that drive MainActivity through its browse flows: the main tabs, the VOD feed
 * cards, show pages, the genre-tabbed all-shows list, back navigation, the live player and several
 * failure paths. Before each test, setUp asks App to serve the canned browse data, resets static
 * flags the activity reads, and records how long the server's request log already is, so count()
 * sees only this test's requests. Tests act through tap() and back(), which each pause 300 ms
 * afterwards so posted work and loads can run, then poll with waitFor until a condition holds (10
 * s by default). Views are found by walking the tree by id, so helpers give null or empty lists
 * until a screen is built. Tests that override server answers or statics put them back in finally
 * blocks.
 */
package com.calletro.il.ten;

import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calletro.il.ten.Adapters.VodTabAdapter;
import com.calletro.il.ten.Utils.GlobalConfig;
import com.calletro.il.ten.Utils.HLSTokenManager;
import com.calletro.il.ten.Utils.StoredConfigurations;
import com.calletro.il.ten.fragments.AllShowsFragment;
import com.calletro.il.ten.fragments.ShowPageFragment;
import com.calletro.il.ten.testing.App;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J3-J6 and J25: main screen, VOD feed, show page, all shows, back navigation. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * The activity under test. App.start assigns it in each test or in openVodTab, and every view
     * helper reads from it, so helpers only work after a start.
     */
    private MainActivity main;
    /**
     * Size of the server's request log when setUp ran; count() only scans entries from this index
     * on, so requests made by earlier tests in the same JVM are not counted.
     */
    private int firstRequest;

    @Before
    public void setUp() throws Exception {
        // Sets up the canned responses this class expects; it has to run before any activity
        // starts, because a start makes requests at once.
        App.serve("data-browse.json");
        // Statics a fresh process starts with (the test JVM runs every test of this class).
        MainActivity.ALL_SHOWS_IS_ON = false;
        MainActivity.CAME_FROM_ALLSHOWS = false;
        GlobalConfig.IS_PLAYER_RESIZED = false;
        // Taken last, after the statics are reset, as the baseline for every count() in the test.
        firstRequest = App.server.requests().size();
    }

    @Test
    public void mainScreenStartsOnNewsTabWithItsRequests() {
        main = App.start(new Intent());
        assertEquals(3, main.mFragmentTabHost.getTabWidget().getTabCount());
        assertEquals("ArticleTab", main.mFragmentTabHost.getCurrentTabTag());
        assertEquals(0, ((ViewPager) main.findViewById(R.id.main_view_pager)).getCurrentItem());
        // First-run defaults: autoplay and news notifications on, background play off, and the
        // first-run flag cleared afterwards.
        assertTrue(StoredConfigurations.getBoolean("nextVideoAutoplay"));
        assertFalse(StoredConfigurations.getBoolean("backgroundPlay"));
        assertTrue(StoredConfigurations.getBoolean("recieveNewsNotifications"));
        assertFalse(StoredConfigurations.getFirstRunStatus());
        // One start makes exactly one menu request and one most-viewed request; a second would
        // mean the start path ran twice.
        assertEquals(1, count("/android/menu.json"));
        assertEquals(1, count("/vod/mostviewed"));
        assertNotNull(GlobalConfig.EPG_MOSTVIEWED_DATA);
        assertNotNull(HLSTokenManager.mInstance);
        assertEquals("127.0.0.1", main.getIp());

        // The IP is looked up again on every resume; first-run defaults are not applied again.
        StoredConfigurations.saveBoolean("backgroundPlay", true);
        // Runs the full pause, stop, restart, start, resume cycle in the order the framework uses
        // when the app returns from the background.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        instrumentation.callActivityOnResume(main);
        // One geoip request from the first start and one from this resume add up to 2.
        assertTrue(waitFor(() -> count("/geoip") == 2));
        // A second start must keep the backgroundPlay=true saved above, which shows the defaults
        // were not written again.
        MainActivity second = App.start(new Intent());
        assertTrue(StoredConfigurations.getBoolean("backgroundPlay"));
        assertEquals("ArticleTab", second.mFragmentTabHost.getCurrentTabTag());
    }

    @Test
    public void vodTabShowsTheSeriesAsCards() {
        RecyclerView feed = openVodTab();
        // series: newest first (ModifyDate desc)
        assertEquals("City Lights 2x2", text(feed.getChildAt(0), R.id.vod_title_text));
        assertEquals("The bridge", text(feed.getChildAt(0), R.id.vod_desc_text));
        // The image arrives asynchronously; once loaded, the view holds a TransitionDrawable whose
        // layer 1 is the fetched bitmap.
        assertTrue(waitFor(() -> ((ImageView) feed.getChildAt(0).findViewById(R.id.vod_content_img)).getDrawable() instanceof TransitionDrawable));
        TransitionDrawable image = (TransitionDrawable) ((ImageView) feed.getChildAt(0).findViewById(R.id.vod_content_img)).getDrawable();
        // The bitmap is scaled to the width of the tab content area.
        assertEquals(main.realTabContent.getWidth(), ((BitmapDrawable) image.getDrawable(1)).getBitmap().getWidth());
        // At least one request for the card's 768x400 image; the count may be higher because the
        // test does not fix how often it is fetched.
        assertTrue(count("/img/ep/100202/768x400.png") > 0);
        // With the sticky banner failed (no ad service), the VOD tab rebuilds the feed without its footer row.
        assertEquals(VodTabAdapter.class, feed.getAdapter().getClass());
        // Five adapter items, with no footer row added, because of the banner failure described
        // above.
        assertEquals(5, feed.getAdapter().getItemCount());

        // The share icon of an opened card shares its title, description and link.
        ResolveInfo sharer = new ResolveInfo();
        sharer.activityInfo = new ActivityInfo();
        sharer.activityInfo.packageName = "share.app";
        sharer.activityInfo.name = "Share";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), sharer);
        View card = feed.getChildAt(0);
        // Opens the card first, as a user would, before pressing its share icon.
        tap(card.findViewById(R.id.vod_expandable_btn));
        tap(card.findViewById(R.id.vod_share));
        // The activity starts a chooser whose EXTRA_INTENT holds the actual ACTION_SEND intent.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("City Lights 2x2", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // Text is the description, a blank line, then the server base URL plus /mobileapp/video/
        // and the card's video id 100202.
        assertEquals("The bridge\n\n" + App.server.baseUrl() + "/mobileapp/video/100202", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aCardOpensOneDescriptionAtATime() {
        RecyclerView feed = openVodTab();
        View first = feed.getChildAt(0);
        View second = feed.getChildAt(1);
        // A tap on the card body opens its description.
        tap(first);
        assertEquals(View.VISIBLE, first.findViewById(R.id.vod_desc_view).getVisibility());
        // Opening the second card by its button must close the first, so only one description is
        // open at a time.
        tap(second.findViewById(R.id.vod_expandable_btn));
        assertEquals(View.GONE, first.findViewById(R.id.vod_desc_view).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.vod_desc_view).getVisibility());
        // A tap on a card that is already open closes it again.
        tap(second);
        assertEquals(View.GONE, second.findViewById(R.id.vod_desc_view).getVisibility());
    }

    @Test
    public void toShowOpensTheProgramsShowPageWithItsSeasons() {
        RecyclerView feed = openVodTab();
        View card = feed.getChildAt(0);   // "City Lights 2x2" of season 1002
        tap(card.findViewById(R.id.vod_expandable_btn));
        tap(card.findViewById(R.id.vod_to_show_btn));
        // Waits until two season tabs and two episode titles exist, since the show page loads in
        // several requests.
        assertTrue(waitFor(() -> seasonTabs() != null && seasonTabs().getTabCount() == 2 && episodeTitles().size() == 2));
        // The program is looked up by the card's season id 1002 through the URL-encoded filter
        // "Children/any(a: a eq 1002)"; exactly one such request is made.
        assertEquals(1, count("/vod/program/getall?IsMain%20and&%24filter=Children%2Fany(a%3A%20a%20eq%201002)"));
        // The program id found by that lookup, 117, is stored globally.
        assertEquals("117", GlobalConfig.PROGRAM_ID);
        assertEquals("A drama in the city at night", text(main.realTabContent, R.id.show_fragment_text));
        assertEquals("Season 1", seasonTabs().getTabAt(0).getText());
        assertEquals("Season 2", seasonTabs().getTabAt(1).getText());
        // Episodes of the first season tab, with the higher-numbered episode listed first.
        assertEquals(List.of("City Lights 2", "City Lights 1"), episodeTitles());
        // The program's 1280x480 promo image is requested exactly once.
        assertTrue(waitFor(() -> count("/shows/117/1280x480.png") == 1));
        // Cards on a show page have no "to show" control; the bar has back and the VOD button.
        View episode = all(showContent(), R.id.vod_to_show_btn).get(0);
        assertEquals(View.GONE, episode.getVisibility());
        assertEquals(View.VISIBLE, main.mActionBar.getCustomView().findViewById(R.id.appbar_vod_btn).getVisibility());

        // The TabLayout's child 0 is its tab strip, and that strip's child 1 is the second season
        // tab.
        tap(((ViewGroup) seasonTabs().getChildAt(0)).getChildAt(1));
        assertTrue(waitFor(() -> episodeTitles().equals(List.of("City Lights 2x2", "City Lights 2x1"))));
        // The selected tab follows the tap to position 1.
        assertEquals(1, seasonTabs().getSelectedTabPosition());
    }

    /** The VOD player's "to show" header: a failed program lookup takes its loader away again. */
    @Test
    public void failedProgramLookupHidesTheLoader() {
        main = App.start(new Intent());
        // Makes the program lookup fail by answering it with an empty body at once.
        App.server.answer("/vod/program/getall", "", 0);
        try {
            // Feeds the header the same title, description, season 1002 and video 100202 as the
            // first card in the canned feed.
            main.addToshowFragment(new String[]{"City Lights 2x2", "The bridge", "1002", "100202", "", ""});
            // The loader is any ProgressBar without an id under the tab content; all() with
            // View.NO_ID collects only views that have no id.
            BooleanSupplier loaderGone = () -> all(main.realTabContent, View.NO_ID).stream().noneMatch(v -> v instanceof ProgressBar);
            // Right after the call the loader is showing, so the check at the end is not trivially
            // true.
            assertFalse(loaderGone.getAsBoolean());
            assertTrue(waitFor(() -> count("Children%2Fany(a%3A%20a%20eq%201002)") == 1));
            assertTrue(waitFor(loaderGone));
        } finally {
            App.server.answer("/vod/program/getall", null, 0);
        }
    }

    @Test
    public void vodButtonOpensAllShowsByGenre() {
        openShowPageFromFirstCard();
        tap(main.mActionBar.getCustomView().findViewById(R.id.appbar_vod_btn));
        // All shows is up once its four genre tabs exist.
        assertTrue(waitFor(() -> genreTabs() != null && genreTabs().getTabCount() == 4));
        assertFalse(shown("SHOWFRAGMENT"));
        assertEquals("Comedy", genreTabs().getTabAt(genreTabs().getSelectedTabPosition()).getText());
        // The bottom tab widget is hidden while all shows is open.
        assertEquals(View.GONE, main.mFragmentTabHost.getTabWidget().getVisibility());
        // Programs of genre id 2 are requested once; the trailing "&" keeps ids such as 20 or 21
        // from matching.
        assertTrue(waitFor(() -> count("GenreId%20eq%202&") == 1));

        // Index 3 is the fourth genre tab.
        tap(((ViewGroup) genreTabs().getChildAt(0)).getChildAt(3));
        assertTrue(waitFor(() -> programCount() == 3 && programTexts().get(0).equals("The week's news in half an hour")));
        // programPicture waits for the click listener, so this tap opens the program's show page.
        tap(programPicture(0));
        assertTrue(waitFor(() -> seasonTabs() != null && seasonTabs().getTabCount() == 1 && !episodeTitles().isEmpty()));
        assertEquals("The week's news in half an hour", text(main.realTabContent, R.id.show_fragment_text));
        assertEquals("Weekly Review 1", episodeTitles().get(0));
    }

    @Test
    public void aShowPageWithoutPromoOrSeasonsClosesWithAToast() {
        openShowPageFromFirstCard();
        tap(main.mActionBar.getCustomView().findViewById(R.id.appbar_vod_btn));
        assertTrue(waitFor(() -> genreTabs() != null && genreTabs().getTabCount() == 4));
        tap(((ViewGroup) genreTabs().getChildAt(0)).getChildAt(3));
        assertTrue(waitFor(() -> programCount() == 3));
        String noContent = main.getString(R.string.player_no_content_error_msg);

        tap(programPicture(1));   // program 301: no Promo
        // The no-content toast appears, and then the show page removes itself.
        assertTrue(waitFor(() -> noContent.equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(waitFor(() -> !shown("SHOWFRAGMENT")));
        assertTrue(shown("ALLSHOWSFRAGMENT"));
        // A waitFor on a condition that is never true is used as a fixed one-second pause.
        waitFor(() -> false, 1000);   // the user reads the toast

        // Clears the first toast so the next check can only pass on a new one.
        ShadowToast.reset();
        tap(programPicture(2));   // program 302: no seasons
        assertTrue(waitFor(() -> noContent.equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(waitFor(() -> !shown("SHOWFRAGMENT")));
        // The season lookup for program 302, ordered by ascending Id, is made exactly once.
        assertEquals(1, count("/vod/season/getall?%24orderby=Id%20asc&%24filter=ProgramId%20eq%20302"));
        assertTrue(shown("ALLSHOWSFRAGMENT"));
    }

    @Test
    public void backStepsFromShowPageToAllShowsToVodTabToNewsThenLeaves() {
        openVodTab();
        // The menu button is child 0 of the custom action bar view; on a show page the same slot
        // acts as back.
        tap(menuButton());
        assertTrue(waitFor(() -> menuItem(main.getString(R.string.menu_all_shows)) != null));
        tap(menuItem(main.getString(R.string.menu_all_shows)));
        assertTrue(waitFor(() -> genreTabs() != null && programCount() == 2));
        // Picking a menu entry also closes the menu.
        assertFalse(shown("MENUFRAGMENT"));
        // Opened from the menu, all shows starts on the News genre.
        assertEquals("News", genreTabs().getTabAt(genreTabs().getSelectedTabPosition()).getText());
        tap(programPicture(0));
        assertTrue(waitFor(() -> seasonTabs() != null && seasonTabs().getTabCount() > 0));

        // The bar's back closes the show page and returns to all shows.
        tap(((ViewGroup) main.mActionBar.getCustomView()).getChildAt(0));
        assertTrue(waitFor(() -> !shown("SHOWFRAGMENT")));
        assertTrue(shown("ALLSHOWSFRAGMENT"));
        // Closing the show page leaves the all-shows flag set, which the next back relies on.
        assertTrue(MainActivity.ALL_SHOWS_IS_ON);

        // Back from all shows returns to the VOD tab and brings the bottom tab widget back.
        back();
        assertTrue(waitFor(() -> !shown("ALLSHOWSFRAGMENT")));
        assertEquals("VodTab", main.mFragmentTabHost.getCurrentTabTag());
        assertTrue(waitFor(() -> main.mFragmentTabHost.getTabWidget().getVisibility() == View.VISIBLE));

        // Back on the VOD tab goes to the news tab instead of finishing; only a back pressed on
        // the news tab finishes the activity.
        back();
        waitFor(() -> false, 1000);
        assertEquals("ArticleTab", main.mFragmentTabHost.getCurrentTabTag());
        assertFalse(main.isFinishing());
        back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backClosesTheMenuBeforeLeavingTheVodTab() {
        openVodTab();
        tap(menuButton());
        assertTrue(waitFor(() -> menuItem(main.getString(R.string.menu_all_shows)) != null));
        // With the menu open, back only closes the menu and stays on the VOD tab.
        back();
        assertFalse(shown("MENUFRAGMENT"));
        assertEquals("VodTab", main.mFragmentTabHost.getCurrentTabTag());
    }

    @Test
    public void backMinimisesThenClosesTheLivePlayerAndTheHeadsetKeyToggles() {
        main = App.start(new Intent());
        // Tab index 2 opens the live tab, which starts playing on its own.
        tap(main.mFragmentTabHost.getTabWidget().getChildAt(2));
        assertTrue(waitFor(() -> shown("LIVETAB") && main.getActiveExoPlayerConfig() != null && main.getActiveExoPlayerConfig().isplaying));
        KeyEvent hook = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        // The headset key is reported as handled and pauses; the second press resumes play.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_HEADSETHOOK, hook));
        assertFalse(main.getActiveExoPlayerConfig().isplaying);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_HEADSETHOOK, hook));
        assertTrue(main.getActiveExoPlayerConfig().isplaying);

        // The first back shrinks the player and sets the resized flag; the second closes the live
        // tab and returns to the news tab without finishing.
        back();
        assertTrue(shown("LIVETAB"));
        assertTrue(GlobalConfig.IS_PLAYER_RESIZED);
        back();
        assertTrue(waitFor(() -> !shown("LIVETAB")));
        assertEquals("ArticleTab", main.mFragmentTabHost.getCurrentTabTag());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aFeedOfOneOrNoItemsShowsEachItemOnceThenTheNoContentText() {
        // Matches the app's own text, spelling included.
        String noContent = "No content retrived from server";
        // A one-item feed whose image points at the test server.
        String one = "[{\"Title\": \"Solo\", \"SubTitle\": \"Alone\", \"SeasonId\": \"1002\", \"VideoId\": \"100202\", \"ShareURL\": \"\", \"GetImages\": {\"Big_768_400\": \"" + App.server.baseUrl() + "/img/ep/100202/768x400.png\"}}]";
        try {
            // Runs both cases, each with its own activity: "[]" gives two no-content rows, while
            // the one-item feed gives "Solo" followed by one no-content row.
            for (String feed : new String[]{"[]", one}) {
                App.server.answer("/vod/episode/getall", feed, 0);
                main = App.start(new Intent());
                tap(main.mFragmentTabHost.getTabWidget().getChildAt(0));
                assertTrue(waitFor(() -> feed() != null && all(feed(), R.id.vod_title_text).size() == 2));
                assertEquals(feed.equals(one) ? "Solo" : noContent, text(feed().getChildAt(0), R.id.vod_title_text));
                assertEquals(noContent, text(feed().getChildAt(1), R.id.vod_title_text));
            }
        } finally {
            App.server.answer("/vod/episode/getall", null, 0);
        }
    }

    @Test
    public void aCardImageThatFailsIsNotAskedForAgainAndAgain() {
        String image = "/img/ep/100202/768x400.png";
        // Answers the card image with an empty body, so every attempt to load it fails.
        App.server.answer(image, "", 0);
        try {
            openVodTab();
            // Lets the first attempts settle, then counts them; three more seconds must add no
            // request.
            waitFor(() -> false, 1000);
            int asked = count(image);
            waitFor(() -> false, 3000);
            assertEquals(asked, count(image));
        } finally {
            App.server.answer(image, null, 0);
        }
    }

    @Test
    public void aShowPageWhoseEpisodesFailSaysSoAndItsSeasonTabsStillWork() {
        View card = openVodTab().getChildAt(0);   // "City Lights 2x2" of season 1002
        tap(card.findViewById(R.id.vod_expandable_btn));
        // Episodes fail only after the feed has loaded, so only the show page hits the failure.
        App.server.answer("/vod/episode/getall", "", 0);
        try {
            tap(card.findViewById(R.id.vod_to_show_btn));
            // Seasons still load, giving two tabs, while the episode failure shows the no-content
            // toast.
            assertTrue(waitFor(() -> seasonTabs() != null && seasonTabs().getTabCount() == 2));
            assertTrue(waitFor(() -> main.getString(R.string.player_no_content_error_msg).equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            // The override is restored before the season tap, so the second tab's episodes load
            // normally.
            App.server.answer("/vod/episode/getall", null, 0);
        }
        tap(((ViewGroup) seasonTabs().getChildAt(0)).getChildAt(1));
        assertTrue(waitFor(() -> episodeTitles().equals(List.of("City Lights 2x2", "City Lights 2x1"))));
    }

    @Test
    public void allShowsOpensOnTheGivenTabAndKeepsTheChosenOneOverARestart() throws Exception {
        main = App.start(new Intent());
        // Kept so that the finally block can put the activity's genre list back.
        JSONArray genres = MainActivity.mGenreArray;
        // Genre ids that are not the tabs' positions, as the server may send them.
        MainActivity.mGenreArray = new JSONArray().put(new JSONObject().put("Id", "5").put("GenreName", "News"))
                .put(new JSONObject().put("Id", "7").put("GenreName", "Drama")).put(new JSONObject().put("Id", "9").put("GenreName", "Comedy"));
        try {
            AllShowsFragment shows = new AllShowsFragment();
            // Tab 1 is Drama, whose id is 7, so the request below must use id 7 and not the
            // position 1.
            shows.setCurrentTabIndex(1);
            // commitNow attaches the fragment synchronously, so its tabs can be read right away.
            main.getSupportFragmentManager().beginTransaction().add(R.id.real_tab_content, shows, "ALLSHOWSFRAGMENT").commitNow();
            assertEquals("Drama", genreTabs().getTabAt(genreTabs().getSelectedTabPosition()).getText());
            assertTrue(waitFor(() -> count("GenreId%20eq%207&") == 1));

            tap(((ViewGroup) genreTabs().getChildAt(0)).getChildAt(2));   // the last tab
            Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
            instrumentation.callActivityOnPause(main);
            instrumentation.callActivityOnStop(main);
            // Stopping the activity clears the all-shows flag, and the resume below sets it again.
            assertFalse(MainActivity.ALL_SHOWS_IS_ON);
            instrumentation.callActivityOnRestart(main);
            instrumentation.callActivityOnStart(main);
            instrumentation.callActivityOnResume(main);
            waitFor(() -> false, 300);
            assertTrue(MainActivity.ALL_SHOWS_IS_ON);
            // The tab chosen before the restart, index 2, is still selected.
            assertEquals(2, genreTabs().getSelectedTabPosition());
        } finally {
            MainActivity.mGenreArray = genres;
        }
    }

    @Test
    public void aReplacedShowPageComesBackWithItsSeasons() {
        openShowPageFromFirstCard();
        // Opens another program's page on top of the current one.
        main.addToshowFragment(new String[]{"", "", "2001"});   // the other program's page replaces it
        assertTrue(waitFor(() -> seasonTabs() != null && seasonTabs().getTabCount() == 1 && !episodeTitles().isEmpty()));
        assertEquals("The week's news in half an hour", text(main.realTabContent, R.id.show_fragment_text));
        // Back brings the first program's page back, with its two seasons and its VOD button.
        back();
        assertTrue(waitFor(() -> seasonTabs() != null && seasonTabs().getTabCount() == 2 && !episodeTitles().isEmpty()));
        assertEquals("A drama in the city at night", text(main.realTabContent, R.id.show_fragment_text));
        assertTrue(waitFor(() -> main.mActionBar.getCustomView().findViewById(R.id.appbar_vod_btn) != null));
    }

    @Test
    public void aShowPageRequestFailingLateIsQuietAfterATurnAndOnceLeftAndClosesThePageOnReturn() throws Exception {
        main = App.start(new Intent());
        String board = Build.BOARD;
        // Sets a fixed board value for this test; the finally block puts back the real one.
        ReflectionHelpers.setStaticField(Build.class, "BOARD", "msm8996");
        ReflectionHelpers.setStaticField(ShowPageFragment.class, "showPageAdapter", null);   // as in a fresh process
        // The program lookup answers with an error body after 1500 ms, so the failure arrives
        // after the steps that follow.
        App.server.answer("/vod/program/getall", "no such program", 1500);
        try {
            // Turned before the answer, then left: the failure that follows has nothing to do.
            main.addToshowFragment("117", false);
            assertTrue(waitFor(() -> shown("SHOWFRAGMENT")));
            // A configuration change with an unchanged configuration, standing in for a turn of
            // the device before the answer.
            main.onConfigurationChanged(new Configuration(main.getResources().getConfiguration()));
            back();
            assertFalse(shown("SHOWFRAGMENT"));
            ShadowToast.reset();
            // Waits well past the 1500 ms delay; the late failure must show no toast.
            waitFor(() -> false, 4000);
            assertNull(ShadowToast.getLatestToast());

            // Fails while the app is in the background: the page closes when the app comes back.
            main.addToshowFragment("117", false);
            assertTrue(waitFor(() -> shown("SHOWFRAGMENT")));
            Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
            instrumentation.callActivityOnPause(main);
            // Saves state as the system does before a stop, so the failure arrives while the
            // activity is saved and stopped.
            instrumentation.callActivityOnSaveInstanceState(main, new Bundle());
            instrumentation.callActivityOnStop(main);
            // The toast still appears while the app is in the background.
            assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null));
            instrumentation.callActivityOnRestart(main);
            instrumentation.callActivityOnStart(main);
            instrumentation.callActivityOnResume(main);
            // Only after the resume is the failed page closed.
            assertTrue(waitFor(() -> !shown("SHOWFRAGMENT")));
        } finally {
            App.server.answer("/vod/program/getall", null, 0);
            ReflectionHelpers.setStaticField(Build.class, "BOARD", board);
        }
    }

    // ---- helpers ----

    private boolean shown(String tag) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        // Found by tag is not enough, because a removed fragment can still be found; it must also
        // be added.
        return fragment != null && fragment.isAdded();
    }

    /** A user's tap, and the moment before the next one. */
    private static void tap(View view) {
        // performClick returns true only when a click listener ran, so tapping a view without one
        // fails the test.
        assertTrue(view.performClick());
        waitFor(() -> false, 300);
    }

    private void back() {
        // Calls the activity's back handling directly, then gives it the same pause as a tap.
        main.onBackPressed();
        waitFor(() -> false, 300);
    }

    private RecyclerView openVodTab() {
        main = App.start(new Intent());
        // Waits until the banner is no longer loading.
        assertTrue(waitFor(() -> !main.mPublisherAdView.isLoading()));   // the sticky banner fails here
        tap(main.mFragmentTabHost.getTabWidget().getChildAt(0));
        // More than two children means the cards have been laid out, not only the placeholder
        // rows.
        assertTrue(waitFor(() -> feed() != null && feed().getChildCount() > 2));
        return feed();
    }

    private void openShowPageFromFirstCard() {
        View card = openVodTab().getChildAt(0);
        tap(card.findViewById(R.id.vod_expandable_btn));
        tap(card.findViewById(R.id.vod_to_show_pic));
        assertTrue(waitFor(() -> seasonTabs() != null && seasonTabs().getTabCount() > 0 && !episodeTitles().isEmpty()));
    }

    private RecyclerView feed() {
        List<View> cards = all(main.findViewById(R.id.main_view_pager), R.id.vod_title_text);
        // Climbs three parents from the first card title to the RecyclerView, which depends on how
        // deeply the card layout nests its title; the result is null while no card exists.
        return cards.isEmpty() ? null : (RecyclerView) cards.get(0).getParent().getParent().getParent();
    }

    private TabLayout seasonTabs() {
        // Null until a show page is built, which is why waitFor conditions check it against null
        // first.
        return (TabLayout) first(main.realTabContent, R.id.show_tab);
    }

    private TabLayout genreTabs() {
        return (TabLayout) first(main.realTabContent, R.id.allshows_tab);
    }

    private ViewGroup showContent() {
        return (ViewGroup) first(main.realTabContent, R.id.show_content_recycler);
    }

    private List<String> episodeTitles() {
        List<String> titles = new ArrayList<>();
        // Returns an empty list before the page exists, so conditions can call it at any time.
        if (showContent() != null) {
            for (View v : all(showContent(), R.id.vod_title_text)) {
                titles.add(((TextView) v).getText().toString());
            }
        }
        return titles;
    }

    private List<String> programTexts() {
        List<String> texts = new ArrayList<>();
        View list = first(main.realTabContent, R.id.all_shows_recycler);
        if (list != null) {
            for (View v : all(list, R.id.all_shows_fragment_text)) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    private int programCount() {
        RecyclerView list = (RecyclerView) first(main.realTabContent, R.id.all_shows_recycler);
        // Uses the adapter's item count, not laid-out children, so items off screen are counted
        // too.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** A program's picture, once its image has loaded (the adapter sets its click then). */
    private View programPicture(int index) {
        RecyclerView list = (RecyclerView) first(main.realTabContent, R.id.all_shows_recycler);
        // Scrolls first so that the position gets a view, then waits for the layout.
        list.scrollToPosition(index);
        assertTrue(waitFor(() -> list.getLayoutManager().findViewByPosition(index) != null));
        View picture = list.getLayoutManager().findViewByPosition(index).findViewById(R.id.all_shows_fragment_picture);
        assertTrue(waitFor(picture::hasOnClickListeners));
        return picture;
    }

    private View menuButton() {
        return ((ViewGroup) main.mActionBar.getCustomView()).getChildAt(0);
    }

    private View menuItem(String name) {
        // Searches the whole coordinator for menu text views and returns the matching text's
        // parent row; it gives null until the menu is built.
        View menu = main.findViewById(R.id.coordinator_parent);
        for (View v : all(menu, R.id.menu_text)) {
            if (((TextView) v).getText().toString().equals(name)) {
                return (View) v.getParent();
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        // A missing view makes the cast fail with an exception, which fails the calling test.
        return ((TextView) first(root, id)).getText().toString();
    }

    private static View first(View root, int id) {
        List<View> views = all(root, id);
        return views.isEmpty() ? null : views.get(0);
    }

    /** Views with the id under root, in child order. */
    private static List<View> all(View root, int id) {
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        return found;
    }

    private static void collect(View v, int id, List<View> found) {
        // Depth-first, with a parent before its children, and the root itself included.
        if (v.getId() == id) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, found);
            }
        }
    }

    /** Requests of this test whose line contains pathPart. */
    private int count(String pathPart) {
        int n = 0;
        List<String> requests = App.server.requests();
        // A plain substring match on each logged request after the baseline, so callers add
        // delimiters such as "&" to avoid partial matches.
        for (String request : requests.subList(firstRequest, requests.size())) {
            n += request.contains(pathPart) ? 1 : 0;
        }
        return n;
    }

    private static boolean waitFor(BooleanSupplier condition) {
        // Ten seconds by default, enough for the chained requests of a show page.
        return waitFor(condition, 10000);
    }

    private static boolean waitFor(BooleanSupplier condition, int millis) {
        // Hands off to App's waiter; with a condition that is never true, it works as a fixed
        // pause.
        return App.waitFor(condition, Duration.ofMillis(millis));
    }
}
