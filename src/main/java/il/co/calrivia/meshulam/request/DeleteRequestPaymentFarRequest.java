/*
 * Sends "delRequestPaymentFar" carrying a single payment_id with default RequestOptions, and
 * parses the reply through a new ResetResponse.
 */
package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.ResetResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

import org.json.JSONObject;

public class DeleteRequestPaymentFarRequest extends BaseRequest {
    public DeleteRequestPaymentFarRequest(String paymentId, ResultCallback resultCallback) {
        super("delRequestPaymentFar", buildParams(paymentId), new RequestOptions(), resultCallback);
    }

    /**
     * Static so it can be called in the super argument list; the id is passed through unchanged,
     * null included.
     */
    private static HashMap<String, String> buildParams(String paymentId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("payment_id", paymentId);
        return params;
    }

    @Override // il.co.calrivia.meshulam.request.BaseRequest
    protected BaseResponse parseResponse(JSONObject json) {
        return new ResetResponse().parseResponse(json);
    }
}
