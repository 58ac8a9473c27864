package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import org.json.JSONObject;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.TemplatesResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

public class AddDescriptionTemplateRequest extends BaseRequest {

    /**
     * Uses the default RequestOptions.
     */
    public AddDescriptionTemplateRequest(String text, ResultCallback listener) {
        super("addDescriptionTemplate", buildUrl(text), new RequestOptions(), listener);
    }

    /**
     * Despite its name, this builds the POST parameters, not a URL. The text is sent under "text".
     */
    private static HashMap<String, String> buildUrl(String text) {

        HashMap<String, String> params = new HashMap<>();
        params.put("text", text);

        return params;
    }

    @Override
    protected BaseResponse parseResponse(JSONObject json) {
        return new TemplatesResponse().parseResponse(json);
    }
}
