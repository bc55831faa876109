/*
 * Robolectric tests that drive the main activity's article tab through its web view client
 * callbacks and its "Android" JavaScript interface, checking tool bars, link handling, load
 * errors, video payloads and sharing. Every test calls open first, which fills the three fields
 * the helpers share. The helpers act as the web view: start fires onPageStarted, while visit also
 * records history, fetches the page over HTTP, reports the page's inline "state" variable through
 * webPageUpdated from another thread, and then fires onPageFinished. Most steps advance the main
 * looper clock with idle, so the app's delayed UI posts have run before the assertions.
 */
package com.calletro.il.ten;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calletro.il.ten.Utils.GlobalConfig;
import com.calletro.il.ten.Utils.WebAppInterface;
import com.calletro.il.ten.fragments.ArticleTab;
import com.calletro.il.ten.fragments.LiveTab;
import com.calletro.il.ten.fragments.NoIntenertDialog;
import com.calletro.il.ten.testing.App;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.Predicate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 news tab, J12 page-to-app bridge, J18 sharing: the test plays the stand-in site's page script. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

    /**
     * Set by open and read by every helper, so a test that skips open fails on null.
     */
    private MainActivity main;
    private WebView web;
    private String home;

    private void open(Intent launch) throws Exception {
        // data.json is served before the activity starts, and the web view and home URL are then
        // read from ArticleTab's static members.
        App.serve("data.json");
        main = App.start(launch);
        web = ArticleTab.mInstance.mArticleWebView;
        home = ArticleTab.mHomePageUrl;
    }

    // ---- J11 ----

    @Test
    public void newsTabReadsAnArticleWithTheWebBarAndItsButtons() throws Exception {
        open(new Intent());
        // With no push data the tab loads its home URL, the home page links to article 555, and
        // the home bar carries the filter button.
        assertEquals(home, shadowOf(web).getLastLoadedUrl());
        assertTrue(visit(home).contains(home + "article/555"));
        assertNotNull(bar().findViewById(R.id.appbar_filter));

        // Once on an article the bar has a back button, and its buttons load javascript: URLs that
        // call castTimeHelper in the page instead of navigating the web view.
        visit(home + "article/555");
        assertNotNull(bar().findViewById(R.id.action_back));
        assertEquals(home + "article/555", GlobalConfig.CURRENT_WEB_URL);
        tap(R.string.toolbar_text_larger);
        assertLoaded("javascript:castTimeHelper.changeFontSize(true)");
        tap(R.string.toolbar_text_smaller);
        assertLoaded("javascript:castTimeHelper.changeFontSize(false)");
        bar().findViewById(R.id.action_back).performClick();
        assertLoaded("javascript:castTimeHelper.navigateBack()");

        // A bare page start of the home URL, with no state report, is enough to switch back to the
        // home bar.
        start(home);
        assertNotNull("the home page brings the home bar back", bar().findViewById(R.id.appbar_filter));
        tap(R.string.toolbar_home);
        assertLoaded("javascript:castTimeHelper.navigateToHomePage()");
        bar().findViewById(R.id.appbar_filter).performClick();
        assertLoaded("javascript:castTimeHelper.toggleServiceFilter()");
    }

    @Test
    public void aPushedArticleOpensInTheNewsTab() throws Exception {
        // The push extras notificationData "html" and htmllink "557" make the first load home +
        // "article/557" instead of home.
        open(new Intent().putExtra("notificationData", "html").putExtra("htmllink", "557"));
        ArticleTab.ArticleIDLink = null; // kept by the app for the process; the other tests start without a push
        assertEquals(home + "article/557", shadowOf(web).getLastLoadedUrl());
        visit(home + "article/557");
        // back with a one-page history goes to the site's home page
        bar().findViewById(R.id.action_back).performClick();
        assertLoaded("javascript:castTimeHelper.navigateToHomePage()");
    }

    @Test
    public void webViewClientRulesLinksAndLoadErrors() throws Exception {
        open(new Intent());
        visit(home + "article/556");
        // The first URL is on another social host, the second on an unrelated host, and the third
        // sits under home; each starts an outside ACTION_VIEW activity while the web view reloads
        // the last article, and starting that article again resets the current page for the next
        // round.
        for (String url : new String[]{"http://www.facebook.com/channel", "http://other.example/page", home + "instagram"}) {
            start(url);
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(url, Intent.ACTION_VIEW + " " + Uri.parse(url), view.getAction() + " " + view.getData());
            assertLoaded(home + "article/556");
            start(home + "article/556");
        }
        // back after an outside link goes to the site's home page
        bar().findViewById(R.id.action_back).performClick();
        assertLoaded("javascript:castTimeHelper.navigateToHomePage()");

        // A section under home and a page on news-portal.example both stay in the web view, so no
        // activity is started.
        for (String url : new String[]{home + "category/sport", "http://www.news-portal.example/a/1"}) {
            start(url);
            assertNull(url, shadowOf(main).getNextStartedActivity());
        }

        // a load error shows the no-internet dialog only without a network
        error();
        // Robolectric has an active network by default, so this error shows nothing; clearing the
        // active network info makes the next error show the dialog.
        assertFalse(dialogShown());
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        error();
        assertTrue(dialogShown());
    }

    @Test
    public void loadErrorsOfflineShowOneDialogThatAResumeOnlineCloses() throws Exception {
        open(new Intent());
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        error();
        error();
        // Two offline errors in a row still leave exactly one dialog added to the fragment
        // manager.
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof NoIntenertDialog && f.isAdded()).count());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network restored, a pause and resume closes the dialog once the 300 ms idle has
        // run the app's delayed post.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        idle(300);
        assertFalse(dialogShown());
    }

    @Test
    public void leavingTheTabPullToRefreshAndSwipeRightToLive() throws Exception {
        open(new Intent());
        // Leaving tab 1 pauses and hides the web view, and returning resumes it and shows it
        // again.
        main.mFragmentTabHost.setCurrentTab(0);
        idle(300);
        assertTrue(shadowOf(web).wasOnPauseCalled());
        assertEquals(View.GONE, web.getVisibility());
        main.mFragmentTabHost.setCurrentTab(1);
        idle(300);
        assertTrue(shadowOf(web).wasOnResumeCalled());
        assertEquals(View.VISIBLE, web.getVisibility());

        SwipeRefreshLayout pull = main.findViewById(R.id.article_swipe_to_refresh_layout);
        // A 600 px downward pull on the refresh layout, from y 200 to y 800.
        drag(pull, 0, 200, 0, 800);
        // Robolectric ends the spinner's move without View.onAnimationEnd, which the layout waits for
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // The spinner is whichever of the layout's first two children is not the web view.
        end.invoke(pull.getChildAt(pull.getChildAt(0) == web ? 1 : 0));
        App.waitFor(() -> shadowOf(web).getReloadInvocations() > 0, Duration.ofSeconds(3));
        // The pull must reload the page exactly once.
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // The first move covers 5 px across, and the second covers 200 px across but 80 px down;
        // only the third, 200 px across and 40 px down, counts as a right swipe and opens the live
        // tab.
        drag(web, 300, 400, 305, 440);
        drag(web, 100, 400, 300, 480);
        idle(500);
        assertNull("a short or steep move is no swipe", live());
        drag(web, 100, 400, 300, 440);
        assertTrue(App.waitFor(() -> live() != null && live().isAdded(), Duration.ofSeconds(5)));
    }

    // ---- J12 ----

    @Test
    public void pageStateAndInterstitialCalls() throws Exception {
        open(new Intent());
        // A section state with isFiltered true tints the filter icon red with SRC_IN and sets
        // CURRENT_WEB_URL.
        JSONObject section = state(home + "category/politics");
        section.put("isFiltered", true);
        assertNull(js(a -> a.webPageUpdated(section.toString())));
        idle(300);
        assertEquals(new PorterDuffColorFilter(ContextCompat.getColor(main, R.color.colorRed), PorterDuff.Mode.SRC_IN),
                ((ImageView) bar().findViewById(R.id.appbar_filter)).getDrawable().getColorFilter());
        assertEquals(home + "category/politics", GlobalConfig.CURRENT_WEB_URL);

        // an article (isFiltered is optional) stores its share data and gets the web bar
        JSONObject article = state(home + "article/557");
        article.remove("isFiltered");
        assertNull(js(a -> a.webPageUpdated(article.toString())));
        idle(300);
        // shareData holds the article URL followed by the two texts from its articleData.
        assertArrayEquals(new String[]{home + "article/557", "Service information", "Road closures this weekend"}, main.shareData);
        assertNotNull(bar().findViewById(R.id.action_back));

        // an article without articleData is refused and changes nothing
        article.remove("articleData");
        // The URL changes here so that an accepted report would have moved CURRENT_WEB_URL;
        // instead the call throws JSONException out of the bridge thread and the URL stays at
        // article 557.
        article.put("url", "article/1");
        assertTrue(js(a -> a.webPageUpdated(article.toString())) instanceof JSONException);
        idle(300);
        assertEquals(home + "article/557", GlobalConfig.CURRENT_WEB_URL);

        // a promoted page gets the back-only tool bar
        JSONObject promoted = state(home + "special");
        // The page's own state marks it as promoted, which is what selects the bar with
        // appbar_vod_btn.
        assertTrue(promoted.getBoolean("isPromoted"));
        assertNull(js(a -> a.webPageUpdated(promoted.toString())));
        idle(300);
        assertNotNull(bar().findViewById(R.id.appbar_vod_btn));

        // the page's interstitial call asks for a new interstitial and shows the bars again
        Field ad = EntryActivity.class.getDeclaredField("mInterstitialAd");
        ad.setAccessible(true);
        Object before = ad.get(EntryActivity.mInstance);
        // The bar is hidden first so that the call's effect of showing it again can be seen.
        main.hideActionBar(true);
        idle(300);
        assertFalse(main.getSupportActionBar().isShowing());
        assertNull(js(WebAppInterface::sendInterstatialAd));
        idle(300);
        assertTrue(main.getSupportActionBar().isShowing());
        assertNotSame(before, ad.get(EntryActivity.mInstance));
    }

    @Test
    public void anArticlesVideoButtonOpensTheEpisode() throws Exception {
        open(new Intent());
        String html = visit(home + "article/555");
        // The vod payload comes from the article page's "videos" variable and opens the VODRELATED
        // fragment with video id "200102" in slot 3 and the article URL in slot 4 of mPlayerData.
        String vod = new JSONObject(json(html, "videos")).getJSONObject("vod").toString();
        assertNull(js(a -> a.showWebToast(vod)));
        assertTrue(App.waitFor(() -> player() != null && player().isAdded(), Duration.ofSeconds(5)));
        assertEquals("200102", GlobalConfig.mPlayerData[3]);
        assertEquals(home + "article/555", GlobalConfig.mPlayerData[4]);
        assertEquals(1, GlobalConfig.STATE_PLAYER_CURRENT);
    }

    @Test
    public void bridgeVideoPayloads() throws Exception {
        open(new Intent());
        // without Title nothing opens; without IsLive the payload is a video
        assertTrue(js(a -> a.showWebToast("{\"IsLive\":\"false\",\"SubTitle\":\"s\",\"SeasonId\":\"1\",\"VideoId\":\"100101\"}")) instanceof JSONException);
        idle(500);
        assertNull(player());
        // A SeasonId that is not a number still opens the player, and VideoId 100101 yields "1001"
        // in slot 2.
        assertNull(js(a -> a.showWebToast("{\"Title\":\"t\",\"SubTitle\":\"s\",\"SeasonId\":\"x\",\"VideoId\":\"100101\"}")));
        assertTrue(App.waitFor(() -> player() != null && player().isAdded(), Duration.ofSeconds(5)));
        assertEquals("1001", GlobalConfig.mPlayerData[2]);

        // the live payload opens the live tab over the playing video, and again over the live player
        String live = new JSONObject(json(get(home), "videos")).getJSONObject("live").toString();
        assertNull(js(a -> a.showWebToast(live)));
        assertTrue(LiveTab.LIVE_URL, LiveTab.LIVE_URL.endsWith("/live/link?serverType=hls&ch=1&isSocket=true"));
        assertTrue(App.waitFor(() -> live() != null && live().isAdded() && player() == null, Duration.ofSeconds(5)));
        assertNull(js(a -> a.showWebToast(live)));
        idle(1000);
        assertTrue(live().isAdded());

        // a video payload closes the live player
        assertNull(js(a -> a.showWebToast("{\"Title\":\"t\",\"SubTitle\":\"s\",\"SeasonId\":\"x\",\"VideoId\":\"100101\"}")));
        assertTrue(App.waitFor(() -> player() != null && player().isAdded() && !live().isAdded(), Duration.ofSeconds(5)));
    }

    // ---- J18 ----

    @Test
    public void shareFromAVodCard() throws Exception {
        open(new Intent());
        // Tab 0 holds the VOD cards, and the share view is the first vod_share in depth-first
        // order that carries a tag.
        main.mFragmentTabHost.setCurrentTab(0);
        idle(1000);
        View share = find(main.getWindow().getDecorView(), v -> v.getId() == R.id.vod_share && v.getTag() != null);
        share.performClick();
        // With no app resolving the send intent the click starts nothing, and canShare then
        // registers one.
        assertNull("no chooser without an app to share with", shadowOf(main).getNextStartedActivity());
        canShare();
        share.performClick();
        // The chooser's subject is the card's title, and its text is the description, a blank line
        // and the video URL.
        assertShared("City Lights 2x4", "The last call\n\n" + home + "video/100204");
    }

    @Test
    public void shareFromThePlayerLiveAndArticle() throws Exception {
        open(new Intent());
        canShare();
        visit(home + "article/555");
        // The article share is started as a plain ACTION_SEND without a chooser, so it is checked
        // here and not with assertShared.
        tap(R.string.toolbar_share);
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, article.getAction());
        assertEquals("Parliament votes on the budget", article.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("A long night in the house\n\n" + home + "article/555", article.getStringExtra(Intent.EXTRA_TEXT));

        String vod = new JSONObject(json(get(home + "article/555"), "videos")).getJSONObject("vod").toString();
        js(a -> a.showWebToast(vod));
        App.waitFor(() -> player() != null && player().isAdded(), Duration.ofSeconds(5));
        idle(500);
        // The player's share button uses the page's share data: the video title, then the page
        // text and the article URL.
        player().getView().findViewById(R.id.player_share_btn).performClick();
        assertShared("Weekly Review 2", "Budget week\n\n" + home + "article/555");
        // a view without share data falls back to the stored video: an all-digit id is an article
        main.ShareContent(new View(main));
        // The fallback text starts with a newline, and its link is built from id 200102 on a host
        // other than home.
        assertShared("Weekly Review 2", "\nhttp://app.channel.example/article/200102");

        // addLiveTab(0) replaces the player with the live tab, whose share text is the
        // web_live_link string.
        main.addLiveTab(0);
        App.waitFor(() -> live() != null && live().isAdded() && player() == null, Duration.ofSeconds(5));
        live().getView().findViewById(R.id.player_share_btn).performClick();
        assertShared("\u05e9\u05d9\u05d3\u05d5\u05e8 \u05d7\u05d9\u05d9 \u05e2\u05e8\u05d5\u05e5 10", main.getString(R.string.web_live_link));
    }

    // ---- helpers ----

    private interface Page {
        void call(WebAppInterface android) throws Exception;
    }

    /** Calls the page's Android interface from a bridge thread, as the web view does; returns what it threw. */
    private Throwable js(Page page) throws InterruptedException {
        // The app registers its bridge object on the web view under the name "Android".
        WebAppInterface android = (WebAppInterface) shadowOf(web).getJavascriptInterface("Android");
        Throwable[] thrown = new Throwable[1];
        // The call runs off the main looper, so any UI work it posts waits until a later idle.
        Thread bridge = new Thread(() -> {
            try {
                page.call(android);
            } catch (Throwable e) {
                // Anything thrown is kept and returned instead of failing the test, so the tests
                // can assert on JSONException; the array carries it out of the lambda.
                thrown[0] = e;
            }
        }, "JavaBridge");
        bridge.start();
        // If the thread is still running after 5 s, null is returned just as for a call that threw
        // nothing.
        bridge.join(5000);
        return thrown[0];
    }

    /** The web view starts the page at url (the app's load or a link in the page). */
    private void start(String url) {
        // The favicon is passed as null, and the 300 ms idle lets the client's posts run.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        idle(300);
    }

    /** The web view loads url and the page reports its state on load; returns the page. */
    private String visit(String url) throws Exception {
        start(url);
        // Each visit adds one history entry; with one entry, back goes to the home page.
        shadowOf(web).pushEntryToHistory(url);
        String html = get(url);
        // The page's state report must not throw, and it is sent before onPageFinished, as a page
        // script on load would.
        assertNull(js(a -> a.webPageUpdated(json(html, "state"))));
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        idle(300);
        return html;
    }

    private static JSONObject state(String url) throws Exception {
        return new JSONObject(json(get(url), "state"));
    }

    private static String get(String url) throws Exception {
        // A plain HTTP GET to the server App.serve set up, with the whole body read as UTF-8.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The value of "var name = ...;" in the page's script. */
    private static String json(String html, String name) {
        // For the name "state", "var state = " is 4 + 5 + 3 = 12 characters, that is name.length()
        // + 7 past the match, so from points at the value's first character; the value runs to the
        // first ";\n" after it.
        int from = html.indexOf("var " + name + " = ") + name.length() + 7;
        return html.substring(from, html.indexOf(";\n", from));
    }

    private void error() {
        // The proxy answers getUrl with home, answers every boolean method (isForMainFrame among
        // them) with true, and answers the rest with null.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(home) : m.getReturnType() == boolean.class ? (Object) true : null);
        shadowOf(web).getWebViewClient().onReceivedError(web, request, new WebResourceError() {
            public int getErrorCode() {
                return -2;
            }

            public CharSequence getDescription() {
                return "net::ERR_INTERNET_DISCONNECTED";
            }
        });
        idle(300);
    }

    private boolean dialogShown() {
        // The dialog counts as shown only while an instance is added, so a dismissed dialog left
        // in the list does not count.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NoIntenertDialog && f.isAdded()) {
                return true;
            }
        }
        return false;
    }

    private void drag(View v, float x0, float y0, float x1, float y1) {
        // Down at time t, then five moves 10 ms apart, each a fifth of the way, then up at t + 60;
        // from (100, 400) to (300, 440) the moves reach x 140, 180, 220, 260 and 300.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y1, 0));
        idle(100);
    }

    private void canShare() {
        // Registers a text/plain ACTION_SEND target in the package manager so the app's share
        // finds an app to use.
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.example.share";
        target.activityInfo.name = "com.example.share.Share";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), target);
    }

    private void assertShared(String subject, String text) {
        // Takes the next started activity, which must be a chooser wrapping the send intent in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(subject, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private View bar() {
        // The custom view is swapped whenever the app changes bars, so it is looked up again on
        // each call.
        return main.getSupportActionBar().getCustomView();
    }

    private void tap(int text) {
        String label = main.getString(text);
        // Clicks the first TextView in the bar whose text equals the label, searching depth first.
        find(bar(), v -> v instanceof TextView && label.contentEquals(((TextView) v).getText())).performClick();
        idle(100);
    }

    private static View find(View root, Predicate<View> match) {
        // A pre-order depth-first search that returns the first match, or null when nothing
        // matches.
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void assertLoaded(String url) {
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    private Fragment live() {
        // The live tab and the player are found by the tags the app adds them under; each returns
        // null while its fragment is absent.
        return main.getSupportFragmentManager().findFragmentByTag("LIVETAB");
    }

    private Fragment player() {
        return main.getSupportFragmentManager().findFragmentByTag("VODRELATED");
    }

    /** Runs the main looper's clock ms ahead (the app's delayed UI posts). */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
