/*
 * Sends "logout" with no parameter map and default RequestOptions, and reads the reply through a
 * new StubResponse instance.
 */
package il.co.calrivia.meshulam.request;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.StubResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

import org.json.JSONObject;

public class LogoutRequest extends BaseRequest {
    public LogoutRequest(ResultCallback resultCallback) {
        super("logout", new RequestOptions(), resultCallback);
    }

    @Override // il.co.calrivia.meshulam.request.BaseRequest
    protected BaseResponse parseResponse(JSONObject json) {
        return new StubResponse().parseResponse(json);
    }
}
