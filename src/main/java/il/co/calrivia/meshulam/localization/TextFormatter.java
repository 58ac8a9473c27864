package il.co.calrivia.meshulam.localization;

import android.text.style.ClickableSpan;

public interface TextFormatter {

    String getFormatted(String key, int versionNum, String... args);

    CharSequence formatSpan(String key, int versionNum, ClickableSpan linkSpan);

    CharSequence formatParts(String string, int linkVersion, String linkFormat, String linkKey, int linkColorId, boolean linkSingleLine);

    String getText(String key, int versionNum);

}
