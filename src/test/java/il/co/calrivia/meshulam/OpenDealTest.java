/*
 * Reaches the deals list from the main screen, then picks the same screen in the side menu and
 * waits for the deals list's adapter object to be replaced, which marks the reload. Only then is
 * the third row clicked. The confirmation screen's joined texts must hold that deal's date,
 * reference number, description and name in that order.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;

import il.co.calrivia.meshulam.fragments.PaymentConfirmationFragment;
import il.co.calrivia.meshulam.fragments.PaymentsDetailsFragment;
import stubserver.ApiServer;

/**
 * A tap on a deals-list row, after the side menu has opened the shown deals screen again, loads
 * getTransactionPage and opens that deal's confirmation screen.
 */
public class OpenDealTest extends AppHost {

    @Test
    public void tappedDealOpensItsConfirmation() throws Exception {
        logIn(ApiServer.start(0));
        click(R.id.tvDealsDetails);
        waitFor(() -> current() instanceof PaymentsDetailsFragment);
        ListView deals = view(R.id.lvDeals);
        ListAdapter before = deals.getAdapter();
        menu(app().getString(R.string.api_side_menu_deals_details));
        waitFor(() -> deals.getAdapter() != before);
        // The click passes the third row's view, position 2 and id 2. getChildAt returns null if
        // fewer than three rows are laid out.
        deals.performItemClick(deals.getChildAt(2), 2, 2);
        waitFor(() -> current() instanceof PaymentConfirmationFragment);
        show(app().getCurrentActivity());
        String shown = texts(app().getCurrentActivity().getWindow().getDecorView());
        assertTrue(shown, shown.contains("01/12/26 | Reference number | 0856789 | For | קייטרינג לבר מצווה | Name | רונית אברהם"));
    }
}
