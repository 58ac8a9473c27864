/*
 * Hands the payment WebView to the payment request screen and registers showSignatureStage as that
 * screen's payment callback, so the flow moves on from this fragment only through that callback.
 * After the swap, the continue button turns the ink drawing into base64 asynchronously and sends
 * it to the listener through goToConfirmation. paymentDone starts false and is set only by
 * showSignatureStage, and requiresLogin reports it. onStart picks the soft-input mode by platform
 * level before the base class starts.
 */
package il.co.calrivia.meshulam.fragments;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.simplify.ink.InkView;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.custom_views.SideMenuButtonView;
import il.co.calrivia.meshulam.constants.PaymentFlow.PaymentConformationListener;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.imageloader.ImageUtils;
import il.co.calrivia.meshulam.widget.AlefTextView;

/**
 * Charge step in two stages: the card payment in a WebView, then a signature. The payment
 * controller calls showSignatureStage when the payment is done, which swaps to the signature stage.
 */
public class PaymentDetailsFragment extends ChargeFormFragment {

    private View continueButton;
    private AlefTextView continueLabel;
    private View firstStage;
    private View secondStage;

    private AlefTextView infoLabel;
    private AlefTextView signatureLabel;

    private InkView signatureCanvas;

    private String paymentsCount;
    private String sumDetails;

    private PaymentConformationListener listener;

    private boolean paymentDone = false;

    /**
     * Receives the base64 signature from the asynchronous conversion. A listener must be set
     * before continue is tapped.
     */
    private void goToConfirmation(String signature) {
        listener.onContinueToPaymentConformation(signature);
    }

    private void onContinueClicked(View view) {
        ImageUtils.inkViewToBase64Async(signatureCanvas, this::goToConfirmation);
    }

    /**
     * Swaps the visible stage and marks the payment done, which makes requiresLogin return true.
     * It also hides the side-menu indicator, which is looked up on the activity, not in this
     * fragment's view.
     */
    private void showSignatureStage() {
        firstStage.setVisibility(View.GONE);
        secondStage.setVisibility(View.VISIBLE);
        paymentDone = true;
        ((SideMenuButtonView) getBaseActivity().findViewById(R.id.optionsMenuIndicator)).setVisibility(View.INVISIBLE);
    }

    @Override
    public String getTitle() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected void onArgumentsReady(Bundle state) {
        super.onArgumentsReady(state);
        if (state != null) {
            if (state.containsKey("sum_details")) {
                // The sum text passes through the inherited formatText before it is stored. A null
                // bundle or a missing key leaves the field null.
                sumDetails = formatText(state.getString("sum_details"));
            }

            if (state.containsKey("num_payments")) {
                paymentsCount = state.getString("num_payments");
            }
        }
    }

    @Override
    protected void bindViews(View v) {
        super.bindViews(v);

        // Both earlier steps in the bar are shown as reached: highlighted background and bold
        // text.
        clientDetailsText.setBackgroundResource(R.drawable.bar_middle_on);
        clientDetailsText.setTypeface(Typeface.BOLD);

        paymentDetailsText.setBackgroundResource(R.drawable.bar_middle_on);
        paymentDetailsText.setTypeface(Typeface.BOLD);

        firstStage = v.findViewById(R.id.llFirstStage);
        WebView wvPayment = (WebView) v.findViewById(R.id.wvPayment);
        infoLabel = (AlefTextView) v.findViewById(R.id.tvInformation);

        secondStage = v.findViewById(R.id.llSecondStage);
        signatureLabel = (AlefTextView) v.findViewById(R.id.tvSignature);
        continueButton = v.findViewById(R.id.btnContinue);
        continueLabel = (AlefTextView) v.findViewById(R.id.tvContinue);

        signatureCanvas = ((InkView) v.findViewById(R.id.canvasDrawing));
        // The signature is drawn in black with a stroke width that varies between 1.5 and 6.0.
        signatureCanvas.setColor(getResources().getColor(android.R.color.black));
        signatureCanvas.setMinStrokeWidth(1.5f);
        signatureCanvas.setMaxStrokeWidth(6.0f);

        getApp().getPaymentRequestScreen().setWebView(wvPayment);
        wvPayment.setEnabled(true);
        wvPayment.setVerticalScrollbarOverlay(true);
        // Registers showSignatureStage as the callback that ends the payment stage.
        getApp().getPaymentRequestScreen().setPaymentCallback(this::showSignatureStage);
    }

    @Override
    protected void bindPresenter(TextFormatter textFormatter) {
        super.bindPresenter(textFormatter);

        // sumDetails and paymentsCount come from onArgumentsReady. If a key was missing, the text
        // shows "null" in its place.
        infoLabel.setText(new StringBuilder(
                textFormatter.getText("api_deal_step_payment_details_text_sum", R.string.api_deal_step_payment_details_text_sum)
                        + " " + getResources().getString(R.string.nis)
                        + sumDetails
                        + " " + textFormatter.getText("api_deal_step_payment_details_text_in", R.string.api_deal_step_payment_details_text_in)
                        + paymentsCount
                        + " " + textFormatter.getText("api_deal_step_payment_details_text_payment", R.string.api_deal_step_payment_details_text_payment)
        ));

        signatureLabel.setText(
                textFormatter.getText("api_deal_step_payment_details_signature", R.string.api_deal_step_payment_details_signature)
        );

        continueLabel.setText(
                textFormatter.getText("api_deal_step_payment_details_continue_btn", R.string.api_deal_step_payment_details_continue_btn)
        );
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_charge_client_credit_card;
    }

    @Override
    protected void initViews() {
        // The continue button belongs to the signature stage, so it is usable only after
        // showSignatureStage has shown that stage.
        continueButton.setOnClickListener(this::onContinueClicked);
    }

    @Override
    public boolean requiresLogin() {
        return paymentDone;
    }

    @Override
    protected String getScreenName() {
        return getApp().getProcessManager().getText("api_deal_step_payment_details_title", R.string.api_deal_step_payment_details_title);
    }

    @Override
    public void onStart() {
        // Up to Jelly Bean (API 16) the window pans for the keyboard, and on later versions it
        // resizes. The current activity is used without a null check here.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            getApp().getCurrentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } else {
            getApp().getCurrentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        super.onStart();
    }

    public void setListener(PaymentConformationListener listener) {
        this.listener = listener;
    }

    /**
     * A single-method callback type for reporting that a payment has finished.
     */
    public interface PaymentDoneListener {
        void onPaymentDone();
    }
}
