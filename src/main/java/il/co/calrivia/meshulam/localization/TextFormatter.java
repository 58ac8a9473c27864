/*
 * Looks up text by key, each method also taking a default resource id. It returns the text plain,
 * formatted with arguments, with a clickable span, or with a marker-delimited part coloured and
 * optionally bold.
 */
package il.co.calrivia.meshulam.localization;

import android.text.style.ClickableSpan;

public interface TextFormatter {

    String getFormatted(String key, int defaultResId, String... args);

    CharSequence formatSpan(String key, int defaultResId, ClickableSpan linkSpan);

    CharSequence formatParts(String key, int defaultResId, String startMarker, String endMarker, int color, boolean isBold);

    String getText(String key, int defaultResId);

}
