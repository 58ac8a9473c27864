/*
 * Holds one FAQ question and answer parsed from JSON, ordered by a sort number that is kept as
 * text. parse returns a new FaqItem and leaves the receiver unchanged, so one instance can parse a
 * whole list.
 */
package il.co.calrivia.meshulam.model;

import java.io.Serializable;

import org.json.JSONObject;

import il.co.calrivia.meshulam.config.ApiResult;
import il.co.calrivia.meshulam.json.JsonHelper;

public class FaqItem extends ApiResult implements Serializable, Comparable {
    private String id;
    private String sortNum;
    private String question;
    private String answer;

    FaqItem() {
    }

    /**
     * sort_num is stored as a String and converted on each call, so Integer.valueOf throws
     * NumberFormatException if it is not a decimal integer, and sorting fails for that item.
     */
    private int getSortNum() {
        return Integer.valueOf(sortNum);
    }

    /**
     * Numeric rather than text order: "4" against "10" gives -6, so "4" sorts first.
     */
    public int compareSortNum(FaqItem s) {
        return this.getSortNum() - s.getSortNum();
    }

    @Override
    public ApiResult parse(JSONObject jo) {
        FaqItem item = new FaqItem();

        item.id = JsonHelper.getString(jo, "id", JsonHelper.defaultString());
        item.sortNum = JsonHelper.getString(jo, "sort_num", JsonHelper.defaultString());
        item.question = JsonHelper.getString(jo, "question", JsonHelper.defaultString());
        item.answer = JsonHelper.getString(jo, "answer", JsonHelper.defaultString());

        return item;
    }


    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }


    @Override
    public int compareTo(Object s) {
        return compareSortNum((FaqItem) s);
    }
}
