package com.calletro.il.ten.CustomViews;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The news tab's web view. MainActivity pauses it (by reflection) when the tab is left and
 * resumes it when the tab is shown again; if it was paused for longer than REFRESH_AFTER_MS the
 * page reloads itself on resume.
 */
public class SelfRefreshingWebView extends WebView {

    private static final long REFRESH_AFTER_MS = 5 * 60 * 1000;

    private long mPausedAt;

    public SelfRefreshingWebView(Context context) {
        super(context);
    }

    public SelfRefreshingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelfRefreshingWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onPause() {
        super.onPause();
        mPausedAt = SystemClock.elapsedRealtime();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPausedAt != 0 && SystemClock.elapsedRealtime() - mPausedAt > REFRESH_AFTER_MS && getUrl() != null) {
            reload();
        }
        mPausedAt = 0;
    }
}
