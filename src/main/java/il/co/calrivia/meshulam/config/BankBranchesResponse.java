/*
 * Reads the bank branches from the payload's "bank_branchesArr" object into a map keyed by that
 * object's keys, with each value built by parsing through a BranchItem prototype; a new empty
 * JSONObject is passed as the fallback.
 */
package il.co.calrivia.meshulam.config;

import java.util.HashMap;

import org.json.JSONObject;

import il.co.calrivia.meshulam.json.JsonHelper;
import il.co.calrivia.meshulam.model.BranchItem;

public class BankBranchesResponse extends BaseResponse {
    private HashMap<String, BranchItem> bankBranches;

    public HashMap<String, BranchItem> getBankBranches() {
        return bankBranches;
    }

    @Override
    protected void parseData(JSONObject data) {
        final JSONObject branchesArr = JsonHelper.getJsonObject(data, "bank_branchesArr", new JSONObject());

        this.bankBranches = JsonHelper.parseMap(branchesArr, new BranchItem());
    }
}
