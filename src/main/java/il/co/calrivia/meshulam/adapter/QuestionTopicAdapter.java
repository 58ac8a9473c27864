package il.co.calrivia.meshulam.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.model.FaqSection;
import il.co.calrivia.meshulam.widget.AlefTextView;

import java.util.List;

/**
 * Adapter for wrapping a list of topic of questions in a list view. Extends ArrayAdapter for holding objects
 * of the FaqSection model in a standard list view.
 */
public class QuestionTopicAdapter extends ArrayAdapter<FaqSection> {
    private final List<FaqSection> items;

    /**
     * Rows are always inflated from row_list_topic_of_questions; the resource id given here only
     * reaches ArrayAdapter.
     */
    public QuestionTopicAdapter(final FragmentActivity context, final int textViewResourceId,
                                final List<FaqSection> items) {
        super(context, textViewResourceId, items);
        this.items = items;
    }

    @Override
    public int getCount() {
        // The count comes from the list given at construction, so that list must not be null.
        return items.size();
    }

    @Override
    public long getItemId(final int position) {
        // Ids are positions and do not follow an entry when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        ViewHolder holder;
        View row = convertView;
        //reuse recycled row views
        if (row == null) {
            row = View.inflate(parent.getContext(), R.layout.row_list_topic_of_questions, null);
            holder = new ViewHolder();
            holder.questionTitle = row.findViewById(R.id.tvTitleQuestion);
            // The holder keeps the title view so recycled rows skip the lookup.
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        //bind UI components
        FaqSection data = items.get(position);
        holder.questionTitle.setText(data.getTitle());

        return row;
    }

    static class ViewHolder {
        AlefTextView questionTitle;
    }
}
