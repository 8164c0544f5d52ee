/*
 * Renders one contact or number row in search results. bindEntry wires the row click and the
 * action button for the lookup type, then fills in name and number, address, and an avatar with a
 * presence ring, and bolds the characters that match the query. The action built by the static
 * createActionForLookupType is stored in a field that the action button's listener reads at click
 * time, so rebinding changes what the button does without replacing that listener. The status
 * column is sized once at construction to the toolbar title's x position. Subclasses reuse the
 * protected hunt-group overload of setCallLogEntryInfo, setLaterContactIfAvailable and the hide
 * helpers.
 */
package com.talrimex.mbedriftsnett.activity.search.recyclerview.holder;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.lookup.LookupType;
import com.talrimex.mbedriftsnett.activity.search.ActionItemEntry;
import com.talrimex.mbedriftsnett.activity.search.CircularEntryItemConfig;
import com.talrimex.mbedriftsnett.activity.search.recyclerview.EntryListListener;
import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;
import com.talrimex.mbedriftsnett.adapter.MatchMarker;
import com.talrimex.mbedriftsnett.adapter.support.Action;
import com.talrimex.mbedriftsnett.adapter.support.ActionFactory;
import com.talrimex.mbedriftsnett.adapter.support.CallTransfer;
import com.talrimex.mbedriftsnett.adapter.support.CallTransferCommand;
import com.talrimex.mbedriftsnett.adapter.support.Command;
import com.talrimex.mbedriftsnett.analytics.UsageTracking;
import com.talrimex.mbedriftsnett.availability.PresenceFacade;
import com.talrimex.mbedriftsnett.dialer.DialerEntry;
import com.talrimex.mbedriftsnett.domain.AvailabilityStatus;
import com.talrimex.mbedriftsnett.domain.ContactPresence;
import com.talrimex.mbedriftsnett.domain.DisplayableContact;
import com.talrimex.mbedriftsnett.domain.HuntGroup;
import com.talrimex.mbedriftsnett.domain.LaterContact;
import com.talrimex.mbedriftsnett.domain.NumberEntry;
import com.talrimex.mbedriftsnett.domain.Presence;
import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;
import com.talrimex.mbedriftsnett.utils.GlideLoaderHelper;
import com.talrimex.mbedriftsnett.utils.HuntGroupResolver;
import com.talrimex.mbedriftsnett.utils.LaterContactManager;
import com.talrimex.mbedriftsnett.utils.PermissionException;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;
import com.talrimex.mbedriftsnett.view.text.TelenorFontTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class EntryViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.list_item_name)
    public TelenorFontTextView nameView;
    @BindView(R.id.list_item_address)
    public TextView addressView;
    @BindView(R.id.list_item_action_view)
    public ImageButton actionView;
    @BindView(R.id.list_item_number)
    public TelenorFontTextView numberView;
    @BindView(R.id.list_item_image_call_type)
    public ImageView callTypeView;
    @BindView(R.id.list_item_call_info)
    public TextView infoTextView;
    @BindView(R.id.list_item_image_later_contact)
    public ImageView laterContactView;
    @BindView(R.id.list_item_image_status_container)
    public ViewGroup statusViewContainer;
    @BindView(R.id.circle_image_container)
    public RelativeLayout circleStatusImageContainer;
    @BindView(R.id.circle_image_view)
    public CircleImageView circleStatusImageView;

    protected final Context context;
    private View rootView;
    protected final EntryListListener itemListener;
    /**
     * Starts as NULL_ACTION, which keeps the action button hidden until a real action is set; the
     * button listener reads this field at click time.
     */
    private Action action = Action.NULL_ACTION;
    /**
     * Used only at construction to size the status column.
     */
    private final View toolbarTitleView;
    /**
     * Passed into every transfer action this holder builds.
     */
    private final CallTransfer callTransfer;


    public EntryViewHolder(View rootView, EntryListListener itemListener, View toolbarTitleView, CallTransfer callTransfer) {
        super(rootView);
        context = rootView.getContext();
        this.itemListener = itemListener;
        this.toolbarTitleView = toolbarTitleView;
        this.callTransfer = callTransfer;
        this.rootView = rootView;

        // Binding must come before the next two calls, because they use the bound
        // statusViewContainer and actionView.
        ButterKnife.bind(this, rootView);

        setIconViewWidth();
        setActionViewClickListener();
    }

    @TargetApi(11)
    private void setIconViewWidth() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusViewContainer.getLayoutParams();
        // The float x is truncated to whole pixels, the same alignment rule used by the empty-row
        // holder.
        params.width = (int)toolbarTitleView.getX();
        statusViewContainer.setLayoutParams(params);
    }

    private void setActionViewClickListener() {
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When no listener was supplied, taps on the action button do nothing.
                if (itemListener != null) {
                    itemListener.onEntryActionClicked(action);
                }
            }
        });
    }

    /**
     * The order of these steps matters: the name and number text must be set before
     * colorCharactersMatching, which bolds the text already in those views. The call-type icon and
     * info text are always hidden for search rows.
     */
    public void bindEntry(final EntryItemDisplayable entryItem, String queryString, LookupType lookupType, boolean queryStringAutocomplete, final Command itemClickCommand) {

        setItemClickListener(entryItem);
        setActionForLookupType(entryItem, lookupType, itemClickCommand);

        //Sets name and phone number in the header of the holder.
        setCallLogEntryInfo(entryItem.getDisplayName(), entryItem.getPhoneNumber(), entryItem.getEntryStatusText());
        setAddress(entryItem.getFullAddress());
        setPresenceIfAvailable(entryItem);

        colorCharactersMatching(queryString, queryStringAutocomplete);

        callTypeView.setVisibility(View.GONE);
        infoTextView.setVisibility(View.GONE);
    }

    private void setActionForLookupType(final EntryItemDisplayable entryItem, LookupType lookupType, final Command itemClickCommand) {
        setAction(createActionForLookupType(context, entryItem, lookupType, callTransfer, itemClickCommand));
    }

    public static Action createActionForLookupType(final Context context, final EntryItemDisplayable entryItem, LookupType lookupType, CallTransfer callTransfer,
                                                   final Command itemClickCommand) {
        // Lookup types without a case keep NULL_ACTION, which hides the action button through
        // setAction.
        Action action = Action.NULL_ACTION;
        switch (lookupType) {
            case TRANSFER:
                // The tracking command records where the transfer started. The checks run in
                // order, so an ActionItemEntry counts as by-number, a FavoriteEntry as
                // by-favorites, and anything else as by-search.
                action = createTransferAction(context, entryItem, callTransfer, new Command() {
                    @Override
                    public void execute() throws PermissionException {
                        if(entryItem instanceof ActionItemEntry) {
                            UsageTracking.actionTransferByNumber();
                        } else if(entryItem instanceof FavoriteEntry) {
                            UsageTracking.actionTransferByFavorites();
                        } else {
                            UsageTracking.actionTransferBySearch();
                        }
                    }
                });

                break;

            case CORPORATE_TRANSFER:
                // Corporate transfers are always tracked as corporate-contact transfers, whatever
                // the entry's type.
                action = createTransferAction(context, entryItem, callTransfer, new Command() {
                    @Override
                    public void execute() throws PermissionException {
                        UsageTracking.actionTransferByCorporateContact();
                    }
                });
                break;

            case CONFERENCE:
                action = createConferenceAddAction(context, entryItem);
                break;

            case FAVORITE:
                // Only the favorite action uses the caller's itemClickCommand; the other cases
                // build their own commands.
                action = createFavoriteAction(context, entryItem, itemClickCommand);
                break;

            case NORMAL:
                // The checks run in order and the first matching type decides the tracking call;
                // an entry that is none of the three types makes a call that records no tracking
                // event.
                action = createCallAction(context, entryItem.getPhoneNumber(), new Command() {
                    @Override
                    public void execute() throws PermissionException {
                        if(entryItem instanceof FavoriteEntry) {
                            UsageTracking.actionContactCallFavorites();
                        } else if(entryItem instanceof DialerEntry) {
                            UsageTracking.actionContactCallDialer();
                        } else if(entryItem instanceof NumberEntry) {
                            UsageTracking.actionContactCallSearchResult();
                        }
                    }
                });
                break;
            default:
                break;
        }

        return action;
    }

    private static Action createTransferAction(Context context, final EntryItemDisplayable entryItem, CallTransfer callTransfer, final Command transferCandidateCommand) {
        // The transfer target, the shared CallTransfer and the tracking command are bundled into
        // one CallTransferCommand that the action runs.
        return ActionFactory.transferAction(context, new CallTransferCommand(callTransfer, entryItem, transferCandidateCommand));
    }

    private static Action createConferenceAddAction(Context context, final EntryItemDisplayable entryItem) {
        return ActionFactory.createConferenceAddAction(context, entryItem);
    }

    private static Action createFavoriteAction(Context context, EntryItemDisplayable entryItem, Command itemClickCommand) {
        return ActionFactory.createFavoriteAction(context, entryItem, itemClickCommand);
    }

    private static Action createCallAction(Context context, PhoneNumber phoneNumber, Command itemClickCommand) {
        return ActionFactory.callAction(context, phoneNumber, itemClickCommand);
    }

    public void setAction(Action action) {
        this.action = action;
        actionView.setImageDrawable(action.getImageDrawable());
        // Visibility depends on identity with NULL_ACTION, so any other action shows its drawable.
        actionView.setVisibility(action == Action.NULL_ACTION ? View.GONE : View.VISIBLE);
    }

    public Action getAction() {
        return action;
    }

    private void setCallLogEntryInfo(CharSequence displayName, PhoneNumber phoneNumber, String entryStatus) {
        // With no hunt groups given, a via-queue number always shows the raw queue number in its
        // parentheses.
        setCallLogEntryInfo(displayName, phoneNumber, null, entryStatus);
    }

    protected void setCallLogEntryInfo(CharSequence displayName, PhoneNumber phoneNumber, List<HuntGroup> huntGroups,  String entryStatus) {
        String number = null;
        boolean isQueueViaNumber = false;
        if (phoneNumber != null) {
            // A hidden number shows the hidden-number label and drops the name, so the name view
            // falls back to the unknown label.
            if (phoneNumber.isHidden()) {
                number = context.getString(R.string.hidden_number);
                displayName = null;
            } else {
                number = phoneNumber.getDisplayFormatWithOptionalIntPrefix();
            }

            isQueueViaNumber = phoneNumber.isViaQueue();
            // if we are "speaking" to an huntgroup, add indication and collection number instead
            if(isQueueViaNumber) {
                HuntGroup huntGroup = HuntGroupResolver.findHuntGroup(phoneNumber.getQueueNumber(), huntGroups);
                number = String.format("(%s) %s",
                        huntGroup != null ? huntGroup.getDisplayName() : phoneNumber.getQueueNumber(), number);
            }

            // This early call is overwritten by the final call below; what remains visible is the
            // number, or the status text when it applies.
            setTextVisible(numberView, number);
        }

        // Status text replaces the number except for via-queue numbers, which keep their queue
        // prefix. When both the phone number and the status are null, the number view is hidden.
        if (entryStatus != null && !isQueueViaNumber) {
            number = entryStatus;
        }

        // A null or empty name shows the common unknown label.
        nameView.setText(TextUtils.isEmpty(displayName) ? context.getString(R.string.common_unknown) : displayName);

        setTextVisible(numberView, number);
    }

    /**
     * A non-empty value is trimmed before it is shown, and visibility is decided on the trimmed
     * value. A whitespace-only value therefore sets empty text and is hidden, while null leaves
     * the old text in place but hides the view.
     */
    private void setTextVisible(TextView textView, String value) {
        if (!TextUtils.isEmpty(value)) {
            value = value.trim();
            textView.setText(value);
        }
        textView.setVisibility(!TextUtils.isEmpty(value) ? View.VISIBLE : View.GONE);
    }

    private void setAddress(String address) {
        prepAddressLine();

        // A null, empty or whitespace-only address hides the line; otherwise the trimmed address
        // is shown.
        if (isEmptyTrimmed(address)) {
            hideAddressLine();
        } else {
            showAddressLine(address.trim());
        }
    }

    private boolean isEmptyTrimmed(String address) {
        return TextUtils.isEmpty(address) || TextUtils.isEmpty(address.trim());
    }

    private void prepAddressLine() {
        // The call-type image is looked up by id here, which hides the same view as callTypeView.
        hideCallTypeView();
    }

    protected void hideCallTypeView() {
        rootView.findViewById(R.id.list_item_image_call_type).setVisibility(View.GONE);
    }

    protected void hideAddressLine() {
        addressView.setVisibility(View.GONE);
    }

    private void showAddressLine(String address) {
        addressView.setText(address);
        addressView.setVisibility(View.VISIBLE);
    }

    private void setPresenceIfAvailable(EntryItemDisplayable entryItem) {
        // Presence is looked up only when the entry asks for status and has a number, keyed by the
        // full number; every other entry gets the plain avatar without a presence ring.
        if (entryItem.shouldShowStatus() && entryItem.getPhoneNumber() != null) {
            // If we have presence information handle it
            final String fullNumber = entryItem.getPhoneNumber().getFullNumber();
            ContactPresence contactPresence = PresenceFacade.getInstance().getPresence(fullNumber);

            // For a DisplayableContact, drop the image url and status message from the presence information
            if(entryItem instanceof DisplayableContact) {
                if(contactPresence != null) {
                    contactPresence.imageUrl = null;
                    contactPresence.aboutMe = null;
                }
            }

            setPresenceIfAvailable(contactPresence, entryItem.getDisplayName(), entryItem.getCorporateContactImage(), entryItem.getContactImage());

        } else {
            // If there is no presence information then we use the contact image if exists
            // else we use a TextDrawable.
            setTextDrawableForNonCoprorateContact(entryItem);
        }
    }

    /**
     * The avatar always gets the not-defined background. It shows the contact image when one
     * exists, and otherwise a drawable with the initial of the validated name.
     */
    private void setTextDrawableForNonCoprorateContact(EntryItemDisplayable entryItem) {
        Uri contactImage = entryItem.getContactImage();
        String displayName = getValidName(entryItem.getDisplayName());
        circleStatusImageContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_status_not_defined));
        TextDrawable textDrawable = CircularEntryItemConfig.getDefaultTextDrawable(context, getInitialsFromContact(displayName), ContextCompat.getColor(context, R.color.gray_ultra_light));
        if(contactImage != null) {
            Glide.with(context).load(contactImage).into(circleStatusImageView);
        } else {
            circleStatusImageView.setImageDrawable(textDrawable);
        }
    }

    /**
     * A null name, a name of digits only, or a name starting with "+" gives "?". For example,
     * "+4712345678" becomes "?" and "Support" stays "Support". An empty string does not match the
     * digit pattern and is returned as it is.
     */
    private String getValidName(String name) {
        if(name != null) {
            if (name.matches("[0-9]+") || name.startsWith("+")) {
                return "?";
            } else {
                return name;
            }
        } else {
            return "?";
        }
    }

    private String getInitialsFromContact(String displayName) {
        // Takes the first character, so "Support" gives "S"; a null or empty name gives "?".
        return (displayName != null && !TextUtils.isEmpty(displayName)) ? displayName.substring(0,1) : "?";
    }

    protected void setPresenceIfAvailable(ContactPresence contactPresence, String displayName, Uri corporateContactImage, Uri contactImage) {
        // Only a presence object with a non-null status takes the status branch; a null presence
        // or a null status uses the plain avatar below.
        AvailabilityStatus contactAvailability = contactPresence != null ? contactPresence.status : null;
        if(contactAvailability != null) {
            Drawable statusDrawable = Presence.getStatusColorDrawable(context, contactAvailability, true);

            // With no drawable for the status, the container gets the not-defined background, and
            // the visibility of the avatar views is left as it was.
            if(statusDrawable != null) {
                circleStatusImageContainer.setVisibility(View.VISIBLE);
                circleStatusImageView.setVisibility(View.VISIBLE);
                circleStatusImageContainer.setBackgroundDrawable(statusDrawable);
            } else {
                circleStatusImageContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_status_not_defined));
            }

            // Image sources are tried in order of precedence: the device contact image, then the
            // presence image URL, then the corporate image, and finally the initials drawable.
            if(contactImage != null) {
                Glide.with(context).load(contactImage).into(circleStatusImageView);
            } else if(contactPresence.imageUrl != null){
                Uri imageUri = Uri.parse(contactPresence.imageUrl);
                GlideUrl glideUrl = GlideLoaderHelper.getGlideUrl(context, imageUri, GlideLoaderHelper.ImageSize.SMALL);
                Glide.with(context).load(glideUrl).into(circleStatusImageView);
            }  else if(corporateContactImage != null) {
                GlideUrl glideUrl = GlideLoaderHelper.getGlideUrl(context, corporateContactImage, GlideLoaderHelper.ImageSize.SMALL);
                Glide.with(context).load(glideUrl).into(circleStatusImageView);
            } else {
                TextDrawable textDrawable = CircularEntryItemConfig.getDefaultTextDrawable(context, getInitialsFromContact(getValidName(displayName)), ContextCompat.getColor(context, R.color.gray_ultra_light));
                circleStatusImageView.setImageDrawable(textDrawable);
            }
        } else {
            // Without a status, the avatar is the contact image or the initials, always shown with
            // the not-defined background.
            if(contactImage != null) {
                Glide.with(context).load(contactImage).into(circleStatusImageView);
            } else {
                TextDrawable textDrawable = CircularEntryItemConfig.getDefaultTextDrawable(context, getInitialsFromContact(getValidName(displayName)), ContextCompat.getColor(context, R.color.gray_ultra_light));
                circleStatusImageView.setImageDrawable(textDrawable);
            }

            circleStatusImageContainer.setVisibility(View.VISIBLE);
            circleStatusImageView.setVisibility(View.VISIBLE);
            circleStatusImageContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_status_not_defined));
        }
    }

    /**
     * When a flag drawable is available, it is shown and the status ring and avatar become
     * INVISIBLE, which keeps their layout space; in every other case the flag view is made
     * INVISIBLE.
     */
    protected void setLaterContactIfAvailable(LaterContact laterContact) {
        if (LaterContactManager.shouldShowFlag(laterContact)) {
            Drawable drawable = LaterContactManager.getFlagDrawable(laterContactView.getContext(), laterContact);
            if (drawable != null) {
                laterContactView.setImageDrawable(drawable);
                laterContactView.setVisibility(View.VISIBLE);

                // Hide status
                circleStatusImageView.setVisibility(View.INVISIBLE);
                circleStatusImageContainer.setVisibility(View.INVISIBLE);
            } else {
                laterContactView.setVisibility(View.INVISIBLE);
            }
        } else {
            laterContactView.setVisibility(View.INVISIBLE);
        }
    }

    private void colorCharactersMatching(String queryString, boolean queryStringAutocomplete) {
        // The two markers differ only in their second argument: false for the name view and true
        // for the number view.
        MatchMarker nameMatchMarker = new MatchMarker(queryString, false, queryStringAutocomplete);
        MatchMarker numberMatchMarker = new MatchMarker(queryString, true, queryStringAutocomplete);

        nameMatchMarker.boldMatchingCharacters(nameView);
        numberMatchMarker.boldMatchingCharacters(numberView);
    }

    private void setItemClickListener(final EntryItemDisplayable entryItem) {
        // The listener is replaced on every bind so that it captures the entry just bound; a
        // recycled row never reports its earlier entry.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemListener != null) {
                    itemListener.onEntryItemClicked(EntryViewHolder.this, entryItem);
                }
            }
        });
    }

    public void hideStatusViewContainer() {
        // Hide status
        statusViewContainer.setVisibility(View.INVISIBLE);
    }
}
