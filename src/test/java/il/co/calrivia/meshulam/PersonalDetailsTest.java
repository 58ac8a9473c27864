/*
 * Drives the personal-details screen against a local stub API server. It logs in, opens the screen
 * from the side menu and checks the account e-mail, then runs two edit-and-save rounds whose
 * values must appear on the read-only screen. Each step waits for the expected fragment before it
 * reads or types into that fragment's views.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import il.co.calrivia.meshulam.fragments.EditPersonalDetailsFragment;
import il.co.calrivia.meshulam.fragments.PersonalDetailsFragment;
import stubserver.ApiServer;

/** Personal details from the account; a phone edited alone, then e-mail and address, are saved and shown. */
public class PersonalDetailsTest extends AppHost {

    @Test
    public void editsAndShowsPersonalDetails() throws Exception {
        logIn(ApiServer.start(0));
        menu("Personal details");
        waitFor(() -> current() instanceof PersonalDetailsFragment);
        show(app().getCurrentActivity());
        assertEquals("dana@bakery.co.il", text(R.id.tvEmail));
        click(R.id.btnEdit);
        waitFor(() -> current() instanceof EditPersonalDetailsFragment);
        show(app().getCurrentActivity());
        // Only the phone changes in the first round, so saving must work while the other fields
        // keep the values they were loaded with.
        type(R.id.tvPhoneNumber, "0527654321");
        click(R.id.btnSave);
        waitFor(() -> current() instanceof PersonalDetailsFragment);
        assertEquals("0527654321", text(R.id.tvPhoneNumber));
        click(R.id.btnEdit);
        waitFor(() -> current() instanceof EditPersonalDetailsFragment);
        // The second round reopens the form after a save and changes two other fields at once;
        // both are read back once the details screen returns.
        type(R.id.etEmail, "orders@bakery.co.il");
        type(R.id.tvAddress, "Herzl 12, Haifa");
        click(R.id.btnSave);
        waitFor(() -> current() instanceof PersonalDetailsFragment);
        show(app().getCurrentActivity());
        assertEquals("orders@bakery.co.il", text(R.id.tvEmail));
        assertEquals("Herzl 12, Haifa", text(R.id.tvAddress));
    }
}
