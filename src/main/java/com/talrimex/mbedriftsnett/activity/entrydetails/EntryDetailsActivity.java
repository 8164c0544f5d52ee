/*
 * Shows a detail screen for one directory or local contact entry, built around a single
 * NumberEntryParcel that every section reads from. onCreate takes an entry, a local contact,
 * call-log info or call-transfer info from the saved state or the launching intent. When only a
 * contact or a transfer entry arrives, it builds the parcel from the contacts database, then fills
 * the name, picture, phone, email, address, department, about and custom-field sections. A
 * background PresenceTask then fetches presence for the entry's number and redraws the status and
 * picture on the UI thread. onSaveInstanceState writes back the same keys that extractBundle
 * reads, so a recreated activity rebuilds the same screen.
 */
package com.talrimex.mbedriftsnett.activity.entrydetails;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tortevio.aquarius.utils.ListUtils;
import com.tortevio.aquarius.utils.StringUtils;
import com.tortevio.aquarius.utils.StructuredPostalUtils;
import com.tortevio.aquarius_contacts.contact.ContactParcel;
import com.tortevio.aquarius_contacts.contact.ContactUtils;
import com.tortevio.aquarius_http.exception.RequestExecutorException;
import com.talrimex.mbedriftsnett.ErrorHandler;
import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.activity.favorite.EditFavoriteActivity;
import com.talrimex.mbedriftsnett.adapter.PictureDisplayPriority;
import com.talrimex.mbedriftsnett.analytics.UsageTracking;
import com.talrimex.mbedriftsnett.availability.PresenceFacade;
import com.talrimex.mbedriftsnett.calltransfer.CallTransferEntry;
import com.talrimex.mbedriftsnett.domain.ContactPresence;
import com.talrimex.mbedriftsnett.domain.CustomField;
import com.talrimex.mbedriftsnett.domain.NumberEntry;
import com.talrimex.mbedriftsnett.domain.Presence;
import com.talrimex.mbedriftsnett.domain.parcel.NumberEntryParcel;
import com.talrimex.mbedriftsnett.favorites.FavoriteEntry;
import com.talrimex.mbedriftsnett.permissions.CallPermissionManager;
import com.talrimex.mbedriftsnett.permissions.PermissionHelper;
import com.talrimex.mbedriftsnett.permissions.SendSMSPermissionManager;
import com.talrimex.mbedriftsnett.service.calltransfer.CallTransferManager;
import com.talrimex.mbedriftsnett.service.clicktocall.C2CDialogIntent;
import com.talrimex.mbedriftsnett.service.presence.PresenceService;
import com.talrimex.mbedriftsnett.transfer.TransferIntent;
import com.talrimex.mbedriftsnett.utils.CallUtils;
import com.talrimex.mbedriftsnett.utils.IntentFactory;
import com.talrimex.mbedriftsnett.utils.LaterContactManager;
import com.talrimex.mbedriftsnett.utils.PermissionException;
import com.talrimex.mbedriftsnett.utils.PhoneNumber;
import com.talrimex.mbedriftsnett.utils.TaskExecutor;
import com.talrimex.mbedriftsnett.utils.contact.ContactImageUriFetcher;
import com.talrimex.mbedriftsnett.view.CustomFieldView;
import com.talrimex.mbedriftsnett.view.common.MBToolBar;
import com.talrimex.mbedriftsnett.view.common.PhoneNumberView;

/**
 * This activity shows the additional details of both local and 1881 directory contacts.
 */
public class EntryDetailsActivity extends AppCompatActivity implements ContactAddedCallback {

    /**
     * Limit handed to setEllipsize whenever a favourite or entry name is put into the name view.
     */
    private static final int MAX_TITLE_LENGTH = 150;
    /**
     * Created at the end of onCreate; the call listeners use it only on click, so it is set by the
     * time any click can reach it.
     */
    private CallPermissionManager callPermissionManager;
    /**
     * Stays null until onCreateOptionsMenu runs; updateAddContactOptionVisibility does nothing
     * while it is null.
     */
    private Menu menu;
    private ContactParcel contactParcel; // is null if contactParcel from 1881 (->numberEntry)
    /**
     * Holds the primary number, which is the office number when present and otherwise the mobile
     * number; B holds the mobile number only when both exist.
     */
    private PhoneNumberView phoneNumberViewA;
    private PhoneNumberView phoneNumberViewB;
    /**
     * The entry every populate step reads; it must be non-null once
     * setNumberEntryParcelFromEntrySource has run, because populateViews dereferences it without
     * checks.
     */
    private NumberEntryParcel numberEntryParcel;
    private CallLogEntryInfo callLogEntryInfo;
    private CallTransferEntry callTransferEntry;
    /**
     * Set only when the transfer extra was present; onResume uses it to switch both phone rows to
     * transfer layout, and onSaveInstanceState uses it to decide whether to save the transfer
     * entry.
     */
    private boolean isInTransferMode = false;
    /**
     * A null value means the local contact picture is tried before the corporate one (see
     * shouldPrioritizeLocalPicture); any non-null value reverses that order.
     */
    private PictureDisplayPriority pictureDisplayPriority;
    private SendSMSPermissionManager sendSMSPermissionManager;

    @BindView(R.id.entry_details_call_status_layout)
    EntryDetailsCallStatusLayout callStatusLayout;

    @BindView(R.id.entry_details_name)
    TextView nameView;

    @BindView(R.id.entry_details_status_layout)
    EntryDetailsStatusLayout statusLayout;

    @BindView(R.id.entry_details_about_layout)
    EntryDetailsAboutLayout aboutLayout;

    @BindView(R.id.entry_details_layout_email)
    LinearLayout emailLayout;

    @BindView(R.id.entry_details_email)
    TextView emailView;

    @BindView(R.id.entry_details_layout_address)
    RelativeLayout addressLayout;

    @BindView(R.id.entry_details_addressline1)
    TextView addressLine1;

    @BindView(R.id.entry_details_addressline2)
    TextView addressLine2;

    @BindView(R.id.entry_details_layout_department)
    LinearLayout departmentLayout;

    @BindView(R.id.entry_details_department)
    TextView departmentView;

    @BindView(R.id.entry_details_custom_fields_container)
    LinearLayout customFieldsContainer;

    /**
     * Last presence read back by PresenceTask; onActivityResult and onContactAdded apply it again
     * after they redraw parts of the screen.
     */
    private ContactPresence presence;
    private PresenceTask presenceTask;
    private CallTransferManager callTransferManager;
    /**
     * Picture fallbacks from the launch extras; contactImageUri may instead come from the transfer
     * number's contact photo.
     */
    private Uri contactImageUri;
    private Uri corporateImageUri;

    /**
     * The order matters: the phone views must exist before populateViews uses them, the extras
     * must be read and the parcel derived before anything is populated, and presence is fetched
     * last so the task's results land on views that are already filled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry_details);
        ButterKnife.bind(this);
        bindPhoneNumberViews();
        UsageTracking.onEntryDetailsActivity();
        getExtras(savedInstanceState);
        setNumberEntryParcelFromEntrySource();
        configureToolbar();
        populateViews();
        fetchPresenceStatus();
        sendSMSPermissionManager = new SendSMSPermissionManager(this);
        callTransferManager = new CallTransferManager(this, sendSMSPermissionManager);
        callPermissionManager = new CallPermissionManager(this);
    }

    private void bindPhoneNumberViews() {
        phoneNumberViewA = new PhoneNumberView(this, R.id.entry_details_phone_a);
        phoneNumberViewB = new PhoneNumberView(this, R.id.entry_details_phone_b);
    }

    /**
     * Saved state takes precedence over the intent, so a recreated activity uses the parcel it
     * saved, not the one it was launched with; that saved parcel already carries any favourite or
     * presence updates.
     */
    private void getExtras(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            extractBundle(savedInstanceState);
        } else {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            extractBundle(extras);
        }
    }

    /**
     * A null bundle leaves every field unset. Each key is optional and handled on its own, so a
     * caller may pass any combination of entry, contact, call-log and transfer extras.
     */
    private void extractBundle(Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey("EXTRA_NUMBER_ENTRY")) {
                numberEntryParcel = bundle.getParcelable("EXTRA_NUMBER_ENTRY");
                // Only a non-null priority is copied, so an entry without one leaves the field
                // null and the local picture takes precedence.
                if (numberEntryParcel != null && numberEntryParcel.getNumberEntry().pictureDisplayPriority != null) {
                    pictureDisplayPriority = numberEntryParcel.getNumberEntry().pictureDisplayPriority;
                }
            }
            if (bundle.containsKey("EXTRA_CONTACT")) {
                contactParcel = bundle.getParcelable("EXTRA_CONTACT");
                final Uri contactImageUri = bundle.getParcelable("EXTRA_CONTACT_IMAGE");
                final Uri corporateContactImageUri = bundle.getParcelable("EXTRA_CORPORATE_CONTACT_IMAGE");
                setContactImageUriFromParcel(contactImageUri);
                setCorporateImageUriFromParcel(corporateContactImageUri);
            }
            if (bundle.containsKey("EXTRA_CALL_LOG_ENTRY_INFO")) {
                callLogEntryInfo = (CallLogEntryInfo) bundle.getSerializable("EXTRA_CALL_LOG_ENTRY_INFO");
            }
            if (bundle.containsKey("EXTRA_CALL_TRANSFER_INFO")) {
                callTransferEntry = (CallTransferEntry) bundle.getSerializable("EXTRA_CALL_TRANSFER_INFO");
                // Without READ_CONTACTS the contact image URI stays as it was. With a null
                // transfer entry, the fetcher is asked about a null number.
                if (PermissionHelper.havePermission(this, android.Manifest.permission.READ_CONTACTS)) {
                    setContactImageUriFromParcel(ContactImageUriFetcher.getPhotoUri(this, callTransferEntry != null ? callTransferEntry.getNumber() : null));
                }
                // Transfer mode is entered whenever the key exists, even if the stored value is
                // null.
                isInTransferMode = true;
            }
        }
    }

    private void setCorporateImageUriFromParcel(Uri corporateContactImageUri) {
        corporateImageUri = corporateContactImageUri;
    }

    private void setContactImageUriFromParcel(Uri contactImageUri) {
        this.contactImageUri = contactImageUri;
    }

    /**
     * The parcel is derived from the contacts database only when exactly one of the contact and
     * transfer sources came in and no entry did. For example, a contact and no entry leads to a
     * lookup by the contact's lookup key, while a contact together with a transfer entry matches
     * neither branch and leaves the parcel null.
     */
    private void setNumberEntryParcelFromEntrySource() {
        if ((numberEntryParcel == null) && (callTransferEntry == null) && (contactParcel != null)) {
            numberEntryParcel = NumberEntryParcelHelper.toNumberEntryParcel(
                    ContactUtils.getContactDetails(this, contactParcel.getContact().getLookupKey()));
        } else if ((numberEntryParcel == null) && (contactParcel == null) && (callTransferEntry != null)) {
            numberEntryParcel = NumberEntryParcelHelper.toNumberEntryParcel(
                    ContactUtils.getContactDetails(this, callTransferEntry.getLookupKey()));
        }
        // Keeps the field and the entry's value in step: the entry's own priority wins when set,
        // otherwise a priority already held by the field is written into the entry.
        if (numberEntryParcel != null && numberEntryParcel.getNumberEntry() != null) {
            if (numberEntryParcel.getNumberEntry().pictureDisplayPriority != null) {
                pictureDisplayPriority = numberEntryParcel.getNumberEntry().pictureDisplayPriority;
            } else if (pictureDisplayPriority != null) {
                numberEntryParcel.getNumberEntry().pictureDisplayPriority = pictureDisplayPriority;
            }
        }
    }

    private void configureToolbar() {
        MBToolBar toolbar = (MBToolBar) findViewById(R.id.entry_details_toolbar);
        String title = getString(R.string.entrydetails_activity_title);
        toolbar.setTitle(title);
        toolbar.configure(this);
    }

    /**
     * Called once from onCreate with a non-null parcel. The name view comes after the phone
     * section because getDisplayName asks the phone views whether they are favourites. The picture
     * comes after the name view because its initials fallback uses the same display name.
     */
    private void populateViews() {
        setHuntGroupInfo(numberEntryParcel.getNumberEntry());
        setLaterContact();
        configureCallLogInfo();
        configurePhoneSection();
        configureEmailSection();
        configureDepartmentSection();
        configureAddressSection();
        configureNameView();
        configureCircleImageView(numberEntryParcel);
        updateStatusLayoutVisibility();
        configureAboutMeSection();
        configureCustomFieldsSection();
    }

    private void configureAboutMeSection() {
        setAboutMeText(numberEntryParcel.getNumberEntry().aboutMe);
    }

    private void setAboutMeText(String aboutMe) {
        if (aboutMe != null) {
            aboutLayout.setAboutMeText(aboutMe);
            aboutLayout.setVisibility(View.VISIBLE);
        } else {
            aboutLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The number's hunt-group details go to the call-status layout regardless of whether call-log
     * info exists.
     */
    private void setHuntGroupInfo(NumberEntry numberEntry) {
        PhoneNumber phoneNumber = numberEntry.getPhoneNumber();
        callStatusLayout.setHuntGroupInfo(phoneNumber);
    }

    private void setLaterContact() {
        if (hasCallLogInfo()) {
            callStatusLayout.setLaterContact(callLogEntryInfo.laterContact);
        }
    }

    /**
     * The status text row is shown only for entries opened with call-log info and is hidden
     * otherwise.
     */
    private void configureCallLogInfo() {
        if (hasCallLogInfo()) {
            callStatusLayout.updateStatusTextAndIconView(this, callLogEntryInfo);
            callStatusLayout.setCallStatusSubTitle(this, callLogEntryInfo);
            callStatusLayout.updateStatusTextViewVisibility(View.VISIBLE);
        } else {
            callStatusLayout.updateStatusTextViewVisibility(View.GONE);
        }
    }

    /**
     * Office number first, mobile second. For example, office and mobile both present gives
     * A=office and B=mobile; mobile only gives A=mobile with B hidden and the separator gone;
     * neither hides both rows.
     */
    private void configurePhoneSection() {
        NumberEntry numberEntry = numberEntryParcel.getNumberEntry();

        PhoneNumber firstNumberView = null;
        PhoneNumber secondNumberView = null;

        if (numberEntry.number != null) { // Regular case: office number is primary
            firstNumberView = numberEntry.number;
            if (numberEntry.mobileNumber != null) {
                secondNumberView = numberEntry.mobileNumber;
            }
        } else if (numberEntry.mobileNumber != null) { // Mobile number is primary.
            firstNumberView = numberEntry.mobileNumber;
        }
        configurePhoneNumberView(phoneNumberViewA, firstNumberView, numberEntry.getDisplayName());
        configurePhoneNumberView(phoneNumberViewB, secondNumberView, numberEntry.getDisplayName());
        configurePhoneHeader(secondNumberView);
    }

    /**
     * Only hides the separator; nothing here makes it visible again, so it depends on the layout's
     * initial visibility.
     */
    private void configurePhoneHeader(PhoneNumber secondNumberView) {
        if (secondNumberView == null) {
            findViewById(R.id.entry_details_phone_separator).setVisibility(View.GONE);
        }
    }

    /**
     * A null number just hides the row. Otherwise the listeners and favourite data are bound to
     * this number. onActivityResult calls it again to refresh a row after a favourite was edited.
     */
    private void configurePhoneNumberView(PhoneNumberView view,
                                          PhoneNumber number,
                                          final String displayName) {

        if (number == null) {
            view.hide();
        } else {
            view.setPhoneNumber(number);
            NumberEntry numberEntry = numberEntryParcel.getNumberEntry();
            // For a local contact, the entry's name is replaced by the contact's display name
            // (first name cleared, last name set), so getFullName below and later readers see the
            // contact's name; this changes the shared entry, not a copy.
            if(contactParcel != null){
                numberEntry.firstName = null;
                numberEntry.lastName = contactParcel.getContact().getDisplayName();
            }
            // Each listener captures the full number as it is now, which is why rebinding the rows
            // after a favourite edit means calling this method again.
            view.setCallClickListener(createCallOnClickListener(this, number.getFullNumber()));
            view.setButtonMessageOnClickListener(
                    createSmsOnClickListener(this, number.getFullNumber()));

            view.initFavorites(numberEntry.getFullName(),
                    numberEntry.getContactImage(),
                    numberEntry.getCorporateContactImage(),
                    numberEntry.aboutMe,
                    numberEntry.freeTextStatus);

            view.setTransferClickListener(createTransferOnClickListener(this,
                    number.getFullNumber(),
                    displayName,
                    numberEntry.getContactImage(),
                    numberEntry.getCorporateContactImage()));
        }
    }

    /**
     * Captures the picture URIs at bind time, so a later picture change from presence is not
     * passed to a transfer until the row is rebound.
     */
    private View.OnClickListener createTransferOnClickListener(final Activity activity,
                                                               final String fullNumber,
                                                               final String displayName,
                                                               final Uri contactImage, final Uri corporateContactImageUri) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UsageTracking.actionTransferByLocalContact();
                callTransferManager.transferCall(activity, fullNumber, displayName, contactImage, corporateContactImageUri);
            }
        };
    }

    /**
     * The click is tracked even when the number is empty; in that case no SMS intent is started.
     */
    private View.OnClickListener createSmsOnClickListener(final Activity activity, final String fullNumber) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UsageTracking.actionSendSMSEntryDetails();
                if (StringUtils.notEmpty(fullNumber)) {
                    activity.startActivity(IntentFactory.createSmsIntent(fullNumber));
                }
            }
        };
    }

    /**
     * If the call fails with PermissionException, a retry that places the same call is handed to
     * callPermissionManager, and it runs after onRequestPermissionsResult reports the permission
     * outcome.
     */
    private View.OnClickListener createCallOnClickListener(final Activity activity, final String fullNumber) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UsageTracking.actionContactCallContactDetails();
                try {
                    CallUtils.callNumber(activity, fullNumber);
                } catch (PermissionException e) {
                    callPermissionManager.noPermission(() -> CallUtils.callNumber(EntryDetailsActivity.this, fullNumber));
                }

            }
        };
    }

    /**
     * Every result goes to both managers, so each must ignore request codes that are not its own.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        callPermissionManager.permissionResult(requestCode, permissions, grantResults);
        sendSMSPermissionManager.permissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Falls back to the full phone number when no name is found; if that is also empty, the name
     * passed on is the empty or null value.
     */
    private void configureNameView() {
        String name = getDisplayName(numberEntryParcel.getNumberEntry());
        if (TextUtils.isEmpty(name)) {
            PhoneNumber number = numberEntryParcel.getNumberEntry().getPhoneNumber();
            if (number != null && !TextUtils.isEmpty(number.getFullNumber())) {
                name = number.getFullNumber();
            }
        }
        nameView.setText(com.talrimex.mbedriftsnett.utils.StringUtils.setEllipsize(name, MAX_TITLE_LENGTH));
    }

    /**
     * Priority: the local contact's name, then the favourite name of row A, then row B, then the
     * entry's full name. An empty name at any step counts as missing, so an empty contact name
     * falls straight through to the full name.
     */
    private String getDisplayName(NumberEntry numberEntry) {
        String name = null;
        if (contactParcel != null) {
            name = contactParcel.getContact().getDisplayName();
        } else if (phoneNumberViewA.isFavorite()) {
            name = phoneNumberViewA.getFavoriteName();
        } else if (phoneNumberViewB.isFavorite()) {
            name = phoneNumberViewB.getFavoriteName();
        }
        return TextUtils.isEmpty(name)? numberEntry.getFullName() : name;
    }

    /**
     * The images are read from the field, while the branches test the parameter; every caller here
     * passes the field. The two orders differ: local-first tries entry contact image,
     * contactImageUri, corporateImageUri, entry corporate image, then initials, while the other
     * order tries the corporate pictures first.
     */
    private void configureCircleImageView(NumberEntryParcel numberEntryParcel) {
        final Uri corporateContactImage = this.numberEntryParcel.getNumberEntry().getCorporateContactImage();
        final Uri contactImage = this.numberEntryParcel.getNumberEntry().getContactImage();

        // A 1881 entry with no matching local contact always shows the logo, even if corporate
        // pictures exist.
        if (numberEntryParcel.getNumberEntry().is1881Entry() && !isLocalContact(numberEntryParcel)) {
            statusLayout.updateOpplysningenLogoVisibility();
        } else if (isLocalContact(numberEntryParcel)){
            if(shouldPrioritizeLocalPicture()){
                if(contactImage != null){
                    statusLayout.configureContactImageView(contactImage);
                } else if (contactImageUri != null){
                    statusLayout.configureContactImageView(contactImageUri);
                } else if (corporateImageUri != null){
                    statusLayout.configureCorporateImageView(this, corporateImageUri);
                } else if (corporateContactImage != null) {
                    statusLayout.configureCorporateImageView(this, corporateContactImage);
                } else {
                    String displayName = getDisplayName(numberEntryParcel.getNumberEntry());
                    statusLayout.configureInitialsView(displayName);
                }
            } else if (corporateImageUri != null){
                statusLayout.configureCorporateImageView(this, corporateImageUri);
            } else if (corporateContactImage != null) {
                statusLayout.configureCorporateImageView(this, corporateContactImage);
            } else if(contactImage != null){
                statusLayout.configureContactImageView(contactImage);
            } else if (contactImageUri != null){
                statusLayout.configureContactImageView(contactImageUri);
            } else {
                String displayName = getDisplayName(numberEntryParcel.getNumberEntry());
                statusLayout.configureInitialsView(displayName);
            }
        } else if (!isLocalContact(numberEntryParcel)){
            if(corporateContactImage != null) {
                statusLayout.configureCorporateImageView(this, corporateContactImage);
            } else if (corporateImageUri != null) {
                statusLayout.configureCorporateImageView(this, corporateImageUri);
            } else if (numberEntryParcel.getNumberEntry().is1881Entry()) {
                statusLayout.updateOpplysningenLogoVisibility();
            } else {
                String displayName = getDisplayName(numberEntryParcel.getNumberEntry());
                statusLayout.configureInitialsView(displayName);
            }
        } else if (numberEntryParcel.getNumberEntry().is1881Entry() && !isLocalContact(numberEntryParcel)){
            statusLayout.updateOpplysningenLogoVisibility();
        } else {
            String displayName = getDisplayName(numberEntryParcel.getNumberEntry());
            statusLayout.configureInitialsView(displayName);
        }

    }

    /**
     * False when the entry, its phone number or the full number is null; otherwise a contacts
     * lookup by display name and full number, true if at least one contact matches.
     * configureCircleImageView may run this lookup more than once in a single call.
     */
    private boolean isLocalContact(NumberEntryParcel numberEntryParcel){
        NumberEntry numberEntry = numberEntryParcel.getNumberEntry();
        if(numberEntry == null){
            return false;
        }

        PhoneNumber phoneNumber = numberEntry.getPhoneNumber();
        if(phoneNumber == null){
            return false;
        }

        if(phoneNumber.getFullNumber() == null){
            return false;
        }

        int size = ContactUtils.findContacts(this, numberEntryParcel.getNumberEntry().getDisplayName(), numberEntryParcel.getNumberEntry().getPhoneNumber().getFullNumber()).size();

        return size > 0;
    }

    /**
     * Hidden when the email is null or empty; otherwise a click opens an email intent built from
     * the whole entry.
     */
    private void configureEmailSection() {
        NumberEntry numberEntry = numberEntryParcel.getNumberEntry();
        if (TextUtils.isEmpty(numberEntry.email)) {
            emailLayout.setVisibility(View.GONE);
        } else {
            emailView.setText(numberEntry.email);
            createEmailOnClickListener(this, numberEntry, emailLayout);
        }
    }

    /**
     * The text is set even when the row is hidden, which has no visible effect in that case.
     */
    private void configureDepartmentSection() {
        NumberEntry numberEntry = numberEntryParcel.getNumberEntry();
        if (TextUtils.isEmpty(numberEntry.department)) {
            departmentLayout.setVisibility(View.GONE);
        }

        departmentView.setText(numberEntry.department);
    }

    private void createEmailOnClickListener(final Activity activity, final NumberEntry entry, View emailLayout) {
        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(IntentFactory.createEmailIntent(entry));
            }
        });
    }

    /**
     * The click listener is attached before any visibility checks, so a visible layout always
     * opens the full address.
     */
    @SuppressLint("SetTextI18n")
    private void configureAddressSection() {
        final NumberEntry numberEntry = numberEntryParcel.getNumberEntry();

        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(StructuredPostalUtils.getViewPostalAddressIntent(numberEntry.getFullAddress()));
            }
        });

        if (TextUtils.isEmpty(numberEntry.streetAddress)) {
            addressLine1.setVisibility(View.GONE);
        } else {
            addressLine1.setText(numberEntry.streetAddress);
        }

        // Second line joins the postcode and the city with a space, for example postal code 0150
        // and city Oslo give "0150 Oslo"; if only one of them is present it is shown alone, and if
        // neither is, the line is hidden.
        if (TextUtils.isEmpty(numberEntry.postalCode) && TextUtils.isEmpty(numberEntry.city)) {
            addressLine2.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(numberEntry.postalCode)) {
            addressLine2.setText(numberEntry.city);
        } else if (TextUtils.isEmpty(numberEntry.city)) {
            addressLine2.setText(numberEntry.postalCode);
        } else {
            addressLine2.setText(numberEntry.postalCode + " " + numberEntry.city);
        }

        // The whole block is hidden based on getFullAddress, independent of which individual lines
        // were hidden above.
        if (TextUtils.isEmpty(numberEntry.getFullAddress())) {
            addressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only ever makes the layout visible, never hides it. It is shown when the entry has presence,
     * or when call-log info exists and either the number came via a queue or the later-contact
     * data has something to present.
     */
    private void updateStatusLayoutVisibility() {
        if (numberEntryParcel != null) {
            NumberEntry numberEntry = numberEntryParcel.getNumberEntry();
            if (numberEntry.presence != null) {
                statusLayout.setVisibility(View.VISIBLE);
            }
            if (hasCallLogInfo()) {
                PhoneNumber phoneNumber = numberEntry.getPhoneNumber();

                if (phoneNumber != null && phoneNumber.isViaQueue()) {
                    statusLayout.setVisibility(View.VISIBLE);
                }

                if (LaterContactManager.hasPresentableInfo(this, callLogEntryInfo.laterContact)) {
                    statusLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The container is not cleared first, so each call appends one more view per custom field; it
     * is called once, from populateViews.
     */
    private void configureCustomFieldsSection() {
        if (numberEntryParcel != null && numberEntryParcel.getNumberEntry() != null) {
            NumberEntry numberEntry = numberEntryParcel.getNumberEntry();
            if (ListUtils.notNullOrEmpty(numberEntry.customFields)) {
                customFieldsContainer.setVisibility(View.VISIBLE);
                for (CustomField customField : numberEntry.customFields) {
                    CustomFieldView customFieldView = new CustomFieldView(this);
                    customFieldView.populateContent(customField.label, customField.value);
                    customFieldsContainer.addView(customFieldView);
                }
            } else {
                customFieldsContainer.setVisibility(View.GONE);
            }
        } else {
            customFieldsContainer.setVisibility(View.GONE);
        }
    }

    private boolean hasCallLogInfo() {
        return callLogEntryInfo != null;
    }

    /**
     * Presence already stored in the entry is shown at once, and a fresh fetch for the single full
     * number runs in the background. An entry without a phone number, or with an empty one, gets
     * no fetch.
     */
    private void fetchPresenceStatus() {
        if (numberEntryParcel != null) {
            NumberEntry numberEntry = numberEntryParcel.getNumberEntry();
            if (numberEntry.presence != null) {
                setAvailabilityStatus(numberEntry.presence);
            }
            if (numberEntryParcel.getNumberEntry().getPhoneNumber() != null) {
                String number = numberEntryParcel.getNumberEntry().getPhoneNumber().getFullNumber();
                if (!TextUtils.isEmpty(number)) {
                    presenceTask = new PresenceTask(new String[]{number}, true);
                    TaskExecutor.threadPoolExecute(presenceTask);
                }
            }
            setFreeStatusText(numberEntry.freeTextStatus);
        }
    }

    /**
     * Both branches pass the value through unchanged, so a null status reaches the layout as null.
     */
    private void setFreeStatusText(String freeTextStatus) {
        if (freeTextStatus != null) {
            statusLayout.setStatusMessageText(freeTextStatus);
        } else {
            statusLayout.setStatusMessageText(null);
        }
    }

    private void setAvailabilityStatus(ContactPresence presence) {
        statusLayout.setContactPresence(presence);
        statusLayout.setVisibility(View.VISIBLE);
    }

    private void setAvailabilityStatus(Presence presence) {
        statusLayout.setPresence(presence);
        statusLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Cancelling with interruption means onPostExecute is not delivered for a cancelled task.
     * Nothing restarts the fetch in onResume, so presence is only fetched again when the activity
     * is created again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (presenceTask != null) {
            presenceTask.cancel(true);
        }
        sendIntentToCancelAnyActiveC2CDialogs();
        UsageTracking.stopTracking();
    }


    /**
     * The broadcast goes out on every pause, whether or not any click-to-call dialog is open;
     * receivers registered for the action decide what to do with it.
     */
    private void sendIntentToCancelAnyActiveC2CDialogs() {
        sendBroadcast(new Intent(C2CDialogIntent.ACTION));
    }

    /**
     * Reacts to a successful favourite edit. The result must carry a FavoriteEntry, because it is
     * used without a null check. Presence is applied again for every result, so a redraw cannot
     * leave a stale status.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == EditFavoriteActivity.EDIT_FAVORITE_REQUEST
                && resultCode == RESULT_OK
                && data != null) {

            FavoriteEntry favoriteEntry = (FavoriteEntry) data.getSerializableExtra("EXTRA_FAVORITE_ENTRY");
            PhoneNumber phoneNumber = favoriteEntry.getNumberAsPhoneNumber();

            // The favourite name becomes the title only when its number matches one of the two
            // rows; otherwise the entry's full name is shown without ellipsizing.
            boolean isNumberIncludedInFavoritiesList = phoneNumberViewA.hasNumber(phoneNumber)
                    || phoneNumberViewB.hasNumber(phoneNumber);

            if (isNumberIncludedInFavoritiesList) {
                nameView.setText(com.talrimex.mbedriftsnett.utils.StringUtils.setEllipsize(favoriteEntry.getName(), MAX_TITLE_LENGTH));
            } else {
                nameView.setText(numberEntryParcel.getNumberEntry().getFullName());
            }

            // Rows are rebound with the numbers they already hold, which refreshes their listeners
            // and favourite data after the edit.
            configurePhoneNumberView(phoneNumberViewA, phoneNumberViewA.getPhoneNumber(), numberEntryParcel.getNumberEntry().getDisplayName());
            configurePhoneNumberView(phoneNumberViewB, phoneNumberViewB.getPhoneNumber(), numberEntryParcel.getNumberEntry().getDisplayName());
        }

        if (presence != null) {
            setAvailabilityStatus(presence);
        }

    }

    /**
     * Mirrors the keys extractBundle reads. The transfer entry is saved only in transfer mode, so
     * a restored activity re-enters transfer mode exactly when the original did. The picture
     * priority is not saved; it is derived again from the saved entry.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("EXTRA_NUMBER_ENTRY", numberEntryParcel);
        outState.putParcelable("EXTRA_CONTACT", contactParcel);
        outState.putParcelable("EXTRA_CONTACT_IMAGE", contactImageUri);
        outState.putParcelable("EXTRA_CORPORATE_CONTACT_IMAGE", corporateImageUri);
        outState.putSerializable("EXTRA_CALL_LOG_ENTRY_INFO", callLogEntryInfo);
        if (isInTransferMode) {
            outState.putSerializable("EXTRA_CALL_TRANSFER_INFO", callTransferEntry);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch(id) {
            case R.id.menu_add_contact:
                // Without WRITE_CONTACTS the screen is closed instead of showing the add-contact
                // dialog.
                if(PermissionHelper.noPermission(this, android.Manifest.permission.WRITE_CONTACTS)){
                    finish();
                    return true;
                }
                // The activity passes itself as the ContactAddedCallback, so onContactAdded runs
                // once the dialog reports that a contact was added.
                ContactDialogHelper contactDialogHelper = new ContactDialogHelper(this,
                        numberEntryParcel, getDisplayName(numberEntryParcel.getNumberEntry()), this);
                contactDialogHelper.showContactDialog();
                return true;
            case R.id.menu_transfer:
                // Opens the transfer screen with no preset entry, then lets the transfer manager
                // show its message when a transfer is not possible.
                Intent intent = TransferIntent.create(null);
                startActivity(intent);
                callTransferManager.showMessageIfCannotTransfer();
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the menu so onContactAdded can hide the add-contact item later. The item is hidden
     * when a matching local contact already exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.transfer_menu, menu);
        MenuItem transferMenu = menu.findItem(R.id.menu_transfer);
        transferMenu.setVisible(true);
        MenuItem addContactMenu = menu.findItem(R.id.menu_add_contact);
        addContactMenu.setVisible(!isExistingContact());
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Any NullPointerException during the lookup, such as from an entry without a phone number, is
     * taken to mean that no contact exists, so the add-contact option stays visible.
     */
    private boolean isExistingContact() {
        try {
            return ContactUtils.findContacts(this, numberEntryParcel.getNumberEntry().getDisplayName(), getValidFullNumber()).size() != 0;
        }catch (NullPointerException e){
            return false;
        }
    }

    /**
     * Returns null when the entry has no phone number; otherwise the full number of that phone
     * number.
     */
    private String getValidFullNumber(){
        if(numberEntryParcel.getNumberEntry().getPhoneNumber() !=null ){
            return numberEntryParcel.getNumberEntry() != null ? numberEntryParcel.getNumberEntry().getPhoneNumber().getFullNumber() : "";
        }
        return null;
    }

    /**
     * The favourite state of the rows is refreshed on every resume, so a favourite changed while
     * this screen was in the background shows correctly.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UsageTracking.startTracking();
        phoneNumberViewA.updateFavoriteState();
        phoneNumberViewB.updateFavoriteState();

        if(isInTransferMode){
            phoneNumberViewA.configureLayouitForTransfer();
            phoneNumberViewB.configureLayouitForTransfer();
        }
    }

    /**
     * Runs after the add-contact dialog reports success. The menu and picture are refreshed first,
     * then the last presence is applied again on top.
     */
    @Override
    public void onContactAdded() {
        updateAddContactOptionVisibility();

        if (presence != null) {
            setAvailabilityStatus(presence);
        }
    }

    /**
     * Does nothing at all, including the picture redraw, while the menu is still null. The entry's
     * source is cleared before the picture is redrawn.
     */
    private void updateAddContactOptionVisibility() {
        if(menu != null) {
            menu.findItem(R.id.menu_add_contact).setVisible(!isExistingContact());
            numberEntryParcel.getNumberEntry().source = null;
            configureCircleImageView(numberEntryParcel);
        }
    }

    /**
     * Reads and writes numberEntryParcel from its background thread as well as from the UI thread,
     * and writes the activity's presence field in onPostExecute. The boolean constructor argument
     * is not stored.
     */
    private class PresenceTask extends AsyncTask<Object, Void, Void> {

        private final String[] numbers;
        private RequestExecutorException exception;

        PresenceTask(String[] numbers, boolean bucketFetch) {
            this.numbers = numbers;
        }

        @Override
        protected Void doInBackground(Object... params) {
            PresenceService presenceService = new PresenceService(EntryDetailsActivity.this);
            try {
                // Under local-first priority the entry's contact image is replaced with the local
                // photo for the number. Without READ_CONTACTS, or with no number, that photo is
                // null and the entry's image is cleared.
                if (shouldPrioritizeLocalPicture()) {
                    final Uri localContactUri = getLocalContactImage(numberEntryParcel.getNumberEntry().getPhoneNumber());
                    numberEntryParcel.getNumberEntry().contactImage = localContactUri;
                }
                // The service call's results are not read here; onContactPresenceUpdated later
                // reads presence back from PresenceFacade. A RequestExecutorException is kept for
                // onPostExecute, which runs on the UI thread.
                presenceService.getPresenceStatus(numbers);
            } catch (RequestExecutorException ex) {
                exception = ex;
            }
            return null;
        }

        /**
         * On failure the ErrorHandler reports the stored exception and nothing on screen is
         * updated; on success the status, about text and picture are refreshed.
         */
        @Override
        protected void onPostExecute(Void result) {
            if (exception != null) {
                ErrorHandler errorHandler = new ErrorHandler(EntryDetailsActivity.this);
                errorHandler.handleError(exception);
            } else {
                onContactPresenceUpdated();
            }
        }

        private Uri getLocalContactImage(PhoneNumber phoneNumber) {
            Uri contactUri = null;
            if (PermissionHelper.havePermission(EntryDetailsActivity.this, android.Manifest.permission.READ_CONTACTS)
                    && phoneNumber != null && phoneNumber.getFullNumber() != null) {
                contactUri = ContactImageUriFetcher.getPhotoUri(EntryDetailsActivity.this, phoneNumber.getFullNumber());
            }
            return contactUri;
        }

        /**
         * For each number, the presence is read from the PresenceFacade singleton and applied to
         * status, about text and free status. An image URL from presence becomes the entry's
         * corporate image URL before the picture is redrawn. With one number, the field ends up
         * holding that number's presence, or null if there is none.
         */
        private void onContactPresenceUpdated() {
            for (String onlineContact : numbers) {
                presence = PresenceFacade.getInstance().getPresence(onlineContact);
                if (presence != null) {
                    setAvailabilityStatus(presence);
                    setAboutMeText(presence.aboutMe);
                    setFreeStatusText(presence.freeTextStatus);
                    if(presence.imageUrl != null) {
                        numberEntryParcel.getNumberEntry().corporateImageUrl = Uri.parse(presence.imageUrl);
                    }
                }
            }
            configureCircleImageView(numberEntryParcel);
            // Applies the presence again after the picture redraw, so the status layout shows the
            // latest presence once the picture has been configured.
            if(presence != null){
                setAvailabilityStatus(presence);
            }
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallUtils.disposeDisposable();
    }

    /**
     * A null priority means local first. Any non-null value, whatever it holds, means corporate
     * first.
     */
    private boolean shouldPrioritizeLocalPicture(){
        return pictureDisplayPriority == null ? true : false;
    }

}
