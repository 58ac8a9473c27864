package il.co.calrivia.meshulam.config;

import org.json.JSONObject;

import il.co.calrivia.meshulam.json.JsonHelper;

public class DocumentResponse extends BaseResponse {

    private String url;
    private String numbering;
    private String documentTypeText;
    private String sentByText;

    public String getUrl() {
        return url;
    }

    public String getNumbering() {
        return numbering;
    }

    @Override
    protected void parseData(JSONObject obj) {
        // Every field becomes an empty string when absent, so callers test for empty rather than
        // null. Numbering is kept as text.
        url = JsonHelper.optString(obj, "url", JsonHelper.emptyString());
        numbering = JsonHelper.optString(obj, "numbering", JsonHelper.emptyString());
        documentTypeText = JsonHelper.optString(obj, "document_type_text", JsonHelper.emptyString());
        sentByText = JsonHelper.optString(obj, "sent_by_text", JsonHelper.emptyString());
    }

    public String getDocumentTypeText() {
        return documentTypeText;
    }

    public String getSentByText() {
        return sentByText;
    }
}
