package com.calletro.il.ten;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

/**
 * The Cast expanded controls screen, named by CastOptionsProvider (notification and media
 * options) and opened by SessionManagerListenerImpl when a session starts.
 */
public class ExpandedControlsActivity extends ExpandedControllerActivity {
}
