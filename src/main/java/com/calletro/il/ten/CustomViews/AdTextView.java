package com.calletro.il.ten.CustomViews;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The "advertisement" label put over the live player during an ad break announced on the live
 * socket. It is created in code with only a context, so it sets its own text and look.
 */
public class AdTextView extends TextView {

    public AdTextView(Context context) {
        super(context);
        // "פרסומת" (advertisement)
        setText("\u05e4\u05e8\u05e1\u05d5\u05de\u05ea");
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setBackgroundColor(Color.BLACK);
        setGravity(Gravity.CENTER);
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));
        setPadding(2 * padding, padding, 2 * padding, padding);
    }
}
