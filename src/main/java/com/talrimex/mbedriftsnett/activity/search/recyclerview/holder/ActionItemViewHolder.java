/*
 * Builds the search-list row that offers to act directly on the typed query as a phone number. The
 * lookup type fixed at construction picks both the icon and the title text. The query is
 * reformatted when it parses as a number, and the number is then bolded inside the title. Each
 * bind goes through bindActionItem, which sets the icon, the title and the click listener using
 * the setters inherited from SimpleItemViewHolder.
 */
package com.talrimex.mbedriftsnett.activity.search.recyclerview.holder;

import android.view.View;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.lookup.LookupType;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

public class ActionItemViewHolder extends SimpleItemViewHolder {


    private final LookupType lookupType;

    public ActionItemViewHolder(View itemView, View toolbarTitleView, LookupType lookupType) {
        super(itemView, toolbarTitleView);
        this.lookupType = lookupType;
    }

    /**
     * The icon follows the lookup type given at construction; NORMAL and every type not listed
     * here, including CORPORATE_TRANSFER, fall to the call icon.
     */
    private void setActionItemIcon() {
        switch (lookupType) {
            case TRANSFER:
                setIconResource(R.drawable.ic_phone_forwarded_blue_24dp);
                break;
            case CONFERENCE:
                setIconResource(R.drawable.ic_add_blue_24dp);
                break;
            case FAVORITE:
                setIconResource(R.drawable.ic_star_blue_24dp);
                break;
            default:
                setIconResource(R.drawable.ic_call_blue_24dp);
        }
    }

    public void bindActionItem(String query, View.OnClickListener listener) {
        setActionItemIcon();
        setActionItemTitle(query);
        setOnClickListener(listener);
    }

    /**
     * The title is formatted from the same number that is then searched for, so the bold range
     * covers the first place that number appears in the localized text; for example, the number at
     * index 9 with length 11 bolds 9..20.
     */
    private void setActionItemTitle(String query) {
        String actualNumber = getDisplayPhoneNumber(query);
        String actionItemTitle = getActionItemTitle(actualNumber);
        String title = actionItemTitle;
        setTitle(title);

        int start = title.indexOf(actualNumber);
        setTitleBoldRange(start, start + actualNumber.length());
    }

    /**
     * A parsed number whose actual digits are exactly 8 long is shown in display format, and any
     * other parsed number is shown as its bare actual digits. When parse returns null, the raw
     * query is shown unchanged.
     */
    private String getDisplayPhoneNumber(String rawPhoneNumber) {
        PhoneNumber phoneNumber = PhoneNumber.parse(rawPhoneNumber);
        if (phoneNumber != null) {
            if(phoneNumber.getActualNumber().length() == 8 ) {
                return phoneNumber.getDisplayFormat();
            } else {
                return phoneNumber.getActualNumber();
            }
        }
        return rawPhoneNumber;
    }

    /**
     * The four string resources each take the number as their format argument; the default covers
     * NORMAL and any unlisted type.
     */
    private String getActionItemTitle(String actualNumber) {
        switch (lookupType) {
            case TRANSFER:
                return itemView.getContext().getString(R.string.search_action_item_transfer_title, actualNumber);
            case CONFERENCE:
                return itemView.getContext().getString(R.string.search_action_item_conference_title, actualNumber);
            case FAVORITE:
                return itemView.getContext().getString(R.string.search_action_item_favorite_title, actualNumber);
            default:
                return itemView.getContext().getString(R.string.search_action_item_call_title, actualNumber);

        }
    }
}
