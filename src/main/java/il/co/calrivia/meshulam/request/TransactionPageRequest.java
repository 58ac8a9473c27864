/*
 * Sends "getTransactionPage" for a payment_id and transaction_type_id with default RequestOptions,
 * and parses the reply as a PaymentInfo.
 */
package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.PaymentInfo;
import il.co.calrivia.meshulam.localization.ResultCallback;

import org.json.JSONObject;

public class TransactionPageRequest extends BaseRequest {
    public TransactionPageRequest(String paymentId, String transactionTypeId, ResultCallback resultCallback) {
        super("getTransactionPage", transactionPageParams(paymentId, transactionTypeId), new RequestOptions(), resultCallback);
    }

    /**
     * Both keys are always put without checks; this is the same key pair that
     * DocumentDetailsRequest builds, but it is sent to a different action.
     */
    private static HashMap<String, String> transactionPageParams(String paymentId, String transactionTypeId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("payment_id", paymentId);
        params.put("transaction_type_id", transactionTypeId);
        return params;
    }

    @Override // il.co.calrivia.meshulam.request.BaseRequest
    protected BaseResponse parseResponse(JSONObject json) {
        return new PaymentInfo().parseResponse(json);
    }
}
