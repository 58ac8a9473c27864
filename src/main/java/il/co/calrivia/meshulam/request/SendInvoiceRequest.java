package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import org.json.JSONObject;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.LogoutResponse;
import il.co.calrivia.meshulam.localization.ResultCallback;
import il.co.calrivia.meshulam.model.FilterState;

public class SendInvoiceRequest extends BaseRequest {

    public SendInvoiceRequest(FilterState filterState, String paymentId, String email, String origin, int mode, ResultCallback listener) {
        super("sendInvoice", buildParams(filterState, paymentId, email, origin, mode), new RequestOptions(), listener);
    }

    /**
     * A non-null filterState overrides paymentId, email and origin, and forces origin to "1".
     */
    private static HashMap<String, String> buildParams(FilterState filterState, String paymentId, String email, String origin, int mode) {

        HashMap<String, String> params = new HashMap<>();

        params.put("payment_id", filterState != null ? filterState.getReference() : paymentId);
        params.put("email", filterState != null ? filterState.getNote() : email);
        params.put("origin", filterState != null ? "1" : origin);

        // A mode of -1 means no invoice type. Any other value is sent as its decimal string.
        if (mode != -1) {
            params.put("invoice_type", String.valueOf(mode));
        }

        // This block runs after the mode check, so with a filterState its name replaces any
        // invoice_type set from mode.
        if (filterState != null) {
            params.put("invoice_type", filterState.getName());
            params.put("invoice_full_name", filterState.getType());
            params.put("invoice_subject", filterState.getStatus());
            params.put("invoice_description", filterState.getCategory());
            params.put("invoice_comments", filterState.getDescription());
            // Sent only when the filter index is 1, as "1" or "0".
            if (filterState.getIndex() == 1) params.put("dd_create_invoice", filterState.isEnabled() ? "1" : "0");
        }

        return params;
    }

    @Override
    protected BaseResponse parseResponse(JSONObject json) {
        return new LogoutResponse().parseResponse(json);
    }
}
