/*
 * Steps for tests that work on a saved deal: chargeCash makes one through the screens, openDeal
 * finds one in the deals list, and data starts the stub server on altered data. Unlike
 * ChargeHost's dialog, dialog here returns the Dialog itself and fails the test when it is
 * missing. showing is the non-failing check to poll with, and await combines the two.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;

import il.co.calrivia.meshulam.fragments.ChargeDealDetailsFragment;
import il.co.calrivia.meshulam.fragments.ClientDetailsFragment;
import il.co.calrivia.meshulam.fragments.PaymentConfirmationFragment;
import il.co.calrivia.meshulam.fragments.PaymentsDetailsFragment;
import il.co.calrivia.meshulam.model.PaymentItem;

/** Logs in and charges a client in cash as the user does, up to the deal's confirmation screen; finds the app's dialogs by tag. */
public abstract class DealHost extends AppHost {

    /** From the main screen: a cash income of the sum received the given number of days ago. */
    protected void chargeCash(String sum, int daysAgo) throws Exception {
        click(R.id.tvChargeClient);
        waitFor(() -> current() instanceof ChargeDealDetailsFragment);
        type(R.id.etPrice, sum);
        type(R.id.etDescription, "Birthday cake");
        click(R.id.btnPaymentType);
        // The dialog is read right after the tap with no wait, so it must already be added by
        // then.
        ListView types = dialog("TransactionTypeDialog").findViewById(R.id.lvTransactionType);
        // Row 1 is cash, as in the cash test.
        types.getAdapter().getView(1, null, types).performClick();
        // With daysAgo 0, the receiving date is left as the screen sets it.
        if (daysAgo > 0) {
            click(R.id.btnReceivingPaymentDate);
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // Calendar.add rolls back across month and year, so daysAgo 3 on the 2nd of a month
            // lands on a day of the month before.
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, -daysAgo);
            // Calendar.MONTH is already zero-based, which matches updateDate.
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        click(R.id.flContinue);
        waitFor(() -> current() instanceof ClientDetailsFragment);
        type(R.id.etClient, "Noa Cohen");
        type(R.id.etTelephone, "0521234567");
        type(R.id.etEmail, "noa@example.com");
        click(R.id.flContinue);
        waitFor(() -> current() instanceof PaymentConfirmationFragment);
        show(app().getCurrentActivity());
    }

    /** From the main screen: the deals list's charges tab, then the deal with this id. */
    protected void openDeal(String id) throws Exception {
        click(R.id.tvDealsDetails);
        waitFor(() -> current() instanceof PaymentsDetailsFragment);
        ((ViewGroup) this.<TabLayout>view(R.id.tabLayout).getChildAt(0)).getChildAt(2).performClick();
        ListView deals = view(R.id.lvDeals);
        // Every row with this payment id is clicked, and performItemClick accepts a null view.
        for (int i = 0; i < deals.getAdapter().getCount(); i++) {
            if (((PaymentItem) deals.getAdapter().getItem(i)).getPaymentId().equals(id)) deals.performItemClick(null, i, i);
        }
        waitFor(() -> current() instanceof PaymentConfirmationFragment);
        show(app().getCurrentActivity());
    }

    /** A copy of stubs/server/data.json with each given text replaced by the one after it. */
    protected static Path data(String... replacements) throws Exception {
        // The path is resolved against the working directory.
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8");
        // Arguments come in pairs of old then new text, and an odd count throws at the last index.
        // Each pair replaces every occurrence in the text left by the pairs before it.
        for (int i = 0; i < replacements.length; i += 2) {
            json = json.replace(replacements[i], replacements[i + 1]);
        }
        // Each call writes a new temporary file, so the shared data file is left unchanged.
        Path data = Files.createTempFile("data", ".json");
        Files.write(data, json.getBytes("UTF-8"));
        return data;
    }

    /** The shown dialog of the app's DialogFragment with this tag (its class name). */
    protected static Dialog dialog(String tag) {
        DialogFragment fragment = (DialogFragment) app().getCurrentActivity().getFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, fragment);
        assertNotNull("no dialog " + tag, fragment.getDialog());
        return fragment.getDialog();
    }

    /**
     * Returns false rather than failing when the fragment or its dialog is missing or hidden, so
     * waitFor can poll it.
     */
    protected boolean showing(String tag) {
        DialogFragment fragment = (DialogFragment) app().getCurrentActivity().getFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing();
    }

    /** Waits for the dialog, prints its texts and returns them. */
    protected String await(String tag) throws Exception {
        waitFor(() -> showing(tag));
        return texts(dialog(tag));
    }

    /**
     * Fails when the dialog has no view with this id, and idles the looper so the click's effects
     * are applied before returning.
     */
    protected static void tap(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void enter(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
