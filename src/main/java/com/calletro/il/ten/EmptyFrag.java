package com.calletro.il.ten;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Content of every tab of MainActivity's tab host. The real content lives in the view pager, so
 * the tab host only draws the indicators. The tab host creates it by class, hence the public
 * no-arg constructor.
 */
public class EmptyFrag extends Fragment {

    public EmptyFrag() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }
}
