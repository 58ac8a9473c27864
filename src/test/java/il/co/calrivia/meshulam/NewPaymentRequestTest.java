/*
 * Sends a payment request by SMS through the request screen, its contact picker and its sending
 * screen. The status counter reads 12 of 100 before and 13 of 100 after, so the one send must
 * raise it by one. The first pick returns a contact with no phone and must bring the invalid-phone
 * dialog; the second pick, through pickContact, fills the client. The request the server recorded
 * must carry the phone shown on the sending screen and the pattern's description. The description
 * field's length and the requests list's second tab come last.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.MotionEvent;

import android.app.Dialog;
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

public class NewPaymentRequestTest extends ChargeHost {

    @Test
    public void sendsAPaymentRequestBySmsToAPickedContact() throws Exception {
        logIn(ApiServer.start(0));
        click(R.id.tvPaymentRequirement);
        waitFor(() -> current() instanceof PaymentRequirementFragment);
        assertTrue(((TextView) view(R.id.tvStatus)).getText().toString().contains("12 of 100"));
        click(R.id.flSend);
        // Sending with every field empty keeps the screen and shows the fill-in error.
        assertEquals("Please fill in all the fields", ((TextView) view(R.id.tvErrorFields)).getText().toString());

        click(R.id.llPlus);
        Dialog patterns = ShadowDialog.getLatestDialog();
        texts(patterns);
        ListView list = patterns.findViewById(R.id.lvTextPatterns);
        // getView(0, null, list) builds the first pattern row from the adapter, so the click does
        // not depend on the list having laid out any children.
        list.getAdapter().getView(0, null, list).findViewById(R.id.flSelectPattern).performClick();
        type(R.id.etPrice, "150");
        click(R.id.btnDealType);
        Dialog dealType = ShadowDialog.getLatestDialog();
        // The deal-type dialog is saved with the choice it opens with.
        dealType.findViewById(R.id.btnSave).performClick();

        // A contact with no number: the app says the phone is not valid
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(ContactsApp.class, ContactsContract.AUTHORITY);
        // A lone ACTION_UP on the client field starts the picker. The started intent is then
        // answered with the uri of the contact that has no phone.
        view(R.id.etClient).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent pick = shadowOf(app().getCurrentActivity()).getNextStartedActivityForResult().intent;
        shadowOf(app().getCurrentActivity()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContactsApp.NO_PHONE));
        waitFor(() -> shownDialog() != null);
        assertTrue(texts(shownDialog()).contains("Invalid phone number"));
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        pickContact(0);
        show(app().getCurrentActivity());
        click(R.id.flSend);
        waitFor(() -> current() instanceof SendingPaymentRequirementFragment);
        show(app().getCurrentActivity());

        ViewGroup modes = view(R.id.llSendingModeLayout);
        // The mode is picked as the row's last child, by index, rather than by a fixed position.
        modes.getChildAt(modes.getChildCount() - 1).performClick();
        type(R.id.etMessage, "Your cake order");
        // The latest dialog is kept so the wait below ends only when the send has shown a newer
        // one.
        Dialog numbers = ShadowDialog.getLatestDialog();
        click(R.id.flSend);
        waitFor(() -> ShadowDialog.getLatestDialog() != numbers);
        Dialog sent = ShadowDialog.getLatestDialog();
        assertTrue(texts(sent).contains("The payment request was sent"));
        Map<String, String> request = server.getRecords("requestPaymentFar").get(0);
        // The phone is compared with the sending screen's field, which the picked contact filled.
        assertEquals(((TextView) view(R.id.etPhone)).getText().toString(), request.get("phone"));
        assertEquals("עוגת יום הולדת", request.get("description"));

        sent.findViewById(R.id.btnEnd).performClick();
        waitFor(() -> current() instanceof MainScreenFragment);
        click(R.id.tvPaymentRequirement);
        waitFor(() -> current() instanceof PaymentRequirementFragment);
        assertTrue(((TextView) view(R.id.tvStatus)).getText().toString().contains("13 of 100"));
        type(R.id.etDescription, "Chocolate birthday cake, three layers, with berries and cream, and a name on top");
        // The typed description is exactly 80 characters, so the field must accept every one of
        // them.
        assertEquals(80, text(R.id.etDescription).length()); // the SMS message's limit was 70
        menu("Payment requests status");
        waitFor(() -> current() instanceof PaymentRequestsFragment);
        ((ViewGroup) ((ViewGroup) view(R.id.tabLayout)).getChildAt(0)).getChildAt(1).performClick();
        waitFor(() -> ((ListView) view(R.id.lvList)).getChildCount() > 0);
        show(app().getCurrentActivity());
        assertEquals("Noa Cohen", ((TextView) view(R.id.tvFullName)).getText().toString());
    }
}
