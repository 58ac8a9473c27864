package il.co.calrivia.meshulam.config;

import java.util.HashMap;

import org.json.JSONObject;

import il.co.calrivia.meshulam.json.JsonHelper;

public class AttachmentsResponse extends BaseResponse {
    private HashMap<String, Attachment> attachments;

    public HashMap<String, Attachment> getAttachments() {
        return attachments;
    }

    @Override
    protected void parseData(JSONObject data) {
        // Every top-level key of the payload becomes one attachment, built by the prototype's
        // parse.
        this.attachments = JsonHelper.parseMap(data, new Attachment());
    }

    /**
     * An inner class, so each instance, including those made in parse, is bound to this enclosing
     * response.
     */
    public class Attachment extends ApiResult {
        private int id;
        private String url;
        private String mediaId;

        Attachment() {}

        /**
         * Returns a new instance. The prototype's own id, 0 unless set, is the fallback when "id"
         * is missing.
         */
        @Override
        public ApiResult parse(JSONObject data) {
            final Attachment attachment = new Attachment();

            attachment.id = JsonHelper.getInteger(data, "id", id);
            attachment.url = JsonHelper.getString(data, "url", JsonHelper.defaultString());
            attachment.mediaId = JsonHelper.getString(data, "media_id", JsonHelper.defaultString());

            return attachment;
        }

        public String getMediaId() {
            return mediaId;
        }

        public String getUrl() {
            return url;
        }
    }
}
