/*
 * Converts dp values to pixels and maps the screen density to one of three drawable bucket names.
 */
package il.co.calrivia.meshulam.util;

import android.content.Context;

public class ScreenUtils {

    /**
     * Scales by densityDpi / 160 and truncates. For example, 10 dp at 480 dpi gives 30 px, and 1.3
     * dp at 240 dpi gives 1 px (1.95 truncated).
     */
    public static int dpToPixels(Context context, float dp){

        /*
        Density	dpi	Factor
        ldpi	120	0.75
        mdpi	160	1
        hdpi	240	1.5
        xhdpi	320	2
        400	    400	2.5
        xxhdpi	480	3
        xxxhdpi	640	4.0f
        */

        return (int) (dp * (context.getResources().getDisplayMetrics().densityDpi / 160f));

    }

    public static String getDensityBucket(Context context){

        float density = context.getResources().getDisplayMetrics().density;

        Log.logDebug("Scale: " + density);

        // Density up to 1.5 is hdpi, below 3 is xhdpi, and 3 or more is xxhdpi, so a density of
        // 2.625 maps to xhdpi.
        if (density <= 1.5){
            return "hdpi";
        } else if (density < 3){
            return "xhdpi";
        }

        return "xxhdpi";

    }

    public static float getDensity(Context context) {

        return context.getResources().getDisplayMetrics().density;

    }
}
