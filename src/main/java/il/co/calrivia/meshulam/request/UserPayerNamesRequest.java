package il.co.calrivia.meshulam.request;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.NamesResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

import org.json.JSONObject;

/**
 * Sends "getUserPayerNames" with no parameter map and default RequestOptions, and parses the reply
 * into a new NamesResponse instance.
 */
public class UserPayerNamesRequest extends BaseRequest {
    public UserPayerNamesRequest(ResultCallback resultCallback) {
        super("getUserPayerNames", new RequestOptions(), resultCallback);
    }

    @Override // il.co.calrivia.meshulam.request.BaseRequest
    protected BaseResponse parseResponse(JSONObject json) {
        return new NamesResponse().parseResponse(json);
    }
}
