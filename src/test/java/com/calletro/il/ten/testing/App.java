package com.calletro.il.ten.testing;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;

import com.calletro.il.ten.EntryActivity;
import com.calletro.il.ten.MainActivity;
import com.calletro.il.ten.Utils.ExoPlayer2Config;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Timer;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in server: the JVM's HTTP proxy points at the
 * server, so the hosts written into the code reach it, as the data it serves does directly.
 */
public final class App {

    public static StandInServer server;

    private App() {
    }

    /** Starts the stand-in server on the given data file (once per data file and JVM). */
    public static StandInServer serve(String dataFile) throws Exception {
        if (server == null) {
            Path data = Paths.get("stubs/server", dataFile);
            server = StandInServer.start(0, data);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "robolectric-device");
        return server;
    }

    /** Runs the main looper, with its clock, until the condition holds or the time is out. */
    public static boolean waitFor(BooleanSupplier condition, Duration timeout) {
        long end = System.currentTimeMillis() + timeout.toMillis();
        for (long last = System.currentTimeMillis(); last < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            // A step of over a second means the JVM was held up (a busy machine stopped it): the
            // app's threads were held up as well, so that time does not count against the wait.
            long now = System.currentTimeMillis();
            if (now - last > 1000) {
                end += now - last;
            }
            last = now;
        }
        return false;
    }

    /** Starts EntryActivity as the launcher does; returns it once it has loaded the config. */
    public static ActivityController<EntryActivity> launch() {
        return Robolectric.buildActivity(EntryActivity.class).setup();
    }

    /** Follows the start from EntryActivity to MainActivity, as Android would start it. */
    public static MainActivity start(Intent launchIntent) {
        ActivityController<EntryActivity> entry = Robolectric.buildActivity(EntryActivity.class, launchIntent).setup();
        Intent next = waitForStartedActivity(entry.get(), MainActivity.class);
        if (next == null) {
            throw new AssertionError("EntryActivity did not open MainActivity");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        waitFor(() -> false, Duration.ofSeconds(2));
        return main;
    }

    /** The player singleton and the ad flag as a fresh start of the app has them (no player yet). */
    public static void freshPlayer() {
        ExoPlayer2Config.mInstance = null;
        ExoPlayer2Config.playerControl = null;
        ExoPlayer2Config.isAdPlayin = false;
    }

    /** Closes the player pages (VOD and live) left open; each goes through its own teardown. */
    public static void closePlayerPages() {
        if (MainActivity.mInstance != null) {
            FragmentManager fragments = MainActivity.mInstance.getSupportFragmentManager();
            for (String player : new String[]{"VODRELATED", "LIVETAB"}) {
                if (fragments.findFragmentByTag(player) != null) {
                    fragments.beginTransaction().remove(fragments.findFragmentByTag(player)).commitNowAllowingStateLoss();
                }
            }
        }
    }

    /** Stops the player singleton's timers and releases its player, as the end of the process would. */
    public static void stopPlayer() throws Exception {
        ExoPlayer2Config config = ExoPlayer2Config.mInstance;
        if (config != null) {
            for (String name : new String[]{"mTimer", "realPlaybackTimer"}) {
                Field timer = ExoPlayer2Config.class.getDeclaredField(name);
                timer.setAccessible(true);
                if (timer.get(config) != null) {
                    ((Timer) timer.get(config)).cancel();
                }
            }
            if (config.playerObject != null) {
                config.playerObject.release();
            }
        }
    }

    /** Leaves nothing of the test's players running: the pages close, then the player stops. */
    public static void endPlayers() throws Exception {
        closePlayerPages();
        stopPlayer();
    }

    public static Intent waitForStartedActivity(Activity from, Class<?> target) {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(target.getName())) {
                found[0] = next;
            }
            return found[0] != null;
        }, Duration.ofSeconds(20));
        return found[0];
    }
}
