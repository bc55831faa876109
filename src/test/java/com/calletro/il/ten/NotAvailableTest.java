/*
 * Starts EntryActivity against the data-noconfig.json fixture and expects a NotAvailableDialog to
 * appear within 20 seconds, with no other activity started. The one-element array lets the waiting
 * lambda hand the fragment it found back to the test, since captured locals must be effectively
 * final.
 */
package com.calletro.il.ten;

import android.support.v4.app.Fragment;

import com.calletro.il.ten.fragments.NotAvailableDialog;
import com.calletro.il.ten.testing.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23: when the configuration cannot be had, the server-not-available dialog stops the start. */
@RunWith(RobolectricTestRunner.class)
public class NotAvailableTest {

    @Test
    public void missingConfigShowsNotAvailableDialog() throws Exception {
        App.serve("data-noconfig.json");
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        final Fragment[] dialog = new Fragment[1];
        assertTrue(App.waitFor(() -> (dialog[0] = entry.getSupportFragmentManager().findFragmentByTag("")) != null, Duration.ofSeconds(20)));

        assertTrue(dialog[0] instanceof NotAvailableDialog);
        // No next started activity means the start stopped at the dialog.
        assertNull(shadowOf(entry).getNextStartedActivity());
    }
}
