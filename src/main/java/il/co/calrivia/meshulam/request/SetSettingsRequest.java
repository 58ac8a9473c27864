/*
 * Reports device and app settings through setSettings with non-default options: screen resolution,
 * app version, OS version and an optional email. The reply is parsed as a PingResponse.
 */
package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import org.json.JSONObject;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.PingResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

public class SetSettingsRequest extends BaseRequest {

    public SetSettingsRequest(String resolution, String email, String version, String OSVersion, ResultCallback listener) {
        super("setSettings", buildParams(resolution, email, version, OSVersion), new RequestOptions(false, true), listener);
    }

    private static HashMap<String, String> buildParams(String resolution, String email, String version, String OSVersion) {

        HashMap<String, String> params = new HashMap<>();

        // The language is fixed here, not taken from the caller.
        params.put("lang", "he");
        params.put("resolution", resolution);
        params.put("application_version", version);
        // Only null drops the email; an empty string is still sent.
        if (email != null) params.put("email", email);
        params.put("OS_Version", OSVersion);

        return params;
    }

    @Override
    protected BaseResponse parseResponse(JSONObject json) {
        return new PingResponse().parseResponse(json);
    }
}
