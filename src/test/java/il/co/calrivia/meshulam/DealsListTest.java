/*
 * Drives the deals screen from the side menu against a fresh ApiServer and checks what each list
 * holds. The refunds entry first reaches the transfers list. The entry is then chosen again, and
 * the test waits for the deals list's adapter object to change, which marks the reload, before
 * counting each tab. A cash charge made from the main screen must then appear when the screen is
 * reopened. Last, two tabs are tapped back to back before the transfers adapter exists.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;

import il.co.calrivia.meshulam.fragments.MainScreenFragment;
import il.co.calrivia.meshulam.fragments.PaymentsDetailsFragment;
import stubserver.ApiServer;

/**
 * The deals screen: its tabs list the server's bank transfers, refunds, charges and deals; opened again
 * after a cash income, it lists that charge too. The side menu's refunds open the transfers tab, which
 * stays on its transfers when the deals come again; a charges tab chosen before the transfers have come
 * keeps its deals.
 */
public class DealsListTest extends DealHost {

    @Test
    public void listsDealsChargesRefundsAndTransfers() throws Exception {
        logIn(ApiServer.start(0));
        menu(label(R.string.api_side_menu_refunds));
        waitFor(() -> current() instanceof PaymentsDetailsFragment);
        waitFor(() -> view(R.id.lvTransfers).isShown());
        show(app().getCurrentActivity());
        assertEquals(3, this.<ListView>view(R.id.lvTransfers).getCount());
        // The adapter instance is kept so the wait below can compare by reference and tell when
        // the second menu tap has set a new one.
        ListAdapter before = this.<ListView>view(R.id.lvDeals).getAdapter();
        menu(label(R.string.api_side_menu_refunds));
        waitFor(() -> this.<ListView>view(R.id.lvDeals).getAdapter() != before);
        // After the reload, the transfers list must still be the one shown, not the deals list.
        assertTrue(view(R.id.lvTransfers).isShown());
        assertEquals(1, tab(1).getCount());
        assertEquals(6, tab(2).getCount());
        assertEquals(7, tab(3).getCount());

        menu(label(R.string.api_side_menu_main));
        waitFor(() -> current() instanceof MainScreenFragment);
        chargeCash("75", 0);
        menu(label(R.string.api_side_menu_deals_details));
        waitFor(() -> current() instanceof PaymentsDetailsFragment);
        ListView deals = view(R.id.lvDeals);
        // Eight rows, one more than the seven counted on tab 3 earlier; the extra row comes from
        // the cash charge of 75 just made.
        assertEquals(8, deals.getCount());
        show(app().getCurrentActivity());
        assertTrue(texts(deals).contains("Noa Cohen | ₪75.00"));

        ViewGroup tabs = (ViewGroup) this.<TabLayout>view(R.id.tabLayout).getChildAt(0);
        // Tab 0 and then tab 2 are tapped with no wait between them, so tab 2 is chosen before the
        // transfers arrive. The wait then lets the transfers adapter appear, and the deals list
        // must still be the one shown.
        tabs.getChildAt(0).performClick();
        tabs.getChildAt(2).performClick();
        waitFor(() -> this.<ListView>view(R.id.lvTransfers).getAdapter() != null);
        assertTrue(deals.isShown());
    }

    /** Taps a deals tab and returns its list. */
    private ListView tab(int position) throws Exception {
        ((ViewGroup) this.<TabLayout>view(R.id.tabLayout).getChildAt(0)).getChildAt(position).performClick();
        // The list is looked up after the click and awaited until shown, and show renders the
        // activity before the caller counts its rows.
        ListView list = view(R.id.lvDeals);
        waitFor(() -> list.isShown());
        show(app().getCurrentActivity());
        return list;
    }

    /**
     * Resolves a string resource through the app, so menu entries are matched by their label in
     * the app's resources rather than by a fixed text.
     */
    private static String label(int id) {
        return app().getString(id);
    }
}
