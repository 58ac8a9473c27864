package il.co.calrivia.meshulam.config;

import java.io.Serializable;

import org.json.JSONObject;

import il.co.calrivia.meshulam.json.JsonHelper;
import il.co.calrivia.meshulam.util.Log;

/**
 * Base class for API responses. The status decides whether the data object or the err object is
 * parsed.
 */
public abstract class BaseResponse extends ApiResult implements Serializable {

    private int status;
    private String message;
    private ErrorDetail error;

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    BaseResponse() {

    }

    private void parseError(JSONObject obj) {
        // parse returns a new ErrorDetail, so the instance created here is used only to make that
        // call.
        error = (ErrorDetail) new ErrorDetail().parse(obj);
    }

    @Override
    public ApiResult parse(JSONObject item) {
        return parseResponse(item);
    }

    /**
     * This method is responsible to take the JSONObject from the result of the API call and fill up the data to this object
     * in order to make it easier to access
     * @param data The {@link JSONObject} response
     */
    protected abstract void parseData(JSONObject data);

    /**
     * Status defaults to 0 when absent, which counts as failure. On failure, parseData is skipped
     * and subclass fields keep their earlier values.
     */
    public BaseResponse parseResponse(JSONObject obj) {
        status = JsonHelper.getInteger(obj, "status", 0);


        if (isSuccess())
        {
            parseData(JsonHelper.getJsonObject(obj, "data", new JSONObject()));
        }
        else
            parseError(JsonHelper.getJsonObject(obj, "err", new JSONObject()));

        // Read for both success and failure.
        message = JsonHelper.getString(obj, "message", JsonHelper.defaultString());
        Log.logDebug("message:" + message);
        return this;
    }

    public boolean isSuccess() {
        return status == 1;
    }

    public ErrorDetail getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    /**
     * A non-static inner class, so each instance refers to its enclosing response, and serializing
     * it also serializes that response.
     */
    public class ErrorDetail extends ApiResult implements Serializable {

        int id;
        String message;

        ErrorDetail() {

        }

        /**
         * Fills a new object instead of this one. A missing id falls back to this instance's id,
         * which is 0 for the instance made in parseError.
         */
        @Override
        public ApiResult parse(JSONObject obj) {
            ErrorDetail item = new ErrorDetail();
            item.id = JsonHelper.getInteger(obj, "id", id);
            item.message = JsonHelper.getString(obj, "message", JsonHelper.defaultString());
            return item;
        }

        public String getMessage() {
            return message;
        }

        void setId(int id) {
            this.id = id;
        }

        void setMessage(String message) {
            this.message = message;
        }

        public int getId() {
            return id;
        }

        /**
         * @return The message of the enclosing response
         */
        public String getBaseMessage() {
            return BaseResponse.this.message;
        }
    }

}
