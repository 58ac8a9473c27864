package il.co.calrivia.meshulam.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.activities.MainActivity;
import il.co.calrivia.meshulam.adapter.UserDealsAdapter;
import il.co.calrivia.meshulam.adapter.UserTransfersAdapter;
import il.co.calrivia.meshulam.base.DrawerController;
import il.co.calrivia.meshulam.base.NumberInputFragment;
import il.co.calrivia.meshulam.config.DealsResponse;
import il.co.calrivia.meshulam.constants.TransactionManager;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.model.PaymentItem;
import il.co.calrivia.meshulam.model.TransferRecord;
import il.co.calrivia.meshulam.util.Log;
import il.co.calrivia.meshulam.util.ScreenUtils;
import il.co.calrivia.meshulam.util.SearchMenu;
import il.co.calrivia.meshulam.widget.AlefTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the user's deals as four tabs (bank transfers, refunds, charges, all deals) over one deals
 * list and one transfers list. The `filter` field decides which list is visible and which deals
 * are kept.
 */
public class PaymentsDetailsFragment extends NumberInputFragment {

	// listeners used to pass commands to outer objects
	private TransactionManager.SearchListener searchListener;
	private TransactionManager.TransferListListener transferListProvider;
	private TransactionManager.UserPayerNamesListener searchFilterListener;

	// filter settings
	public enum DealFilter {
		All_DEALS, CHARGE, REFUND, TRANSFER
	}
	/**
	 * Null until a tab is selected or a saved state is restored. `filterDeals` switches on it,
	 * so it must be set before that runs; switching on a null enum throws NullPointerException.
	 */
	private DealFilter filter;

	// data holders
	private List<PaymentItem> allDeals;
	/**
	 * Backs the deals adapter, so list positions index into this list. `loadDeals` replaces
	 * it with a new list, after which a new adapter must be built, as `showDeals` does.
	 */
	private List<PaymentItem> filteredDeals;
	/**
	 * Null until the first fetch returns. `onTabSelected` uses null to mean "not yet requested"
	 * and fetches only then.
	 */
	private List<TransferRecord> transfers;

	// formatter fetched from our application object
	private TextFormatter strings;
	private String emptyMessage;

	// nav panel views
	private SearchMenu searchMenu;
	private View searchMenuView;
	private View drawerView;

	// outer containers
	private LinearLayout sortLayout;
	private LinearLayout headerContainer;
	private LinearLayout dealsContainer;
	private LinearLayout transfersContainer;

	//listviews
	private ListView dealsList;
	private ListView transfersList;

	// empty list text views
	private AlefTextView noDealsText;
	private AlefTextView noTransfersText;

	//tab switcher
	private TabLayout tabLayout;

	// action buttons
	private View searchButton;
	private View excelButton;
	private AlefTextView searchText;
	private AlefTextView excelText;

	private MainActivity activity;

	// receives taps on deal items
	private TransactionManager.ItemClickListener dealItemListener;

	// called by presenter when the records have been pulled from server
	private final TransferListCallback transferListCallback = this::onTransfersReceived;

	// reloads the deals list when new deal data arrives
	private final TransactionManager.DealsListener dataListener = new TransactionManager.DealsListener() {

		@Override
		public void onDeals(DealsResponse response) {
			// Reloads deals from the repository and starts a fresh filtered list before redrawing
			// with a new adapter.
			loadDeals();
			showDeals(allDeals);
		}
	};

	// sets the width of the right drawer from a dimension resource
	private void setDrawerWidth(int resource) {
		// The cast requires `drawerView` to sit directly inside a DrawerLayout.
		DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) drawerView.getLayoutParams();
		params.width = (int) activity.getResources().getDimension(resource);
		drawerView.setLayoutParams(params);
	}

	/**
	 * Colours the tab at the same position as `tab` blue and every other tab grey. The cast relies
	 * on `bindPresenter` giving each tab an AlefTextView as its custom view.
	 */
	private void updateTabColors(TabLayout.Tab tab) {
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			TabLayout.Tab currentTab = tabLayout.getTabAt(i);
			if (currentTab != null) {
				AlefTextView textView = (AlefTextView) currentTab.getCustomView();
				if (textView != null) {
					boolean deselected = currentTab.getPosition() != tab.getPosition();
					textView.setTextColor(getResources().getColor(deselected ? R.color.meshulam_grey : R.color.meshulam_blue_btn));
				}
			}
		}
	}

	// invoked on deal item taps
	private void onDealItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// `position` is an adapter position, valid because the adapter is built over `filteredDeals`
		// itself.
		dealItemListener.onItemClicked(filteredDeals.get(position));
	}

	// builds the column headers for the deals or transfers list
	private void populateHeader(DealFilter filter) {
		// Rebuilt on every tab selection, so old labels and dividers are cleared first.
		headerContainer.removeAllViews();
		ArrayList<String> headerLabels = new ArrayList<>();
		if (filter != DealFilter.TRANSFER) {
			headerLabels.add(strings.getText("api_user_deals_status_date", R.string.api_user_deals_status_date));
			headerLabels.add(strings.getText("api_user_deals_status_client", R.string.api_user_deals_status_client));
			headerLabels.add(strings.getText("api_user_deals_status_price", R.string.api_user_deals_status_price));
			headerLabels.add(strings.getText("api_user_deals_status_payment_type", R.string.api_user_deals_status_payment_type));
			headerLabels.add(strings.getText("api_user_deals_status_invoice", R.string.api_user_deals_status_invoice));
		} else {
			headerLabels.add(strings.getText("api_user_deals_transfer_date", R.string.api_user_deals_transfer_date));
			headerLabels.add(strings.getText("api_user_deals_sum", R.string.api_user_deals_sum));
			headerLabels.add(strings.getText("api_user_deals_payment_period", R.string.api_user_deals_payment_period));
			headerLabels.add(strings.getText("api_user_deals_bank_number", R.string.api_user_deals_bank_number));
			headerLabels.add(strings.getText("api_user_deals_branch_number", R.string.api_user_deals_branch_number));
			headerLabels.add(strings.getText("api_user_deals_account_number", R.string.api_user_deals_account_number));
		}
		// Labels are added last to first. A divider follows every label except index 0, the last
		// one added, so five labels get four dividers. Zero width with weight 1 gives each column
		// an equal share.
		for (int i = headerLabels.size() - 1; i >= 0; i--) {
			AlefTextView label = new AlefTextView(getApp());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			params.gravity = Gravity.CENTER;
			label.setLayoutParams(params);
			label.setLineSpacing(0, 0.75f);
			label.setGravity(Gravity.CENTER);
			int pad = ScreenUtils.dpToPixels(getApp(), 5);
			label.setPadding(pad, pad, pad, pad);
			label.setText(headerLabels.get(i));
			label.setTextColor(getResources().getColor(R.color.meshulam_grey));
			label.setTextSize(12.5f);
			label.setTypeface(Typeface.BOLD);
			headerContainer.addView(label);
			if (i != 0) {
				View divider = new View(getApp());
				divider.setBackgroundColor(getResources().getColor(R.color.meshulam_btn_divider));
				LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ScreenUtils.dpToPixels(getApp(), 1), ScreenUtils.dpToPixels(getApp(), 15));
				dividerParams.gravity = Gravity.CENTER;
				divider.setLayoutParams(dividerParams);
				headerContainer.addView(divider);
			}
		}
	}

	/**
	 * An empty list leaves `filteredDeals` and the adapter untouched and only shows the empty
	 * text. A non-empty list gets a new adapter over `filteredDeals`, which `filterDeals` then
	 * refills according to `filter`; under the transfers tab that waits for a deals tab.
	 */
	private void showDeals(List<PaymentItem> data) {
		Log.logBlank();
		if (data.isEmpty()) {
			noDealsText.setVisibility(View.VISIBLE);
			dealsList.setVisibility(View.GONE);
			excelButton.setAlpha(0.5f);
			excelButton.setEnabled(false);
		} else {
			filteredDeals.clear();
			filteredDeals.addAll(data);
			dealsList.setAdapter(new UserDealsAdapter(filteredDeals));
			if (filter != DealFilter.TRANSFER) {
				filterDeals();
			}
		}
		// Keeps the tab strip in line with the current filter.
		selectTab(filter);
	}

	/**
	 * For an empty list no adapter is set; `showTransfersContainer` then shows the empty text. The list is
	 * shown only while the transfers tab is selected.
	 */
	private void showTransfers(List<TransferRecord> data) {
		if (!data.isEmpty()) {
			transfersList.setAdapter(new UserTransfersAdapter(data));
			if (filter == DealFilter.TRANSFER) {
				showTransfersContainer();
			}
		}
	}

	// selects the tab that matches the given filter
	private void selectTab(DealFilter filter) {
		if (filter != null) {
			// Tabs are added in `bindPresenter` in the reverse order of DealFilter: 0 is bank
			// transfers, 1 refund, 2 charges and 3 all deals.
			TabLayout.Tab tab = tabLayout.getTabAt(3 - filter.ordinal());
			if (tab != null) {
				tab.select();
			}
		}
	}

	/**
	 * Called through `transferListCallback`. It caches the result, so later selections of the
	 * transfers tab reuse it without fetching again.
	 */
	private void onTransfersReceived(List<TransferRecord> response) {
		transfers = response;
		showTransfers(response);
	}

	/**
	 * Shows the deals container and refills `filteredDeals` in place from `allDeals`. Type 0
	 * counts as a charge and type 1 as a refund. The TRANSFER filter keeps no deals.
	 */
	private void filterDeals() {
		dealsContainer.setVisibility(View.VISIBLE);
		transfersContainer.setVisibility(View.GONE);
		filteredDeals.clear();
		dealsList.setVisibility(View.VISIBLE);
		noDealsText.setVisibility(View.GONE);
		for (PaymentItem transaction : allDeals) {
			switch (filter) {
				case All_DEALS: filteredDeals.add(transaction); break;
				case CHARGE: {
					if (transaction.getRefund() == 0) {
						filteredDeals.add(transaction);
					}
				} break;
				case REFUND: {
					if (transaction.getRefund() == 1) {
						filteredDeals.add(transaction);
					}
				} break;
			}
		}
		// With no matching deals the list is hidden and the Excel button is dimmed to half opacity
		// and disabled.
		if (filteredDeals.isEmpty()) {
			dealsList.setVisibility(View.GONE);
			noDealsText.setVisibility(View.VISIBLE);
			noDealsText.setText(emptyMessage);
			excelButton.setAlpha(0.5f);
			excelButton.setEnabled(false);
		} else {
			excelButton.setAlpha(1);
			excelButton.setEnabled(true);
		}
		// The adapter holds the same list object, so redrawing the rows is enough to show the new
		// contents.
		dealsList.invalidateViews();
		dealsList.setSelectionAfterHeaderView();
	}

	/**
	 * Shows the transfers container. The empty text appears while `transfers` is null, that is
	 * before a fetch has answered, as well as for an empty result.
	 */
	private void showTransfersContainer() {
		dealsContainer.setVisibility(View.GONE);
		transfersContainer.setVisibility(View.VISIBLE);
		transfersList.setVisibility(View.VISIBLE);
		noTransfersText.setVisibility(View.GONE);
		if (transfers == null || transfers.isEmpty()) {
			transfersList.setVisibility(View.GONE);
			noTransfersText.setVisibility(View.VISIBLE);
			noTransfersText.setText(emptyMessage);
		}
		transfersList.invalidateViews();
		transfersList.setSelectionAfterHeaderView();
	}

	// reset view contents and restore state
	private void resetDeals() {
		loadDeals();
	}

	// prepare deal lists
	private void loadDeals() {
		// Every reload discards both lists and reads deals again from the repository.
		allDeals = getApp().getTransactionManager().getItems();
		filteredDeals = new ArrayList<>();
	}

	private void restoreFilter(Bundle state) {
		// The "deals" key holds a DealFilter. Without it the current filter is kept.
		if (state.containsKey("deals")) {
			filter = (DealFilter) state.get("deals");
		}
	}

	private void openSearchMenu() {
		activity.getDrawerController().showRightPanel(searchMenuView, new DrawerController.DrawerCallback() {

			@Override
			public void onOpened() {
			}

			@Override
			public void onClosed() {
				// The search button widens the drawer, so its default width is restored here when
				// the panel closes.
				setDrawerWidth(R.dimen.drawer_width);
				hideKeyboard();
			}
		});
	}

	@Override
	public String getTitle() {
		return getClass().getSimpleName();
	}

	@Override
	protected void onArgumentsReady(Bundle state) {
		// With no saved state, neither the deals nor the filter is loaded here.
		if (state != null) {
			resetDeals();
			restoreFilter(state);
		}
	}

	@Override
	protected void bindViews(View container) {
		activity = (MainActivity) getBaseActivity();
		tabLayout = container.findViewById(R.id.tabLayout);
		sortLayout = container.findViewById(R.id.llSort);
		searchButton = container.findViewById(R.id.flSearch);
		searchText = container.findViewById(R.id.tvSearch);
		excelButton = container.findViewById(R.id.flExcel);
		excelText = container.findViewById(R.id.tvExcel);
		headerContainer = container.findViewById(R.id.llHeaderContainer);
		dealsContainer = container.findViewById(R.id.llListViewDeals);
		dealsList = container.findViewById(R.id.lvDeals);
		noDealsText = container.findViewById(R.id.tvNoPayments);
		transfersContainer = container.findViewById(R.id.llListViewTransfers);
		transfersList = container.findViewById(R.id.lvTransfers);
		noTransfersText = container.findViewById(R.id.tvNoPaymentsTransfers);
		// Inflated once here and reused by every SearchMenu created on search clicks.
		searchMenuView = View.inflate(getApp(), R.layout.search_menu, null);
		drawerView = activity.findViewById(R.id.drawerViewRight);
	}

	@Override
	protected void bindPresenter(TextFormatter strings) {
		this.strings = strings;
		// The order of these tabs fixes their positions (0 transfers, 1 refund, 2 charges, 3 all
		// deals), which `selectTab`, `onTabSelected`, `initViews` and `getScreenName` rely on. None
		// is selected yet, so the tab `initViews` selects fires `onTabSelected`, the transfers tab too.
		tabLayout.addTab(tabLayout.newTab().setText(strings.getText("api_user_deals_status_bank_transfers", R.string.api_user_deals_status_bank_transfers)), false);
		tabLayout.addTab(tabLayout.newTab().setText(strings.getText("api_user_deals_status_refund", R.string.api_user_deals_status_refund)));
		tabLayout.addTab(tabLayout.newTab().setText(strings.getText("api_user_deals_status_charges", R.string.api_user_deals_status_charges)));
		tabLayout.addTab(tabLayout.newTab().setText(strings.getText("api_user_deals_status_deals", R.string.api_user_deals_status_deals)));
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			TabLayout.Tab currentTab = tabLayout.getTabAt(i);
			if (currentTab != null) {
				// Custom text views let `updateTabColors` recolour each tab.
				AlefTextView currentTabView = (AlefTextView) View.inflate(getApp(), R.layout.tab_text_view, null);
				currentTabView.setText(currentTab.getText());
				currentTab.setCustomView(currentTabView);
			}
		}
		searchText.setText(strings.getText("api_user_deals_search", R.string.api_user_deals_search));
		excelText.setText(strings.getText("api_user_deals_export_to_excel", R.string.api_user_deals_export_to_excel));
		emptyMessage = strings.getText("api_user_deals_no_deals_to_show", R.string.api_user_deals_no_deals_to_show);
		// `allDeals` must already be loaded here, or `isEmpty()` throws.
		if (allDeals.isEmpty()) {
			noDealsText.setText(emptyMessage);
			excelButton.setAlpha(0.5f);
			excelButton.setEnabled(false);
		}
	}

	public void setSearchListener(final TransactionManager.SearchListener searchListener) {
		this.searchListener = searchListener;
	}

	public void setTransferListProvider(TransactionManager.TransferListListener transferListProvider) {
		this.transferListProvider = transferListProvider;
	}

	public void setSearchFilterListener(final TransactionManager.UserPayerNamesListener searchFilterListener) {
		this.searchFilterListener = searchFilterListener;
	}

	public void setDealItemListener(TransactionManager.ItemClickListener dealItemListener) {
		this.dealItemListener = dealItemListener;
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.fragment_payments_details;
	}

	@Override
	protected void onRestoreState(Bundle state) {
		Log.logBlank();
		resetDeals();
		restoreFilter(state);
		// The new `filteredDeals` gets its adapter, and is refilled even when the tab is reselected.
		dealsList.setAdapter(new UserDealsAdapter(filteredDeals));
		if (filter != DealFilter.TRANSFER) {
			filterDeals();
		}
		selectTab(filter);
	}

	@Override
	protected void initViews() {
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				if (tab.getText() != null) {
					activity.setHeaderTitle(tab.getText().toString());
				}
				updateTabColors(tab);
				dealsList.smoothScrollBy(0, 0); // stops any ongoing scroll
				// Position 0, the bank transfers tab, falls to the default branch. Refund and
				// charge refilter only when the filter changes; all deals always refilters.
				switch (tab.getPosition()) {
					default: {
						filter = DealFilter.TRANSFER;
						// Transfers are requested at most once. If no provider is set and nothing
						// is cached, only the empty text is shown.
						if (transferListProvider != null && transfers == null) {
							transferListProvider.onTransferListRequested(transferListCallback);
						} else if (transfers != null) {
							showTransfers(transfers);
						}
						showTransfersContainer();
					} break;
					case 1:
						if (filter != DealFilter.REFUND) {
							filter = DealFilter.REFUND;
							filterDeals();
						}
						break;
					case 2:
						if (filter != DealFilter.CHARGE) {
							filter = DealFilter.CHARGE;
							filterDeals();
						}
						break;
					case 3:
						filter = DealFilter.All_DEALS;
						filterDeals();
						break;
				}
				// The sort bar applies only to deals, not to transfers.
				sortLayout.setVisibility(filter == DealFilter.TRANSFER ? View.GONE : View.VISIBLE);
				populateHeader(filter);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				updateTabColors(tab);
			}
		});
		dealsList.setOnItemClickListener((parent, view, position, id) -> onDealItemClick(parent, view, position, id));
		View.OnClickListener buttonListener = this::onButtonClick;
		searchButton.setOnClickListener(buttonListener);
		excelButton.setOnClickListener(buttonListener);
		// Selecting a tab here fires `onTabSelected`, which sets `filter` and draws the matching
		// list and header. A null filter opens the all-deals tab.
		TabLayout.Tab lastTab = tabLayout.getTabAt(filter == DealFilter.TRANSFER ? 0 : 3);
		if (lastTab != null) {
			lastTab.select();
		}
	}

	private void onButtonClick(View v) {
		switch (v.getId()) {
			case R.id.flSearch: {
				setDrawerWidth(R.dimen.search_menu_drawer_width);
				if (searchListener != null) {
					// A SearchMenu is only created when a search listener is set. Otherwise
					// `searchMenu` keeps its previous value, or null.
					searchMenu = new SearchMenu(activity, searchMenuView);
					searchMenu.setSearchListener(searchListener);
					if (searchFilterListener != null) {
						searchMenu.setPayerNamesListener(searchFilterListener);
					}
				}
				// The panel opens 250 ms later, after the drawer width change above.
				new Handler().postDelayed(this::openSearchMenu, 250);
				filterDeals();
			} break;
			case R.id.flExcel: {
				// If the search menu was never created, the export is sent with no dates or
				// filters and both invoice flags set to true.
				if (searchListener != null) {
					if (searchMenu != null) {
						searchListener.onSearchDealsOrSendViaExcel(false,
																																searchMenu.getFromDateMillis(),
																																searchMenu.getTillDateMillis(),
																																searchMenu.getClientName(),
																																searchMenu.getCardDigits(),
																																searchMenu.isInvoiceYes(),
																																searchMenu.isInvoiceNo(),
																																searchMenu.getPaymentTypeIds(),
																																searchMenu.getMaxSum(),
																																searchMenu.getMinSum(),
																																true);
					} else {
						searchListener.onSearchDealsOrSendViaExcel(false, 0, 0, null, null,
																																true, true, null, null, null, true);
					}
				}
			} break;
		}
	}

	@Override
	protected void onViewReady() {
		showDeals(allDeals);
	}

	@Override
	protected String getScreenName() {
		// Names the screen after the all-deals tab. It returns an empty string before
		// `bindPresenter` has added the tabs.
		TabLayout.Tab tab = tabLayout.getTabAt(3);
		if (tab != null) {
			CharSequence title = tab.getText();
			if (title != null) {
				return title.toString();
			}
		}
		return "";
	}

	/**
	 * Returns null until the search button has been pressed with a search listener set.
	 */
	public SearchMenu getSearchMenu() {
		return searchMenu;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The data listener is registered on creation and removed when the fragment is destroyed.
		getApp().getTransactionManager().addDealsListener(dataListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getApp().getTransactionManager().removeDealsListener(dataListener);
	}

	public interface TransferListCallback {
		void onReceiveTransferList(List<TransferRecord> response);
	}

}
