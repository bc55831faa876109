// Stand-in for recyclerviewtools' com.eyeem.recyclerviewtools.adapter.WrapAdapter: wraps a
// RecyclerView.Adapter and shows footer views after its items. Item counts, view types and the
// wrapped adapter's change notifications include the footers.
package com.eyeem.recyclerviewtools.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class WrapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** Footer i has view type FOOTER_TYPE_BASE + i, below any type the wrapped adapter uses. */
    private static final int FOOTER_TYPE_BASE = Integer.MIN_VALUE;

    private final RecyclerView.Adapter mWrapped;
    private final List<View> mFooters = new ArrayList<View>();

    public WrapAdapter(RecyclerView.Adapter wrapped) {
        mWrapped = wrapped;
        // Footers only: recyclerviewtools' WrapAdapter also takes headers and shifts wrapped
        // positions past them, while here positions are passed on unchanged.
        mWrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                for (int i = 0; i < itemCount; i++) {
                    notifyItemMoved(fromPosition + i, toPosition + i);
                }
            }
        });
    }

    public void addFooter(View footer) {
        mFooters.add(footer);
        notifyItemInserted(getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        return mWrapped.getItemCount() + mFooters.size();
    }

    @Override
    public int getItemViewType(int position) {
        int wrappedCount = mWrapped.getItemCount();
        return position < wrappedCount ? mWrapped.getItemViewType(position) : FOOTER_TYPE_BASE + position - wrappedCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int footer = viewType - FOOTER_TYPE_BASE;
        if (footer >= 0 && footer < mFooters.size()) {
            return new FooterHolder(mFooters.get(footer));
        }
        return mWrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof FooterHolder)) {
            mWrapped.onBindViewHolder(holder, position);
        }
    }

    private static class FooterHolder extends RecyclerView.ViewHolder {
        FooterHolder(View view) {
            super(view);
        }
    }
}
