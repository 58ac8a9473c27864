/*
 * Turns one JSON object into an ApiResult; implementations must be Serializable.
 */
package il.co.calrivia.meshulam.localization;

import java.io.Serializable;

import org.json.JSONObject;

import il.co.calrivia.meshulam.config.ApiResult;

public interface JsonParser extends Serializable {

    ApiResult parse(JSONObject json);

}
