/*
 * Reads document settings from the payload: four text fields, each falling back to JsonHelper's
 * default string, and four string-to-string maps. Each map comes from a nested object that
 * JsonHelper.toStringMap flattens. The getters hand out these fields as they are.
 */
package il.co.calrivia.meshulam.config;

import java.util.HashMap;

import org.json.JSONObject;

import il.co.calrivia.meshulam.json.JsonHelper;

public class DocumentSettings extends BaseResponse {
    private String defaultDocumentType;
    private String customerName;
    private String phone;
    private String description;

    /**
     * Each map is keyed by its nested object's own keys, and the getters return these same map
     * objects, so changes a caller makes show up in later reads.
     */
    private HashMap<String, String> availableInvoicesTs;
    private HashMap<String, String> showNumberingPopup;
    private HashMap<String, String> numbering;
    private HashMap<String, String> documentTypes;

    public HashMap<String, String> getDocumentTypes() {
        return documentTypes;
    }

    public String getDefaultDocumentType() {
        return defaultDocumentType;
    }

    @Override
    protected void parseData(JSONObject data) {
        defaultDocumentType = JsonHelper.getString(data, "default_document_type", JsonHelper.defaultString());
        customerName = JsonHelper.getString(data, "customer_name", JsonHelper.defaultString());
        phone = JsonHelper.getString(data, "phone", JsonHelper.defaultString());
        description = JsonHelper.getString(data, "description", JsonHelper.defaultString());

        // The first three nested objects pass a new empty JSONObject as the fallback, while
        // document_typesArr passes JsonHelper.defaultJsonObject() instead.
        JSONObject jAvailableInvoicesTs = JsonHelper.getJsonObject(data, "available_invoices_ts", new JSONObject());
        availableInvoicesTs = JsonHelper.toStringMap(jAvailableInvoicesTs);

        JSONObject jShowNumberingPopup = JsonHelper.getJsonObject(data, "show_numbering_popup", new JSONObject());
        showNumberingPopup = JsonHelper.toStringMap(jShowNumberingPopup);

        JSONObject jNumbering = JsonHelper.getJsonObject(data, "numbering", new JSONObject());
        numbering = JsonHelper.toStringMap(jNumbering);

        JSONObject jDocumentTypes = JsonHelper.getJsonObject(data, "document_typesArr", JsonHelper.defaultJsonObject());
        documentTypes = JsonHelper.toStringMap(jDocumentTypes);
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getPhone() {
        return phone;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the map parsed from "available_invoices_ts".
     */
    public HashMap<String, String> getAvailableInvoices() {
        return availableInvoicesTs;
    }

    public HashMap<String, String> getShowNumberingPopup() {
        return showNumberingPopup;
    }

    public HashMap<String, String> getNumbering() {
        return numbering;
    }
}
