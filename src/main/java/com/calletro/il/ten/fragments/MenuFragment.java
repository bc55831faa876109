/*
 * Shows a full-screen menu over the main activity. While it is up, a blurred snapshot of the
 * activity's root view becomes the coordinator_parent background and real_tab_content is hidden;
 * onDestroy puts both back. One RecyclerView swaps between the regular MenuAdapter and the
 * settings, terms and push notification lists. Each swap rewires the close button to step back one
 * level: from terms or notifications to settings, and from settings to the regular menu. Closing
 * removes the fragment by the tag "MENUFRAGMENT", so it must have been added under that tag.
 */
package com.calletro.il.ten.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calletro.il.ten.Adapters.MenuAdapter;
import com.calletro.il.ten.Adapters.MenuSettingsAdapter;
import com.calletro.il.ten.Adapters.PushNotificationsAdapter;
import com.calletro.il.ten.Adapters.TermsAdapter;
import com.calletro.il.ten.MainActivity;
import com.calletro.il.ten.R;
import com.calletro.il.ten.Utils.BlurBuilder;
import com.calletro.il.ten.Utils.ConfigParser;

public class MenuFragment extends Fragment {
    /**
     * Static handle to the most recently created instance, set in onCreate and not cleared
     * anywhere in this class.
     */
    public static MenuFragment mInstance;
    private String TAG = this.getClass().getSimpleName();
    private RecyclerView mRecyclerView;
    /**
     * Kept so setRegularMenuAdapter can restore this same adapter instance instead of building a
     * new one.
     */
    private MenuAdapter menuAdapter;
    private ImageView mCloseBtn;
    private TextView mMenuLabel;
    boolean mIsInRoot = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((MainActivity) getActivity()).hideActionBar(); // hide action bar
        FrameLayout v = (FrameLayout) inflater.inflate(R.layout.menu_layout, null);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.menu_recycler);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(llm);
        menuAdapter = new MenuAdapter(getContext());
        mRecyclerView.setAdapter(menuAdapter);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mCloseBtn = (ImageView) v.findViewById(R.id.menu_close_btn);
        EditText searchField = (EditText) v.findViewById(R.id.menu_search_field);
        // TextView.setWidth and setHeight take pixels, so the search field gets a fixed 491 by 50
        // pixel size on every screen density.
        searchField.setWidth(491);
        searchField.setHeight(50);
		searchField.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/OEDooPro-Book.otf"));
        mMenuLabel = (TextView) v.findViewById(R.id.menu_label);
        setListeners();
        ((MainActivity) getActivity()).lockScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Activity act = getActivity();
        final View rv = act.findViewById(android.R.id.content).getRootView();
        // A width above zero means the root view is already laid out and can be blurred at once;
        // otherwise the blur waits for the first global layout pass.
        if (rv.getWidth() > 0) {
            Bitmap b = BlurBuilder.blur(rv);
            getActivity().findViewById(R.id.coordinator_parent).setBackgroundDrawable(new BitmapDrawable(act.getResources(), b));
            getActivity().findViewById(R.id.real_tab_content).setVisibility(View.GONE);

        } else {
            // Wait for layout so the root view has a size to blur
            rv.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Only the first layout pass: later ones must not blur and hide the tab content again.
                            rv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            Bitmap b = BlurBuilder.blur(rv);
                            getActivity().findViewById(R.id.coordinator_parent).setBackgroundDrawable(new BitmapDrawable(act.getResources(), b));
                            getActivity().findViewById(R.id.real_tab_content).setVisibility(View.GONE);
                        }
                    });
        }
        ((MainActivity) getActivity()).hideActionBar(true); // hide action bar
        ((MainActivity) getActivity()).hideADView(true);
    }

    private void setListeners() {
        // First close behaviour: show the action bar and remove this fragment.
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state, where a plain commit would throw.
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).hideActionBar(false);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .remove(getActivity().getSupportFragmentManager().findFragmentByTag("MENUFRAGMENT")).commitAllowingStateLoss();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Reverses what onCreateView and onViewCreated changed on the activity: action bar and ad
        // view shown, toolbar expanded, the blurred background replaced by a plain colour, and the
        // tab content made visible.
        super.onDestroy();
        ((MainActivity) getActivity()).hideActionBar(false); // show action bar
        ((MainActivity) getActivity()).hideADView(false);
        ((MainActivity) getActivity()).setToolbarExpanded(true);
        getActivity().findViewById(R.id.coordinator_parent).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.cardview_light_background));
        getActivity().findViewById(R.id.real_tab_content).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the settings list, building a new MenuSettingsAdapter on every call so no adapter
     * state carries over between visits. The close button becomes a white-tinted arrow that leads
     * back to the regular menu.
     */
    public void setSettingsAdapter() {
        MenuSettingsAdapter adapter = new MenuSettingsAdapter();
        mCloseBtn.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.menu_arrow));
        mCloseBtn.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorWhite));
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRegularMenuAdapter();
            }
        });
        mMenuLabel.setVisibility(View.VISIBLE);
		mMenuLabel.setTypeface(Typeface.createFromAsset(MainActivity.mInstance.getAssets(),"fonts/oedoopromedium.otf"));
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Returns to the top level by hiding the label, restoring the close icon and the original
     * menuAdapter, and making the close button remove the fragment again. This handler uses
     * commit(), which throws IllegalStateException once the activity's state is saved.
     */
    private void setRegularMenuAdapter() {
        mMenuLabel.setVisibility(View.INVISIBLE);
        mCloseBtn.setImageResource(R.drawable.close_btn_menu);
        mRecyclerView.setAdapter(menuAdapter);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).hideActionBar(false);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .remove(getActivity().getSupportFragmentManager().findFragmentByTag("MENUFRAGMENT")).commit();
            }
        });
    }


    /**
     * Shows the terms list. The close button keeps its current icon, and a click goes back to the
     * settings list.
     */
    public void setTermsAdapter() {
        TermsAdapter adapter = new TermsAdapter();
        mRecyclerView.setAdapter(adapter);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSettingsAdapter();
            }
        });
    }

    public void setPushNotificationsAdapter() {
        PushNotificationsAdapter adapter = new PushNotificationsAdapter();
        mRecyclerView.setAdapter(adapter);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSettingsAdapter();
            }
        });
    }


    /**
     * Opens a page in the article tab instead of showing a list, then closes the menu. Type 1
     * selects the privacy policy link; any other value, 2 included, keeps the terms of service
     * link, so type 7 also loads the terms of service.
     */
    public void setTextualAdapter(String title, int type) {

        // type=1 -> privacy policy
        // type=2 -> Terms of Service
        String urlToLoad = ConfigParser.getmTermsOfserviceLink();
        switch (type) {

            case 1:
                urlToLoad = ConfigParser.getmPrivacyPolicyLink();
                break;
            case 2:
                break;

        }

        ArticleTab.mHomePageUrl = urlToLoad;
        // ArticleTab.mInstance must already exist when this runs, otherwise this call throws a
        // NullPointerException.
        ArticleTab.mInstance.loadNewUrl(ArticleTab.mHomePageUrl);
        MainActivity.mInstance.mFragmentTabHost.setCurrentTab(1);
        getActivity().getSupportFragmentManager().beginTransaction()
                .remove(getActivity().getSupportFragmentManager().findFragmentByTag("MENUFRAGMENT")).commit();
        return;

    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.mInstance.hideActionBar(true);
    }

}
