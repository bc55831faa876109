/*
 * Builds a two-row settings list: row 0 shows the page label in a terms row, and row 1 is the
 * footer holder taken from MenuSettingsAdapter, recoloured white. Both rows are inflated through
 * MainActivity.mInstance, so that instance must exist before the list binds. Because
 * getItemViewType returns the position, onCreateViewHolder sees type 0 for the terms row and type
 * 1 for the footer.
 */
package com.calletro.il.ten.Adapters;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calletro.il.ten.MainActivity;
import com.calletro.il.ten.R;

import org.json.JSONObject;

class TermsOfServiceTextualAdapter extends RecyclerView.Adapter
{
    /**
     * Shown as the terms row's label text on every bind.
     */
    private final String mPageLabel;
    private final JSONObject mPageContentObject;

    public TermsOfServiceTextualAdapter(String pLabel, JSONObject pTopicTextObject)
    {
        mPageLabel= pLabel;
        mPageContentObject = pTopicTextObject;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // The view type equals the position, so 0 is the terms row and every other type is the
        // footer; with a count of 2 the only other type is 1.
        if(viewType == 0)
        {
            // Inflating with a null parent means the layout_* attributes on the layout's root are
            // not applied.
            LinearLayout rootView = (LinearLayout) View.inflate(MainActivity.mInstance, R.layout.menu_settings_terms_content_text, null);
            return new TermsTextHolder(rootView);
        }
        else
        {
            LinearLayout rootView = (LinearLayout) View.inflate(MainActivity.mInstance, R.layout.menu_bottom_item, null);
            return new MenuSettingsAdapter.LastMenuItem(rootView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // The row kind is chosen by holder class, not by position.
        if (holder instanceof MenuSettingsAdapter.LastMenuItem)
        {
            MenuSettingsAdapter.LastMenuItem footerHolder = (MenuSettingsAdapter.LastMenuItem) holder;
            // The footer text and the three icon tints are set to white, and the font asset is
            // loaded again on every bind.
            footerHolder.mBottomText.setTextColor(ContextCompat.getColor(MainActivity.mInstance, R.color.colorWhite));
            footerHolder.mBottomText.setTypeface(Typeface.createFromAsset(MainActivity.mInstance.getAssets(), "fonts/oedoopromedium.otf"));
            footerHolder.mInstagram.setColorFilter(ContextCompat.getColor(MainActivity.mInstance, R.color.colorWhite));
            footerHolder.mFacebookImg.setColorFilter(ContextCompat.getColor(MainActivity.mInstance, R.color.colorWhite));
            footerHolder.mTwitterImg.setColorFilter(ContextCompat.getColor(MainActivity.mInstance, R.color.colorWhite));
        }
        else
        {
            // Any holder that is not a footer is cast to TermsTextHolder; a different holder type
            // would throw ClassCastException here.
            TermsTextHolder termsHolder = (TermsTextHolder) holder;
            termsHolder.mLabel.setText(mPageLabel);
            try
            {
                if(mPageContentObject != null)
                    mPageContentObject.length();
                // INVISIBLE hides the arrow but keeps its space in the layout.
                termsHolder.mTermsArrow.setVisibility(View.INVISIBLE);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // This runs only if something inside the try throws: the trace is printed and the
                // content view gets a fixed fallback message.
                termsHolder.mTextContent.setText("מידע לא זמין");
            }
        }
    }

    @Override
    public int getItemCount()
    {
        // The list always has exactly two rows, whatever the content object holds.
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        return position;
    }

    class TermsTextHolder extends RecyclerView.ViewHolder
    {
        final TextView mLabel;
        final TextView mTextContent;
        final ImageView mTermsArrow;
        public TermsTextHolder(View itemView)
        {
            super(itemView);
            mLabel = itemView.findViewById(R.id.menu_settings_terms_text);
            mTextContent = itemView.findViewById(R.id.menu_settings_terms_text_content);
            mTermsArrow = itemView.findViewById(R.id.menu_terms_arrow);
        }
    }
}
