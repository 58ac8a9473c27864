/*
 * Shows a captured cheque image with its number. When the arguments carry more than one image, the
 * user can step through them with left and right buttons. onArgumentsReady reads the cheque number
 * and image list and sets hasMultiple. bindViews and initData then use hasMultiple to decide which
 * buttons are shown and which get click listeners. currentIndex is shared by navigation, the
 * number label and the image update. The listener receives the ImageView in bindViews so it can
 * fill the first image.
 */
package il.co.calrivia.meshulam.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.BaseDialogFragment;
import il.co.calrivia.meshulam.date.CardInfo;
import il.co.calrivia.meshulam.constants.PaymentFlow.ChequeCaptureListener;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.imageloader.ImageUtils;
import il.co.calrivia.meshulam.widget.AlefTextView;

import java.util.List;

public class ChequeCaptureDialog extends BaseDialogFragment implements View.OnClickListener {

    private ChequeCaptureListener listener;
    private View closeButton, confirmButton, eraseButton, leftButton, rightButton;
    private AlefTextView chequeNumberText, confirmText, eraseText;
    private ImageView chequeImage;
    /**
     * checkNumber is used only when there are not several images; currentIndex is the position in
     * images that is currently shown.
     */
    private int checkNumber, currentIndex;
    private List<CardInfo> images;
    /**
     * True only for lists of two or more images; leftButton and rightButton are bound only in that
     * case, so code that touches them must check this first.
     */
    private boolean hasMultiple;

    @Override
    protected void onArgumentsReady(Bundle arguments) {
        super.onArgumentsReady(arguments);
        if (arguments.containsKey("check_number")) {
            checkNumber = arguments.getInt("check_number");
        }
        if (arguments.containsKey("checks_images_arr")) {
            // This is an unchecked cast, so the serialized value must really be a List of
            // CardInfo.
            images = (List<CardInfo>) arguments.getSerializable("checks_images_arr");
            if (images != null && images.size() > 1) {
                hasMultiple = true;
            }
        }
        currentIndex = 0;
    }

    @Override
    protected void bindViews(View view) {
        closeButton = view.findViewById(R.id.btnClose);
        chequeNumberText = view.findViewById(R.id.tvChequeNumber);
        confirmButton = view.findViewById(R.id.flConfirm);
        confirmText = view.findViewById(R.id.tvConfirm);
        eraseButton = view.findViewById(R.id.flErase);
        eraseText = view.findViewById(R.id.tvErase);
        // The first image is shown first, so there is nothing to go back to: left is made visible
        // and right invisible.
        if (hasMultiple) {
            eraseButton.setVisibility(View.GONE);
            leftButton = view.findViewById(R.id.llLeft);
            rightButton = view.findViewById(R.id.llRight);
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.INVISIBLE);
        } else if (images != null && images.size() == 1) {
            eraseButton.setVisibility(View.GONE);
        }
        chequeImage = view.findViewById(R.id.ivChequeImage);
        // The listener has to be set before the views are bound, or the image view is not handed
        // over here.
        if (listener != null) {
            listener.onChequeCaptured(chequeImage);
        }
    }

    @Override
    protected void bindPresenter(TextFormatter formatter) {
        updateChequeNumber();
        confirmText.setText(formatter.getText("check_picture_popup_btn_ok", R.string.check_picture_popup_btn_ok));
        eraseText.setText(formatter.getText("check_picture_popup_btn_remove", R.string.check_picture_popup_btn_remove));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_cheque_capture;
    }

    public void setListener(ChequeCaptureListener listener) {
        this.listener = listener;
    }

    @Override
    protected View getOkButton() {
        // The erase button is what the base class treats as the OK button.
        return eraseButton;
    }

    @Override
    protected View getCancelButton() {
        return closeButton;
    }

    @Override
    protected void initData() {
        confirmButton.setOnClickListener(this::onConfirmClick);
        if (hasMultiple) {
            leftButton.setOnClickListener(this);
            rightButton.setOnClickListener(this);
        }
    }

    private void onConfirmClick(View view) {
        // Confirm reuses the close button's click, so it follows exactly the same path as closing.
        closeButton.performClick();
    }

    @Override
    public void onClick(View v) {
        int max = images.size();
        switch (v.getId()) {
            case R.id.llLeft:
                if (++currentIndex == max - 1) {
                    leftButton.setVisibility(View.INVISIBLE);
                }
                rightButton.setVisibility(View.VISIBLE);
                if (currentIndex >= max) return;
                break;
            case R.id.llRight:
                if (--currentIndex == 0) {
                    rightButton.setVisibility(View.INVISIBLE);
                }
                leftButton.setVisibility(View.VISIBLE);
                if (currentIndex < 0) return;
                break;
            default:
                // Clicks from any other view change nothing and skip the update.
                return;
        }
        updateChequeNumber();
        updateChequeImage();
    }

    private void updateChequeNumber() {
        // With several images, the number comes from the current CardInfo; otherwise checkNumber
        // is used if it is positive. For example, a missing or zero checkNumber shows "1".
        String number = hasMultiple ? images.get(currentIndex).getNumber() : (checkNumber > 0 ? String.valueOf(checkNumber) : "1");
        chequeNumberText.setText(getApp().getProcessManager().getFormatted("check_details_check_plus_number", R.string.check_details_check_plus_number, number));
    }

    private void updateChequeImage() {
        // The image is decoded from the base64 string of the current CardInfo and set as the
        // view's background.
        chequeImage.setBackground(ImageUtils.base64ToDrawable(images.get(currentIndex).getImage()));
    }
}
