package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.ResetResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

import org.json.JSONObject;

/**
 * Sends "delRequestPaymentFar" for a single payment id. The reply is read as a ResetResponse.
 */
public class DeleteRequestPaymentFarRequest extends BaseRequest {
    public DeleteRequestPaymentFarRequest(String str, ResultCallback resultCallback) {
        super("delRequestPaymentFar", buildUrl(str), new RequestOptions(), resultCallback);
    }

    /**
     * Returns the parameter map with the one key payment_id. The value is put as given, even when
     * null or empty.
     */
    private static HashMap<String, String> buildUrl(String str) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("payment_id", str);
        return hashMap;
    }

    @Override // il.co.calrivia.meshulam.request.BaseRequest
    protected BaseResponse parseResponse(JSONObject jSONObject) {
        return new ResetResponse().parseResponse(jSONObject);
    }
}
