/*
 * Shared steps for the charge tests, built on AppHost's view, click, type and waitFor. Each step
 * acts on the current activity and ends either by letting queued main-looper work run or by
 * waiting for the screen it leads to, so the next step finds the views it expects. deal then
 * client take the user from the main screen past the client details. Dialogs are looked up by tag
 * in the activity's fragment manager and count only while showing. postPage and spin stand in for
 * a browser's form post and a swipe on a wheel.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.app.DatePickerDialog;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.NumberPicker;
import android.widget.Spinner;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import il.co.calrivia.meshulam.fragments.ChargeDealDetailsFragment;
import il.co.calrivia.meshulam.fragments.ClientDetailsFragment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The steps the charge tests share: the dialog shown under a tag, a tap on a list row. */
public abstract class ChargeHost extends AppHost {

    /**
     * Returns null instead of failing when no fragment has the tag, when it has no dialog yet, or
     * when its dialog is not showing. This lets callers poll it inside waitFor, both to wait for a
     * dialog and to wait for it to go away.
     */
    protected static DialogFragment dialog(String tag) {
        DialogFragment shown = (DialogFragment) app().getCurrentActivity().getFragmentManager().findFragmentByTag(tag);
        return shown != null && shown.getDialog() != null && shown.getDialog().isShowing() ? shown : null;
    }

    /** From the main screen: the deal details with this transaction type. */
    protected void deal(String sum, String description, int type) throws Exception {
        click(R.id.tvChargeClient);
        waitFor(() -> current() instanceof ChargeDealDetailsFragment);
        type(R.id.etPrice, sum);
        type(R.id.etDescription, description);
        // type is a row of the transaction-type list, and the tests pass 0 for card, 1 for cash
        // and 3 for cheques.
        pickTransactionType(type);
    }

    /** Continues from the deal details and types the client in by hand. */
    protected void client() throws Exception {
        show(app().getCurrentActivity());
        click(R.id.flContinue);
        waitFor(() -> current() instanceof ClientDetailsFragment);
        type(R.id.etClient, "Dan Levi");
        // Row 1 of this spinner is the prefix that, together with the seven digits typed next,
        // forms the phone number the cash test expects on the confirmation screen.
        this.<Spinner>view(R.id.spinner).setSelection(1);
        type(R.id.etTelephone, "5550123");
        type(R.id.etEmail, "dan@example.com");
        show(app().getCurrentActivity());
        click(R.id.flContinue);
    }

    /** Taps a date button and sets that day in the date picker it opens. */
    protected static void pickDate(android.view.View button, int year, int month, int day) {
        button.performClick();
        // The latest dialog is the picker the tap just opened, and the cast fails the test if the
        // button opened something else.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, 0 to 11.
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted to the main looper, so the chosen date is
        // applied before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the field's dropdown that starts with this text, as the dropdown does: its text, then the listener. */
    protected static void choose(AutoCompleteTextView field, String start) {
        // The dropdown popup is never shown, so each row is built straight from the adapter, with
        // a null convertView to get a fresh view.
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            TextView row = (TextView) field.getAdapter().getView(i, null, (ViewGroup) field.getParent());
            if (row.getText().toString().startsWith(start)) {
                field.setText(row.getText());
                // The listener gets a null parent, and the position doubles as the row id.
                field.getOnItemClickListener().onItemClick(null, row, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // If no row starts with the text, the test fails and names the missing text.
        throw new AssertionError("no " + start);
    }

    /** The bank from its dropdown, then its branch once getBankBranches has answered. */
    protected void chooseBank(String bank, String branch) throws Exception {
        choose(view(R.id.tvNameOrBankAccount), bank);
        waitFor(() -> this.<AutoCompleteTextView>view(R.id.tvBranch).getAdapter() != null);
        choose(view(R.id.tvBranch), branch);
    }

    /** Opens the transaction types from the deal details and taps one. */
    protected void pickTransactionType(int row) throws Exception {
        // Asserting the button is shown first makes a wrong screen fail here with a clear check.
        assertTrue(view(R.id.btnPaymentType).isShown());
        click(R.id.btnPaymentType);
        waitFor(() -> dialog("TransactionTypeDialog") != null);
        tapRow(dialog("TransactionTypeDialog").getDialog().findViewById(R.id.lvTransactionType), row);
    }

    /** Taps the contacts icon of the client's name; the contacts app answers with its contact, whose number is then chosen. */
    protected void pickContact(int number) throws Exception {
        // The permission is granted and ContactsApp registered under the contacts authority before
        // the tap. The lookups that follow the picker's result then get ContactsApp's rows.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(ContactsApp.class, ContactsContract.AUTHORITY);
        // Only an ACTION_UP at (5,5) is dispatched, and the next line expects it to have started
        // the contact picker for a result.
        view(R.id.etClient).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent pick = shadowOf(app().getCurrentActivity()).getNextStartedActivityForResult().intent;
        // The picker answers with ContactsApp.CONTACT, the contact with a name, two numbers and
        // one e-mail.
        shadowOf(app().getCurrentActivity()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContactsApp.CONTACT));
        waitFor(() -> dialog("PhoneNumberListDialog") != null);
        texts(dialog("PhoneNumberListDialog").getDialog());
        // number is the row in the phone-number dialog, with 0 for the first.
        tapRow(dialog("PhoneNumberListDialog").getDialog().findViewById(R.id.lvNumbers), number);
    }

    /** Turns a picker's wheel to this value, as a swipe does. */
    protected static void spin(NumberPicker picker, int value) {
        // setValue does not call the change listener, so the old value is kept to report the same
        // old/new pair a swipe would.
        int old = picker.getValue();
        picker.setValue(value);
        // A picker without a listener is only set.
        if (shadowOf(picker).getOnValueChangeListener() != null) {
            shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
        }
    }

    /** The confirmation screen's texts. */
    protected static String confirmation() {
        show(app().getCurrentActivity());
        // Reads the texts of the activity's whole window, not just the current fragment.
        return texts(app().getCurrentActivity().getWindow().getDecorView());
    }

    /** The browser's part: fetches the page, posts its form with these fields, returns the address the server answered. */
    protected static String postPage(String url, String fields) throws IOException {
        String html;
        // A plain GET of the payment page, as the WebView would do.
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Matches only a form written exactly this way, with single quotes and method before
        // action, and the assertion prints the page when none is found.
        Matcher action = Pattern.compile("<form method='post' action='([^']+)'>").matcher(html);
        assertTrue(html, action.find());
        // The action is resolved against the page's URL, so a relative action such as /pay stays
        // on the page's host.
        HttpURLConnection post = (HttpURLConnection) new URL(new URL(url), action.group(1)).openConnection();
        // Redirects are not followed, so the answer's Location header, the address the page would
        // go to next, can be returned. It is null if the server does not redirect.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        // The fields are written as the raw body and must already be form-encoded. Reading the
        // header below sends the request.
        post.getOutputStream().write(fields.getBytes(StandardCharsets.UTF_8));
        return post.getHeaderField("Location");
    }

    /**
     * Builds the row from the adapter and clicks it. A row without its own click handler falls
     * back to performItemClick, which calls the list's item listener with the position as id. The
     * looper is then idled so the tap's effects are applied.
     */
    protected static void tapRow(ListView list, int position) {
        android.view.View row = list.getAdapter().getView(position, null, list);
        if (!row.performClick()) {
            list.performItemClick(row, position, position);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
