package com.calletro.il.ten.testing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's own TabHost shadow, which never puts the tab indicators into the
 * TabWidget, with one that runs the real TabHost code (the main screen reads its indicators).
 */
@Implements(TabHost.class)
public class CallThroughTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class CallThroughTabSpec {
    }
}
