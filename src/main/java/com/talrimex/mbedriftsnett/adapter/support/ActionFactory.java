/*
 * Builds the Action objects that list rows show as buttons, each pairing a Command with an icon
 * drawable. Call actions wrap a CallCommand on the number's full form, transfer actions wrap the
 * given callback, and conference actions wrap add or delete commands for one entry. The favorite
 * action toggles the entry in FavoritesDatabase. Its command starts a FavoriteActionTask on the
 * shared thread pool, which removes or adds the favorite in the background, shows a toast through
 * progress updates, and finally runs the caller's favCommand on the UI thread.
 */
package com.talrimex.mbedriftsnett.adapter.support;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.favorite.FavoriteUtils;
import com.talrimex.mbedriftsnett.adapter.ConferenceParticipantAdapter;
import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;
import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;
import com.talrimex.mbedriftsnett.favorites.FavoritesDatabase;
import com.talrimex.mbedriftsnett.utils.PermissionException;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;
import com.talrimex.mbedriftsnett.utils.TaskExecutor;

public class ActionFactory {

    public static Action callAction(Context context, PhoneNumber phoneNumber, Command extraCallAction) {
        // A null or hidden number yields NULL_ACTION instead of a call action.
        if (isCallable(phoneNumber)) {
            return createCallAction(context, phoneNumber, extraCallAction);
        } else {
            return Action.NULL_ACTION;
        }
    }

    private static Action createCallAction(Context context, PhoneNumber phoneNumber, Command extraCallAction) {
        Drawable icon = ContextCompat.getDrawable(context, R.drawable.ic_call_gray_24dp);
        return new Action(new CallCommand(context, phoneNumber.getFullNumber(), extraCallAction), icon);
    }

    private static boolean isCallable(PhoneNumber number) {
        return number != null && !number.isHidden();
    }

    public static Action transferAction(Context context, Command callback) {
        Drawable icon = ContextCompat.getDrawable(context, R.drawable.ic_phone_forwarded_blue_24dp);
        return new Action(callback, icon);
    }

    public static Action createConferenceAddAction(Context context, final EntryItemDisplayable entryItem) {
        Drawable icon = ContextCompat.getDrawable(context, R.drawable.ic_add_blue_24dp);
        return new Action(new ConferenceAddCommand(context, entryItem), icon);
    }

    /**
     * The adapter serves as the delete command's target and, through getContext(), as the source
     * of the icon.
     */
    public static Action removeFromConferenceAction(ConferenceParticipantAdapter context, FavoriteEntry entryItem) {
        Drawable icon = ContextCompat.getDrawable(context.getContext(), R.drawable.ic_close_light_gray_24dp);
        return new Action(new ConferenceDeleteCommand(context, entryItem),icon);
    }

    public static Action createFavoriteAction(final Context context, final EntryItemDisplayable entryItem, final Command favCommand) {
        // The star icon reflects isFavorite() at the moment the action is built. The action keeps
        // this icon after a toggle.
        Drawable icon = entryItem.isFavorite() ?
                ContextCompat.getDrawable(context, R.drawable.ic_star_blue_24dp) :
                ContextCompat.getDrawable(context, R.drawable.ic_star_border_blue_24dp);

        return new Action(new Command() {

            @Override
            public void execute() throws PermissionException {
                // Database work runs off the calling thread, so execute returns before the
                // favorite has changed.
                TaskExecutor.threadPoolExecute(new FavoriteActionTask(context, entryItem, favCommand));
            }
        }, icon);
    }

    private static class FavoriteActionTask extends AsyncTask<Object, String, Void> {
        private final Context context;
        private final EntryItemDisplayable entryItem;
        private final Command favCommand;

        public FavoriteActionTask(Context context, EntryItemDisplayable entryItem, Command favCommand) {
            this.context = context;
            this.entryItem = entryItem;
            this.favCommand = favCommand;
        }

        @Override
        protected Void doInBackground(Object... params) {
            FavoritesDatabase db = new FavoritesDatabase(context);
            // Throws when the item reports itself as a favorite but the database has no row for
            // it.
            FavoriteEntry favoriteEntry = ensureValidFavoriteState(db.findFavorite(entryItem), entryItem);

            if (favoriteEntry != null) {
                PhoneNumber number = favoriteEntry.getPhoneNumber();
                // The removal toast appears only when removeFavoritesByNumber returns true. A null
                // number skips removal entirely.
                if (number != null && db.removeFavoritesByNumber(number)) {
                    publishProgress(context.getString(R.string.favorite_removed));
                }
            } else {
                // Items without a phone number are neither added nor removed, but favCommand still
                // runs afterwards.
                if (entryItem.getPhoneNumber() != null) {
                    handleAddFavorite(db, entryItem, context);
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread with the strings passed to publishProgress; only the first
            // string is shown.
            Toast.makeText(context, values[0], Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // Runs on the UI thread after doInBackground returns, whether or not anything
                // changed. A PermissionException from favCommand is only printed.
                favCommand.execute();
            } catch (PermissionException e) {
                e.printStackTrace();
            }
        }

        private FavoriteEntry ensureValidFavoriteState(FavoriteEntry entry, EntryItemDisplayable entryItem) {
            if (entry == null && entryItem.isFavorite()) {
                throw new IllegalStateException("Implementation failure. Should not show as favorite, if not in database.");
            }
            return entry;
        }

        private void handleAddFavorite(FavoritesDatabase db, EntryItemDisplayable entryItem, Context context) {
            ensureAddFavoriteNumberAllowed(entryItem);
            // A display name that the validator rejects is stored as null, so the favorite is
            // saved with its number only.
            String name = FavoriteUtils.createNameValidator().isValid(entryItem.getDisplayName()) ? entryItem.getDisplayName() : null;
            String number = entryItem.getPhoneNumber().getFullNumber();
            db.createOrUpdateFavorite(new FavoriteEntry(null, number, name));
            publishProgress(context.getString(R.string.edit_favorite_saved_msg));
        }

        private void ensureAddFavoriteNumberAllowed(EntryItemDisplayable entryItem) {
            // Throws for a null number, or a full number the validator rejects, before anything is
            // written.
            if (entryItem.getPhoneNumber() == null || !FavoriteUtils.createNumberValidator().isValid(entryItem.getPhoneNumber().getFullNumber())) {
                throw new IllegalStateException("Implementation failure. Entries with invalid number must be excluded from list.");
            }
        }

    }

}
