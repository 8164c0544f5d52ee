/*
 * Stand-in for the SectionedRecyclerViewAdapter library
 * (io.github.luizgrp.sectionedrecyclerviewadapter; no registry serves it), written from its callers
 * in this app (activity/status/queue/HuntGroupAdapter and HuntGroupSection).
 *
 * A RecyclerView adapter over a list of sections. Adapter positions run through the sections in
 * the order they were added: each section's header row (if it has a header layout) followed by
 * its getContentItemsTotal() item rows. Each added section gets view types of its own (header and
 * item), so a view holder made by one section is never bound by another one; when sections are
 * removed, the recycled holders of their view types are dropped from the RecyclerViews' pools.
 * Callers call notifyDataSetChanged() themselves after changing the sections.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPES_PER_SECTION = 2;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final List<StatelessSection> sections = new ArrayList<>();
    /** First view type of each current section. */
    private final Map<StatelessSection, Integer> baseTypes = new IdentityHashMap<>();
    /** Current section per base view type. */
    private final SparseArray<StatelessSection> sectionsByBaseType = new SparseArray<>();
    private final List<RecyclerView> attachedViews = new ArrayList<>();
    private int nextBaseType = 0;

    public SectionedRecyclerViewAdapter() {
        super();
    }

    /** Adds {@code section} after the sections already present. */
    public void addSection(StatelessSection section) {
        if (section == null) {
            throw new IllegalArgumentException("section must not be null");
        }
        if (baseTypes.containsKey(section)) {
            throw new IllegalArgumentException("section was already added");
        }
        int baseType = nextBaseType;
        nextBaseType += TYPES_PER_SECTION;
        sections.add(section);
        baseTypes.put(section, baseType);
        sectionsByBaseType.put(baseType, section);
    }

    /** Removes every section. */
    public void removeAllSections() {
        for (StatelessSection section : sections) {
            int baseType = baseTypes.get(section);
            for (RecyclerView view : attachedViews) {
                RecyclerView.RecycledViewPool pool = view.getRecycledViewPool();
                pool.setMaxRecycledViews(baseType + TYPE_HEADER, 0);
                pool.setMaxRecycledViews(baseType + TYPE_ITEM, 0);
            }
        }
        sections.clear();
        baseTypes.clear();
        sectionsByBaseType.clear();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (StatelessSection section : sections) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int remaining = position;
        for (StatelessSection section : sections) {
            int rows = section.getSectionItemsTotal();
            if (remaining < rows) {
                int baseType = baseTypes.get(section);
                boolean header = section.hasHeader() && remaining == 0;
                return baseType + (header ? TYPE_HEADER : TYPE_ITEM);
            }
            remaining -= rows;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position + ", item count " + getItemCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int kind = viewType % TYPES_PER_SECTION;
        StatelessSection section = sectionsByBaseType.get(viewType - kind);
        if (section == null) {
            throw new IllegalStateException("No section for view type " + viewType);
        }
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (kind == TYPE_HEADER) {
            View view = inflater.inflate(section.getHeaderResourceId(), parent, false);
            return section.getHeaderViewHolder(view);
        }
        View view = inflater.inflate(section.getItemResourceId(), parent, false);
        return section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int remaining = position;
        for (StatelessSection section : sections) {
            int rows = section.getSectionItemsTotal();
            if (remaining < rows) {
                if (section.hasHeader()) {
                    if (remaining == 0) {
                        section.onBindHeaderViewHolder(holder);
                        return;
                    }
                    remaining--;
                }
                section.onBindItemViewHolder(holder, remaining);
                return;
            }
            remaining -= rows;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position + ", item count " + getItemCount());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        attachedViews.add(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        attachedViews.remove(recyclerView);
    }
}
