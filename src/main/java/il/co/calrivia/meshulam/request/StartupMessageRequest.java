/*
 * Sends "getStartupMessage" with no parameters and RequestOptions(false, true), and parses the
 * reply into a new MessagesResponse.
 */
package il.co.calrivia.meshulam.request;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.MessagesResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

import org.json.JSONObject;

public class StartupMessageRequest extends BaseRequest {
    public StartupMessageRequest(ResultCallback resultCallback) {
        super("getStartupMessage", new RequestOptions(false, true), resultCallback);
    }

    @Override // il.co.calrivia.meshulam.request.BaseRequest
    protected BaseResponse parseResponse(JSONObject json) {
        return new MessagesResponse().parseResponse(json);
    }
}
