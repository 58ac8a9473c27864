/*
 * Builds one FAQ section from JSON: a title, a sort number kept as text, and the section's items,
 * which parse sorts before returning. Sections order by their numeric sort number, so a list of
 * them can be sorted with Collections.sort.
 */
package il.co.calrivia.meshulam.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import il.co.calrivia.meshulam.config.ApiResult;
import il.co.calrivia.meshulam.json.JsonHelper;

public class FaqSection extends ApiResult implements Serializable, Comparable {

    private String sortNumber;
    private String title;
    private List<FaqItem> faqs;

    /**
     * The number is parsed on every call, so sort_number must hold a decimal integer; otherwise
     * Integer.valueOf throws NumberFormatException.
     */
    private int getSortNumber() {
        return Integer.valueOf(sortNumber);
    }

    public int compareSortNumber(FaqSection o) {
        return this.getSortNumber() - o.getSortNumber();
    }

    @Override
    public ApiResult parse(JSONObject json) {

        FaqSection faqSection = new FaqSection();

        faqSection.sortNumber = JsonHelper.getString(json, "sort_number", JsonHelper.defaultString());
        faqSection.title = JsonHelper.getString(json, "title", JsonHelper.defaultString());
        // The cast needs parseList to return an ArrayList at runtime. A missing faqsArr falls back
        // to JsonHelper.emptyArray().
        faqSection.faqs = (ArrayList) JsonHelper.parseList(JsonHelper.getJsonArray(json, "faqsArr", JsonHelper.emptyArray()), new FaqItem());
        // Sorts the items in place by FaqItem's own ordering.
        Collections.sort(faqSection.faqs);

        return faqSection;
    }

    public String getTitle() {
        return title;
    }

    public List<FaqItem> getFaqs() {
        return faqs;
    }

    @Override
    public int compareTo(Object o){
        return this.compareSortNumber((FaqSection) o);
    }
}
