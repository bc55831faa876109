package com.calletro.il.ten.fragments;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.calletro.il.ten.Adapters.ShowPageAdapter;
import com.calletro.il.ten.MainActivity;
import com.calletro.il.ten.R;
import com.calletro.il.ten.Utils.ConfigParser;
import com.calletro.il.ten.Utils.ConnectionManager;
import com.calletro.il.ten.Utils.GlobalConfig;
import com.google.android.gms.analytics.HitBuilders;

import org.json.JSONArray;

/**
 * Show page for the program in GlobalConfig.PROGRAM_ID. It fetches a JSON array and fills a
 * vertical list that cannot scroll itself. The list and adapter are static, so the most recently
 * created view owns them.
 */
public class ShowPageFragment extends Fragment {

    private final String TAG = getClass().getSimpleName();

    /**
     * ConfigParser is read once, when the fragment object is constructed. The program id is
     * appended later, for each request.
     */
    private final String URL = ConfigParser.getmShowPageUrlFiltered();
    public static String mImagePath;
    public static RecyclerView mShowMainRecyclerView;

    /**
     * This is static so getCurrentTabName can reach it without an instance. It stays null until
     * the first successful response.
     */
    private static ShowPageAdapter showPageAdapter;

    /** This page's own adapter, set again on the list when the view is made again from the back stack. */
    private ShowPageAdapter mPageAdapter;

    /** Set when a failed request finds the state saved: the page is left when it resumes. */
    private boolean mLeaveOnResume;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MainActivity.mInstance.setupToolbarWithBackOption(false);
        try {
            MainActivity.mInstance.hideADView(true);
        } catch (NullPointerException npe) {

        }

        final String TAGID = MainActivity.SEASON_ID;

        // The request starts before any view exists. The response handler therefore has to check
        // getView() itself.
        makeRequest();
    }

    private void makeRequest() {
        // PROGRAM_ID is read at request time, so the value current when onCreate runs is the one
        // used.
        String fullURL = URL + GlobalConfig.PROGRAM_ID;
        JsonArrayRequest jsonRequest = new JsonArrayRequest(fullURL, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                // A response that arrives with no view attached is dropped. The progress dialog
                // call below is skipped in that case too.
                if(getView() != null) {
                    // Row sizing uses the fragment view's height as measured when the response
                    // arrives.
                    showPageAdapter = mPageAdapter = new ShowPageAdapter(getContext(), response, getView().getHeight());
                    // If an adapter is already attached, it is only notified. The newly built
                    // adapter goes into showPageAdapter but is not attached.
                    if (mShowMainRecyclerView.getAdapter() != null)
                        mShowMainRecyclerView.getAdapter().notifyDataSetChanged();
                    else
                        mShowMainRecyclerView.setAdapter(showPageAdapter);

                    //Cancel progress
                    ((GlobalConfig)getActivity()).showProgressDialog("לעמוד התוכנית","Loading...",false,null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the user is told, progress is hidden and the page is popped. A page the
                // user has already left has nothing to do.
                if (!isAdded()) return;
                Toast.makeText(getContext(), "Error Loading Show Page, Please try again later "+error.toString(), Toast.LENGTH_LONG).show();

                //Cancel progress
                ((GlobalConfig)getActivity()).showProgressDialog("לעמוד התוכנית","Loading...",false,null);

                // After the state is saved a pop throws; the page is then left when it resumes.
                if (getActivity().getSupportFragmentManager().isStateSaved()) {
                    mLeaveOnResume = true;
                } else if (getActivity().getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT") != null && getActivity().getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT").isAdded()) {
                    // This pops synchronously, so this fragment's view may already be gone by the
                    // next step. A null getView() then throws, and the catch below handles it.
                    getActivity().getSupportFragmentManager().popBackStackImmediate();

                    // we want to reset the tab layout

                    try {
                        // Hides the VOD button and tab widget 200 ms after the pop. The try covers
                        // only the posting, not run().
                        getView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.mInstance.mActionBar.getCustomView().findViewById(R.id.appbar_vod_btn).setVisibility(View.GONE);
                                MainActivity.mInstance.mFragmentTabHost.getTabWidget().setVisibility(View.GONE);
                            }
                        }, 200);
                    } catch (NullPointerException npe) {
                        npe.printStackTrace();
                    }

                } else {
                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                }
            }
        });
        ConnectionManager.getInstance (getContext ()).addToRequestQueue (jsonRequest);
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // && binds tighter than ||, so this reads (msm && !fullscreen) || (angler && !fullscreen).
        // Before the first response there is no adapter to refresh.
        if (showPageAdapter != null && (android.os.Build.BOARD.contains("msm") && !GlobalConfig.IS_FULLSCREEN || android.os.Build.BOARD.contains("angler") && !GlobalConfig.IS_FULLSCREEN)) {
        showPageAdapter.refreshRecyclerView();
     }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes what onCreate and onViewCreated changed: the ad view is shown again and the tab
        // indicator is re-enabled.
        MainActivity.mInstance.hideADView(false);
        ((MainActivity)getActivity()).setTabIndicatorEnabled(true);
        // The action bar is rebuilt only when ALLSHOWSFRAGMENT is not showing. Otherwise that
        // fragment's setup is kept.
        if(!(getActivity().getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT") != null &&
                getActivity().getSupportFragmentManager().findFragmentByTag("ALLSHOWSFRAGMENT").isAdded()))
            MainActivity.mInstance.setupActionBar();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // With a null parent, the layout_* attributes on the XML root are not applied.
        FrameLayout mSeasonListContent = (FrameLayout) inflater.inflate(R.layout.show_page_layout, null);
        mShowMainRecyclerView = (RecyclerView) mSeasonListContent.findViewById(R.id.show_page_main_recyclerview);
        mShowMainRecyclerView.setItemViewCacheSize(1);
        mShowMainRecyclerView.setDrawingCacheEnabled(true);
        mShowMainRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        mShowMainRecyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                // Vertical scrolling is turned off for this list, so its rows do not scroll by
                // touch.
                return false;
            }
        };
        mShowMainRecyclerView.setLayoutManager(layoutManager);
        if (mPageAdapter != null)
            mShowMainRecyclerView.setAdapter(showPageAdapter = mPageAdapter);

        MainActivity.mInstance.setToolbarExpanded(true);

        return mSeasonListContent;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity)getActivity()).setTabIndicatorEnabled(false);

        // Setting screen name for GA
        MainActivity.getmTracker().setScreenName("Show Program Screen");
        // A screen-view hit is sent each time the view is created, including on return from the
        // back stack.
        MainActivity.getmTracker().send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mLeaveOnResume) {
            getActivity().getSupportFragmentManager().popBackStack();
            return;
        }

        // Checking to see if we need to force toolbar stay collapsed
        if((getActivity().getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && getActivity().getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded() && !GlobalConfig.IS_PLAYER_RESIZED) ||
                (getActivity().getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && getActivity().getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded() && !GlobalConfig.IS_PLAYER_RESIZED)) {
            ((MainActivity) getActivity()).hideActionBar(true);
            try {
                // With the action bar hidden, the VOD button and tabs are also hidden 100 ms
                // later. A null view throws here and is caught below.
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.mInstance.mActionBar.getCustomView().findViewById(R.id.appbar_vod_btn).setVisibility(View.GONE);
                        MainActivity.mInstance.mFragmentTabHost.getTabWidget().setVisibility(View.GONE);
                    }
                }, 100);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        } else {
            ((MainActivity) getActivity()).hideActionBar(false);

            // After we expand the toolbar we want to show the views
            // We post with delay to keep time between the toolbar animation and the adding of the views
            try {
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A page back from the back stack finds the bar that was set when the page
                        // over it closed; it takes its own bar again.
                        if (MainActivity.mInstance.mActionBar.getCustomView().findViewById(R.id.appbar_vod_btn) == null)
                            MainActivity.mInstance.setupToolbarWithBackOption(false);
                        MainActivity.mInstance.mActionBar.getCustomView().findViewById(R.id.appbar_vod_btn).setVisibility(View.VISIBLE);
                        // Only the tab host is null-checked.
                        if (MainActivity.mInstance.mFragmentTabHost != null)
                            MainActivity.mInstance.mFragmentTabHost.getTabWidget().setVisibility(View.VISIBLE);
                    }
                }, 100);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
    }


    public static String getCurrentTabName() {
        try {
            // The name is looked up by the selected tab position. A null adapter before the first
            // response, or an index outside tabNames, returns the fallback text.
            return showPageAdapter.tabNames.get(showPageAdapter.mSeasonTabLayout.getSelectedTabPosition());
        } catch (Exception e) {
            e.printStackTrace();
            return "Program name unavailable";
        }
    }
}
