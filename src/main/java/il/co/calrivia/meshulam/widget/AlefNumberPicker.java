/*
 * NumberPicker whose EditText children get the bundled Alef regular font at 19sp as they are
 * added.
 */
package il.co.calrivia.meshulam.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

public class AlefNumberPicker extends NumberPicker {

    public AlefNumberPicker(Context context, AttributeSet attributeSet) {

        super(context, attributeSet);
    }

    /**
     * Only EditText children are changed and other views pass through untouched; the font is
     * loaded from assets again on every call.
     */
    private void applyFont(View view) {

        if (view instanceof EditText) {

            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "Alef_Regular.ttf");

            EditText editText = (EditText) view;

            editText.setTypeface(font);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        }
    }

    /**
     * Each addView overload styles the child after the superclass has attached it, so a child
     * added through any of these three calls is covered.
     */
    @Override
    public void addView(View child) {

        super.addView(child);

        applyFont(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {

        super.addView(child, index, params);

        applyFont(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {

        super.addView(child, params);

        applyFont(child);
    }
}
