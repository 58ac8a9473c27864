package il.co.calrivia.meshulam.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import il.co.calrivia.meshulam.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Text view in the Alef font with fitted text size. Loaded typefaces are shared across instances.
 */
public class AlefTextView extends AppCompatTextView implements AutofitHelper.OnTextSizeChangeListener {

    private static final List<String> fontStyles = new ArrayList<>(Arrays.asList("Regular", "Bold"));
    /**
     * Static, so every instance shares it. Keys are style positions (0 Regular, 1 Bold). Created
     * lazily by getTypefaceHashMap.
     */
    private static HashMap<Integer, Typeface> typefaceCache;
    private AutofitHelper autofitHelper;

    public AlefTextView(Context context) {

        this(context, null);
    }

    public AlefTextView(Context context, AttributeSet attrs) {

        // Passes 0 as the default style, unlike the edit and autocomplete views, which pass the
        // platform style attribute.
        this(context, attrs, 0);
    }

    public AlefTextView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        initAutofit(context, attrs, defStyle);

        // Load the alef font.
        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.AlefTextView);

        // Attribute index 3 picks the style. Any value other than 0 or 1 makes fontStyles.get
        // throw.
        setTypeface(attr.getInt(R.styleable.AlefTextView_fontType, 0));

        attr.recycle();
    }

    private void initAutofit(Context context, AttributeSet attrs, int defStyle) {

        autofitHelper = AutofitHelper.create(this, attrs, defStyle).addListener(this);
    }

    @SuppressLint("UseSparseArrays")
    private static HashMap<Integer, Typeface> getTypefaceHashMap() {

        if (typefaceCache == null) {

            typefaceCache = new HashMap<>();
        }

        return typefaceCache;
    }

    private void setSizeToFit(boolean sizeToFit) {

        autofitHelper.setEnabled(sizeToFit);
    }

    /**
     * Registered with the helper only to meet the listener type; size changes need no reaction
     * here.
     */
    @Override
    public void onTextSizeChange(float textSize, float oldTextSize) {

    }

    /**
     * Public, so callers can switch style after inflation. pos must be 0 or 1.
     */
    public void setTypeface(int pos) {

        if (isInEditMode()) {

            return;
        }

        // This call creates the map if needed, so typefaceCache is non-null when written further
        // down.
        if (getTypefaceHashMap().containsKey(pos)) {

            // We have the font cached, use that one.
            setTypeface(getTypefaceHashMap().get(pos));

        } else {

            String fontFile = String.format("Alef_%s.ttf", fontStyles.get(pos));

            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), fontFile);

            if (typeface != null) {

                setTypeface(typeface);
                // Each style is read from assets only once; later views reuse the cached Typeface.
                typefaceCache.put(pos, typeface);
            }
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
