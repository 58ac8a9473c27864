package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.RefundInvoice;
import il.co.calrivia.meshulam.date.ListItem;
import il.co.calrivia.meshulam.dialog.PartialRefundDialog.TransactionType;
import il.co.calrivia.meshulam.localization.ResultCallback;

import org.json.JSONObject;

/**
 * Sends "refundPayment" with RequestOptions(true, false), taking the refund data from the generic
 * fields of a ListItem. The reply is read as a RefundInvoice.
 */
public class RefundRequest extends BaseRequest {
    public RefundRequest(ListItem listItem, ResultCallback resultCallback) {
        super("refundPayment", refundParams(listItem), new RequestOptions(true, false), resultCallback);
    }

    private static HashMap<String, String> refundParams(ListItem listItem) {
        HashMap<String, String> params = new HashMap<>();
        // getCount holds a TransactionType ordinal, so reordering that enum changes which items
        // count as direct debits.
        boolean isDirectDebit = listItem.getCount() == TransactionType.DIRECT_DEBIT.ordinal();
        params.put("payment_id", listItem.getId());
        // An empty title leaves refund_sum out. A null title throws here.
        if (!listItem.getTitle().isEmpty()) {
            params.put("refund_sum", listItem.getTitle());
        }
        // Direct debits send stop/last-debit flags instead of a refund type
        if (isDirectDebit) {
            params.put("stop_dd", listItem.isSelected() ? "1" : "0");
            params.put("refund_last_dd", listItem.isExpanded() ? "1" : "0");
        } else {
            // getPosition carries the refund type and is sent as a decimal string: 2 becomes "2".
            params.put("refund_type", String.valueOf(listItem.getPosition()));
        }
        // transaction_type_id comes from getDescription and is sent in both branches.
        params.put("transaction_type_id", listItem.getDescription());
        return params;
    }

    @Override // il.co.calrivia.meshulam.request.BaseRequest
    protected BaseResponse parseResponse(JSONObject json) {
        return new RefundInvoice().parseResponse(json);
    }
}
