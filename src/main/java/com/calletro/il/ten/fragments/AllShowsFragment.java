/*
 * Shows all programs grouped by genre, with one tab per genre. onCreate copies genre names and ids
 * from MainActivity.mGenreArray. onCreateView builds the tabs, loads genre "1", and reloads the
 * list with the tab's id whenever a tab is selected. Each program response becomes a new
 * AllShowsAdapter, wrapped with an empty footer when an ad is loaded. The lifecycle callbacks keep
 * MainActivity.ALL_SHOWS_IS_ON and the activity's toolbar in step with whether this screen is
 * showing, and onStart restores the last selected tab.
 */
package com.calletro.il.ten.fragments;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.calletro.il.ten.Adapters.AllShowsAdapter;
import com.calletro.il.ten.EntryActivity;
import com.calletro.il.ten.MainActivity;
import com.calletro.il.ten.R;
import com.calletro.il.ten.Utils.ConfigParser;
import com.calletro.il.ten.Utils.ConnectionManager;
import com.calletro.il.ten.Utils.GlobalConfig;
import com.eyeem.recyclerviewtools.adapter.WrapAdapter;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllShowsFragment extends Fragment {

    public static AllShowsFragment mInstance;
    /**
     * Read once, when the instance is constructed; each request appends a genre id to it.
     */
    private final String mProgramURl = ConfigParser.getmAllProgramsFiltered();
    private String completeURL;
    private RecyclerView mAllShowsRecycler;
    private AllShowsAdapter allShowsAdapter;
    private TabLayout tabLayout;
    private final ArrayList<String> mGenreNames = new ArrayList<>();
    private final ArrayList<String> mGenreIDs = new ArrayList<>();
    /**
     * Position of the last selected tab; it is restored in onStart and reset to 0 in onDestroy.
     */
    private int currentTabIndex = 0;

    private final String TAG = getClass().getSimpleName();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        try {
            // An interstitial is requested only when neither the VODRELATED nor the LIVETAB
            // fragment is added; any error is logged and the view is still built.
            if (((getActivity().getSupportFragmentManager().findFragmentByTag("VODRELATED") != null &&
                    getActivity().getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded()) == false)&& (getActivity().getSupportFragmentManager().findFragmentByTag("LIVETAB") != null &&
                    getActivity().getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded()) == false) {
                    EntryActivity.mInstance.requestNewInterstitial();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        LinearLayout mContentView = (LinearLayout) inflater.inflate(R.layout.all_shows_base_fragment, null);

        MainActivity.mInstance.setupToolbarWithBackOption(true);
        mAllShowsRecycler = (RecyclerView) mContentView.findViewById(R.id.all_shows_recycler);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());

        //noinspection ConstantConditions
        tabLayout = (TabLayout) mContentView.findViewById(R.id.allshows_tab);

        MainActivity.getmTracker().setScreenName("All Shows Screen");
        MainActivity.getmTracker().send(new HitBuilders.ScreenViewBuilder().build());

        // Assumes mGenreArray has not changed since onCreate and that every item parsed, so that
        // its length matches mGenreNames and mGenreIDs.
        for (int i = 0; i < MainActivity.mGenreArray.length(); i++) {
            // The genre id is kept as the tab's tag and becomes the request parameter when the tab
            // is selected.
            tabLayout.addTab(tabLayout.newTab().setTag(mGenreIDs.get(i)).setText(mGenreNames.get(i)));

            try {
                // the tab's title is the second child of its view
                LinearLayout vg = (LinearLayout) tabLayout.getChildAt(0);
                // Child 0 of the TabLayout holds the tab views, and child i is the tab just added;
                // any failure is ignored and leaves the default font.
                LinearLayout vgTab = (LinearLayout) vg.getChildAt(i);
                ((TextView) vgTab.getChildAt(1)).setTypeface(Typeface.createFromAsset(MainActivity.mInstance.getBaseContext().getAssets(),
                        "fonts/oedooproregular.otf"));
            } catch (Exception e) {
            }
        }

        mAllShowsRecycler.setLayoutManager(mLayoutManager);

        // The listener is attached after the tabs exist, so the automatic selection of the first
        // tab sends no request; the first list is loaded directly with genre id "1".
        makeProgramRequest("1");

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Saved so that onStart can reselect this tab.
                currentTabIndex = tab.getPosition();
                makeProgramRequest(String.valueOf(tab.getTag()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        return mContentView;
    }

    public void setCurrentTabIndex(int currentTabIndex){
        this.currentTabIndex = currentTabIndex;
    }

    private void makeProgramRequest(String _GenreID) {

        // The base URL must end where a genre id is expected. For genre "3", the request is the
        // base followed by "3&%24orderby=TVSerieSort%20asc", the encoded form of
        // "$orderby=TVSerieSort asc".
        JsonArrayRequest mProgramRequest = new JsonArrayRequest(mProgramURl + _GenreID + "&%24orderby=TVSerieSort%20asc",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.i(getClass().getSimpleName(), "Program response " + response);
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                if (i == 0) {
                                    completeURL = "?%24filter=IsMain%20and%20ProgramId%20eq%20" + response.getJSONObject(i).getString("Id") + "%20or%20";
                                }
                                completeURL = completeURL + "IsMain%20and%20ProgramId%20eq%20" + response.getJSONObject(i).getString("Id") + "%20or%20";

                                if (i == response.length() - 1) {
                                    completeURL = completeURL + "IsMain%20and%20ProgramId%20eq%20" + response.getJSONObject(i).getString("Id");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Volley delivers the response on the main thread, where the whole array
                        // is handed to a new adapter.
                        makeShowsRequest(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error, only a log line is written and the list keeps its current
                        // adapter.
                        Log.i(getClass().getSimpleName(), "Error " + error);
                    }
                });

        ConnectionManager.getInstance(getContext()).addToRequestQueue(mProgramRequest);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ALL_SHOWS_IS_ON is set true here and in onResume, and false in onStop and onDestroy.
        MainActivity.ALL_SHOWS_IS_ON = true;

        JSONArray mGenreResponse = MainActivity.mGenreArray;

        // An item that fails to parse is logged and skipped.
        for (int i = 0; i < mGenreResponse.length(); i++) {
            try {
                JSONObject mItem = mGenreResponse.getJSONObject(i);
                mGenreNames.add(mItem.getString("GenreName"));
                mGenreIDs.add(mItem.getString("Id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When MainActivity reports a loaded ad, the adapter is wrapped in a new WrapAdapter with an
     * empty footer row after the last show. Otherwise, the plain adapter is set only if it is not
     * already attached, so an unchanged list is not reset. The cache size equals the item count,
     * so every row stays cached, and any failure is logged.
     */
    public void updateAdapterToAdVIew() throws NullPointerException {
        try {
            if (MainActivity.mInstance.mIsAdLoaded) {
                com.eyeem.recyclerviewtools.adapter.WrapAdapter mWrapAdapter = new WrapAdapter(allShowsAdapter);
                View mFooterEmpty = View.inflate(getContext(), R.layout.emptyview_screenwidthx50, null);
                //noinspection ConstantConditions
                mWrapAdapter.addFooter(mFooterEmpty);
                mAllShowsRecycler.setAdapter(mWrapAdapter);
                mAllShowsRecycler.setItemViewCacheSize(mWrapAdapter.getItemCount());
            } else if (mAllShowsRecycler.getAdapter() != allShowsAdapter) {
                mAllShowsRecycler.setAdapter(allShowsAdapter);
                mAllShowsRecycler.setItemViewCacheSize(allShowsAdapter.getItemCount());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        String boardName = Build.BOARD;
        Log.i(TAG, "Chipset: " + boardName);

        // Reads as "not fullscreen, and the board name contains msm or angler". On such boards the
        // plain adapter is set again after 100 ms, which drops any ad footer.
        if (!GlobalConfig.IS_FULLSCREEN && boardName.contains("msm") || !GlobalConfig.IS_FULLSCREEN && boardName.contains("angler")) {
            mAllShowsRecycler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAllShowsRecycler.setAdapter(allShowsAdapter);
                }
            }, 100);
        }
    }

    private void makeShowsRequest(JSONArray response) {

        // If showing the dialog throws a NullPointerException, the dialog stays null and the
        // dismiss below is skipped.
        ProgressDialog _mProgressDialog = null;
        try {
            _mProgressDialog = ProgressDialog.show(getContext(), "", "Loading...", true, false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Replaces the previous adapter on each response.
        allShowsAdapter = new AllShowsAdapter(getContext(), response);
        updateAdapterToAdVIew();

        MainActivity.mInstance.showProgressDialog("", "", false, null);
        if (_mProgressDialog != null) {
            _mProgressDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainActivity.ALL_SHOWS_IS_ON = false;
        if (MainActivity.mInstance.mFragmentTabHost.getCurrentTab() == 1) {
            MainActivity.mInstance.setupActionBar();
        } else {
            MainActivity.mInstance.setupActionBar();
        }
        currentTabIndex = 0;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Selecting the saved tab fires onTabSelected and reloads that genre, while reselecting
        // the tab already selected only reaches the empty onTabReselected. The index is checked
        // against the genre count first.
        if (tabLayout != null && tabLayout.getChildCount() > 0) {
            if (currentTabIndex < mGenreIDs.size()) {
                tabLayout.getTabAt(currentTabIndex).select();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        MainActivity.ALL_SHOWS_IS_ON = true;
        // Hiding the VOD button and the tab bar waits 100 ms, while the back-option toolbar is set
        // at once.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.mInstance.mActionBar.getCustomView().findViewById(R.id.appbar_vod_btn) != null) {
                    MainActivity.mInstance.mActionBar.getCustomView().findViewById(R.id.appbar_vod_btn).setVisibility(View.GONE);
                }
                MainActivity.mInstance.mFragmentTabHost.getTabWidget().setVisibility(View.GONE);
            }
        }, 100);

        MainActivity.mInstance.setupToolbarWithBackOption(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen restores the default action bar.
        MainActivity.ALL_SHOWS_IS_ON = false;
        if (MainActivity.mInstance.mFragmentTabHost.getCurrentTab() == 1) {
            MainActivity.mInstance.setupActionBar();
        } else {
            MainActivity.mInstance.setupActionBar();
        }
    }
}
