/*
 * Feeds a small list whose first row shows the next two EPG entries after the one now playing,
 * each with its name and start time. The constructor copies those two entries from
 * GlobalConfig.EPG_DATA into jsonObjects, and onBindViewHolder reads them when position 0 binds.
 * The right side shows the nearer entry and the left side the one after it. The row count comes
 * from strings, one row per entry.
 */
package com.calletro.il.ten.Adapters;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calletro.il.ten.MainActivity;
import com.calletro.il.ten.R;
import com.calletro.il.ten.Utils.GlobalConfig;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class NextProgramAdapter extends RecyclerView.Adapter {
    /**
     * Its length sets the row count, and rows after the first take their titles from it at
     * strings[position - 1].
     */
    private final String[] strings = {
            "No data retrived from server"
    };
    private final ArrayList<JSONObject> jsonObjects = new ArrayList<>();

    /**
     * Takes the two EPG entries after the current one: for currentPlayingIndex 3 these are entries
     * 4 and 5. org.json throws JSONException if either index holds no object, so callers must
     * handle a schedule that ends too soon.
     */
    public NextProgramAdapter(int currentPlayingIndex) throws JSONException {
        jsonObjects.add(GlobalConfig.EPG_DATA.getJSONObject(currentPlayingIndex + 1));
        jsonObjects.add(GlobalConfig.EPG_DATA.getJSONObject(currentPlayingIndex + 2));
    }

    // Create new views (invoked by the layout manager)
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is the position, so position 0 gets the next-programs layout and any other
        // position gets a related-media row.
        if (viewType == 0) {
            LinearLayout linearLayoutBottom = (LinearLayout) View.inflate(parent.getContext(), R.layout.next_programs_layout, null);
            return new NextProgramAdapter.NextShowsHolder(linearLayoutBottom);
        }
        RelativeLayout relatedMediaView = (RelativeLayout) View.inflate(parent.getContext(), R.layout.vod_mediaview_child, null);
        return new VodRelatedAdapter.RelatedViewHolder(relatedMediaView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // Rows after the first are made visible along with their divider, titled from strings
        // shifted by one, and given a fixed image loaded through Picasso.
        if (position > 0) {
            VodRelatedAdapter.RelatedViewHolder relatedViewholder = (VodRelatedAdapter.RelatedViewHolder) holder;
            relatedViewholder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.findViewById(R.id.vod_devider).setVisibility(View.VISIBLE);

            relatedViewholder.mRelatedTitle.setText(strings[position - 1]);
            relatedViewholder.mRelatedTitle.setTypeface(Typeface.createFromAsset(MainActivity.mInstance.getBaseContext().getAssets(),
                    "fonts/oedoopromedium.otf"));
            Picasso.with(relatedViewholder.mRelatedImage.getContext()).load("https://images.example/profile_images/placeholder.jpg").into(relatedViewholder.mRelatedImage);
        } else {
            NextProgramAdapter.NextShowsHolder nextProgramsViewholder = (NextProgramAdapter.NextShowsHolder) holder;
            nextProgramsViewholder.mNextProgramLeft.setTypeface(Typeface.createFromAsset(MainActivity.mInstance.getBaseContext().getAssets(), "fonts/OEDooPro-Bold.otf"));
            nextProgramsViewholder.mNextProgramRight.setTypeface(Typeface.createFromAsset(MainActivity.mInstance.getBaseContext().getAssets(), "fonts/OEDooPro-Bold.otf"));

            nextProgramsViewholder.mNextProgramNameLeft.setTypeface(Typeface.createFromAsset(MainActivity.mInstance.getBaseContext().getAssets(), "fonts/oedoopromedium.otf"));
            nextProgramsViewholder.mNextProgramNameRight.setTypeface(Typeface.createFromAsset(MainActivity.mInstance.getBaseContext().getAssets(), "fonts/oedoopromedium.otf"));

            nextProgramsViewholder.mMostViewedText.setTypeface(Typeface.createFromAsset(MainActivity.mInstance.getBaseContext().getAssets(), "fonts/OEDooPro-Bold.otf"));
            // A JSONException stops filling at the first missing key. Fields set before it keep
            // their values, and the rest keep the layout's text.
            try {
                nextProgramsViewholder.mNextProgramNameRight.setText(jsonObjects.get(0).getString("ProgramName"));

                String rStartTimeString = jsonObjects.get(0).getString("StartTime");
                // Only the first two colon-separated parts are kept, so a StartTime of 20:30:00
                // shows as 20:30. The value must contain at least one colon, because part 1 is
                // read.
                String[] splitRStartTime = rStartTimeString.split(":");
                nextProgramsViewholder.mNextProgramTimeRight.setText(splitRStartTime[0] + ":" + splitRStartTime[1]);

                nextProgramsViewholder.mNextProgramNameLeft.setText(jsonObjects.get(1).getString("ProgramName"));

                String lStartTimeString = jsonObjects.get(1).getString("StartTime");
                String[] splitlStartTime = lStartTimeString.split(":");
                nextProgramsViewholder.mNextProgramTimeLeft.setText(splitlStartTime[0] + ":" + splitlStartTime[1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Return the size of your data set (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // strings has one entry, so the list holds a single row, the next-programs row at position
        // 0.
        return strings.length;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Holds the two header labels, the section caption, and the name and time of each of the two
     * upcoming programs.
     */
    class NextShowsHolder extends RecyclerView.ViewHolder {
        final TextView mNextProgramLeft;
        final TextView mNextProgramRight;
        final TextView mMostViewedText;
        final TextView mNextProgramTimeLeft;
        final TextView mNextProgramTimeRight;
        final TextView mNextProgramNameLeft;
        final TextView mNextProgramNameRight;

        public NextShowsHolder(View v) {
            super(v);
            mNextProgramLeft = (TextView) v.findViewById(R.id.next_progs_left_text);
            mNextProgramRight = (TextView) v.findViewById(R.id.next_progs_right_text);
            mNextProgramTimeLeft = (TextView) v.findViewById(R.id.next_progs_programtime_left);
            mNextProgramTimeRight = (TextView) v.findViewById(R.id.next_progs_programtime_right);
            mNextProgramNameLeft = (TextView) v.findViewById(R.id.next_progs_showname_left);
            mNextProgramNameRight = (TextView) v.findViewById(R.id.next_progs_showname_right);
            mMostViewedText = (TextView) v.findViewById(R.id.next_progs_mostviewed_text);
        }
    }
}
