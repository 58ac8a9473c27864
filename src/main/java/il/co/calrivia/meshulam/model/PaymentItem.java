/*
 * Holds one payment row parsed from JSON: id, date, payer, sum, transaction type, number string,
 * integer refund and has_invoice values, and a sort number that alone decides ordering. parse
 * returns a new PaymentItem and leaves the receiver unchanged. Every getter returns its field as
 * stored except the date getter, which may reformat it.
 */
package il.co.calrivia.meshulam.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import il.co.calrivia.meshulam.config.ApiResult;
import il.co.calrivia.meshulam.json.JsonHelper;
import il.co.calrivia.meshulam.util.NumberParser;

public class PaymentItem extends ApiResult implements Serializable, Comparable {

    private int sortNumber;
    private String paymentId;
    private String paymentDate;
    private String payerName;
    private String paymentSum;
    private int transactionType;
    private String paymentNumberStr;
    private int refund;
    private int hasInvoice;

    private int getSortNumber() {
        return sortNumber;
    }

    /**
     * Ascending by sort_number: 8 against 3 gives 5, so this payment sorts after the other.
     */
    public int compareSortNumber(PaymentItem s) {
        return this.getSortNumber() - s.getSortNumber();
    }

    @Override
    public ApiResult parse(JSONObject jo) {
        PaymentItem item = new PaymentItem();

        item.paymentId = JsonHelper.getString(jo, "payment_id", JsonHelper.defaultString());
        item.sortNumber = JsonHelper.getInteger(jo, "sort_number", 0);
        item.paymentDate = JsonHelper.getString(jo, "payment_date", JsonHelper.defaultString());
        item.payerName = JsonHelper.getString(jo, "payer_name", JsonHelper.defaultString());
        item.paymentSum = JsonHelper.getString(jo, "payment_sum", JsonHelper.defaultString());
        item.transactionType = JsonHelper.getInteger(jo, "transaction_type", 0);
        item.paymentNumberStr = JsonHelper.getString(jo, "payment_number_str", JsonHelper.defaultString());
        item.refund = JsonHelper.getInteger(jo, "refund", 0);
        item.hasInvoice = JsonHelper.getInteger(jo, "has_invoice", 0);

        return item;
    }

    public String getPaymentId() {
        return paymentId;
    }

    /**
     * Dates that already contain '/' pass through unchanged; all others are formatted as dd/MM/yy
     * in the default locale and default time zone.
     */
    public String getPaymentDate() {
        // A date without '/' is a timestamp in seconds
        if (!paymentDate.contains("/")) {
            // Seconds are scaled to the milliseconds Date expects: "86400" becomes 86400000, which
            // formats as 02/01/70 when the default time zone is UTC.
            long milliseconds = NumberParser.parseLong(paymentDate) * 1000L;
            // A new SimpleDateFormat is built on each call, so no formatter instance is shared
            // between calls or threads.
            return new SimpleDateFormat("dd/MM/yy", Locale.getDefault()).format(new Date(milliseconds));
        }
        return paymentDate;
    }

    public String getPayerName() {
        return payerName;
    }

    @Override
    public int compareTo(Object s) {
        return compareSortNumber((PaymentItem) s);
    }


    public String getPaymentSum() {
        return paymentSum;
    }

    public int getTransactionType() {
        return transactionType;
    }

    public String getPaymentNumberStr() {
        return paymentNumberStr;
    }

    public int getRefund() {
        return refund;
    }

    public int getHasInvoice() {
        return hasInvoice;
    }
}
