/*
 * Launches the app once under Robolectric against a local server and prints what a user would see.
 * The server is started from the data file named by the system property standin.data, or data.json
 * by default. EntryActivity is then launched as from the launcher, and the test waits for it to
 * start MainActivity. If no such start comes, the texts of the dialogs on screen are printed
 * instead. Otherwise the main screen is built and given five seconds to load. Its visible texts,
 * the articles tab's last URL and the server's request log are then printed, and the screen is
 * saved as a PNG.
 */
package com.calletro.il.ten;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calletro.il.ten.fragments.ArticleTab;
import com.calletro.il.ten.testing.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): the stand-in server, then the launcher EntryActivity under
 * Robolectric, followed to the main screen; prints what the screen shows and saves it as
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        App.serve(System.getProperty("standin.data", "data.json"));
        System.out.println("Stand-in server: " + App.server.baseUrl());
        // The MAIN intent mimics a launcher start, and setup() takes the activity through create,
        // start and resume before it is returned.
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // A null result is taken to mean the entry screen never moved on to MainActivity.
        Intent next = App.waitForStartedActivity(entry, MainActivity.class);
        if (next == null) {
            System.out.println("The app stays on the entry screen; it shows:");
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                print(dialog.getWindow().getDecorView());
            }
            return;
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        // The condition never holds, so this call serves only to let five seconds pass for queued
        // loads and callbacks to run.
        App.waitFor(() -> false, Duration.ofSeconds(5));

        View root = main.getWindow().getDecorView();
        System.out.println("Main screen shows:");
        print(root);
        // The static instance is null when the articles tab was never created, and this check
        // keeps the print below from failing.
        if (ArticleTab.mInstance != null) {
            System.out.println("Articles tab loads: " + shadowOf(ArticleTab.mInstance.getmArticleWebView()).getLastLoadedUrl());
        }
        System.out.println("Requests: " + App.server.requests());

        // The bitmap takes the decor view's laid-out size, and createBitmap throws if either side
        // is zero. The NATIVE graphics mode on the class is what makes draw produce real pixels.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The relative path resolves against the working directory, so the target directory must
        // already exist or the stream fails to open.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first and prints each non-empty TextView, buttons included since
     * they extend TextView, with its class name. A view that is not VISIBLE is skipped together
     * with all of its children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
