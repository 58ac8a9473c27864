/*
 * Reply for the invoice declaration call; StartupScreen stores the whole object in the session.
 */
package il.co.calrivia.meshulam.config;

import org.json.JSONObject;

/**
 * Response with no body to read; parseData ignores the JSON.
 */
public class InvoiceDeclarationResponse extends BaseResponse {
    @Override
    protected void parseData(JSONObject jsonObject) { }
}
