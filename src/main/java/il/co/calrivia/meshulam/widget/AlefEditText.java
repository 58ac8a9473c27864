package il.co.calrivia.meshulam.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.BaseApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Edit field in the Alef font with fitted text size. It also hides the keyboard on Done and on
 * Back.
 */
public class AlefEditText extends AppCompatEditText implements AutofitHelper.OnTextSizeChangeListener {

    private static final List<String> fontStyles = new ArrayList<>(Arrays.asList("Regular", "Bold"));
    private AutofitHelper autofitHelper;

    public AlefEditText(Context context) {

        this(context, null);
    }

    public AlefEditText(Context context, AttributeSet attrs) {

        this(context, attrs, android.R.attr.editTextStyle);
    }

    public AlefEditText(Context context, AttributeSet attrs, int defStyle) {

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

    @Override
    public void onEditorAction(int actionCode) {

        // The default action handling runs first; only Done adds the keyboard hiding below.
        super.onEditorAction(actionCode);

        if (actionCode == EditorInfo.IME_ACTION_DONE) {

            // Hide the keyboard.
            clearFocus();

            // The field's own window token is used, since no view may hold focus once it is cleared.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {

                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        // Acts only on the release of Back, so the press and the release do not both hide the
        // keyboard.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {

            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {

                // If the current activity has no focused view, nothing is hidden.
                View view = BaseApplication.getInstance().getCurrentActivity().getCurrentFocus();

                if (view != null) {

                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean performClick() {

        return super.performClick();
    }
}
