/*
 * Runs a cheque deal across two screens. The first cheque's details are filled on
 * ChargeChequeFragment, then the rows are edited on ChequesListFragment. A row saves a field when
 * that field loses focus, so every change goes through edit, and rows are fetched again through
 * row each time. A first pay tap with sums that miss the total must leave the list in place, and
 * only after the sums are fixed, a date set and a picture captured does the second tap lead to the
 * confirmation screen.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import il.co.calrivia.meshulam.fragments.ChargeChequeFragment;
import il.co.calrivia.meshulam.fragments.ChequesListFragment;
import il.co.calrivia.meshulam.fragments.PaymentConfirmationFragment;
import stubserver.ApiServer;

/**
 * Cheques: the deal and the client; two cheques from one bank account; in the cheque list each
 * cheque's date, sum and number, a picture for the second taken and viewed in ChequeCaptureDialog;
 * sums that miss the total are refused; registerIncome; the deal on the confirmation screen.
 */
public class ChequesIncomeTest extends ChargeHost {

    @Test
    public void registersTwoCheques() throws Exception {
        logIn(ApiServer.start(0));
        deal("300", "Catering", 3);
        client();
        waitFor(() -> current() instanceof ChargeChequeFragment);
        // Selection 1 of the cheque-count spinner gives the list the second row edited below.
        this.<Spinner>view(R.id.spinnerCheques).setSelection(1);
        pickDate(view(R.id.btnChequeDate), 2026, 11, 20);
        // The bank and branch are named as they appear in the stub server's lists.
        chooseBank("בנק הפועלים", "הפועלים חיפה");
        type(R.id.etAccountNumber, "445566");
        type(R.id.etChequeNumber, "0099");
        show(app().getCurrentActivity());
        click(R.id.flPay);
        waitFor(() -> current() instanceof ChequesListFragment);
        show(app().getCurrentActivity());

        ListView cheques = view(R.id.lvChequesList);
        // One row at 250 against the 300 total must be refused by the pay tap below. The rows are
        // then set to 200 + 100 = 300.
        edit(row(cheques, 0), R.id.etChequeSum, "250");
        click(R.id.flPay);
        // The list stays current after the refused tap, so its rows are edited in place.
        show(app().getCurrentActivity());
        edit(row(cheques, 0), R.id.etChequeSum, "200");
        edit(row(cheques, 1), R.id.etChequeSum, "100");
        edit(row(cheques, 1), R.id.etChequeNumber, "0150");
        // Month 1 is zero-based, so it shows as 02 in the confirmation's date.
        pickDate(row(cheques, 1).findViewById(R.id.btnChequeDate), 2027, 1, 5);
        // Camera and storage access are granted before the capture tap, so it starts the camera
        // activity for a result.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        row(cheques, 1).findViewById(R.id.tvChequeCapture).performClick();
        Intent camera = shadowOf(app().getCurrentActivity()).getNextStartedActivityForResult().intent;
        // The result carries a file URI for a temporary photo, where the camera app would leave
        // one.
        shadowOf(app().getCurrentActivity()).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(picture()));
        shadowOf(Looper.getMainLooper()).idle();
        show(app().getCurrentActivity());
        // A second tap on the capture field, now that the row has a picture, must open
        // ChequeCaptureDialog instead of the camera.
        row(cheques, 1).findViewById(R.id.tvChequeCapture).performClick();
        waitFor(() -> dialog("ChequeCaptureDialog") != null);
        assertTrue(texts(dialog("ChequeCaptureDialog").getDialog()).contains("Cheque 2 | OK"));
        dialog("ChequeCaptureDialog").getDialog().findViewById(R.id.flConfirm).performClick();
        click(R.id.flPay);
        waitFor(() -> current() instanceof PaymentConfirmationFragment);
        String deal = confirmation();
        assertTrue(deal, deal.contains("צ'ק | Date | 05/02/27"));
        assertTrue(deal, deal.contains("Catering | Name | Dan Levi"));
        assertTrue(deal, deal.contains("View the cheques"));
    }

    /**
     * populateItems makes the list create its child views from the adapter. With the first row at
     * child 0, the child index equals the position.
     */
    private static View row(ListView list, int position) {
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    /** Types into a row's field and leaves it, as the row saves on leaving. */
    private static void edit(View row, int field, String text) {
        EditText input = row.findViewById(field);
        // Focus is taken before setText and cleared after it, so the row's focus-loss handling
        // sees the new text and saves it.
        input.requestFocus();
        input.setText(text);
        input.clearFocus();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A photo of a cheque as the camera app leaves it. */
    private static Uri picture() throws Exception {
        // Any decodable image is enough, so this is a blank 64×32 bitmap written as JPEG at
        // quality 90 to a temporary file.
        File file = File.createTempFile("cheque", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}
