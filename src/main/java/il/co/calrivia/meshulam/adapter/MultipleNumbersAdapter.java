/*
 * Lists plain number strings, one text row per entry, and uses a view holder so recycled rows skip
 * findViewById.
 */
package il.co.calrivia.meshulam.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.widget.AlefTextView;

import java.util.List;

public class MultipleNumbersAdapter extends ArrayAdapter<String> {
    private final List<String> numbers;

    public MultipleNumbersAdapter(android.support.v4.app.FragmentActivity context, int resource, List<String> numbers) {
        super(context, resource, numbers);
        this.numbers = numbers;
    }

    @Override
    public int getCount() {
        // number of rows
        return this.numbers.size();
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        if (convertView == null) {
            // inflate the row once and keep its views in a holder
            view = View.inflate(parent.getContext(), R.layout.row_multiple_numbers, null);
            NumberViewHolder holder = new NumberViewHolder();
            holder.numberView = view.findViewById(R.id.tvNumber);
            view.setTag(holder);
        }
        else {
            view = convertView;
        }

        // The holder is read from the tag on both paths, so any recycled view must be one this
        // adapter inflated.
        NumberViewHolder holder = (NumberViewHolder) view.getTag();

        // Reads from the same list handed to ArrayAdapter, so getCount, getItem and the drawn rows
        // agree.
        String number = this.numbers.get(position);

        holder.numberView.setText(number);

        return view;
    }

    static class NumberViewHolder {
        AlefTextView numberView;
    }
}
