/*
 * Lists series fetched as a JSON array in a vertical RecyclerView whose layout manager lays out
 * extra space beyond the visible area. Each onCreateView sends a new request and builds a new
 * list. The response is kept in mJsonArray and, when a view exists, passed to
 * updateAdapterToAdVIew, which builds an adapter with or without an ad footer. The static
 * mInstance lets other code reach the latest created instance. The fragment is retained across
 * configuration changes, so the fetched array outlives activity recreation.
 */
package com.calletro.il.ten.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.calletro.il.ten.Adapters.VodTabAdapter;
import com.calletro.il.ten.MainActivity;
import com.calletro.il.ten.R;
import com.calletro.il.ten.Utils.ConfigParser;
import com.calletro.il.ten.Utils.ConnectionManager;
import com.calletro.il.ten.Utils.GlobalConfig;
import com.eyeem.recyclerviewtools.adapter.WrapAdapter;
import com.google.android.gms.analytics.HitBuilders;

import org.json.JSONArray;

public class VodTab extends Fragment {

    /**
     * Set in onCreate, so it points at the most recently created instance.
     */
    public static VodTab mInstance;
    private final String TAG = getClass().getSimpleName();
    private RecyclerView recyclerView;

    private final String URL =  ConfigParser.getmSeries();

    /**
     * Stays null until the first successful response. Until then updateAdapterToAdVIew does
     * nothing.
     */
    private JSONArray mJsonArray;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mInstance = this;
        // For a retained fragment onCreate is not called again when the activity is recreated, so
        // mInstance and mJsonArray carry over.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The request is sent on every view creation. A response that finds no view only stores
        // the array and sets no adapter.
        makeRequest();

        FrameLayout tabContent = (FrameLayout) getActivity().findViewById(R.id.real_tab_content);
        recyclerView = (RecyclerView) inflater.inflate(R.layout.tab_vod, null);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        recyclerView.setHasFixedSize(true);
        Integer top = recyclerView.getScrollY();

        ((MainActivity) getActivity()).setupActionBar();

        // Lays out 600 pixels beyond the screen by default, so rows just off-screen are built
        // ahead of scrolling.
        VodLayoutMenager vodLayoutMenager = new VodLayoutMenager(getContext());

        recyclerView.setLayoutManager(vodLayoutMenager);
        recyclerView.getLayoutParams();

                return recyclerView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }




    @Override
    public void onResume() {
        super.onResume();

        // This block runs only when an ALLSHOWSFRAGMENT exists in the manager but is not currently
        // added.
        if (getActivity().getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT") != null &&
                !getActivity().getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT").isAdded()) {
            // Setting tracker screen name
            MainActivity.getmTracker().setScreenName("HaNitzpim screen active");
            MainActivity.getmTracker().send(new HitBuilders.ScreenViewBuilder().build());
            recyclerView.invalidate();

            // Checking to see if we need to force toolbar stay collapsed
            if ((getActivity().getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && getActivity().getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded() && !GlobalConfig.IS_PLAYER_RESIZED) ||
                    (getActivity().getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && getActivity().getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded() && !GlobalConfig.IS_PLAYER_RESIZED)) {
                ((MainActivity) getActivity()).hideActionBar(true);
            } else {
                if(!GlobalConfig.IS_FULLSCREEN) {
                    ((MainActivity) getActivity()).hideActionBar(false);
                } else {
                    // In fullscreen the action bar is left as it is and the log line below is
                    // skipped.
                    return;
                }
            }


            Log.i(TAG, "Setting screen name: Launch App");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * A LinearLayoutManager with a fixed amount of extra layout space, used to pre-build rows
     * outside the viewport.
     */
    public static class VodLayoutMenager extends LinearLayoutManager {

        private static final int DEFAULT_EXTRA_LAYOUT_SPACE = 600;
        /**
         * -1 marks the value as unset, and any value of 0 or below falls back to the default.
         */
        private int extraLayoutSpace = -1;
        private Context mContext;

        public VodLayoutMenager(Context context) {
            super(context);
            this.mContext = context;
        }

        public VodLayoutMenager(Context context, int orientation, boolean reverseLayout, int extraLayoutSpace) {
            super(context, orientation, reverseLayout);
            this.extraLayoutSpace = extraLayoutSpace;
        }

        public VodLayoutMenager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int extraLayoutSpace) {
            super(context, attrs, defStyleAttr, defStyleRes);
            this.extraLayoutSpace = extraLayoutSpace;
        }

        public void setExtraLayoutSpace(int extraLayoutSpace) {
            this.extraLayoutSpace = extraLayoutSpace;
        }

        @Override
        protected int getExtraLayoutSpace(RecyclerView.State state) {
            // For example, setExtraLayoutSpace(1200) yields 1200, while 0 or -1 yields 600.
            if(extraLayoutSpace > 0) {
                return extraLayoutSpace;
            }
            return DEFAULT_EXTRA_LAYOUT_SPACE;

        }
    }

    /**
     * Builds a new adapter from the stored array, sized to the current view height. With a footer,
     * the adapter is wrapped with an empty view; otherwise the plain adapter is set.
     */
    public void updateAdapterToAdVIew(boolean withAdFooter) throws NullPointerException {

        // Before the series arrives there is nothing to show (a banner result can come first).
        if (mJsonArray == null) {
            return;
        }
        try {
            VodTabAdapter vodAdapter = new VodTabAdapter(getContext(), mJsonArray, getView().getHeight());


            if (withAdFooter) {
                // The footer is an empty view inflated from a layout, which leaves room at the end
                // of the list.
                WrapAdapter wrapAdapter = new WrapAdapter(vodAdapter);
                wrapAdapter.addFooter(View.inflate(getContext(), R.layout.emptyview_screenwidthx50, null));
                recyclerView.setAdapter(wrapAdapter);

            } else if (recyclerView.getAdapter() != vodAdapter) {
                recyclerView.setAdapter(vodAdapter);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void makeRequest() {
        JsonArrayRequest jsonRequest = new JsonArrayRequest(URL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // The array is stored before the view check, so a later call to
                // updateAdapterToAdVIew can still build the list.
                mJsonArray = response;
                if(getView() != null) {
                    updateAdapterToAdVIew(true);

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        ConnectionManager.getInstance (getActivity()).addToRequestQueue (jsonRequest);
    }

    public JSONArray getmJsonArray() {
return mJsonArray;
    }

    public void invalidateVODFeed() {
        // Only asks the list to redraw; no data is fetched again.
        recyclerView.invalidate();
    }
}
