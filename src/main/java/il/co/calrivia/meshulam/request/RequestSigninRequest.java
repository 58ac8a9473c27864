/*
 * Sends a full name and a phone number to requestSignin, with default options, and reads the reply
 * as a SuccessResponse.
 */
package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import org.json.JSONObject;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.SuccessResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

public class RequestSigninRequest extends BaseRequest {

    public RequestSigninRequest(String fullName, String phone, ResultCallback listener) {
        super("requestSignin", buildParams(fullName, phone), new RequestOptions(), listener);
    }

    private static HashMap<String, String> buildParams(String fullName, String phone) {

        HashMap<String, String> params = new HashMap<>();

        params.put("full_name", fullName);
        params.put("phone", phone);

        return params;
    }

    @Override
    protected BaseResponse parseResponse(JSONObject json) {
        // BaseRequest uses the parsed SuccessResponse to decide whether listeners get the response
        // or its error.
        return new SuccessResponse().parseResponse(json);
    }
}
