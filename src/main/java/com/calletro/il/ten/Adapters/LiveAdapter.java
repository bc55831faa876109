/*
 * Feeds the live tab: row 0 shows the program airing now, row 1 the next two programs, and each
 * later row one most-viewed video. The constructor takes a date and time from the array it is
 * given, falling back to the device clock. It gets the schedule from a cache in GlobalConfig or
 * from a network request. getCurrentProgramName matches the stored clock against that schedule and
 * leaves the match in currentProgramIndex, which row 1 and the network reply then read, so row 0
 * must be bound first for row 1 to show the right entries. Rows 2 and up read
 * GlobalConfig.EPG_MOSTVIEWED_DATA as it stood when the adapter was built.
 */
package com.calletro.il.ten.Adapters;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveAdapter extends RecyclerView.Adapter {
    /**
     * Index into mEpgData of the program airing now. It starts at 0, and only
     * getCurrentProgramName changes it.
     */
    private int currentProgramIndex;
    /**
     * day, hour, minute, month and year form the clock used for matching; month is 1-based. With
     * an empty constructor array the loop never runs, all stay 0, and no schedule date can match.
     */
    private int day;
    private int hour;
    /**
     * Filled by the network reply with the one or two entries after currentProgramIndex. It stays
     * null when the cached schedule is used.
     */
    private ArrayList<JSONObject> jsonObjects;
    private int minute;
    private int month;
    /**
     * Schedule entries carrying BroadcastDate, StartTime, EndTime and ProgramName. It is null
     * until the cache or the network reply supplies it.
     */
    private JSONArray mEpgData;
    /**
     * Set from GlobalConfig at the end of the constructor, not from the constructor's argument; if
     * it is null, getItemCount returns 0.
     */
    private final JSONArray mMostViewdData;
    private int year;

    /**
     * The right-hand views show the entry one after the current program, and the left-hand views
     * the entry two after it.
     */
    class NextShowsHolder extends RecyclerView.ViewHolder {
        final TextView mMostViewedText;
        final TextView mNextProgramLeft;
        final TextView mNextProgramNameLeft;
        final TextView mNextProgramNameRight;
        final TextView mNextProgramRight;
        final TextView mNextProgramTimeLeft;
        final TextView mNextProgramTimeRight;

        public NextShowsHolder(View itemView) {
            super(itemView);
            this.mNextProgramLeft = (TextView) itemView.findViewById(R.id.next_progs_left_text);
            this.mNextProgramRight = (TextView) itemView.findViewById(R.id.next_progs_right_text);
            this.mNextProgramTimeLeft = (TextView) itemView.findViewById(R.id.next_progs_programtime_left);
            this.mNextProgramTimeRight = (TextView) itemView.findViewById(R.id.next_progs_programtime_right);
            this.mNextProgramNameLeft = (TextView) itemView.findViewById(R.id.next_progs_showname_left);
            this.mNextProgramNameRight = (TextView) itemView.findViewById(R.id.next_progs_showname_right);
            this.mMostViewedText = (TextView) itemView.findViewById(R.id.next_progs_mostviewed_text);
        }
    }

    class ShowNameHolder extends RecyclerView.ViewHolder {
        final TextView mShowName;

        public ShowNameHolder(View itemView) {
            super(itemView);
            this.mShowName = (TextView) itemView.findViewById(R.id.live_showname_text);
        }
    }

    public LiveAdapter(JSONArray mostViewedArray) {
        Log.d("LiveAdapter", "LiveAdapter: " + MainActivity.MOST_VIEWED_URL);
        // Every element overwrites the same fields, so the last element decides the clock. An
        // element that fails to parse puts the device clock in, and a later good element replaces
        // it again.
        for (int i = 0; i < mostViewedArray.length(); i++) {
            try {
                JSONObject currentObject = mostViewedArray.getJSONObject(i);
                // Date is split at hyphens into year, month and day. parseInt drops leading zeros,
                // so "07" becomes 7, matching the unpadded key built in getCurrentProgramName.
                String[] dateParts = currentObject.getString("Date".trim()).split("-");
                this.year = Integer.parseInt(dateParts[0]);
                this.month = Integer.parseInt(dateParts[1]);
                this.day = Integer.parseInt(dateParts[2]);
                JSONObject currentTimeObject = currentObject.getJSONObject("CurrentTimeObject");
                this.hour = Integer.parseInt(currentTimeObject.getString("CurrentHour"));
                this.minute = Integer.parseInt(currentTimeObject.getString("CurrentMinutes"));
                // The seconds value is parsed and then dropped, yet a missing or non-numeric value
                // still throws and sends this element to the fallback.
                Integer.parseInt(currentTimeObject.getString("CurrentSeconds"));
            } catch (Exception e) {
                e.printStackTrace();
                // Fall back to the device clock when the server time is missing or malformed
                Calendar cal = Calendar.getInstance();
                // MONTH is zero-based, hence the +1.
                this.hour = cal.get(Calendar.HOUR_OF_DAY);
                this.minute = cal.get(Calendar.MINUTE);
                cal.get(Calendar.SECOND);
                this.day = cal.get(Calendar.DAY_OF_MONTH);
                this.month = cal.get(Calendar.MONTH) + 1;
                this.year = cal.get(Calendar.YEAR);
            }
        }
        // Cached EPG data is used at once. Otherwise mEpgData stays null until the request
        // returns, and rows bound before then take their null fallbacks until it does.
        if (GlobalConfig.EPG_DATA != null) {
            this.mEpgData = GlobalConfig.EPG_DATA;
            Log.i(getClass().getSimpleName(), "EPG DATA: " + this.mEpgData);
        } else {
            // The reply from MainActivity.MOST_VIEWED_URL becomes mEpgData. It is kept only in
            // this adapter, since GlobalConfig.EPG_DATA is not written here.
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(MainActivity.MOST_VIEWED_URL, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    Log.i(getClass().getSimpleName(), "Live response: " + response);
                    LiveAdapter.this.mEpgData = response;
                    LiveAdapter.this.jsonObjects = new ArrayList<>();
                    try {
                        // Uses whatever currentProgramIndex holds when the response arrives. If too few
                        // entries exist, the list keeps only those added before the throw.
                        LiveAdapter.this.jsonObjects.add(LiveAdapter.this.mEpgData.getJSONObject(LiveAdapter.this.currentProgramIndex + 1));
                        LiveAdapter.this.jsonObjects.add(LiveAdapter.this.mEpgData.getJSONObject(LiveAdapter.this.currentProgramIndex + 2));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Rows bound before the reply showed their fallbacks; they are bound again.
                    notifyDataSetChanged();
                    // false is passed to showProgressDialog on success and on error alike.
                    MainActivity.mInstance.showProgressDialog("", "", false, null);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(getClass().getSimpleName(), "Error getting live data " + error);
                    MainActivity.mInstance.showProgressDialog("", "", false, null);
                    // The back stack is then popped, leaving this screen.
                    Toast.makeText(MainActivity.mInstance.getBaseContext(), "Error retrieving Live data", Toast.LENGTH_SHORT).show();
                    MainActivity.mInstance.getSupportFragmentManager().popBackStack();
                }
            });
            ConnectionManager.getInstance(MainActivity.mInstance.getBaseContext()).addToRequestQueue(jsonArrayRequest);
        }
        this.mMostViewdData = GlobalConfig.EPG_MOSTVIEWED_DATA;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // viewType equals the position (see getItemViewType), so types 0 and 1 are the fixed rows
        // and any larger type is a most-viewed row.
        if (viewType == 0) {
            RelativeLayout rel = (RelativeLayout) View.inflate(parent.getContext(), R.layout.live_showname, null);
            holder = new ShowNameHolder(rel);
        } else if (viewType == 1) {
            LinearLayout root = (LinearLayout) View.inflate(parent.getContext(), R.layout.next_programs_layout, null);
            holder = new NextShowsHolder(root);
        } else {
            RelativeLayout root = (RelativeLayout) View.inflate(parent.getContext(), R.layout.vod_mediaview_child, null);
            // Most-viewed rows reuse the holder class from VodRelatedAdapter, with the
            // vod_mediaview_child layout.
            holder = new VodRelatedAdapter.RelatedViewHolder(root);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if (position == 0) {
            try {
                ShowNameHolder showNameHolder = (ShowNameHolder) holder;
                // getCurrentProgramName also sets currentProgramIndex, which row 1 reads when it
                // is bound.
                showNameHolder.mShowName.setText(getCurrentProgramName());
                showNameHolder.mShowName.setTypeface(Typeface.createFromAsset(MainActivity.mInstance.getBaseContext().getAssets(), "fonts/oedoopromedium.otf"));
            } catch (JSONException e) {
                ShowNameHolder showNameHolder = (ShowNameHolder) holder;
                showNameHolder.mShowName.setText("No program info is available at the moment, please try again later");
                showNameHolder.mShowName.setTypeface(Typeface.createFromAsset(MainActivity.mInstance.getBaseContext().getAssets(), "fonts/oedoopromedium.otf"));
            } catch (NullPointerException e) {
                ShowNameHolder showNameHolder = (ShowNameHolder) holder;
                showNameHolder.mShowName.setText("No program info is available at the moment, please try again later");
                showNameHolder.mShowName.setTypeface(Typeface.createFromAsset(MainActivity.mInstance.getBaseContext().getAssets(), "fonts/oedoopromedium.otf"));
            }
        } else if (position == 1) {
            NextShowsHolder nextShowsHolder = (NextShowsHolder) holder;
            nextShowsHolder.mNextProgramLeft.setTypeface(Typeface.createFromAsset(MainActivity.mInstance.getBaseContext().getAssets(), "fonts/OEDooPro-Bold.otf"));
            nextShowsHolder.mNextProgramRight.setTypeface(Typeface.createFromAsset(MainActivity.mInstance.getBaseContext().getAssets(), "fonts/OEDooPro-Bold.otf"));
            nextShowsHolder.mNextProgramNameLeft.setTypeface(Typeface.createFromAsset(MainActivity.mInstance.getBaseContext().getAssets(), "fonts/oedoopromedium.otf"));
            nextShowsHolder.mNextProgramNameRight.setTypeface(Typeface.createFromAsset(MainActivity.mInstance.getBaseContext().getAssets(), "fonts/oedoopromedium.otf"));
            nextShowsHolder.mMostViewedText.setTypeface(Typeface.createFromAsset(MainActivity.mInstance.getBaseContext().getAssets(), "fonts/OEDooPro-Bold.otf"));
            // The fallback texts stay where an entry or a field is missing.
            nextShowsHolder.mNextProgramNameRight.setText("Program Name is not available");
            nextShowsHolder.mNextProgramTimeRight.setText("N/A");
            nextShowsHolder.mNextProgramNameLeft.setText("Program Name is not available");
            nextShowsHolder.mNextProgramTimeLeft.setText("N/A");
            try {
                // Worked example: with currentProgramIndex 3, the right side shows entry 4 and the
                // left side entry 5, and a StartTime of "20:30:00" is cut to "20:30". If entry 5
                // is missing, the JSONException leaves the right side filled and the left side on
                // its fallback.
                nextShowsHolder.mNextProgramNameRight.setText(this.mEpgData.getJSONObject(this.currentProgramIndex + 1).getString("ProgramName"));
                String startTimeHours = this.mEpgData.getJSONObject(this.currentProgramIndex + 1).getString("StartTime");
                String[] timeHelp = startTimeHours.split(":");
                nextShowsHolder.mNextProgramTimeRight.setText(timeHelp[0] + ":" + timeHelp[1]);
                nextShowsHolder.mNextProgramNameLeft.setText(this.mEpgData.getJSONObject(this.currentProgramIndex + 2).getString("ProgramName"));
                String startTimeHours2 = this.mEpgData.getJSONObject(this.currentProgramIndex + 2).getString("StartTime");
                String[] timeHelp2 = startTimeHours2.split(":");
                nextShowsHolder.mNextProgramTimeLeft.setText(timeHelp2[0] + ":" + timeHelp2[1]);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                nextShowsHolder.mNextProgramNameRight.setText("Program Name is not available");
                nextShowsHolder.mNextProgramTimeRight.setText("N/A");
                nextShowsHolder.mNextProgramNameLeft.setText("Program Name is not available");
                nextShowsHolder.mNextProgramTimeLeft.setText("N/A");
            }
        } else {
            final VodRelatedAdapter.RelatedViewHolder mostViewedHolder = (VodRelatedAdapter.RelatedViewHolder) holder;
            mostViewedHolder.itemView.setVisibility(View.VISIBLE);
            try {
                // Position 2 maps to most-viewed entry 0; for example, 5 entries fill positions 2
                // to 6.
                mostViewedHolder.mRelatedTitle.setText(this.mMostViewdData.getJSONObject(position - 2).getString("Title"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mostViewedHolder.mRelatedTitle.setTypeface(Typeface.createFromAsset(MainActivity.mInstance.getBaseContext().getAssets(), "fonts/oedoopromedium.otf"));
            try {
                // The image URL is the Small_303_165 field of the entry's GetImages object. A
                // missing key skips the image request, but the title and the click listener are
                // still set.
                ImageRequest imageRequest = new ImageRequest(this.mMostViewdData.getJSONObject(position - 2).getJSONObject("GetImages").getString("Small_303_165"), new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        ColorDrawable transparent = new ColorDrawable(Color.TRANSPARENT);
                        Drawable[] layers = {transparent, new BitmapDrawable(MainActivity.mInstance.getResources(), response)};
                        TransitionDrawable crossfader = new TransitionDrawable(layers);
                        mostViewedHolder.mRelatedImage.setImageDrawable(crossfader);
                        // Fades from transparent to the picture over 350 ms.
                        crossfader.startTransition(350);
                        ViewGroup.LayoutParams layoutParams = mostViewedHolder.mRelatedImage.getLayoutParams();
                        // Height is the image's current width divided by
                        // MainActivity.ASPECT_RATIO_MODIFIER; a width of 0 before layout gives a
                        // height of 0.
                        layoutParams.height = (int) (mostViewedHolder.mRelatedImage.getWidth() / MainActivity.ASPECT_RATIO_MODIFIER);
                        mostViewedHolder.mRelatedImage.setLayoutParams(layoutParams);
                        // mGradient receives the same LayoutParams object, so it takes the same
                        // height as the image.
                        mostViewedHolder.mGradient.setLayoutParams(layoutParams);
                    }
                }, 0, 0, null, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
                ConnectionManager.getInstance(MainActivity.mInstance.getBaseContext()).addToRequestQueue(imageRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mostViewedHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // position is captured when the row is bound, so the click opens the entry
                        // that was at that position at bind time.
                        JSONObject videoObj = LiveAdapter.this.mMostViewdData.getJSONObject(position - 2);
                        Log.d("firebase", "onClick: 276 LiveAdapter");
                        // The array order is Title, SubTitle, SeasonId, VideoId. Any missing key
                        // throws before clickoncontentimage is called.
                        MainActivity.mInstance.clickoncontentimage(new String[]{videoObj.getString("Title"), videoObj.getString("SubTitle"), videoObj.getString("SeasonId"), videoObj.getString("VideoId")});
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        try {
            // Two fixed rows plus one row per most-viewed entry.
            return this.mMostViewdData.length() + 2;
        } catch (NullPointerException e) {
            MainActivity.mInstance.mFragmentTabHost.setCurrentTab(0);
            return 0;
        }
    }

    /**
     * Finds the EPG entry whose broadcast date and time window contain the stored clock, and
     * records its index in currentProgramIndex.
     */
    public String getCurrentProgramName() throws JSONException {
        int calendarMonth = this.month;
        int calendarDay = this.day;
        int calendarYear = this.year;
        int currentHour = this.hour;
        int currentMinutes = this.minute;
        // Joined as month/day/year, e.g. "1/12/2024", so that no two dates give the same key.
        String calendarDate = calendarMonth + "/" + calendarDay + "/" + calendarYear;
        if (this.mEpgData != null && this.mEpgData.length() >= 1) {
            for (int i = 0; i < this.mEpgData.length(); i++) {
                String broadcast = this.mEpgData.getJSONObject(i).getString("BroadcastDate");
                String[] broadDate = broadcast.split("/");
                // Leading zeros are dropped from the first two parts, so "05" becomes "5" and
                // matches the unpadded key. The third part is cut at its first space, dropping any
                // time after it.
                broadDate[0] = String.valueOf(Integer.parseInt(broadDate[0]));
                broadDate[1] = String.valueOf(Integer.parseInt(broadDate[1]));
                broadDate[2] = broadDate[2].split(" ")[0];
                String broadcast2 = broadDate[0] + "/" + broadDate[1] + "/" + broadDate[2];
                // Only entries dated on the stored day are checked. Of the start time only the
                // hour is compared, never the minute.
                if (broadcast2.equals(calendarDate)) {
                    String startTimeHours = this.mEpgData.getJSONObject(i).getString("StartTime");
                    String[] startTimeHelp = startTimeHours.split(":");
                    if (currentHour >= Integer.parseInt(startTimeHelp[0])) {
                        String endTimeHours = this.mEpgData.getJSONObject(i).getString("EndTime");
                        String[] endTimeHelp = endTimeHours.split(":");
                        if (currentHour < Integer.parseInt(endTimeHelp[0]) || currentHour == Integer.parseInt(endTimeHelp[0])) {
                            // currentProgramIndex is set once the hours fit, even if the minute test
                            // below then fails.
                            this.currentProgramIndex = i;
                            // Worked example: a clock of 20:45 against an entry running 20:00 to
                            // 21:00 passes both hour tests, but 45 is above the end minute 00, so
                            // the loop moves on. If no later entry returns, the name at the index
                            // set here is returned after the loop.
                            if (currentMinutes < Integer.parseInt(endTimeHelp[1]) || currentMinutes == Integer.parseInt(endTimeHelp[1])) {
                                this.currentProgramIndex = i;
                                return this.mEpgData.getJSONObject(i).getString("ProgramName");
                            }
                        }
                    }
                }
            }
            // Reached when no entry passed the minute test. It returns the entry at
            // currentProgramIndex, which is the last entry whose hours fit, or the earlier value
            // (0 at first) if none did. An index past the end throws JSONException.
            return this.mEpgData.getJSONObject(this.currentProgramIndex).getString("ProgramName");
        }
        // Returned when there is no schedule yet or it is empty; row 0 shows this fixed string
        // until the schedule arrives.
        return "מידע לא זמין";
    }

    @Override
    public int getItemViewType(int position) {
        // Position doubles as view type, which onCreateViewHolder uses to pick the layout.
        return position;
    }
}
