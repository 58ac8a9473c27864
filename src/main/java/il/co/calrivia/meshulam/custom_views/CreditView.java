/*
 * Row view that shows a price, a bar and a date. The constructor inflates the layout into this
 * view and caches the three children, and bind then fills the texts and resizes the bar.
 */
package il.co.calrivia.meshulam.custom_views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import il.co.calrivia.meshulam.MeshulamApp;
import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.BaseApplication;
import il.co.calrivia.meshulam.util.ScreenUtils;
import il.co.calrivia.meshulam.widget.AlefTextView;

public class CreditView extends LinearLayout {


    private AlefTextView priceText;
    private View graphView;
    private AlefTextView dateText;

    public CreditView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inflate(BaseApplication.getInstance(), R.layout.view_credit, this);
        priceText = findViewById(R.id.tvCreditPrice);
        graphView = findViewById(R.id.vGraph);
        dateText = findViewById(R.id.tvCreditDate);

    }

    public void bind(String price, int graphValue, String date) {
        // The price text is the nis string resource followed directly by price, with no separator
        // between them.
        priceText.setText(new StringBuilder(MeshulamApp.getInstance().getText(R.string.nis) + price));

        // Bar width is fixed at 30 dp and its height equals graphValue dp, so 0 gives an empty
        // bar; the new params replace any set in the layout.
        graphView.setLayoutParams(new LayoutParams(ScreenUtils.dpToPixels(BaseApplication.getInstance(), 30), ScreenUtils.dpToPixels(BaseApplication.getInstance(), graphValue)));
        dateText.setText(date);
    }
}
