/*
 * Formats numeric text with comma grouping and at most two decimals, either returning the string
 * (formatText) or rewriting an EditText in place with the cursor at the end (formatInput). It also
 * offers helpers to dial a number through the current activity and to hide the keyboard.
 */
package il.co.calrivia.meshulam.base;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public abstract class NumberInputFragment  extends BaseFragment {

    /**
     * The US locale and the pattern ###,###.## give comma groups of three and up to two decimals:
     * 1234567.891 becomes "1,234,567.89". Returns "" if the format is not a DecimalFormat.
     */
    private String formatNumber(double value) {
        String formattedString = "";

        NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
        if (numberFormat instanceof DecimalFormat) {
            DecimalFormat decimalFormat = (DecimalFormat) numberFormat;
            decimalFormat.applyPattern("###,###.##");
            formattedString = decimalFormat.format(value);
        }
        return formattedString;
    }
    /**
     * Commas are stripped before parsing, so formatted text can be formatted again: "12345" and
     * "12,345" both give "12,345".
     */
    public String formatText(CharSequence text) {
        String value = text.toString();
        try {
            // Text that is not a number is returned as it is.
            if (text.toString().length() > 0) {
                value = formatNumber(Double.parseDouble(text.toString().replace(",", "")));
            }
        } catch (NullPointerException | NumberFormatException e) {
            e.printStackTrace();
        }
        return value;
    }
    public void formatInput(EditText editText) {
        String value = editText.getText().toString();
        // A lone separator is cleared, since it can't be parsed.
        if (value.equalsIgnoreCase(".") || value.equalsIgnoreCase(",")) {
            value = "";
            editText.setText("");
        }
        try {
            if (!value.isEmpty()) {
                String formatted = formatNumber(Double.parseDouble(value.replace(",", "")));
                // The field is rewritten only when its text differs from the formatted value, and
                // the cursor then moves to the end.
                if (!editText.getText().toString().equals(formatted)) {
                    if (formatted.length() > 0) {
                        editText.setText(formatted);
                        editText.setSelection(editText.getText().length());
                    }
                }
            }
        } catch (NullPointerException | NumberFormatException e) {
            e.printStackTrace();
        }

    }

    protected void dialNumber(String phoneNumber) {
        getApp().getCurrentActivity().dialPhone(phoneNumber);
    }

    /**
     * Clears focus from the fragment's view, then hides the keyboard using that view's window
     * token.
     */
    protected void dismissKeyboard() {
        View view = getView();
        if (view != null) {
            view.clearFocus();
        }
        InputMethodManager inputManager = (InputMethodManager) getApp()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        assert inputManager != null;
        inputManager.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }
}
