/*
 * Shows a promotion panel with four buttons: all shows, live, a specific show and close. Each
 * handler calls a method on the static MainActivity.mInstance and then dismissME, which pops the
 * activity's back stack. The panel must therefore have been added with addToBackStack for the pop
 * to remove it.
 */
package com.calletro.il.ten.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calletro.il.ten.MainActivity;
import com.calletro.il.ten.R;

public class PromotedFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout promotionLayout = (LinearLayout) inflater.inflate(R.layout.promotion_layout,null);
        promotionLayout.findViewById(R.id.promo_allshow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action starts before the pop; popBackStack is asynchronous, so the panel is
                // removed on a later pass of the fragment manager.
                MainActivity.mInstance.startAllShowsActivity(0);
                dismissME();
            }
        });

        promotionLayout.findViewById(R.id.promo_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissME();
            }
        });

        promotionLayout.findViewById(R.id.promo_live).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.mInstance.addLiveTab(500);
                dismissME();
            }
        });

        promotionLayout.findViewById(R.id.promo_toshow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.mInstance.addToshowFragment("117",false);
                dismissME();
            }
        });
        return promotionLayout;
    }

    private void dismissME(){
      // If the back stack is empty, popBackStack does nothing and the panel stays on screen.
      MainActivity.mInstance.getSupportFragmentManager().popBackStack();
    }



}
