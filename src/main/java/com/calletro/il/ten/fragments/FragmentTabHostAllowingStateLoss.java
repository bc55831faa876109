package com.calletro.il.ten.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A FragmentTabHost whose tab changes commit with commitAllowingStateLoss, so a tab change after
 * the activity saved its state does not throw. The first tab's fragment is still added by
 * FragmentTabHost itself when the host is attached to the window.
 */
public class FragmentTabHostAllowingStateLoss extends FragmentTabHost {

    private final List<TabEntry> mTabEntries = new ArrayList<>();
    private Context mTabContext;
    private FragmentManager mFragmentManager;
    private int mContainerId;
    private OnTabChangeListener mOnTabChangeListener;

    public FragmentTabHostAllowingStateLoss(Context context) {
        super(context);
    }

    public FragmentTabHostAllowingStateLoss(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup(context, manager, containerId);
        mTabContext = context;
        mFragmentManager = manager;
        mContainerId = containerId;
    }

    @Override
    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        super.addTab(tabSpec, clss, args);
        mTabEntries.add(new TabEntry(tabSpec.getTag(), clss, args));
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener listener) {
        mOnTabChangeListener = listener;
    }

    /**
     * Detaches the other tabs' fragments and attaches (or creates) the selected one. Before the
     * host is attached nothing is done here; FragmentTabHost adds the current tab then.
     */
    @Override
    public void onTabChanged(String tabId) {
        if (mFragmentManager != null && ViewCompat.isAttachedToWindow(this)) {
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            for (TabEntry entry : mTabEntries) {
                if (entry.fragment == null) {
                    entry.fragment = mFragmentManager.findFragmentByTag(entry.tag);
                }
                if (entry.tag.equals(tabId)) {
                    if (entry.fragment == null) {
                        entry.fragment = Fragment.instantiate(mTabContext, entry.clss.getName(), entry.args);
                        ft.add(mContainerId, entry.fragment, entry.tag);
                    } else {
                        ft.attach(entry.fragment);
                    }
                } else if (entry.fragment != null) {
                    ft.detach(entry.fragment);
                }
            }
            ft.commitAllowingStateLoss();
        }
        if (mOnTabChangeListener != null) {
            mOnTabChangeListener.onTabChanged(tabId);
        }
    }

    private static final class TabEntry {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        Fragment fragment;

        TabEntry(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }
}
