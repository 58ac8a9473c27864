/*
 * Opens a saved cheque deal from the deals list and works the confirmation screen's actions in
 * order: viewing the cheque picture, sending a payment confirmation, creating an invoice with an
 * edited name and e-mail, then sending a copy. The stub server starts on a copy of its data with
 * one flag name swapped for another and empty image fields filled. Each send is checked in the
 * server's recorded requests, indexed in the order they arrived.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;

import java.util.Map;

import stubserver.ApiServer;

public class ConfirmActionsTest extends DealHost {

    private static final String CHEQUE_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    @Test
    public void chequeDealFromTheListShowsItsChequeAndSendsConfirmationAndInvoices() throws Exception {
        // Pairs are applied in order: the first flag name becomes the second, and every empty
        // image becomes CHEQUE_PNG.
        logIn(ApiServer.start(0, data("\"meshulam_invoice_active\"", "\"invoice4u_active\"", "\"image\": \"\"", "\"image\": \"" + CHEQUE_PNG + "\"")));
        openDeal("505");

        click(R.id.tvWatchCheque);
        String cheque = await("ChequeCaptureDialog");
        // The image view must have a background, set from the cheque's image.
        assertNotNull(dialog("ChequeCaptureDialog").findViewById(R.id.ivChequeImage).getBackground());
        tap(dialog("ChequeCaptureDialog"), R.id.btnClose);

        click(R.id.flSendPaymentConfirmation);
        await("SendConfirmationOrInvoiceDialog");
        enter(dialog("SendConfirmationOrInvoiceDialog"), R.id.etEmail, "ronit@example.com");
        tap(dialog("SendConfirmationOrInvoiceDialog"), R.id.btnSend);
        await("SuccessDialog");
        // Index 0 is the first sendCommit request the server recorded.
        assertEquals("ronit@example.com", server.getRecords("sendCommit").get(0).get("email"));
        tap(dialog("SuccessDialog"), R.id.btnEnd);

        click(R.id.flCreateInvoice);
        await("EditPaymentDialog");
        Dialog edit = dialog("EditPaymentDialog");
        tap(edit, R.id.btnEdit);
        enter(edit, R.id.etName, "Ronit Avraham Events");
        // The e-mail is typed with a trailing space, and the recorded request below must hold it
        // without the space.
        enter(edit, R.id.etEmail, "ronit@example.com ");
        tap(edit, R.id.btnConfirm);
        await("SuccessDialog");
        Map<String, String> sent = server.getRecords("sendInvoice").get(0);
        assertEquals("Ronit Avraham Events", sent.get("invoice_full_name"));
        assertEquals("ronit@example.com", sent.get("email"));
        tap(dialog("SuccessDialog"), R.id.btnEnd);
        show(app().getCurrentActivity());
        // After the invoice is created, the copy-invoice button must be visible.
        assertEquals(View.VISIBLE, view(R.id.flCreateCopyInvoice).getVisibility());

        click(R.id.flCreateCopyInvoice);
        await("SendConfirmationOrInvoiceDialog");
        enter(dialog("SendConfirmationOrInvoiceDialog"), R.id.etEmail, "office@example.com");
        tap(dialog("SendConfirmationOrInvoiceDialog"), R.id.btnSend);
        String copied = await("SuccessDialog");
        // Index 1 is the second sendInvoice request, the copy, and its origin must be "0".
        assertEquals("0", server.getRecords("sendInvoice").get(1).get("origin"));
        assertEquals("office@example.com", server.getRecords("sendInvoice").get(1).get("email"));
    }
}
