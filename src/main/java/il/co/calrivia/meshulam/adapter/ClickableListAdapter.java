/*
 * Base for simple lists that inflate one layout per row and report row clicks, by position, to a
 * single optional listener. Subclasses only implement bindView. getView reuses the recycled view
 * or inflates itemLayoutRes, installs the click handler, and then calls bindView with the item.
 */
package il.co.calrivia.meshulam.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ClickableListAdapter<T> extends BaseAdapter {
    private List<T> items;
    private final int itemLayoutRes;
    private OnItemClickListener clickListener;

    ClickableListAdapter(int itemLayoutRes, List<T> items) {
        this.itemLayoutRes = itemLayoutRes;
        this.items = items;
    }

    public interface OnItemClickListener {
        void onItemClicked(View view, int position);
    }

    public void setClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * The list reference is replaced rather than copied, and the list view is notified so it
     * redraws with the new items.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public T getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever items are replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = this.items.get(position);

        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), this.itemLayoutRes, null);
        }

        // The handler is set on every bind so a recycled view reports its current position. With
        // no listener set, clicks are ignored.
        convertView.setOnClickListener(view -> notifyItemClicked(position, view));

        bindView(item, position, convertView);

        return convertView;
    }

    protected abstract void bindView(T item, int position, View view);

    private void notifyItemClicked(int position, View view) {
        if (clickListener != null) {
            clickListener.onItemClicked(view, position);
        }
    }
}
