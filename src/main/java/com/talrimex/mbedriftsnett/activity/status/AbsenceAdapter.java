/*
 * Backs a RecyclerView for choosing one's status. It shows four fixed rows (status header,
 * free-text status message row, divider, absence header), then absence reason rows, then an expand
 * row while collapsed. setAbsenceReasons stores the full list and a cached copy.
 * updateAbsenceReasons then either trims the list to the first five reasons plus the current one
 * or, once expanded, refills it from the cache. getItemViewType, getItemCount and
 * getFilteredArrayIndex all share the same offset of four leading rows, so a list index is always
 * the adapter position minus four. Taps on the status row and on absence rows go to the
 * StatusListListener.
 */
package com.talrimex.mbedriftsnett.activity.status;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.domain.AbsenceReason;
import com.talrimex.mbedriftsnett.domain.SelfStatus;
import com.talrimex.mbedriftsnett.utils.DateUtil;
import com.talrimex.mbedriftsnett.view.text.TelenorFontTextView;

import java.util.ArrayList;
import java.util.List;

class AbsenceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_STATUS_HEADER = 1;
    private static final int TYPE_STATUS_ITEM = 2;
    private static final int TYPE_DIVIDER_ITEM = 3;
    private static final int TYPE_ABSENCE_HEADER = 4;
    private static final int TYPE_PRIORITIZED_ABSENCES = 5;
    private static final int TYPE_EXPANDABLE_ABSENCE_LIST_HEADER = 6;

    /**
     * DEFAULT_ABSENCE_REASONS_SIZE is how many leading reasons the collapsed list keeps. The two
     * item-size constants are the non-absence rows that getItemCount adds: the four fixed rows
     * plus the expand row when collapsed, and only the four fixed rows when expanded.
     */
    private static final int DEFAULT_ABSENCE_REASONS_SIZE = 5;
    private static final int NON_ABSENCE_REASON_ITEM_SIZE = 5;
    private static final int NON_ABSENCE_REASON_ITEM_SIZE_EXPANDED = 4;
    private static final int DEFAULT_ITEMS_SIZE = 10;

    /**
     * The list that rows are drawn from. After a collapsed updateAbsenceReasons it is a new
     * filtered ArrayList, so later clear and addAll calls act on that list rather than on the one
     * passed to setAbsenceReasons.
     */
    private List<AbsenceReason> absenceReasons;
    private Context context;
    private StatusListListener statusListListener;
    /**
     * Becomes true once the expand row is tapped and is never set back to false in this class; it
     * switches the behaviour of getItemCount, updateAbsenceReasons and binding.
     */
    private boolean isExpanded = false;
    /**
     * Highest position that has already run the expand animation; it starts at -1 so the first
     * eligible row animates.
     */
    private int lastForwardingItemPosition = -1;
    private AbsenceReason currentAbsenceReason;
    /**
     * Copy of every reason passed to setAbsenceReasons, used to refill the list on expansion.
     */
    private List<AbsenceReason> cachedAbsenceReasons = new ArrayList<>();
    private final SelfStatus currentSelfStatus;

    AbsenceAdapter(Context context, StatusListListener statusListListener, SelfStatus currentSelfStatus) {
        this.context = context;
        this.statusListListener = statusListListener;
        this.currentSelfStatus = currentSelfStatus;
    }

    /**
     * Each call appends to the cache without clearing it, so two calls leave both lists in the
     * cache; the list itself is kept by reference, not copied.
     */
    public void setAbsenceReasons(List<AbsenceReason> absenceReasons) {
        for (AbsenceReason absenceReason : absenceReasons) {
            cachedAbsenceReasons.add(absenceReason);
        }

        this.absenceReasons = absenceReasons;
    }

    /**
     * Collapsed: the list is replaced by the prioritized subset and the whole view refreshed.
     * Expanded: the list is emptied and refilled from the cache, so it holds every reason in the
     * original order. Call setCurrentAbsenceReason first, because the collapsed filter reads it.
     */
    public void updateAbsenceReasons() {
        if (!isExpanded) {
            absenceReasons = filterPrioritizedItems(absenceReasons);
            notifyDataSetChanged();
        } else {
            clearAbsenceReasons();
            absenceReasons.addAll(cachedAbsenceReasons);
            notifyItemChanged(5, cachedAbsenceReasons.size());
        }
    }

    private void clearAbsenceReasons() {
        absenceReasons.clear();
        notifyDataSetChanged();
    }

    /**
     * Keeps the first five reasons and appends the current reason when it is not among them, so
     * the result holds five or six entries. For example, with a current reason of id 9 sitting
     * tenth in the full list, the result is the first five followed by reason 9. The input must
     * hold at least five reasons, or get throws IndexOutOfBoundsException.
     */
    private ArrayList<AbsenceReason> filterPrioritizedItems(List<AbsenceReason> absenceReasons) {
        ArrayList<AbsenceReason> prioritizedAbsenceReasons = new ArrayList<>();
        for (int i = 0; i < DEFAULT_ABSENCE_REASONS_SIZE; i++) {
            prioritizedAbsenceReasons.add(absenceReasons.get(i));
        }
        if (shouldAddCurrentAbsenceReasonToDefaults(prioritizedAbsenceReasons)) {
            prioritizedAbsenceReasons.add(currentAbsenceReason);
        }

        return prioritizedAbsenceReasons;
    }

    /**
     * True only when a current reason is set and its id matches none of the five defaults.
     */
    private boolean shouldAddCurrentAbsenceReasonToDefaults(ArrayList<AbsenceReason> prioritizedAbsenceReasons) {
        return currentAbsenceReason != null &&
            !isInDefaultAbsenceReasons(prioritizedAbsenceReasons, currentAbsenceReason.id);
    }

    /**
     * Matches by id, not by object identity, so a reason with an equal id from a different
     * instance still counts as present.
     */
    private boolean isInDefaultAbsenceReasons(ArrayList<AbsenceReason> prioritizedAbsenceReasons, int absenceReasonId) {
        for (AbsenceReason reason : prioritizedAbsenceReasons) {
            if (reason.id == absenceReasonId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Read by the collapsed filter and by the selected-row check; null means no current reason.
     */
    void setCurrentAbsenceReason(AbsenceReason currentAbsenceReason) {
        this.currentAbsenceReason = currentAbsenceReason;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to 3 are fixed rows; the rest depend on the list size.
        if (position == 0)
            return TYPE_STATUS_HEADER;
        if (position == 1)
            return TYPE_STATUS_ITEM;
        if (position == 2)
            return TYPE_DIVIDER_ITEM;
        if (position == 3)
            return TYPE_ABSENCE_HEADER;
        // Absence rows take positions 4 through size+3; any position past them is the expand row.
        // With six reasons collapsed, getItemCount is 11, rows 4 to 9 are absences and row 10 is
        // the expand row. When expanded the count is size+4, so no position reaches the expand
        // type.
        if (position > 3 && position < absenceReasons.size() + 4)
            return TYPE_PRIORITIZED_ABSENCES;
        else
            return TYPE_EXPANDABLE_ABSENCE_LIST_HEADER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // Both header types share one layout and holder; onBindViewHolder tells them apart by
        // position.
        if (viewType == TYPE_STATUS_HEADER || viewType == TYPE_ABSENCE_HEADER) {
            view = inflater.inflate(R.layout.status_item_header, parent, false);
            viewHolder = new HeaderViewHolder(view);
        } else if (viewType == TYPE_STATUS_ITEM) {
            view = inflater.inflate(R.layout.status_text_item, parent, false);
            viewHolder = new StatusItemHolder(view);
        } else if (viewType == TYPE_DIVIDER_ITEM) {
            view = inflater.inflate(R.layout.blue_divider_layout, parent, false);
            viewHolder = new DividerViewHolder(view);
        } else if (viewType == TYPE_EXPANDABLE_ABSENCE_LIST_HEADER) {
            view = inflater.inflate(R.layout.status_expandable_item, parent, false);
            viewHolder = new ExpandableHeaderViewHolder(view);
        } else if (viewType == TYPE_PRIORITIZED_ABSENCES) {
            view = inflater.inflate(R.layout.status_item, parent, false);
            viewHolder = new AbsenceViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // Re-derives the type from the position, because both headers use the same holder
            // class.
            if (getItemViewType(position) == TYPE_STATUS_HEADER) {
                headerViewHolder.setHeaderText(context.getString(R.string.change_status_header_text));
            } else {
                headerViewHolder.setHeaderText(context.getString(R.string.change_status_absence_list_header_text));
            }
        } else if (holder instanceof StatusItemHolder) {
            StatusItemHolder statusItemHolder = (StatusItemHolder) holder;
            statusItemHolder.populateContent();
            statusItemHolder.setOnClickListener();
        } else if (holder instanceof AbsenceViewHolder) {
            AbsenceViewHolder absenceViewHolder = (AbsenceViewHolder) holder;
            AbsenceReason absenceReason = getAbsenceReason(position);

            // Expanded rows past position 4 get an entry animation before binding. Collapsed rows
            // bind only below position 10, which covers positions 4 to 9 for the maximum of six
            // prioritized reasons.
            if (isExpanded) {
                if (shouldAnimateItemApperance(position)) {
                    setAnimation(absenceViewHolder.absenceReasonContainer, position);
                }
                absenceViewHolder.bindAbsenceReason(absenceReason);
            } else if (position < 10) {
                absenceViewHolder.bindAbsenceReason(absenceReason);
            }
        } else if (holder instanceof ExpandableHeaderViewHolder) {
            ExpandableHeaderViewHolder expandableHeaderViewHolder = (ExpandableHeaderViewHolder) holder;
            expandableHeaderViewHolder.setHeaderText(context.getString(R.string.expandable_header_text));
            expandableHeaderViewHolder.setOnClickListener();
        }
    }

    /**
     * Returns null for positions outside the list rather than throwing.
     */
    private AbsenceReason getAbsenceReason(int position) {
        int absenceReasonsIndex = getFilteredArrayIndex(position);
        if (absenceReasonsIndex >= 0 && absenceReasonsIndex < absenceReasons.size()) {
            return absenceReasons.get(absenceReasonsIndex);
        }
        return null;
    }

    private void setAnimation(View viewToAnimate, int position) {
        // Only positions beyond the furthest one already animated will animate, so scrolling back
        // up or rebinding a row does not replay the animation.
        if (position > lastForwardingItemPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.expand_forwarding_items_anim);
            viewToAnimate.startAnimation(animation);
            lastForwardingItemPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        // Collapsed adds five rows (four fixed plus the expand row); expanded adds four, because
        // the expand row is gone. Example: five reasons collapsed gives 10 rows, positions 0 to 9,
        // with the expand row at 9.
        if (isExpanded) {
            return absenceReasons.size() + NON_ABSENCE_REASON_ITEM_SIZE_EXPANDED;
        } else {
            return absenceReasons.size() + NON_ABSENCE_REASON_ITEM_SIZE;
        }
    }

    /**
     * Holder for the free-text status message row; a tap on its text is forwarded to the listener.
     */
    private class StatusItemHolder extends RecyclerView.ViewHolder {
        TelenorFontTextView statusTextView;

        StatusItemHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            statusTextView = (TelenorFontTextView) itemView.findViewById(R.id.status_whats_happening_today);
        }

        public void setOnClickListener() {
            statusTextView.setOnClickListener(view -> statusListListener.onStatusMessageClicked());
        }

        void populateContent() {
            String currentMessage = StatusMessageStore.getInstance(context).getStatusMessage();
            // A null message and an empty one are treated alike: the text is cleared so the hint
            // shows, and the typeface is reset to normal.
            if (currentMessage == null || currentMessage.equals("")) {
                statusTextView.setText(null);
                statusTextView.setHint(context.getString(R.string.change_status_whats_happening_hint));
                statusTextView.setTypeface(null, Typeface.NORMAL);
            } else {
                statusTextView.setText(currentMessage);
            }
        }
    }

    private class ExpandableHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        ExpandableHeaderViewHolder(View itemView) {
            super(itemView);
            bindView(itemView);
        }

        private void bindView(View itemView) {
            textView = (TextView) itemView.findViewById(R.id.expand_status_options_header);
        }

        private void setHeaderText(String text) {
            textView.setText(text);
        }

        private void setOnClickListener() {
            // Hides this row at once, then switches to expanded mode and reloads the full list.
            itemView.setOnClickListener(view -> {
                itemView.setVisibility(View.GONE);
                expandAbsenceList();
            });
        }
    }

    private void expandAbsenceList() {
        isExpanded = true;
        updateAbsenceReasons();
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            bindView(itemView);
        }

        private void bindView(View itemView) {
            textView = (TextView) itemView.findViewById(R.id.absence_header_text);
        }

        private void setHeaderText(String text) {
            textView.setText(text);
        }
    }

    private class AbsenceViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout absenceReasonContainer;
        private TextView absenceReasonTextView;
        private TextView absenceEndTimeTextView;
        private ImageView selectedAbsenceIcon;

        AbsenceViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            absenceReasonContainer = (RelativeLayout) itemView.findViewById(R.id.status_item_container);
            absenceReasonTextView = (TextView) itemView.findViewById(R.id.status_item_text);
            absenceEndTimeTextView = (TextView) itemView.findViewById(R.id.status_item_text_end_time);
            selectedAbsenceIcon = (ImageView) itemView.findViewById(R.id.status_list_item_icon);
        }

        /**
         * populateContent runs before setSelectedIndicator, so that on the selected row the
         * default duration text can be replaced by the absent-until time.
         */
        private void bindAbsenceReason(AbsenceReason absenceReason) {
            populateContent(absenceReason);
            setSelectedIndicator(absenceReason);
            setOnClickListener(absenceReason);
        }

        private void populateContent(AbsenceReason absenceReason) {
            setTitle(absenceReason);
            setEndTime(absenceReason);
        }

        private void setTitle(AbsenceReason absenceReason) {
            absenceReasonTextView.setText(absenceReason.toString());
        }

        /**
         * Shows the reason's default duration; the field's visibility is left to
         * setSelectedIndicator.
         */
        private void setEndTime(AbsenceReason absenceReason) {
            if (absenceReason != null) {
                absenceEndTimeTextView.setText(absenceReason.defaultDuration);
            }
        }

        /**
         * Because holders are recycled, both branches set visibility explicitly. On the selected
         * row, the end-time field shows the label, a colon and the hour and minutes of the self
         * status's absent-until time. This happens only when the self status has both a reason and
         * an end time; otherwise the field keeps the default duration. Unselected rows keep the
         * icon's space (INVISIBLE) and remove the end-time field (GONE).
         */
        private void setSelectedIndicator(AbsenceReason absenceReason) {
            if (isSelectedAbsenceReason(absenceReason)) {
                selectedAbsenceIcon.setVisibility(View.VISIBLE);
                if (currentSelfStatus.getAbsenceReason() != null && currentSelfStatus.getAbsentUntil() != null) {
                    absenceEndTimeTextView.setVisibility(View.VISIBLE);
                    absenceEndTimeTextView.setText(context.getString(R.string.change_status_end_time_time_row_label) + ": " +
                        DateUtil.formatHourAndMinutes(currentSelfStatus.getAbsentUntil()));
                }
            } else {
                selectedAbsenceIcon.setVisibility(View.INVISIBLE);
                absenceEndTimeTextView.setVisibility(View.GONE);
            }
        }

        private void setOnClickListener(AbsenceReason absenceReason) {
            itemView.setOnClickListener(view -> statusListListener.onStatusItemClicked(absenceReason));
        }
    }

    /**
     * A row is selected when it is the id -1 entry while no current reason is set, or when both
     * reasons are non-null and their ids are equal.
     */
    private boolean isSelectedAbsenceReason(AbsenceReason absenceReason) {
        if (isFreeAbsence(absenceReason)) {
            return true;
        } else if (currentAbsenceReason != null && absenceReason != null) {
            return !(currentAbsenceReason.id != absenceReason.id);
        }

        return false;
    }

    private boolean isFreeAbsence(AbsenceReason absenceReason) {
        return currentAbsenceReason == null && absenceReason.id == -1;
    }

    /**
     * Subtracts TYPE_ABSENCE_HEADER, whose value 4 equals the number of fixed rows ahead of the
     * list, so position 4 maps to index 0.
     */
    private int getFilteredArrayIndex(int position) {
        return position - TYPE_ABSENCE_HEADER;
    }

    /**
     * Position 4, the first absence row, never animates; later rows may.
     */
    private boolean shouldAnimateItemApperance(int position) {
        return position > TYPE_ABSENCE_HEADER;
    }

    /**
     * Holder for the divider row, which needs no binding.
     */
    private class DividerViewHolder extends RecyclerView.ViewHolder {
        public DividerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
