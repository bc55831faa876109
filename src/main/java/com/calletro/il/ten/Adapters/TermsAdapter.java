/*
 * Shows a two-entry terms menu, terms of service then privacy, followed by the footer row of
 * MenuSettingsAdapter. The view type equals the position, so positions below the last get the
 * terms layout and the last gets the footer. Tapping a row passes its label text and position to
 * MenuFragment.mInstance.setTextualAdapter. Strings, fonts and inflation all go through
 * MainActivity.mInstance, which must exist before this adapter is built.
 */
package com.calletro.il.ten.Adapters;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calletro.il.ten.MainActivity;
import com.calletro.il.ten.R;
import com.calletro.il.ten.fragments.MenuFragment;

public class TermsAdapter extends RecyclerView.Adapter {
    /**
     * The two label strings, read once when the adapter is built.
     */
    private final String[] itemNames;

    public TermsAdapter() {
        itemNames = new String[]{
                MainActivity.mInstance.getString(R.string.menu_settings_termsofservice_terms),
                MainActivity.mInstance.getString(R.string.menu_settings_termsofservice_provacy)
        };

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With 3 items, view types 0 and 1 get terms rows and 2 gets the footer.
        if (viewType < getItemCount() - 1) {
            LinearLayout termsItemView = (LinearLayout) View.inflate(MainActivity.mInstance, R.layout.menu_setting_termsofservice_extended, null);
            return new TermsOfServiceContentHolder(termsItemView);
        } else {
            LinearLayout lastItem = (LinearLayout) View.inflate(MainActivity.mInstance, R.layout.menu_bottom_item, null);
            return new MenuSettingsAdapter.LastMenuItem(lastItem);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (position < getItemCount() - 1) {
            TermsOfServiceContentHolder vh = (TermsOfServiceContentHolder) holder;
            vh.mTermsOfServiceLabel.setText(itemNames[position]);

            // The first row adds no spacer; the second's spacer is the fragment height minus row
            // height × 3, so 1800 − 200 × 3 gives 1200 and moves the footer down.
            if (position == 0) {
                vh.itemView.findViewById(R.id.menu_empty_view).setMinimumHeight(0);
            } else
                vh.itemView.findViewById(R.id.menu_empty_view).setMinimumHeight(MenuFragment.mInstance.getView().getHeight() - holder.itemView.getHeight() * getItemCount());
        }

        // The footer's text and social icons are tinted white.
        if (holder instanceof MenuSettingsAdapter.LastMenuItem) {
            MenuSettingsAdapter.LastMenuItem footerHolder = (MenuSettingsAdapter.LastMenuItem) holder;

            footerHolder.mBottomText.setTextColor(ContextCompat.getColor(MainActivity.mInstance, R.color.colorWhite));
            footerHolder.mBottomText.setTypeface(Typeface.createFromAsset(MainActivity.mInstance.getAssets(), "fonts/oedoopromedium.otf"));

            footerHolder.mInstagram.setColorFilter(ContextCompat.getColor(MainActivity.mInstance, R.color.colorWhite));
            footerHolder.mFacebookImg.setColorFilter(ContextCompat.getColor(MainActivity.mInstance, R.color.colorWhite));
            footerHolder.mTwitterImg.setColorFilter(ContextCompat.getColor(MainActivity.mInstance, R.color.colorWhite));

        }


        //Behavior

        holder.itemView.setTag(false);
        // The row's position is kept from bind time and sent with the label text read from the
        // tapped view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenuFragment.mInstance.setTextualAdapter(((TextView) view.findViewById(R.id.menu_settings_terms_text)).getText().toString(), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per label plus the footer: 3.
        return itemNames.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Sets the medium font on the label once, when the holder is created.
     */
    class TermsOfServiceContentHolder extends RecyclerView.ViewHolder {
        final LinearLayout mMenuSettingsContainer;
        final TextView mTermsOfServiceLabel;

        public TermsOfServiceContentHolder(View itemView) {
            super(itemView);
            mMenuSettingsContainer = (LinearLayout) itemView.findViewById(R.id.menu_settings_container);

            mTermsOfServiceLabel = (TextView) itemView.findViewById(R.id.menu_settings_terms_text);
            mTermsOfServiceLabel.setTypeface(Typeface.createFromAsset(MainActivity.mInstance.getAssets(), "fonts/oedoopromedium.otf"));


        }
    }
}
