/*
 * Sends "doPayment" with default RequestOptions, taking payer details, amount and payment settings
 * as plain strings, and parses the reply as a UrlResponse. The eight constructor arguments map one
 * to one onto request keys, with payment_id the only key that can be left out.
 */
package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.UrlResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

import org.json.JSONObject;

public class DoPaymentRequest extends BaseRequest {
    public DoPaymentRequest(String fullName, String phone, String email, String sum, String description, String typeId, String paymentNum, String paymentId, ResultCallback resultCallback) {
        super("doPayment", doPaymentParams(fullName, phone, email, sum, description, typeId, paymentNum, paymentId), new RequestOptions(), resultCallback);
    }

    /**
     * Every value is already a string, so sum and payment_num go out exactly as the caller
     * formatted them. The first seven keys are always present, null values included.
     */
    private static HashMap<String, String> doPaymentParams(String fullName, String phone, String email, String sum, String description, String typeId, String paymentNum, String paymentId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("full_name", fullName);
        params.put("phone", phone);
        params.put("email", email);
        params.put("sum", sum);
        params.put("description", description);
        params.put("type_id", typeId);
        params.put("payment_num", paymentNum);
        // Only payment_id is checked, and only for null; an empty string is still sent as an empty
        // payment_id.
        if (paymentId != null) {
            params.put("payment_id", paymentId);
        }
        return params;
    }

    @Override // il.co.calrivia.meshulam.request.BaseRequest
    protected BaseResponse parseResponse(JSONObject json) {
        return new UrlResponse().parseResponse(json);
    }
}
