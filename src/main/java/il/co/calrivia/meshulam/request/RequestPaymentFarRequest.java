/*
 * Asks the server to create a remote payment request from the caller's sum, payer details and
 * message settings, and reads the reply as a RequestUrlResponse. Every value travels as a string,
 * and the comment after the class lists the expected keys.
 */
package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import org.json.JSONObject;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.RequestUrlResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

public class RequestPaymentFarRequest extends BaseRequest {

    public RequestPaymentFarRequest(String sum, String description, String fullName, String phone, String typeId, String paymentNum, String email, String sendingMode, String messageText, ResultCallback listener) {
        super("requestPaymentFar", buildParams(sum, description, fullName, phone, typeId, paymentNum, email, sendingMode, messageText), new RequestOptions(), listener);
    }

    private static HashMap<String, String> buildParams(String sum, String description, String fullName, String phone, String typeId, String paymentNum, String email, String sendingMode, String messageText) {

        HashMap<String, String> params = new HashMap<>();

        // Values are not checked here; a sum such as "12.50" is sent exactly as given.
        params.put("sum", sum);
        params.put("description", description);
        params.put("full_name", fullName);
        params.put("phone", phone);
        params.put("type_id", typeId);
        params.put("payment_num", paymentNum);
        // email is the only optional key here: a null or empty address leaves it out, while every
        // other argument is put even when null.
        if (email != null && !email.isEmpty()) params.put("email", email);
        params.put("sending_mode", sendingMode);
        params.put("message_text", messageText);

        return params;
    }


    @Override
    protected BaseResponse parseResponse(JSONObject json) {
        return new RequestUrlResponse().parseResponse(json);
    }
}


/*
params:{
sum: string
description: string
full_name: string
phone: string
type_id: string
payment_num: string
email(optional): string
sending_mode: string
message_text: string
}
*/
