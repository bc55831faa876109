// Stand-in for the Cast SDK's com.google.android.gms.cast.framework.media.CastMediaOptions and its
// Builder, as the app's CastOptionsProvider builds them.
package com.google.android.gms.cast.framework.media;

/**
 * Only stores the values; the Cast SDK uses them for its notification and expanded controls.
 */
public class CastMediaOptions {
    private NotificationOptions mNotificationOptions;
    private String mExpandedControllerActivityClassName;

    public static class Builder {
        private final CastMediaOptions mOptions = new CastMediaOptions();

        public Builder setNotificationOptions(NotificationOptions notificationOptions) {
            mOptions.mNotificationOptions = notificationOptions;
            return this;
        }

        public Builder setExpandedControllerActivityClassName(String className) {
            mOptions.mExpandedControllerActivityClassName = className;
            return this;
        }

        public CastMediaOptions build() {
            return mOptions;
        }
    }
}
