/*
 * Holds one transfer's date and sum parsed from JSON, a sort number that decides ordering, and a
 * position set by the caller. parse returns a new TransferItem whose position stays 0 until
 * setPosition is called, because position is not read from JSON.
 */
package il.co.calrivia.meshulam.model;

import org.json.JSONObject;

import il.co.calrivia.meshulam.config.ApiResult;
import il.co.calrivia.meshulam.json.JsonHelper;

public class TransferItem extends ApiResult implements Comparable {

    private String transferDate;
    private String sum;
    private int sortNum;
    private int position;

    private int getSortNum() {
        return sortNum;
    }

    /**
     * sort_num 1 against 4 gives -3, so this transfer sorts first; equal numbers give 0.
     */
    public int compareSortNum(TransferItem s) {
        return this.getSortNum() - s.getSortNum();
    }

    @Override
    public ApiResult parse(JSONObject jo) {
        TransferItem item = new TransferItem();

        item.sum = JsonHelper.getString(jo, "sum", JsonHelper.defaultString());
        item.transferDate = JsonHelper.getString(jo, "transfer_date", JsonHelper.defaultString());
        item.sortNum = JsonHelper.getInteger(jo, "sort_num", 0);

        return item;
    }

    public String getSum() {
        return sum;
    }

    /**
     * Stores whatever index the caller assigns, with no range check; getPosition returns it
     * unchanged.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public String getTransferDate() {
        return transferDate;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public int compareTo(Object s) {
        return compareSortNum((TransferItem) s);
    }
}
