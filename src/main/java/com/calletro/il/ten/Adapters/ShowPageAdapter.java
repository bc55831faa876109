/*
 * Builds a one-row show page: a banner image with promo text over it, a tab strip of seasons, and
 * an inner list of episodes under the tabs. Creating the row's holder queues a Volley request for
 * the seasons of mProgramId; each season becomes a tab tagged with its Id, and an episode reply
 * builds vodTabAdapter and the inner layout manager. Binding fills the banner from the first
 * object in data and adds a tab listener that fetches the chosen season's episodes into
 * vodTabAdapter. Replies and tab callbacks share the adapter fields, and most failures pop the
 * fragment back stack and show a toast.
 */
package com.calletro.il.ten.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonArrayRequest;
import com.calletro.il.ten.MainActivity;
import com.calletro.il.ten.R;
import com.calletro.il.ten.Utils.ConnectionManager;
import com.calletro.il.ten.Utils.GlobalConfig;
import com.calletro.il.ten.fragments.ShowPageFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only element 0 of data is read, for its ProgramId, Promo and ImagePath keys.
 */
public class ShowPageAdapter extends RecyclerView.Adapter {

    private final JSONArray data;
    private final Context mContext;
    /**
     * Set on each bind, so tab callbacks and refreshRecyclerView act on the holder bound last; it
     * stays null until the first bind.
     */
    private ShowPageViewHolderFirst showPageViewHolderFirst;
    /**
     * Handed unchanged to every VodTabAdapter this class creates.
     */
    private final int mViewHeight;
    /**
     * Season names in reply order; names are appended on each season reply and never cleared in
     * this class.
     */
    public final ArrayList<String> tabNames = new ArrayList<>();
    /**
     * Stays null until an episode reply or error for the first season creates it.
     */
    private VodTabAdapter vodTabAdapter;
    public TabLayout mSeasonTabLayout;
    /**
     * Replaced on each successful first-season episode reply; the scroll listener reads it to
     * decide when to expand the app bar.
     */
    private LinearLayoutManager linearLayoutManager;
    /**
     * Prefix joined with the ImagePath value to form banner image URLs.
     */
    private final String mImageUrlDefAdress = "http://images.example/";
    /**
     * Season list filter, taken from data's first object or from GlobalConfig.PROGRAM_ID.
     */
    private String mProgramId;
    /**
     * Holds the Id of the season last read in the loop, used as the tag of the tab added just
     * after it.
     */
    private String mLocalSeasonId;
    /**
     * A season Id and an ordering suffix are appended; %24 is the URL encoding of '$', so the
     * query asks for $top=25 episodes filtered by SeasonId.
     */
    private final String mEpisodeUrl = "http://api.example/vod/episode/getall?%24top=25&%24filter=SeasonId%20eq%20";
    private final String TAG = getClass().getSimpleName();

    /**
     * getJSONObject(0) throws JSONException on an empty array as well as on a missing key, so both
     * fall back to GlobalConfig.PROGRAM_ID; for example [{"ProgramId":"7"}] gives "7".
     */
    public ShowPageAdapter(Context mContext, JSONArray data, int viewHeight) {
        this.mContext = mContext;
        this.data = data;
        mViewHeight = viewHeight;

        if (data != null) {

            try {
                mProgramId = data.getJSONObject(0).getString("ProgramId");
            } catch (JSONException e) {
                e.printStackTrace();
                mProgramId = GlobalConfig.PROGRAM_ID;
            }

        } else {
            mProgramId = GlobalConfig.PROGRAM_ID;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {

        // Building the holder starts its season request, so each holder this method creates
        // triggers one season fetch before any bind.
        LinearLayout linearLayout = (LinearLayout) View.inflate(mContext, R.layout.show_picture_and_bar_layout, null);
        try {
            return new ShowPageViewHolderFirst(linearLayout);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills the banner, then attaches the season tab listener; on a JSON failure it leaves the
     * page instead and adds no listener.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        showPageViewHolderFirst = (ShowPageViewHolderFirst) holder;

        try {
            showPageViewHolderFirst.mTextOnImageBanner.setText(data.getJSONObject(0).getString("Promo"));
            Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/oedooproregular.otf");
            showPageViewHolderFirst.mTextOnImageBanner.setTypeface(tf);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) showPageViewHolderFirst.mTextOnImageBanner.getLayoutParams();
            // The promo text sits a quarter of the main list's width down; a width of 1080 gives a
            // top margin of 270.
            lp.topMargin = ShowPageFragment.mShowMainRecyclerView.getWidth() / 4;
            showPageViewHolderFirst.mTextOnImageBanner.setLayoutParams(lp);

            Picasso.with(mContext).load(mImageUrlDefAdress + data.getJSONObject(0).getString("ImagePath")).into(showPageViewHolderFirst.mImageBanner);
            ViewGroup.LayoutParams bannerLayout = showPageViewHolderFirst.mImageBanner.getLayoutParams();
            // Banner height is width / 2.666; a width of 1080 gives about 405.1, cast down to 405.
            double bannerRatioHeight = ShowPageFragment.mShowMainRecyclerView.getWidth() / 2.666;

            bannerLayout.height = (int) bannerRatioHeight;
            showPageViewHolderFirst.mImageBanner.setLayoutParams(bannerLayout);

        } catch (JSONException e) {
            e.printStackTrace();
            // A missing Promo or ImagePath leaves the page: the pop is only scheduled, and the
            // action bar is set up 250 ms later in either tab branch.
            MainActivity.mInstance.getSupportFragmentManager().popBackStack();
            Toast.makeText(mContext, mContext.getString(R.string.player_no_content_error_msg), Toast.LENGTH_SHORT).show();

            if (MainActivity.mInstance.mFragmentTabHost.getCurrentTab() == 0) {


                MainActivity.mInstance.mFragmentTabHost.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.mInstance.setupActionBar();
                    }
                },250);
            } else {

                MainActivity.mInstance.mFragmentTabHost.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.mInstance.setupActionBar();
                    }
                },250);

            }

            // Returning here skips the tab listener, so the tabs never load episodes for this
            // bind.
            return;
        }


        showPageViewHolderFirst.mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {


                Log.i(TAG,"Tab tag: " + tab.getTag());

                // Shown over realTabContent and hidden again in both the reply and the error
                // callback.
                MainActivity.mInstance.showProgressDialog("", "Loading...", true, MainActivity.mInstance.realTabContent);

                // The tab's tag holds a season Id; a tag of "12" asks for up to 25 episodes of
                // season 12, newest ModifyDate first.
                JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(mEpisodeUrl + tab.getTag() + "&%24orderby=ModifyDate%20desc",
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(final JSONArray response) {
                                // Until the first episode response or error has created
                                // vodTabAdapter, a tab's response is dropped, but the dialog is
                                // still hidden.
                                if (vodTabAdapter != null) {


                                    Log.i(TAG,"ContentUrl: " + mEpisodeUrl + tab.getTag() + "&%24orderby=ModifyDate%20desc");

                                    // Both branches load the reply into vodTabAdapter and set it
                                    // on the list again, which rebinds the visible rows; when it
                                    // was already attached the app bar is also expanded so the
                                    // banner shows.
                                    if (showPageViewHolderFirst.mRecyclerView.getAdapter() != null && showPageViewHolderFirst.mRecyclerView.getAdapter().equals(vodTabAdapter)) {



                                        vodTabAdapter.setmJsonArray(response);
                                        showPageViewHolderFirst.mRecyclerView.setAdapter(vodTabAdapter);

                                        showPageViewHolderFirst.mShowPageAppBar.setExpanded(true);

                                    } else {

                                        vodTabAdapter.setmJsonArray(response);
                                        showPageViewHolderFirst.mRecyclerView.setAdapter(vodTabAdapter);
                                    }
                                }

                                MainActivity.mInstance.showProgressDialog("", "Loading...", false, null);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.i(TAG,"Error " + error);
                        MainActivity.mInstance.showProgressDialog("", "Loading...", false, null);
                    }
                });

                ConnectionManager.getInstance(mContext).addToRequestQueue(jsonArrayRequest);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    @Override
    public int getItemCount() {
        // The page is always one row; seasons and episodes live inside it.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With one row the view type is always 0.
        return position;
    }

    /**
     * Inner holder whose constructor does the season fetch; being non-static it reads mProgramId
     * and writes tabNames, vodTabAdapter and linearLayoutManager on the adapter.
     */
    public class ShowPageViewHolderFirst extends RecyclerView.ViewHolder {

        final ImageView mImageBanner;
        final TextView mTextOnImageBanner;
        final CoordinatorLayout showPictureLayout;
        final RecyclerView mRecyclerView;
        final TabLayout mTabLayout;
        final AppBarLayout mShowPageAppBar;

        public ShowPageViewHolderFirst(View film_layout) {
            super(film_layout);

            mImageBanner = film_layout.findViewById(R.id.show_picture);
            mTabLayout = film_layout.findViewById(R.id.show_tab);

            // Publishes this holder's tab strip through the adapter's public field.
            mSeasonTabLayout = mTabLayout;
            mTextOnImageBanner = film_layout.findViewById(R.id.show_fragment_text);
            mShowPageAppBar = film_layout.findViewById(R.id.show_page_appBar);

            mRecyclerView = film_layout.findViewById(R.id.show_content_recycler);
            showPictureLayout = film_layout.findViewById(R.id.show_picture_layout);



            // Keeps up to 20 off-screen episode views cached so scrolling back reuses them without
            // rebinding.
            mRecyclerView.setItemViewCacheSize(20);
            mRecyclerView.setDrawingCacheEnabled(true);
            mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            mRecyclerView.setHasFixedSize(true);
            // The same dark grey is applied to the picture area, the episode list and the whole
            // row.
            showPictureLayout.setBackgroundColor(ContextCompat.getColor(MainActivity.mInstance.getApplicationContext(),R.color.menuDarkGreyNotTransperent));
            mRecyclerView.setBackgroundColor(ContextCompat.getColor(MainActivity.mInstance.getApplicationContext(),R.color.menuDarkGreyNotTransperent));

            film_layout.setBackgroundColor(ContextCompat.getColor(MainActivity.mInstance.getApplicationContext(),R.color.menuDarkGreyNotTransperent));

            // Seasons of mProgramId ordered by Id ascending, so the tabs appear in that order.
            final JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("http://api.example/vod/season/getall?%24orderby=Id%20asc&%24filter=ProgramId%20eq%20"+mProgramId,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(final JSONArray response) {
                            Log.i(TAG,"Tabs responce " + response);

                            // An empty season list removes the page at once and shows the
                            // no-content toast; no tabs are added.
                            if (response.length() < 1) {
                                MainActivity.mInstance.getSupportFragmentManager().popBackStackImmediate();
                                Toast.makeText(mContext, mContext.getString(R.string.player_no_content_error_msg), Toast.LENGTH_SHORT).show();

                            } else {


                                // One tab per season; for
                                // [{"Name":"S1","Id":"3"},{"Name":"S2","Id":"4"}] the tabs read S1
                                // and S2 with tags "3" and "4".
                                for (int i = 0; i < response.length(); i++) {

                                    JsonArrayRequest jsonArrayRequest1 = null;

                                    try {
                                        JSONObject responseObj = response.getJSONObject(i);
                                        tabNames.add(responseObj.getString("Name"));
                                        mLocalSeasonId = responseObj.getString("Id");



                                        mTabLayout.addTab(mTabLayout.newTab().setText(tabNames.get(i)).setTag(mLocalSeasonId));


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // A season without Name or Id removes the page at once and
                                        // returns, which ends the loop and skips the font and
                                        // scroll steps below.
                                        MainActivity.mInstance.getSupportFragmentManager().popBackStackImmediate();
                                        Toast.makeText(mContext, mContext.getString(R.string.player_no_content_error_msg), Toast.LENGTH_SHORT).show();

                                        if (MainActivity.mInstance.mFragmentTabHost.getCurrentTab() == 0) {


                                            MainActivity.mInstance.setupActionBar();
                                        } else {

                                            MainActivity.mInstance.setupActionBar();

                                        }

                                        return;

                                    }


                                    try {

                                        // Every iteration builds its URL from element 0's Id, so
                                        // each queued reply carries the first season's episodes
                                        // and rebuilds the layout manager and vodTabAdapter.
                                        jsonArrayRequest1 = new JsonArrayRequest(mEpisodeUrl + response.getJSONObject(0).getString("Id") + "&%24orderby=ModifyDate%20desc",
                                                new Response.Listener<JSONArray>() {
                                                    @Override
                                                    public void onResponse(final JSONArray response) {


                                                        // Vertical scrolling is always allowed for the
                                                        // episode list.
                                                        linearLayoutManager = new LinearLayoutManager(mContext) {
                                                            @Override
                                                            public boolean canScrollVertically() {
                                                                return true;
                                                            }
                                                        };
                                                        mRecyclerView.setLayoutManager(linearLayoutManager);

                                                        vodTabAdapter = new VodTabAdapter(mContext,response, mViewHeight);
                                                        mRecyclerView.setAdapter(vodTabAdapter);

                                                        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                                            @Override
                                                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                                super.onScrolled(recyclerView, dx, dy);


                                                                // Once the first episode is fully visible the list
                                                                // is at its top, so the app bar is expanded to show
                                                                // the banner again.
                                                                if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                                                                    mShowPageAppBar.setExpanded(true);

                                                                }

                                                            }
                                                        });
                                                    }
                                                }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {

                                                // Says so, and shows the empty list that later tab
                                                // replies fill.
                                                Toast.makeText(mContext, mContext.getString(R.string.player_no_content_error_msg), Toast.LENGTH_SHORT).show();
                                                // On failure the list still gets a layout manager
                                                // and an empty vodTabAdapter.
                                                mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                                                vodTabAdapter = new VodTabAdapter(mContext, new JSONArray(), mViewHeight);
                                                mRecyclerView.setAdapter(vodTabAdapter);
                                            }
                                        });

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // Logs the episode URL, then queues the request on the shared
                                    // Volley queue.
                                    Log.i(TAG,jsonArrayRequest1.getUrl());
                                    ConnectionManager.getInstance(mContext).addToRequestQueue(jsonArrayRequest1);


                                }

                                // TabLayout's first child holds one view per tab; each TextView
                                // inside those views gets the custom font, so three seasons mean
                                // three tab views to walk.
                                ViewGroup vg = (ViewGroup) mTabLayout.getChildAt(0);
                                int tabsCount = vg.getChildCount();

                                for (int j = 0; j < tabsCount; j++) {
                                    ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
                                    int tabChildCount = vgTab.getChildCount();
                                    for (int i = 0; i < tabChildCount; i++) {
                                        View tabViewChild = vgTab.getChildAt(i);
                                        if (tabViewChild instanceof TextView) {
                                            ((TextView) tabViewChild).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/oedooproregular.otf"));
                                        }
                                    }
                                }

                                // Scrolls the tab strip to its right end 100 ms later, after the
                                // new tabs have been laid out.
                                mTabLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mTabLayout.fullScroll(TabLayout.FOCUS_RIGHT);
                                    }
                                },100);


                            }                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // A failed season request schedules a pop of the page, shows the toast and
                    // sets up the action bar right away.
                    MainActivity.mInstance.getSupportFragmentManager().popBackStack();
                    Toast.makeText(mContext, mContext.getString(R.string.player_no_content_error_msg), Toast.LENGTH_SHORT).show();

                    if (MainActivity.mInstance.mFragmentTabHost.getCurrentTab() == 0) {


                        MainActivity.mInstance.setupActionBar();
                    } else {

                        MainActivity.mInstance.setupActionBar();

                    }


                }
            });

            // Queued from the constructor, so the season fetch starts when onCreateViewHolder
            // runs, before the row is bound.
            ConnectionManager.getInstance(mContext).addToRequestQueue(jsonArrayRequest);

        }
    }

    /**
     * Throws JSONException when data has no first object or no ImagePath; an ImagePath of one
     * character or less, such as "", leaves ShowPageFragment.mImagePath as it was.
     */
    public void makeImageRequest(final ImageView mImageBanner, final TextView mErrorTextView) throws JSONException {

        if (data.getJSONObject(0).getString("ImagePath").length() > 1) ShowPageFragment.mImagePath = data.getJSONObject(0).getString("ImagePath");


        // Maximum sizes of 0 and 0 ask Volley not to scale the downloaded bitmap.
        ImageRequest imageRequest = new ImageRequest(mImageUrlDefAdress + data.getJSONObject(0).getString("ImagePath"),
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {



                        // Fade the downloaded image in from a transparent layer.
                        TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                                new ColorDrawable(mContext.getResources().getColor(android.R.color.transparent)),
                                new BitmapDrawable(mContext.getResources(), response)
                        });


                        // Set the transition drawable on the ImageView.
                        mImageBanner.setImageDrawable(td);

                        // Start transition for image.
                        td.startTransition(750);


                        ViewGroup.LayoutParams bannerLayout = mImageBanner.getLayoutParams();
                        // Uses the banner's own width here, with the same ratio as in
                        // onBindViewHolder: 1080 gives a height of 405.
                        double bannerRatioHeight = mImageBanner.getWidth() / 2.666;

                        bannerLayout.height = (int) bannerRatioHeight;


                        mImageBanner.setLayoutParams(bannerLayout);

                    }
                }, 0, 0, null, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the given error view shows the no-content message and the
                        // banner is left unchanged.
                        mErrorTextView.setText(mContext.getString(R.string.player_no_content_error_msg));

                        Log.e(TAG, "Image download error: " + error.getMessage());
                    }
                });

        ConnectionManager.getInstance(mContext).addToRequestQueue(imageRequest);

    }

    public void refreshRecyclerView() {
        // && binds tighter than ||, so this reads (not full screen and BOARD contains "msm") or
        // (not full screen and BOARD contains "angler"); a BOARD of "msm8996" outside full screen
        // posts the refresh.
        if (!GlobalConfig.IS_FULLSCREEN && Build.BOARD.contains("msm") || !GlobalConfig.IS_FULLSCREEN && Build.BOARD.contains("angler")) {
            // Needs a bound holder; 100 ms later it sets vodTabAdapter on the list again, which
            // rebinds the visible episode rows.
            showPageViewHolderFirst.mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {

                    showPageViewHolderFirst.mRecyclerView.setAdapter(vodTabAdapter);
                }
            }, 100);
        }
    }

}
