/*
 * A content provider the tests register under the contacts authority, so the app's contact lookups
 * get answers. query picks its rows from the URI and the first selection argument only, and
 * ignores the projection, selection text and sort order. Every answer has the same three columns,
 * with null where a column does not apply. Any other URI or contact id gets an empty cursor.
 */
package il.co.calrivia.meshulam;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

/** The device's contacts app for the tests: content://com.android.contacts/contacts/7 with two numbers, and 8 with an e-mail and no number. */
public class ContactsApp extends ContentProvider {

    static final Uri CONTACT = Uri.withAppendedPath(Contacts.CONTENT_URI, "7");
    static final Uri NO_PHONE = Uri.withAppendedPath(Contacts.CONTENT_URI, "8");

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor rows = new MatrixCursor(new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Phone.DATA1});
        if (uri.equals(CONTACT)) {
            rows.addRow(new Object[]{"7", "Noa Cohen", null});
        } else if (uri.equals(Phone.CONTENT_URI) && "7".equals(args[0])) {
            // Two rows, so the app offers a choice of numbers, and the numbers keep their spaces,
            // dashes and country code.
            rows.addRow(new Object[]{"7", null, "+972 52-555-0101"});
            rows.addRow(new Object[]{"7", null, "054-555-0199"});
        } else if (uri.equals(Email.CONTENT_URI) && "7".equals(args[0])) {
            rows.addRow(new Object[]{"7", null, "noa@example.com"});
        } else if (uri.equals(NO_PHONE)) {
            rows.addRow(new Object[]{"8", "Dan Levi", null});
        } else if (uri.equals(Email.CONTENT_URI) && "8".equals(args[0])) {
            rows.addRow(new Object[]{"8", null, "dan@example.com"});
        }
        return rows;
    }

    @Override
    public boolean onCreate() {
        // Returns true because there is nothing to set up.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Writes are not supported: getType and insert return null, and delete and update report 0
        // rows.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
