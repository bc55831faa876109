/*
 * Adds and removes Android child views, logging instead of throwing when a container is null or a
 * call fails.
 */
package net.ixvino.artisdk.impl.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {
    private static final String TAG = "l";

    public static void removeView(View v, ViewGroup container) {
        try {
            if(container != null) {
                container.removeView(v);
            } else {
                Logger.error(TAG, "Container is NULL => Cannot remove view!");
            }
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        }
    }

    /**
     * With forceOverride, a view that already has a parent is detached first, so a view already in
     * this container ends up as its last child. Without forceOverride, a view with a parent stays
     * where it is, and a view without one is still added.
     */
    public static void addView(View v, ViewGroup container, boolean forceOverride) {
        try {
            if(container != null) {
                if (v.getParent() != null && forceOverride) {
                    ViewUtils.removeView(v, (ViewGroup) v.getParent());
                } else if (!forceOverride) {
                    Logger.error(TAG, "ChildView has already parent => Cannot add view!");
                }

                if (v.getParent() == null) {
                    container.addView(v);
                }
            } else {
                Logger.error(TAG, "Container is NULL => Cannot add view!");
            }
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        }
    }

    /**
     * Remove all views from container
     */
    public static void removeAllViews(ViewGroup container) {
        try {
            if (container != null && container.getChildCount() > 0) {
                container.removeAllViews();
            }
        } catch (Exception e) {
            Logger.error(TAG, "", e);
        }
    }
}
