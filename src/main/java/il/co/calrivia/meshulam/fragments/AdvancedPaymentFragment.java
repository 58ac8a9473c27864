/*
 * Shows a form where the user enters a price and asks for an advanced payment. bindViews looks up
 * the views, bindPresenter fills them with localized text, and initViews wires them up. The price
 * field runs through the inherited formatInput whenever it loses focus. The get-advanced button
 * only reports the click to the listener registered through setListener.
 */
package il.co.calrivia.meshulam.fragments;

import android.view.View;
import android.widget.Button;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.NumberInputFragment;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.widget.AlefEditText;
import il.co.calrivia.meshulam.widget.AlefTextView;

public class AdvancedPaymentFragment extends NumberInputFragment {

    private AlefTextView titleView;
    private AlefTextView priceTitleView;
    private AdvancedPaymentListener listener;
    private AlefEditText priceInput;
    private AlefTextView calculatedPriceView;
    private Button calcButton;
    private AlefTextView fyiView;
    private Button getAdvancedButton;

    @Override
    public String getTitle() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected void bindViews(View v) {
        titleView = (AlefTextView) v.findViewById(R.id.tvHeader);
        priceTitleView = (AlefTextView) v.findViewById(R.id.tvPriceTitle);
        priceInput = (AlefEditText) v.findViewById(R.id.etPrice);
        calculatedPriceView = (AlefTextView) v.findViewById(R.id.tvCalculatedPrice);
        calcButton = (Button) v.findViewById(R.id.btnCalcPrice);
        fyiView = (AlefTextView) v.findViewById(R.id.tvFYI);
        getAdvancedButton = (Button) v.findViewById(R.id.btnGetAdvancedPayment);
    }

    @Override
    protected void bindPresenter(TextFormatter presenter) {
        titleView.setText(presenter.getText("advanced_payment_header_title", R.string.advanced_payment_header_title));
        priceTitleView.setText(presenter.getText("advanced_payment_price_title", R.string.advanced_payment_price_title));
        priceInput.setHint(presenter.getText("api_payment_far_hint_amount", R.string.api_payment_far_hint_amount));
        calcButton.setText(presenter.getText("advanced_payment_price_btn", R.string.advanced_payment_price_btn));
        fyiView.setText(presenter.getText("advanced_payment_for_your_knowledge_title", R.string.advanced_payment_for_your_knowledge_title));
        getAdvancedButton.setText(presenter.getText("advanced_payment_get_advanced_payment_btn", R.string.advanced_payment_get_advanced_payment_btn));
        // The calculated result starts blank when the texts are bound.
        calculatedPriceView.setText("");
    }

    public void setListener(AdvancedPaymentListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_advanced_payment;
    }

    @Override
    protected void initViews() {
        priceInput.setOnFocusChangeListener(this::onPriceFocusChanged);
        getAdvancedButton.setOnClickListener(this::onGetAdvancedClicked);
    }

    @Override
    protected String getScreenName() {
        return getApp().getProcessManager().getText("advanced_payment_nav_title", R.string.advanced_payment_nav_title);
    }

    private void onPriceFocusChanged(View v, boolean hasFocus) {
        // Formatting only on focus loss leaves the raw text alone while the user is still typing.
        if (!hasFocus) {
            formatInput(priceInput);
        }
    }

    /**
     * Without a listener the click is ignored, and focus stays in the price field.
     */
    private void onGetAdvancedClicked(View v) {
        if (listener != null) {
            // Clearing focus first fires onPriceFocusChanged, so the amount is already formatted
            // when the listener is told.
            priceInput.clearFocus();
            listener.onGetAdvancedPaymentClicked();
        }
    }

    public interface AdvancedPaymentListener {
        void onGetAdvancedPaymentClicked();
    }
}
