/*
 * Sends an existing payment request, by payment id, to a phone and/or an email with a message text
 * and a sending mode. The reply is parsed as a RequestUrlResponse.
 */
package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import org.json.JSONObject;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.RequestUrlResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

public class SendRequestPaymentFarRequest extends BaseRequest {

    public SendRequestPaymentFarRequest(String paymentId, String phone, String email, String content, String type, ResultCallback listener) {
        super("sendRequestPaymentFar", buildParams(paymentId, phone, email, content, type), new RequestOptions(), listener);
    }

    private static HashMap<String, String> buildParams(String paymentId, String phone, String email, String content, String type) {

        HashMap<String, String> params = new HashMap<>();
        params.put("payment_id", paymentId);
        // Phone and email are each left out when null or empty, so either, both or neither may be
        // sent; the other keys are always put.
        if (phone != null && !phone.isEmpty()) params.put("phone", phone);
        if (email != null && !email.isEmpty()) params.put("email", email);
        params.put("message_text", content);
        params.put("sending_mode", type);

        return params;
    }

    @Override
    protected BaseResponse parseResponse(JSONObject json) {
        return new RequestUrlResponse().parseResponse(json);
    }
}
