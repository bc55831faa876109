/*
 * Backs the settings menu list with five fixed rows: push notifications, background play,
 * next-video autoplay, terms of service, and a footer. Because getItemViewType returns the
 * position, each row gets its own view type, and onCreateViewHolder maps that type to a holder by
 * counting back from getItemCount. onBindViewHolder styles each holder according to its class and
 * sets the label stored at the same position in mSettingsMenuLabels. The two switch rows read and
 * write boolean flags in StoredConfigurations under their own keys, and taps on the push and terms
 * rows go to MenuFragment.mInstance.
 */
package com.calletro.il.ten.Adapters;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calletro.il.ten.MainActivity;
import com.calletro.il.ten.R;
import com.calletro.il.ten.Utils.StoredConfigurations;
import com.calletro.il.ten.fragments.MenuFragment;

public class MenuSettingsAdapter extends RecyclerView.Adapter {
    /**
     * Labels are read once, when the adapter is built, through the static MainActivity.mInstance,
     * which must already be set by then. Index i is the label of row i; the footer at index 4 has
     * no label, so this array is one shorter than the row count.
     */
    private final String[] mSettingsMenuLabels = {
            MainActivity.mInstance.getResources().getString(R.string.menu_settings_allowNotifications),
            MainActivity.mInstance.getString(R.string.menu_settings_backgroundplay),
            MainActivity.mInstance.getString(R.string.menu_settings_nextVideoAutoplay),
            MainActivity.mInstance.getString(R.string.menu_settings_termsOfService)
    };

    // Create new views (invoked by the layout manager)
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With five rows the view types map as follows: 4 is the footer, 2 the autoplay switch, 3
        // the terms row, 0 the push row, and anything else (only 1 here) the background-play
        // switch. Because these offsets count back from getItemCount, adding or removing a label
        // changes which row each offset picks.
        if (viewType == getItemCount() - 1) {
            LinearLayout linearLayoutBottom = (LinearLayout) View.inflate(MainActivity.mInstance, R.layout.menu_bottom_item, null);
            return new LastMenuItem(linearLayoutBottom);
        }

        if (viewType == getItemCount() - 3) {
            LinearLayout linearLayoutAutoplay = (LinearLayout) View.inflate(parent.getContext(), R.layout.menu_setings_layout, null);
            return new SettingsNextVideoAutoplayHolder(linearLayoutAutoplay);
        }

        if (viewType == getItemCount() - 2) {
            LinearLayout linearLayoutTerms = (LinearLayout) View.inflate(parent.getContext(), R.layout.menu_setting_termsofservice, null);
            return new SettingsTermsViewHolder(linearLayoutTerms);
        }

        if (viewType == getItemCount() - 5) {
            LinearLayout linearLayoutPush = (LinearLayout) View.inflate(parent.getContext(), R.layout.menu_setting_push_notifications, null);
            return new SettingsPushViewHolder(linearLayoutPush);
        }
        // Only view type 1 reaches this point. That is the background-play row, which shares the
        // switch layout with the autoplay row and differs from it only by its holder class.
        LinearLayout linaerLayoutBackground = (LinearLayout) View.inflate(parent.getContext(), R.layout.menu_setings_layout, null);
        return new SettingsSwitchBackgroundPlayHolder(linaerLayoutBackground);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // The checks below are separate ifs, but a holder belongs to just one of these classes, so
        // a single block runs for each bind.
        if (holder instanceof SettingsPushViewHolder) {
            final SettingsPushViewHolder settingsPushViewHolder = (SettingsPushViewHolder) holder;
            settingsPushViewHolder.mSettingsText.setTypeface(Typeface.createFromAsset(MainActivity.mInstance.getAssets(), "fonts/oedoopromedium.otf"));
            settingsPushViewHolder.mSettingsText.setText(mSettingsMenuLabels[position]);
            settingsPushViewHolder.mSettingsText.setTextColor(ContextCompat.getColor(MainActivity.mInstance, R.color.colorWhite));

            settingsPushViewHolder.mBackBtn.setColorFilter(ContextCompat.getColor(MainActivity.mInstance.getBaseContext(), R.color.colorWhite));
            // The whole item view is clickable, not just the arrow. A tap hands control to
            // MenuFragment.setPushNotificationsAdapter.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MenuFragment.mInstance.setPushNotificationsAdapter();
                }
            });
        }
        if (holder instanceof SettingsSwitchBackgroundPlayHolder) {
            final SettingsSwitchBackgroundPlayHolder settingsSwitchHolder = (SettingsSwitchBackgroundPlayHolder) holder;
            settingsSwitchHolder.mSettingsText.setTypeface(Typeface.createFromAsset(MainActivity.mInstance.getAssets(), "fonts/oedoopromedium.otf"));
            settingsSwitchHolder.mSettingsText.setText(mSettingsMenuLabels[position]);
            // The switch is set from storage before this listener is attached, so on a fresh
            // holder, restoring the saved value does not go through the save callback.
            settingsSwitchHolder.mSwitchBtn.setChecked(StoredConfigurations.getBoolean("backgroundPlay"));

            settingsSwitchHolder.mSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each toggle is written at once under the same key that was read above, so
                    // the stored flag follows the switch without any separate save step.
                    StoredConfigurations.saveBoolean("backgroundPlay", isChecked);
                }
            });
        }

        if (holder instanceof SettingsNextVideoAutoplayHolder) {
            final SettingsNextVideoAutoplayHolder settingsSwitchHolder = (SettingsNextVideoAutoplayHolder) holder;
            settingsSwitchHolder.mSettingsText.setTypeface(Typeface.createFromAsset(MainActivity.mInstance.getAssets(), "fonts/oedoopromedium.otf"));
            settingsSwitchHolder.mSettingsText.setText(mSettingsMenuLabels[position]);
            // This follows the same pattern as the background-play row but uses the
            // nextVideoAutoplay key. The two rows need different keys, or they would toggle one
            // shared stored flag.
            settingsSwitchHolder.mSwitchBtn.setChecked(StoredConfigurations.getBoolean("nextVideoAutoplay"));

            settingsSwitchHolder.mSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    StoredConfigurations.saveBoolean("nextVideoAutoplay", isChecked);
                }
            });
        }

        if (holder instanceof SettingsTermsViewHolder) {
            final SettingsTermsViewHolder settingsTermsHolder = (SettingsTermsViewHolder) holder;
            settingsTermsHolder.mSettingsText.setTypeface(Typeface.createFromAsset(MainActivity.mInstance.getAssets(), "fonts/oedoopromedium.otf"));
            settingsTermsHolder.mSettingsText.setText(mSettingsMenuLabels[position]);
            settingsTermsHolder.mSettingsText.setTextColor(ContextCompat.getColor(MainActivity.mInstance, R.color.colorWhite));
            settingsTermsHolder.mBackBtn.setColorFilter(ContextCompat.getColor(MainActivity.mInstance.getBaseContext(), R.color.colorWhite));
            View emptyView = holder.itemView.findViewById(R.id.menu_empty_view_terms);
            // Pads the terms row so the footer row after it is pushed down by the space the rows
            // leave free in the list. This row's height without the padding, measured here as the
            // row may not be laid out yet, is used as every row's height. For example, a 1920 px
            // list with 150 px rows and 5 items gives 1920 - 750 = 1170.
            View termsRow = (View) settingsTermsHolder.mSettingsText.getParent();
            termsRow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            emptyView.setMinimumHeight(MenuFragment.mInstance.getView().findViewById(R.id.menu_recycler).getHeight() - termsRow.getMeasuredHeight() * getItemCount());
            // As with the push row, a tap anywhere on the item goes to
            // MenuFragment.setTermsAdapter.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MenuFragment.mInstance.setTermsAdapter();
                }
            });
        }

        // The footer takes no label from mSettingsMenuLabels. It only gets white text, the asset
        // font, and white tints on its three icons.
        if (holder instanceof LastMenuItem) {
            LastMenuItem fh = (LastMenuItem) holder;
            fh.mBottomText.setTextColor(ContextCompat.getColor(MainActivity.mInstance, R.color.colorWhite));
            fh.mBottomText.setTypeface(Typeface.createFromAsset(MainActivity.mInstance.getAssets(), "fonts/oedoopromedium.otf"));
            fh.mInstagram.setColorFilter(ContextCompat.getColor(MainActivity.mInstance, R.color.colorWhite));
            fh.mFacebookImg.setColorFilter(ContextCompat.getColor(MainActivity.mInstance, R.color.colorWhite));
            fh.mTwitterImg.setColorFilter(ContextCompat.getColor(MainActivity.mInstance, R.color.colorWhite));
        }
    }

    // Return the size of your data set (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Four labels plus the footer give 5, the count that the offsets in onCreateViewHolder
        // rely on.
        return mSettingsMenuLabels.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type lets onCreateViewHolder pick a layout for each row,
        // and it means no two rows share recycled holders.
        return position;
    }

    /**
     * This has the same structure as SettingsNextVideoAutoplayHolder and is kept as a separate
     * class so that onBindViewHolder can choose the storage key with instanceof.
     */
    class SettingsSwitchBackgroundPlayHolder extends RecyclerView.ViewHolder {
        final TextView mSettingsText;
        final SwitchCompat mSwitchBtn;

        public SettingsSwitchBackgroundPlayHolder(View v) {
            super(v);
            mSettingsText = (TextView) v.findViewById(R.id.menu_settings_text);
            mSwitchBtn = (SwitchCompat) v.findViewById(R.id.menu_settings_switch);
        }
    }

    class SettingsNextVideoAutoplayHolder extends RecyclerView.ViewHolder {
        final TextView mSettingsText;
        final SwitchCompat mSwitchBtn;

        public SettingsNextVideoAutoplayHolder(View v) {
            super(v);
            mSettingsText = (TextView) v.findViewById(R.id.menu_settings_text);
            mSwitchBtn = (SwitchCompat) v.findViewById(R.id.menu_settings_switch);
        }
    }

    /**
     * The terms and push holders look up the same view ids, so both layouts must provide
     * menu_settings_terms_text and menu_terms_arrow.
     */
    class SettingsTermsViewHolder extends RecyclerView.ViewHolder {
        final TextView mSettingsText;
        final ImageView mBackBtn;

        public SettingsTermsViewHolder(View v) {
            super(v);
            mSettingsText = (TextView) v.findViewById(R.id.menu_settings_terms_text);
            mBackBtn = (ImageView) v.findViewById(R.id.menu_terms_arrow);
        }
    }

    class SettingsPushViewHolder extends RecyclerView.ViewHolder {
        final TextView mSettingsText;
        final ImageView mBackBtn;

        public SettingsPushViewHolder(View v) {
            super(v);
            mSettingsText = (TextView) v.findViewById(R.id.menu_settings_terms_text);
            mBackBtn = (ImageView) v.findViewById(R.id.menu_terms_arrow);
        }
    }


    /**
     * Footer holder with the caption and the three icon views that onBindViewHolder tints white.
     */
    public static class LastMenuItem extends RecyclerView.ViewHolder {
        final TextView mBottomText;
        final ImageView mFacebookImg;
        final ImageView mInstagram;
        final ImageView mTwitterImg;

        public LastMenuItem(View v) {
            super(v);
            mBottomText = (TextView) v.findViewById(R.id.menu_bottom_text);
            mFacebookImg = (ImageView) v.findViewById(R.id.facebook_icon);
            mInstagram = (ImageView) v.findViewById(R.id.insta_icon);
            mTwitterImg = (ImageView) v.findViewById(R.id.twitter_icon);
        }
    }
}
