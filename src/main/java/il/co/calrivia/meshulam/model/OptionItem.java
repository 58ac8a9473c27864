/*
 * Reads an option's id, title, num and sort number from JSON and orders options by the sort
 * number. parse returns a fresh OptionItem and does not modify the instance it is called on; num
 * stays a string rather than a number.
 */
package il.co.calrivia.meshulam.model;

import java.io.Serializable;

import org.json.JSONObject;

import il.co.calrivia.meshulam.config.ApiResult;
import il.co.calrivia.meshulam.json.JsonHelper;

public class OptionItem extends ApiResult implements Serializable, Comparable {

    private String id;
    private String title;
    private String num;
    private int sortNum;

    private int getSortNum() {
        return sortNum;
    }

    /**
     * Ascending by sort_num: 6 against 2 yields 4, so this option follows the other; equal values
     * give 0.
     */
    public int compareSortNum(OptionItem s) {
        return this.getSortNum() - s.getSortNum();
    }

    @Override
    public ApiResult parse(JSONObject jo) {
        OptionItem item = new OptionItem();

        item.id = JsonHelper.getString(jo, "id", JsonHelper.defaultString());
        item.title = JsonHelper.getString(jo, "title", JsonHelper.defaultString());
        item.num = JsonHelper.getString(jo, "num", JsonHelper.defaultString());
        item.sortNum = JsonHelper.getInteger(jo, "sort_num", 0);

        return item;
    }

    public String getTitle() {
        return title;
    }

    public String getNum() {
        return num;
    }

    @Override
    public int compareTo(Object s) {
        return compareSortNum((OptionItem) s);
    }
}
