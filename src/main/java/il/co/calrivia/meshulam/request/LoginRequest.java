/*
 * Sends "loginUser" with license_number, password and udid, and parses the reply as a
 * UserSettingsResponse. The three-credential constructor uses default RequestOptions. The second
 * public constructor lets a caller supply its own options for the same action and parameters.
 */
package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.UserSettingsResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

import org.json.JSONObject;

public class LoginRequest extends BaseRequest {
    public LoginRequest(String licenseNumber, String password, String udid, ResultCallback resultCallback) {
        this(licenseNumber, password, udid, new RequestOptions(), resultCallback);
    }

    public LoginRequest(String licenseNumber, String password, String udid, RequestOptions requestOptions, ResultCallback resultCallback) {
        super("loginUser", loginParams(licenseNumber, password, udid), requestOptions, resultCallback);
    }

    /**
     * All three keys are always put with no checks, so null or empty credentials are passed
     * through to the request as they are.
     */
    private static HashMap<String, String> loginParams(String licenseNumber, String password, String udid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("license_number", licenseNumber);
        params.put("password", password);
        params.put("udid", udid);
        return params;
    }

    @Override // il.co.calrivia.meshulam.request.BaseRequest
    protected BaseResponse parseResponse(JSONObject json) {
        return new UserSettingsResponse().parseResponse(json);
    }
}
