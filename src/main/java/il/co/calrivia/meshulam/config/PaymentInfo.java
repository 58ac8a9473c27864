/*
 * Holds the details of a single payment read from a JSON response: parseData fills every field,
 * and the getters then expose them unchanged. Text fields fall back to JsonHelper.defaultString()
 * when a key is missing, each view-button flag and the refund flag is true only when its key holds
 * the integer 1, and the checksArr object is parsed into a list of CardInfo. toDateMillis turns
 * the stored date string into epoch milliseconds on demand.
 */
package il.co.calrivia.meshulam.config;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import il.co.calrivia.meshulam.date.CardInfo;
import il.co.calrivia.meshulam.json.JsonHelper;

public class PaymentInfo extends BaseResponse
{
    private String  id;
    private String  paymentTitle;
    /**
     * Kept as the raw string from the response; toDateMillis expects it in dd/MM/yy form.
     */
    private String  paymentDate;
    private String  confirmNum;
    private String  payerDesc;
    private String  fullName;
    private String  transactionDetails;
    private String  payerPhone;
    private String  payerEmail;
    private String  paymentConfirmationSentText;
    private String  invoiceSentText;
    private String  additionalTransactionDetailsText;
    /**
     * Stored as text exactly as received; no numeric parsing is done on it.
     */
    private String  paymentSum;
    private String  transactionTypeId;
    private String  cardSuffix;
    private String  invoiceShortUrl;
    private String  documentType;
    /**
     * Built from the checksArr object by JsonHelper.parseList with a CardInfo instance passed in.
     */
    private List<CardInfo> checks;
    /**
     * Each view flag below is true only when the response carries the integer 1 for its key; 0,
     * any other number or a missing key gives false.
     */
    private boolean viewCreateInvoiceBtn;
    private boolean viewCreateCreditInvoiceBtn;
    private boolean viewCreateCopyInvoiceBtn;
    private boolean viewSendPaymentConfirmationBtn;
    private boolean viewRefundBtn;
    private boolean isRefund;
    /**
     * Raw integer from payment_type, 0 when the key is missing.
     */
    private int paymentType;

    public String getCardSuffix() {
        return cardSuffix;
    }

    public String getInvoiceShortUrl() {
        return invoiceShortUrl;
    }

    public String getDocumentType() {
        return documentType;
    }

    public String getId() {
        return id;
    }

    public String getPaymentTitle() {
        return paymentTitle;
    }

    @Override
    protected void parseData(JSONObject json) {
        // Missing text keys fall back to JsonHelper.defaultString().
        id = JsonHelper.getString(json, "id", JsonHelper.defaultString());
        paymentTitle = JsonHelper.getString(json, "payment_title", JsonHelper.defaultString());
        paymentDate = JsonHelper.getString(json, "payment_date", JsonHelper.defaultString());
        confirmNum = JsonHelper.getString(json, "confirm_num", JsonHelper.defaultString());
        payerDesc = JsonHelper.getString(json, "payer_desc", JsonHelper.defaultString());
        fullName = JsonHelper.getString(json, "full_name", JsonHelper.defaultString());
        transactionDetails = JsonHelper.getString(json, "transaction_details", JsonHelper.defaultString());
        payerPhone = JsonHelper.getString(json, "payer_phone", JsonHelper.defaultString());
        payerEmail = JsonHelper.getString(json, "payer_email", JsonHelper.defaultString());
        // The cast of the parseList result is unchecked; an empty JSONObject is used when
        // checksArr is missing.
        checks = (List<CardInfo>) JsonHelper.parseList(JsonHelper.getJsonObject(json, "checksArr", new JSONObject()), new CardInfo());
        paymentConfirmationSentText = JsonHelper.getString(json, "payment_confirmation_sent_text", JsonHelper.defaultString());
        invoiceSentText = JsonHelper.getString(json, "invoice_sent_text", JsonHelper.defaultString());
        additionalTransactionDetailsText = JsonHelper.getString(json, "additional_transaction_details_text", JsonHelper.defaultString());
        // Compared with 1 rather than with nonzero, so a value of 2 reads as false.
        viewCreateInvoiceBtn = JsonHelper.getInteger(json, "view_create_invoice_btn", 0) == 1;
        viewCreateCopyInvoiceBtn = JsonHelper.getInteger(json, "view_create_copy_invoice_btn", 0) == 1;
        viewCreateCreditInvoiceBtn = JsonHelper.getInteger(json, "view_create_credit_invoice_btn", 0) == 1;
        viewSendPaymentConfirmationBtn = JsonHelper.getInteger(json, "view_send_payment_confirmation_btn", 0) == 1;
        viewRefundBtn = JsonHelper.getInteger(json, "view_refund_btn", 0) == 1;
        transactionTypeId = JsonHelper.getString(json, "transaction_type_id", JsonHelper.defaultString());
        // Follows the same rule as the view flags: only 1 marks the payment as a refund.
        isRefund = JsonHelper.getInteger(json, "is_refund", 0) == 1;
        paymentSum = JsonHelper.getString(json, "payment_sum", JsonHelper.defaultString());
        paymentType = JsonHelper.getInteger(json, "payment_type", 0);
        cardSuffix = JsonHelper.getString(json, "card_suffix", JsonHelper.defaultString());
        invoiceShortUrl = JsonHelper.getString(json, "invoice_short_url", JsonHelper.defaultString());
        documentType = JsonHelper.getString(json, "document_type", JsonHelper.defaultString());
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public String getConfirmNum() {
        return confirmNum;
    }

    public String getPayerDesc() {
        return payerDesc;
    }

    public String getFullName() {
        return fullName;
    }

    public String getTransactionDetails() {
        return transactionDetails;
    }

    public String getPayerPhone() {
        return payerPhone;
    }

    public String getPayerEmail() {
        return payerEmail;
    }

    /**
     * Returns the stored list itself, so changes made through it are seen by every holder of this
     * object.
     */
    public List<CardInfo> getChecks() {
        return checks;
    }

    public String getPaymentConfirmationSentText() {
        return paymentConfirmationSentText;
    }

    public String getInvoiceSentText() {
        return invoiceSentText;
    }

    public String getAdditionalTransactionDetailsText() {
        return additionalTransactionDetailsText;
    }

    public boolean isViewRefundBtn() {
        return viewRefundBtn;
    }

    public boolean isViewCreateCreditInvoiceBtn() {
        return viewCreateCreditInvoiceBtn;
    }

    public boolean isViewCreateInvoiceBtn() {
        return viewCreateInvoiceBtn;
    }

    public boolean isViewCreateCopyInvoiceBtn() {
        return viewCreateCopyInvoiceBtn;
    }

    public boolean isViewSendPaymentConfirmationBtn() {
        return viewSendPaymentConfirmationBtn;
    }

    public String getTransactionTypeId() {
        return transactionTypeId;
    }

    public boolean isRefund() {
        return isRefund;
    }

    public String getPaymentSum() {
        return paymentSum;
    }

    // Payment date in milliseconds, or 0 when it can't be parsed
    public long toDateMillis() {
        try {
            // DateFormat.parse reads from the start of the string and may leave trailing text
            // unread, so a value such as dd/MM/yy HH:mm still parses, to midnight of that day in
            // the default time zone; the two-digit year is placed within 80 years before and 20
            // after the time the formatter is created.
            return new SimpleDateFormat("dd/MM/yy", Locale.getDefault()).parse(paymentDate).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }

    public int getPaymentType() {
        return paymentType;
    }
}
