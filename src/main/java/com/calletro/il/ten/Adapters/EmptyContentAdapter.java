/*
 * Fills a list with one row carrying a fixed no-content message; it takes no data, only a context
 * used for inflating.
 */
package com.calletro.il.ten.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calletro.il.ten.R;

class EmptyContentAdapter extends RecyclerView.Adapter {
    private final Context mContext;

    class EmptyHolder extends RecyclerView.ViewHolder {
        TextView mNoContentTextView;

        public EmptyHolder(View itemView) {
            super(itemView);
            // The layout has no text view of its own, so the holder adds the one it fills.
            mNoContentTextView = new TextView(itemView.getContext());
            ((ViewGroup) itemView).addView(mNoContentTextView);
        }
    }

    public EmptyContentAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflated root is cast to RelativeLayout, so a layout with another root type would
        // throw here.
        RelativeLayout root = (RelativeLayout) View.inflate(this.mContext, R.layout.live_tab_layout, null);
        return new EmptyHolder(root);
    }

    /**
     * Each bind sets the same message, and the position is not read.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((EmptyHolder) holder).mNoContentTextView.setText("No Content retrived from server");
    }

    @Override
    public int getItemCount() {
        // Always one row, so the list shows the message instead of staying empty.
        return 1;
    }
}
