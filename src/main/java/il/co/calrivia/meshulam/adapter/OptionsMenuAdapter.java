/*
 * Feeds an options menu with two row kinds, chosen by each ChoiceItem's getKind. Kind 0 rows show
 * a label with an icon and are disabled. Kind 1 rows show a label, an optional secondary title, an
 * optional secondary image and a divider. getItemViewType returns the kind, so the list recycles
 * views only between rows of the same kind. That lets getView bind a recycled view without
 * checking its layout.
 */
package il.co.calrivia.meshulam.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.activities.MainActivity;
import il.co.calrivia.meshulam.date.ChoiceItem;
import il.co.calrivia.meshulam.widget.AlefTextView;

import java.util.ArrayList;

public class OptionsMenuAdapter extends ArrayAdapter<ChoiceItem> {
    private final MainActivity activity;
    private final ArrayList<ChoiceItem> options;

    public OptionsMenuAdapter(MainActivity context, int resource, ArrayList<ChoiceItem> options) {
        super(context, resource, options);
        this.activity = context;
        this.options = options;
    }

    /**
     * Only kinds 0 and 1 have a layout here; for any other value view stays null.
     */
    private View inflateOptionView(int viewType) {
        View view = null;
        switch (viewType) {
            case 0:
                view = View.inflate(this.activity, R.layout.options_menu_item_with_image, null);
                break;

            case 1:
                view = View.inflate(this.activity, R.layout.options_menu_item_no_image, null);
                break;
        }

        return view;
    }

    /**
     * getIconRes() is used as a drawable resource id.
     */
    private void bindSimpleOption(final ChoiceItem option, View convertView) {
        AlefTextView textView = convertView.findViewById(R.id.optionsText);
        textView.setText(option.getLabel());

        ImageView imageView = convertView.findViewById(R.id.optionsImage);
        imageView.setImageResource(option.getIconRes());
    }

    private void bindFullOption(ChoiceItem option, View convertView) {
        AlefTextView textView = convertView.findViewById(R.id.optionsText);
        textView.setText(option.getLabel());

        View divider = convertView.findViewById(R.id.separator);
        // The divider is hidden for enabled options and shown for disabled ones.
        divider.setVisibility(option.isEnabled() ? View.GONE : View.VISIBLE);

        String title = option.getTitle();
        AlefTextView secondTextView = convertView.findViewById(R.id.secondOptionsText);
        // Visibility is set on every bind because a recycled row may have shown a title before.
        secondTextView.setVisibility(title != null ? View.VISIBLE : View.GONE);

        if (title != null) {
            secondTextView.setText(title);
        }

        ImageView secondImage = convertView.findViewById(R.id.ivSecondImage);

        // getLimit is used as a drawable resource id. A value of 0 hides the second image and
        // skips setImageResource.
        int secondImageRes = option.getLimit();

        secondImage.setVisibility(secondImageRes == 0 ? View.GONE : View.VISIBLE);

        if (secondImageRes != 0) {
            secondImage.setImageResource(option.getLimit());
        }
    }

    /**
     * There are two layouts, so every item's getKind must be 0 or 1, the range the list view
     * accepts from getItemViewType.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return this.options.get(position).getKind();
    }

    @Override
    public boolean isEnabled(int position) {
        // Kind 0 rows are disabled, so the list does not let them be clicked or selected; kind 1
        // rows are enabled.
        return this.options.get(position).getKind() != 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int itemViewType = getItemViewType(position);
        ChoiceItem option;

        if (convertView == null) {
            // A row is inflated only when it is new. Recycling by view type means a convertView
            // already has the layout for this kind.
            convertView = inflateOptionView(itemViewType);
        }

        option = this.options.get(position);

        switch (itemViewType) {
            case 0:
                bindSimpleOption(option, convertView);
                break;

            case 1:
                bindFullOption(option, convertView);
                break;
        }

        return convertView;
    }
}
