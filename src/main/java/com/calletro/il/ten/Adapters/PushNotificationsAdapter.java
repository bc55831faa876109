/*
 * Builds a two-row menu list: the first row holds three switches that control push notifications,
 * and the last row is a footer with a label and three icons tinted white. Each switch saves its
 * state under a StoredConfigurations key. The two sub switches also subscribe to or unsubscribe
 * from Firebase Messaging topics. The switches keep one another consistent by setting each other's
 * checked state, which fires the other switches' listeners in turn. After each change, whichever
 * of the fragments tagged "VODRELATED" or "LIVETAB" is added is asked to clear its notification,
 * with MainActivity.mInstance and MenuFragment.mInstance needing to exist before binding.
 */
package com.calletro.il.ten.Adapters;

import android.graphics.Typeface;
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
import com.calletro.il.ten.Utils.GlobalConfig;
import com.calletro.il.ten.Utils.StoredConfigurations;
import com.calletro.il.ten.fragments.LiveTab;
import com.calletro.il.ten.fragments.MenuFragment;
import com.calletro.il.ten.fragments.VodRelatedContentFragment;
import com.google.firebase.messaging.FirebaseMessaging;

public class PushNotificationsAdapter extends RecyclerView.Adapter {

    /**
     * Holds the RecyclerView this adapter was last attached to; it is set in
     * onAttachedToRecyclerView.
     */
    RecyclerView mParent;
    public PushNotificationsAdapter() {

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mParent = recyclerView;
    }

    /**
     * Returns the position as the view type so that onCreateViewHolder can tell the last row
     * apart. With getItemCount fixed at 2, type 1 is the footer and type 0 is the switch row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The last position gets the footer layout, inflated with MainActivity.mInstance rather
        // than the parent's context. Every other type gets the switch layout. Both layouts are
        // inflated with a null root, so their root layout_* attributes are not applied.
        if (viewType == getItemCount()-1)
        {
            LinearLayout v = (LinearLayout) View.inflate(MainActivity.mInstance, R.layout.menu_bottom_item, null);
            return new PushNotificationsAdapter.LastMenuItem(v);
        }
        LinearLayout v = (LinearLayout) View.inflate(parent.getContext(), R.layout.menu_notifications_setings_layout, null);
        return new PushNotificationsSwitchViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof PushNotificationsSwitchViewHolder) {
            final PushNotificationsSwitchViewHolder switchesHolder = (PushNotificationsSwitchViewHolder) holder;

            // Sizes the spacer as the menu fragment's view height minus this row's height times
            // the item count. For example, a 1200 px menu and a 300 px row give 1200 - 300*2 = 600
            // px. Before the row has been laid out, its getHeight is 0 and the spacer takes the
            // whole menu height. The menu fragment's view must be non-null here.
            switchesHolder.itemView.findViewById(R.id.menu_empty_view_settings).setMinimumHeight(MenuFragment.mInstance.getView().getHeight() - ((holder.itemView.getHeight() * getItemCount())));

            // on off notifications switch
            switchesHolder.mSwitchBtn1.setChecked(StoredConfigurations.getBoolean("recieveNotifications"));
            // The listener is attached after the stored state is restored, so restoring on the
            // first bind does not write back or send analytics.
            switchesHolder.mSwitchBtn1.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Saves the new master state before cascading into the sub switches, so the
                    // stored value matches the switch even if a later step fails.
                    StoredConfigurations.saveBoolean("recieveNotifications", isChecked);
                    if (isChecked) {
                        MainActivity.sendAnalActionEvent(MainActivity.ANAL_MENU_EVENT, "Notifications has been set to - ON", null, -1);

                        // turn on sub switches (push and 10 channel)
                        if (!switchesHolder.mSwitchBtn2.isChecked() && !switchesHolder.mSwitchBtn3.isChecked())
                        {
                            // Both sub switches are turned on only when both are off; if either is
                            // already on, they are left as they are. Each setChecked(true) fires
                            // that switch's listener, which saves its key and subscribes its
                            // topic. That listener also sets the master on, which changes nothing
                            // because the master is already checked.
                            switchesHolder.mSwitchBtn2.setChecked(true);
                            switchesHolder.mSwitchBtn3.setChecked(true);
                        }

                        // Asks one fragment to clear its notification. VODRELATED wins when it is
                        // added; otherwise LIVETAB is used if added; if neither is added, nothing
                        // happens. Every switch listener below repeats this lookup.
                        if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded())
                            ((VodRelatedContentFragment)MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).clearNotification();
                        else
                        if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())
                            ((LiveTab)MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB")).clearNotification();

                    } else {
                        // The OFF event is sent before the sub switches are cleared, so it is
                        // logged once, ahead of the sub switches' own changes.
                        MainActivity.sendAnalActionEvent(MainActivity.ANAL_MENU_EVENT, "Notifications has been set to - OFF", null, -1);

                        // Turn of all sub switches (push and 10 channel)
                        switchesHolder.mSwitchBtn2.setChecked(false);
                        // Turning the master off forces both sub switches off, and each one that
                        // was on fires its listener and unsubscribes from its topic. When news
                        // goes off first, the channel switch is still on, so the master is left
                        // alone. When the channel switch then goes off, it sets the master off,
                        // which is already unchecked, so no further listener fires.
                        switchesHolder.mSwitchBtn3.setChecked(false);

                        if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded())
                            ((VodRelatedContentFragment)MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).clearNotification();
                        else
                        if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())
                            ((LiveTab)MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB")).clearNotification();
                    }
                }
            });


            // allow news push notifications toggle switch
            switchesHolder.mSwitchBtn2.setChecked(StoredConfigurations.getBoolean("recieveNewsNotifications"));
            // Handles the news sub switch, saving its key before touching the topic subscription
            // or the master switch.
            switchesHolder.mSwitchBtn2.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    StoredConfigurations.saveBoolean("recieveNewsNotifications", isChecked);
                    if (isChecked) {
                        // Subscribes to the news topic before the master switch is turned on. The
                        // master's own listener then sees the news switch already on and leaves
                        // both sub switches alone.
                        toggleNewsNotificationChange(true);
                        // turn on upper switch (dont allow push notifications in case upper switch is not on - disabling it effectively disables this switch as well)
                        switchesHolder.mSwitchBtn1.setChecked(true);

                        if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded())
                            ((VodRelatedContentFragment)MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).clearNotification();
                        else
                        if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())
                            ((LiveTab)MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB")).clearNotification();

                    } else {
                        // Turning news off turns the master off only when the channel switch is
                        // also off, so the master stays on while any sub switch is on. Turning the
                        // master off here fires its listener, which re-clears both sub switches;
                        // they are already off or only the channel one changes, so the cascade
                        // ends.
                        toggleNewsNotificationChange(false);
                        // if 10 tv notifications are also off, turn off main notifications off (no reason for an on notifications if nothing sub expired is left allows)
                        if (!switchesHolder.mSwitchBtn3.isChecked()) {
                            switchesHolder.mSwitchBtn1.setChecked(false);
                        }

                        if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded())
                            ((VodRelatedContentFragment)MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).clearNotification();
                        else
                        if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())
                            ((LiveTab)MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB")).clearNotification();


                        if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded())
                            ((VodRelatedContentFragment)MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).clearNotification();
                        else
                        if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())
                            ((LiveTab)MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB")).clearNotification();
                    }
                }
            });

            // allow 10 push notifications toggle switch
            switchesHolder.mSwitchBtn3.setChecked(StoredConfigurations.getBoolean("recieveChannel10Notifications"));
            // Handles the channel sub switch and mirrors the news switch, with the two sub
            // switches swapped in the checks.
            switchesHolder.mSwitchBtn3.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    StoredConfigurations.saveBoolean("recieveChannel10Notifications", isChecked);
                    if (isChecked) {
                        // Subscribes to the channel topic, then forces the master on. The master's
                        // listener leaves the sub switches alone because this one is already
                        // checked.
                        toggleCnannel10NotificationChange(true);
                        // turn on upper switch (dont allow push 10 notifications in case upper switch is not on - disabling it effectively disables this switch as well)
                        switchesHolder.mSwitchBtn1.setChecked(true);
                        if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded())
                            ((VodRelatedContentFragment)MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).clearNotification();
                        else
                        if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())
                            ((LiveTab)MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB")).clearNotification();

                    } else {
                        toggleCnannel10NotificationChange(false);
                        // if news notifications are also off, turn off main notifications off (no reason for an on notifications if nothing sub expired is left allows)
                        if (!switchesHolder.mSwitchBtn2.isChecked()) {
                            // The master goes off only once the news switch is also off. For
                            // example, with news on and the channel switch turned off, the master
                            // stays on.
                            switchesHolder.mSwitchBtn1.setChecked(false);
                        }
                        if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED").isAdded())
                            ((VodRelatedContentFragment)MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("VODRELATED")).clearNotification();
                        else
                        if (MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB") != null && MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB").isAdded())
                            ((LiveTab)MainActivity.mInstance.getSupportFragmentManager().findFragmentByTag("LIVETAB")).clearNotification();
                    }
                }
            });
        }

        // Styles the footer: white label text with a font loaded from assets, and white tint
        // filters on the three icons.
        if (holder instanceof PushNotificationsAdapter.LastMenuItem)
        {

            final PushNotificationsAdapter.LastMenuItem footerHolder = (PushNotificationsAdapter.LastMenuItem) holder;

            footerHolder.mBottomText.setTextColor(ContextCompat.getColor(MainActivity.mInstance, R.color.colorWhite));
            // The typeface is created from assets on every footer bind rather than cached.
            Typeface tf = Typeface.createFromAsset(MainActivity.mInstance.getAssets(), "fonts/oedoopromedium.otf");
            footerHolder.mBottomText.setTypeface(tf);
            footerHolder.mInstagram.setColorFilter(ContextCompat.getColor(MainActivity.mInstance, R.color.colorWhite));
            footerHolder.mFacebookImg.setColorFilter(ContextCompat.getColor(MainActivity.mInstance, R.color.colorWhite));
            footerHolder.mTwitterImg.setColorFilter(ContextCompat.getColor(MainActivity.mInstance, R.color.colorWhite));
        }
    }

    /**
     * Maps the news switch state onto the topic named by GlobalConfig.mNotificationsTopicNews:
     * true subscribes and false unsubscribes. The Firebase calls complete asynchronously, and
     * their returned tasks are not observed here.
     */
    private void toggleNewsNotificationChange(boolean isChecked)
    {
        if (isChecked)
            FirebaseMessaging.getInstance().subscribeToTopic(GlobalConfig.mNotificationsTopicNews);
        else
            FirebaseMessaging.getInstance().unsubscribeFromTopic(GlobalConfig.mNotificationsTopicNews);
    }

    /**
     * Maps the channel switch state onto the topic named by GlobalConfig.mNotificationsTopic10TV,
     * in the same way as the news topic.
     */
    private void toggleCnannel10NotificationChange(boolean isChecked)
    {
        if (isChecked)
            FirebaseMessaging.getInstance().subscribeToTopic(GlobalConfig.mNotificationsTopic10TV);
        else
            FirebaseMessaging.getInstance().unsubscribeFromTopic(GlobalConfig.mNotificationsTopic10TV);
    }

    /**
     * The count is fixed at two rows. onCreateViewHolder uses it to pick the footer, and
     * onBindViewHolder uses it to compute the spacer height.
     */
    @Override
    public int getItemCount() {
        return 2;
    }
    /**
     * Static holder for the footer row that finds its label and the three icon views by id once,
     * when the holder is created.
     */
    static public class LastMenuItem extends RecyclerView.ViewHolder{

        TextView mBottomText;
        ImageView mInstagram;
        ImageView mFacebookImg;
        ImageView mTwitterImg;
        public LastMenuItem(View v){
            super(v);

            mBottomText = (TextView) v.findViewById(R.id.menu_bottom_text);
            mFacebookImg = (ImageView)v.findViewById(R.id.facebook_icon);
            mInstagram = (ImageView)v.findViewById(R.id.insta_icon);
            mTwitterImg = (ImageView)v.findViewById(R.id.twitter_icon);
        }
    }


    /**
     * Inner holder for the switch row. The constructor sets the three label strings once, so
     * binding only restores switch states and attaches listeners.
     */
    protected class PushNotificationsSwitchViewHolder extends RecyclerView.ViewHolder
    {
        TextView mSettingsText1;
        SwitchCompat mSwitchBtn1;
        TextView mSettingsText2;
        SwitchCompat mSwitchBtn2;
        TextView mSettingsText3;
        SwitchCompat mSwitchBtn3;


        public PushNotificationsSwitchViewHolder(View itemView)
        {
            super(itemView);

            mSettingsText1 = itemView.findViewById(R.id.menu_settings_text1);
            mSettingsText1.setText(R.string.menu_settings_allowAllNotifications);
            
            // Switch 1 is the master switch; switches 2 and 3 are the news and channel sub
            // switches whose listeners drive it on and off.
            mSwitchBtn1 = (SwitchCompat) itemView.findViewById(R.id.menu_settings_switch1);


            mSettingsText2 = itemView.findViewById(R.id.menu_settings_text2);
            mSettingsText2.setText(R.string.menu_settings_allowNewsNotifications);

            mSwitchBtn2 = itemView.findViewById(R.id.menu_settings_switch2);

            mSettingsText3 = itemView.findViewById(R.id.menu_settings_text3);
            mSettingsText3.setText(R.string.menu_settings_allowChannel10Notifications);

            mSwitchBtn3 = itemView.findViewById(R.id.menu_settings_switch3);

        }
    }
}
