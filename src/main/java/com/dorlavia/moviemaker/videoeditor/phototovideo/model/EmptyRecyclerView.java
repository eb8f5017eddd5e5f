/*
 * A RecyclerView that trades places with a caller-supplied empty view. While its adapter has no
 * items, the empty view is visible and the list is GONE; otherwise it is the reverse. setAdapter
 * registers one shared observer on each new adapter and runs it once. setEmptyView only stores the
 * view, so nothing changes until the next data event.
 */
package com.dorlavia.moviemaker.videoeditor.phototovideo.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerView extends RecyclerView {
    private View emptyView;
    // Toggles between the list and the empty view whenever the adapter data changes
    private AdapterDataObserver adapterDataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            Adapter adapter = EmptyRecyclerView.this.getAdapter();
            // With no adapter or no empty view the check is skipped, and both visibilities stay as
            // they are.
            if (adapter != null && EmptyRecyclerView.this.emptyView != null) {
                if (adapter.getItemCount() == 0) {
                    EmptyRecyclerView.this.emptyView.setVisibility(View.VISIBLE);
                    EmptyRecyclerView.this.setVisibility(View.GONE);
                    return;
                }
                EmptyRecyclerView.this.emptyView.setVisibility(View.GONE);
                EmptyRecyclerView.this.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // Inserts and removes rerun the full count check; range changes and moves are not
            // overridden, so they leave visibility alone.
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }
    };

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // A null adapter is accepted: no observer is registered, and the onChanged call below
        // returns without changes.
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterDataObserver);
        }
        adapterDataObserver.onChanged();
    }

    /**
     * Only stores the view; it must be set before a data change for that change to toggle it.
     */
    public void setEmptyView(View view) {
        emptyView = view;
    }
}
