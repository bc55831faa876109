/*
 * Shows the news site in a web view held by a fragment that keeps itself across activity
 * re-creation, and routes each page load through a WebViewClient. Addresses outside the portal
 * host are opened in an external viewer, and the view then reloads the last web address. Other
 * loads switch the action bar between its home and web styles and run the swipe-to-refresh
 * spinner. Errors stop the spinner and may show a no-internet dialog, and a short left-to-right
 * swipe opens the live tab. Page actions are sent as javascript: addresses to a page-side helper
 * object, while static fields share the current address, home address and article link with other
 * classes.
 */
package com.calletro.il.ten.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.calletro.il.ten.CustomViews.SelfRefreshingWebView;
import com.calletro.il.ten.EntryActivity;
import com.calletro.il.ten.MainActivity;
import com.calletro.il.ten.R;
import com.calletro.il.ten.Utils.ConfigParser;
import com.calletro.il.ten.Utils.GlobalConfig;
import com.calletro.il.ten.Utils.WebAppInterface;
import com.google.android.gms.analytics.HitBuilders;

public class ArticleTab extends Fragment {
    /**
     * Last non-home address seen in onPageStarted; static, so it is shared by every instance and
     * read through getCurrentURL.
     */
    private static String mCurrentURL = "";
    public static ArticleTab mInstance;
    public SelfRefreshingWebView mArticleWebView;
    /**
     * Read once when the class is initialized and read again at the end of each onCreateView.
     */
    public static String mHomePageUrl = ConfigParser.getmStiteMobile();
    /**
     * Deep-link address loaded instead of the home page on the first onCreateView when
     * MainActivity.intent is set.
     */
    public static String ArticleIDLink;
    private String TAG = this.getClass().getSimpleName();
    public FrameLayout webHolder;
    SwipeRefreshLayout swipeRefreshLayout;
    NoIntenertDialog noInternetDialog;
    /**
     * Set after a link is handed to an external viewer, so that the next navigateBack goes to the
     * home page instead of the page's own history.
     */
    private boolean externalLinkClicked = false;
    private float initialX;
    private float initialY;


    /**
     * Smallest rightward travel, in pixels, that counts as a swipe.
     */
    private float LEFT_SWIPE_MIN_TRESHOLD_X = 10.0f;
    /**
     * Largest vertical drift, in pixels, still allowed for a swipe.
     */
    private float LEFT_SWIPE_MAX_TRESHOLD_Y = 50;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        // Keeps this instance, and so its static mInstance, across configuration changes.
        setRetainInstance(true);
        Log.d(TAG, "onCreate: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Writes the web view's state into the bundle last stored by onSaveInstanceState.
        onSaveInstanceState(MainActivity.mSavedInstance);
        Log.d(TAG, "onStop: ");
    }

    public SelfRefreshingWebView getmArticleWebView() {
        Log.d(TAG, "getmArticleWebView: IS_ARTICLE: " + WebAppInterface.IS_ARTICLE);
        return mArticleWebView;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        // The inflated layout root is the FrameLayout returned as this fragment's view.
        webHolder = (FrameLayout) inflater.inflate(R.layout.tab_article, null);
        ((MainActivity) getActivity()).setupActionBar();
        mArticleWebView = (SelfRefreshingWebView) webHolder.findViewById(R.id.article_webview);
        swipeRefreshLayout = (SwipeRefreshLayout) webHolder.findViewById(R.id.article_swipe_to_refresh_layout);
        WebSettings settings = mArticleWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        mArticleWebView.setWebChromeClient(new WebChromeClient());
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        // Pages are always fetched from the network, whatever the app-cache setting above.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // A snapshot of the history taken when the view is created; onPageStarted uses its size to
        // decide whether a home-page load counts as the first page.
        final WebBackForwardList webBackForwardList = mArticleWebView.copyBackForwardList();
        mArticleWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mArticleWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                Log.d(TAG, "onReceivedHttpAuthRequest: ");
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
                finishRefreshing();
            }

            @Override
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                Log.d(TAG, "onReceivedClientCertRequest: ");
                super.onReceivedClientCertRequest(view, request);
                finishRefreshing();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.d(TAG, "onReceivedSslError: ");
                super.onReceivedSslError(view, handler, error);
                finishRefreshing();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                Log.d(TAG, "onReceivedHttpError: ");
                super.onReceivedHttpError(view, request, errorResponse);
                finishRefreshing();

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d(TAG, "onPageStarted: " + url);
                super.onPageStarted(view, url, favicon);

                // Addresses containing "javascript" only start the spinner and skip the
                // external-link test.
                if (url.contains("javascript")) {
                    Log.d(TAG, "onPageStarted: url.contains(\"javascript\") ");
                    try {
                        swipeRefreshLayout.setRefreshing(true);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                } else if ((url.contains("instagram") || url.contains("facebook") || !url.contains("mobileapp")) & !url.contains("news-portal.example")) {
                    Log.d(TAG, "onPageStarted: (url.contains(instagram) || url.contains(facebook) || !url.contains(mobileapp)) & !url.contains(news-portal.example) url " + url);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    try {
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "onPageStarted: view.loadUrl: " + ArticleIDLink);
                    // Reloads the last web address so that the view does not stay on the external
                    // page, then clears history so back cannot return to it.
                    loadNewUrl(GlobalConfig.CURRENT_WEB_URL);
                    externalLinkClicked = true;
                    Log.d(TAG, "onPageStarted: GlobalConfig.CURRENT_WEB_URL: " + GlobalConfig.CURRENT_WEB_URL);
                    view.clearHistory();
                    ((MainActivity) getActivity()).setupActionBar();
                    // Returns before the action-bar logic below, which is only for pages shown
                    // here.
                    return;
                } else {
                    Log.d(TAG, "onPageStarted: else");
                    try {
                        swipeRefreshLayout.setRefreshing(true);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }

                // Home-page case: the home address with at most one history entry in the snapshot,
                // or any address on the portal host.
                if ((url.equals(mHomePageUrl) && webBackForwardList.getSize() <= 1) || url.contains("news-portal.example")) {
                    Log.d(TAG, "onPageStarted: else 2");
                    try {
                        // Restores the standard action bar only when the web-style bar (tagged
                        // custom_actionbar_webview) is showing. While the live tab is added and
                        // its player is not resized, the bar is hidden again.
                        if (((MainActivity) getActivity()).getSupportActionBar().getCustomView().getTag().equals("custom_actionbar_webview")) {
                            ((MainActivity) getActivity()).setupActionBar();
                            if (getActivity().getSupportFragmentManager().findFragmentByTag("LIVETAB") != null)
                                if (getActivity().getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())
                                    if (!GlobalConfig.IS_PLAYER_RESIZED)
                                        ((MainActivity) getActivity()).hideActionBar(true);
                            mArticleWebView.clearHistory();
                        }
                    } catch (NullPointerException e) {
                        mArticleWebView.clearHistory();

                    }
                } else {
                    Log.d(TAG, "onPageStarted: !url.equals(mHomePageUrl) || webBackForwardList.getSize() > 1 || !url.contains(\"news-portal.example\")");
                    // Other pages are recorded as current and get the web-style action bar.
                    mCurrentURL = url;
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).setupWebActionBar();
                        if (getActivity().getSupportFragmentManager().findFragmentByTag("LIVETAB") != null)
                            if (getActivity().getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())
                                if (!GlobalConfig.IS_PLAYER_RESIZED)
                                    ((MainActivity) getActivity()).hideActionBar(true);
                    }
                }
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "onPageFinished: ");
                super.onPageFinished(view, url);
                //Load the first interstitial ad
                if (EntryActivity.mInstance != null) {
                    // Runs only until EntryActivity reports the first ad as shown. After a 1000 ms
                    // delay the ad is shown on the UI thread, provided the fragment is still
                    // attached and the app is not in the background at that moment.
                    if (!EntryActivity.mInstance.hasShownFirstAd)
                        if (getView() != null)
                            getView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (getActivity() != null)
                                                    if (!(((MainActivity) getActivity()).isAppInBackGround)) {
                                                        EntryActivity.mInstance.showFirstInterstitial();
                                                    }
                                            }
                                        });
                                    }
                                }
                            }, 1000);
                }
                try {
                    finishRefreshing();
                    // A second, direct stop of the spinner, kept alongside finishRefreshing, which
                    // only posts the change.
                    if (swipeRefreshLayout != null)
                        if (swipeRefreshLayout.isRefreshing())
                            swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MainActivity.mInstance.showProgressDialog("", "Loading...", false, null);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.d(TAG, "onReceivedError: ");
                super.onReceivedError(view, request, error);
                try {
                    finishRefreshing();
                    if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
                        swipeRefreshLayout.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // The dialog appears only when the network is down, so errors while online
                    // only stop the spinner. One dialog instance is reused, and the isVisible test
                    // avoids showing it twice. Exceptions from a detached activity or a saved
                    // state are dropped.
                    if (!((MainActivity) getActivity()).isNetworkAvailable()) {
                        if (noInternetDialog == null)
                            noInternetDialog = new NoIntenertDialog();
                        noInternetDialog.setCancelable(false);
                        if (getActivity() != null)
                            if (!noInternetDialog.isVisible())
                                noInternetDialog.show(getActivity().getSupportFragmentManager(), "");
                    }
                } catch (NullPointerException | IllegalStateException e) {
                }
            }
        });

        mArticleWebView.getSettings().setLoadsImagesAutomatically(true);
        mArticleWebView.addJavascriptInterface(new WebAppInterface(getContext()), "Android");
        // Every touch expands the toolbar. Returning false lets the web view still receive the
        // events, so scrolling and taps keep working.
        mArticleWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MainActivity.mInstance.setToolbarExpanded(true);
                int action = event.getActionMasked();

                Log.d("SWIPING", "Action was : " + action);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = event.getX();
                        initialY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        rightSwipeTreatment(initialX, initialY, event);
                        break;
                    // A cancelled gesture is judged like a release, using its last position.
                    case MotionEvent.ACTION_CANCEL:
                        rightSwipeTreatment(initialX, initialY, event);
                        break;
                }
                return false;
            }
        });
        // Loads only when the view has no address yet. The deep link wins, and its "htmllink"
        // extra is removed so that it is not reused. Because mHomePageUrl is read again only after
        // this, the home load uses the value already held in the field.
        if (mArticleWebView.getUrl() == null) {
            if (MainActivity.intent != null && ArticleIDLink != null) {
                mArticleWebView.loadUrl(ArticleIDLink);

                Log.d(TAG, "onCreateView: ArticleIDLink: " + ArticleIDLink);
                MainActivity.mInstance.getIntent().removeExtra("htmllink");
            } else if (mArticleWebView.getUrl() == null) {
                mArticleWebView.loadUrl(mHomePageUrl);
            }
        }
        mHomePageUrl = ConfigParser.getmStiteMobile();
        return webHolder;
    }

    /**
     * Compares the release point with the down point. For example, down at (100, 200) and up at
     * (115, 230) gives 15 ≥ 10 and 30 ≤ 50, so the live tab is added at index 0. An up point at
     * (115, 260) drifts 60 and is ignored, and leftward motion gives a negative difference that
     * never passes.
     */
    private void rightSwipeTreatment(float initialX, float initialY, MotionEvent event) {
        float finalX = event.getX();
        float finalY = event.getY();
        float Ydiff = Math.abs(finalY - initialY);
        Log.d("SWIPING", "rightSwipeTreatment: initialX = " + initialX + ",  finalX = " + finalX + ", initialY = " + initialY + ",  finalY = " + finalY);
        if (finalX - initialX >= LEFT_SWIPE_MIN_TRESHOLD_X && Ydiff <= LEFT_SWIPE_MAX_TRESHOLD_Y) {
            Log.d("SWIPING", "Left to Right swipe performed: initialX = " + initialX + ",  finalX = " + finalX);
            MainActivity.mInstance.addLiveTab(0);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated: ");
        super.onViewCreated(view, savedInstanceState);
        // Pull-to-refresh reloads the current page, and the page callbacks stop the spinner again.
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getmArticleWebView().reload();
                }
            });
    }

    /**
     * Calls the page's helper to raise the font size; it needs the page to define castTimeHelper.
     */
    public void enlargeText() {
        Log.d(TAG, "enlargeText: ");
        mArticleWebView.loadUrl("javascript:castTimeHelper.changeFontSize(true)");
    }

    public void enSmallText() {
        Log.d(TAG, "enSmallText: ");
        mArticleWebView.loadUrl("javascript:castTimeHelper.changeFontSize(false)");
    }

    public void filterclicked() {
        Log.d(TAG, "filterclicked: ");
        mArticleWebView.loadUrl("javascript:castTimeHelper.toggleServiceFilter()");
    }

    public void navigateBack() {
        Log.d(TAG, "navigateBack: ");
        // After an external link, back goes to the home page once and the flag is reset; otherwise
        // the page handles back itself.
        if (externalLinkClicked) {
            navigateToHomePage();
            externalLinkClicked = false;
        } else
            mArticleWebView.loadUrl("javascript:castTimeHelper.navigateBack()");
    }

    public void navigateToHomePage() {
        Log.d(TAG, "navigateToHomePage: ");
        mArticleWebView.loadUrl("javascript:castTimeHelper.navigateToHomePage()");
    }

    public void loadNewUrl(String url) {
        Log.d(TAG, "loadNewUrl: ");
        if (mArticleWebView != null) {
            mArticleWebView.loadUrl(url);
        }
    }

    public static String getCurrentURL() {
        Log.d("ArticleTab", "getCurrentURL: ");
        return mCurrentURL;
    }

    public static String getCurrentMobileURL(String id) {
        Log.d("ArticleTab", "getCurrentMobileURL: ");
        return "http://mobileapp.news-portal.example/Article/";
    }

    /**
     * The isRefreshing test runs on the calling thread, and the change is posted through
     * MainActivity's runOnUiThread.
     */
    public void finishRefreshing() {
        Log.d(TAG, "finishRefreshing: ");
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            MainActivity.mInstance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState: ");
        // Keeps the bundle reference in MainActivity so that onStop can later write the web view's
        // state into the same bundle. Before the view exists, the NullPointerException is dropped.
        MainActivity.mSavedInstance = outState;
        try {
            mArticleWebView.saveState(MainActivity.mSavedInstance);
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        try {
            // While the all-shows fragment is added, the return leaves onResume at once, so the
            // action bar, analytics hit and dialog dismissal below are all skipped.
            if (getActivity().getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT") != null
                    && getActivity().getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT").isAdded())
                return;

            if (WebAppInterface.IS_ARTICLE)
                MainActivity.mInstance.setupWebActionBar();
            else
                MainActivity.mInstance.setupActionBar();
        } catch (Exception e) {

        }

        // Sends one screen-view hit to the tracker on each resume.
        MainActivity.getmTracker().setScreenName("News screen active");
        MainActivity.getmTracker().send(new HitBuilders.ScreenViewBuilder().build());
        if (noInternetDialog != null)
            if (noInternetDialog.isAdded()) {
                // Closes the no-internet dialog once the network is back, allowing state loss
                // because this can run after the state has been saved.
                if (((MainActivity) getActivity()).isNetworkAvailable())
                    noInternetDialog.dismissAllowingStateLoss();
            }

    }

    public static void setmCurrentURL(String mCurrentURL) {
        Log.d("ArticleTab", "setmCurrentURL: " + mCurrentURL);
        ArticleTab.mCurrentURL = mCurrentURL;
    }
}
