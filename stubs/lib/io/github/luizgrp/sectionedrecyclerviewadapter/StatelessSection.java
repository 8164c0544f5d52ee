/*
 * Stand-in for the SectionedRecyclerViewAdapter library
 * (io.github.luizgrp.sectionedrecyclerviewadapter; no registry serves it), written from its callers
 * in this app (activity/status/queue/HuntGroupAdapter and HuntGroupSection).
 *
 * One section of a SectionedRecyclerViewAdapter: an optional header row followed by
 * getContentItemsTotal() item rows. The adapter inflates the layouts named in the
 * SectionParameters and asks the section for view holders and binding.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class StatelessSection {

    private final SectionParameters parameters;

    public StatelessSection(SectionParameters parameters) {
        if (parameters == null) {
            throw new IllegalArgumentException("SectionParameters must not be null");
        }
        this.parameters = parameters;
    }

    /** Number of item rows (the header not counted). */
    public abstract int getContentItemsTotal();

    /** A holder for an inflated item layout. */
    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    /** Binds item {@code position} (0-based within this section) into {@code holder}. */
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    /** A holder for the inflated header layout; by default a plain holder. */
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /** Binds the header; by default nothing. */
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    final boolean hasHeader() {
        return parameters.headerResourceId != null;
    }

    final int getHeaderResourceId() {
        return parameters.headerResourceId;
    }

    final int getItemResourceId() {
        return parameters.itemResourceId;
    }

    /** Rows this section occupies in the adapter: header (if any) plus items. */
    final int getSectionItemsTotal() {
        return (hasHeader() ? 1 : 0) + getContentItemsTotal();
    }
}
