/*
 * Reads the app version check result from the data object. It gets a version state, a store link
 * and a version-specific message. The state string is mapped onto the three VersionState values.
 */
package il.co.calrivia.meshulam.config;

import org.json.JSONObject;

import il.co.calrivia.meshulam.json.JsonHelper;
import il.co.calrivia.meshulam.util.Log;

public class VersionCheckResponse extends BaseResponse {

    private VersionState versionState;
    private String appStoreUrl;
    /**
     * This field is separate from BaseResponse's private message. getVersionMessage returns this
     * one, read from the data object, while getMessage returns the top-level response message.
     */
    private String message;

    /**
     * The match is exact and case-sensitive, and any other value becomes NOT_SUPPORTED, e.g.
     * "Valid" or "DEPRECATED".
     */
    private VersionState parseVersionState(String data) {
        if (data.equals("valid"))
            return VersionState.VALID;
        else if (data.equals("deprecated"))
            return VersionState.DEPRECATED;
        else
            return VersionState.NOT_SUPPORTED;
    }

    public VersionState getVersionState() {
        return versionState;
    }

    public String getAppStoreUrl() {
        return appStoreUrl;
    }

    @Override
    protected void parseData(JSONObject data) {
        versionState = parseVersionState(JsonHelper.getString(data, "versionState", JsonHelper.defaultString()));
        appStoreUrl = JsonHelper.getString(data, "appStoreUrl", JsonHelper.defaultString());
        message = JsonHelper.getString(data, "message", JsonHelper.defaultString());
        Log.logDebug("versionState:" + versionState);
    }

    public enum VersionState {
        VALID,
        DEPRECATED,
        NOT_SUPPORTED
    }

    public String getVersionMessage() {
        return message;
    }
}
