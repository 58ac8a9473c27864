/*
 * Reads only the invoice creation mode. If "create_invoice_mode" is absent, getString throws, the
 * stack trace is printed and the mode stays null.
 */
package il.co.calrivia.meshulam.config;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceModeSettings extends BaseResponse {
    private String createInvoiceMode;

    public String getCreateInvoiceMode() {
        return createInvoiceMode;
    }

    @Override
    protected void parseData(JSONObject data) {
        try {
            createInvoiceMode = data.getString("create_invoice_mode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
