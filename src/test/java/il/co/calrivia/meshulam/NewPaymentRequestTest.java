package il.co.calrivia.meshulam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import il.co.calrivia.meshulam.fragments.MainScreenFragment;
import il.co.calrivia.meshulam.fragments.PaymentRequestsFragment;
import il.co.calrivia.meshulam.fragments.PaymentRequirementFragment;
import il.co.calrivia.meshulam.fragments.SendingPaymentRequirementFragment;
import stubserver.ApiServer;

public class NewPaymentRequestTest extends ChargeHost {

    @Test
    public void sendsAPaymentRequestBySmsToAPickedContact() throws Exception {
        logIn(ApiServer.start(0));
        click(R.id.tvPaymentRequirement);
        waitFor(() -> current() instanceof PaymentRequirementFragment);
        assertTrue(((TextView) view(R.id.tvStatus)).getText().toString().contains("12 of 100"));
        click(R.id.flSend);
        assertEquals("Please fill in all the fields", ((TextView) view(R.id.tvErrorFields)).getText().toString());

        click(R.id.llPlus);
        Dialog patterns = ShadowDialog.getLatestDialog();
        texts(patterns);
        ListView list = patterns.findViewById(R.id.lvTextPatterns);
        list.getAdapter().getView(0, null, list).findViewById(R.id.flSelectPattern).performClick();
        type(R.id.etPrice, "150");
        click(R.id.btnDealType);
        Dialog dealType = ShadowDialog.getLatestDialog();
        dealType.findViewById(R.id.btnSave).performClick();

        pickContact(0);
        show(app().getCurrentActivity());
        click(R.id.flSend);
        waitFor(() -> current() instanceof SendingPaymentRequirementFragment);
        show(app().getCurrentActivity());

        ViewGroup modes = view(R.id.llSendingModeLayout);
        modes.getChildAt(modes.getChildCount() - 1).performClick();
        type(R.id.etMessage, "Your cake order");
        Dialog numbers = ShadowDialog.getLatestDialog();
        click(R.id.flSend);
        waitFor(() -> ShadowDialog.getLatestDialog() != numbers);
        Dialog sent = ShadowDialog.getLatestDialog();
        assertTrue(texts(sent).contains("The payment request was sent"));
        Map<String, String> request = server.getRecords("requestPaymentFar").get(0);
        assertEquals(((TextView) view(R.id.etPhone)).getText().toString(), request.get("phone"));
        assertEquals("עוגת יום הולדת", request.get("description"));

        sent.findViewById(R.id.btnEnd).performClick();
        waitFor(() -> current() instanceof MainScreenFragment);
        click(R.id.tvPaymentRequirement);
        waitFor(() -> current() instanceof PaymentRequirementFragment);
        assertTrue(((TextView) view(R.id.tvStatus)).getText().toString().contains("13 of 100"));
        type(R.id.etDescription, "Chocolate birthday cake, three layers, with berries and cream, and a name on top");
        assertEquals(80, text(R.id.etDescription).length()); // the SMS message's limit was 70
        menu("Payment requests status");
        waitFor(() -> current() instanceof PaymentRequestsFragment);
        ((ViewGroup) ((ViewGroup) view(R.id.tabLayout)).getChildAt(0)).getChildAt(1).performClick();
        waitFor(() -> ((ListView) view(R.id.lvList)).getChildCount() > 0);
        show(app().getCurrentActivity());
        assertEquals("Noa Cohen", ((TextView) view(R.id.tvFullName)).getText().toString());
    }
}
