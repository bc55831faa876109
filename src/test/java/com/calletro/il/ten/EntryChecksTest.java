/*
 * Starts EntryActivity against data-update.json and polls up to 20 s for the fragment tagged
 * UPDATE, storing it in a one-element array because the lambda cannot assign a local variable. It
 * then checks that the dialog offers update but not skip, cannot be cancelled, and that the start
 * went no further: no next activity was launched.
 */
package com.calletro.il.ten;

import android.app.Fragment;
import android.view.View;

import com.calletro.il.ten.fragments.AlertDialogThemed;
import com.calletro.il.ten.testing.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2: a configuration that asks for a newer version stops the start at a mandatory update. */
@RunWith(RobolectricTestRunner.class)
public class EntryChecksTest {

    @Test
    public void newerMandatoryVersionShowsUpdateDialogWithoutSkip() throws Exception {
        App.serve("data-update.json");
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        final Fragment[] dialog = new Fragment[1];
        assertTrue(App.waitFor(() -> (dialog[0] = entry.getFragmentManager().findFragmentByTag("UPDATE")) != null, Duration.ofSeconds(20)));
        // A further half-second pause, its result ignored, gives the dialog time to finish before
        // its views are read.
        App.waitFor(() -> false, Duration.ofMillis(500));

        AlertDialogThemed update = (AlertDialogThemed) dialog[0];
        assertEquals(View.GONE, update.getDialog().findViewById(R.id.update_dialog_skip).getVisibility());
        assertEquals(View.VISIBLE, update.getDialog().findViewById(R.id.update_dialog_update).getVisibility());
        assertFalse(update.isCancelable());
        assertNull(shadowOf(entry).getNextStartedActivity());
    }
}
