package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.RefundInvoice;
import il.co.calrivia.meshulam.date.RefundDetails;
import il.co.calrivia.meshulam.dialog.PartialRefundDialog.TransactionType;
import il.co.calrivia.meshulam.localization.ResultCallback;

import org.json.JSONObject;

/**
 * Sends "refundPayment" with RequestOptions(true, false), taking the refund data from a
 * RefundDetails. The reply is read as a RefundInvoice.
 */
public class RefundRequest extends BaseRequest {
    public RefundRequest(RefundDetails refund, ResultCallback resultCallback) {
        super("refundPayment", refundParams(refund), new RequestOptions(true, false), resultCallback);
    }

    private static HashMap<String, String> refundParams(RefundDetails refund) {
        HashMap<String, String> params = new HashMap<>();
        // getPaymentType holds a TransactionType ordinal, so reordering that enum changes which items
        // count as direct debits.
        boolean isDirectDebit = refund.getPaymentType() == TransactionType.DIRECT_DEBIT.ordinal();
        params.put("payment_id", refund.getPaymentId());
        // An empty title leaves refund_sum out. A null title throws here.
        if (!refund.getRefundSum().isEmpty()) {
            params.put("refund_sum", refund.getRefundSum());
        }
        // Direct debits send stop/last-debit flags instead of a refund type
        if (isDirectDebit) {
            params.put("stop_dd", refund.isStopPayment() ? "1" : "0");
            params.put("refund_last_dd", refund.isRefundLastPayment() ? "1" : "0");
        } else {
            // getRefundType carries the refund type and is sent as a decimal string: 2 becomes "2".
            params.put("refund_type", String.valueOf(refund.getRefundType()));
        }
        // transaction_type_id comes from getTransactionTypeId and is sent in both branches.
        params.put("transaction_type_id", refund.getTransactionTypeId());
        return params;
    }

    @Override // il.co.calrivia.meshulam.request.BaseRequest
    protected BaseResponse parseResponse(JSONObject json) {
        return new RefundInvoice().parseResponse(json);
    }
}
