/*
 * Puts four earlier payment requests into the server data just before the payments array and works
 * through the request list's tabs. The failed and open tabs are checked first. One open request is
 * deleted and the other is sent again; that request is then registered as a receipt through the
 * charge screens, and the paid tab must list it beside the one paid earlier. row taps a list row
 * and returns the newest dialog, and tab taps a tab, waits for rows or the empty text, and returns
 * the screen's joined texts.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import il.co.calrivia.meshulam.fragments.ChargeDealDetailsFragment;
import il.co.calrivia.meshulam.fragments.ClientDetailsFragment;
import il.co.calrivia.meshulam.fragments.PaymentConfirmationFragment;
import il.co.calrivia.meshulam.fragments.MainScreenFragment;
import il.co.calrivia.meshulam.fragments.PaymentRequestsFragment;
import il.co.calrivia.meshulam.fragments.SendingPaymentRequirementFragment;
import stubserver.ApiServer;

public class PaymentRequestsTest extends ChargeHost {

    /** Requests the account sent before: one whose payment failed, two open, one paid by deal 501. */
    private static final String REQUESTS = "\"payment_requests\": ["
            + "{\"id\": \"601\", \"status\": 0, \"paidTime\": 1795000000000, \"sendingMode\": \"2\", \"messageText\": \"Bread\", \"draft\": {\"fullName\": \"Dan Levi\", \"email\": \"dan@example.com\", \"sum\": 90, \"type\": 1, \"paymentType\": 2}},"
            + "{\"id\": \"602\", \"sendingMode\": \"1\", \"messageText\": \"Your cake\", \"draft\": {\"fullName\": \"Rina Bar\", \"phone\": \"0521234567\", \"sum\": 300, \"description\": \"Cake\", \"type\": 1, \"paymentType\": 2}},"
            + "{\"id\": \"603\", \"sendingMode\": \"1\", \"messageText\": \"Rolls\", \"draft\": {\"fullName\": \"Gil Tal\", \"phone\": \"0507654321\", \"sum\": 40, \"type\": 1, \"paymentType\": 2}},"
            + "{\"id\": \"604\", \"status\": 2, \"incomeId\": \"501\", \"paidTime\": 1791966000000, \"sendingMode\": \"1\", \"messageText\": \"Birthday\", \"draft\": {\"fullName\": \"יוסי כהן\", \"phone\": \"0521112233\", \"sum\": 250, \"type\": 1, \"paymentType\": 2}}], ";

    @Test
    public void listsRequestsByStatusAndActsOnThem() throws Exception {
        // The opening text of the payments array is replaced by REQUESTS followed by that same
        // text, which places the requests array right before it.
        logIn(ApiServer.start(0, DealHost.data("\"payments\": [", REQUESTS + "\"payments\": [")));
        openList();
        assertTrue(tab(0).contains("Failed on | Sending method | Payment only | Client name | Sent on | Dan Levi"));
        String open = tab(1);
        assertTrue(open, open.contains("Rina Bar") && open.contains("Gil Tal") && !open.contains("Dan Levi"));

        Dialog sheet = row(1);
        assertTrue(texts(sheet).contains("Register a receipt | Send again | Delete request"));
        sheet.findViewById(R.id.flDeleteDeal).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != sheet);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm).contains("Delete this payment request?"));
        confirm.findViewById(R.id.btnOk).performClick();
        // Once row 1 is deleted, one row remains; the resend below records id 602, so that is the
        // request left.
        waitFor(() -> ((ListView) view(R.id.lvList)).getChildCount() == 1);

        row(0).findViewById(R.id.flResendDeal).performClick();
        waitFor(() -> current() instanceof SendingPaymentRequirementFragment);
        show(app().getCurrentActivity());
        click(R.id.flSend);
        // Waits for a dialog newer than both the sheet and the confirm dialog, which must be the
        // sent dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog() != sheet);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("The payment request was sent"));
        // The resend carries the existing request's id as payment_id.
        assertEquals("602", server.getRecords("requestPaymentFar").get(0).get("payment_id"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnEnd).performClick();
        waitFor(() -> current() instanceof MainScreenFragment);

        openList();
        tab(1);
        // The remaining open request becomes a receipt: transaction type 1 and a receiving date,
        // then both continue screens. It ends on a confirmation that shows the request's
        // description and name.
        row(0).findViewById(R.id.flRegisterReceipt).performClick();
        waitFor(() -> current() instanceof ChargeDealDetailsFragment);
        pickTransactionType(1);
        pickDate(view(R.id.btnReceivingPaymentDate), 2026, 11, 14);
        click(R.id.flContinue);
        waitFor(() -> current() instanceof ClientDetailsFragment);
        click(R.id.flContinue);
        waitFor(() -> current() instanceof PaymentConfirmationFragment);
        assertTrue(confirmation().contains("Cake | Name | Rina Bar"));

        openList();
        String paid = tab(2);
        assertTrue(paid, paid.contains("Rina Bar") && paid.contains("יוסי כהן") && !paid.contains("Gil Tal"));
        // Row 1 of the paid tab is the request paid by deal 501. Tapping it opens that deal's
        // confirmation, not an options sheet.
        row(1);
        waitFor(() -> current() instanceof PaymentConfirmationFragment);
        assertTrue(confirmation().contains("0412345 | For | עוגת יום הולדת | Name | יוסי כהן"));
    }

    private void openList() throws Exception {
        menu("Payment requests status");
        waitFor(() -> current() instanceof PaymentRequestsFragment);
    }

    /** Taps a row: an open or failed one shows its options sheet, a paid one opens its deal. */
    private static Dialog row(int position) {
        ((ListView) view(R.id.lvList)).getChildAt(position).performClick();
        // Idling runs the work posted by the click, so the sheet or the next screen exists before
        // the latest dialog is read. For a paid row, the returned dialog is just whichever dialog
        // was shown last.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Waits for either laid-out rows or a visible empty text, so an empty tab still ends the wait.
     * The returned text is whatever confirmation reads from the screen.
     */
    private String tab(int position) throws Exception {
        ((ViewGroup) ((ViewGroup) view(R.id.tabLayout)).getChildAt(0)).getChildAt(position).performClick();
        waitFor(() -> ((ListView) view(R.id.lvList)).getChildCount() > 0 || view(R.id.tvNoPayments).getVisibility() == View.VISIBLE);
        return confirmation();
    }
}
