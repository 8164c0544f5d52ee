/*
 * Stand-in for the SectionedRecyclerViewAdapter library
 * (io.github.luizgrp.sectionedrecyclerviewadapter; no registry serves it), written from its callers
 * in this app (activity/status/queue/HuntGroupAdapter and HuntGroupSection).
 *
 * The layouts of a section: the item layout (required) and an optional header layout.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

public final class SectionParameters {

    final int itemResourceId;
    final Integer headerResourceId;

    private SectionParameters(Builder builder) {
        this.itemResourceId = builder.itemResourceId;
        this.headerResourceId = builder.headerResourceId;
    }

    public static class Builder {
        private final int itemResourceId;
        private Integer headerResourceId;

        /** @param itemResourceId layout inflated for each item of the section */
        public Builder(int itemResourceId) {
            this.itemResourceId = itemResourceId;
        }

        /** Layout inflated for the section's header; without it the section has no header row. */
        public Builder headerResourceId(int headerResourceId) {
            this.headerResourceId = headerResourceId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
