package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.TemplatesResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

import org.json.JSONObject;

/**
 * Sends "deleteDescriptionTemplate" for a single template id. The reply is read as a
 * TemplatesResponse.
 */
public class DeleteDescriptionTemplateRequest extends BaseRequest {
    public DeleteDescriptionTemplateRequest(String str, ResultCallback resultCallback) {
        super("deleteDescriptionTemplate", buildUrl(str), new RequestOptions(), resultCallback);
    }

    /**
     * Returns the parameter map with the one key template_id. The value is put as given, even when
     * null or empty.
     */
    private static HashMap<String, String> buildUrl(String str) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("template_id", str);
        return hashMap;
    }

    @Override // il.co.calrivia.meshulam.request.BaseRequest
    protected BaseResponse parseResponse(JSONObject jSONObject) {
        return new TemplatesResponse().parseResponse(jSONObject);
    }
}
