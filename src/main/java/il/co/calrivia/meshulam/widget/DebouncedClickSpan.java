/*
 * ClickableSpan that passes clicks on to a wrapped span, drops any that come within 200 ms of the
 * last one passed on, and draws its text underlined or not as chosen at construction.
 */
package il.co.calrivia.meshulam.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class DebouncedClickSpan extends ClickableSpan implements View.OnClickListener {

    private ClickableSpan delegateSpan;
    private View.OnClickListener clickListener;
    private boolean underlined;
    private long lastClickTime = 0;

    public DebouncedClickSpan(ClickableSpan delegateSpan, boolean underlined) {

        super();
        this.delegateSpan = delegateSpan;
        this.underlined = underlined;
    }

    @Override
    public void onClick(View widget) {

        // Clicks within 200 ms of the last handled click are ignored.
        // This prevents double clicking.
        if (lastClickTime + 200 < System.currentTimeMillis()) {

            lastClickTime = System.currentTimeMillis();
            // The wrapped span takes precedence, and the listener is used only when it is null.
            if (delegateSpan != null) {

                delegateSpan.onClick(widget);

            } else if (clickListener != null) {

                clickListener.onClick(widget);
            }
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {

        super.updateDrawState(ds);
        // Set after the default styling so it overrides the underline that ClickableSpan applies.
        ds.setUnderlineText(underlined);
    }
}
