/*
 * Covers an account that has the Plus package but not credit deals. Choosing a deal type it lacks
 * opens PlusPackageDialog, and accepting the offer records a joinSpecialService call. The same
 * form is then used for a payment request sent in the first sending mode, which is checked three
 * ways: through the success dialog, the share intent the app starts and the stub server's record.
 * dealType() must run while the charge form is current, because it opens the form's picker and
 * idles the main looper before the next step.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import il.co.calrivia.meshulam.fragments.PaymentRequirementFragment;
import il.co.calrivia.meshulam.fragments.SendingPaymentRequirementFragment;
import stubserver.ApiServer;

/** An account with the Plus package but without credit deals: joining the credit service, then a request sent by WhatsApp. */
public class PlusPackageTest extends ChargeHost {

    @Test
    public void offersTheServiceItLacksAndOpensThePackagesFeature() throws Exception {
        // DealHost.data takes a piece of the server's account data and the text that replaces it,
        // so the account is served with allow_credit set to 0.
        logIn(ApiServer.start(0, DealHost.data("\"allow_credit\": 1", "\"allow_credit\": 0")));
        click(R.id.tvPaymentRequirement);
        waitFor(() -> current() instanceof PaymentRequirementFragment);
        type(R.id.etPrice, "600");
        // Row 3 of the deal-type picker is the choice the next wait expects to open
        // PlusPackageDialog.
        dealType(3);
        waitFor(() -> dialog("PlusPackageDialog") != null);
        Dialog offer = dialog("PlusPackageDialog").getDialog();
        assertTrue(texts(offer).contains("עסקאות קרדיט | פריסת עסקה גדולה לתשלומי קרדיט | Your package"));
        offer.findViewById(R.id.flYes).performClick();
        // Accepting the offer brings up a second dialog. Waiting until the latest dialog is a
        // different one, and is showing, tells the two apart.
        waitFor(() -> ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog().isShowing());
        Dialog contact = ShadowDialog.getLatestDialog();
        assertTrue(texts(contact).contains("We will contact you soon"));
        // Each recorded call is read as a map of its parameters, and the join must have sent
        // service_id 7.
        assertEquals("7", server.getRecords("joinSpecialService").get(0).get("service_id"));
        contact.findViewById(R.id.flYes).performClick();

        // With the offer closed, row 0 is picked, and the client's name and phone are filled in
        // before sending.
        dealType(0);
        type(R.id.etClient, "Dan Levi");
        // Selects position 1 of the phone-prefix spinner. The number typed next is the rest of the
        // phone.
        this.<Spinner>view(R.id.spinnerPhonePrefix).setSelection(1);
        type(R.id.etTelephone, "5550123");
        click(R.id.flSend);
        waitFor(() -> current() instanceof SendingPaymentRequirementFragment);
        ViewGroup modes = view(R.id.llSendingModeLayout);
        // The first sending mode opens a picker dialog. It is kept so the loop below can tell when
        // a newer dialog replaces it.
        modes.getChildAt(0).performClick();
        show(app().getCurrentActivity());
        Dialog picker = ShadowDialog.getLatestDialog();
        click(R.id.flSend);
        // Polls until the dialog that follows sending appears. The short real sleep lets
        // background work go on, and idling the main looper by 200 ms of virtual time runs the
        // callbacks that work has posted.
        while (ShadowDialog.getLatestDialog() == picker) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("The payment request was sent"));
        // The started activity carries the actual share intent under EXTRA_INTENT. Its text must
        // hold a pay link on the stub server.
        Intent share = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(server.getBaseUrl() + "pay/"));
        // The server must have recorded sending_mode 3 for the first mode chosen above.
        assertEquals("3", server.getRecords("requestPaymentFar").get(0).get("sending_mode"));
    }

    /**
     * Opens the deal-type dialog, spins its picker to the given row (counted from 0), saves, and
     * idles the main looper so the choice is handled before the caller goes on.
     */
    private static void dealType(int row) {
        click(R.id.btnDealType);
        Dialog picker = ShadowDialog.getLatestDialog();
        spin(picker.findViewById(R.id.dealTypePicker), row);
        picker.findViewById(R.id.btnSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
