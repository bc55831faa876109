/*
 * Binds a JSON array of video items to a RecyclerView as image cards with a title, a subtitle and
 * an expandable description, and places an ad in some rows. getItemViewType returns the position
 * itself, so onCreateViewHolder picks the row kind (plain card, ad card or empty holder) from the
 * position and the array size. onBindViewHolder fills a card from the array object at its position
 * and stores that object in the mJsonObj field, which makeImageRequest then reads to queue a
 * Volley image request that cross-fades the placeholder into the bitmap. Clicking a card or its
 * expand button toggles its description through viewExpand and first collapses the card expanded
 * by the previous click, tracked in mOldposition.
 */
package com.calletro.il.ten.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.calletro.il.ten.MainActivity;
import com.calletro.il.ten.R;
import com.calletro.il.ten.Utils.ConnectionManager;
import com.calletro.il.ten.Utils.GlobalConfig;
import com.calletro.il.ten.fragments.ShowPageFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VodTabAdapter extends RecyclerView.Adapter {

    /**
     * Minimum height given to the no-content frame of each EmptyHolder on bind.
     */
    private final int mViewHeight;
    /**
     * Backing data: each element is one card's object, read by position in onBindViewHolder and
     * counted by getItemCount.
     */
    private JSONArray mJsonArray;
    private RecyclerView recyclerView;
    /**
     * Position of the last clicked row; the click handlers compare it with the last adapter
     * position to decide whether to scroll to the bottom.
     */
    private int mSelectedPosition = 0;
    /**
     * Position of the row expanded by the last click, reset to 0 whenever the adapter is attached;
     * a click on another row collapses the row at this position first.
     */
    private int mOldposition = 0;
    /**
     * Object of the row being bound, shared with makeImageRequest, which must run right after the
     * bind that set it; null when the position is past the array's end.
     */
    private JSONObject mJsonObj;
    public static VodTabAdapter mInstance;
    private final Context mContext;

    /**
     * Constructor for VodTabAdapter
     *
     * @param context Context used for inflating views and loading resources
     * @param jsonArray JSONArray contains all items loaded for the VOD tab
     * @param viewHeight Minimum height of the no-content view
     */
    public VodTabAdapter(Context context, JSONArray jsonArray, int viewHeight) {
        mContext = context;
        mJsonArray = jsonArray;
        mViewHeight = viewHeight;
    }

    /**
     * Swaps the data without notifying the RecyclerView, so a notify call is needed before the
     * list shows the new array.
     */
    public void setmJsonArray(JSONArray mJsonArray) {
        this.mJsonArray = mJsonArray;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Kept for the click handlers, which look up the previously expanded row's holder and
        // scroll the list.
        this.recyclerView = recyclerView;
        this.mOldposition = 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // viewType equals the position. With items, positions 0 to 4 and every position not
        // divisible by 5 get a plain card, e.g. 0, 3, 4 and 7. With an empty array, positions
        // below 4 still get a card; getItemCount is then 2, so both rows are cards that show the
        // fallback texts.
        if (((mJsonArray.length() > 0) && (viewType % 5 != 0)) || viewType < 4) {
            LinearLayout layout = (LinearLayout) View.inflate(mContext, R.layout.vod_childview, null);
            VodViewHolder result = new VodViewHolder(layout);
            result.mMainImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.placeholder));
            ViewGroup.LayoutParams imgparams = result.mMainImage.getLayoutParams();
            // The new view has not been laid out, so getWidth() returns 0 and the height set here
            // is 0; makeImageRequest's response handler sets the height again later.
            imgparams.width = MainActivity.mInstance.realTabContent.getWidth();
            imgparams.height = (int) (result.mMainImage.getWidth() / MainActivity.ASPECT_RATIO_MODIFIER);
            return result;
        } else if (mJsonArray.length() > 0 && (viewType % 5 == 0) && (viewType > 4)) {
            // Every fifth position past the first items hosts an ad
            LinearLayout layout = (LinearLayout) View.inflate(mContext, R.layout.vod_childview, null);
            // Ad rows, e.g. positions 5, 10 and 15 with a non-empty array. Only these holders get
            // an AdListener, which onBindViewHolder uses to tell them apart from plain cards built
            // from the same layout.
            final VodViewHolder result = new VodViewHolder(layout);
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                    .build();
            // The ad is requested when the holder is created, and again when it is bound again.
            result.adView.loadAd(adRequest);
            result.adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // A failed request leaves the ad hidden; the next bind requests it again.
                    result.adView.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Shows the ad 500 ms after it has stopped loading. Bind and recycle hide it
                    // again, until the bind's new request loads.
                    if (!result.adView.isLoading()) {
                        result.adView.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                result.adView.setVisibility(View.VISIBLE);
                            }
                        }, 500);
                    }
                }
            });

            return result;
        } else {
            // Reached only when the array is empty and the position is 4 or more.
            RelativeLayout layout = (RelativeLayout) View.inflate(mContext, R.layout.no_content_layout, null);
            return new EmptyHolder(layout);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int _position) {

        // Per-row values tagged onto the image and the buttons: 0 title, 1 subtitle, 2 SeasonId, 3
        // VideoId, 4 ShareURL, 5 image URL. A slot whose key is missing stays null, and all four
        // tagged views share this one array instance.
        final String[] dataHolder = new String[6];
        if (holder instanceof EmptyHolder) {

            EmptyHolder eHolder = ((EmptyHolder) holder);
            if (eHolder.mNoContentFrame != null) {

                // findViewById returns null when the layout has no such id, so the height is set
                // only when the frame is found.
                eHolder.mNoContentFrame.setMinimumHeight(mViewHeight);
            }
        } else {
            try {
                final VodViewHolder vodHolder = ((VodViewHolder) holder);
                vodHolder.mMainImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.placeholder));
                // The ad stays hidden until its listener reports a load, so an ad row that is
                // bound again asks for its ad again.
                vodHolder.adView.setVisibility(View.GONE);
                // Only ad holders have a listener, so plain cards never request an ad; the
                // isLoading() check keeps a second request from starting while one is still in
                // flight.
                if (vodHolder.adView.getAdListener() != null && !vodHolder.adView.isLoading())
                    vodHolder.adView.loadAd(new PublisherAdRequest.Builder().build());
                // Tag false means collapsed, matching the GONE description set below; viewExpand
                // reads and flips these tags.
                vodHolder.mDescriptionView.setTag(false);
                vodHolder.mExpandableImg.setTag(false);

                vodHolder.mTitleText.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/oedoopromedium.otf"));
                vodHolder.mDescText.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/OEDooPro-Book.otf"));
                vodHolder.mToShowBtn.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/OEDooPro-Bold.otf"));

                // While a fragment tagged SHOWFRAGMENT is present and added, the card's buttons
                // that lead to a show are hidden.
                if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("SHOWFRAGMENT") != null) {

                    if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("SHOWFRAGMENT").isAdded()) {

                        vodHolder.mToShowBtn.setVisibility(View.GONE);
                        vodHolder.mToShowImage.setVisibility(View.GONE);
                    }
                }

                vodHolder.mDescriptionView.setVisibility(View.GONE);

                vodHolder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        try {

                            // The previous row is collapsed only when this row is itself collapsed
                            // (tag false), so clicking an expanded row just collapses it.
                            // findViewHolderForAdapterPosition returns null when that row is off
                            // screen; viewExpand then rebinds it, which resets it to collapsed.
                            if (mOldposition != _position) {

                                if (vodHolder.mDescriptionView.getTag().equals(false)) {
                                    viewExpand(((VodViewHolder) recyclerView.findViewHolderForAdapterPosition(mOldposition)), true);

                                }
                            }

                            mOldposition = _position;
                            mSelectedPosition = _position;
                            viewExpand(vodHolder, false);
                        } catch (ClassCastException classCastEx) {
                            classCastEx.printStackTrace();
                        }

                        // Matches only the last row, e.g. with 8 rows a click on position 7. The
                        // 100 ms delay gives the list time to lay out the description that has
                        // just become visible, and then this list and the show page's list are
                        // scrolled down by 10000 px.
                        if (mSelectedPosition == getItemCount() || (mSelectedPosition == getItemCount() - 1)) {

                            recyclerView.postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    recyclerView.scrollBy(0, 10000);

                                    try {

                                        // mShowMainRecyclerView is a static field of
                                        // ShowPageFragment; when it is null the call throws, the
                                        // exception is ignored, and only this list scrolls.
                                        ShowPageFragment.mShowMainRecyclerView.scrollBy(0, 10000);
                                    } catch (NullPointerException nullPtrEx) {

                                    }
                                }
                            }, 100);
                        }
                    }
                });

                // Does the same toggle as a click on the card, with two differences: the scroll
                // check is inside the try, so a ClassCastException also skips it, and this list
                // scrolls by 1000 px instead of 10000.
                vodHolder.mExpandableImg.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        try {

                            if (mOldposition != _position) {

                                if (vodHolder.mDescriptionView.getTag().equals(false)) {
                                    viewExpand((VodViewHolder) recyclerView.findViewHolderForAdapterPosition(mOldposition), true);

                                }
                            }


                            mOldposition = _position;
                            mSelectedPosition = _position;
                            viewExpand(vodHolder, false);

                            if (mSelectedPosition == getItemCount() || (mSelectedPosition == getItemCount() - 1)) {

                                recyclerView.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {

                                        recyclerView.scrollBy(0, 1000);

                                        try {

                                            ShowPageFragment.mShowMainRecyclerView.scrollBy(0, 10000);
                                        } catch (NullPointerException nullPtrEx) {

                                        }
                                    }
                                }, 100);
                            }
                        } catch (ClassCastException classCastEx) {
                            classCastEx.printStackTrace();
                        }
                    }
                });

                try {

                    // A position past the array's end throws here and sets mJsonObj to null, which
                    // leads to the fallback texts below.
                    mJsonObj = mJsonArray.getJSONObject(_position);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mJsonObj = null;
                }


                try {

                    // A null mJsonObj throws NullPointerException, which is caught to show the
                    // fallback title; a missing key throws JSONException and leaves whatever text
                    // the view already had.
                    vodHolder.mTitleText.setText(mJsonObj.getString("Title"));
                    dataHolder[0] = vodHolder.mTitleText.getText().toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException nullEx) {

                    vodHolder.mTitleText.setText("No content retrived from server");
                }

                try {

                    vodHolder.mDescText.setText(mJsonObj.getString("SubTitle"));
                    dataHolder[1] = vodHolder.mDescText.getText().toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException nullEx) {

                    vodHolder.mDescText.setText("No content retrived from server");
                }

                try {

                    dataHolder[2] = mJsonObj.getString("SeasonId");
                    // Global value overwritten by every bind, so it holds the SeasonId of the most
                    // recently bound row.
                    GlobalConfig.SEASON_ID = dataHolder[2];
                    dataHolder[3] = mJsonObj.getString("VideoId");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException nullPtrEx) {
                    nullPtrEx.printStackTrace();
                }

                try {

                    // Only JSONException is caught here, so a null mJsonObj throws through to the
                    // outer NullPointerException handler, skipping the image request and the tags
                    // below.
                    dataHolder[4] = mJsonObj.getString("ShareURL");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // getJSONObject throws JSONException when GetImages is missing; the outer catch
                // handles it, so that row gets no image request and no tags.
                JSONObject jsonObject = mJsonObj.getJSONObject("GetImages");

                dataHolder[5] = jsonObject.getString("Big_768_400");

                // These are mMainImage's own params, and they are also set on gradientImg, so both
                // views share one LayoutParams object.
                final ViewGroup.LayoutParams params = vodHolder.mMainImage.getLayoutParams();
                params.width = MainActivity.mInstance.realTabContent.getWidth();
                params.height = (int) (vodHolder.mMainImage.getWidth() / MainActivity.ASPECT_RATIO_MODIFIER);
                vodHolder.gradientImg.setLayoutParams(params);

                makeImageRequest(vodHolder.mMainImage, vodHolder.gradientImg, _position);

                vodHolder.mMainImage.setTag(dataHolder);
                vodHolder.mToShowBtn.setTag(dataHolder);
                vodHolder.mToShowImage.setTag(dataHolder);
                vodHolder.mShareBtn.setTag(dataHolder);
            } catch (ClassCastException e) {
                // Empty Holder
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException nullPtrEx) {
                // A row past the array's end has no object: it keeps its fallback texts.
            }
        }

    }

    /**
     * Toggles one card's description. With tag false (collapsed) it shows the description and
     * whitePx, rotates the button, fades the description in, sends the analytics event and flips
     * both tags to true; with tag true it does the reverse. isUncollapse forces both tags to true
     * first, so that call always collapses.
     */
    private void viewExpand(final VodViewHolder holder, boolean isUncollapse) {


        if (holder == null) {

            // The holder is off screen; rebinding the old position resets its tags to false and
            // hides its description.
            notifyItemChanged(mOldposition);
        } else {

            if (isUncollapse) {

                holder.mDescriptionView.setTag(true);
                holder.mExpandableImg.setTag(true);
            }

            if (holder.mDescriptionView.getTag().equals(true)) {

                holder.mDescriptionView.setVisibility(View.GONE);
                holder.whitePx.setVisibility(View.GONE);
            } else {

                holder.mDescriptionView.setVisibility(View.VISIBLE);
                holder.whitePx.setVisibility(View.VISIBLE);
            }

            // rotateView and fadeView choose their animation from the tags, so they must run
            // before the flip below.
            rotateView(holder.mExpandableImg);
            fadeView(holder.mDescriptionView);

            // The tag is read before the flip below, so the event is sent on the call that shows
            // the description.
            if (!((Boolean) holder.mDescriptionView.getTag())) {
                MainActivity.sendAnalActionEvent("App event",
                        "Expand has been clicked",
                        null,
                        -1L);
            }

            holder.mDescriptionView.setTag(!((boolean) holder.mDescriptionView.getTag()));
            holder.mExpandableImg.setTag(!((boolean) holder.mExpandableImg.getTag()));
        }
    }

    @Override
    public int getItemCount() {

        // One item gives 2 rows, the second past the array's end; an empty array also gives 2
        // rows. Such rows bind with the fallback texts.
        if (mJsonArray.length() > 0) {

            if (mJsonArray.length() == 1) {
                return mJsonArray.length() + 1;
            }

            return mJsonArray.length();
        }

        Log.i(getClass().getSimpleName(), "Item Count " + mJsonArray.length());

        return 2;
    }

    /**
     * Picks rotateanimation when the button's tag is false (expanding) and reverserotateanimation
     * otherwise; setFillAfter keeps the end angle after the animation ends.
     */
    private void rotateView(View imgView) {

        Animation animation;

        if (imgView.getTag().equals(false)) {

            animation = AnimationUtils.loadAnimation(mContext, R.anim.rotateanimation);
        } else {

            animation = AnimationUtils.loadAnimation(mContext, R.anim.reverserotateanimation);
        }

        animation.setFillAfter(true);
        imgView.startAnimation(animation);
    }

    /**
     * Fades the description in when its tag is false and out otherwise, and keeps the end state
     * after the animation.
     */
    private void fadeView(View view) {

        Animation animation;

        if (view.getTag().equals(false)) {

            animation = AnimationUtils.loadAnimation(mContext, R.anim.fadeinanimation);
        } else {

            animation = AnimationUtils.loadAnimation(mContext, R.anim.fadeoutanimation);
        }

        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * Reads mJsonObj as left by the bind that calls it; a missing image entry leaves the URL as
     * the empty string.
     */
    private void makeImageRequest(final ImageView imageView, final ImageView gradientImg, final int position) {

        String url_watching_image = "";

        try {

            JSONObject jsonObject = mJsonObj.getJSONObject("GetImages");
            url_watching_image = jsonObject.getString("Big_768_400");
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = MainActivity.mInstance.realTabContent.getWidth();
            params.height = (int) (imageView.getWidth() / MainActivity.ASPECT_RATIO_MODIFIER);
            imageView.setLayoutParams(params);
            gradientImg.setLayoutParams(params);
            imageView.setImageDrawable(ContextCompat.getDrawable(mContext,
                    R.drawable.placeholder));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException nullEx) {

        }

        // maxWidth is the tab width and maxHeight is the image view's width divided by
        // ASPECT_RATIO_MODIFIER; RGB_565 stores each pixel in 2 bytes instead of 4.
        ImageRequest stillrequest = new ImageRequest(url_watching_image, new Response.Listener<Bitmap>() {

            @Override
            public void onResponse(final Bitmap response) {

                imageView.setImageDrawable(ContextCompat.getDrawable(mContext,
                        R.drawable.placeholder));
                // Layer 0 is the placeholder and layer 1 the bitmap; startTransition(800)
                // cross-fades from the first layer to the second over 800 ms.
                TransitionDrawable td = new TransitionDrawable(new Drawable[]{

                        ContextCompat.getDrawable(mContext, R.drawable.placeholder),
                        new BitmapDrawable(mContext.getResources(), response)
                });

                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.width = MainActivity.mInstance.realTabContent.getWidth();
                params.height = (int) (imageView.getWidth() / MainActivity.ASPECT_RATIO_MODIFIER);

                // The height is 0 while the image view has not been laid out, e.g. for a card
                // bound before its first layout.
                if (params.height > 0) {

                    imageView.setLayoutParams(params);
                    gradientImg.setLayoutParams(params);

                    td.startTransition(800);

                    imageView.setImageDrawable(td);
                } else {

                    // Fallback height when the view has not been measured yet
                    params.height = 813;
                    imageView.setLayoutParams(params);
                    gradientImg.setLayoutParams(params);

                    td.startTransition(800);

                    imageView.setImageDrawable(td);
                }
            }
        }, MainActivity.mInstance.realTabContent.getWidth(),
                (int) (imageView.getWidth() / MainActivity.ASPECT_RATIO_MODIFIER),
                ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The row keeps the placeholder; its next bind asks for the image again.
                imageView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.placeholder));
            }
        });
        ConnectionManager.getInstance(mContext).addToRequestQueue(stillrequest);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        if (holder instanceof VodViewHolder) {

            final VodViewHolder vodHolder = ((VodViewHolder) holder);
            vodHolder.adView.setVisibility(View.GONE);
        }
    }

    // Each position gets its own view type so ad slots can be chosen by position
    @Override
    public int getItemViewType(int position) {

        // RecyclerView keeps a separate pool of holders for each view type, so a holder is reused
        // only for the same position.
        return position;
    }

    /**
     * Wraps the vod_childview layout. Ad rows and plain cards both use this class and differ only
     * in the AdListener that onCreateViewHolder sets on ad rows.
     */
    public class VodViewHolder extends RecyclerView.ViewHolder {

        final FrameLayout mDescriptionView;
        final ImageButton mExpandableImg;
        final AppCompatTextView mTitleText;
        final AppCompatTextView mDescText;
        final ImageView mMainImage;
        final ImageView mShareBtn;
        final ImageView mToShowImage;
        final TextView mToShowBtn;
        final FrameLayout whitePx;
        final ImageView gradientImg;
        FrameLayout mTopicHolder;
        final PublisherAdView adView;

        public VodViewHolder(View itemView) {
            super(itemView);

            mDescriptionView = (FrameLayout) itemView.findViewById(R.id.vod_desc_view);
            mExpandableImg = (ImageButton) itemView.findViewById(R.id.vod_expandable_btn);
            mTitleText = (AppCompatTextView) itemView.findViewById(R.id.vod_title_text);
            mDescText = (AppCompatTextView) itemView.findViewById(R.id.vod_desc_text);
            mMainImage = (ImageView) itemView.findViewById(R.id.vod_content_img);
            mShareBtn = (ImageView) itemView.findViewById(R.id.vod_share);
            mToShowImage = (ImageView) itemView.findViewById(R.id.vod_to_show_pic);
            mToShowBtn = (TextView) itemView.findViewById(R.id.vod_to_show_btn);
            whitePx = (FrameLayout) itemView.findViewById(R.id.white_px);
            gradientImg = (ImageView) itemView.findViewById(R.id.vod_gradient);
            mTopicHolder = (FrameLayout) itemView.findViewById(R.id.vod_topic_holder);
            adView = (PublisherAdView) itemView.findViewById(R.id.vod_publisherAdView);

            // Runs for every holder, so each one starts with the placeholder and the tab's width
            // before any bind.
            mMainImage.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.placeholder));

            ViewGroup.LayoutParams params = mMainImage.getLayoutParams();
            params.width = MainActivity.mInstance.realTabContent.getWidth();
            params.height = (int) (mMainImage.getWidth() / MainActivity.ASPECT_RATIO_MODIFIER);
        }
    }

    /**
     * Holds the no_content_layout; onBindViewHolder sets its frame's minimum height to
     * mViewHeight.
     */
    public class EmptyHolder extends RecyclerView.ViewHolder {

        final FrameLayout mNoContentFrame;

        public EmptyHolder(View itemView) {
            super(itemView);

            mNoContentFrame = (FrameLayout) itemView.findViewById(R.id.no_content_frame);
        }
    }
}
