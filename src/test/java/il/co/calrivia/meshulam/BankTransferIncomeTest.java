/*
 * Runs the bank-transfer income flow through ChargeHost's deal and client steps, then fills the
 * transfer details and checks the confirmation text.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;

import org.junit.Test;

import il.co.calrivia.meshulam.fragments.BankTransferFragment;
import il.co.calrivia.meshulam.fragments.PaymentConfirmationFragment;
import stubserver.ApiServer;

/** Bank transfer: the deal and the client; the date, the bank and a branch from getBankBranches picked from the filtered dropdown, the account; registerIncome; the deal. */
public class BankTransferIncomeTest extends ChargeHost {

    @Test
    public void registersBankTransfer() throws Exception {
        logIn(ApiServer.start(0));
        deal("850", "Wedding cake", 2);
        client();
        waitFor(() -> current() instanceof BankTransferFragment);
        click(R.id.flFinish);
        show(app().getCurrentActivity());
        pickDate(view(R.id.btnChequeDate), 2026, 11, 10);
        choose(view(R.id.tvNameOrBankAccount), "בנק לאומי");
        AutoCompleteTextView branch = view(R.id.tvBranch);
        // The branch adapter is not there at once after the bank is chosen, so the test waits for
        // it before typing.
        waitFor(() -> branch.getAdapter() != null);
        // Part of the name filters the dropdown to one branch, the second of the bank's list
        type(R.id.tvBranch, "לאומי ח");
        // Adapter filtering finishes asynchronously, so the count is polled until the typed text
        // has narrowed the list to one entry.
        waitFor(() -> branch.getAdapter().getCount() == 1);
        choose(branch, "לאומי חיפה");
        type(R.id.etAccountNumber, "778899");
        show(app().getCurrentActivity());
        click(R.id.flFinish);
        waitFor(() -> current() instanceof PaymentConfirmationFragment);
        String deal = confirmation();
        // Checks the method name with the picked date, the deal's description with the client's
        // name, and the summary line of bank code, branch and account number.
        assertTrue(deal, deal.contains("העברה בנקאית | Date | 10/12/26"));
        assertTrue(deal, deal.contains("Wedding cake | Name | Dan Levi"));
        assertTrue(deal, deal.contains("Bank 10, branch 902, account 778899"));
    }
}
