/*
 * Shows the details of one finished payment, read as a PaymentInfo from the "deal" argument, and
 * offers follow-up actions such as invoices, a confirmation and a refund. It builds on
 * ChargeFormFragment: bindViews first lets the parent bind its step indicator, which is
 * highlighted when "with_header" is set, and bindPresenter then fills the labels and payment
 * values. initViews wires the clicks. Most actions go to the ResultHandler, and the sent-invoice
 * line goes to the OnSendInvoiceListener. Between onStart and onStop the fragment listens to the
 * transaction manager for the deal's id, and each response replaces deal and refreshes the action
 * frames.
 */
package il.co.calrivia.meshulam.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.config.PaymentInfo;
import il.co.calrivia.meshulam.constants.PaymentFlow.TransactionType;
import il.co.calrivia.meshulam.constants.PaymentRequestScreen.OnSendInvoiceListener;
import il.co.calrivia.meshulam.constants.TransactionManager.ResponseListener;
import il.co.calrivia.meshulam.constants.TransactionManager.ResultHandler;
import il.co.calrivia.meshulam.date.CardInfo;
import il.co.calrivia.meshulam.imageloader.ImageUtils;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.widget.AlefTextView;

import java.util.List;

public class PaymentConfirmationFragment extends ChargeFormFragment {
    /**
     * This is replaced on each transaction response, so action clicks after a refresh pass the
     * newest PaymentInfo.
     */
    private PaymentInfo deal;

    /**
     * The cheque list is taken from deal in bindPresenter and is not refreshed when a response
     * replaces deal.
     */
    private List<CardInfo> cheques;
    private ResultHandler paymentListener;
    private OnSendInvoiceListener invoiceListener;
    /**
     * When true, the step indicator and the activity's end text are shown. When false, the
     * activity's back view is shown instead.
     */
    private boolean withHeader;
    /**
     * This is compared with TransactionType.CASH.ordinal() and stays 0 when the argument is
     * absent.
     */
    private int transactionType;

    private AlefTextView paymentTitleHeader;

    /**
     * Each label field is paired with a ...Position field that shows the deal's value for that
     * label.
     */
    private AlefTextView date;
    private AlefTextView datePosition;

    private AlefTextView confirmNum;
    private AlefTextView confirmNumPosition;

    /**
     * forLayout and emailLayout wrap a whole label-and-value row, so the row can be hidden at
     * once.
     */
    private View forLayout;
    private AlefTextView forText;
    private AlefTextView forPosition;

    private AlefTextView clientName;
    private AlefTextView clientNamePosition;

    private AlefTextView phone;
    private AlefTextView phonePosition;

    private View emailLayout;
    private AlefTextView email;
    private AlefTextView emailPosition;

    private AlefTextView dealDetailsHeader;
    private AlefTextView transactionDetails;
    private AlefTextView watchCheque;

    private AlefTextView moreInfoHeader;
    private AlefTextView confirmationSent;
    private AlefTextView invoiceSent;

    private AlefTextView additionalTransactionDetails;

    private AlefTextView createInvoice;
    private AlefTextView createCreditInvoice;
    private AlefTextView createCopyInvoice;
    private AlefTextView sendPaymentConfirmation;
    private AlefTextView refund;

    /**
     * These frames are the clickable areas, and the AlefTextViews above are only their captions.
     */
    private View createInvoiceFrame;
    private View createCreditInvoiceFrame;
    private View createCopyInvoiceFrame;
    private View sendPaymentConfirmationFrame;
    private View refundFrame;

    /**
     * A single instance is held in a field, so onStop removes the same object that onStart added.
     */
    ResponseListener transactionListener = info ->
            PaymentConfirmationFragment.this.updateButtonVisibility(info);

    /**
     * The new transaction is stored before the flags are read. The refund, create, credit and copy
     * frames are each set to VISIBLE or GONE from their flag; for example, isViewRefundBtn false
     * puts the refund frame in GONE.
     */
    private void updateButtonVisibility(PaymentInfo transaction) {
        deal = transaction;
        refundFrame.setVisibility(deal.isViewRefundBtn() ? View.VISIBLE : View.GONE);
        createInvoiceFrame.setVisibility(deal.isViewCreateInvoiceBtn() ? View.VISIBLE : View.GONE);
        createCreditInvoiceFrame.setVisibility(deal.isViewCreateCreditInvoiceBtn() ? View.VISIBLE :
                View.GONE);
        createCopyInvoiceFrame.setVisibility(deal.isViewCreateCopyInvoiceBtn() ? View.VISIBLE :
                View.GONE);
    }

    /**
     * Null and "" are handled the same way and set GONE, so the view takes no space. Any other
     * text makes the view visible and sets that text.
     */
    private void setTextOrHide(AlefTextView textView, String text) {
        if (text == null || text.isEmpty()) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }


    /**
     * All five action frames share this handler, and nothing happens while no payment listener is
     * set. Create invoice calls onCreateInvoice with no page. Copy passes page 2, credit passes 4 and
     * send confirmation passes 3. Refund is routed to onRefund. Any other id is ignored.
     */
    private void onActionClick(View v) {
        if (paymentListener != null) {
            switch (v.getId()) {
                case R.id.flCreateInvoice:
                    paymentListener.onCreateInvoice(deal);
                    break;
                case R.id.flCreateCopyInvoice:
                    paymentListener.onInvoiceAction(deal, 2);
                    break;
                case R.id.flCreateCreditInvoice:
                    paymentListener.onInvoiceAction(deal, 4);
                    break;
                case R.id.flSendPaymentConfirmation:
                    paymentListener.onInvoiceAction(deal, 3);
                    break;
                case R.id.flRefund:
                    paymentListener.onRefund(deal);
                    break;
            }
        }
    }


    /**
     * invoiceListener must be set through setInvoiceListener before the sent-invoice line is
     * tapped, because it is called without a null check. It passes the value 1, alongside the 2, 3
     * and 4 used in onActionClick.
     */
    private void onSendInvoiceClick(@SuppressWarnings("unused") View v) {
        invoiceListener.onSendInvoice(deal, 1);
    }

    /**
     * pictureListener comes from the parent class. The viewer always opens at index 0, and only
     * when at least one cheque exists.
     */
    private void onWatchChequeClick(@SuppressWarnings("unused") View v) {
        if (pictureListener != null && cheques != null && !cheques.isEmpty()) {
            pictureListener.onShowPicture(0);
        }
    }

    @Override
    public Drawable getIconDrawable(int index) {
        // index must lie within cheques, which stays null until bindPresenter has run.
        return ImageUtils.base64ToDrawable(cheques.get(index).getImage());
    }

    @Override
    public String getTitle() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onArgumentsReady(Bundle arguments) {
        // Each key is optional, and a missing key keeps the field's default (false, null, 0).
        // bindViews and bindPresenter read deal without a check, so "deal" is needed in practice.
        super.onArgumentsReady(arguments);

        if (arguments.containsKey("with_header")) {
            withHeader = arguments.getBoolean("with_header");
        }

        if (arguments.containsKey("deal")) {
            deal = (PaymentInfo) arguments.getSerializable("deal");
        }

        if (arguments.containsKey("transaction_type_id")) {
            transactionType = arguments.getInt("transaction_type_id");
        }
    }

    @Override
    protected void bindViews(View view) {
        // super.bindViews must run first, because it sets indicatorView and the step texts that
        // are styled below.
        super.bindViews(view);

        indicatorView.setVisibility(withHeader ? View.VISIBLE : View.GONE);
        if (withHeader) {
            clientDetailsText.setBackgroundResource(R.drawable.bar_middle_on);
            clientDetailsText.setTypeface(Typeface.BOLD);
            // For a cash transaction the payment-details step is hidden, and only client details
            // and confirmation are highlighted. Every other type highlights all three steps.
            if (transactionType == TransactionType.CASH.ordinal()) {
                paymentDetailsText.setVisibility(View.GONE);
            } else {
                paymentDetailsText.setBackgroundResource(R.drawable.bar_middle_on);
                paymentDetailsText.setTypeface(Typeface.BOLD);
            }
            paymentConfirmationText.setBackgroundResource(R.drawable.bar_end_on);
            paymentConfirmationText.setTypeface(Typeface.BOLD);
        }

        paymentTitleHeader = (AlefTextView) view.findViewById(R.id.tvPaymentTitleHeader);

        date = (AlefTextView) view.findViewById(R.id.tvDate);
        datePosition = (AlefTextView) view.findViewById(R.id.tvDatePosition);

        confirmNum = (AlefTextView) view.findViewById(R.id.tvConfirmNum);
        confirmNumPosition = (AlefTextView) view.findViewById(
                R.id.tvConfirmNumPosition);

        forLayout = view.findViewById(R.id.llFor);
        forText = (AlefTextView) view.findViewById(R.id.tvFor);
        forPosition = (AlefTextView) view.findViewById(R.id.tvForPosition);

        clientName = (AlefTextView) view.findViewById(R.id.tvClientName);
        clientNamePosition = (AlefTextView) view.findViewById(R.id.tvClientNamePosition);

        phone = (AlefTextView) view.findViewById(R.id.tvPhone);
        phonePosition = (AlefTextView) view.findViewById(
                R.id.tvPhonePosition);

        emailLayout = view.findViewById(R.id.llEmail);
        email = (AlefTextView) view.findViewById(R.id.tvEmail);
        emailPosition = (AlefTextView) view.findViewById(
                R.id.tvEmailPosition);

        dealDetailsHeader = (AlefTextView) view.findViewById(R.id.tvDealDetailsHeader);
        transactionDetails = (AlefTextView) view.findViewById(R.id.tvTransactionDetails);
        watchCheque = (AlefTextView) view.findViewById(R.id.tvWatchCheque);

        moreInfoHeader = (AlefTextView) view.findViewById(R.id.tvMoreInfoHeader);
        confirmationSent = (AlefTextView) view.findViewById(R.id.tvConformationSent);
        invoiceSent = (AlefTextView) view.findViewById(R.id.tvInvoiceSent);

        additionalTransactionDetails =
                (AlefTextView) view.findViewById(R.id.tvAdditionalTransactionDetails);

        createInvoiceFrame = view.findViewById(R.id.flCreateInvoice);
        createInvoice = (AlefTextView) view.findViewById(R.id.tvCreateInvoice);
        // Initial visibility comes from the deal's flags, and updateButtonVisibility may later
        // change the create, credit, copy and refund frames.
        createInvoiceFrame.setVisibility(deal.isViewCreateInvoiceBtn() ? View.VISIBLE : View.GONE);

        createCreditInvoiceFrame = view.findViewById(R.id.flCreateCreditInvoice);
        createCreditInvoice = (AlefTextView) view.findViewById(R.id.tvCreateCreditInvoice);
        createCreditInvoiceFrame.setVisibility(deal.isViewCreateCreditInvoiceBtn() ? View.VISIBLE :
                View.GONE);

        createCopyInvoiceFrame = view.findViewById(R.id.flCreateCopyInvoice);
        createCopyInvoice = (AlefTextView) view.findViewById(R.id.tvCreateCopyInvoice);
        createCopyInvoiceFrame.setVisibility(deal.isViewCreateCopyInvoiceBtn() ? View.VISIBLE :
                View.GONE);

        sendPaymentConfirmationFrame = view.findViewById(R.id.flSendPaymentConfirmation);
        sendPaymentConfirmation = (AlefTextView) view.findViewById(R.id.tvSendPaymentConfirmation);
        sendPaymentConfirmationFrame.setVisibility(deal.isViewSendPaymentConfirmationBtn() ?
                View.VISIBLE : View.GONE);

        refundFrame = view.findViewById(R.id.flRefund);
        refund = (AlefTextView) view.findViewById(R.id.tvRefund);
        refundFrame.setVisibility(deal.isViewRefundBtn() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void bindPresenter(TextFormatter textFormatter) {
        // The parent fills its own texts first. The rest of this method needs deal and the views
        // found in bindViews.
        super.bindPresenter(textFormatter);
        paymentTitleHeader.setText(deal.getPaymentTitle());

        date.setText(textFormatter.getText("api_deal_step_payment_conformation_in_date",
                R.string.api_deal_step_payment_conformation_in_date));
        datePosition.setText(deal.getPaymentDate());

        confirmNum.setText(textFormatter.getText("api_user_deals_deal_asmachta",
                R.string.api_user_deals_deal_asmachta));
        confirmNumPosition.setText(deal.getConfirmNum());

        String payerDesc = deal.getPayerDesc();
        if (payerDesc!=null&&!payerDesc.isEmpty()) {
            forLayout.setVisibility(View.VISIBLE);
            forText.setText(textFormatter.getText("api_deal_step_payment_conformation_for",
                    R.string.api_deal_step_payment_conformation_for));
            // The payer description is rendered as HTML, so its markup shows as formatting. The
            // whole row is hidden when the description is null or empty.
            forPosition.setText(Html.fromHtml(payerDesc));
        } else {
            forLayout.setVisibility(View.GONE);
        }

        clientName.setText(textFormatter.getText("api_deal_step_payment_conformation_name",
                R.string.api_deal_step_payment_conformation_name));
        clientNamePosition.setText(deal.getFullName());

        phone.setText(textFormatter.getText("api_deal_step_payment_conformation_phone",
                R.string.api_deal_step_payment_conformation_phone));
        phonePosition.setText(deal.getPayerPhone());

        String payerEmail = deal.getPayerEmail();
        // The email row follows the same rule as the payer description and is hidden unless the
        // email has text.
        if (payerEmail!=null&&!payerEmail.isEmpty()) {
            emailLayout.setVisibility(View.VISIBLE);
            email.setText(textFormatter.getText("api_deal_step_payment_conformation_email",
                    R.string.api_deal_step_payment_conformation_email));
            emailPosition.setText(payerEmail);
        } else {
            emailLayout.setVisibility(View.GONE);
        }


        dealDetailsHeader.setText(textFormatter.getText("api_deal_step_payment_conformation_deal_detalis",
                R.string.api_deal_step_payment_conformation_deal_detalis));

        transactionDetails.setText(deal.getTransactionDetails());

        cheques = deal.getChecks();
        // The plural key is chosen when there are two or more cheques, so a size of 3 gives the
        // multiple-cheques text and a size of 1 gives the single one. A null or empty list hides
        // the link.
        if (cheques != null && !cheques.isEmpty()) {
            watchCheque.setVisibility(View.VISIBLE);
            watchCheque.setText(textFormatter.getText(
                    cheques.size() > 1 ? "api_deal_step_payment_conformation_watch_multiple_cheques" : "api_deal_step_payment_conformation_watch_one_cheque",
                    cheques.size() > 1 ? R.string.api_deal_step_payment_conformation_watch_multiple_cheques : R.string.api_deal_step_payment_conformation_watch_one_cheque));
        } else {
            watchCheque.setVisibility(View.GONE);
        }

        // The header text is set first and is hidden below when there is nothing to show under it.
        moreInfoHeader.setText(textFormatter.getText("transaction_info_confirmation_payment_sent",
                R.string.transaction_info_confirmation_payment_sent));

        String confirmationSentText = deal.getPaymentConfirmationSentText();
        String invoiceSentText = deal.getInvoiceSentText();
        String additionalDetailsText = deal.getAdditionalTransactionDetailsText();

        setTextOrHide(confirmationSent, confirmationSentText);
        setTextOrHide(invoiceSent, invoiceSentText);
        setTextOrHide(additionalTransactionDetails, additionalDetailsText);

        // The header is hidden only when all three texts are empty. If any one of them has text,
        // it keeps its visibility.
        if (confirmationSentText.isEmpty() && invoiceSentText.isEmpty() &&
                additionalDetailsText.isEmpty()) {
            moreInfoHeader.setVisibility(View.GONE);
        }

        createInvoice.setText(textFormatter.getText(
                "mobile_create_credit_invoice_button_title",
                R.string.mobile_create_credit_invoice_button_title));

        createCopyInvoice.setText(textFormatter.getText(
                "api_user_deals_deal_btn_send_copy",
                R.string.api_user_deals_deal_btn_send_copy));

        createCreditInvoice.setText(textFormatter.getText(
                "key_api_user_deals_deal_btn_send_invoice_refund",
                R.string.key_api_user_deals_deal_btn_send_invoice_refund));

        sendPaymentConfirmation.setText(textFormatter.getText(
                "api_user_deals_deal_btn_send_conformation",
                R.string.api_user_deals_deal_btn_send_conformation));

        refund.setText(textFormatter.getText(
                "api_user_deals_deal_btn_refund",
                R.string.api_user_deals_deal_btn_refund));
    }

    public void setInvoiceListener(OnSendInvoiceListener invoiceListener) {
        this.invoiceListener = invoiceListener;
    }

    public void setPaymentListener(ResultHandler paymentListener) {
        this.paymentListener = paymentListener;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_charge_client_payment_conformation;
    }

    @Override
    protected void initViews() {
        // All five frames route through onActionClick, which tells them apart by view id.
        watchCheque.setOnClickListener(this::onWatchChequeClick);
        invoiceSent.setOnClickListener(this::onSendInvoiceClick);

        View.OnClickListener actionClickListener = this::onActionClick;
        createInvoiceFrame.setOnClickListener(actionClickListener);
        createCopyInvoiceFrame.setOnClickListener(actionClickListener);
        sendPaymentConfirmationFrame.setOnClickListener(actionClickListener);
        createCreditInvoiceFrame.setOnClickListener(actionClickListener);
        refundFrame.setOnClickListener(actionClickListener);

        // getActivity returns null when the fragment is not attached, and then the activity's back
        // and end views are left untouched. With withHeader set, the back view is hidden and the
        // end text is shown; otherwise it is the reverse.
        Activity activity = getActivity();
        if (activity != null) {
            activity.findViewById(R.id.llBack)
                    .setVisibility(withHeader ? View.GONE : View.VISIBLE);
            AlefTextView endText = (AlefTextView) activity.findViewById(R.id.tvEnd);
            endText.setVisibility(withHeader ? View.VISIBLE : View.GONE);
            endText.setText(getApp().getProcessManager()
                    .getText("payment_success_details_view_back_button_header",
                            R.string.payment_success_details_view_back_button_header));
        }
    }

    @Override
    public boolean requiresLogin() {
        return false;
    }

    @Override
    protected String getScreenName() {
        // The title comes from the app's process manager, not from the TextFormatter given to
        // bindPresenter.
        return getApp().getProcessManager()
                .getText("api_confirmation_transaction_title", R.string.api_confirmation_transaction_title);
    }

    /**
     * Returns the stored list itself. It is null until bindPresenter runs.
     */
    public List<CardInfo> getCheques() {
        return this.cheques;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is registered under the deal's id once the fragment starts, so deal must
        // already be set here.
        getApp().getTransactionManager().addResponseListener(deal.getId(), transactionListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // It is removed in onStop, so responses stop reaching the views after the fragment is no
        // longer started.
        getApp().getTransactionManager().removeResponseListener(deal.getId(), transactionListener);
    }
}
