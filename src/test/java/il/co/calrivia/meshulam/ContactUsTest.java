/*
 * Checks the contact-us screen. The call button must start a dial intent. Sends are refused in a
 * fixed order of checks: empty fields first, then the phone, then the e-mail. The server must
 * record nothing for any refused send, and exactly the typed fields once the form is valid.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import il.co.calrivia.meshulam.fragments.ContactUsFragment;
import stubserver.ApiServer;

/** Contact us: the call button dials the service number; an empty or bad field shows its error and sends nothing; a full form is sent. */
public class ContactUsTest extends AppHost {

    @Test
    public void callsAndSendsTheContactForm() throws Exception {
        logIn(ApiServer.start(0));
        menu("Contact us");
        waitFor(() -> current() instanceof ContactUsFragment);
        show(app().getCurrentActivity());

        click(R.id.btnCall);
        // The dial intent is taken from the app's list of started activities, and it is never run.
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:03-7654321", dial.getDataString());

        type(R.id.etName, "Dana Levi");
        click(R.id.btnSend);
        // Only the name is filled, so the fill-in error comes before any format check.
        assertEquals("Please fill in all the fields", text(R.id.tvErrorFields));
        type(R.id.etEmail, "dana@bakery.co.il");
        type(R.id.etPhone, "05012");
        type(R.id.etMessage, "Please call me about the advance payment");
        click(R.id.btnSend);
        // Every field is filled and the e-mail is valid, so the five-digit phone is the only thing
        // refused.
        assertEquals("Invalid phone number", text(R.id.tvErrorFields));
        type(R.id.etPhone, "0501234567");
        // With the phone fixed, an e-mail with no dot after the @ is refused.
        type(R.id.etEmail, "dana@bakery");
        click(R.id.btnSend);
        assertEquals("Invalid email address", text(R.id.tvErrorFields));
        // None of the three refused sends reached the server.
        assertTrue(server.getRecords("sendContact").isEmpty());

        type(R.id.etEmail, "dana@bakery.co.il");
        click(R.id.btnSend);
        // The success dialog is found as the latest dialog shown, not by tag.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Your message was sent"));
        Map<String, String> sent = server.getRecords("sendContact").get(0);
        assertEquals("Dana Levi", sent.get("full_name"));
        assertEquals("0501234567", sent.get("phone"));
        assertEquals("dana@bakery.co.il", sent.get("email"));
        assertEquals("Please call me about the advance payment", sent.get("message"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnEnd).performClick();
        // Waits until closing the dialog has been handled before the screen is shown again.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        show(app().getCurrentActivity());
    }
}
