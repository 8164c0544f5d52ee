/*
 * A ContactsContract provider backed by an SQLite database that exists only in memory, one per
 * provider instance. Every row is lost when the instance goes, unlike the device's provider, which
 * keeps contacts on disk.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.TextUtils;
import android.util.Base64;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the phone's contacts provider (authority {@code com.android.contacts}), which is part of
 * the Android host and which Robolectric lacks. A small SQLite database (in memory, one per provider
 * instance) answers the ContactsContract URIs the app uses: Contacts (and contacts/#, contacts/#/photo),
 * RawContacts, Data with the Phone, Email and StructuredPostal kinds, and PhoneLookup. Inserts (also
 * through applyBatch) go to raw contacts and data rows, as on a device. It is seeded from
 * /contacts-standin.xml (stubs/providers/data).
 *
 * Register it in a test with
 * {@code Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY)}.
 */
public class ContactsStandIn extends ContentProvider {

    private static final int CONTACTS = 1;
    private static final int CONTACT_ID = 2;
    private static final int CONTACT_PHOTO = 3;
    private static final int RAW_CONTACTS = 4;
    private static final int RAW_CONTACT_ID = 5;
    private static final int DATA = 6;
    private static final int DATA_ID = 7;
    private static final int PHONES = 8;
    private static final int EMAILS = 9;
    private static final int POSTALS = 10;
    private static final int PHONE_LOOKUP = 11;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/#", CONTACT_ID);
        MATCHER.addURI(a, "contacts/#/photo", CONTACT_PHOTO);
        MATCHER.addURI(a, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(a, "raw_contacts/#", RAW_CONTACT_ID);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/#", DATA_ID);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "data/emails", EMAILS);
        MATCHER.addURI(a, "data/postals", POSTALS);
        MATCHER.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
    }

    private static final String NAME_OF_RAW =
            "COALESCE((SELECT n.data1 FROM data n WHERE n.raw_contact_id = r._id AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "' ORDER BY n._id LIMIT 1),"
                    + " (SELECT e.data1 FROM data e WHERE e.raw_contact_id = r._id AND e.mimetype = '" + Email.CONTENT_ITEM_TYPE + "' ORDER BY e._id LIMIT 1),"
                    + " (SELECT p.data1 FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "' ORDER BY p._id LIMIT 1))";

    private static final String[] SCHEMA = {
            "CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, lookup TEXT, starred INTEGER DEFAULT 0)",
            "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_type TEXT, account_name TEXT, deleted INTEGER DEFAULT 0)",
            "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL,"
                    + " is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0, data_version INTEGER DEFAULT 0,"
                    + " data1, data2, data3, data4, data5, data6, data7, data8, data9, data10, data11, data12, data13, data14, data15)",
            "CREATE VIEW v_raw_contacts AS SELECT r._id AS _id, r.contact_id AS contact_id, r.account_type AS account_type,"
                    + " r.account_name AS account_name, r.deleted AS deleted, " + NAME_OF_RAW + " AS display_name FROM raw_contacts r",
            "CREATE VIEW v_contacts AS SELECT c._id AS _id, c.lookup AS lookup, c.starred AS starred,"
                    + " (SELECT rc.display_name FROM v_raw_contacts rc WHERE rc.contact_id = c._id AND rc.display_name IS NOT NULL ORDER BY rc._id LIMIT 1) AS display_name,"
                    + " (SELECT ph._id FROM data ph JOIN raw_contacts pr ON ph.raw_contact_id = pr._id WHERE pr.contact_id = c._id AND ph.mimetype = '" + Photo.CONTENT_ITEM_TYPE + "' AND ph.data15 IS NOT NULL ORDER BY ph.is_super_primary DESC, ph._id LIMIT 1) AS photo_id,"
                    + " EXISTS (SELECT 1 FROM data hp JOIN raw_contacts hr ON hp.raw_contact_id = hr._id WHERE hr.contact_id = c._id AND hp.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number"
                    + " FROM contacts c",
            "CREATE VIEW v_contacts_full AS SELECT v.*, CASE WHEN v.photo_id IS NULL THEN NULL ELSE 'content://" + ContactsContract.AUTHORITY + "/contacts/' || v._id || '/photo' END AS photo_uri,"
                    + " CASE WHEN v.photo_id IS NULL THEN NULL ELSE 'content://" + ContactsContract.AUTHORITY + "/contacts/' || v._id || '/photo' END AS photo_thumb_uri FROM v_contacts v",
            "CREATE VIEW v_data AS SELECT d.*, r.contact_id AS contact_id, r.account_type AS account_type, r.account_name AS account_name,"
                    + " c.lookup AS lookup, c.display_name AS display_name, c.photo_id AS photo_id, c.photo_uri AS photo_uri, c.starred AS starred"
                    + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id JOIN v_contacts_full c ON r.contact_id = c._id",
            "CREATE VIEW v_phone_lookup AS SELECT d.contact_id AS _id, d._id AS data_id, d.display_name AS display_name, d.lookup AS lookup,"
                    + " d.photo_id AS photo_id, d.photo_uri AS photo_uri, d.starred AS starred, d.data1 AS number, d.data2 AS type, d.data3 AS label,"
                    + " d.data4 AS normalized_number FROM v_data d WHERE d.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'",
    };

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
                seed(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // Only the paths registered above are answered. Other ContactsContract paths the real
        // provider serves, such as lookup-key, filter or aggregation URIs, throw
        // IllegalArgumentException here.
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                builder.setTables("v_contacts_full");
                break;
            case CONTACT_ID:
                builder.setTables("v_contacts_full");
                builder.appendWhere("_id = " + ContentUris.parseId(uri));
                break;
            case RAW_CONTACTS:
                builder.setTables("v_raw_contacts");
                break;
            case RAW_CONTACT_ID:
                builder.setTables("v_raw_contacts");
                builder.appendWhere("_id = " + ContentUris.parseId(uri));
                break;
            case DATA:
                builder.setTables("v_data");
                break;
            case DATA_ID:
                builder.setTables("v_data");
                builder.appendWhere("_id = " + ContentUris.parseId(uri));
                break;
            case PHONES:
                return queryKind(builder, Phone.CONTENT_ITEM_TYPE, projection, selection, selectionArgs, sortOrder);
            case EMAILS:
                return queryKind(builder, Email.CONTENT_ITEM_TYPE, projection, selection, selectionArgs, sortOrder);
            case POSTALS:
                return queryKind(builder, StructuredPostal.CONTENT_ITEM_TYPE, projection, selection, selectionArgs, sortOrder);
            case PHONE_LOOKUP:
                builder.setTables("v_phone_lookup");
                builder.appendWhere("data_id IN (" + TextUtils.join(",", matchingPhoneRows(uri.getLastPathSegment())) + ")");
                break;
            default:
                throw new IllegalArgumentException("Unknown contacts URI " + uri);
        }
        Cursor cursor = builder.query(helper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Cursors for data/phones, data/emails and data/postals get no notification URI here, unlike
     * the other queries and unlike the real provider, so observers on these cursors are not told
     * of changes.
     */
    private Cursor queryKind(SQLiteQueryBuilder builder, String mimetype, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        builder.setTables("v_data");
        builder.appendWhere("mimetype = ");
        builder.appendWhereEscapeString(mimetype);
        return builder.query(helper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** Ids of the phone rows whose number is the same as {@code number}, the way a phone compares numbers. */
    private List<String> matchingPhoneRows(String number) {
        List<String> ids = new ArrayList<>();
        ids.add("-1");
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT _id, data1, data4 FROM data WHERE mimetype = ?", new String[]{Phone.CONTENT_ITEM_TYPE});
        try {
            while (c.moveToNext()) {
                if (sameNumber(number, c.getString(1)) || sameNumber(number, c.getString(2))) {
                    ids.add(c.getString(0));
                }
            }
        } finally {
            c.close();
        }
        return ids;
    }

    /** Digits equal, or (with a country code on one side) the last 8 digits equal. */
    private static boolean sameNumber(String a, String b) {
        String da = digits(a);
        String db = digits(b);
        if (da.isEmpty() || db.isEmpty()) {
            return false;
        }
        if (da.equals(db)) {
            return true;
        }
        return da.length() >= 8 && db.length() >= 8 && da.substring(da.length() - 8).equals(db.substring(db.length() - 8));
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    /** E.164 form, as the provider stores it in NORMALIZED_NUMBER (numbers here are Norwegian). */
    private static String normalize(String number) {
        String d = digits(number);
        if (d.isEmpty()) {
            return null;
        }
        if (number.trim().startsWith("+")) {
            return "+" + d;
        }
        if (d.startsWith("00")) {
            return "+" + d.substring(2);
        }
        // An 8-digit number without a prefix is always taken as Norwegian and gets +47, whatever
        // the device's country. The real provider normalizes using the country the device detects.
        // For example, "912 34 567" gives "+4791234567".
        return d.length() == 8 ? "+47" + d : d;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS: {
                if (!v.containsKey(ContactsContract.RawContacts.CONTACT_ID)) {
                    // Each new raw contact gets its own new contact row and is never merged with
                    // others. The real provider's aggregator may instead join it to an existing
                    // contact with a matching name or number.
                    v.put(ContactsContract.RawContacts.CONTACT_ID, newContact(db));
                }
                long id = db.insertOrThrow("raw_contacts", null, v);
                notifyChange();
                return ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, id);
            }
            case DATA:
            case PHONES:
            case EMAILS:
            case POSTALS: {
                if (Phone.CONTENT_ITEM_TYPE.equals(v.getAsString(ContactsContract.Data.MIMETYPE)) && v.get(Phone.NORMALIZED_NUMBER) == null) {
                    v.put(Phone.NORMALIZED_NUMBER, normalize(v.getAsString(Phone.NUMBER)));
                }
                long id = db.insertOrThrow("data", null, v);
                notifyChange();
                return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
            }
            default:
                throw new UnsupportedOperationException("Insert not supported for " + uri);
        }
    }

    private long newContact(SQLiteDatabase db) {
        ContentValues c = new ContentValues();
        c.putNull("lookup");
        long id = db.insertOrThrow("contacts", null, c);
        c.put("lookup", "0r" + id + "-standin");
        db.update("contacts", c, "_id = ?", new String[]{String.valueOf(id)});
        return id;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] target = target(uri);
        String[] ids = ids(target, selection, selectionArgs);
        // Values are written as given. The real provider also raises data_version on each changed
        // data row and recomputes aggregate fields; neither happens here.
        int n = helper.getWritableDatabase().update(target[0], values, "_id IN (" + placeholders(ids) + ")", ids);
        notifyChange();
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] target = target(uri);
        String[] ids = ids(target, selection, selectionArgs);
        String in = "(" + placeholders(ids) + ")";
        // Rows are removed at once, together with their raw contacts and data. For callers that
        // are not sync adapters, the real provider first only flags raw contacts as deleted.
        if ("contacts".equals(target[0])) {
            db.execSQL("DELETE FROM data WHERE raw_contact_id IN (SELECT _id FROM raw_contacts WHERE contact_id IN " + in + ")", ids);
            db.execSQL("DELETE FROM raw_contacts WHERE contact_id IN " + in, ids);
        } else if ("raw_contacts".equals(target[0])) {
            db.execSQL("DELETE FROM data WHERE raw_contact_id IN " + in, ids);
        }
        int n = db.delete(target[0], "_id IN " + in, ids);
        notifyChange();
        return n;
    }

    private static String placeholders(String[] ids) {
        return TextUtils.join(",", Collections.nCopies(ids.length, "?"));
    }

    /** The ids of the rows of target's view that the URI and the selection pick. */
    private String[] ids(String[] target, String selection, String[] selectionArgs) {
        List<String> ids = new ArrayList<>();
        ids.add("-1");
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT _id FROM " + target[1] + where(target[2], selection), selectionArgs);
        try {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return ids.toArray(new String[0]);
    }

    /** {table to change, view to select rows from, condition from the URI or null}. */
    private static String[] target(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return new String[]{"contacts", "v_contacts_full", null};
            case CONTACT_ID:
                return new String[]{"contacts", "v_contacts_full", "_id = " + ContentUris.parseId(uri)};
            case RAW_CONTACTS:
                return new String[]{"raw_contacts", "v_raw_contacts", null};
            case RAW_CONTACT_ID:
                return new String[]{"raw_contacts", "v_raw_contacts", "_id = " + ContentUris.parseId(uri)};
            case DATA:
                return new String[]{"data", "v_data", null};
            case DATA_ID:
                return new String[]{"data", "v_data", "_id = " + ContentUris.parseId(uri)};
            case PHONES:
                return new String[]{"data", "v_data", "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'"};
            case EMAILS:
                return new String[]{"data", "v_data", "mimetype = '" + Email.CONTENT_ITEM_TYPE + "'"};
            case POSTALS:
                return new String[]{"data", "v_data", "mimetype = '" + StructuredPostal.CONTENT_ITEM_TYPE + "'"};
            default:
                throw new UnsupportedOperationException("Not supported for " + uri);
        }
    }

    private static String where(String fromUri, String selection) {
        if (TextUtils.isEmpty(fromUri)) {
            return TextUtils.isEmpty(selection) ? "" : " WHERE (" + selection + ")";
        }
        return " WHERE " + fromUri + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
    }

    @Override
    public String getType(Uri uri) {
        // Data, data/#, data/emails, data/postals and phone_lookup URIs give null here, where the
        // real provider returns their content types (for data/#, the row's own mimetype).
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return ContactsContract.Contacts.CONTENT_TYPE;
            case CONTACT_ID:
                return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
            case CONTACT_PHOTO:
                return "image/png";
            case RAW_CONTACTS:
                return ContactsContract.RawContacts.CONTENT_TYPE;
            case RAW_CONTACT_ID:
                return ContactsContract.RawContacts.CONTENT_ITEM_TYPE;
            case PHONES:
                return Phone.CONTENT_TYPE;
            default:
                return null;
        }
    }

    /** The contact's photo (contacts/#/photo, the photo_uri column), as the stored bytes. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode argument is ignored and the file is always opened read-only. The stored bytes
        // are written out as they are, whatever image format they hold.
        if (MATCHER.match(uri) != CONTACT_PHOTO) {
            throw new FileNotFoundException(uri.toString());
        }
        long contactId = Long.parseLong(uri.getPathSegments().get(1));
        Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT d.data15 FROM data d JOIN v_contacts_full v ON d._id = v.photo_id WHERE v._id = ?", new String[]{String.valueOf(contactId)});
        try {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = new File(getContext().getCacheDir(), "standin-contact-photo-" + contactId + ".png");
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(c.getBlob(0));
            } finally {
                out.close();
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        } finally {
            c.close();
        }
    }

    // ------------------------------------------------------------------ seed data

    /**
     * /contacts-standin.xml: {@code <contacts><contact name=".." [account-type=".."]>} with children
     * {@code <phone type="2">number</phone>}, {@code <email>..</email>},
     * {@code <postal street=".." postcode=".." city=".."/>} and {@code <photo>base64 PNG</photo>}.
     */
    private void seed(SQLiteDatabase db) {
        InputStream in = ContactsStandIn.class.getResourceAsStream("/contacts-standin.xml");
        if (in == null) {
            return;
        }
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            NodeList contacts = root.getElementsByTagName("contact");
            for (int i = 0; i < contacts.getLength(); i++) {
                seedContact(db, (Element) contacts.item(i));
            }
        } catch (Exception e) {
            throw new IllegalStateException("contacts-standin.xml: " + e.getMessage(), e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void seedContact(SQLiteDatabase db, Element contact) {
        ContentValues raw = new ContentValues();
        raw.put("contact_id", newContact(db));
        if (contact.hasAttribute("account-type")) {
            raw.put("account_type", contact.getAttribute("account-type"));
        }
        long rawId = db.insertOrThrow("raw_contacts", null, raw);
        addData(db, rawId, StructuredName.CONTENT_ITEM_TYPE, "data1", contact.getAttribute("name"));
        for (Node n = contact.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element e = (Element) n;
            String text = e.getTextContent().trim();
            ContentValues v = new ContentValues();
            switch (e.getTagName()) {
                case "phone":
                    v.put(Phone.NUMBER, text);
                    v.put(Phone.NORMALIZED_NUMBER, normalize(text));
                    v.put(Phone.TYPE, e.hasAttribute("type") ? Integer.parseInt(e.getAttribute("type")) : Phone.TYPE_MOBILE);
                    insertData(db, rawId, Phone.CONTENT_ITEM_TYPE, v);
                    break;
                case "email":
                    v.put(Email.ADDRESS, text);
                    v.put(Email.TYPE, Email.TYPE_WORK);
                    insertData(db, rawId, Email.CONTENT_ITEM_TYPE, v);
                    break;
                case "postal":
                    v.put(StructuredPostal.STREET, e.getAttribute("street"));
                    v.put(StructuredPostal.POSTCODE, e.getAttribute("postcode"));
                    v.put(StructuredPostal.CITY, e.getAttribute("city"));
                    v.put(StructuredPostal.FORMATTED_ADDRESS, e.getAttribute("street") + ", " + e.getAttribute("postcode") + " " + e.getAttribute("city"));
                    v.put(StructuredPostal.TYPE, StructuredPostal.TYPE_HOME);
                    insertData(db, rawId, StructuredPostal.CONTENT_ITEM_TYPE, v);
                    break;
                case "photo":
                    v.put(Photo.PHOTO, Base64.decode(text, Base64.DEFAULT));
                    v.put(ContactsContract.Data.IS_SUPER_PRIMARY, 1);
                    insertData(db, rawId, Photo.CONTENT_ITEM_TYPE, v);
                    break;
                default:
                    throw new IllegalArgumentException("unknown element " + e.getTagName());
            }
        }
    }

    private static void addData(SQLiteDatabase db, long rawId, String mimetype, String column, String value) {
        ContentValues v = new ContentValues();
        v.put(column, value);
        insertData(db, rawId, mimetype, v);
    }

    private static void insertData(SQLiteDatabase db, long rawId, String mimetype, ContentValues v) {
        v.put("raw_contact_id", rawId);
        v.put("mimetype", mimetype);
        db.insertOrThrow("data", null, v);
    }
}
