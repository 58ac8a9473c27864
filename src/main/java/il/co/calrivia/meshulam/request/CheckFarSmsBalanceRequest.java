/*
 * Issues "checkFarSmsPackagesBalance" with no parameter map and no-argument RequestOptions, and
 * reads the reply through a new SmsCountResponse instance each time parseResponse is called.
 */
package il.co.calrivia.meshulam.request;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.SmsCountResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

import org.json.JSONObject;

public class CheckFarSmsBalanceRequest extends BaseRequest {
    public CheckFarSmsBalanceRequest(ResultCallback resultCallback) {
        super("checkFarSmsPackagesBalance", new RequestOptions(), resultCallback);
    }

    @Override // il.co.calrivia.meshulam.request.BaseRequest
    protected BaseResponse parseResponse(JSONObject json) {
        return new SmsCountResponse().parseResponse(json);
    }
}
