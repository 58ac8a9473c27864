/*
 * Response with no data fields; status, message and error come from BaseResponse.
 */
package il.co.calrivia.meshulam.config;

import org.json.JSONObject;

public class UpdateResponse extends BaseResponse {

    @Override
    protected void parseData(JSONObject data) {

    }

}
