/*
 * Opens the deals screen and exports them by e-mail. The request's action_type is checked once the
 * e-mail dialog appears. Confirming it leads to the success dialog, and the test waits for that
 * dialog's fragment to be removed after it is closed.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;

import org.junit.Test;

import il.co.calrivia.meshulam.fragments.PaymentsDetailsFragment;
import stubserver.ApiServer;

/** Excel export from the deals screen: getUserDeals with action_type 2, the e-mail dialog, then the success dialog. */
public class DealsExcelTest extends AppHost {

    @Test
    public void exportsDealsToExcelByEmail() throws Exception {
        logIn(ApiServer.start(0));
        click(R.id.tvDealsDetails);
        waitFor(() -> current() instanceof PaymentsDetailsFragment);
        click(R.id.flExcel);
        waitFor(() -> dialog("SendViaExcelDialog") != null);
        // The first recorded getUserDeals request must carry action_type 2.
        assertEquals("2", server.getRecords("getUserDeals").get(0).get("action_type"));
        assertTrue(texts(dialog("SendViaExcelDialog").getDialog()).contains("email"));
        dialog("SendViaExcelDialog").getDialog().findViewById(R.id.btnOk).performClick();
        waitFor(() -> dialog("SuccessDialog") != null);
        assertTrue(texts(dialog("SuccessDialog").getDialog()).contains("was sent"));
        dialog("SuccessDialog").getDialog().findViewById(R.id.btnEnd).performClick();
        // This dialog helper returns the fragment whether or not it is showing, so waiting for
        // null waits until the fragment is removed, not just hidden.
        waitFor(() -> dialog("SuccessDialog") == null);
        show(app().getCurrentActivity());
    }

    /**
     * Returns the fragment or null and does not check that its dialog is showing.
     */
    private static DialogFragment dialog(String tag) {
        return (DialogFragment) app().getCurrentActivity().getFragmentManager().findFragmentByTag(tag);
    }
}
