/*
 * Sets a TextView's text size to about the largest size, up to a maximum, at which its text fits
 * the view's width in the allowed number of lines. create builds the helper and reads sizeToFit,
 * minTextSize and precision from attributes, and enabling it attaches a text watcher and a layout
 * listener that call autofit on each text or layout change. autofit runs autoSizeText, which uses
 * countLines and the binary search in findTextSize, clamps the result to the minimum and applies
 * it in pixels, while the resizing flag makes onTextSizeChanged ignore that call. Listeners are
 * told of each resulting size change.
 */
package il.co.calrivia.meshulam.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import il.co.calrivia.meshulam.R;

import java.util.ArrayList;

public class AutofitHelper {

    private final TextView textView;
    private final TextPaint textPaint;
    private final TextWatcher textWatcher = new TextChangeWatcher();
    private final View.OnLayoutChangeListener layoutChangeListener = new LayoutChangeListener();
    private ArrayList<OnTextSizeChangeListener> listeners;
    /**
     * Both size bounds are held in pixels.
     */
    private float minTextSize;
    private float maxTextSize;
    /**
     * Size in pixels to restore when fitting is disabled; onTextSizeChanged updates it from
     * outside setTextSize calls.
     */
    private float originalTextSize;
    /**
     * Width of the size range, in pixels, below which the search stops.
     */
    private float precision;
    private boolean enabled;
    /**
     * Zero, a negative value or Integer.MAX_VALUE here makes autoSizeText leave the size alone.
     */
    private int maxLines;
    /**
     * Flag for ignoring reentrance into {@link #autofit()}
     */
    private boolean resizing;

    /**
     * Defaults are a minimum of 8sp converted with the scaled density, a maximum equal to the
     * view's current size and a precision of 0.5 px; enabled starts false, so nothing is attached
     * until setEnabled(true).
     */
    private AutofitHelper(TextView view) {

        final Context context = view.getContext();
        final Resources res = context.getResources();
        final float scaledDensity = res.getDisplayMetrics().scaledDensity;

        textView = view;
        textPaint = new TextPaint();

        setOriginalTextSize(view.getTextSize());
        maxLines = getEffectiveMaxLines(view);

        minTextSize = scaledDensity * 8;
        maxTextSize = originalTextSize;
        precision = 0.5f;
    }

    /**
     * Recursive binary search to find the best size for the text.
     */
    private static float findTextSize(CharSequence text, TextPaint paint,
                                      float targetWidth, int maxLines, float low, float high, float precision, DisplayMetrics displayMetrics) {

        // Each call tries the midpoint of low and high: too many lines moves high down, too few
        // moves low up, and an exact line count lets the widest line decide; e.g. low 0 and high
        // 40 first tries 20.
        float mid = (low + high) / 2.0f;
        int lineCount = 1;
        StaticLayout layout = null;

        // applyDimension with COMPLEX_UNIT_PX returns mid unchanged, so every size in the search
        // is in pixels.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid, displayMetrics));

        // A one-line limit skips the StaticLayout, leaving lineCount at 1 so the exact-count
        // branch measures the text with measureText instead.
        if (maxLines != 1) {

            layout = new StaticLayout(text, paint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

            lineCount = layout.getLineCount();
        }

        // When the line count fits exactly, the widest line (or the measured
        // width of a single line) also takes part in the binary search.
        float maxLineWidth;

        if (lineCount > maxLines) {

            // low is either 0 or a size that produced too few lines or a narrow enough line, so it
            // is the side to return once the range is narrower than precision.
            if ((high - low) < precision) {

                return low;
            }

            high = mid;

        } else if (lineCount < maxLines) {

            low = mid;

        } else {

            maxLineWidth = 0.0f;

            if (maxLines == 1) {

                maxLineWidth = paint.measureText(text, 0, text.length());

            } else {

                for (int i = 0; i < lineCount; i++) {

                    if (layout.getLineWidth(i) > maxLineWidth) {

                        maxLineWidth = layout.getLineWidth(i);
                    }
                }
            }

            if ((high - low) < precision) {

                return low;
            }

            // At the right line count, a widest line over the target means the size is still too
            // big, one under it means there may be room to grow, and an exact match returns mid at
            // once.
            if (maxLineWidth > targetWidth) {

                high = mid;

            } else if (maxLineWidth < targetWidth) {

                low = mid;

            } else {

                return mid;
            }
        }

        return findTextSize(text, paint, targetWidth, maxLines, low, high, precision, displayMetrics);
    }

    /**
     * A SingleLineTransformationMethod means one line whatever maxLines says; below API 16
     * getMaxLines is unavailable, so -1 is returned and autoSizeText then skips fitting.
     */
    private static int getEffectiveMaxLines(TextView view) {

        final TransformationMethod method = view.getTransformationMethod();

        // Single Line
        if (method != null && method instanceof SingleLineTransformationMethod) {

            return 1;
        }

        // API 16 and up
        return Build.VERSION.SDK_INT >= 16 ? view.getMaxLines() : -1;
    }

    private static void autoSizeText(TextView textView, TextPaint textPaint, float minTextSize, float maxTextSize, int maxLines, float precision) {

        if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) {

            // Don't auto-size since there's no usable limit on lines.
            return;
        }

        // Before the view's first layout the width is 0, so this returns early and the layout
        // listener refits once the view has a size.
        int targetWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();

        if (targetWidth <= 0) {

            return;
        }

        CharSequence text = textView.getText();
        final TransformationMethod method = textView.getTransformationMethod();

        // Measures the text as displayed, with the view's transformation, such as a password mask,
        // applied.
        if (method != null) {

            text = method.getTransformation(text, textView);
        }

        final Context context = textView.getContext();
        final Resources resources = context == null ? Resources.getSystem() : context.getResources();
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        // Works on a copy of the view's paint so font and style match without altering the view's
        // own paint.
        textPaint.set(textView.getPaint());
        textPaint.setTextSize(maxTextSize);

        // The search runs only when the text overflows at the maximum size, either one line too
        // wide or too many wrapped lines; otherwise the maximum itself is applied, which is how
        // the text grows back after it has been shrunk.
        if ((maxLines == 1 && textPaint.measureText(text, 0, text.length()) > targetWidth) || countLines(text, textPaint, maxTextSize, targetWidth, displayMetrics) > maxLines) {

            // The search starts from 0, so only the clamp below keeps the size from falling under
            // the minimum.
            maxTextSize = findTextSize(text, textPaint, targetWidth, maxLines, 0, maxTextSize, precision, displayMetrics);
        }

        // The minimum wins over fitting, so text at the minimum can still overflow.
        if (maxTextSize < minTextSize) {

            maxTextSize = minTextSize;

        }

        // The Alef views forward this call to onTextSizeChanged, which ignores it because autofit
        // has set resizing.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
    }

    /**
     * @return Number of lines.
     */
    private static int countLines(CharSequence text, TextPaint textPaint, float textSize, float targetWidth, DisplayMetrics displayMetrics) {

        // Also leaves the shared paint at this size; the StaticLayout wraps at the target width to
        // count lines.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, textSize, displayMetrics));
        return new StaticLayout(text, textPaint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true).getLineCount();
    }

    /**
     * A null AttributeSet keeps the defaults and still enables fitting; otherwise each styled
     * value falls back to the helper's current one.
     */
    public static AutofitHelper create(TextView view, AttributeSet attrs, int defStyle) {

        final AutofitHelper autofitHelper = new AutofitHelper(view);

        boolean sizeToFit = true;

        if (attrs != null) {

            final Context context = view.getContext();

            // The default minimum is truncated to whole pixels to serve as the
            // getDimensionPixelSize fallback, e.g. 8sp at scaled density 2.625 gives 21 px.
            final int minTextSize = (int) autofitHelper.getMinTextSize();

            final float precision = autofitHelper.getPrecision();

            final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AlefTextView, defStyle, 0);

            sizeToFit = typedArray.getBoolean(R.styleable.AlefTextView_sizeToFit, sizeToFit);

            final int styledMinTextSize = typedArray.getDimensionPixelSize(R.styleable.AlefTextView_minTextSize, minTextSize);

            final float styledPrecision = typedArray.getFloat(R.styleable.AlefTextView_precision, precision);

            typedArray.recycle();

            autofitHelper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, styledMinTextSize).setPrecision(styledPrecision);
        }

        // Enabling comes last, so the first fit uses the styled values; with sizeToFit false
        // nothing changes, since the helper already starts disabled.
        autofitHelper.setEnabled(sizeToFit);

        return autofitHelper;
    }

    /**
     * Listeners are called in the order they were added; with none added nothing happens.
     */
    private void notifyListeners(float textSize, float oldTextSize) {

        if (listeners == null) {

            return;
        }

        for (OnTextSizeChangeListener listener : listeners) {

            listener.onTextSizeChange(textSize, oldTextSize);
        }
    }

    private void setMinTextSizePx(float minTextSize) {

        // Other half of setMinTextSize(int, float)
        if (minTextSize == this.minTextSize) {

            return;
        }

        this.minTextSize = minTextSize;
        autofit();
    }

    /**
     * Re-sizes the textSize of the TextView so that the text fits within the bounds of the View.
     */
    private void autofit() {

        // Sizes before and after are compared in pixels so listeners hear only of real changes,
        // and resizing stays true while autoSizeText runs so the view's own setTextSize override
        // is ignored.
        final float oldTextSize = textView.getTextSize();

        resizing = true;
        AutofitHelper.autoSizeText(textView, textPaint, minTextSize, maxTextSize, maxLines, precision);

        resizing = false;
        final float newTextSize = textView.getTextSize();

        if (newTextSize != oldTextSize) {

            notifyListeners(newTextSize, oldTextSize);
        }
    }

    private void setMaxTextSizePx(float maxTextSize) {

        // Other half of setMaxTextSizeWithUnit(int, float)
        if (maxTextSize == this.maxTextSize) {

            return;
        }

        this.maxTextSize = maxTextSize;
        autofit();
    }

    private void setOriginalTextSize(float originalTextSize) {

        if (this.originalTextSize != originalTextSize) {

            this.originalTextSize = originalTextSize;
        }
    }

    public float getPrecision() {

        return precision;
    }

    /**
     * Chainable; only a changed value refits.
     */
    public AutofitHelper setPrecision(float precision) {

        if (this.precision != precision) {

            this.precision = precision;

            autofit();
        }

        return this;
    }

    /**
     * The Alef views call this from setMaxLines and setLines so the limit follows the view; a
     * changed limit refits at once.
     */
    public AutofitHelper setMaxLines(int maxLines) {

        if (this.maxLines != maxLines) {

            this.maxLines = maxLines;

            autofit();
        }

        return this;
    }

    /**
     * @see TextView#setTextSize(int, float)
     */
    public AutofitHelper setMinTextSize(int unit, float minTextSize) {

        final Context context = textView.getContext();
        final Resources resources = context == null ? Resources.getSystem() : context.getResources();
        // Converts from the given unit to pixels with the view's display metrics, or the system's
        // when there is no context; e.g. 12sp at scaled density 2 becomes 24 px.
        final float minTextSizePx = TypedValue.applyDimension(unit, minTextSize, resources.getDisplayMetrics());

        setMinTextSizePx(minTextSizePx);

        return this;
    }

    /**
     * @return Minimum text size for this text view, in PX.
     */
    public float getMinTextSize() {

        return minTextSize;
    }

    /**
     * @param unit     The desired dimension unit.
     * @param maxTextSize Max text size
     * @see TextView#setTextSize(int, float)
     */
    public AutofitHelper setMaxTextSizeWithUnit(int unit, float maxTextSize) {

        final Context context = textView.getContext();
        final Resources resources = context == null ? Resources.getSystem() : context.getResources();
        final float maxTextSizePx = TypedValue.applyDimension(unit, maxTextSize, resources.getDisplayMetrics());

        setMaxTextSizePx(maxTextSizePx);

        return this;
    }


    /**
     * @param size Maximum text size for this text view to be, in SP.
     */
    public AutofitHelper setMaxTextSize(float size) {

        // The size is taken as SP, so 20 at scaled density 3 is stored as 60 px.
        return setMaxTextSizeWithUnit(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * @return Maximum text size for this {@link TextView}.
     */
    public float getMaxTextSize() {

        return maxTextSize;
    }

    /**
     * Only records the size to restore on disable; it changes neither maxTextSize nor the current
     * fit.
     */
    public void onTextSizeChanged(int unit, float size) {

        if (resizing) { // Ignore when text size is changed by autofit().

            return;
        }

        final Context context = textView.getContext();
        final Resources resources = context == null ? Resources.getSystem() : context.getResources();
        final float textSize = TypedValue.applyDimension(unit, size, resources.getDisplayMetrics());

        setOriginalTextSize(textSize);
    }

    /**
     * The list is created on first use, and a listener added twice is called twice.
     */
    public AutofitHelper addListener(OnTextSizeChangeListener listener) {

        if (listeners == null) {

            listeners = new ArrayList<OnTextSizeChangeListener>();
        }

        listeners.add(listener);

        return this;
    }

    public AutofitHelper setEnabled(boolean enabled) {

        // Only a change of state acts, so repeated calls never attach the watcher twice; disabling
        // restores originalTextSize in pixels.
        if (this.enabled != enabled) {

            this.enabled = enabled;

            if (enabled) {

                textView.addTextChangedListener(textWatcher);
                textView.addOnLayoutChangeListener(layoutChangeListener);
                autofit();

            } else {

                textView.removeTextChangedListener(textWatcher);
                textView.removeOnLayoutChangeListener(layoutChangeListener);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            }
        }

        return this;
    }

    /**
     * Listens for layout changes.
     */
    private class LayoutChangeListener implements View.OnLayoutChangeListener {

        @Override
        public void onLayoutChange(View v, int left, int top, int right,
                                   int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

            // Refits on each layout pass, including the first one that gives the view a width.
            autofit();
        }
    }

    /**
     * Listens for text updates.
     */
    private class TextChangeWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Refits on each edit, before afterTextChanged runs.
            autofit();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Both sizes are in pixels, as read from getTextSize before and after a fit.
     */
    public interface OnTextSizeChangeListener {

        void onTextSizeChange(float textSize, float oldTextSize);
    }
}
