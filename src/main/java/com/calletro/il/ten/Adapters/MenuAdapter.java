/*
 * Builds the rows of a side menu in a RecyclerView and reacts to taps on them. Rows come in a
 * fixed order: promoted items first, then dynamic items, then four fixed entries, then one bottom
 * row with social icons. Binding and click handling pick a row's kind by comparing its position
 * with these running counts. Item names are copied once, in the constructor, from lists on
 * MainActivity.mInstance, so later changes to those lists do not reach the adapter. A tap marks
 * the row, rebinds the old and new selections, and after a short delay loads an article URL, opens
 * another screen or starts a mail chooser, all through the static MainActivity, ArticleTab and
 * MenuFragment instances.
 */
package com.calletro.il.ten.Adapters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calletro.il.ten.MainActivity;
import com.calletro.il.ten.R;
import com.calletro.il.ten.Utils.ConfigParser;
import com.calletro.il.ten.fragments.ArticleTab;
import com.calletro.il.ten.fragments.MenuFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class MenuAdapter extends RecyclerView.Adapter {

    private final Context mContext;
    /**
     * The constructor fills index 2 with settings and index 3 with mail. Fixed rows show in index
     * order, so settings appears above mail even though the assignments are written the other way
     * round. The click handler also matches a row's text against these four names.
     */
    private final String[] mStaticMenuItemNames = new String[4];

    private final ArrayList mDynamicMenuItemNames;
    private final ArrayList mPromotedMenuItemNames;

    /**
     * Position of the last tapped row. The click handler rebinds the row at the old value and then
     * at the new one, and the delayed action reads it to decide what to open.
     */
    private int selected_position = 0;
    private boolean mFirstRun = true;

    /**
     * Alpha of the tapped row, read just before the two rebind calls and written back right after
     * them.
     */
    private float oldAlpha;

    /**
     * Names are read through MainActivity.mInstance rather than the given context, so that
     * instance must exist before the adapter is built.
     */
    public MenuAdapter(Context context) {
        mContext = context;
        mStaticMenuItemNames[0] = MainActivity.mInstance.getResources().getString(R.string.menu_all_shows);
        mStaticMenuItemNames[1] = MainActivity.mInstance.getResources().getString(R.string.menu_schedule);
        mStaticMenuItemNames[3] = MainActivity.mInstance.getResources().getString(R.string.menu_red_mail);
        mStaticMenuItemNames[2] = MainActivity.mInstance.getResources().getString(R.string.menu_settings);
        mDynamicMenuItemNames = new ArrayList();
        mPromotedMenuItemNames = new ArrayList();

        // If either source list is null, addAll throws, the copy stays empty and the menu fragment
        // is asked to close. The adapter still counts its fixed and bottom rows.
        try {

            mDynamicMenuItemNames.addAll(MainActivity.mInstance.mDynammicMenuItems);
        } catch (NullPointerException e) {
            MainActivity.mInstance.removeMenuFragment();
        }

        try {
            mPromotedMenuItemNames.addAll(MainActivity.mInstance.mPromotedItems);

        } catch (NullPointerException e) {

            MainActivity.mInstance.removeMenuFragment();

        }
    }

    /**
     * getItemViewType returns the position, so viewType here is the row position. With 2 promoted
     * and 3 dynamic items (10 rows), types 0–1 and 5–8 get StaticMenuItems, 2–4 get
     * DynamicMenuItems and 9 gets LastMenuItem from its own layout.
     */
    @NonNull

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        RelativeLayout rl = (RelativeLayout) View.inflate(mContext, R.layout.menu_item, null);
        if (viewType < mPromotedMenuItemNames.size()) {
            return new StaticMenuItems(rl);
        } else if (viewType < mDynamicMenuItemNames.size() + mPromotedMenuItemNames.size()) {
            return new DynamicMenuItems(rl);
        } else if (viewType == getItemCount() - 1) {
            LinearLayout bottomLayout = (LinearLayout) View.inflate(mContext, R.layout.menu_bottom_item, null);
            return new LastMenuItem(bottomLayout);
        } else
            return new StaticMenuItems(rl);

    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {


        if (position < mPromotedMenuItemNames.size()) {

            // Bind promoted menu item
            StaticMenuItems staticMenuItems = (StaticMenuItems) holder;
            staticMenuItems.mMenuTextView.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/oedoopromedium.otf"));
            // A promoted color string longer than five characters, such as "#FF8800" (seven), is
            // parsed with Color.parseColor, and a shorter one leaves the text white.
            // mPromotedColors is read at the same index as the names, so it needs at least as many
            // entries as the promoted list.
            if (MainActivity.mInstance.mPromotedColors.get(position).toString().length() > 5) {
                staticMenuItems.mMenuTextView.setTextColor(Color.parseColor(MainActivity.mInstance.mPromotedColors.get(position).toString()));
            } else {
                staticMenuItems.mMenuTextView.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite));
            }
                try {
                    staticMenuItems.mMenuTextView.setText(mPromotedMenuItemNames.get(position).toString());
                } catch (ArrayIndexOutOfBoundsException e) {
                }

                // Each bind resets background and alpha, so a row reused after selection returns
                // to its normal look.
                holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.menuDarkGrey));
                holder.itemView.setAlpha(1.0f);
            ImageView divider =  staticMenuItems.itemView.findViewById(R.id.menu_item_divider);
                divider.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.gray_px));


        } else if (position < mDynamicMenuItemNames.size() + mPromotedMenuItemNames.size()) {

            // Bind dynamic menu item

            DynamicMenuItems dynamicMenuItems = (DynamicMenuItems) holder;
            // Dynamic names are indexed after the promoted ones: with 2 promoted items, position 3
            // shows dynamic name 1.
            dynamicMenuItems.mMenuTextView.setText(mDynamicMenuItemNames.get(position - mPromotedMenuItemNames.size()).toString());
            ImageView divider =  dynamicMenuItems.itemView.findViewById(R.id.menu_item_divider);
            divider.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.white_px));
            dynamicMenuItems.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.menuLightGrey));
            dynamicMenuItems.mMenuTextView.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/oedoopromedium.otf"));
            dynamicMenuItems.itemView.setAlpha(1.0f);
            // The last dynamic row drops its divider's side margins, so its line spans the full
            // width and separates the dynamic block from the fixed entries.
            if (position == mPromotedMenuItemNames.size() + mDynamicMenuItemNames.size() - 1) {
                // set the divider margin wide
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) dynamicMenuItems.itemView.findViewById(R.id.menu_item_divider).getLayoutParams();
                params.setMarginStart(0);
                params.setMarginEnd(0);
                dynamicMenuItems.itemView.findViewById(R.id.menu_item_divider).setLayoutParams(params);
            }

        } else {

            if (position == getItemCount() - 1) {

                LastMenuItem lastMenuItem = (LastMenuItem) holder;

                lastMenuItem.mBottomText.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/oedoopromedium.otf"));
                lastMenuItem.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.menuDarkGrey));
                lastMenuItem.mBottomText.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite));
                lastMenuItem.itemView.setAlpha(1.0f);
                lastMenuItem.mInstagram.setColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite));
                lastMenuItem.mFacebookImg.setColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite));
                lastMenuItem.mTwitterImg.setColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite));
            } else {

            // Bind static menu item
            StaticMenuItems staticMenuItems = (StaticMenuItems) holder;
                staticMenuItems.mMenuTextView.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/oedoopromedium.otf"));
                try {
                    // The fixed-entry index is the position minus both list sizes. With 2 promoted
                    // and 3 dynamic items, positions 5 to 8 show indexes 0 to 3.
                    staticMenuItems.mMenuTextView.setText(mStaticMenuItemNames[position - mDynamicMenuItemNames.size() - mPromotedMenuItemNames.size()]);
                } catch (ArrayIndexOutOfBoundsException e) {
                }

                holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.menuDarkGrey));
                holder.itemView.setAlpha(1.0f);
                ImageView divider =  staticMenuItems.itemView.findViewById(R.id.menu_item_divider);
                divider.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.gray_px));
                // getItemCount() - 2 is the row just above the bottom item, that is the last fixed
                // entry, which also gets a full-width divider.
                if (position == getItemCount() - 2) {
                    // set the divider margin wide
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) staticMenuItems.itemView.findViewById(R.id.menu_item_divider).getLayoutParams();
                    params.setMarginStart(0);
                    params.setMarginEnd(0);
                    staticMenuItems.itemView.findViewById(R.id.menu_item_divider).setLayoutParams(params);
                }
            }
        }

        // The lookup is null-checked because a row's layout may lack an arrow view.
        if (holder.itemView.findViewById(R.id.menu_arrow) != null) {
            ((ImageView) holder.itemView.findViewById(R.id.menu_arrow)).setColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite));
        }

        if (selected_position == position)
            mFirstRun = false;

        // Each bind installs a fresh listener that captures this holder and position, replacing
        // the one from any earlier bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(holder.itemView);
                oldAlpha = v.getAlpha();
                // Rebinding the old and new selected rows runs the bind code, which sets their
                // alpha to 1. The alpha captured just before is then put back on the tapped view.
                notifyItemChanged(selected_position);
                selected_position = position;
                notifyItemChanged(selected_position);

                v.setAlpha(oldAlpha);
                // The action runs 150 ms later, after the 100 ms selector fade has had time to
                // play.
                holder.itemView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // True only for promoted and dynamic rows. mArticleUrls is indexed by the
                        // same combined position, so URL 0 belongs to the first promoted row.
                        if (selected_position < mDynamicMenuItemNames.size() + mPromotedMenuItemNames.size()) {
                            // When another tab is showing, it switches to tab 1 before removing
                            // the menu fragment and loading the URL. Otherwise it only removes the
                            // fragment, loads the URL and resets the toolbar without a back
                            // option.
                            if (MainActivity.mInstance.mFragmentTabHost.getCurrentTab() != 1) {
                                MainActivity.mInstance.mFragmentTabHost.setCurrentTab(1);
                                if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("MENUFRAGMENT") != null)
                                    MainActivity.mInstance.getSupportFragmentManager().beginTransaction().remove(MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("MENUFRAGMENT")).commit();
                                ArticleTab.mInstance.loadNewUrl(MainActivity.mInstance.mArticleUrls.get(selected_position));
                            } else {
                                if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("MENUFRAGMENT") != null)
                                    MainActivity.mInstance.getSupportFragmentManager().beginTransaction().remove(MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("MENUFRAGMENT")).commit();
                                ArticleTab.mInstance.loadNewUrl(MainActivity.mInstance.mArticleUrls.get(selected_position));
                                MainActivity.mInstance.setupToolbarWithBackOption(false);
                            }

                            // For a promoted row the dynamic index is negative (position 0 with 2
                            // promoted gives -2), so get throws and the catch logs the promoted
                            // name instead.
                            try {
                                MainActivity.sendAnalActionEvent("Promoted event", mDynamicMenuItemNames.get(selected_position - mPromotedMenuItemNames.size()).toString() + " has been clicked", null, -1);
                            } catch (IndexOutOfBoundsException e) {
                                MainActivity.sendAnalActionEvent("Promoted event", mPromotedMenuItemNames.get(selected_position).toString() + " has been clicked", null, -1);
                            }
                        }
                        // Fixed entries are recognised by the text shown in the row, not by
                        // position, so any row whose text equals a fixed name triggers that entry.
                        // Rows without a menu_text view do nothing more here.
                        if (holder.itemView.findViewById(R.id.menu_text) != null) {
                            String txt = ((TextView) holder.itemView.findViewById(R.id.menu_text)).getText().toString();
                            // All shows shows a progress dialog over the tab content, sets the
                            // parent background, makes the real tab content visible and starts the
                            // shows activity.
                            if (txt.equals(mStaticMenuItemNames[0])) {
                                // Open all shows
                                MainActivity.mInstance.showProgressDialog("","Loading...",true,MainActivity.mInstance.realTabContent);
                                MainActivity.mInstance.findViewById(R.id.coordinator_parent).setBackgroundColor(ContextCompat.getColor(mContext, R.color.cardview_light_background));
                                MainActivity.mInstance.findViewById(R.id.real_tab_content).setVisibility(View.VISIBLE);
                                MainActivity.mInstance.startAllShowsActivity(0);
                                MainActivity.sendAnalActionEvent(MainActivity.ANAL_MENU_EVENT, "All shows has been clicked", null, -1);
                            } else if (txt.equals(mStaticMenuItemNames[1])) {
                                // Open schedule
                                if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("MENUFRAGMENT") != null)
                                    MainActivity.mInstance.getSupportFragmentManager().beginTransaction().remove(MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("MENUFRAGMENT")).commit();
                                // Schedule also replaces ArticleTab's stored home page URL, so
                                // later reads of mHomePageUrl point to this article.
                                ArticleTab.mHomePageUrl = ConfigParser.getmStiteMobile() + "/article/1243972";
                                ArticleTab.mInstance.loadNewUrl(ArticleTab.mHomePageUrl);
                            } else if (txt.equals(mStaticMenuItemNames[2])) {
                                // open Settings
                                MenuFragment.mInstance.setSettingsAdapter();
                                MainActivity.sendAnalActionEvent(MainActivity.ANAL_MENU_EVENT, "Settings has been clicked", null, -1);
                            } else if (txt.equals(mStaticMenuItemNames[3])) {
                                // open Mailer
                                final HashMap mailBodyTemplate = MainActivity.mInstance.getDeviceSpecs();

                                MainActivity.sendAnalActionEvent(MainActivity.ANAL_MENU_EVENT, "Contact us has been clicked", null, -1);
                                // The mail chooser opens a further 250 ms later, using the
                                // device-spec map read at tap time.
                                holder.itemView.postDelayed(new Runnable() {

                                    @Override
                                        public void run() {
                                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", MainActivity.mInstance.getString(R.string.channel10_feedback_mail_adress), null));
                                        intent.putExtra(Intent.EXTRA_SUBJECT, MainActivity.mInstance.getString(R.string.channel10_feedback_mail_subject));
                                        // The body is a fixed Hebrew heading and note, followed by
                                        // one line per device detail. A key missing from the map
                                        // prints as "null", because string concatenation renders a
                                        // null value that way.
                                        intent.putExtra(Intent.EXTRA_TEXT, "תיאור הבעיה:\n" + "\n\n\n\n\n\n***נא לא למחוק את השורות הבאות***\n" + " Device type: " + mailBodyTemplate.get("deviceType") + "\n" + " Version OS: " + mailBodyTemplate.get("versionOS") + "\n" + " Screen size: " + mailBodyTemplate.get("screenSize") + "\n" + " App version: " + mailBodyTemplate.get("appVersion") + "\n" +" App ID: "+mailBodyTemplate.get("appId"));
                                        // The chooser title is the mail entry's menu name followed
                                        // by three dots.
                                        MainActivity.mInstance.startActivity(Intent.createChooser(intent, mStaticMenuItemNames[3] + "..."));
                                    }
                                }, 250);
                            }
                        }
                    }
                }, 150);
            }
        });
        // Let each item to display in the same amount of height per screen
        holder.itemView.setMinimumHeight(MainActivity.getScreenHeight() / getItemCount());
    }

    /**
     * Gives the selector the row's height so it covers the whole row. It then fades the selector's
     * alpha from its current value to fully opaque over 100 ms.
     */
    private void setSelected(View v) {
        ImageView selector = (ImageView) v.findViewById(R.id.menu_selector);
        selector.setMinimumHeight(v.getHeight());
        ObjectAnimator animation = ObjectAnimator.ofFloat(selector, View.ALPHA, v.findViewById(R.id.menu_selector).getAlpha(), 1.0f);
        animation.setDuration(100);
        animation.start();
    }

    /**
     * Four fixed entries and one bottom row are always counted, so the total is at least five even
     * when both lists are empty.
     */
    @Override
    public int getItemCount() {
        // static items + dynamic items + bottom item + promoted items
        return mStaticMenuItemNames.length + mDynamicMenuItemNames.size() + 1 + mPromotedMenuItemNames.size();
    }


    /**
     * Returning the position makes every row its own view type. A holder is then reused only at
     * its own position, and onCreateViewHolder can choose the holder class from the type.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }



    /**
     * Holder for dynamic rows, built on the shared menu_item layout.
     */
    class DynamicMenuItems extends RecyclerView.ViewHolder {

        final TextView mMenuTextView;
        final ImageView mMenuArrow;

        public DynamicMenuItems(View itemView) {


            super(itemView);
            mMenuTextView = itemView.findViewById(R.id.menu_text);
            mMenuArrow = itemView.findViewById(R.id.menu_arrow);
        }
    }
    /**
     * Holder for both promoted rows and fixed entries, on the same menu_item layout as the dynamic
     * rows.
     */
    class StaticMenuItems extends RecyclerView.ViewHolder {

        final TextView mMenuTextView;
        final ImageView mMenuArrow;

        public StaticMenuItems(View itemView) {


            super(itemView);
            mMenuTextView = itemView.findViewById(R.id.menu_text);
            mMenuArrow = itemView.findViewById(R.id.menu_arrow);
        }
    }

    /**
     * Holder for the bottom row, built from the menu_bottom_item layout: one text view and three
     * social icons, which the bind code tints white.
     */
    class LastMenuItem extends RecyclerView.ViewHolder {

        final TextView mBottomText;
        final ImageView mFacebookImg;
        final ImageView mInstagram;
        final ImageView mTwitterImg;

        public LastMenuItem(View itemView) {
            super(itemView);

            mBottomText = itemView.findViewById(R.id.menu_bottom_text);

            mFacebookImg = itemView.findViewById(R.id.facebook_icon);
            mInstagram = itemView.findViewById(R.id.insta_icon);
            mTwitterImg = itemView.findViewById(R.id.twitter_icon);
        }
    }
}
