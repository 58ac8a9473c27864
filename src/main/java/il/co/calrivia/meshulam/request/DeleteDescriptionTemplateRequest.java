/*
 * Sends "deleteDescriptionTemplate" with the given template_id and default RequestOptions, and
 * parses the reply as a TemplatesResponse rather than an empty result.
 */
package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.TemplatesResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

import org.json.JSONObject;

public class DeleteDescriptionTemplateRequest extends BaseRequest {
    public DeleteDescriptionTemplateRequest(String templateId, ResultCallback resultCallback) {
        super("deleteDescriptionTemplate", buildParams(templateId), new RequestOptions(), resultCallback);
    }

    /**
     * Runs inside the super call, so it must stay static; a null templateId is put as a null
     * value.
     */
    private static HashMap<String, String> buildParams(String templateId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("template_id", templateId);
        return params;
    }

    @Override // il.co.calrivia.meshulam.request.BaseRequest
    protected BaseResponse parseResponse(JSONObject json) {
        return new TemplatesResponse().parseResponse(json);
    }
}
