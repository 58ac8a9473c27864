/*
 * Unit checks of Validator's static rules and of its DecimalInputFilter. They run under
 * Robolectric because the filter works on Android text types.
 */
package il.co.calrivia.meshulam.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidatorTest {

    @Test
    public void phonesAndIdsTakeNineOrTenDigitsWithDashes() {
        // Dashes are not counted: 050-123-4567 holds ten digits, 12345678 only eight and
        // 05012345678 eleven.
        assertTrue(Validator.isValidId("050-123-4567"));
        assertTrue(Validator.isValidId("123456789"));
        assertFalse(Validator.isValidId("12345678"));
        assertFalse(Validator.isValidId("05012345678"));
        assertFalse(Validator.isValidId("050-12a-4567"));
        // Dashes alone leave no digits, so the value fails.
        assertFalse(Validator.isValidId("--"));
    }

    @Test
    public void emailIsOptionalButMustBeWellFormed() {
        // Spaces around the address are accepted, and an empty string passes as an absent e-mail.
        assertTrue(Validator.isValidEmail(" shop@example.co.il "));
        assertTrue(Validator.isValidEmail(""));
        assertFalse(Validator.isValidEmail("shop@example"));
        assertFalse(Validator.isValidEmail("shop example@site.com"));
    }

    @Test
    public void passwordMustMatchItsConfirmationAndHaveFourCharacters() {
        // Both values pass once trimmed to abcd. abc matches its confirmation but is shorter than
        // four characters.
        assertTrue(Validator.matchesConfirmation("abcd ", " abcd"));
        assertFalse(Validator.matchesConfirmation("abc", "abc"));
        assertFalse(Validator.matchesConfirmation("abcd", "abce"));
    }

    @Test
    public void blankAndEmptyChecks() {
        // isNotBlank rejects spaces only, while isNotEmpty rejects null and accepts a string with
        // spaces around x.
        assertFalse(Validator.isNotBlank("   "));
        assertTrue(Validator.isNotBlank("a"));
        assertFalse(Validator.isNotEmpty(null));
        assertTrue(Validator.isNotEmpty(" x "));
    }

    @Test
    public void refundAmountFilterKeepsFiveDigitsAndTwoDecimals() {
        // Allows five integer digits and two decimals. As an InputFilter, filter returns null to
        // keep the typed text and an empty string to drop it.
        Validator.DecimalInputFilter filter = new Validator.DecimalInputFilter(5, 2);
        SpannableStringBuilder dest = new SpannableStringBuilder("123.4");
        // Appending 5 to 123.4 gives 123.45, which has two decimals and is kept.
        assertNull(filter.filter("5", 0, 1, dest, 5, 5));
        // Appending 56 would give 123.456, which has three decimals and is dropped.
        assertEquals("", filter.filter("56", 0, 2, dest, 5, 5).toString());
        // Appending 9 to 12345 would make a sixth integer digit, so it is dropped.
        assertEquals("", filter.filter("9", 0, 1, new SpannableStringBuilder("12345"), 5, 5).toString());
    }
}
