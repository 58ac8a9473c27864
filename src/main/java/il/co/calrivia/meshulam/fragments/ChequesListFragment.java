/*
 * Builds the rows of a cheque payment from a total sum, a cheque count, a first date and a first
 * cheque number, then shows them in a list where each row can carry a photo. onArgumentsReady
 * fills the fields, and onViewReady turns them into rows through buildCheques, which asks
 * chequeDateForMonth, chequeAmount and chequeNumberAt for each index. The adapter's list is the
 * one shared state: photos are written into it by row, and the pay button reads the edited sums
 * back from it. On pay, the sums must add up to the total to the cent before the bank details and
 * cheques reach the listener.
 */
package il.co.calrivia.meshulam.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.adapter.ChequeListAdapter;
import il.co.calrivia.meshulam.date.TimedEntry;
import il.co.calrivia.meshulam.constants.PaymentFlow.ChequesContinueListener;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.util.NumberParser;
import il.co.calrivia.meshulam.imageloader.ImageUtils;
import il.co.calrivia.meshulam.widget.AlefTextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChequesListFragment extends ChargeFormFragment {

    private ListView chequesList;
    private AlefTextView payView, errorView;
    private View payButton;

    private String chequeTotalSum, chequeDate, chequeNumber, accountNumber, bankNumber, branchNumber;
    private int chequesCount;
    private int selectedIndex;

    private ChequesContinueListener listener;
    private ChequeListAdapter chequesAdapter;

    private void onPayClick(View view) {
        if (listener != null) {
            chequesList.clearFocus();

            double totalAmount = 0;
            // Any row with an empty sum ends the click silently, with no error shown and no
            // listener call.
            for (TimedEntry timedEntry : chequesAdapter.getCheques()) {
                if (timedEntry.getSum().isEmpty()) {
                    return;
                }
                totalAmount += NumberParser.parseDecimal(timedEntry.getSum());
            }

            // compare whole cents so floating point rounding does not reject a matching sum
            if (Math.round(totalAmount * 100) != Math.round(NumberParser.parseDecimal(chequeTotalSum) * 100)) {
                errorView.setText(getApp().getProcessManager().getText("error_checks_sum", R.string.error_checks_sum));
                return;
            }

            listener.onContinueClicked(bankNumber, branchNumber, accountNumber, chequesAdapter.getCheques());
        }
    }

    /**
     * chequeDate holds epoch milliseconds. Each later cheque is the same date moved forward by
     * index months, and Calendar clamps the day to the month's end, so the 31st of January plus
     * one month lands on the last day of February.
     */
    private long chequeDateForMonth(int index) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(NumberParser.parseLong(chequeDate));
        calendar.add(Calendar.MONTH, index);
        return calendar.getTimeInMillis();
    }

    /**
     * Splits the whole part of the total evenly and puts the remainder and the decimal part on the
     * first cheque. With "1000.50" and 3 cheques: totalAmount 1000, chequeAmount 333, remainder 1,
     * so index 0 gives "334" + ".50" = "334.50" and the others give "333", which add back up to
     * 1000.50. buildCheques never calls this when chequesCount is 0, so the division runs only
     * with a count above zero.
     */
    private String chequeAmount(int index) {
        int totalAmount = (int) NumberParser.parseDecimal(chequeTotalSum);
        int chequeAmount = totalAmount / chequesCount;

        if (index == 0) {
            // The fraction is kept with its dot, for example ".50", so it can be appended as it
            // is.
            String fraction = chequeTotalSum.contains(".") ? chequeTotalSum.substring(chequeTotalSum.indexOf("."), chequeTotalSum.length()) : "";
            return String.valueOf((totalAmount % chequesCount) != 0 ? chequeAmount + (totalAmount % chequesCount) : chequeAmount) + fraction;
        }

        return String.valueOf(chequeAmount);
    }

    /**
     * Returns the cheque number moved forward by offset, keeping leading zeros and the original
     * width. With "0099" and offset 2: seed 99, padding 2, "101" becomes "00101", diff 1, result
     * "0101". Without a leading zero, "123" with offset 1 gives "124". An empty number stays empty
     * for every row.
     */
    private String chequeNumberAt(int offset) {
        if (chequeNumber.isEmpty()) {
            return "";

        } else if (chequeNumber.charAt(0) == '0') {
            int seed = NumberParser.parseInteger(chequeNumber);
            String baseNumber = String.valueOf(seed);
            int padding = chequeNumber.length() - baseNumber.length();

            String stringSum = String.valueOf(seed + offset);
            StringBuilder stringBuilder = new StringBuilder(stringSum);

            for (int i = 0; i < padding; i++) {
                stringBuilder.insert(0, "0");
            }

            String newNumber = stringBuilder.toString();
            int diff = stringBuilder.length() - chequeNumber.length();
            // When the sum has more digits than the padded base, the extra leading characters are
            // cut off so the result keeps the original length.
            return diff > 0 ? newNumber.substring(diff, newNumber.length()) : newNumber;
        }

        return String.valueOf(NumberParser.parseInteger(chequeNumber) + offset);
    }

    private List<TimedEntry> buildCheques() {
        List<TimedEntry> timedEntries = new ArrayList<>(chequesCount);

        for (int i = 0; i < chequesCount; i++) {
            timedEntries.add(new TimedEntry(chequeDateForMonth(i), chequeAmount(i), chequeNumberAt(i), null));
        }

        return timedEntries;
    }

    /**
     * order is the row index in the adapter's list, and the row's photo is decoded from its base64
     * form.
     */
    @Override
    public Drawable getIconDrawable(int order) {
        TimedEntry timedEntry = chequesAdapter.getCheques().get(order);
        return ImageUtils.base64ToDrawable(timedEntry.getImage());
    }

    @Override
    public String getTitle() {
        return this.getClass().getSimpleName();
    }

    /**
     * A null args or a missing key leaves the matching field as it was.
     */
    @Override
    protected void onArgumentsReady(Bundle args) {
        super.onArgumentsReady(args);
        if (args != null) {
            if (args.containsKey("bank_num")) {
                bankNumber = args.getString("bank_num");
            }

            if (args.containsKey("branch_num")) {
                branchNumber = args.getString("branch_num");
            }

            if (args.containsKey("account_num")) {
                accountNumber = args.getString("account_num");
            }

            if (args.containsKey("cheques_amount")) {
                chequesCount = args.getInt("cheques_amount");
            }

            if (args.containsKey("cheque_date")) {
                chequeDate = args.getString("cheque_date");
            }

            if (args.containsKey("cheque_total_sum")) {
                chequeTotalSum = args.getString("cheque_total_sum");
            }

            if (args.containsKey("cheque_number")) {
                chequeNumber = args.getString("cheque_number");
            }
        }
    }

    @Override
    protected void bindViews(View v) {
        chequesList = (ListView) v.findViewById(R.id.lvChequesList);
        errorView = (AlefTextView) v.findViewById(R.id.tvErrorFields);

        payButton = v.findViewById(R.id.flPay);
        payView = (AlefTextView) v.findViewById(R.id.tvPay);
    }

    @Override
    protected void bindPresenter(TextFormatter textFormatter) {
        payView.setText(textFormatter.getText("check_details_btn_continue_payment", R.string.check_details_btn_continue_payment));
    }

    public void setListener(ChequesContinueListener listener) {
        this.listener = listener;
    }

    /**
     * The photo goes to the row chosen by setSelectedIndex, so that call must come before the
     * stream arrives. The image is scaled to the inherited maximum width and height and stored as
     * base64. notifyDataSetChanged makes the list redraw the row.
     */
    @Override
    public void onStreamReceived(String filename, InputStream is) {
        super.onStreamReceived(filename, is);
        chequesAdapter.getCheques().get(selectedIndex).setImage(ImageUtils.streamToBase64(is, maxImageWidth, maxImageHeight));
        chequesAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_charge_client_cheques_list;
    }

    /**
     * Removes the row's photo and redraws, and the row's icon is then decoded from a null image.
     */
    @Override
    public void onPictureCleared(int order) {
        chequesAdapter.getCheques().get(order).setImage(null);
        chequesAdapter.notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    protected void onViewReady() {
        // The rows are built from the restored fields, so onArgumentsReady must have run before the
        // view is ready.
        chequesList.setAdapter(chequesAdapter = new ChequeListAdapter(buildCheques()));
        // The click handler is set only after the adapter exists, because onPayClick reads its
        // cheques.
        payButton.setOnClickListener(this::onPayClick);
    }

    @Override
    protected String getScreenName() {
        return getApp().getProcessManager().getText("check_details_nav_header", R.string.check_details_nav_header);
    }
}
