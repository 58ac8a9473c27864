/*
 * Checks the main screen's credit bars and the advance-payment flow after login. At least one
 * credit row must exist, and the first row's graph view must have a positive layout height. The
 * amount field is focused before typing, and after the button is tapped it must show the amount
 * with grouping. The dialog with the transferred-to-account text must follow.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import il.co.calrivia.meshulam.fragments.AdvancedPaymentFragment;
import stubserver.ApiServer;

/** Main screen: a bar for each credit the account expects; an advance payment of an amount ends in the success dialog. */
public class MainScreenTest extends AppHost {

    @Test
    public void showsCreditsAndGetsAnAdvancePayment() throws Exception {
        logIn(ApiServer.start(0));
        show(app().getCurrentActivity());
        ViewGroup credits = view(R.id.llCredits);
        assertTrue("no credit rows", credits.getChildCount() > 0);
        ViewGroup first = (ViewGroup) credits.getChildAt(0);
        assertTrue("a credit bar of height 0", first.findViewById(R.id.vGraph).getLayoutParams().height > 0);

        click(R.id.tvChooseAmount);
        waitFor(() -> current() instanceof AdvancedPaymentFragment);
        view(R.id.etPrice).requestFocus();
        type(R.id.etPrice, "2500.5");
        click(R.id.btnGetAdvancedPayment);
        // The typed 2500.5 reads "2,500.5" once the button is tapped: a thousands separator is
        // added and the single decimal digit is kept.
        assertEquals("2,500.5", text(R.id.etPrice));
        // The wait needs both a dialog and its showing state, because a dialog created earlier may
        // still be the latest one.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(app().getString(R.string.advanced_payment_transferred_to_your_account)));
    }
}
