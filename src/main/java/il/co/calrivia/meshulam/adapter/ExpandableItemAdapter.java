package il.co.calrivia.meshulam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.List;

/**
 * Base for expandable lists in which each element of items is one group. It handles view inflation
 * and recycling and leaves the binding of group and child rows to subclasses. The group count and
 * getGroup come straight from items. Child counts, ids and getChild are left to the subclass.
 * getChildView hands the binder the whole group item plus the child position, so the subclass
 * picks the child from it.
 */
abstract class ExpandableItemAdapter<T> extends BaseExpandableListAdapter {
    private final int groupLayoutRes, childLayoutRes;
    /**
     * Package-visible so that subclasses can read groups directly.
     */
    final List<T> items;
    private final LayoutInflater inflater;

    ExpandableItemAdapter(Context context,
                          int groupLayoutRes,
                          int childLayoutRes,
                          List<T> items) {
        this.items = items;
        this.groupLayoutRes = groupLayoutRes;
        this.childLayoutRes = childLayoutRes;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Ids are reported as unstable, so the list view does not rely on getGroupId or getChildId to
     * tell items apart across data changes.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getGroupCount() {
        return this.items.size();
    }

    @Override
    public T getGroup(int groupPosition) {
        return this.items.get(groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // Rows are inflated with no parent, so layout params on the row's root element are not
        // applied. Recycled views are reused as they come.
        if (null == convertView) {
            convertView = inflater.inflate(groupLayoutRes, null);
        }
        bindGroupView(convertView, this.items.get(groupPosition),
                groupPosition, isExpanded);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = inflater.inflate(childLayoutRes, null);
        }
        // Unlike the group binder, the child binder also receives the parent ViewGroup and an
        // isLastChild flag.
        bindChildView(convertView, this.items.get(groupPosition),
                childPosition, groupPosition, isLastChild, parent);
        return convertView;
    }

    protected abstract void bindChildView(View view, T item, int childPosition, int groupPosition,
                                          boolean isLastChild, ViewGroup parent);

    protected abstract void bindGroupView(View view, T item, int groupPosition, boolean isExpanded);
}
