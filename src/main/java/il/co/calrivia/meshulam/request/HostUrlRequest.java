/*
 * Sends "getHostUrl" with no parameters and RequestOptions(false, true), and reads the reply into
 * a new BrandingSettings instance.
 */
package il.co.calrivia.meshulam.request;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.BrandingSettings;
import il.co.calrivia.meshulam.localization.ResultCallback;

import org.json.JSONObject;

public class HostUrlRequest extends BaseRequest {
    public HostUrlRequest(ResultCallback resultCallback) {
        super("getHostUrl", new RequestOptions(false, true), resultCallback);
    }

    @Override // il.co.calrivia.meshulam.request.BaseRequest
    protected BaseResponse parseResponse(JSONObject json) {
        return new BrandingSettings().parseResponse(json);
    }
}
