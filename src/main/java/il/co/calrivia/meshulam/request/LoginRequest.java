package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.UserSettingsResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

import org.json.JSONObject;

/**
 * Sends "loginUser" with default options. The reply is read as a UserSettingsResponse.
 */
public class LoginRequest extends BaseRequest {
    public LoginRequest(String str, String str2, String str3, ResultCallback resultCallback) {
        this(str, str2, str3, new RequestOptions(), resultCallback);
    }

    /**
     * This constructor is public, unlike most here, so callers may pass their own RequestOptions.
     */
    public LoginRequest(String str, String str2, String str3, RequestOptions requestOptions, ResultCallback resultCallback) {
        super("loginUser", loginParams(str, str2, str3), requestOptions, resultCallback);
    }

    /**
     * The arguments map in order to license_number, password and udid. None is checked for null or
     * empty.
     */
    private static HashMap<String, String> loginParams(String str, String str2, String str3) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("license_number", str);
        hashMap.put("password", str2);
        hashMap.put("udid", str3);
        return hashMap;
    }

    @Override // il.co.calrivia.meshulam.request.BaseRequest
    protected BaseResponse parseResponse(JSONObject jSONObject) {
        return new UserSettingsResponse().parseResponse(jSONObject);
    }
}
