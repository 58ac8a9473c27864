/*
 * Posts free-text error content to the errorReport call under the key "content", with options
 * chosen by the caller, and reads the reply as an AckResponse.
 */
package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import org.json.JSONObject;

import il.co.calrivia.meshulam.config.AckResponse;
import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

public class ErrorReportRequest extends BaseRequest {

    public ErrorReportRequest(String content, RequestOptions options, ResultCallback listener) {
        super("errorReport", buildParams(content), options, listener);
    }

    private static HashMap<String, String> buildParams(String content) {

        HashMap<String, String> params = new HashMap<>();
        params.put("content", content);

        return params;
    }

    @Override
    protected BaseResponse parseResponse(JSONObject json) {
        // A new AckResponse parses each reply on BaseRequest's parse thread.
        return new AckResponse().parseResponse(json);
    }
}
