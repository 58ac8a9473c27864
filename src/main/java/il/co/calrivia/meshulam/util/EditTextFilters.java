/*
 * Installs two input filters on an AlefEditText: a length cap, and a filter that rejects any
 * inserted chunk containing a character from the session's invalid-character list. The cap comes
 * from the static maxLength. applyFilters fills it from the session's description limit when it is
 * zero, and applyFiltersWithLength sets it for one call.
 */
package il.co.calrivia.meshulam.util;

import android.text.InputFilter;
import android.text.Spanned;

import il.co.calrivia.meshulam.base.BaseApplication;
import il.co.calrivia.meshulam.widget.AlefEditText;

public class EditTextFilters {

    /**
     * A length set through applyFiltersWithLength is cleared after its field, so a later
     * applyFilters call takes the configured limit again.
     */
    private static int maxLength;

    /**
     * Returning "" drops the whole inserted chunk if any one character is forbidden. For example,
     * pasting "ab#" with "#" listed inserts nothing. Returning null keeps the input unchanged.
     */
    private static CharSequence filterForbiddenChars(
            CharSequence source, int start, int end, Spanned dest, int dstart, int dend
    ) {
        for (int i = start; i < end; i++) {
            char currentChar = source.charAt(i);
            // The list is read from the session on every edit, and each char is checked as a
            // one-character string.
            if (BaseApplication.getInstance().getSession().getData().getInvalidStringCharacters().contains(currentChar + "")) {
                return "";
            }
        }
        return null;
    }

    public static void applyFilters(AlefEditText editText) {
        // Once filled from the session, maxLength stays non-zero, so later plain calls reuse that
        // value without reading the session again.
        if (maxLength == 0) maxLength = BaseApplication.getInstance().getSession().getData().getDescriptionCharactersLimit();
        editText.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(maxLength),
                (source, start, end, dest, dstart, dend) -> filterForbiddenChars(source, start, end, dest, dstart, dend)
        });
        // The cap actually applied is stored as the view's tag.
        editText.setTag(maxLength);
    }

    public static void applyFiltersWithLength(AlefEditText editText, int maxLength) {
        EditTextFilters.maxLength = maxLength;
        applyFilters(editText);
        EditTextFilters.maxLength = 0;
    }

}
