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
import android.widget.ListView;
import android.widget.NumberPicker;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The steps the charge tests share: the dialog shown under a tag, a tap on a list row. */
public abstract class ChargeHost extends AppHost {

    protected static DialogFragment dialog(String tag) {
        DialogFragment shown = (DialogFragment) app().getCurrentActivity().getFragmentManager().findFragmentByTag(tag);
        return shown != null && shown.getDialog() != null && shown.getDialog().isShowing() ? shown : null;
    }

    /** Opens the transaction types from the deal details and taps one. */
    protected void pickTransactionType(int row) throws Exception {
        click(R.id.btnPaymentType);
        waitFor(() -> dialog("TransactionTypeDialog") != null);
        tapRow(dialog("TransactionTypeDialog").getDialog().findViewById(R.id.lvTransactionType), row);
    }

    /** Taps the contacts icon of the client's name; the contacts app answers with its contact, whose number is then chosen. */
    protected void pickContact(int number) throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(ContactsApp.class, ContactsContract.AUTHORITY);
        view(R.id.etClient).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent pick = shadowOf(app().getCurrentActivity()).getNextStartedActivityForResult().intent;
        shadowOf(app().getCurrentActivity()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContactsApp.CONTACT));
        waitFor(() -> dialog("PhoneNumberListDialog") != null);
        texts(dialog("PhoneNumberListDialog").getDialog());
        tapRow(dialog("PhoneNumberListDialog").getDialog().findViewById(R.id.lvNumbers), number);
    }

    /** Turns a picker's wheel to this value, as a swipe does. */
    protected static void spin(NumberPicker picker, int value) {
        int old = picker.getValue();
        picker.setValue(value);
        if (shadowOf(picker).getOnValueChangeListener() != null) {
            shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
        }
    }

    /** The confirmation screen's texts. */
    protected static String confirmation() {
        show(app().getCurrentActivity());
        return texts(app().getCurrentActivity().getWindow().getDecorView());
    }

    /** The browser's part: fetches the page, posts its form with these fields, returns the address the server answered. */
    protected static String postPage(String url, String fields) throws IOException {
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher action = Pattern.compile("<form method='post' action='([^']+)'>").matcher(html);
        assertTrue(html, action.find());
        HttpURLConnection post = (HttpURLConnection) new URL(new URL(url), action.group(1)).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.getOutputStream().write(fields.getBytes(StandardCharsets.UTF_8));
        return post.getHeaderField("Location");
    }

    protected static void tapRow(ListView list, int position) {
        android.view.View row = list.getAdapter().getView(position, null, list);
        if (!row.performClick()) {
            list.performItemClick(row, position, position);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
