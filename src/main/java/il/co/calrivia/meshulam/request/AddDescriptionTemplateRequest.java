/*
 * Sends a new description template text to the server as the addDescriptionTemplate POST call,
 * with default request options. The reply is read as a TemplatesResponse, which BaseRequest then
 * hands to the listener.
 */
package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import org.json.JSONObject;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.TemplatesResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

public class AddDescriptionTemplateRequest extends BaseRequest {

    public AddDescriptionTemplateRequest(String text, ResultCallback listener) {
        super("addDescriptionTemplate", buildParams(text), new RequestOptions(), listener);
    }

    /**
     * Builds the POST parameters, not a URL. The text is sent under "text".
     */
    private static HashMap<String, String> buildParams(String text) {

        HashMap<String, String> params = new HashMap<>();
        params.put("text", text);

        return params;
    }

    @Override
    protected BaseResponse parseResponse(JSONObject json) {
        // Runs on BaseRequest's background parse thread, with a new TemplatesResponse for each
        // reply.
        return new TemplatesResponse().parseResponse(json);
    }
}
