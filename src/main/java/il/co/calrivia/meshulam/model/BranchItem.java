/*
 * Turns one JSON object into a branch record with an integer code and a name, and orders such
 * records by code. parse builds and returns a new BranchItem rather than filling the receiver, so
 * any instance can parse every element of a list.
 */
package il.co.calrivia.meshulam.model;

import java.io.Serializable;

import org.json.JSONObject;

import il.co.calrivia.meshulam.config.ApiResult;
import il.co.calrivia.meshulam.json.JsonHelper;

public class BranchItem extends ApiResult implements Serializable, Comparable {

    private int branchCode;
    private String branchName;

    public int getBranchCode() {
        return branchCode;
    }

    /**
     * Ascending by code: 3 against 7 gives -4, so branch 3 sorts first.
     */
    public int compareBranchCode(BranchItem s) {
        return this.getBranchCode() - s.getBranchCode();
    }

    @Override
    public ApiResult parse(JSONObject jo) {
        BranchItem item = new BranchItem();

        item.branchCode = JsonHelper.getInteger(jo, "branch_code", 0);
        item.branchName = JsonHelper.getString(jo, "branch_name", JsonHelper.defaultString());

        return item;
    }

    public String getBranchName() {
        return branchName;
    }

    @Override
    public int compareTo(Object s) {
        return compareBranchCode((BranchItem) s);
    }
}
