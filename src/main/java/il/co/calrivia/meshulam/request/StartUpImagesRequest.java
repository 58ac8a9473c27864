/*
 * Sends "getStartUpImages" with RequestOptions(false, true) and parses the reply as an
 * AttachmentsResponse.
 */
package il.co.calrivia.meshulam.request;

import il.co.calrivia.meshulam.config.AttachmentsResponse;
import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

import org.json.JSONObject;

public class StartUpImagesRequest extends BaseRequest {
    public StartUpImagesRequest(ResultCallback resultCallback) {
        // Passes null explicitly as the parameter map, using the four-argument super rather than
        // the three-argument one.
        super("getStartUpImages", null, new RequestOptions(false, true), resultCallback);
    }

    @Override // il.co.calrivia.meshulam.request.BaseRequest
    protected BaseResponse parseResponse(JSONObject json) {
        return new AttachmentsResponse().parseResponse(json);
    }
}
