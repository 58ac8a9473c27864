/*
 * Makes a cash charge of 250 and turns it into a tax invoice, checking the preview and then the
 * numbering, sending and sharing steps. The preview is checked by the first bytes of the PDF
 * passed in the preview fragment's arguments. The test then goes back, picks the document type by
 * its spinner label and creates the document. Each dialog is awaited by name and its text checked
 * before its OK is tapped, so numbering, send options and send confirmation must come in that
 * order.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import il.co.calrivia.meshulam.fragments.CreatingDocumentFragment;
import il.co.calrivia.meshulam.fragments.PaymentConfirmationFragment;
import il.co.calrivia.meshulam.fragments.PreviewFragment;
import stubserver.ApiServer;

public class DocumentsTest extends DealHost {

    @Test
    public void invoiceIsPreviewedThenNumberedAndSentByEmail() throws Exception {
        logIn(ApiServer.start(0));
        chargeCash("250", 0);
        click(R.id.flCreateInvoice);
        waitFor(() -> current() instanceof CreatingDocumentFragment);
        show(app().getCurrentActivity());
        click(R.id.flDate);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(R.id.etDocumentSubject, "Birthday order");
        click(R.id.flPreview);
        waitFor(() -> current() instanceof PreviewFragment);
        byte[] pdf = current().getArguments().getByteArray("base_64");
        // Only the first five bytes are decoded, and a PDF starts with the "%PDF" header.
        assertTrue(new String(pdf, 0, 5, "US-ASCII").startsWith("%PDF"));
        click(R.id.llBack);
        waitFor(() -> current() instanceof CreatingDocumentFragment);

        Spinner types = view(R.id.documentTypeSpinner);
        // Selects by the item's label. There is no break, so if a label repeats, the last match
        // stays selected.
        for (int i = 0; i < types.getCount(); i++) {
            if (types.getItemAtPosition(i).equals("חשבונית מס")) types.setSelection(i);
        }
        click(R.id.flCreateDocument);
        String numbering = await("DocumentNumberingDialog");
        assertTrue(numbering, numbering.contains("30001"));
        tap(dialog("DocumentNumberingDialog"), R.id.flOkBtn);
        String options = await("SendOptionsDialog");
        assertTrue(options, options.contains("Create חשבונית מס"));
        // The mail option is ticked before OK, so the confirmation must name the email address and
        // not the phone number.
        tap(dialog("SendOptionsDialog"), R.id.cbSendMail);
        tap(dialog("SendOptionsDialog"), R.id.flOkBtn);
        String sent = await("SendConfirmationDialog");
        assertTrue(sent, sent.contains("30001") && sent.contains("noa@example.com") && !sent.contains("0521234567"));
        tap(dialog("SendConfirmationDialog"), R.id.flOkBtn);
        waitFor(() -> current() instanceof PaymentConfirmationFragment);
        waitFor(() -> view(R.id.flCreateCopyInvoice).getVisibility() == View.VISIBLE);
        show(app().getCurrentActivity());
        click(R.id.flCreateCopyInvoice);
        // The copy button starts a chooser. The real share intent is nested in its EXTRA_INTENT,
        // and the link is that intent's EXTRA_TEXT, which must point under the server's documents
        // path.
        Intent share = shadowOf(app().getCurrentActivity()).getNextStartedActivity();
        String link = share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.contains(server.getBaseUrl() + "documents/"));
    }
}
