/*
 * End-to-end test of editing the bank account. It logs in, opens the bank screen from the side
 * menu, fills the edit form including a picture returned for the camera intent, and sends it. It
 * then checks both what the server recorded and the status shown once the confirmation dialog is
 * closed.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import il.co.calrivia.meshulam.fragments.BankAccountFragment;
import il.co.calrivia.meshulam.fragments.EditAccountSettingsFragment;
import stubserver.ApiServer;

/** Bank account from the account; edited with a bank from the list, its branch and a cheque picture; the request is sent. */
public class BankAccountTest extends AppHost {

    @Test
    public void sendsNewBankAccountWithChequePicture() throws Exception {
        logIn(ApiServer.start(0));
        menu("Bank account details");
        waitFor(() -> current() instanceof BankAccountFragment);
        show(app().getCurrentActivity());
        // The account number shown comes from the server's account data, proving the screen loaded
        // before editing starts.
        assertEquals("345678", text(R.id.tvAccountNumber));
        click(R.id.btnEdit);
        waitFor(() -> current() instanceof EditAccountSettingsFragment);
        show(app().getCurrentActivity());

        AutoCompleteTextView bank = view(R.id.tvBankNumber);
        // Focusing the field opens its dropdown; the list behind it is reached through the private
        // mPopup field.
        bank.requestFocus();
        ListView banks = ReflectionHelpers.<ListPopupWindow>getField(bank, "mPopup").getListView();
        for (int i = 0; i < banks.getCount(); i++) {
            // Matches an entry whose text begins with the code and a space, so a code such as 100
            // is not picked by mistake.
            if (banks.getItemAtPosition(i).toString().startsWith("10 ")) {
                banks.performItemClick(banks.getAdapter().getView(i, null, banks), i, i);
            }
        }
        type(R.id.tvBranchNumber, "800");
        type(R.id.tvAccountNumber, "998877");
        type(R.id.tvAccountName, "Dana Levi");

        // Granted before the click so the test does not depend on answering a permission prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(R.id.ibCamera);
        // The intent the screen started for a result is kept so the very same intent can be
        // answered below.
        Intent pick = shadowOf(app().getCurrentActivity()).getNextStartedActivityForResult().intent;
        File picture = File.createTempFile("cheque", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A small 40x20 PNG is written to a temp file so the returned Uri points at a real
            // picture the app can decode.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(app().getCurrentActivity()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The picture's Base64 text is made off the main thread, as on a device
        waitFor(() -> ReflectionHelpers.getField(current(), "checkImageData") != null);
        show(app().getCurrentActivity());
        click(R.id.btnSend);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        texts(ShadowDialog.getLatestDialog());
        // The first updateData call recorded by the server holds the form fields; the bank is sent
        // as its code alone, without the name shown in the list.
        Map<String, String> sent = server.getRecords("updateData").get(0);
        assertEquals("10", sent.get("bank_num"));
        assertEquals("800", sent.get("bank_branch_id"));
        // Only checks that picture text was sent, not its content.
        assertTrue(sent.get("cheque_img").length() > 0);
        // Closing the dialog leads back to the bank screen, whose status now shows the request as
        // sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnEnd).performClick();
        waitFor(() -> current() instanceof BankAccountFragment);
        show(app().getCurrentActivity());
        assertEquals(app().getString(R.string.api_bank_settings_request_sent), text(R.id.tvStatus));
    }
}
