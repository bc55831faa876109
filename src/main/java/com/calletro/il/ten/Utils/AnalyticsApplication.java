package com.calletro.il.ten.Utils;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.support.multidex.MultiDexApplication;

import com.calletro.il.ten.Services.NetworkChangeReceiver;
import com.calletro.il.ten.Services.PowerSaveModeReceiver;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Application subclass that holds the analytics trackers. It extends MultiDexApplication so
 * multidex is installed at startup.
 */
public class AnalyticsApplication extends MultiDexApplication {

	private Tracker mTracker;
	private Tracker mUncaughtExceptionTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		// Battery saver and connectivity changes are sent only to receivers registered at run time.
		registerReceiver(new PowerSaveModeReceiver(), new IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
		registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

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
			mUncaughtExceptionTracker = analytics.newTracker("YOUR_GA_TRACKING_ID");
			// Automated exception tracking, set up once with the trackers.
			Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(
					mUncaughtExceptionTracker, // Currently used Tracker.
					Thread.getDefaultUncaughtExceptionHandler(), // Current default
																	// uncaught
																	// exception
																	// handler.
					this); // Context of the application.

			// Make myHandler the new default uncaught exception handler.
			Thread.setDefaultUncaughtExceptionHandler(myHandler);
		}

		return mTracker;
	}
}
