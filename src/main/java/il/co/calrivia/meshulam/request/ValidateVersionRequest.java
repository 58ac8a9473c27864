/*
 * Calls validateVersion with no parameters and non-default options, and parses the reply into a
 * VersionCheckResponse that decides what the listener receives.
 */
package il.co.calrivia.meshulam.request;

import org.json.JSONObject;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.VersionCheckResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

public class ValidateVersionRequest extends BaseRequest {

    public ValidateVersionRequest(ResultCallback listener) {
        super("validateVersion", new RequestOptions(false, true), listener);
    }

    @Override
    protected BaseResponse parseResponse(JSONObject json) {
        return new VersionCheckResponse().parseResponse(json);
    }
}
