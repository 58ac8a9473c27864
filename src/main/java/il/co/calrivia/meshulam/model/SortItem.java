/*
 * Pairs a title with a sort number read from JSON as text, and orders items by that number. parse
 * returns a new SortItem, and the number is converted with Integer.valueOf on each comparison, so
 * a non-numeric value throws NumberFormatException while sorting.
 */
package il.co.calrivia.meshulam.model;

import java.io.Serializable;

import org.json.JSONObject;

import il.co.calrivia.meshulam.config.ApiResult;
import il.co.calrivia.meshulam.json.JsonHelper;

public class SortItem extends ApiResult implements Serializable, Comparable {
    private String sortNumber;
    private String title;

    private int getSortNumber() {
        return Integer.valueOf(sortNumber);
    }

    public int compareSortNumber(SortItem s) {
        return this.getSortNumber() - s.getSortNumber();
    }

    @Override
    public ApiResult parse(JSONObject jo) {
        SortItem item = new SortItem();

        item.title = JsonHelper.getString(jo, "title", JsonHelper.defaultString());
        item.sortNumber = JsonHelper.getString(jo, "sort_number", JsonHelper.defaultString());

        return item;
    }

    @Override
    public int compareTo(Object s) {
        return compareSortNumber((SortItem) s);
    }
}
