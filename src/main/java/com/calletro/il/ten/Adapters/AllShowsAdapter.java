/*
 * Binds a JSON array of shows to list rows, one row per array entry. Each bind queues a Volley
 * image request, and only when the bitmap arrives does the row get its crossfaded picture, its
 * size, its promo text and its click action. A click opens the show's screen through MainActivity,
 * stores the show name in GlobalConfig and sends an analytics event.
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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.calletro.il.ten.MainActivity;
import com.calletro.il.ten.R;
import com.calletro.il.ten.Utils.ConnectionManager;
import com.calletro.il.ten.Utils.GlobalConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllShowsAdapter extends RecyclerView.Adapter {
    /**
     * Rows read ImagePath, Promo, Id and Name from each entry. A non-object entry, or one with no
     * ImagePath, skips the image request for that row.
     */
    private final JSONArray jsonArray;
    private final Context mContext;

    class AllShowsViewHolder extends RecyclerView.ViewHolder {
        final ImageView mAllShowsPic;
        final TextView mAllShowsText;

        public AllShowsViewHolder(View itemView) {
            super(itemView);
            this.mAllShowsPic = (ImageView) itemView.findViewById(R.id.all_shows_fragment_picture);
            this.mAllShowsText = (TextView) itemView.findViewById(R.id.all_shows_fragment_text);
        }
    }

    public AllShowsAdapter(Context mContext, JSONArray jsonData) {
        this.mContext = mContext;
        this.jsonArray = jsonData;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so the parent does not apply the layout attributes
        // on the row's root here. The cast throws if the root is not a RelativeLayout.
        RelativeLayout root = (RelativeLayout) View.inflate(this.mContext, R.layout.all_shows_fragment_layout, null);
        return new AllShowsViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        try {
            final JSONObject jsonObject = this.jsonArray.getJSONObject(position);
            // The image path is appended to a fixed host. A width and height of 0 ask Volley not
            // to scale the decoded bitmap.
            ImageRequest imgRequest = new ImageRequest("http://images.example/" + jsonObject.getString("ImagePath"), new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    ImageView showThumbnail = ((AllShowsViewHolder) holder).mAllShowsPic;
                    // The placeholder is the first layer and the bitmap the second, so the
                    // transition below fades from placeholder to picture over 800 ms.
                    Drawable[] layers = {ContextCompat.getDrawable(AllShowsAdapter.this.mContext, R.drawable.placeholder), new BitmapDrawable(AllShowsAdapter.this.mContext.getResources(), response)};
                    TransitionDrawable crossfader = new TransitionDrawable(layers);
                    showThumbnail.setImageDrawable(crossfader);
                    crossfader.startTransition(800);
                    ViewGroup.LayoutParams layoutParams = showThumbnail.getLayoutParams();
                    // Row width follows the tab content view. If that view has not been laid out
                    // yet, getWidth returns 0, and the height below is then 0 too.
                    layoutParams.width = MainActivity.mInstance.realTabContent.getWidth();
                    // Height comes from the width assigned above. For example, 1080 px gives
                    // (int)(1080 / 2.666) = 405.
                    layoutParams.height = (int) (layoutParams.width / 2.666d);
                    showThumbnail.setLayoutParams(layoutParams);
                    TextView textView = ((AllShowsViewHolder) holder).mAllShowsText;
                    // The typeface is loaded from assets again on every image response.
                    textView.setTypeface(Typeface.createFromAsset(AllShowsAdapter.this.mContext.getAssets(), "fonts/oedooproregular.otf"));
                    try {
                        textView.setText(jsonObject.getString("Promo"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ((AllShowsViewHolder) holder).mAllShowsPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // If Id or Name is missing, the JSONException stops the remaining
                                // steps, and any step that ran before it stays done.
                                MainActivity.mInstance.addToshowFragment(jsonObject.getString("Id"), false);
                                GlobalConfig.PROGRAM_NAME = jsonObject.getString("Name");
                                MainActivity.sendAnalActionEvent(MainActivity.ANAL_NAVIGATION_EVENTS, "Program has been clicked ", "Program ID - " + jsonObject.getString("Id") + " Program Name - " + jsonObject.getString("Name"), -1L);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }, 0, 0, null, new Response.ErrorListener() {
                // A failed image request changes nothing, so this bind never sets the promo text
                // or the click listener for that row.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            // Binding only queues the request on the shared ConnectionManager queue and returns at
            // once.
            ConnectionManager.getInstance(this.mContext).addToRequestQueue(imgRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return this.jsonArray.length();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so RecyclerView reuses a holder only at the
        // position it was made for. onCreateViewHolder ignores the type.
        return position;
    }
}
