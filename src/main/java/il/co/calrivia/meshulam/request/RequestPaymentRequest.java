/*
 * Sends "getRequestPayment" with a fixed parameter map and default RequestOptions, and parses the
 * reply as a PaymentsResponse. The class also declares Serializable.
 */
package il.co.calrivia.meshulam.request;

import java.io.Serializable;
import java.util.HashMap;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.PaymentsResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

import org.json.JSONObject;

public class RequestPaymentRequest extends BaseRequest implements Serializable {
    public RequestPaymentRequest(ResultCallback resultCallback) {
        super("getRequestPayment", buildParams(), new RequestOptions(), resultCallback);
    }

    /**
     * The map never varies: it holds only action_type "1", the same value UserBankTransfersRequest
     * sends.
     */
    private static HashMap<String, String> buildParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action_type", "1");
        return params;
    }

    @Override // il.co.calrivia.meshulam.request.BaseRequest
    protected BaseResponse parseResponse(JSONObject json) {
        return new PaymentsResponse().parseResponse(json);
    }
}
