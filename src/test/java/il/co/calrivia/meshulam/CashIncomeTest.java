/*
 * Registers a cash deal, row 1 of the transaction types, with a chosen receiving date and a client
 * typed in by hand, and checks the confirmation screen.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import il.co.calrivia.meshulam.fragments.PaymentConfirmationFragment;
import stubserver.ApiServer;

/** Cash: the deal with its receiving date and the client; registerIncome; the deal on the confirmation screen. */
public class CashIncomeTest extends ChargeHost {

    @Test
    public void registersCashIncome() throws Exception {
        logIn(ApiServer.start(0));
        deal("120", "Bread tray", 1);
        // The date picker's month is zero-based, so 11 here shows as 12 in the dd/MM/yy text
        // checked below.
        pickDate(view(R.id.btnReceivingPaymentDate), 2026, 11, 1);
        client();
        waitFor(() -> current() instanceof PaymentConfirmationFragment);
        String deal = confirmation();
        assertTrue(deal, deal.contains("מזומן | Date | 01/12/26"));
        assertTrue(deal, deal.contains("Bread tray | Name | Dan Levi | Phone | 0525550123 | Email | dan@example.com"));
    }
}
