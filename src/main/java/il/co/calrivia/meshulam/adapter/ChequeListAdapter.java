/*
 * Binds each cheque entry to an editable list row showing its date, sum and number, and writes
 * edits back into the same TimedEntry objects the list holds. At construction the adapter takes
 * shared pieces from the app singleton: the translator, the currency label, and the fragment
 * currently shown. It uses that fragment for the date format, sum formatting, the date picker and
 * the picture listener. Sum and number are saved when their fields lose focus. The sum is then
 * redrawn through updateSumField, which also sets the row's error text.
 */
package il.co.calrivia.meshulam.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import il.co.calrivia.meshulam.MeshulamApp;
import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.date.TimedEntry;
import il.co.calrivia.meshulam.fragments.ChequesListFragment;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.util.NumberParser;
import il.co.calrivia.meshulam.widget.AlefEditText;
import il.co.calrivia.meshulam.widget.AlefTextView;

import java.util.Date;
import java.util.List;

public class ChequeListAdapter extends ArrayAdapter<TimedEntry> {
    private final TextFormatter mTranslator;
    private final String mCurrencyLabel;
    private final ChequesListFragment chequesFragment;
    private final List<TimedEntry> cheques;

    public ChequeListAdapter(List<TimedEntry> cheques) {
        super(MeshulamApp.getInstance(), R.layout.row_list_cheque, cheques);
        // This is the same list handed to ArrayAdapter, so getCheques returns the entries together
        // with any edits the rows have saved into them.
        this.cheques = cheques;
        mTranslator = MeshulamApp.getInstance().getProcessManager();
        // The cast fails with ClassCastException unless the current fragment is a
        // ChequesListFragment, so the adapter must be created while that fragment is showing.
        chequesFragment = (ChequesListFragment) MeshulamApp
                .getInstance()
                .getCurrentActivity()
                .getCurrentFragment();
        mCurrencyLabel = MeshulamApp.getInstance().getString(R.string.nis);
    }

    public List<TimedEntry> getCheques() {
        return cheques;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        final ChequeViewHolder holder;
        // A new row is inflated and its views are looked up once. The holder stored as the row's
        // tag lets recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ChequeViewHolder();

            row = View.inflate(parent.getContext(), R.layout.row_list_cheque, null);

            holder.setPlusNumberView(row.findViewById(R.id.tvChequePlusNumber));
            holder.setCaptureLabel(row.findViewById(R.id.tvChequeCapture));
            holder.setDateTitle(row.findViewById(R.id.tvDateTitle));
            holder.setSumTitle(row.findViewById(R.id.tvChequeSumTitle));
            holder.setNumberTitle(row.findViewById(R.id.tvChequeNumberTitle));

            holder.setDateInput(row.findViewById(R.id.etChequeDate));
            holder.setSumInput(row.findViewById(R.id.etChequeSum));
            holder.setNumberInput(row.findViewById(R.id.etChequeNumber));

            holder.setDateButton(row.findViewById(R.id.btnChequeDate));

            holder.setErrorView(row.findViewById(R.id.tvErrorFields));

            row.setTag(holder);
        }
        else {
            row = convertView;
            holder = (ChequeViewHolder) convertView.getTag();
        }

        // Positions are zero-based, so cheques are numbered from 1: position 0 passes "1" to the
        // formatted label.
        holder.getPlusNumberView().setText(
                mTranslator.getFormatted("check_details_check_plus_number",
                        R.string.check_details_check_plus_number,
                        String.valueOf(position + 1)));

        holder.getDateTitle().setText(mTranslator.getText("check_details_date",
                R.string.check_details_date));

        holder.getSumTitle().setText(mTranslator.getText("check_details_sum",
                R.string.check_details_sum));

        holder.getNumberTitle().setText(mTranslator.getText("check_details_check_number",
                R.string.check_details_check_number));

        final TimedEntry cheque = getItem(position);

        if (cheque != null) {
            // hasPicture chooses both the label text and the top drawable. It is also captured by
            // the click listener, so a row must be rebound after an image is set before a click
            // switches from picking to showing.
            final  boolean hasPicture = cheque.getImage() != null;


            holder.getCaptureLabel().setText(mTranslator.getText(
                    hasPicture ? "transfer_type_check_watch_picture" : "transfer_type_check_capture_picture",
                    hasPicture ? R.string.transfer_type_check_watch_picture : R.string.transfer_type_check_capture_picture
            ));

            holder.getCaptureLabel().setCompoundDrawablesWithIntrinsicBounds(0,
                    hasPicture ? R.drawable.cheque : R.drawable.camera, 0, 0);

            // The timestamp is read as epoch milliseconds by new Date and rendered with the
            // fragment's shared date format.
            holder.getDateInput().setText(chequesFragment.getDateFormat().format(new Date(cheque.getTimestamp())));

            updateSumField(cheque.getSum(), holder);

            holder.getNumberInput().setText(cheque.getNumber());

            // Listeners are replaced on every bind; otherwise a recycled row's old lambdas would
            // write into the cheque it showed before.
            holder.getDateButton().setOnClickListener(v -> showDatePicker(holder, cheque, v));

            // Values are saved on focus loss, not per keystroke, so text that is typed but never
            // blurred has not yet reached the TimedEntry.
            holder.getSumInput().setOnFocusChangeListener((v, hasFocus) -> saveChequeSum(cheque, holder, v, hasFocus));
            holder.getNumberInput().setOnFocusChangeListener((v, hasFocus) -> saveChequeNumber(cheque, holder, v, hasFocus));

            holder.getCaptureLabel().setOnClickListener(v -> onPictureClick(hasPicture, position, v));
        }


        return row;
    }

    /**
     * The position is passed to the fragment's picture listener: it picks a picture when the
     * cheque had no image at bind time, and shows the picture otherwise.
     */
    private void onPictureClick(boolean hasPicture, int position, View v) {
        if (!hasPicture)
            chequesFragment.pictureListener.onPickPicture(position);
        else
            chequesFragment.pictureListener.onShowPicture(position);
    }

    /**
     * Requires a non-null sum. An empty sum, or one that parses to zero or less, clears the field
     * and shows the error. Otherwise the field shows the currency label followed by
     * formatText(sum), e.g. label + formatText("250"), and the error is cleared.
     */
    private void updateSumField(String sum, ChequeViewHolder holder) {
        // An invalid sum blanks only the field. The cheque keeps whatever string saveChequeSum
        // stored, while the row shows nothing plus the error.
        if (sum.isEmpty() || !(NumberParser.parseDecimal(sum) > 0.0)) {
            holder.getSumInput().setText("");
            holder.getSumInput().setBackgroundResource(R.drawable.box_error);
            holder.getErrorView().setText(mTranslator.getText("error_sum_field", R.string.error_sum_field));
        } else {
            // The currency label prepended here is what saveChequeSum strips before storing, so
            // the stored sum is the output of formatText without the label.
            holder.getSumInput().setText(new StringBuilder(mCurrencyLabel +
                    chequesFragment.formatText(sum)));
            holder.getSumInput().setBackgroundResource(R.drawable.box_transparent);
            holder.getErrorView().setText("");
        }
    }

    /**
     * Copies the number field into the cheque only when focus leaves, with no validation; an empty
     * field stores an empty string.
     */
    private static void saveChequeNumber(TimedEntry cheque, final ChequeViewHolder holder, View v, boolean hasFocus) {
        if (!hasFocus) {
            cheque.setNumber(holder.getNumberInput().getText().toString());
        }
    }

    private void saveChequeSum(TimedEntry cheque, final ChequeViewHolder holder, View v, boolean hasFocus) {
        if (!hasFocus) {
            // String.replace removes every occurrence of the label, not only the leading one. The
            // stripped text is then fed back through updateSumField to redraw the field and error.
            cheque.setSum(holder.getSumInput().getText().toString().replace(mCurrencyLabel, ""));
            updateSumField(cheque.getSum(),holder);
        }
    }

    private void showDatePicker(final ChequeViewHolder holder, TimedEntry cheque, View v) {
        // The picker gets both the date field and the cheque; updating either after a date is
        // chosen is left to createDatePicker.
        chequesFragment.createDatePicker(holder.getDateInput(), cheque).show();
    }


    /**
     * Caches the views of one row. The adapter fills and reads them through these setters and
     * getters, although the fields themselves are package-visible.
     */
    private static class ChequeViewHolder {
        AlefTextView plusNumberView;
        AlefTextView captureLabel;
        AlefTextView dateTitle;
        AlefTextView sumTitle;

        AlefTextView numberTitle;
        AlefEditText dateInput;
        AlefEditText sumInput;

        AlefEditText numberInput;

        View dateButton;
        AlefTextView errorView;

        private void setPlusNumberView(AlefTextView plusNumberView) {
            this.plusNumberView = plusNumberView;
        }

        private AlefTextView getCaptureLabel() {
            return captureLabel;
        }

        private void setCaptureLabel(AlefTextView captureLabel) {
            this.captureLabel = captureLabel;
        }

        private AlefTextView getPlusNumberView() {
            return plusNumberView;
        }

        private AlefTextView getDateTitle() {
            return dateTitle;
        }

        private void setDateTitle(AlefTextView dateTitle) {
            this.dateTitle = dateTitle;
        }
        private AlefTextView getSumTitle() {
            return sumTitle;
        }

        private void setSumTitle(AlefTextView sumTitle) {
            this.sumTitle = sumTitle;
        }

        private AlefTextView getNumberTitle() {
            return numberTitle;
        }

        private void setNumberTitle(AlefTextView numberTitle) {
            this.numberTitle = numberTitle;
        }

        private AlefEditText getDateInput() {
            return dateInput;
        }

        private void setDateInput(AlefEditText dateInput) {
            this.dateInput = dateInput;
        }

        private AlefEditText getSumInput() {
            return sumInput;
        }

        private void setSumInput(AlefEditText sumInput) {
            this.sumInput = sumInput;
        }

        private AlefEditText getNumberInput() {
            return numberInput;
        }

        private void setNumberInput(AlefEditText numberInput) {
            this.numberInput = numberInput;
        }

        private View getDateButton() {
            return dateButton;
        }

        private void setDateButton(View dateButton) {
            this.dateButton = dateButton;
        }

        private AlefTextView getErrorView() {
            return errorView;
        }

        private void setErrorView(AlefTextView errorView) {
            this.errorView = errorView;
        }
    }
}
