/*
 * Reads a document's URL, numbering, type text and sender text from the data object. Each field
 * takes JsonHelper.defaultString() when its key is absent.
 */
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
        // parseData runs only when status is 1, so on a failed response all four fields stay null.
        url = JsonHelper.getString(obj, "url", JsonHelper.defaultString());
        numbering = JsonHelper.getString(obj, "numbering", JsonHelper.defaultString());
        documentTypeText = JsonHelper.getString(obj, "document_type_text", JsonHelper.defaultString());
        sentByText = JsonHelper.getString(obj, "sent_by_text", JsonHelper.defaultString());
    }

    public String getDocumentTypeText() {
        return documentTypeText;
    }

    public String getSentByText() {
        return sentByText;
    }
}
