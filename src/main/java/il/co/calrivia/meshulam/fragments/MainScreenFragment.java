/*
 * Home screen: it shows the host activity's side-menu indicator, labels the options, and sends
 * taps on four of them to a MainScreenCallback. onViewReady draws a bar chart from the session's
 * products. The bars are scaled so the largest sum reaches 75, and they are added in reverse
 * sorted order with weighted spacers between them. The callback must be set before initViews runs,
 * because the click listeners are attached only if it is present at that point.
 */
package il.co.calrivia.meshulam.fragments;

import android.view.View;
import android.widget.LinearLayout;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.BaseFragment;
import il.co.calrivia.meshulam.custom_views.CreditView;
import il.co.calrivia.meshulam.custom_views.SideMenuButtonView;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.model.TransferItem;
import il.co.calrivia.meshulam.widget.AlefTextView;

import java.util.Collections;
import java.util.List;

public class MainScreenFragment extends BaseFragment {

    /**
     * Read once in initViews; setting it afterwards does not wire any clicks.
     */
    private MainScreenCallback callback;

    private AlefTextView welcomeText;
    private AlefTextView chargeClientText;
    private AlefTextView paymentRequirementText;
    private AlefTextView dealsDetailsText;
    private AlefTextView expensesText;
    private AlefTextView expectedCreditsText;
    private AlefTextView advanceText;
    private AlefTextView chooseAmountText;
    private LinearLayout creditsLayout;

    @Override
    public String getTitle() {
        return getClass().getSimpleName();
    }

    @Override
    protected String getScreenName() {
        // Returns null, so this screen supplies no name.
        return null;
    }

    @Override
    protected void bindViews(View rootView) {
        ((SideMenuButtonView) getBaseActivity().findViewById(R.id.optionsMenuIndicator)).setVisibility(View.VISIBLE);

        welcomeText = (AlefTextView) rootView.findViewById(R.id.tvWelcome);
        chargeClientText = (AlefTextView) rootView.findViewById(R.id.tvChargeClient);
        paymentRequirementText = (AlefTextView) rootView.findViewById(R.id.tvPaymentRequirement);
        expensesText = (AlefTextView) rootView.findViewById(R.id.tvExpenses);
        dealsDetailsText = (AlefTextView) rootView.findViewById(R.id.tvDealsDetails);
        expectedCreditsText = (AlefTextView) rootView.findViewById(R.id.tvExpectedCredits);
        creditsLayout = (LinearLayout) rootView.findViewById(R.id.llCredits);
        advanceText = (AlefTextView) rootView.findViewById(R.id.tvAdvance);
        chooseAmountText = (AlefTextView) rootView.findViewById(R.id.tvChooseAmount);
    }

    public void setCallback(MainScreenCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void bindPresenter(TextFormatter textFormatter) {

        // The expenses, expected-credits and advance texts are labeled but never given click
        // listeners.
        welcomeText.setText(textFormatter.getText("main_screen_title", R.string.main_screen_title));
        chargeClientText.setText(textFormatter.getText("api_main_first_button", R.string.api_main_first_button));
        paymentRequirementText
                .setText(textFormatter.getText("api_main_second_button", R.string.api_main_second_button));
        expensesText.setText(textFormatter.getText("api_main_fourth_button", R.string.api_main_fourth_button));
        dealsDetailsText.setText(textFormatter.getText("api_main_third_button", R.string.api_main_third_button));
        expectedCreditsText
                .setText(textFormatter.getText("main_screen_graph_title", R.string.main_screen_graph_title));
        advanceText.setText(
                textFormatter.getText("main_screen_advanced_payment_title", R.string.main_screen_advanced_payment_title));
        chooseAmountText
                .setText(
                        textFormatter.getText("main_screen_advanced_payment_btn", R.string.main_screen_advanced_payment_btn));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_main_screen;
    }

    @Override
    protected void initViews() {
        if (callback != null) {
            // One shared listener; onOptionClicked tells the options apart by view id.
            final View.OnClickListener clickListener = this::onOptionClicked;

            chargeClientText.setOnClickListener(clickListener);
            paymentRequirementText.setOnClickListener(clickListener);
            dealsDetailsText.setOnClickListener(clickListener);
            chooseAmountText.setOnClickListener(clickListener);
        }
    }

    private void onOptionClicked(final View view) {
        // Ids other than the four options are ignored.
        switch (view.getId()) {
            case R.id.tvChargeClient:
                callback.onChargeClientClicked();
                break;
            case R.id.tvPaymentRequirement:
                callback.onPaymentRequirementClicked();
                break;
            case R.id.tvDealsDetails:
                callback.onDealsDetailsClicked();
                break;
            case R.id.tvChooseAmount:
                callback.onChooseAmountClicked();
                break;
        }
    }

    @Override
    public boolean isFullScreen() {
        // Always true.
        return true;
    }

    @Override
    protected void onViewReady() {

        final List<TransferItem> myCreditList = getApp().getSession().getStats().getProducts();
        // The order comes from TransferItem's own compareTo, and the list is sorted in place.
        Collections.sort(myCreditList);

        // Starts at 0, so negative or unparseable sums never raise the maximum.
        double maxCreditSum = 0f;

        //get maxCreditSum
        for (TransferItem creditItem : myCreditList) {
            double currentCreditSum = parseAmount(creditItem.getSum());

            if (maxCreditSum < currentCreditSum)
                maxCreditSum = currentCreditSum;
        }

        // The bar height given to the largest sum.
        final int maxBarHeight = 75;

        //calculate credit items position
        for (TransferItem creditItem : myCreditList) {
            // Example with a maximum of 2000: a sum of 500 gives 18.75, stored as 18. A sum of 10
            // gives 0.375, which is raised to 1 so small nonzero sums stay visible. If the maximum
            // is 0, the division yields NaN, and the cast turns it into 0.
            double barHeight = (parseAmount(creditItem.getSum()) * maxBarHeight) / maxCreditSum;
            if (barHeight > 0 && barHeight < 1)
                barHeight = 1;
            creditItem.setPosition((int) barHeight);

        }

        // Walks from last to first, so the views appear in reverse of the sorted order. A spacer
        // follows every item except the last one added, so n bars get n-1 spacers.
        for (int i = myCreditList.size() - 1; i >= 0; i--) {
            final TransferItem item = myCreditList.get(i);
            // The application context is used to build each CreditView.
            final CreditView creditView = new CreditView(getApp());
            creditView.bind(item.getSum(), item.getPosition(), item.getTransferDate());
            creditsLayout.addView(creditView);

            //add dummy separator
            if (i != 0) {
                creditsLayout.addView(createSpacerView());
            }

        }
    }

    /**
     * dummy view to make empty space between items
     *
     * @return a zero-sized view with layout weight 1
     */
    private View createSpacerView() {
        final View view = new View(getApp());

        // A zero size with weight 1 makes every spacer take an equal share of the layout's free
        // space.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                0);
        params.weight = 1.f;
        view.setLayoutParams(params);
        return view;
    }

    // strips thousands separators; returns 0 when the amount cannot be parsed
    private int parseAmount(String amount) {

        int intAmount;
        try {
            // "1,234.50" gives 1234 (the server sends sums with decimals). Text that is not a
            // number and a null amount fall into the catch and count as 0.
            intAmount = (int) Double.parseDouble(amount.replace(",", "").trim());
        } catch (Exception e) {
            intAmount = 0;
        }

        // The cast truncates toward zero, so "-3.9" gives -3. Doubles beyond the int range clamp
        // to Integer.MIN_VALUE or Integer.MAX_VALUE.
        return intAmount;
    }

    /**
     * Callback for clicks on the main screen options.
     */
    public interface MainScreenCallback {
        void onChargeClientClicked();

        void onPaymentRequirementClicked();

        void onDealsDetailsClicked();

        void onChooseAmountClicked();
    }
}
