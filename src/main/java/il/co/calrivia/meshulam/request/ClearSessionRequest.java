/*
 * Sends "clearSession" with no parameters and RequestOptions(false, true) rather than the
 * no-argument options; the reply goes through a new EmptyResponse for parsing.
 */
package il.co.calrivia.meshulam.request;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.EmptyResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

import org.json.JSONObject;

public class ClearSessionRequest extends BaseRequest {
    public ClearSessionRequest(ResultCallback resultCallback) {
        super("clearSession", new RequestOptions(false, true), resultCallback);
    }

    @Override // il.co.calrivia.meshulam.request.BaseRequest
    protected BaseResponse parseResponse(JSONObject json) {
        return new EmptyResponse().parseResponse(json);
    }
}
