package com.calletro.il.ten.Utils;

import android.support.multidex.MultiDexApplication;

import com.calletro.il.ten.MainActivity;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Application subclass that holds the analytics trackers. It extends MultiDexApplication so
 * multidex is installed at startup.
 */
public class AnalyticsApplication extends MultiDexApplication {

	private Tracker mTracker;
	private Tracker mUncauthExcheptionTracker;

	/**
	 * Gets the default Tracker for this Application.
	 *
	 * @return tracker
	 */
	public synchronized Tracker getDefaultTracker() {
		// Both trackers are created together on the first call and reused afterward. The method is
		// synchronized so two concurrent first calls cannot each create a pair.
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker("YOUR_GA_TRACKING_ID");
			mUncauthExcheptionTracker = analytics.newTracker("YOUR_GA_TRACKING_ID");
		}
		// To enable automated exception tracking, pass the Activity.
		Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(
				mUncauthExcheptionTracker, // Currently used Tracker.
				Thread.getDefaultUncaughtExceptionHandler(), // Current default
																// uncaught
																// exception
																// handler.
				MainActivity.mInstance); // Context of the application.

		// Make myHandler the new default uncaught exception handler.
		Thread.setDefaultUncaughtExceptionHandler(myHandler);

		return mTracker;
	}
}
