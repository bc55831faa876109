/*
 * Checks that when the app starts against the data-nomenu.json fixture, the menu button leaves no
 * menu behind. The test waits for the menu sections request and lets it settle, then taps the menu
 * and runs the main looper for half a second. It then expects no MENUFRAGMENT, no dynamic menu
 * items and visible tab content.
 */
package com.calletro.il.ten;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.calletro.il.ten.testing.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13: when the menu sections request fails, the menu closes itself as soon as it opens. */
@RunWith(RobolectricTestRunner.class)
public class MenuFailTest {

    @Test
    public void failedMenuRequestClosesTheMenuAtOnce() throws Exception {
        App.serve("data-nomenu.json");
        MainActivity main = App.start(new Intent(Intent.ACTION_MAIN));
        assertTrue(App.waitFor(() -> App.server.requests().contains("GET app.channel.example /android/menu.json"), Duration.ofSeconds(20)));
        // The result is ignored: with a condition that is never true this acts as a one-second
        // pause, so the failed answer is handled before the tap.
        App.waitFor(() -> false, Duration.ofSeconds(1));

        main.menucliked(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("MENUFRAGMENT"));
        assertNull(main.mDynammicMenuItems);
        assertEquals(View.VISIBLE, main.findViewById(R.id.real_tab_content).getVisibility());
    }
}
