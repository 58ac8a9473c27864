/*
 * Drives the cheque payment form. The form has a count spinner whose last entry is a prompt, a
 * date, bank and branch pickers from ChargeFormFragment, account and cheque numbers, and an
 * optional cheque picture. bindViews builds the spinner from the session's cheque limit,
 * bindPresenter fills the localized texts, and initViews wires the count, picture and pay
 * handlers. Picking a count changes the date hint, and the picture row is shown only for one
 * cheque. onStreamReceived and onPictureCleared keep chequePicture and its label in step, and
 * onPayClick checks the fields in order before handing them to the continue listener.
 */
package il.co.calrivia.meshulam.fragments;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.constants.PaymentFlow.ContinueWithDetailsListener;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.imageloader.ImageUtils;
import il.co.calrivia.meshulam.widget.AlefEditText;
import il.co.calrivia.meshulam.widget.AlefTextView;

import java.io.InputStream;

public class ChargeChequeFragment extends ChargeFormFragment {
    /**
     * Base64 of the captured cheque image, scaled within the base class's maximum width and
     * height. It is null until a picture is taken, and it is set back to null when a count other
     * than one is picked or the picture is cleared.
     */
    private String chequePicture;
    private AlefEditText accountNumberInput;
    private AlefTextView chequePictureText;
    private Spinner chequeCountSpinner;
    private AlefTextView paymentDetailsTitleText;
    private AlefTextView payText;
    private AlefEditText chequeNumberInput;
    private View payButtonContainer;
    /**
     * Kept from bindPresenter so that the spinner listener and the picture callbacks can look up
     * texts later. Those handlers therefore need bindPresenter to have run first.
     */
    private TextFormatter strings;
    private ContinueWithDetailsListener continueListener;
    private String paymentSummary;
    /**
     * The session's cheque limit, read in setupChequeCountSpinner. It is both the number of real
     * count options and the spinner position of the prompt.
     */
    private int maxCheques;
    /**
     * The date field's frame, which gets the error box when pay is pressed with no date picked.
     */
    private View dateRow;

    /**
     * It is wired to the picture text, not the date button, and -1 is passed as the picture
     * index.
     */
    private void onPictureClick(final View view) {
        if (pictureListener != null) {
            if (chequePicture == null) {
                pictureListener.onPickPicture(-1);
            } else {
                pictureListener.onShowPicture(-1);
            }
        }
    }

    @Override
    public Drawable getIconDrawable(final int index) {
        // The index is ignored, because the form holds a single picture, decoded from the stored
        // Base64 string.
        return ImageUtils.base64ToDrawable(chequePicture);
    }

    @Override
    protected void onArgumentsReady(final Bundle args) {
        super.onArgumentsReady(args);
        // Without the key, paymentSummary stays null and is formatted as such in bindPresenter.
        if (args != null && args.containsKey("sum_details")) {
            paymentSummary = args.getString("sum_details");
        }
    }

    @Override
    protected void bindViews(final View view) {
        super.bindViews(view);
        // Marks the client-details and payment-details steps of the inherited indicator as
        // reached, with the "on" bar and bold text.
        clientDetailsText.setBackgroundResource(R.drawable.bar_middle_on);
        clientDetailsText.setTypeface(Typeface.BOLD);
        paymentDetailsText.setBackgroundResource(R.drawable.bar_middle_on);
        paymentDetailsText.setTypeface(Typeface.BOLD);
        paymentDetailsTitleText = (AlefTextView) view.findViewById(R.id.tvPaymentDetailsTitle);
        chequeCountSpinner = (Spinner) view.findViewById(R.id.spinnerCheques);
        // Sets the adapter and the initial prompt selection, and reads maxCheques, which the count
        // listener and onPayClick compare positions against.
        setupChequeCountSpinner();
        dateRow = view.findViewById(R.id.flDate);
        accountNumberInput = (AlefEditText) view.findViewById(R.id.etAccountNumber);
        chequeNumberInput = (AlefEditText) view.findViewById(R.id.etChequeNumber);
        chequePictureText = (AlefTextView) view.findViewById(R.id.tvChequePicture);
        payButtonContainer = view.findViewById(R.id.flPay);
        payText = (AlefTextView) view.findViewById(R.id.tvPay);
    }

    @Override
    public String getTitle() {
        // Uses the runtime class name, so a subclass reports its own name rather than this one.
        return getClass().getSimpleName();
    }

    @Override
    protected void bindPresenter(final TextFormatter strings) {
        this.strings = strings;
        super.bindPresenter(strings);
        // The payment-details title embeds the sum details taken from the arguments in
        // onArgumentsReady.
        paymentDetailsTitleText.setText(
                strings.getFormatted("transaction_type_cheque_payment_details_title", R
                        .string.transaction_type_cheque_payment_details_title, formatText(paymentSummary)));
        // Initial date hint; the count listener later switches between the single-cheque and
        // first-cheque wording.
        dateInput.setHint(strings.getText("transaction_type_cheque_cheque_date", R
                .string.transaction_type_cheque_cheque_date));
        bankNameInput.setHint(strings.getText("transaction_type_cheque_name_or_bank_number", R
                .string.transaction_type_cheque_name_or_bank_number));
        branchInput.setHint(strings.getText("transaction_type_cheque_branch", R
                .string.transaction_type_cheque_branch));
        accountNumberInput.setHint(strings.getText("transaction_type_cheque_account_number", R
                .string.transaction_type_cheque_account_number));
        chequeNumberInput.setHint(strings.getText("transaction_type_cheque_cheque_number", R
                .string.transaction_type_cheque_cheque_number));
        payText.setText(strings.getText("transaction_type_cheque_btn_pay",
                R.string.transaction_type_cheque_btn_pay));
    }

    public void setContinueListener(final ContinueWithDetailsListener listener) {
        this.continueListener = listener;
    }

    @Override
    protected void initViews() {
        setupChequeCountListener();
        super.initViews();
        setupPictureClick();
        setupPayClick();
    }

    @Override
    public void onStreamReceived(final String source, final InputStream image) {
        super.onStreamReceived(source, image);
        // Replaces any earlier picture. Because chequePicture is no longer null, the next click on
        // the label shows the picture instead of picking a new one, and the label and icon change
        // to say so.
        chequePicture = ImageUtils.streamToBase64(image, maxImageWidth, maxImageHeight);
        chequePictureText.setText(strings.getText("transfer_type_check_watch_picture", R
                .string.transfer_type_check_watch_picture));
        chequePictureText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cheque, 0);
    }

    private void onPayClick(final View view) {
        // Position maxCheques is the prompt entry, so any other position means a count was
        // picked.
        final boolean chequeCountPicked = chequeCountSpinner.getSelectedItemPosition() != maxCheques;
        // Checks stop at the first failure, so only one error shows at a time, in this order:
        // count, date, bank, branch. Account and cheque numbers are not checked here.
        if (!chequeCountPicked) {
            showFieldError(chequeCountSpinner);
        } else if (dateInput.getText().toString().isEmpty()) {
            showFieldError(dateRow);
        } else if (!bankValid) {
            errorText.setText(bankErrorMessage);
        } else if (!branchValid) {
            errorText.setText(branchErrorMessage);
        } else if (continueListener != null) {
            // Clears any error left from an earlier failed attempt before handing off.
            errorText.setText("");
            if (continueListener != null) {
                // Spinner positions are zero-based, so position 2 reports 3 cheques. The date is
                // sent as the text of the field's tag, the epoch milliseconds set by the date
                // picker, not the shown dd/MM/yy text.
                continueListener.onContinueClicked(
                        chequeCountSpinner.getSelectedItemPosition() + 1, selectedBankNumber,
                        selectedBranchCode,
                        accountNumberInput.getText().toString(), dateInput.getTag().toString(),
                        chequeNumberInput.getText().toString(), chequePicture);
            }
        }
    }

    private void setupChequeCountSpinner() {
        // With maxCheques 3, the options are "1", "2", "3" and the prompt. getCount hides the
        // prompt from the dropdown, but setSelection(maxCheques) still shows it as the first
        // value.
        maxCheques = getApp().getSession().getData().getChecksLimit();
        final String[] options = new String[maxCheques + 1];
        for (int i = 0; i <= maxCheques; i++) {
            options[i] = String.valueOf(i + 1);
        }
        // The extra last entry is the prompt, shown only as the initial selection
        options[maxCheques] = getApp().getProcessManager().getText("transaction_type_cheque_choose_cheques_amount",
                R.string.transaction_type_cheque_choose_cheques_amount);
        final ArrayAdapter<String> chequeCountAdapter = new ArrayAdapter<String>(getBaseActivity(),
                R.layout.spinner_dropdown_single, options) {
            @Override
            public int getCount() {
                return maxCheques;
            }

            // Only the closed spinner's view gets the grey arrow on its left; dropdown rows come
            // from the drop-down layout without it.
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                final View currentView = super.getView(position, convertView, parent);
                if (currentView instanceof AlefTextView) {
                    ((AlefTextView) currentView).setCompoundDrawablesWithIntrinsicBounds(R.drawable
                            .arrow_grey, 0, 0, 0);
                }
                return currentView;
            }
        };
        chequeCountAdapter.setDropDownViewResource(R.layout.spinner_dropdown_single);
        chequeCountSpinner.setAdapter(chequeCountAdapter);
        chequeCountSpinner.setSelection(maxCheques);
    }

    private void setupChequeCountListener() {
        chequeCountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> adapterView, final View view, final int
                    position, final long id) {
                // Position 0 (one cheque) and the prompt position both use the plain cheque-date
                // hint. Any larger count asks for the first cheque's date; for example, position 1
                // means two cheques.
                String dateText = strings.getText(position == 0 ||
                        position == maxCheques ? "transaction_type_cheque_cheque_date" :
                        "transaction_type_cheque_first_cheque_date", position == 0 ||
                        position == maxCheques ? R.string.transaction_type_cheque_cheque_date : R.string
                        .transaction_type_cheque_first_cheque_date);
                dateInput.setHint(dateText);

                // Only a single cheque may carry a picture, so every other choice hides the
                // picture row and drops any stored image.
                if (position != 0) {
                    chequePictureText.setVisibility(View.GONE);
                    chequePicture = null;
                    // A real count clears the error box that showFieldError may have put on the
                    // spinner. The prompt is instead drawn in the cheque-number field's hint
                    // colour, so it reads like an empty field.
                    if (position != maxCheques) {
                        chequeCountSpinner.setBackgroundResource(R.drawable.box_transparent);
                    } else {
                        ((AlefTextView) view).setTextColor(chequeNumberInput
                                .getHintTextColors());
                    }
                } else {
                    // One cheque: the picture row is shown with the capture label and the camera
                    // icon.
                    chequePictureText.setVisibility(View.VISIBLE);
                    chequePictureText.setText(strings.getText("transfer_type_check_capture_picture", R
                            .string.transfer_type_check_capture_picture));
                    chequePictureText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable
                            .camera, 0);

                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> adapterView) {

            }
        });
    }

    private void setupPayClick() {
        payButtonContainer.setOnClickListener(this::onPayClick);
    }

    @Override
    public void onPictureCleared(final int pictureIndex) {
        // Returns to the empty state, so the next click on the label picks a new picture instead
        // of showing one.
        chequePicture = null;
        chequePictureText.setText(strings.getText("transfer_type_check_capture_picture", R
                .string.transfer_type_check_capture_picture));
        chequePictureText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.camera, 0);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_charge_client_cheque;
    }

    @Override
    protected String getScreenName() {
        return getApp().getProcessManager().getText("transaction_type_cheque_header_title",
                R.string.transaction_type_cheque_header_title);
    }

    private void setupPictureClick() {
        chequePictureText.setOnClickListener(this::onPictureClick);
    }
}
