/*
 * Controller for an existing row in the activity layout that shows one phone number with call,
 * SMS, transfer and favorite controls. It is not a View itself: the constructor finds the row by
 * id and binds its children. Callers set the number first. initFavorites then loads or prepares a
 * FavoriteEntry and wires the favorite checkbox, whose checked state follows isFavorite. Adding
 * and removing go through FavoriteUtils and FavoritesDatabase, and configureLayouitForTransfer
 * switches the row to transfer-only mode.
 */
package com.talrimex.mbedriftsnett.view.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.favorite.EditFavoriteActivity;
import com.talrimex.mbedriftsnett.activity.favorite.FavoriteUtils;
import com.talrimex.mbedriftsnett.analytics.UsageTracking;
import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;
import com.talrimex.mbedriftsnett.favorites.FavoritesDatabase;
import com.talrimex.mbedriftsnett.utils.DialogFactory;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;

public class PhoneNumberView {
    @BindView(R.id.phone_number_call_button) ImageButton callButton;
    @BindView(R.id.phonenumber_view_phone) TextView titleView;
    @BindView(R.id.phonenumber_text_type) TextView numberType;
    @BindView(R.id.phonenumber_sms_button) ViewGroup smsButton;
    @BindView(R.id.phonenumber_favorite_checkbox) CheckBox favoriteCheckbox;
    @BindView(R.id.phonenumber_favorite_edit) ViewGroup favoriteEditButton;
    @BindView(R.id.phonenumber_call_transfer) ViewGroup callTransferButton;


    ViewGroup layout;
    /**
     * Holds either the stored entry or an unsaved one with a null pk. isFavorite depends only on
     * that pk.
     */
    private FavoriteEntry favorite;

    private PhoneNumber phoneNumber;
    private FavoritesDatabase favDatabase;
    private Activity activity;
    /**
     * Kept so that updateFavoriteState can reattach the same listener after changing the checkbox
     * in code.
     */
    private CompoundButton.OnCheckedChangeListener favoriteChangeListener;

    public PhoneNumberView(Activity activity, int layoutID) {
        this.activity = activity;
        favDatabase = new FavoritesDatabase(activity);
        layout = (ViewGroup) activity.findViewById(layoutID);
        ButterKnife.bind(this, layout);
    }

    public PhoneNumber getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(PhoneNumber number) {
        phoneNumber = number;
        // A null number is still stored, but the display is left unchanged.
        if (titleView != null && number != null) {
            titleView.setText(phoneNumber.getDisplayFormatWithOptionalIntPrefix());
            // Type 0 shows the type label and any other type hides it. Type 1 additionally hides
            // the SMS button.
            numberType.setVisibility(number.getType() == 0 ? View.VISIBLE : View.GONE);
            if (number.getType() == 1) {
                hideMessageLayout();
            }
        }
    }

    private void hideMessageLayout() {
        smsButton.setVisibility(View.GONE);
    }

    public void hide() {
        if (layout != null) layout.setVisibility(View.GONE);
    }

    public void show() {
        if (layout != null) layout.setVisibility(View.VISIBLE);
    }

    public void setTransferClickListener(View.OnClickListener listener){
        callTransferButton.setOnClickListener(listener);
    }

    public void setCallClickListener(View.OnClickListener listener){
        // Both a tap on the whole row and a tap on the call button trigger the same listener.
        layout.setOnClickListener(listener);
        callButton.setOnClickListener(listener);
    }

    public void setButtonMessageOnClickListener(View.OnClickListener listener) {
        smsButton.setOnClickListener(listener);
    }


    /**
     * Requires setPhoneNumber with a non-null number first. The stored favorite is looked up by
     * full number, then by actual number. If neither matches, an unsaved entry is built from the
     * full number and the given contact details.
     */
    public void initFavorites(String name, Uri contactImage, Uri corporateContactImage, String aboutMe, String entryStatusText){
        favorite = favDatabase.getFavoriteByNumber(phoneNumber.getFullNumber());
        if (favorite == null) {
            favorite = favDatabase.getFavoriteByNumber(phoneNumber.getActualNumber());
        }
        if (favorite == null){
            favorite = new FavoriteEntry(null, phoneNumber.getFullNumber(), name);
            favorite.setContactImage(contactImage);
            favorite.setCorporateContactImage(corporateContactImage);
            favorite.setAboutMe(aboutMe);
            favorite.setEntryStatusText(entryStatusText);
        }
        // updateFavoriteState runs before the listener exists, so on a first call it leaves the
        // checkbox without a listener. The line after createFavoriteChangeListener attaches it.
        configureFavoriteEditButton();
        updateFavoriteState();
        createFavoriteChangeListener();
        favoriteCheckbox.setOnCheckedChangeListener(favoriteChangeListener);
    }

    private void configureFavoriteEditButton() {
        favoriteEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditFavoriteActivity.launch(activity, favorite);
            }
        });
    }

    private void createFavoriteChangeListener() {
        favoriteChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkbox has already toggled when this runs. For an existing favorite,
                // nothing is stored or removed until the user answers the removal dialog.
                if (isFavorite()) {
                    removeFavoriteOnDialogConfirm();
                } else {
                    // With no name, the entry is not saved directly; the editor opens instead. The
                    // checkbox keeps its toggled state until updateFavoriteState runs.
                    if (TextUtils.isEmpty(favorite.getName())) {
                        EditFavoriteActivity.launch(activity, favorite);
                    } else {
                        addFavorite();
                        updateFavoriteState();
                        UsageTracking.actionAddFavoriteEntryDetails();
                    }
                }
            }
        };

    }

    public void updateFavoriteState() {
        // The listener is detached while the state is set in code, so setChecked does not re-enter
        // it and open a dialog or add the entry again.
        favoriteCheckbox.setOnCheckedChangeListener(null);
        favoriteCheckbox.setChecked(isFavorite());
        favoriteCheckbox.setOnCheckedChangeListener(favoriteChangeListener);
        favoriteEditButton.setVisibility(isFavorite() ? View.VISIBLE : View.GONE);
    }

    public boolean isFavorite(){
        // Only an entry with a primary key counts as stored.
        return favorite != null && favorite.getPk() != null;
    }

    private void removeFavoriteOnDialogConfirm() {
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling puts the checkbox back to match the still-stored favorite.
                updateFavoriteState();
            }
        };

        DialogInterface.OnClickListener removeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (removeFavorite()) {
                    // A fresh entry with a null pk, but the same number and name, makes isFavorite
                    // false. The user can then add it back without retyping.
                    favorite = new FavoriteEntry(null, favorite.getNumber(), favorite.getName());
                }
                updateFavoriteState();
            }
        };
        DialogFactory.showRemoveFavoriteDialog(activity, cancelListener, removeListener);
}

    private boolean removeFavorite() {
        boolean success = favDatabase.removeFavorite(favorite);
        if (success){
            Toast.makeText(activity, activity.getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
        }
        return success;
    }

    private void addFavorite() {
        // The returned entry replaces the old one, so afterwards isFavorite reflects whether it
        // received a pk.
        favorite = FavoriteUtils.createOrUpdateFavorite(activity, favorite);
    }

    public String getFavoriteName() {
        // initFavorites must have run first, or favorite is still null.
        return favorite.getName();
    }

    public boolean hasNumber(PhoneNumber phoneNumber) {
        // Compares full numbers only, and returns false when either side is null.
        return getPhoneNumber() != null && phoneNumber != null && getPhoneNumber().getFullNumber().equals(phoneNumber.getFullNumber());
    }

    public void configureLayouitForTransfer() {
        hideNonTransferIcons();
        // With the call listeners removed, taps on the row no longer trigger the call action. Only
        // the transfer button is left visible for action.
        layout.setOnClickListener(null);
        callButton.setOnClickListener(null);
        callTransferButton.setVisibility(View.VISIBLE);
    }

    private void hideNonTransferIcons() {
        smsButton.setVisibility(View.GONE);
        favoriteCheckbox.setVisibility(View.GONE);
        favoriteEditButton.setVisibility(View.GONE);
    }

}
