/*
 * Asks the server to send an invoice for a payment. The request is built either from a payment id,
 * email and origin, or from a full InvoiceDetails object. The reply is read as a LogoutResponse.
 */
package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import org.json.JSONObject;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.LogoutResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;
import il.co.calrivia.meshulam.model.InvoiceDetails;

public class SendInvoiceRequest extends BaseRequest {

    public SendInvoiceRequest(InvoiceDetails invoice, String paymentId, String email, String origin, int mode, ResultCallback listener) {
        // Default request options; the parameter map is fully built before the super call.
        super("sendInvoice", buildParams(invoice, paymentId, email, origin, mode), new RequestOptions(), listener);
    }

    /**
     * A non-null invoice overrides paymentId, email and origin, and forces origin to "1".
     */
    private static HashMap<String, String> buildParams(InvoiceDetails invoice, String paymentId, String email, String origin, int mode) {

        HashMap<String, String> params = new HashMap<>();

        params.put("payment_id", invoice != null ? invoice.getPaymentId() : paymentId);
        params.put("email", invoice != null ? invoice.getEmail() : email);
        params.put("origin", invoice != null ? "1" : origin);

        // -1 means no invoice type is taken from mode. For example, a null invoice with mode 2
        // sends invoice_type "2", and mode -1 sends no invoice_type.
        if (mode != -1) {
            params.put("invoice_type", String.valueOf(mode));
        }

        // This block runs after the mode check, so with an invoice its invoiceType replaces any
        // invoice_type set from mode.
        if (invoice != null) {
            params.put("invoice_type", invoice.getInvoiceType());
            params.put("invoice_full_name", invoice.getFullName());
            params.put("invoice_subject", invoice.getSubject());
            params.put("invoice_description", invoice.getDescription());
            params.put("invoice_comments", invoice.getComments());
            // dd_create_invoice is added only when the payment type is 1, as "1" or "0"; other
            // payment types send no such key.
            if (invoice.getPaymentType() == 1) params.put("dd_create_invoice", invoice.isCreateDirectDebitInvoice() ? "1" : "0");
        }

        return params;
    }

    @Override
    protected BaseResponse parseResponse(JSONObject json) {
        return new LogoutResponse().parseResponse(json);
    }
}
