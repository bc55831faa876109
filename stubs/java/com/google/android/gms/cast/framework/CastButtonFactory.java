// Stand-in for the Cast SDK's com.google.android.gms.cast.framework.CastButtonFactory: ties a
// MediaRouteButton to the CastContext (the button then connects the stand-in Cast device).
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;

public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton mediaRouteButton) {
        CastContext.getSharedInstance(context);
    }
}
