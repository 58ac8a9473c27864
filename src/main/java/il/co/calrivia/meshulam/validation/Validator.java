/*
 * Static checks on form input strings, plus an InputFilter that limits typed text to a signed
 * decimal number with capped digit counts before and after the point. The checks are independent
 * of each other, and all but isNotEmpty call a method on the argument first, so they throw on a
 * null value.
 */
package il.co.calrivia.meshulam.validation;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator {

    /**
     * Dashes are removed before checking, so "123-456-789" becomes nine digits and passes, while
     * any other character, including a space, fails the digit match.
     */
    public static boolean isValidId(String value) {

        String digits = value.replaceAll("-", "");

        return !digits.trim().isEmpty() && digits.matches("[0-9]+") && (digits.length() == 9 || digits.length() == 10);
    }

    /**
     * Both strings are compared after trimming, and the trimmed first value needs at least four
     * characters, so "abc" fails even when the confirmation is "abc".
     */
    public static boolean matchesConfirmation(String value, String confirmation) {

        return value.trim().length() >= 4 && value.trim().equals(confirmation.trim());
    }

    public static boolean isNotBlank(String value) {

        return !value.trim().isEmpty();
    }

    public static boolean isValidEmail(String value) {

        String email = value.trim().replaceAll("\\p{C}", "");

        boolean isValid = false;

        // Blank input counts as valid, so an optional field passes when left empty; control and
        // format characters were stripped first, so input made only of those also passes.
        if (email.trim().isEmpty()) {

            return true;
        }

        Pattern pattern = Pattern.compile("[-a-zA-Z0-9_.]+@(?:[-a-zA-Z0-9]+[.])+[a-zA-Z]{2,4}");

        Matcher matcher = pattern.matcher(email);

        if (matcher.matches()) {

            isValid = true;
        }

        return isValid;
    }

    public static boolean isNotEmpty(String value) {

        return value != null && !value.trim().isEmpty();
    }

    public static class DecimalInputFilter implements InputFilter {

        final int integerDigits;
        final int decimalDigits;
        private final Pattern pattern;

        public DecimalInputFilter(Integer integerLength, Integer decimalLength) {

            // A null length falls back to ten digits.
            integerDigits = integerLength != null ? integerLength : 10;
            decimalDigits = decimalLength != null ? decimalLength : 10;
            // The pattern allows an optional minus sign, up to integerDigits digits and an
            // optional point with up to decimalDigits digits, or else a lone point or empty text;
            // with lengths 3 and 2, "-12.34" passes and "1234" fails.
            pattern = Pattern.compile("-?[0-9]{0," + integerDigits + "}+((\\.[0-9]{0," + decimalDigits + "})?)|(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            String sourceString = source.subSequence(start, end).toString();
            // Splices the incoming characters over the replaced range of the current text to get
            // what the field would hold if the edit were accepted.
            String destString = dest.subSequence(0, dstart).toString() + sourceString + dest.subSequence(dend, dest.length()).toString();

            if (pattern.matcher(destString).matches()) {

                // Null lets the edit through unchanged.
                return null;
            }

            /*
             * A rejected deletion keeps the text that would have been removed.
             */
            if (TextUtils.isEmpty(source)) {

                return dest.subSequence(dstart, dend);
            }

            // An empty replacement drops the inserted characters, so the field keeps its current
            // text.
            return "";
        }
    }
}
