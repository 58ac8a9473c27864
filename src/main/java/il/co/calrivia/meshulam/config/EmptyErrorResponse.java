/*
 * A response that reads nothing from its JSON and only builds placeholder error details.
 */
package il.co.calrivia.meshulam.config;

import org.json.JSONObject;

public class EmptyErrorResponse extends BaseResponse {
    /**
     * Reads no field from jData.
     */
    @Override
    protected void parseData(JSONObject jData) {
    }

    /**
     * Builds a new detail on every call, with id -1 and an empty message.
     */
    public ErrorDetail createEmptyResult() {
        final ErrorDetail errorDetail = new ErrorDetail();
        errorDetail.setId(-1);
        errorDetail.setMessage("");
        return errorDetail;
    }
}
