/*
 * Sends "generalDeclaration" with no parameters and RequestOptions(false, true), and parses the
 * reply into a new MerchantSettings instance.
 */
package il.co.calrivia.meshulam.request;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.MerchantSettings;
import il.co.calrivia.meshulam.localization.ResultCallback;

import org.json.JSONObject;

public class GeneralDeclarationRequest extends BaseRequest {
    public GeneralDeclarationRequest(ResultCallback resultCallback) {
        super("generalDeclaration", new RequestOptions(false, true), resultCallback);
    }

    @Override // il.co.calrivia.meshulam.request.BaseRequest
    protected BaseResponse parseResponse(JSONObject json) {
        return new MerchantSettings().parseResponse(json);
    }
}
