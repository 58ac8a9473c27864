/*
 * Shows a non-cancelable list of strings, either phone numbers or email addresses, and reports the
 * one tapped. onArgumentsReady takes the list and a flag that chooses the title. onAfterLayout
 * builds the adapter and attaches the click listener. A tap dismisses the dialog, then hands the
 * chosen string to the registered PhoneNumberListener.
 */
package il.co.calrivia.meshulam.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.adapter.MultipleNumbersAdapter;
import il.co.calrivia.meshulam.base.BaseDialogFragment;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.widget.AlefTextView;

import java.util.List;

public class PhoneNumberListDialog extends BaseDialogFragment {
    private AlefTextView titleView;
    private ListView phoneListView;
    private List<String> items;
    private PhoneNumberListener listener;
    /**
     * Defaults to false, so without the "isPhoneList" argument the email title is shown.
     */
    private boolean isPhoneList;

    /**
     * The dialog is dismissed even when no listener is set; the chosen string is read from the
     * adapter at the tapped position.
     */
    private void onItemClick(AdapterView parent, View view, int position, long id) {
        dismiss();
        if (listener != null) {
            String phoneNumber = (String) parent.getItemAtPosition(position);
            listener.onPhoneNumberChosen(phoneNumber);
        }
    }

    @Override
    protected void onArgumentsReady(Bundle bundle) {
        super.onArgumentsReady(bundle);
        if (bundle.containsKey("detailsExtra")) {
            items = bundle.getStringArrayList("detailsExtra");
        }
        if (bundle.containsKey("isPhoneList")) {
            isPhoneList = bundle.getBoolean("isPhoneList");
        }
    }

    @Override
    protected void bindViews(View view) {
        titleView = view.findViewById(R.id.tvTitle);
        phoneListView = view.findViewById(R.id.lvNumbers);
        // Back presses and touches outside the dialog do not close it.
        setCancelable(false);
    }

    public void setPhoneNumberListener(PhoneNumberListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bindPresenter(TextFormatter presenter) {
        titleView.setText(presenter.getText(isPhoneList ? "dialog_multiple_phone_number_title" : "dialog_multiple_email_title", isPhoneList ? R.string.dialog_multiple_phone_number_title : R.string.dialog_multiple_email_title));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_multiple_phone_numbers;
    }

    @Override
    protected void onAfterLayout() {
        super.onAfterLayout();

        // The adapter is built only after layout, from the list read out of the "detailsExtra"
        // argument.
        MultipleNumbersAdapter adapter = new MultipleNumbersAdapter(getApp().getCurrentActivity(), 0, items);
        phoneListView.setAdapter(adapter);
        phoneListView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
    }

    public interface PhoneNumberListener {

        void onPhoneNumberChosen(String phoneNumber);
    }
}
