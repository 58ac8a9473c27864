/*
 * Parses the transfersArr object into a list of transfer records and sorts it in place by their
 * natural order, exposing the sorted list through getTransfers.
 */
package il.co.calrivia.meshulam.config;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import il.co.calrivia.meshulam.model.TransferRecord;
import il.co.calrivia.meshulam.json.JsonHelper;

public class TransfersResponse extends BaseResponse {
    private List<TransferRecord> transfers;

    public List<TransferRecord> getTransfers() {
        return transfers;
    }

    @Override
    protected void parseData(JSONObject json) {
        transfers = (List<TransferRecord>) JsonHelper.parseList(JsonHelper.getJsonObject(json, "transfersArr", new JSONObject()), new TransferRecord());
        // Sorting in place needs the list from parseList to be modifiable; an unmodifiable list
        // would throw here.
        Collections.sort(transfers);
    }
}
