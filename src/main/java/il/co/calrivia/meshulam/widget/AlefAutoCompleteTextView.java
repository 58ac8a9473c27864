package il.co.calrivia.meshulam.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import il.co.calrivia.meshulam.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Autocomplete field drawn in the Alef font, with its text size fitted by an AutofitHelper.
 */
public class AlefAutoCompleteTextView extends AppCompatAutoCompleteTextView implements AutofitHelper.OnTextSizeChangeListener {

    private static final List<String> fontStyles = new ArrayList<>(Arrays.asList("Regular", "Bold"));
    private AutofitHelper autofitHelper;

    public AlefAutoCompleteTextView(Context context) {

        this(context, null);
    }

    public AlefAutoCompleteTextView(Context context, AttributeSet attrs) {

        this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
    }

    public AlefAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        // The overrides below check autofitHelper for null because it stays unset until this call.
        initAutofit(context, attrs, defStyle);

        // Load the alef font.
        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.AlefTextView);

        // Attribute index 3 picks the style: 0 is Regular, 1 is Bold. Any other value makes
        // fontStyles.get throw.
        setTypeface(attr.getInt(R.styleable.AlefTextView_fontType, 0));

        attr.recycle();
    }

    /**
     * Registered with the helper only to meet the listener type; size changes need no reaction
     * here.
     */
    @Override
    public void onTextSizeChange(float textSize, float oldTextSize) {

    }

    private void initAutofit(Context context, AttributeSet attrs, int defStyle) {

        autofitHelper = AutofitHelper.create(this, attrs, defStyle).addListener(this);
    }

    private void setSizeToFit(boolean sizeToFit) {

        autofitHelper.setEnabled(sizeToFit);
    }

    private void setTypeface(int pos) {

        // The layout editor preview cannot load app assets, so the preview keeps the default font.
        if (isInEditMode()) {

            return;
        }

        // A pos of 1 gives "Alef_Bold.ttf".
        String fontFile = String.format("Alef_%s.ttf", fontStyles.get(pos));

        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), fontFile);

        if (typeface != null) {

            setTypeface(typeface);
        }
    }

    @Override
    public void setTextSize(int unit, float size) {

        super.setTextSize(unit, size);

        if (autofitHelper != null) {

            // Lets the helper record the requested size, which it restores when autofit is
            // disabled.
            autofitHelper.onTextSizeChanged(unit, size);
        }
    }

    @Override
    public void setMaxLines(int maxlines) {

        super.setMaxLines(maxlines);

        if (autofitHelper != null) {

            autofitHelper.setMaxLines(maxlines);
        }
    }

    @Override
    public void setLines(int lines) {

        super.setLines(lines);

        if (autofitHelper != null) {

            // A fixed line count also becomes the line limit the text is fitted to.
            autofitHelper.setMaxLines(lines);
        }
    }

    /**
     * {@link AutofitHelper} that actually does the magic.
     */
    public AutofitHelper getAutofitHelper() {

        return autofitHelper;
    }

    /**
     * Get the current value set as the max text size
     * <p/>
     *
     * @return Current maximum text size in {@code PX}
     * @see AutofitHelper#getMaxTextSize()
     */
    public float getMaxTextSize() {

        return autofitHelper.getMaxTextSize();
    }

    /**
     * Set the maximum text size for this text view. This value must be in {@code SP}.
     * <p/>
     *
     * @param size Maximum size for text within this text view to be.
     * @see AutofitHelper#setMaxTextSize(float)
     */
    public void setMaxTextSize(float size) {

        // The helper reads this size as SP and converts it to px.
        autofitHelper.setMaxTextSize(size);
    }

    /**
     * Set the minimum text size for this text view to be. This value must be in {@code SP}.
     * <p/>
     *
     * @param minTextSize Minimum text size for this text view to be, in {@code SP}.
     * @see AutofitHelper#setMinTextSize(int, float)
     */
    public void setMinTextSize(int minTextSize) {

        // The helper reads the int as SP and stores it in px.
        autofitHelper.setMinTextSize(TypedValue.COMPLEX_UNIT_SP, minTextSize);
    }

    /**
     * @return Current minimum text size for this text view, in {@code PX}.
     * @see AutofitHelper#getMinTextSize()
     */
    public float getMinTextSize() {

        return autofitHelper.getMinTextSize();
    }

    /**
     * Set the precision used to calculate the correct text size to fit within its
     * bounds. Lower precision is more precise and takes more time.
     * <p/>
     *
     * @param precision Size range below which the search for the text size stops.
     * @see AutofitHelper#setPrecision(float)
     */
    public void setPrecision(float precision) {

        autofitHelper.setPrecision(precision);
    }

    /**
     * @return Value set as the precision
     * @see AutofitHelper#getPrecision()
     */
    public float getPrecision() {

        return autofitHelper.getPrecision();
    }
}
