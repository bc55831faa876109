/*
 * Checks the launcher start and the start without network, under Robolectric. Each test first has
 * the local server answer from data.json. The assertions read the server's request log, the static
 * ConfigParser and ArticleTab state, and the NoIntenertDialog fragment. The network is switched
 * off by clearing the active network info on the shadow ConnectivityManager. It is switched back
 * on by restoring the saved info before Retry is tapped. The last test calls
 * DetermineConnectionMethod directly with two faked network types.
 */
package com.calletro.il.ten;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.calletro.il.ten.Utils.ConfigParser;
import com.calletro.il.ten.fragments.ArticleTab;
import com.calletro.il.ten.fragments.NoIntenertDialog;
import com.calletro.il.ten.testing.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 and J23: the start from the launcher, and the start without network. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void serve() throws Exception {
        // Runs before every test, so each test has the server answering from the same data file.
        App.serve("data.json");
    }

    @Test
    public void startLoadsConfigAndOpensMainScreenOnNewsTab() {
        MainActivity main = App.start(new Intent(Intent.ACTION_MAIN));

        // Log entries read as method, host and path, so an exact match proves the config file was
        // fetched.
        assertTrue(App.server.requests().contains("GET app.channel.example /android/config.json"));
        // The site URL from the config points back at the local server, and the articles web view
        // must load exactly this URL.
        assertEquals(App.server.baseUrl() + "/mobileapp/", ConfigParser.getmStiteMobile());
        // The main screen is expected to open on tab index 1.
        assertEquals(1, main.mFragmentTabHost.getCurrentTab());
        assertEquals(ConfigParser.getmStiteMobile(), shadowOf(ArticleTab.mInstance.getmArticleWebView()).getLastLoadedUrl());
    }

    @Test
    public void losingTheNetworkOnTheMainScreenShowsTheNoInternetDialog() {
        MainActivity main = App.start(new Intent(Intent.ACTION_MAIN));
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored later; clearing it makes the
        // device look offline.
        NetworkInfo wifi = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The broadcast is sent by hand, since changing the shadow alone notifies no receiver.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The condition never holds; this waits half a second for the receiver to show the dialog.
        App.waitFor(() -> false, Duration.ofMillis(500));

        assertTrue(main.noInternetDialog != null && main.noInternetDialog.isAdded());

        // Retry while offline shows the dialog again on the main screen
        retry(main.noInternetDialog);
        assertTrue(main.noInternetDialog != null && main.noInternetDialog.isAdded() && main.noInternetDialog.getDialog().isShowing());

        // Retry once online closes it, and the same main screen goes on
        int configs = Collections.frequency(App.server.requests(), "GET app.channel.example /android/config.json");
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        retry(main.noInternetDialog);
        App.waitFor(() -> false, Duration.ofSeconds(1));
        assertFalse(main.noInternetDialog.isAdded());
        assertEquals(configs, Collections.frequency(App.server.requests(), "GET app.channel.example /android/config.json"));
        // No activity started by the entry screen and the same MainActivity instance show that the
        // retry did not restart the app.
        assertNull(shadowOf(EntryActivity.mInstance).getNextStartedActivity());
        assertSame(main, MainActivity.mInstance);
    }

    @Test
    public void withoutNetworkTheNoInternetDialogWaitsForRetry() {
        // The network is cleared before EntryActivity is built, so its very first check already
        // sees no network.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        App.waitFor(() -> false, Duration.ofSeconds(1));

        Fragment dialog = entry.getSupportFragmentManager().findFragmentByTag("");
        assertTrue(dialog instanceof NoIntenertDialog && dialog.isAdded());
        // While offline, the entry screen must not request the config.
        assertFalse(App.server.requests().contains("GET app.channel.example /android/config.json"));

        // Retry while offline shows the dialog again
        retry((NoIntenertDialog) dialog);
        Fragment again = entry.getSupportFragmentManager().findFragmentByTag("");
        // After an offline retry, the fragment found again must be an added dialog that is
        // showing, whether it is the same instance or a new one.
        assertTrue(again instanceof NoIntenertDialog && again.isAdded() && ((NoIntenertDialog) again).getDialog().isShowing());
        assertFalse(App.server.requests().contains("GET app.channel.example /android/config.json"));

        // Retry once online loads the configuration and opens the main screen
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        retry((NoIntenertDialog) again);
        // Once the network is back, the retry goes on to load the config and start MainActivity.
        assertNotNull(App.waitForStartedActivity(entry, MainActivity.class));
        assertFalse(again.isAdded());
    }

    /** Taps the dialog's Retry button and lets the dialog close. */
    private static void retry(NoIntenertDialog dialog) {
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Half a second lets the dismissal, and any new dialog, run on the looper.
        App.waitFor(() -> false, Duration.ofMillis(500));
    }

    @Test
    public void connectionMethodTellsWifiFromMobile() {
        // get() without setup() leaves the activity uncreated; DetermineConnectionMethod is called
        // with only the system service faked.
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).get();
        ConnectivityManager connectivity = (ConnectivityManager) entry.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The expected codes are 2 for a Wi-Fi network and 1 for a mobile one.
        assertEquals(2, entry.DetermineConnectionMethod());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, entry.DetermineConnectionMethod());
    }
}
