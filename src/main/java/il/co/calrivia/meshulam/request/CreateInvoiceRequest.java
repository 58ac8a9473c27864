/*
 * Sends "createInvoice" with default RequestOptions, building its parameters from a
 * CreateDocumentRequest, and parses the reply as a DocumentResponse. buildInvoiceParams runs
 * inside the super call, so every value is read from the CreateDocumentRequest once, at
 * construction. Required ids are always put. Optional text fields are added only when present.
 * Auto-refund mode skips the whole document description.
 */
package il.co.calrivia.meshulam.request;

import java.util.HashMap;

import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.DocumentResponse;
import il.co.calrivia.meshulam.date.CreateDocumentRequest;
import il.co.calrivia.meshulam.localization.ResultCallback;

import org.json.JSONObject;

public class CreateInvoiceRequest extends BaseRequest {
    public CreateInvoiceRequest(CreateDocumentRequest createDocumentRequest, ResultCallback resultCallback) {
        this(createDocumentRequest, new RequestOptions(), resultCallback);
    }

    private CreateInvoiceRequest(CreateDocumentRequest createDocumentRequest, RequestOptions requestOptions, ResultCallback resultCallback) {
        super("createInvoice", buildInvoiceParams(createDocumentRequest), requestOptions, resultCallback);
    }

    /**
     * payment_id and transaction_type_id are put unconditionally; HashMap accepts null values, so
     * a missing id is stored as null rather than left out.
     */
    private static HashMap<String, String> buildInvoiceParams(CreateDocumentRequest createDocumentRequest) {
        HashMap<String, String> params = new HashMap<>();
        params.put("payment_id", createDocumentRequest.getPaymentId());
        params.put("transaction_type_id", createDocumentRequest.getTransactionTypeId());
        String sendToEmail = createDocumentRequest.getSendToEmail();
        // Delivery targets are added only when non-null and non-empty, so "" leaves the key out
        // instead of sending a blank value.
        if (sendToEmail != null && !sendToEmail.isEmpty()) {
            params.put("send_to_email", sendToEmail);
        }
        String sendToNumber = createDocumentRequest.getSendToNumber();
        if (sendToNumber != null && !sendToNumber.isEmpty()) {
            params.put("send_to_number", sendToNumber);
        }
        // With auto refund set, the map holds only the two ids, any delivery targets and
        // auto_refund=1; every document field in the else branch, preview included, is skipped.
        if (createDocumentRequest.isAutoRefund()) {
            params.put("auto_refund", "1");
        } else {
            // document_type, invoice_ts and customer_name are put without an emptiness check,
            // unlike the optional customer fields that follow.
            params.put("document_type", createDocumentRequest.getDocumentType());
            params.put("invoice_ts", createDocumentRequest.getInvoiceTs());
            params.put("customer_name", createDocumentRequest.getCustomerName());
            String customerTz = createDocumentRequest.getCustomerTz();
            if (customerTz != null && !customerTz.isEmpty()) {
                params.put("customer_tz", customerTz);
            }
            String customerAddress = createDocumentRequest.getCustomerAddress();
            if (customerAddress != null && !customerAddress.isEmpty()) {
                params.put("customer_address", customerAddress);
            }
            String customerPhone = createDocumentRequest.getCustomerPhone();
            if (customerPhone != null && !customerPhone.isEmpty()) {
                params.put("customer_phone", customerPhone);
            }
            // Exactly one item is sent, at index 0, and only its description, under the bracketed
            // itemsArr key.
            params.put("itemsArr[0][description]", createDocumentRequest.getItemDescription());
            String invoiceSubject = createDocumentRequest.getInvoiceSubject();
            if (invoiceSubject != null && !invoiceSubject.isEmpty()) {
                params.put("invoice_subject", invoiceSubject);
            }
            String invoiceComments = createDocumentRequest.getInvoiceComments();
            if (invoiceComments != null && !invoiceComments.isEmpty()) {
                params.put("contentArr[invoice_comments]", invoiceComments);
            }
            // preview is sent only as "1" when set and is omitted otherwise, never sent as "0".
            if (createDocumentRequest.isPreview()) {
                params.put("preview", "1");
            }
        }
        return params;
    }

    @Override // il.co.calrivia.meshulam.request.BaseRequest
    protected BaseResponse parseResponse(JSONObject json) {
        return new DocumentResponse().parseResponse(json);
    }
}
