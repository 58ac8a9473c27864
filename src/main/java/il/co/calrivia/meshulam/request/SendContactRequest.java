/*
 * Sends a contact message with the sender's phone, name and email to sendContact, with default
 * options, and parses the reply as a CancelResponse.
 */
package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import org.json.JSONObject;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.CancelResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

public class SendContactRequest extends BaseRequest {

    public SendContactRequest(String phone, String message, String fullName, String email, ResultCallback listener) {
        super("sendContact", buildParams(phone, message, fullName, email), new RequestOptions(), listener);
    }

    private static HashMap<String, String> buildParams(String phone, String message, String fullName, String email) {

        HashMap<String, String> params = new HashMap<>();

        // Every field is put as given, with no null or empty check, unlike the optional fields in
        // the payment requests.
        params.put("phone", phone);
        params.put("message", message);
        params.put("full_name", fullName);
        params.put("email", email);

        return params;
    }

    @Override
    protected BaseResponse parseResponse(JSONObject json) {
        return new CancelResponse().parseResponse(json);
    }
}
