/*
 * Sends "getInvoiceCreatingMode" with no parameters and RequestOptions(false, true), and parses
 * the reply into a new InvoiceModeSettings on each call.
 */
package il.co.calrivia.meshulam.request;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.InvoiceModeSettings;
import il.co.calrivia.meshulam.localization.ResultCallback;

import org.json.JSONObject;

public class InvoiceCreatingModeRequest extends BaseRequest {
    public InvoiceCreatingModeRequest(ResultCallback resultCallback) {
        super("getInvoiceCreatingMode", new RequestOptions(false, true), resultCallback);
    }

    @Override // il.co.calrivia.meshulam.request.BaseRequest
    protected BaseResponse parseResponse(JSONObject json) {
        return new InvoiceModeSettings().parseResponse(json);
    }
}
