/*
 * DrawerLayout that always measures as exactly the size its parent offers.
 */
package il.co.calrivia.meshulam.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

public class InmanageDrawerLayout extends DrawerLayout {

    public InmanageDrawerLayout(Context context) {

        super(context);
    }

    public InmanageDrawerLayout(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    public InmanageDrawerLayout(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
    }

    /**
     * DrawerLayout expects EXACTLY measure specs, so the offered size is kept and only the mode is
     * forced; e.g. AT_MOST 600 px from a wrap_content parent measures at exactly 600 px.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Measure with the given sizes as exact dimensions.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY)
        );
    }
}
