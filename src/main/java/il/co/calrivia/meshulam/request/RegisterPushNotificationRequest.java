/*
 * Registers this device's push token and device id with the server through
 * registerPushNotification, with default options, and expects an AckResponse.
 */
package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import org.json.JSONObject;

import il.co.calrivia.meshulam.config.AckResponse;
import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

public class RegisterPushNotificationRequest extends BaseRequest {

    public RegisterPushNotificationRequest(String deviceToken, String udid, ResultCallback listener) {
        super("registerPushNotification", buildParams(deviceToken, udid), new RequestOptions(), listener);
    }

    private static HashMap<String, String> buildParams(String deviceToken, String udid) {

        HashMap<String, String> params = new HashMap<>();

        // The type, allow and firebase values are fixed; only the token and the udid come from the
        // caller.
        params.put("type", "android");
        params.put("device_token", deviceToken);
        params.put("udid", udid);
        params.put("allow", "1");
        params.put("firebase", "1");

        return params;
    }

    @Override
    protected BaseResponse parseResponse(JSONObject json) {
        return new AckResponse().parseResponse(json);
    }
}
