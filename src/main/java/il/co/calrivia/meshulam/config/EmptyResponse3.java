package il.co.calrivia.meshulam.config;

import org.json.JSONObject;

/**
 * Response with no body to read; parseData ignores the JSON.
 */
public class EmptyResponse3 extends BaseResponse {
    @Override
    protected void parseData(JSONObject jsonObject) { }
}
