/*
 * Walks the app through a card charge with the steps inherited from ChargeHost and AppHost,
 * against a stub ApiServer. Each waitFor blocks until the expected fragment is current before its
 * views are touched, because view lookups go to whatever screen is showing. The payment page is a
 * WebView that is never really navigated here, so the test plays the browser. postPage submits the
 * page's form to the stub server, and the redirect address it returns is fed by hand to the page's
 * own WebViewClient, as if the page had gone there.
 */
package il.co.calrivia.meshulam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;

import il.co.calrivia.meshulam.fragments.ChargeDealDetailsFragment;
import il.co.calrivia.meshulam.fragments.ClientDetailsFragment;
import il.co.calrivia.meshulam.fragments.PaymentConfirmationFragment;
import il.co.calrivia.meshulam.fragments.PaymentDetailsFragment;
import stubserver.ApiServer;

/**
 * Card charge: an empty amount is refused; the deal in three payments, a client from the contacts
 * app, a declined card then an approved one on the payment page, the signature, and the deal on the
 * confirmation screen.
 */
public class CardChargeTest extends ChargeHost {

    @Test
    public void chargesCardFromDealToConfirmation() throws Exception {
        logIn(ApiServer.start(0));
        click(R.id.tvChargeClient);
        waitFor(() -> current() instanceof ChargeDealDetailsFragment);
        click(R.id.flContinue);
        // Continue is tapped while the price is still empty, so the deal screen must stay and show
        // its error before any field is filled.
        assertEquals("Invalid amount", this.<android.widget.TextView>view(R.id.tvErrorFields).getText().toString());
        type(R.id.etPrice, "300");
        type(R.id.etDescription, "Birthday cake");
        // Row 0 of the transaction-type list is the choice that brings up the deal-type button,
        // which the next line asserts.
        pickTransactionType(0);
        assertTrue(view(R.id.btnDealType).isShown());
        click(R.id.btnDealType);
        Dialog dealType = dialog("DealTypePickerDialog").getDialog();
        // Wheel value 1 on both pickers is the choice that leads to the payments text checked on
        // the confirmation screen at the end.
        spin(dealType.findViewById(R.id.dealTypePicker), 1);
        spin(dealType.findViewById(R.id.paymentPicker), 1);
        texts(dealType);
        dealType.findViewById(R.id.btnSave).performClick();
        show(app().getCurrentActivity());
        click(R.id.flContinue);
        waitFor(() -> current() instanceof ClientDetailsFragment);
        // Row 0 is the first of the two numbers ContactsApp returns for its contact, and it is
        // expected on the confirmation screen in local form without spaces or dashes.
        pickContact(0);
        show(app().getCurrentActivity());
        click(R.id.flContinue);
        waitFor(() -> current() instanceof PaymentDetailsFragment);
        show(app().getCurrentActivity());

        WebView page = view(R.id.wvPayment);
        WebViewClient browser = shadowOf(page).getWebViewClient();
        // The first post uses a card number the stub server declines, and its redirect leads to
        // the failure dialog.
        String declined = postPage(shadowOf(page).getLastLoadedUrl(), "card_number=4580000000000001&expiry=12/40&cvv=123");
        // onPageStarted then onPageFinished with the redirect address are called by hand, in the
        // order a real navigation would call them, since the app reacts through its client.
        browser.onPageStarted(page, declined, null);
        browser.onPageFinished(page, declined);
        waitFor(() -> dialog("FailureDialog") != null);
        assertTrue(texts(dialog("FailureDialog").getDialog()).contains("Invalid card number"));
        // Closing the failure dialog leaves the payment page in place for a second attempt.
        dialog("FailureDialog").getDialog().findViewById(R.id.btnEnd).performClick();
        // The second attempt posts to the page's current address with a card the stub server
        // approves.
        String approved = postPage(shadowOf(page).getLastLoadedUrl(), "card_number=4111111111111111&expiry=12/40&cvv=123");
        browser.onPageStarted(page, approved, null);
        browser.onPageFinished(page, approved);
        // The second stage becoming visible marks the signature step.
        waitFor(() -> view(R.id.llSecondStage).getVisibility() == View.VISIBLE);
        show(app().getCurrentActivity());

        View ink = view(R.id.canvasDrawing);
        // Down, move and up events at 0, 10 and 20 ms draw one stroke across the signature canvas,
        // as a finger would.
        ink.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ink.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        ink.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 20, 0));
        click(R.id.btnContinue);
        waitFor(() -> current() instanceof PaymentConfirmationFragment);
        String deal = confirmation();
        // The screen's texts are joined with " | ", so the description and the client's labelled
        // fields must appear as one run in this order. The message argument prints the whole text
        // if the check fails.
        assertTrue(deal, deal.contains("Birthday cake | Name | Noa Cohen | Phone | 0525550101 | Email | noa@example.com"));
        assertTrue(deal, deal.contains("תשלומים, 3 payments"));
    }
}
