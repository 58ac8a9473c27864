/*
 * Starts the server with data in which the account's invoice setting is replaced by the not-ready
 * value, then opens deal 503 and taps create invoice. The dialog must appear and close on OK, the
 * confirmation screen stays, and no getDetailsForDocument request may reach the server.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import il.co.calrivia.meshulam.fragments.PaymentConfirmationFragment;
import stubserver.ApiServer;

/** The account's invoice mode "meshulam_not_ready_popup": a deal's "create invoice" shows the incomplete-settings dialog and no document screen. */
public class IncompleteSettingsTest extends DealHost {

    @Test
    public void invoiceOfAnAccountWithIncompleteSettingsShowsTheSettingsDialog() throws Exception {
        logIn(ApiServer.start(0, data("\"meshulam_invoice_active\"", "\"meshulam_not_ready_popup\"")));
        openDeal("503");
        click(R.id.flCreateInvoice);
        await("IncompleteSettingsDialog");
        tap(dialog("IncompleteSettingsDialog"), R.id.flOkBtn);
        assertFalse(showing("IncompleteSettingsDialog"));
        assertTrue(current() instanceof PaymentConfirmationFragment);
        assertTrue(server.getRecords("getDetailsForDocument").isEmpty());
    }
}
