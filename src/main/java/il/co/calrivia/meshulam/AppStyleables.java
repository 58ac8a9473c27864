package il.co.calrivia.meshulam;

/**
 * The styleable arrays that aapt makes from res/values/attrs.xml, under the names the views read
 * them by.
 */
public final class AppStyleables {

    public static final class BasePagerViewStyleables {
        public static final int[] AlefTextView = R.styleable.AlefTextView;
        public static final int[] BasePagerView = R.styleable.BasePagerView;
    }
}
