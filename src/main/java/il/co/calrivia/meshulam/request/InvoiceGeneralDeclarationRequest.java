package il.co.calrivia.meshulam.request;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.InvoiceDeclarationResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;

import org.json.JSONObject;

/**
 * Sends "invoiceGeneralDeclaration" with no parameters and RequestOptions(false, true). The reply
 * is read as an InvoiceDeclarationResponse.
 */
public class InvoiceGeneralDeclarationRequest extends BaseRequest {
    public InvoiceGeneralDeclarationRequest(ResultCallback resultCallback) {
        super("invoiceGeneralDeclaration", new RequestOptions(false, true), resultCallback);
    }

    @Override // il.co.calrivia.meshulam.request.BaseRequest
    protected BaseResponse parseResponse(JSONObject json) {
        return new InvoiceDeclarationResponse().parseResponse(json);
    }
}
