/*
 * Drives MainActivity's side menu under Robolectric against the data.json fixture: its rows and
 * where each leads, the settings switches saved through StoredConfigurations, the push-topic
 * switches with the first-run notification dialog, and the terms pages. Every test begins in
 * start(), which clears subscribed topics and waits until mDynammicMenuItems is filled. Rows are
 * found by their visible text, and tap and rows scroll each adapter position into view through
 * holder, because only bound rows have views to search. idle advances the main looper's clock, and
 * the fixed amounts after opens and taps cover the menu's own delays.
 */
package com.calletro.il.ten;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calletro.il.ten.Utils.StoredConfigurations;
import com.calletro.il.ten.fragments.ArticleTab;
import com.calletro.il.ten.testing.App;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13 side menu, J14 settings switches, J15 push categories and the first-run dialog, J16 terms. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Top-level rows in adapter order, compared whole by rows(); the tests expect the promoted
     * Special row at the top, ahead of the sections and static rows.
     */
    private static final List<String> MAIN_ROWS = Arrays.asList("Special", "Politics", "Sport", "All shows", "Schedule", "Settings", "Contact us", "Follow us");

    private MainActivity main;
    /**
     * Mobile-site base on the test server, ending in a slash; expected page links are this prefix
     * plus a path.
     */
    private String site;

    @Before
    public void start() throws Exception {
        App.serve("data.json");
        // Topics are cleared before the activity starts, so topic assertions reflect only what
        // this test's dialog answer and switch clicks did.
        topics().clear();
        main = App.start(new Intent(Intent.ACTION_MAIN));
        site = App.server.baseUrl() + "/mobileapp/";
        // Tests rely on the menu sections having arrived before any menu is opened, and fail here
        // after 20 seconds if they do not.
        assertTrue("menu request answered", App.waitFor(() -> main.mDynammicMenuItems != null, Duration.ofSeconds(20)));
    }

    // J13: the menu button opens the menu over a blurred snapshot; a section opens in the news tab.
    @Test
    public void menuButtonOpensMenuAndSectionOpensInNewsTab() {
        // Starting on tab 0 makes the later check for tab 1 show that the section really moved to
        // the news tab.
        main.mFragmentTabHost.setCurrentTab(0);
        find(main.getWindow().getDecorView(), "Menu").performClick();
        RecyclerView rv = menuList();
        Drawable snapshot = main.findViewById(R.id.coordinator_parent).getBackground();
        assertTrue(snapshot instanceof BitmapDrawable);
        // The snapshot is a tenth of the screen width, rounded: with a 320-pixel-wide decor view
        // the bitmap must be 32 pixels wide.
        assertEquals(Math.round(main.getWindow().getDecorView().getWidth() * 0.1f), ((BitmapDrawable) snapshot).getBitmap().getWidth());
        assertEquals(View.GONE, main.findViewById(R.id.real_tab_content).getVisibility());
        assertEquals(MAIN_ROWS, rows(rv));
        // 0xffff0000 is opaque red as an ARGB int, the colour expected on the promoted row.
        assertEquals(0xffff0000, ((TextView) find(rv, "Special")).getCurrentTextColor());

        tap(rv, "Politics");
        assertEquals(1, main.mFragmentTabHost.getCurrentTab());
        assertEquals(site + "category/politics", loadedUrl());
        assertMenuClosed();
    }

    // J13: a promoted row (listed first, coloured) opens its own link; its analytics name is the
    // promoted one, read after the dynamic-list lookup fails.
    @Test
    public void promotedRowOpensItsLink() {
        tap(openMenu(), "Special");
        assertEquals(site + "special", loadedUrl());
        assertMenuClosed();
    }

    // J13: the static rows: schedule page, all shows, contact mail with device specs, social links.
    @Test
    public void staticRowsOpenScheduleAllShowsMailAndSocial() {
        tap(openMenu(), "Schedule");
        assertEquals(site + "/article/1243972", loadedUrl());
        // The static home-page URL of ArticleTab is expected to follow the link just loaded.
        assertEquals(ArticleTab.mHomePageUrl, loadedUrl());
        assertMenuClosed();

        RecyclerView rv = openMenu();
        tap(rv, "Contact us");
        // The started intent carries the mail intent in EXTRA_INTENT, the layout a chooser intent
        // uses, so the inner intent is read.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("feedback@channel.example", mail.getData().getSchemeSpecificPart());
        assertEquals("App feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the tail is fixed; the device specs written before the app id are not checked.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(" App ID: com.calletro.il.ten"));
        // The social icons live in the last row, which must be scrolled into view and laid out
        // before its icon can be found.
        rv.scrollToPosition(MAIN_ROWS.size() - 1);
        idle(50);
        rv.findViewById(R.id.insta_icon).performClick();
        Intent social = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, social.getAction());
        assertEquals("http://www.channel.example/social/instagram", social.getDataString());

        tap(rv, "All shows");
        // The all-shows fragment is waited for up to 20 seconds instead of being expected right
        // after the tap's fixed idle.
        assertTrue(App.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT") != null, Duration.ofSeconds(20)));
        assertMenuClosed();
    }

    // J13: the close button and the back key remove the menu and give the screen back.
    @Test
    public void closeButtonAndBackKeyRemoveTheMenu() {
        openMenu();
        menu().getView().findViewById(R.id.menu_close_btn).performClick();
        // 300 ms lets the menu's removal and the restoring of the tab content run before the
        // check.
        idle(300);
        assertMenuClosed();
        openMenu();
        main.onBackPressed();
        idle(300);
        assertMenuClosed();
    }

    // The terms row pads the settings list down to its footer, which stays on screen without
    // scrolling.
    @Test
    public void settingsFooterIsShownBelowTheTermsRow() {
        RecyclerView rv = openMenu();
        tap(rv, "Settings");
        // Position 4 is the last of the five settings rows; it must already have a holder and its
        // top must lie inside the list's height, so it shows without scrolling.
        RecyclerView.ViewHolder footer = rv.findViewHolderForAdapterPosition(4);
        assertNotNull(footer);
        assertTrue(footer.itemView.getTop() < rv.getHeight());
    }

    // J14: first-run defaults, the two switches saved under the keys the player reads, the back
    // arrow to the main menu, and the saved states shown when settings open again.
    @Test
    public void settingsSwitchesAreSavedAndShownAgain() {
        RecyclerView rv = openMenu();
        tap(rv, "Settings");
        assertEquals(Arrays.asList("Notifications", "Play in the background", "Play the next video automatically", "Terms of service", "Follow us"), rows(rv));
        // First-run defaults: background play off, next-video autoplay on.
        assertFalse(switchIn(rv, "Play in the background").isChecked());
        assertTrue(switchIn(rv, "Play the next video automatically").isChecked());

        click(switchIn(rv, "Play in the background"));
        click(switchIn(rv, "Play the next video automatically"));
        // Reading the stored keys right after the clicks shows each switch saves at once, not on
        // close.
        assertTrue(StoredConfigurations.getBoolean("backgroundPlay"));
        assertFalse(StoredConfigurations.getBoolean("nextVideoAutoplay"));

        // While settings are shown, this button is expected to go back to the main rows rather
        // than close the menu, as the comparison with MAIN_ROWS checks.
        menu().getView().findViewById(R.id.menu_close_btn).performClick();
        idle(50);
        assertEquals(MAIN_ROWS, rows(rv));
        tap(rv, "Settings");
        // Reopened settings show the saved states, the reverse of the defaults.
        assertTrue(switchIn(rv, "Play in the background").isChecked());
        assertFalse(switchIn(rv, "Play the next video automatically").isChecked());
    }

    // J15: allowing in the first-run dialog subscribes both topics; a category switch turned off
    // unsubscribes its topic.
    @Test
    public void allowThenNewsSwitchOffLeavesChannelTopic() {
        answerNotificationDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(set("News", "10TV"), topics());

        View push = openPushSwitches();
        // Going by the topics below, switch1 is the master, switch2 the News category and switch3
        // the 10TV category; this test and the next rely on that mapping.
        assertTrue(checked(push, R.id.menu_settings_switch1) && checked(push, R.id.menu_settings_switch2) && checked(push, R.id.menu_settings_switch3));
        click(push.findViewById(R.id.menu_settings_switch2));
        assertEquals(set("10TV"), topics());
        // With one category still on, turning the other off leaves the master on.
        assertTrue(checked(push, R.id.menu_settings_switch1));
        assertFalse(StoredConfigurations.getBoolean("recieveNewsNotifications"));
    }

    // J15: the master switch follows the categories and the categories follow the master.
    @Test
    public void masterAndCategorySwitchesFollowEachOther() {
        answerNotificationDialog(DialogInterface.BUTTON_POSITIVE);
        View push = openPushSwitches();
        click(push.findViewById(R.id.menu_settings_switch1));
        // The master off unsubscribes every topic and turns both categories off.
        assertEquals(set(), topics());
        assertFalse(checked(push, R.id.menu_settings_switch2) || checked(push, R.id.menu_settings_switch3));
        assertFalse(StoredConfigurations.getBoolean("recieveNotifications"));

        // Turning a category on while the master is off turns the master back on with only that
        // category's topic.
        click(push.findViewById(R.id.menu_settings_switch3));
        assertEquals(set("10TV"), topics());
        assertTrue(checked(push, R.id.menu_settings_switch1));
        assertFalse(checked(push, R.id.menu_settings_switch2));
        click(push.findViewById(R.id.menu_settings_switch3));
        // Turning off the only category that was on also turns the master off.
        assertFalse(checked(push, R.id.menu_settings_switch1));

        // The master on again restores both categories, both topics and both saved category flags.
        click(push.findViewById(R.id.menu_settings_switch1));
        assertEquals(set("News", "10TV"), topics());
        assertTrue(checked(push, R.id.menu_settings_switch2) && checked(push, R.id.menu_settings_switch3));
        assertTrue(StoredConfigurations.getBoolean("recieveNewsNotifications") && StoredConfigurations.getBoolean("recieveChannel10Notifications"));
    }

    // J15: the dialog asks once; declining unsubscribes, and the next start neither asks nor
    // subscribes.
    @Test
    public void notificationDialogAsksOnceAndDeclineHolds() {
        // Exactly one dialog fragment exists after the first start, the one answered below.
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DialogFragment).count());
        answerNotificationDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(set(), topics());

        // A second start in the same test keeps the stored answer, so no dialog is added and
        // nothing is subscribed again.
        main = App.start(new Intent(Intent.ACTION_MAIN));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("NotificationDialog"));
        assertEquals(set(), topics());
        assertFalse(StoredConfigurations.getBoolean("recieveNotifications"));
    }

    // J13: a menu opened before the screen's first layout blurs it then; once the menu is closed,
    // later layouts leave the tab content shown.
    @Test
    public void menuOpenedBeforeTheFirstLayoutBlursOnlyThen() {
        main.mFragmentTabHost.setCurrentTab(0);
        View root = main.getWindow().getDecorView();
        // A zero-size layout puts the screen back in the not-yet-laid-out state, the case where
        // the blur has to wait for a later layout.
        root.layout(0, 0, 0, 0);
        main.menucliked(null);
        // Runs the pending menu transaction at once, so the menu is added before menuList's idle
        // lets any layout pass.
        main.getSupportFragmentManager().executePendingTransactions();
        menuList();
        assertTrue(main.findViewById(R.id.coordinator_parent).getBackground() instanceof BitmapDrawable);
        assertEquals(View.GONE, main.findViewById(R.id.real_tab_content).getVisibility());
        menu().getView().findViewById(R.id.menu_close_btn).performClick();
        idle(500);
        // A layout after the menu is gone must not hide the tab content again for a blur.
        root.requestLayout();
        idle(100);
        assertMenuClosed();
    }

    // J16: terms of use (its last row too) and privacy policy open their configured links in the news tab.
    @Test
    public void termsAndPrivacyOpenTheirLinksInNewsTab() {
        main.mFragmentTabHost.setCurrentTab(0);
        RecyclerView rv = openMenu();
        tap(rv, "Settings");
        tap(rv, "Terms of service");
        // Terms of service opens a sub-list of three rows, replacing the settings rows.
        assertEquals(Arrays.asList("Terms of use", "Privacy policy", "Follow us"), rows(rv));
        tap(rv, "Terms of use");
        assertEquals(site + "article/terms", loadedUrl());
        assertEquals(1, main.mFragmentTabHost.getCurrentTab());
        assertMenuClosed();

        rv = openMenu();
        tap(rv, "Settings");
        tap(rv, "Terms of service");
        tap(rv, "Privacy policy");
        assertEquals(site + "article/privacy", loadedUrl());
        // The privacy page also becomes ArticleTab's home-page URL.
        assertEquals(ArticleTab.mHomePageUrl, loadedUrl());
        assertMenuClosed();

        // The last row ("Follow us") is type 2 as well: terms of use.
        rv = openMenu();
        tap(rv, "Settings");
        tap(rv, "Terms of service");
        tap(rv, "Follow us");
        assertEquals(site + "article/terms", loadedUrl());
        assertMenuClosed();
    }

    /**
     * start() calls clear() on this set, so the tests expect it to be the messaging client's own
     * set rather than a copy.
     */
    private static Set<String> topics() {
        return FirebaseMessaging.getInstance().getSubscribedTopics();
    }

    private static Set<String> set(String... topics) {
        return new HashSet<>(Arrays.asList(topics));
    }

    /**
     * Finds the dialog by its NotificationDialog tag, requires it to be showing, presses the given
     * DialogInterface button on the AlertDialog and idles 100 ms for the answer to take effect.
     */
    private void answerNotificationDialog(int button) {
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("NotificationDialog");
        assertTrue(dialog.getDialog().isShowing());
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        idle(100);
    }

    /**
     * Opens Settings and then Notifications, and returns the first row's view, where the master
     * and category switches are looked up by id.
     */
    private View openPushSwitches() {
        RecyclerView rv = openMenu();
        tap(rv, "Settings");
        tap(rv, "Notifications");
        return rv.findViewHolderForAdapterPosition(0).itemView;
    }

    private Fragment menu() {
        return main.getSupportFragmentManager().findFragmentByTag("MENUFRAGMENT");
    }

    private RecyclerView openMenu() {
        main.menucliked(null);
        return menuList();
    }

    /**
     * Idles 500 ms so the menu's opening has run, fails if no MENUFRAGMENT exists, then returns
     * that fragment's recycler.
     */
    private RecyclerView menuList() {
        idle(500);
        assertNotNull("menu open", menu());
        return menu().getView().findViewById(R.id.menu_recycler);
    }

    /**
     * The tab content is hidden while the menu is open, so closed means both that the fragment is
     * gone and that the content is visible again.
     */
    private void assertMenuClosed() {
        assertNull(menu());
        assertEquals(View.VISIBLE, main.findViewById(R.id.real_tab_content).getVisibility());
    }

    private static String loadedUrl() {
        // Reads the last URL given to the article web view through its shadow;
        // ArticleTab.mInstance must exist, or this throws a NullPointerException.
        return shadowOf(ArticleTab.mInstance.getmArticleWebView()).getLastLoadedUrl();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void click(View v) {
        v.performClick();
        // 50 ms lets the click's listeners and anything they post run before the caller checks
        // state.
        idle(50);
    }

    private static boolean checked(View row, int id) {
        return ((Checkable) row.findViewById(id)).isChecked();
    }

    private static CompoundButton switchIn(RecyclerView rv, String label) {
        // The label's parent is the row, and the row's menu_settings_switch is that label's
        // switch.
        return (CompoundButton) ((View) find(rv, label).getParent()).findViewById(R.id.menu_settings_switch);
    }

    /** The texts of each row, scrolled into view one by one. */
    private static List<String> rows(RecyclerView rv) {
        // Each row's label is its first non-empty text; a row with no text at all would make
        // get(0) throw.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.add(texts(holder(rv, i).itemView).get(0));
        }
        // Scrolls back to the top so later taps and lookups start from the first rows.
        rv.scrollToPosition(0);
        idle(20);
        return out;
    }

    /** Taps the row that shows the text and waits out the menu's delays. */
    private static void tap(RecyclerView rv, String text) {
        // A row matches when one of its texts equals the given text exactly; the first matching
        // row wins and the loop returns after it.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = holder(rv, i);
            if (texts(h.itemView).contains(text)) {
                h.itemView.performClick();
                idle(600);
                return;
            }
        }
        // Fails the test when no row shows the text, rather than tapping nothing.
        throw new AssertionError("no row " + text);
    }

    private static RecyclerView.ViewHolder holder(RecyclerView rv, int position) {
        // findViewHolderForAdapterPosition returns null for rows not laid out, so the scroll and
        // idle come first.
        rv.scrollToPosition(position);
        idle(20);
        return rv.findViewHolderForAdapterPosition(position);
    }

    private static List<String> texts(View v) {
        if (v instanceof TextView) {
            // Empty text views add nothing, so icons and blank labels never become a row's first
            // text.
            return ((TextView) v).getText().length() > 0 ? Collections.singletonList(((TextView) v).getText().toString()) : Collections.<String>emptyList();
        }
        List<String> out = new ArrayList<>();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    private static View find(View v, String text) {
        // contentEquals compares characters only, so styled text still matches a plain string.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Depth-first in child order; the first match is returned.
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
