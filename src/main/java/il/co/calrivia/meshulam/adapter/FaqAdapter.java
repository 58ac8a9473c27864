/*
 * Shows FAQ entries as an expandable list: each question is a group, and its single child row is
 * the answer rendered from HTML. The group row shows an up or down arrow that matches its expanded
 * state.
 */
package il.co.calrivia.meshulam.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.model.FaqItem;
import il.co.calrivia.meshulam.widget.AlefTextView;

import java.util.List;

public class FaqAdapter extends ExpandableItemAdapter<FaqItem> {

    public FaqAdapter(Context context, List<FaqItem> items) {
        super(context, R.layout.row_list_question, R.layout.row_list_answer, items);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child reports id 0. Because the base class declares ids unstable, they
        // are not used to tell items apart.
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each question has exactly one child, the answer, and getChild returns it as the whole
        // FaqItem.
        return 1;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public void bindChildView(View view, FaqItem item, int childPosition, int groupPosition, boolean isLastChild, ViewGroup parent) {
        AlefTextView tvAnswer = view.findViewById(R.id.tvAnswer);
        // The answer is parsed as HTML, so tags in it become styled text instead of appearing
        // literally.
        tvAnswer.setText(Html.fromHtml(item.getAnswer()));
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.items.get(groupPosition);
    }

    @Override
    public void bindGroupView(View convertView, FaqItem item, int groupPosition, boolean isExpanded) {

        AlefTextView tvQuestion = convertView.findViewById(R.id.tvTitleQuestion);
        AlefTextView indicatorView = convertView.findViewById(R.id.indicatorView);

        tvQuestion.setText(item.getQuestion());

        // The arrow uses the left drawable slot: up when the group is expanded, down when it is
        // collapsed.
        indicatorView.setCompoundDrawablesWithIntrinsicBounds(
                isExpanded ? R.drawable.arrow_up : R.drawable.arrow_down, 0, 0, 0);
    }
}
