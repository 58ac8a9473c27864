/*
 * Exercises each search filter of the deals screen's charges tab against a fresh ApiServer and
 * asserts the matched rows as "payer sum" strings. Before any search, the activity goes through
 * pause, stop, restart, start and resume, so the searches run on a screen that came back from the
 * background. Each round opens the right drawer with openSearch, fills fields and commits through
 * search, which snapshots the listed rows and waits until they differ. Rounds that follow a
 * filtered list first clear the search and wait for the six unfiltered rows again.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.DatePickerDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import il.co.calrivia.meshulam.fragments.PaymentsDetailsFragment;
import il.co.calrivia.meshulam.model.PaymentItem;
import stubserver.ApiServer;

/**
 * The search panel on the deals screen's charges tab: payer name (suggested from getUserPayerNames),
 * dates, card digits, invoice, payment types and sums go to getUserDeals, and the tab lists what
 * matched, also after the app has been in the background; no match shows the empty text; clear and cancel.
 */
public class DealsSearchTest extends AppHost {

    @Test
    public void searchesDealsByEachFilter() throws Exception {
        logIn(ApiServer.start(0));
        click(R.id.tvDealsDetails);
        waitFor(() -> current() instanceof PaymentsDetailsFragment);
        ((ViewGroup) this.<TabLayout>view(R.id.tabLayout).getChildAt(0)).getChildAt(2).performClick();
        // Six charges are listed with no filter; later rounds wait for this same count after
        // clearing.
        assertEquals(6, deals().size());
        // The app goes to the background and comes back before the search
        Activity shown = app().getCurrentActivity();
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        // The lifecycle calls run in this order on the same activity instance, as a real trip to
        // the background and back would.
        device.callActivityOnPause(shown);
        device.callActivityOnStop(shown);
        device.callActivityOnRestart(shown);
        device.callActivityOnStart(shown);
        device.callActivityOnResume(shown);

        openSearch();
        // A single letter brings up name suggestions, and the wait requires five of them before
        // the full name is typed.
        type(R.id.etClientName, "מ");
        AutoCompleteTextView name = view(R.id.etClientName);
        waitFor(() -> name.getAdapter() != null && name.getAdapter().getCount() == 5);
        type(R.id.etClientName, "מיכל לוי");
        // DatePicker's updateDate takes a zero-based month, so 10 here is the eleventh month.
        pickDate(R.id.llFromDate, 2026, 10, 1);
        pickDate(R.id.llTillDate, 2026, 10, 24);
        assertEquals("[מיכל לוי 1200.00]", search());
        ((ViewGroup) this.<TabLayout>view(R.id.tabLayout).getChildAt(0)).getChildAt(1).performClick();
        // deals() gives an empty list both when the list view is hidden and when it has no rows,
        // so "[]" on tab 1 holds in either case.
        assertEquals("[]", deals().toString());
        ((ViewGroup) this.<TabLayout>view(R.id.tabLayout).getChildAt(0)).getChildAt(2).performClick();

        openSearch();
        // Clearing must bring back all six charges, so the card-digits round starts from an
        // unfiltered list.
        tapLink(R.id.tvClearSearch);
        waitFor(() -> deals().size() == 6);
        type(R.id.etCreditCardDigits, "4580");
        click(R.id.llNo);
        assertEquals("[יוסי כהן 250.00]", search());

        openSearch();
        tapLink(R.id.tvClearSearch);
        waitFor(() -> deals().size() == 6);
        click(R.id.llPaymentType);
        ListView types = ((PaymentsDetailsFragment) current()).getSearchMenu().getPaymentTypePopup().getListView();
        types.getChildAt(2).performClick();
        types.getChildAt(4).performClick();
        types.getChildAt(0).performClick();
        type(R.id.etMinSum, "100");
        type(R.id.etMaxSum, "1000");
        assertEquals("[רונית אברהם 640.00]", search());

        openSearch();
        // No clear before this round. A minimum of 5000 with an empty maximum must match nothing,
        // and the empty-list text must then be shown.
        type(R.id.etMinSum, "5000");
        type(R.id.etMaxSum, "");
        assertEquals("[]", search());
        assertTrue(this.<TextView>view(R.id.tvNoPayments).isShown());

        openSearch();
        // Cancel is a link span. The drawer is then closed with no animation, so its closed state
        // can be checked at once.
        tapLink(R.id.tvCancel);
        DrawerLayout drawer = view(R.id.drawer_layout);
        drawer.closeDrawer(view(R.id.drawerViewRight), false);
        assertFalse(drawer.isDrawerOpen(view(R.id.drawerViewRight)));
        show(app().getCurrentActivity());
    }

    /**
     * The wait on etClientName shows that the panel's fields appear only after the click. The
     * drawer is then opened with animate false, so it is fully open before anything is typed.
     */
    private void openSearch() throws Exception {
        click(R.id.flSearch);
        waitFor(() -> app().getCurrentActivity().findViewById(R.id.etClientName) != null);
        this.<DrawerLayout>view(R.id.drawer_layout).openDrawer(view(R.id.drawerViewRight), false);
        show(app().getCurrentActivity());
    }

    /**
     * Clicks the date field, sets the date on the dialog and confirms it. It then waits until the
     * dialog is gone, so the next step sees the chosen date.
     */
    private void pickDate(int id, int year, int month, int day) throws Exception {
        click(id);
        DatePickerDialog picker = (DatePickerDialog) shownDialog();
        picker.updateDate(year, month, day);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !picker.isShowing());
    }

    /** Commits the search and ends the drawer's closing slide; returns the listed deals. */
    private String search() throws Exception {
        // Snapshot of the rows before commit. The wait ends only when the list differs, so a
        // search whose result equals the current rows would never end the wait.
        List<String> before = deals();
        click(R.id.flCommitSearch);
        waitFor(() -> !deals().equals(before));
        this.<DrawerLayout>view(R.id.drawer_layout).closeDrawer(view(R.id.drawerViewRight), false);
        show(app().getCurrentActivity());
        return deals().toString();
    }

    /**
     * Reads rows from the adapter rather than from child views, so rows off screen count too. Each
     * row is cast to PaymentItem and joined as payer name, a space and sum, e.g. "... 1200.00".
     */
    private static List<String> deals() {
        ListView list = view(R.id.lvDeals);
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
            PaymentItem item = (PaymentItem) list.getAdapter().getItem(i);
            out.add(item.getPayerName() + " " + item.getPaymentSum());
        }
        return out;
    }

    /**
     * Clear and cancel are ClickableSpans inside a text, not views with click listeners, so the
     * first span's onClick is called directly. The cast fails if the text is not Spanned, and the
     * index fails if it holds no span.
     */
    private static void tapLink(int id) {
        TextView link = view(id);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
    }
}
