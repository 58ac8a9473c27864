package il.co.calrivia.meshulam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import il.co.calrivia.meshulam.fragments.MainScreenFragment;
import il.co.calrivia.meshulam.fragments.PaymentRequestsFragment;
import il.co.calrivia.meshulam.fragments.PaymentRequirementFragment;
import il.co.calrivia.meshulam.fragments.SendingPaymentRequirementFragment;
import stubserver.ApiServer;

public class NewPaymentRequestTest extends AppHost {

    @Test
    public void sendsAPaymentRequestBySmsToAPickedContact() throws Exception {
        logIn(ApiServer.start(0));
        click(R.id.tvPaymentRequirement);
        waitFor(() -> current() instanceof PaymentRequirementFragment);
        assertTrue(((TextView) view(R.id.tvStatus)).getText().toString().contains("12 of 100"));
        click(R.id.flSend);
        assertEquals("Please fill in all the fields", ((TextView) view(R.id.tvErrorFields)).getText().toString());

        click(R.id.llPlus);
        Dialog patterns = ShadowDialog.getLatestDialog();
        texts(patterns);
        ListView list = patterns.findViewById(R.id.lvTextPatterns);
        list.getAdapter().getView(0, null, list).findViewById(R.id.flSelectPattern).performClick();
        type(R.id.etPrice, "150");
        click(R.id.btnDealType);
        Dialog dealType = ShadowDialog.getLatestDialog();
        dealType.findViewById(R.id.btnSave).performClick();

        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        view(R.id.etClient).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent pick = shadowOf(app().getCurrentActivity()).getNextStartedActivityForResult().intent;
        shadowOf(app().getCurrentActivity()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(pick.getData(), "7")));
        waitFor(() -> ((TextView) view(R.id.etTelephone)).length() > 0);
        show(app().getCurrentActivity());
        click(R.id.flSend);
        waitFor(() -> current() instanceof SendingPaymentRequirementFragment);
        show(app().getCurrentActivity());

        ViewGroup modes = view(R.id.llSendingModeLayout);
        modes.getChildAt(modes.getChildCount() - 1).performClick();
        type(R.id.etMessage, "Your cake order");
        click(R.id.flSend);
        waitFor(() -> ShadowDialog.getLatestDialog() != dealType);
        Dialog sent = ShadowDialog.getLatestDialog();
        assertTrue(texts(sent).contains("The payment request was sent"));
        Map<String, String> request = server.getRecords("requestPaymentFar").get(0);
        assertEquals("0547654321", request.get("phone"));
        assertEquals("עוגת יום הולדת", request.get("description"));

        sent.findViewById(R.id.btnEnd).performClick();
        waitFor(() -> current() instanceof MainScreenFragment);
        click(R.id.tvPaymentRequirement);
        waitFor(() -> current() instanceof PaymentRequirementFragment);
        assertTrue(((TextView) view(R.id.tvStatus)).getText().toString().contains("13 of 100"));
        menu("Payment requests status");
        waitFor(() -> current() instanceof PaymentRequestsFragment);
        ((ViewGroup) ((ViewGroup) view(R.id.tabLayout)).getChildAt(0)).getChildAt(1).performClick();
        waitFor(() -> ((ListView) view(R.id.lvList)).getChildCount() > 0);
        show(app().getCurrentActivity());
        assertEquals("Noa Cohen", ((TextView) view(R.id.tvFullName)).getText().toString());
    }

    /** The device's contacts app: one contact with a phone number and an e-mail address. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor contact = new MatrixCursor(new String[]{"_id", "display_name", "data1"});
            contact.addRow(new Object[]{7, "Noa Cohen", uri.getPath().contains("emails") ? "noa@example.com" : "+972 54-765-4321"});
            return contact;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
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
}
