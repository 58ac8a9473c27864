/*
 * Runs the main screen and its side drawer menu: it builds the menu from looked-up texts and
 * session data, and turns a menu pick into navigation once the drawer closes. A tap on a
 * selectable row stores the chosen item in MenuClickListener and locks the drawer. When the drawer
 * controller reports onClosed, the listener compares the item's label with the label fields kept
 * by buildMenuItems and calls the matching presenter, manager or process. The menu is rebuilt on
 * every onStart, while the listener is registered once in onCreate. It also sets the header color
 * and title, and opens a payment named by the extras of a new intent.
 */
package il.co.calrivia.meshulam.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.adapter.OptionsMenuAdapter;
import il.co.calrivia.meshulam.base.BaseActivity;
import il.co.calrivia.meshulam.base.BaseApplication;
import il.co.calrivia.meshulam.base.DrawerController;
import il.co.calrivia.meshulam.custom_views.SideMenuButtonView;
import il.co.calrivia.meshulam.model.HelpArticle;
import il.co.calrivia.meshulam.model.FaqSection;
import il.co.calrivia.meshulam.fragments.PaymentsDetailsFragment;
import il.co.calrivia.meshulam.date.ChoiceItem;
import il.co.calrivia.meshulam.module.ProcessManager;
import il.co.calrivia.meshulam.widget.AlefTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity {

    /**
     * Drawer content, inflated again in initSideMenu on every start; toggleSideMenu and onClosed
     * test whether the drawer panel is showing this view.
     */
    private ListView menuList;
    private ArrayList<ChoiceItem> menuItems;

    /**
     * Kept as fields because onClosed chooses the action by comparing the selected item's label
     * with them; buildMenuItems reassigns them on every call.
     */
    private String mainLabel;
    private String paymentRequestStatusLabel;
    private String dealsLabel;
    private String refundsLabel;
    private String bankAccountLabel;
    private String disconnectLabel;
    private String personalDetailsLabel;
    private String contactUsLabel;
    private String faqTitle;

    /**
     * Holds the pending pick between a row tap and the drawer closing.
     */
    private MenuClickListener menuClickListener;

    /**
     * Only rows whose kind is 1 react; a tap on a row of any other kind just hides the keyboard.
     */
    private void onMenuItemSelected(AdapterView adapterView, View v, int position, long id) {
        hideKeyboardFromFocus();
        if (menuItems.get(position).getKind() == 1) {
            ChoiceItem current = (ChoiceItem) adapterView.getAdapter().getItem(position);
            // The item from the adapter is put back into menuItems and a new adapter is set, so
            // the list is redrawn from menuItems.
            menuItems.set(position, current);
            OptionsMenuAdapter adapter = new OptionsMenuAdapter(this, 0, menuItems);
            menuList.setAdapter(adapter);
            // The pick is only recorded here; the navigation itself runs later in
            // MenuClickListener.onClosed.
            menuClickListener.setSelectedItem(current);
            getDrawerController().lockDrawerSilently();
        }
    }

    /**
     * A session color of -1 is treated as unset, and the action bar keeps its existing background.
     */
    private void applyHeaderColor() {
        if (getAppContext().getSession().getColor() != -1) {
            actionBar.setBackgroundColor(getAppContext().getSession().getColor());
        }
    }

    /**
     * Called from onStart, so each start creates a new ListView and a new item list, and the click
     * listener is attached to that new view.
     */
    private void initSideMenu() {
        menuList = (ListView) View.inflate(this, R.layout.drawer_menu_listview, null);
        menuList.setDrawSelectorOnTop(true);
        menuList.setTag("optionsMenu");
        menuItems = new ArrayList<>();
        buildMenuItems();
        OptionsMenuAdapter adapter = new OptionsMenuAdapter(this, 0, menuItems);
        menuList.setAdapter(adapter);
        setMenuClickListener();

        SideMenuButtonView indicator = (SideMenuButtonView) findViewById(R.id.optionsMenuIndicator);
        // The indicator's animation duration comes from the session data.
        indicator.setAnimationDuration(getAppContext().getSession().getData().getMenuButtonAnimationDuration());
    }

    /**
     * Fills menuItems in display order for three groups, each opened by a row with an icon. Each
     * text is looked up by a key together with a matching string resource.
     */
    private void buildMenuItems() {
        String chargesLabel;
        String settingsLabel;
        String helpLabel;

        ProcessManager processManager = getAppContext().getProcessManager();

        chargesLabel = processManager.getText("api_side_menu_header_charges_and_refunds", R.string.api_side_menu_header_charges_and_refunds);
        mainLabel = processManager.getText("api_side_menu_main", R.string.api_side_menu_main);
        paymentRequestStatusLabel = processManager.getText("api_side_menu_payments_request_status", R.string.api_side_menu_payments_request_status);
        dealsLabel = processManager.getText("api_side_menu_deals_details", R.string.api_side_menu_deals_details);
        refundsLabel = processManager.getText("api_side_menu_refunds", R.string.api_side_menu_refunds);
        settingsLabel = processManager.getText("api_side_menu_header_account_settings", R.string.api_side_menu_header_account_settings);
        personalDetailsLabel = processManager.getText("api_side_menu_personal_details", R.string.api_side_menu_personal_details);
        bankAccountLabel = processManager.getText("api_side_menu_bank_account_details", R.string.api_side_menu_bank_account_details);
        disconnectLabel = processManager.getText("api_side_menu_disconnect", R.string.api_side_menu_disconnect);
        helpLabel = processManager.getText("api_side_menu_header_help_and_service", R.string.api_side_menu_header_help_and_service);
        contactUsLabel = processManager.getText("api_side_menu_contact_us", R.string.api_side_menu_contact_us);
        faqTitle = processManager.getText("api_faq_title", R.string.api_faq_title);

        menuItems.add(new ChoiceItem(chargesLabel, R.drawable.credit_card));
        menuItems.add(new ChoiceItem(mainLabel));
        menuItems.add(new ChoiceItem(paymentRequestStatusLabel, 10, true));
        menuItems.add(new ChoiceItem(dealsLabel));
        menuItems.add(new ChoiceItem(refundsLabel, true));
        menuItems.add(new ChoiceItem(settingsLabel, R.drawable.setting));
        menuItems.add(new ChoiceItem(personalDetailsLabel));
        menuItems.add(new ChoiceItem(bankAccountLabel));
        menuItems.add(new ChoiceItem(disconnectLabel, true));
        menuItems.add(new ChoiceItem(helpLabel, R.drawable.service));

        List<FaqSection> faqs = getAppContext().getSession().getData().getFaqs();
        HashMap<String, HelpArticle> articles = getAppContext().getSession().getData().getContentPagesMap();
        // In the help group the true flag goes to whichever row comes last: contact us when there
        // are neither FAQs nor articles, the FAQ row when there are FAQs but no articles, and
        // otherwise the last article.
        if (articles.size() == 0 && faqs.size() == 0) {
            menuItems.add(new ChoiceItem(contactUsLabel, true));
        } else {
            menuItems.add(new ChoiceItem(contactUsLabel));
        }

        if (faqs.size() > 0) {
            if (articles.size() == 0) {
                menuItems.add(new ChoiceItem(faqTitle, true));
            } else {
                menuItems.add(new ChoiceItem(faqTitle));
            }
        }

        // Articles follow the order of getContentPages, and each row gets as its second value the
        // key of the map entry with the same title. Example: pages [A, B] with map {x: A, y: B}
        // add A with x, then B with y and the flag. A page title with no map entry adds nothing,
        // and two map entries that share a title add two rows.
        if (articles.size() > 0) {
            List<HelpArticle> allArticles = getAppContext().getSession().getData().getContentPages();
            for (int j = 0; j < allArticles.size(); j++) {
                String articleName = allArticles.get(j).getTitle();
                for (Map.Entry<String, HelpArticle> entry : articles.entrySet()) {
                    HelpArticle article = entry.getValue();
                    if (articleName.equals(article.getTitle())) {
                        String articleId = entry.getKey();
                        // The flag depends on the page's place in the list, not on whether a row
                        // was added, so if the last page has no match, no article row gets it.
                        if (j == allArticles.size() - 1) {
                            menuItems.add(new ChoiceItem(article.getTitle(), articleId, true));
                        } else {
                            menuItems.add(new ChoiceItem(article.getTitle(), articleId));
                        }
                    }
                }
            }
        }

    }

    private void setMenuClickListener() {
        menuList.setOnItemClickListener((parent, view, position, id) -> onMenuItemSelected(parent, view, position, id));
    }

    /**
     * A non-null title is shown as a text title with the back control. Null restores the image
     * header. Click listeners are set again on every call.
     */
    public void setHeaderTitle(String title) {
        View ivHeader = findViewById(R.id.ivHeader);
        AlefTextView tvHeader = (AlefTextView) findViewById(R.id.tvHeader);
        View llBack = findViewById(R.id.llBack);
        View tvEnd = findViewById(R.id.tvEnd);
        if (title != null) {
            ivHeader.setVisibility(View.GONE);
            tvHeader.setVisibility(View.VISIBLE);
            tvHeader.setText(title);
            llBack.setVisibility(View.VISIBLE);
        } else {
            ivHeader.setVisibility(View.VISIBLE);
            tvHeader.setVisibility(View.GONE);
            llBack.setVisibility(View.GONE);
        }

        // Both listeners are set whether or not the title is null, and each call replaces the
        // previous ones.
        llBack.setOnClickListener(v -> onBackClick(v));

        tvEnd.setOnClickListener(v -> goBackAndShowHeader(llBack, tvEnd, v));
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Used by the end control: after going back, the back control is shown and the end control is
     * hidden.
     */
    private void goBackAndShowHeader(View llBack, View tvEnd, View v) {
        onBackPressed();
        llBack.setVisibility(View.VISIBLE);
        tvEnd.setVisibility(View.GONE);
    }

    @Override
    protected boolean isFragmentAnimated() {
        return true;
    }

    @Override
    public String getScreenName() {
        return getClass().getSimpleName();
    }

    /**
     * An open drawer is closed only if it shows menuList. A closed drawer is opened with menuList
     * instead. An open drawer that shows other content is left as it is.
     */
    @Override
    public void toggleSideMenu() {
        // The drawer state is read only after the base toggle has run.
        super.toggleSideMenu();
        DrawerController drawerController = getDrawerController();
        boolean drawerOpen = drawerController.isContentEnabled();

        if (drawerOpen && drawerController.isViewInPanel(menuList)) {
            drawerController.lockDrawerSilently();
        } else if (!drawerOpen) {
            drawerController.showRightPanel(menuList, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login process is started on every creation of this activity.
        BaseApplication.getInstance().getProcessManager().startProcess(ProcessManager.ProcessType.LOGIN_PROCESS);
        menuClickListener = new MenuClickListener();
        // Registered once per activity instance; the menuList it checks is only created later, in
        // onStart.
        getDrawerController().addListener(menuClickListener);
        applyHeaderColor();
    }

    /**
     * Both extras must be non-empty (a push that names no payment has them empty). They are stored in user data before the payment screen is
     * opened.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null && !TextUtils.isEmpty(bundle.getString("payment_id")) && !TextUtils.isEmpty(bundle.getString("transaction_type_id"))) {
            String paymentId = bundle.getString("payment_id");
            String transactionTypeId = bundle.getString("transaction_type_id");
            getAppContext().getSession().setTitle(paymentId);
            getAppContext().getSession().setSubtitle(transactionTypeId);
            getAppContext().getAuthPresenter().openPushedPayment(paymentId, transactionTypeId);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilding here picks up current labels, FAQs and articles from the session each time
        // the activity starts.
        initSideMenu();
    }

    private class MenuClickListener implements DrawerController.DrawerCallback {
        /**
         * Set by onMenuItemSelected and cleared after one action in onClosed, so each pick leads
         * to at most one navigation.
         */
        ChoiceItem selectedItem;

        void setSelectedItem(ChoiceItem selectedItem) {
            this.selectedItem = selectedItem;
        }

        @Override
        public void onClosed() {
            hideKeyboardFromFocus();
            // Acts only when the closed panel was showing the menu; when other content closes, a
            // pending pick stays stored.
            if (getDrawerController().isViewInPanel(menuList)) {
                HashMap<String, HelpArticle> articles = getAppContext().getSession().getData().getContentPagesMap();
                if (selectedItem != null) {
                    // The NO_PROCESS process is started and the back stack is cleared before every
                    // menu action, even for a pick that matches no branch below.
                    getAppContext().getProcessManager().startProcess(ProcessManager.ProcessType.NO_PROCESS);
                    clearBackStack();
                    String label = selectedItem.getLabel();

                    // Branches are tried in this order, so if an article title equals one of the
                    // fixed labels, the fixed action wins. An article is reached only when its
                    // subtitle is a key of the content pages map.
                    if (label.equals(mainLabel)) {
                        getAppContext().getAuthPresenter().showMainScreen();
                    } else if (label.equals(paymentRequestStatusLabel)) {
                        Bundle args = new Bundle();
                        args.putInt("requestPayment", 2);
                        BaseApplication.getInstance().getProcessManager().startProcess(ProcessManager.ProcessType.PAYMENT_PROCESS, args, null);

                    } else if (label.equals(dealsLabel)) {
                        Bundle args = new Bundle();
                        // Deals and refunds open the same deals screen and differ only in the
                        // filter passed under the deals key.
                        args.putSerializable("deals", PaymentsDetailsFragment.DealFilter.All_DEALS);
                        getAppContext().getTransactionManager().openDeals(args);

                    } else if (label.equals(refundsLabel)) {
                        Bundle args = new Bundle();
                        args.putSerializable("deals", PaymentsDetailsFragment.DealFilter.TRANSFER);
                        getAppContext().getTransactionManager().openDeals(args);

                    } else if (label.equals(personalDetailsLabel)) {
                        getAppContext().getAccountDetailsPresenter().showPersonalDetails();

                    } else if (label.equals(bankAccountLabel)) {
                        getAppContext().getAccountDetailsPresenter().showBankAccount();

                    } else if (label.equals(disconnectLabel)) {
                        getAppContext().getAuthPresenter().logout();

                    } else if (label.equals(contactUsLabel)) {
                        getAppContext().getContactUsPresenter().showContactUs();

                    } else if (label.equals(faqTitle)) {
                        getAppContext().getContactUsPresenter().showTopics();

                    } else if (articles.containsKey(selectedItem.getSubtitle())) {
                        HelpArticle article = articles.get(selectedItem.getSubtitle());
                        getAppContext().getContactUsPresenter().showContent(article);
                    }

                    selectedItem = null;
                }
            }
        }

        @Override
        public void onOpened() {

        }
    }

}
