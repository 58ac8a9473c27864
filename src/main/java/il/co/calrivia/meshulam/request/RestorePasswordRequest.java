/*
 * Starts password recovery for a license number through restorePassword and parses the reply as a
 * CellphoneSuffixResponse.
 */
package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import org.json.JSONObject;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.CellphoneSuffixResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

public class RestorePasswordRequest extends BaseRequest {

    public RestorePasswordRequest(String licenseNumber, ResultCallback listener) {
        super("restorePassword", buildParams(licenseNumber), new RequestOptions(), listener);
    }

    private static HashMap<String, String> buildParams(String licenseNumber) {

        HashMap<String, String> params = new HashMap<>();
        // The license number is the only parameter and is sent unchanged.
        params.put("license_number", licenseNumber);

        return params;
    }

    @Override
    protected BaseResponse parseResponse(JSONObject json) {
        return new CellphoneSuffixResponse().parseResponse(json);
    }
}
