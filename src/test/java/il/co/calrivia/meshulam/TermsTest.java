/*
 * Opens the login screen from the welcome screen and follows both terms links. Each link opens
 * TermsOfUseDialog with an article the server supplies, loaded into its WebView. The dialog's own
 * checkbox decides whether the matching box on the login screen ends up ticked.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.CheckBox;

import org.junit.Test;

import il.co.calrivia.meshulam.fragments.LoginFragment;
import stubserver.ApiServer;

/** Terms: each link of the login screen shows the server's article; ticking it there ticks the login's box. */
public class TermsTest extends AppHost {

    @Test
    public void termsLinksShowTheServersTermsAndTickTheBoxes() throws Exception {
        toWelcome(ApiServer.start(0));
        click(R.id.btnSignIn);
        waitFor(() -> current() instanceof LoginFragment);

        click(R.id.tvTermsOfUseText);
        // With a tag, shownDialog gives the dialog while it shows and null once it has closed, as
        // the checks below rely on.
        Dialog terms = shownDialog("TermsOfUseDialog");
        texts(terms);
        assertTrue(page(terms).contains("השימוש באפליקציה כפוף לתנאי ההתקשרות"));
        ((CheckBox) terms.findViewById(R.id.cbTermsOfUse)).performClick();
        assertNull(shownDialog("TermsOfUseDialog"));
        assertTrue(((CheckBox) view(R.id.cbTermsOfUse)).isChecked());

        // The second link shows the account article; closing it unticked leaves the box unticked.
        click(R.id.tvSecondContent);
        Dialog account = shownDialog("TermsOfUseDialog");
        texts(account);
        assertTrue(page(account).contains("פרטי העסק והחשבון"));
        // btnClose leaves without ticking, so cbSecondContent stays clear. The link is then opened
        // again and ticked.
        account.findViewById(R.id.btnClose).performClick();
        assertNull(shownDialog("TermsOfUseDialog"));
        assertFalse(((CheckBox) view(R.id.cbSecondContent)).isChecked());
        click(R.id.tvSecondContent);
        ((CheckBox) shownDialog("TermsOfUseDialog").findViewById(R.id.cbTermsOfUse)).performClick();
        assertTrue(((CheckBox) view(R.id.cbSecondContent)).isChecked());
    }

    /**
     * Returns the content last handed to the dialog's WebView through loadDataWithBaseURL, as
     * Robolectric's WebView shadow records it.
     */
    private static String page(Dialog dialog) {
        return shadowOf((WebView) dialog.findViewById(R.id.wbTermsOfUse)).getLastLoadDataWithBaseURL().data;
    }
}
