/*
 * Abstract base screen for searching entries. It shows either a text search toolbar or a titled
 * toolbar over a T9 dialer, chosen by a SearchConfig taken from the launching intent. onCreate
 * reads the config first, because toolbar setup, the left-adjustment view and entry clicks all
 * branch on it. Taps on list entries are routed by the config's lookup type: run the row's action,
 * return a favorite to the caller, or open entry details. The activity also holds the call and SMS
 * permission managers, passes permission results to them, and on every resume checks contacts
 * permissions.
 */
package com.talrimex.mbedriftsnett.activity.search;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.entrydetails.EntryDetailsLauncher;
import com.talrimex.mbedriftsnett.activity.search.recyclerview.EntryListListener;
import com.talrimex.mbedriftsnett.activity.search.recyclerview.holder.EntryViewHolder;
import com.talrimex.mbedriftsnett.activity.search.transition.ActivityTransitionHelper;
import com.talrimex.mbedriftsnett.adapter.EntryItemDisplayable;
import com.talrimex.mbedriftsnett.adapter.support.Action;
import com.talrimex.mbedriftsnett.adapter.support.Command;
import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;
import com.talrimex.mbedriftsnett.favorites.FavoritesDatabase;
import com.talrimex.mbedriftsnett.fragment.CallPermissionManagerProvider;
import com.talrimex.mbedriftsnett.fragment.SendSMSPermissionManagerProvider;
import com.talrimex.mbedriftsnett.permissions.CallPermissionManager;
import com.talrimex.mbedriftsnett.permissions.PermissionDialogHelper;
import com.talrimex.mbedriftsnett.permissions.PermissionHelper;
import com.talrimex.mbedriftsnett.permissions.SendSMSPermissionManager;
import com.talrimex.mbedriftsnett.utils.CallUtils;
import com.talrimex.mbedriftsnett.utils.PermissionException;
import com.talrimex.mbedriftsnett.view.common.ListLoadingOverlay;
import com.talrimex.mbedriftsnett.view.common.MBToolBar;
import com.talrimex.mbedriftsnett.view.dialer.DialerCallback;
import com.talrimex.mbedriftsnett.view.dialer.PermissionCallback;
import com.talrimex.mbedriftsnett.view.dialer.T9Dialer;

import java.io.Serializable;
import java.util.List;

public abstract class EntrySearchActivity extends AppCompatActivity implements SendSMSPermissionManagerProvider, CallPermissionManagerProvider, OnQueryChangeListener, DialerCallback, EntryListListener {

    /**
     * Result extra key under which finishWithFavorite stores the chosen FavoriteEntry.
     */
    public static final String EXTRA_FAVORITE_ENTRY = "EXTRA_FAVORITE_ENTRY";
    /**
     * Intent extra key read by setSearchConfig. Its value is cast straight to SearchConfig, so it
     * must hold one.
     */
    protected static final String EXTRA_SEARCH_CONFIG = "EXTRA_SEARCH_CONFIG";

    SearchToolbar searchToolbar;
    protected RecyclerView recyclerView;
    T9Dialer dialerView;

    private ListLoadingOverlay loadingOverlay;
    private SendSMSPermissionManager sendSMSPermissionManager;
    private CallPermissionManager callPermissionManager;
    private AlertDialog permissionDialog;
    /**
     * Set when read-contacts was denied and the system no longer offers a rationale. After that,
     * checkRequiredPermission shows a dialog that leads to the app settings page instead of
     * requesting the permission again.
     */
    private boolean permissionReadContactsAlwaysDeny;
    private MBToolBar titleToolbar;

    protected SearchConfig searchConfig;


    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_results);
        ActivityTransitionHelper.handleEnterTransition(this);

        // Must run before configureToolbar, which reads searchConfig. If the extra is missing,
        // searchConfig stays null and configureToolbar dereferences it.
        setSearchConfig();
        // Views must be bound before configureToolbar, configureDialerView and setScrollListener
        // use them.
        bindViews();
        configureToolbar();
        configureDialerView();
        setScrollListener();

        // The managers created here are handed out by getSmsManager and getManager and receive
        // every permission result in onRequestPermissionsResult.
        sendSMSPermissionManager = new SendSMSPermissionManager(this);
        callPermissionManager = new CallPermissionManager(this);
    }

    private void setSearchConfig() {
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(EXTRA_SEARCH_CONFIG)) {
            this.searchConfig = (SearchConfig) bundle.getSerializable(EXTRA_SEARCH_CONFIG);
        }
    }

    private void bindViews() {
        searchToolbar = (SearchToolbar) findViewById(R.id.search_results_search_toolbar);
        titleToolbar = (MBToolBar) findViewById(R.id.search_results_title_toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.search_results_recyclerview);
        dialerView = (T9Dialer) findViewById(R.id.search_results_dialer);
        loadingOverlay = (ListLoadingOverlay) findViewById(R.id.search_results_loading_overlay);
    }

    private void configureToolbar() {
        // T9 mode shows the title toolbar and hides the shadow view. Text search shows the search
        // toolbar and shows the shadow view.
        if (searchConfig.isT9Search) {
            configureTitleToolbar();
        } else {
            configureSearchToolbar();
        }

        setToolbarShadowVisible(!searchConfig.isT9Search);
    }

    private void configureSearchToolbar() {
        searchToolbar.configureToolbar(this);
        searchToolbar.setInputHint(searchConfig.inputHint);
        searchToolbar.setInputText(searchConfig.inputQuery);
        searchToolbar.setOnQueryChangeListener(this);
        searchToolbar.setVisibility(View.VISIBLE);
    }

    private void configureTitleToolbar() {
        titleToolbar.configure(this);

        // When the config title is null or empty, the toolbar keeps whatever title configure gave
        // it.
        if (!TextUtils.isEmpty(searchConfig.title)) {
            titleToolbar.setTitle(searchConfig.title);
        }

        titleToolbar.setVisibility(View.VISIBLE);
    }

    private void setToolbarShadowVisible(final boolean shouldBeVisible) {
        final View elevationView = findViewById(R.id.search_results_toolbar_elevation_compat);

        elevationView.setVisibility(shouldBeVisible ? View.VISIBLE : View.GONE);
    }

    private void configureDialerView() {
        dialerView.registerForCallback(this);
        // When the dialer cannot run a command for lack of permission, that command is passed to
        // the CallPermissionManager.
        dialerView.setPermissionCallback(new PermissionCallback() {
            @Override
            public void noPermission(Command command) {
                EntrySearchActivity.this.getManager().noPermission(command);
            }
        });
    }

    protected View getLeftAdjustmentView() {
        // Both views are bound in bindViews, and searchConfig must already be set, so this is only
        // valid after onCreate.
        return searchConfig.isT9Search ? titleToolbar.getTitleView() : searchToolbar.getInputField();
    }

    private void setScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // When the user starts dragging the list, an expanded dialer is collapsed and the
                // soft keyboard is hidden.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    onHideInputMethod();
                }
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

        });
    }

    private void onHideInputMethod() {
        if (!isDialerCollapsed()) {
            dialerView.toggle();
        }
        hideSoftKeyboard();
    }

    private boolean isDialerCollapsed() {
        return dialerView.isCollapsed();
    }

    private void hideSoftKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Uses the search input's window token even in T9 mode. A flags value of 0 adds no extra
        // conditions to hiding.
        imm.hideSoftInputFromWindow(searchToolbar.getInputField().getWindowToken(), 0);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE and passes it straight to
     * the overlay.
     */
    void showListLoadingOverlay(final int visibility) {
        loadingOverlay.setVisibility(visibility);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String permissions[], @NonNull final int[] grantResults) {
        // Every result goes to both managers whatever its request code. Contacts results are then
        // handled here as well.
        callPermissionManager.permissionResult(requestCode, permissions, grantResults);
        sendSMSPermissionManager.permissionResult(requestCode, permissions, grantResults);

        if (requestCode == PermissionHelper.PERMISSION_READ_WRITE_CONTACTS) {
            handleRequestPermissionReadContacts(grantResults);
        }
    }

    private void handleRequestPermissionReadContacts(int[] grantResults) {
        // Only the first grant result is checked. When it is denied, a false rationale check means
        // the system will not ask again, so the flag is set for the next resume. A true check
        // shows the contacts dialog immediately.
        if (!PermissionHelper.firstInArrayGranted(grantResults)) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                permissionReadContactsAlwaysDeny = true;
            } else {
                // Any earlier dialog is dismissed before the reference is replaced, so only one
                // contacts dialog is tracked and onPause can close it.
                dismissPermissionDialog();
                permissionDialog = PermissionDialogHelper.createContactsDialog(this);
                permissionDialog.show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        dialerView.onResume();
        // Runs on every resume, so coming back from the settings page or from a dialog checks the
        // permission again.
        checkRequiredPermission();
    }

    private void checkRequiredPermission() {
        // Only WRITE_CONTACTS is tested, but read and write are requested together. There are
        // three outcomes: a rationale dialog, a settings-page dialog once read access is known to
        // be permanently denied, or a direct system request.
        if (PermissionHelper.noPermission(this, Manifest.permission.WRITE_CONTACTS)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS)) {
                dismissPermissionDialog();
                permissionDialog = PermissionDialogHelper.createContactsDialog(this);
                permissionDialog.show();
            } else if (permissionReadContactsAlwaysDeny) {
                dismissPermissionDialog();
                permissionDialog = PermissionDialogHelper.createContactsDialog(this, new Command() {
                    @Override
                    public void execute() throws PermissionException {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A URI with the package scheme and this app's package name makes the
                        // settings intent open this app's own details page.
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivityForResult(intent, 0);
                    }
                });
                permissionDialog.show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                        16);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any dialog that is showing closes on pause, and checkRequiredPermission may show a new
        // one on the next resume.
        dismissPermissionDialog();
    }

    private void dismissPermissionDialog() {
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
    }

    @Override
    public SendSMSPermissionManager getSmsManager() {
        return sendSMSPermissionManager;
    }

    @Override
    public CallPermissionManager getManager() {
        return callPermissionManager;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEntryItemClicked(final EntryViewHolder holder, final EntryItemDisplayable result) {
        // Conference and transfer lookups run the action attached to the tapped row. Favorite
        // lookups return the entry to the caller. Any other lookup type opens the entry details
        // screen.
        switch (searchConfig.lookupType) {
            case CONFERENCE:
            case TRANSFER:
                onEntryActionClicked(holder.getAction());
                break;
            case FAVORITE:
                if (result instanceof FavoriteEntry) {
                    finishWithFavorite((FavoriteEntry) result);
                } else {
                    // A result that is not already a FavoriteEntry is turned into a new one from
                    // its full phone number and display name, with null as the first constructor
                    // argument.
                    final String number = result.getPhoneNumber().getFullNumber();
                    final String name = result.getDisplayName();
                    finishWithFavorite(new FavoriteEntry(null, number, name));
                }
                break;
            default:
                EntryDetailsLauncher.launch(this, result);
        }
    }

    private void finishWithFavorite(final FavoriteEntry favoriteEntry) {
        final Intent data = new Intent();
        // The cast selects the Serializable overload of putExtra. If FavoriteEntry were not
        // Serializable at runtime, the cast would throw ClassCastException.
        data.putExtra(EXTRA_FAVORITE_ENTRY, (Serializable) favoriteEntry);
        // RESULT_OK together with the extra lets the launching screen read EXTRA_FAVORITE_ENTRY
        // from the returned Intent.
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onEntryActionClicked(final Action action) {
        try {
            onActionInvoked(action);
        } catch (final PermissionException e) {
            // A PermissionException thrown by the command is passed to the call permission manager
            // along with that command, so the manager can handle the missing permission.
            getManager().noPermission(action != null ? action.getCommand() : null);
        }
    }

    private void onActionInvoked(final Action action) throws PermissionException {
        // A null action or command makes the tap a silent no-op.
        if (action == null || action.getCommand() == null) {
            return;
        }

        action.getCommand().execute();
    }

    protected void updateFavoriteStateFromDatabase(final List<EntryItemDisplayable> results) {
        // Opens a FavoritesDatabase and sets each entry's favorite flag by whether findFavorite
        // returns a match, changing the given entries in place. The list must not contain types
        // whose setFavorite throws, such as ActionItemEntry.
        final FavoritesDatabase faDb = new FavoritesDatabase(EntrySearchActivity.this);
        for (final EntryItemDisplayable result : results) {
            final boolean isFavorite = faDb.findFavorite(result) != null;
            result.setFavorite(isFavorite);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallUtils.disposeDisposable();
    }
}
