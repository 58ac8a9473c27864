/*
 * Opens each side-menu entry in turn and waits for its fragment. Two entries are found by their
 * Hebrew labels, and two different entries both lead to PaymentsDetailsFragment.
 */
package il.co.calrivia.meshulam;

import org.junit.Test;

import il.co.calrivia.meshulam.fragments.BankAccountFragment;
import il.co.calrivia.meshulam.fragments.ContactUsFragment;
import il.co.calrivia.meshulam.fragments.ContentPageFragment;
import il.co.calrivia.meshulam.fragments.FaqFragment;
import il.co.calrivia.meshulam.fragments.MainScreenFragment;
import il.co.calrivia.meshulam.fragments.PaymentRequestsFragment;
import il.co.calrivia.meshulam.fragments.PaymentsDetailsFragment;
import il.co.calrivia.meshulam.fragments.PersonalDetailsFragment;
import stubserver.ApiServer;

/** The side menu: each entry opens its screen. */
public class SideMenuTest extends AppHost {

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        logIn(ApiServer.start(0));
        open("Deal details", PaymentsDetailsFragment.class);
        open("Personal details", PersonalDetailsFragment.class);
        // Refunds opens the same fragment class as Deal details, which is why open() also requires
        // a new fragment object.
        open("Refunds", PaymentsDetailsFragment.class);
        open("Bank account details", BankAccountFragment.class);
        open("Contact us", ContactUsFragment.class);
        open("שאלות נפוצות", FaqFragment.class);
        open("מדיניות פרטיות", ContentPageFragment.class);
        open("Payment requests status", PaymentRequestsFragment.class);
        // Main screen comes last and returns to where the test began.
        open("Main screen", MainScreenFragment.class);
    }

    /**
     * Waits until the current fragment is a different object from the one before and is an
     * instance of screen, so reopening the screen already shown would not satisfy the wait.
     */
    private void open(String entry, Class<?> screen) throws Exception {
        Object before = current();
        menu(entry);
        waitFor(() -> current() != before && screen.isInstance(current()));
        show(app().getCurrentActivity());
    }
}
