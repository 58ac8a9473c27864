/*
 * Runs three refunds in a row against one stub server: a direct-debit deal from the server's data,
 * a partial refund of a new cash deal, and a full refund of a cash deal that was given an invoice
 * first. Dialogs are found by tag. await waits for a tagged dialog and returns its text, which the
 * checks use as their failure message.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;

import il.co.calrivia.meshulam.fragments.MainScreenFragment;
import il.co.calrivia.meshulam.fragments.PaymentConfirmationFragment;
import stubserver.ApiServer;

public class RefundTest extends DealHost {

    @Test
    public void directDebitStoppedAndRefundedPartialRefundOfAnEarlierDealFullRefundOfTodaysDealWithItsCreditDocument() throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the device's clock, which Robolectric starts at 1970
        // The arguments come in pairs, each a piece of the server's data and the text that
        // replaces it. One pair renames the invoicing flag, the other changes paymentType from 2
        // to 1 on the entry with that description.
        logIn(ApiServer.start(0, data("\"meshulam_invoice_active\"", "\"invoice4u_active\"",
                "\"description\": \"קרואסונים\", \"type\": 1, \"paymentType\": 2", "\"description\": \"קרואסונים\", \"type\": 1, \"paymentType\": 1")));
        openDeal("507");
        click(R.id.flRefund);
        String directDebit = await("PartialRefundDialog");
        Dialog stop = dialog("PartialRefundDialog");
        // For this deal the first option comes ticked, and ticking the second must fill in 95.50
        // by itself.
        assertTrue(((CheckBox) stop.findViewById(R.id.cbFirstCheckbox)).isChecked());
        tap(stop, R.id.cbSecondCheckbox);
        assertEquals("95.50", ((TextView) stop.findViewById(R.id.etPartialRefund)).getText().toString());
        tap(stop, R.id.btnConfirm);
        String stopped = await("SuccessDialog");
        assertTrue(stopped, stopped.contains("95.50"));
        tap(dialog("SuccessDialog"), R.id.btnRemove);
        waitFor(() -> current() instanceof MainScreenFragment);

        // A new cash deal of 250 is charged, and the refund steps below act on it.
        chargeCash("250", 3);
        click(R.id.flRefund);
        await("PartialRefundDialog");
        Dialog refund = dialog("PartialRefundDialog");
        tap(refund, R.id.cbSecondCheckbox);
        // Refunds 100 of the 250. The success text shows the amount with two decimals, and the
        // refund button must stay visible, unlike after the full refund below.
        enter(refund, R.id.etPartialRefund, "100");
        tap(refund, R.id.btnConfirm);
        String done = await("SuccessDialog");
        assertTrue(done, done.contains("100.00"));
        assertEquals(View.VISIBLE, view(R.id.flRefund).getVisibility());
        tap(dialog("SuccessDialog"), R.id.btnRemove);
        waitFor(() -> current() instanceof MainScreenFragment);

        // The deal of 80 gets its invoice before the refund is opened. After that, the partial
        // option is disabled and an error line is shown, which leaves only the full refund.
        chargeCash("80", 0);
        click(R.id.flCreateInvoice);
        await("EditPaymentDialog");
        tap(dialog("EditPaymentDialog"), R.id.btnConfirm);
        await("SuccessDialog");
        tap(dialog("SuccessDialog"), R.id.btnEnd);
        click(R.id.flRefund);
        String today = await("PartialRefundDialog");
        refund = dialog("PartialRefundDialog");
        assertFalse(today, refund.findViewById(R.id.cbSecondCheckbox).isEnabled());
        assertEquals(View.VISIBLE, refund.findViewById(R.id.tvError).getVisibility());
        tap(refund, R.id.btnConfirm);
        await("TransactionCreditDialog");
        // After the full refund, the deal's refund button is gone.
        assertEquals(View.GONE, view(R.id.flRefund).getVisibility());
        tap(dialog("TransactionCreditDialog"), R.id.ibOkBtn);
        await("SendOptionsDialog");
        tap(dialog("SendOptionsDialog"), R.id.rbNotSend);
        tap(dialog("SendOptionsDialog"), R.id.flOkBtn);
        String credit = await("SendConfirmationDialog");
        // The confirmation must name credit document 40001.
        assertTrue(credit, credit.contains("40001"));
        tap(dialog("SendConfirmationDialog"), R.id.flOkBtn);
        waitFor(() -> current() instanceof PaymentConfirmationFragment);
        show(app().getCurrentActivity());
        waitFor(() -> { // Back is ignored only while a request is under way
            if (current() instanceof PaymentConfirmationFragment) app().getCurrentActivity().onBackPressed();
            return current() instanceof MainScreenFragment;
        });
        show(app().getCurrentActivity());
    }
}
