/*
 * Shows a video's related-content list. Position 0 is a header with a title and description taken
 * from a string array, and each later position shows one related video from a JSON array, with its
 * title and an image loaded through Volley. Every bind builds a six-string record (title,
 * subtitle, season id, video id, share URL, large image URL) from the JSON entry at that position.
 * The header's two buttons open entry 0 through MainActivity.addToshowFragment. Other rows attach
 * their record to their image view, append it to VodRelatedContentFragment.mRelatedArrayList and
 * open it on click. JSON and null errors are caught per row and only logged.
 */
package com.calletro.il.ten.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import com.calletro.il.ten.fragments.VodRelatedContentFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VodRelatedAdapter extends RecyclerView.Adapter
{
    /**
     * Used for font assets, resources and the request queue; views themselves are inflated through
     * MainActivity.mInstance.
     */
    private final Context mContext;
    /**
     * Entry 0 feeds the header's to-show actions; each later entry becomes the related row at the
     * same position.
     */
    private final JSONArray mJsonArray;
    /**
     * Index 0 is the header title and index 1 its description; the two-element array created here
     * is replaced by the constructor argument.
     */
    private String[] mDataFromImage = new String[2];

    public VodRelatedAdapter(Context mContext, String[] pDataFromImage, JSONArray jsonArray, String pYoutubeRef)
    {
        this.mContext = mContext;
        this.mDataFromImage = pDataFromImage;
        this.mJsonArray = jsonArray;
    }

    /**
     * Only related-item rows are redrawn, by invalidating their upper title section; header
     * holders are ignored.
     */
    public void invalidateViewHolder(RecyclerView.ViewHolder viewHolder)
    {
        if(viewHolder instanceof RelatedViewHolder)
        {
            ((RelatedViewHolder) viewHolder).mUpperSection.invalidate();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder;
        // The view type equals the position (see getItemViewType), so only position 0 gets the
        // header layout.
        if(viewType == 0)
        {
            LinearLayout rootView = (LinearLayout) View.inflate(MainActivity.mInstance, R.layout.vod_topic_and_description, null);
            holder = new RelatedViewHolderFirst(rootView);
        }
        else
        {

            RelativeLayout rootView = (RelativeLayout) View.inflate(MainActivity.mInstance, R.layout.vod_mediaview_child, null);
            holder = new RelatedViewHolder(rootView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position)
    {
        // A fresh array is made on each bind, so each row's click listeners and tag keep their own
        // record.
        String[] data = new String[6];
        try
        {
            JSONObject jsonObject = mJsonArray.getJSONObject(position);
            if (position == 0)    //first relatedObj is holder for to show pic and text
            {
                // This cast relies on position 0 always having been created as a
                // RelatedViewHolderFirst.
                RelatedViewHolderFirst relatedViewHolder = ((RelatedViewHolderFirst) holder);
                relatedViewHolder.mToshow.setVisibility(View.VISIBLE);
                relatedViewHolder.mToshowImage.setVisibility(View.VISIBLE);
                relatedViewHolder.mTitle.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/oedoopromedium.otf"));
                try
                {
                    // The fixed message replaces an empty entry, and the catch also covers a null
                    // array or a null entry, which throw NullPointerException here.
                    if (mDataFromImage[0].equals(""))
                        relatedViewHolder.mTitle.setText("No data retrived from server");
                    else
                        relatedViewHolder.mTitle.setText(mDataFromImage[0]);
                }
                catch(Exception e)
                {
                    relatedViewHolder.mTitle.setText("No data retrived from server");
                }
                relatedViewHolder.mDesc.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/OEDooPro-Book.otf"));
                try
                {
                    if (mDataFromImage[1].equals(""))
                        relatedViewHolder.mDesc.setText("No data retrived from server");
                    else
                        relatedViewHolder.mDesc.setText(mDataFromImage[1]);
                }
                catch(Exception e)
                {
                    relatedViewHolder.mDesc.setText("No data retrived from server");
                }
                relatedViewHolder.mToshow.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/OEDooPro-Bold.otf"));
                // The header's record comes from JSON entry 0, not from mDataFromImage, so the
                // to-show actions open that entry.
                data[0] = jsonObject.getString("Title");                //title
                data[1] = jsonObject.getString("SubTitle");                //description
                data[2] = jsonObject.getString("SeasonId");             //season id
                data[3] = jsonObject.getString("VideoId");              //video id
                data[4] = jsonObject.getString("ShareURL");             //share url
                JSONObject images = jsonObject.getJSONObject("GetImages");
                data[5] = images.getString("Big_768_400");              //image url

                // Both header buttons do the same thing: they reset CurrentRelatedVideoPosition to
                // 0 and open entry 0's record.
                relatedViewHolder.mToshow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("NextVodVideo","onClick: mToshow");
                        GlobalConfig.CurrentRelatedVideoPosition = 0;
                        MainActivity.mInstance.addToshowFragment(data);
                    }
                });

                relatedViewHolder.mToshowImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("NextVodVideo","onClick: mToshowImage");
                        GlobalConfig.CurrentRelatedVideoPosition = 0;
                        MainActivity.mInstance.addToshowFragment(data);
                    }
                });
            }
            else
            {
                RelatedViewHolder relatedViewHolder = (RelatedViewHolder) holder;
                // If "Title" is missing, the JSONException skips the whole row. If a later key is
                // missing, the title and image request have already happened, but the tag, list
                // entry and click listener are not set.
                relatedViewHolder.mRelatedTitle.setText(jsonObject.getString("Title"));
                relatedViewHolder.mRelatedTitle.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/oedoopromedium.otf"));

                makeImageRequest(relatedViewHolder.mRelatedImage, relatedViewHolder.mGradient, jsonObject, (RelativeLayout) relatedViewHolder.itemView);

                // This reads back the title just set from JSON "Title", so it holds the same
                // string.
                data[0] = relatedViewHolder.mRelatedTitle.getText().toString();             //title
                data[1] = jsonObject.getString("SubTitle");                                 //description
                data[2] = jsonObject.getString("SeasonId");                                 //season id
                data[3] = jsonObject.getString("VideoId");                                  //video id
                data[4] = jsonObject.getString("ShareURL");                                 //share url
                JSONObject images = jsonObject.getJSONObject("GetImages");
                data[5] = images.getString("Big_768_400");                                   //image url

                // The click handler passes only this image view to clickoncontentimage, so the
                // record travels with it as the tag.
                relatedViewHolder.mRelatedImage.setTag(data);

                // Row p is entry p - 1 of the list; it is added on the row's first bind only.
                if (VodRelatedContentFragment.mRelatedArrayList.size() < position)
                    VodRelatedContentFragment.mRelatedArrayList.add(data);

                // The whole row is clickable, not just the image.
                relatedViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        MainActivity.mInstance.clickoncontentimage(relatedViewHolder.mRelatedImage);
                    }
                });
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
            // This also covers an empty array: getItemCount reports 1, getJSONObject(0) throws,
            // and the header shows the raw mDataFromImage strings without the empty-string
            // fallback and with no button listeners.
            if(position == 0)
            {
                RelatedViewHolderFirst firstViewHolder = (RelatedViewHolderFirst) holder;
                firstViewHolder.mTitle.setText(mDataFromImage[0]);
                firstViewHolder.mDesc.setText(mDataFromImage[1]);
            }
        }
        catch(NullPointerException e)
        {
            // A null reached while binding is only logged, and the row keeps whatever was set
            // before the failure.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // An array of n > 0 entries gives n rows. An empty array gives 1 row, so the header still
        // appears, and a null array gives 0 rows through the caught NullPointerException.
        try
        {
            if (mJsonArray.length() > 0)
                return mJsonArray.length();
            return 1;
        }
        catch (NullPointerException eNPE)
        {
            return 0;
        }
    }

    private void makeImageRequest(final ImageView image, final ImageView grad, JSONObject object, final RelativeLayout relatedContent)
    {
        // If "GetImages" or "Medium_460_258" is missing, url stays empty and the request is still
        // queued.
        String url = "";
        try {
            JSONObject images = object.getJSONObject("GetImages");
            url =  images.getString("Medium_460_258");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Passing 0 for the maximum width and height makes Volley decode the bitmap without
        // scaling it down.
        ImageRequest imageRequest = new ImageRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        // The image fades in from transparent to the bitmap over 350 ms.
                        TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                                new ColorDrawable(mContext.getResources().getColor(android.R.color.transparent)),
                                new BitmapDrawable(mContext.getResources(), response)
                        });
                        image.setImageDrawable(td);
                        td.startTransition(350);
                        ViewGroup.LayoutParams params = image.getLayoutParams();
                        // The height is derived from the current width; for example, a width of
                        // 720 with a modifier of 2.0 gives 360. Before the view is laid out,
                        // getWidth is 0, so the height becomes 0.
                        params.height = (int) (image.getWidth() / MainActivity.ASPECT_RATIO_MODIFIER);
                        image.setLayoutParams(params);
                        // The gradient gets the same LayoutParams object, so its height matches
                        // the image.
                        grad.setLayoutParams(params);
                        // The row is made visible only after a successful load; the error path
                        // sets the placeholder and leaves visibility unchanged.
                        relatedContent.setVisibility(View.VISIBLE);
                    }
                },
                0, 0, null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        image.setImageResource(R.drawable.placeholder);
                    }
                });
        // The request is handed to the queue from ConnectionManager, and the callbacks run when it
        // completes.
        ConnectionManager.getInstance(mContext).addToRequestQueue(imageRequest);
    }

    /**
     * The field initializers run after super(itemView) has returned, so itemView is already set
     * when findViewById is called.
     */
    class RelatedViewHolderFirst extends RecyclerView.ViewHolder
    {
        final AppCompatTextView mTitle = (AppCompatTextView)itemView.findViewById(R.id.vod_title_text);
        final AppCompatTextView mDesc = (AppCompatTextView)itemView.findViewById(R.id.vod_desc_text);
        final TextView mToshow = itemView.findViewById(R.id.vod_to_show_btn);
        final ImageView mToshowImage = itemView.findViewById(R.id.vod_to_show_pic);

        public RelatedViewHolderFirst(View itemView) {
            super(itemView);
        }
    }

    /**
     * Public and static so code outside the adapter can reach mRelatedImage.
     */
    public static class RelatedViewHolder extends RecyclerView.ViewHolder
    {
        final LinearLayout mUpperSection = (LinearLayout) itemView.findViewById(R.id.vod_upper_title_section);
        final AppCompatTextView mRelatedTitle = itemView.findViewById(R.id.vod_related_content_text);
        public final ImageView mRelatedImage = (ImageView)itemView.findViewById(R.id.vod_related_img);
        final ImageView mGradient = (ImageView)itemView.findViewById(R.id.vod_gradient);

        public RelatedViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // Each position gets its own view type, so RecyclerView only reuses a holder for the same
        // position. A late image response therefore lands on a row showing the entry it was
        // requested for.
        return position;
    }
}
