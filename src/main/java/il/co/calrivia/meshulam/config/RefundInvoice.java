/*
 * Reads document type, payment id and transaction type id from a nested
 * meshulam_create_refund_invoice object inside the data object.
 */
package il.co.calrivia.meshulam.config;

import org.json.JSONObject;

import il.co.calrivia.meshulam.json.JsonHelper;

public class RefundInvoice extends BaseResponse {

    private String documentType;
    private String paymentId;
    private String transactionTypeId;

    public String getDocumentType() {
        return documentType;
    }

    public String getPaymentId() {
        return paymentId;
    }

    @Override
    protected void parseData(JSONObject data) {
        // When the nested key is missing, all three fields stay null rather than getting the
        // default string that is used for missing keys inside it.
        if (data.has("meshulam_create_refund_invoice"))
        {
            JSONObject obj = JsonHelper.getJsonObject(data, "meshulam_create_refund_invoice", new JSONObject());
            documentType = JsonHelper.getString(obj, "document_type", JsonHelper.defaultString());
            paymentId = JsonHelper.getString(obj, "payment_id", JsonHelper.defaultString());
            transactionTypeId = JsonHelper.getString(obj, "transaction_type_id", JsonHelper.defaultString());
        }
    }

    public String getTransactionTypeId() {
        return transactionTypeId;
    }
}
