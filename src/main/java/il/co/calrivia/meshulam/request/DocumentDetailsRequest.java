/*
 * Sends "getDetailsForDocument" for one payment_id and transaction_type_id with default
 * RequestOptions, and parses the reply as DocumentSettings. The public constructor forwards to a
 * private one that takes the options.
 */
package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.DocumentSettings;
import il.co.calrivia.meshulam.localization.ResultCallback;

import org.json.JSONObject;

public class DocumentDetailsRequest extends BaseRequest {
    public DocumentDetailsRequest(String paymentId, String transactionTypeId, ResultCallback resultCallback) {
        this(paymentId, transactionTypeId, new RequestOptions(), resultCallback);
    }

    private DocumentDetailsRequest(String paymentId, String transactionTypeId, RequestOptions requestOptions, ResultCallback resultCallback) {
        super("getDetailsForDocument", documentParams(paymentId, transactionTypeId), requestOptions, resultCallback);
    }

    /**
     * Both keys are always put, in the same form that TransactionPageRequest uses; null arguments
     * become null map values.
     */
    private static HashMap<String, String> documentParams(String paymentId, String transactionTypeId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("payment_id", paymentId);
        params.put("transaction_type_id", transactionTypeId);
        return params;
    }

    @Override // il.co.calrivia.meshulam.request.BaseRequest
    protected BaseResponse parseResponse(JSONObject json) {
        return new DocumentSettings().parseResponse(json);
    }
}
