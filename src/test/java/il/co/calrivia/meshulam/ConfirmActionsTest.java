package il.co.calrivia.meshulam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;

import java.util.Map;

import stubserver.ApiServer;

public class ConfirmActionsTest extends DealHost {

    @Test
    public void confirmationScreenSendsConfirmationAndInvoices() throws Exception {
        logIn(ApiServer.start(0, data("\"meshulam_invoice_active\"", "\"invoice4u_active\"")));
        chargeCash("250", 0);
        click(R.id.flSendPaymentConfirmation);
        String ask = await("SendConfirmationOrInvoiceDialog");
        assertTrue(ask, ask.contains("noa@example.com"));
        tap(dialog("SendConfirmationOrInvoiceDialog"), R.id.btnSend);
        await("SuccessDialog");
        assertEquals("noa@example.com", server.getRecords("sendCommit").get(0).get("email"));
        tap(dialog("SuccessDialog"), R.id.btnEnd);

        click(R.id.flCreateInvoice);
        String details = await("EditPaymentDialog");
        Dialog edit = dialog("EditPaymentDialog");
        tap(edit, R.id.btnEdit);
        enter(edit, R.id.etName, "Noa Cohen Ltd");
        enter(edit, R.id.etTopic, "Birthday order");
        tap(edit, R.id.btnConfirm);
        await("SuccessDialog");
        Map<String, String> sent = server.getRecords("sendInvoice").get(0);
        assertEquals("Noa Cohen Ltd", sent.get("invoice_full_name"));
        tap(dialog("SuccessDialog"), R.id.btnEnd);
        show(app().getCurrentActivity());
        assertEquals(View.VISIBLE, view(R.id.flCreateCopyInvoice).getVisibility());
        click(R.id.flCreateCopyInvoice);
        String copy = await("SendConfirmationOrInvoiceDialog");
        enter(dialog("SendConfirmationOrInvoiceDialog"), R.id.etEmail, "office@example.com");
        tap(dialog("SendConfirmationOrInvoiceDialog"), R.id.btnSend);
        await("SuccessDialog");
        Map<String, String> copied = server.getRecords("sendInvoice").get(1);
        assertEquals("office@example.com", copied.get("email"));
        assertEquals("0", copied.get("origin"));
    }
}
