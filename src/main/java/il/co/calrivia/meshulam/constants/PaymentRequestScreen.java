/*
 * A single shared process that builds on WebPaymentProcess and wires the payment screens together
 * through listeners. The request form hands its data to openSendingOptions. That screen sends
 * either a new request or a resend of an existing one, and buildSentCallback then shows the
 * success dialog. The request list routes paid items to transaction details, deletes through a
 * confirm dialog, and resends through the same sending screen. Contact picking and receipts go
 * through the shared PaymentFlow, which also gets picked contacts from onActivityResult. The
 * branch taken depends on requestPayment in the inherited arguments.
 */
package il.co.calrivia.meshulam.constants;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import il.co.calrivia.meshulam.base.BaseApplication;
import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.config.PaymentInfo;
import il.co.calrivia.meshulam.config.RequestUrlResponse;
import il.co.calrivia.meshulam.dialog.DeleteRequestDialog;
import il.co.calrivia.meshulam.dialog.FarRequestDialog;
import il.co.calrivia.meshulam.dialog.PlusPackageDialog;
import il.co.calrivia.meshulam.fragments.PaymentRequestsFragment;
import il.co.calrivia.meshulam.fragments.PaymentRequirementFragment;
import il.co.calrivia.meshulam.fragments.SendingPaymentRequirementFragment;
import il.co.calrivia.meshulam.localization.ResultCallback;
import il.co.calrivia.meshulam.model.Summary;
import il.co.calrivia.meshulam.module.WebPaymentProcess;
import il.co.calrivia.meshulam.request.BaseRequest;
import il.co.calrivia.meshulam.request.DeleteRequestPaymentFarRequest;
import il.co.calrivia.meshulam.request.JoinSpecialServiceRequest;
import il.co.calrivia.meshulam.request.RequestPaymentFarRequest;
import il.co.calrivia.meshulam.request.RequestPaymentRequest;
import il.co.calrivia.meshulam.request.SendRequestPaymentFarRequest;

/**
 * The payment process. With requestPayment 0 it starts the charge flow of its PaymentFlow, with 1
 * the new payment request form, with 2 the list of payment requests.
 */
public class PaymentRequestScreen extends WebPaymentProcess {

    public interface OnSendInvoiceListener {
        void onSendInvoice(PaymentInfo paymentInfo, int view);
    }

    public interface RequestActionListener {
        void onPaidRequestClick(String paymentId, String transactionTypeId);

        void onRequestClick(Summary request, PaymentRequestsFragment.PaymentStatus status);
    }

    public interface OnDeleteRequestListener {
        void onDeleteRequest(String paymentId);
    }

    public interface OnRegisterReceiptListener {
        void onRegisterReceipt(Summary request);
    }

    public interface OnResendRequestListener {
        void onResendRequest(Summary request);
    }

    public interface OnMeshulamPlusRequiredListener {
        void onMeshulamPlusRequired();
    }

    public interface OnSendPaymentRequirementListener {
        void onSendPaymentRequirement(String phone, String email, String sendingMode, String message);
    }

    public interface OnContinueToSendPaymentRequirementListener {
        /**
         * The parameters match openSendingOptions; a null paymentId means a new request.
         */
        void onContinueToSendPaymentRequirement(String sum, String description, String fullName, String phone, String email, String typeId, String paymentNum, String message, String sendingMode, String paymentId);
    }

    /**
     * Later getInstance calls return this first instance and ignore their argument.
     */
    private static PaymentRequestScreen instance;
    /**
     * Field initializers run after the superclass constructor, so this uses the activity that
     * WebPaymentProcess's constructor left in place.
     */
    private final PaymentFlow paymentFlow = new PaymentFlow(activity);

    private PaymentRequestScreen(BaseApplication activity) {
        super(activity);
    }

    public static PaymentRequestScreen getInstance(BaseApplication activity) {
        if (instance == null) {
            instance = new PaymentRequestScreen(activity);
        }
        return instance;
    }

    public PaymentFlow getPaymentFlow() {
        return paymentFlow;
    }

    /**
     * Offers the special service with this id; without an id it only confirms that the user will
     * be contacted.
     */
    public void showFeaturePopup(String serviceId) {
        PlusPackageDialog dialog = new PlusPackageDialog();
        Bundle args = new Bundle();
        if (serviceId != null) {
            // The OK listener captures the id, so pressing OK sends the join request for it.
            args.putString("service_id", serviceId);
            dialog.setOkListener(d -> joinService(serviceId));
        }
        activity.getCurrentActivity().showDialog(dialog, args);
    }

    private void joinService(String serviceId) {
        // On success the popup is shown again without an id, so it has no OK action and cannot
        // send a second join; errors are dropped here.
        activity.getRequestManager().sendRequest(new JoinSpecialServiceRequest(serviceId, "1", new ResultCallback() {
            @Override
            public void onResult(String message, BaseRequest request, BaseResponse result) {
                showFeaturePopup(null);
            }

            @Override
            public void onResult(String message, BaseRequest request, BaseResponse.ErrorDetail error) {

            }
        }));
    }

    private void openPaymentRequirement() {
        PaymentRequirementFragment fragment = new PaymentRequirementFragment();
        fragment.setContactPickListener(paymentFlow.phoneValidationListener);
        fragment.setPlusListener(paymentFlow.templatesListener);
        fragment.setDealTypeListener(paymentFlow::openDealTypeScreen);
        fragment.setPaymentListener(this::openSendingOptions);
        // A copy of arguments is passed, so key changes made by the fragment do not reach this
        // process's own Bundle.
        activity.getCurrentActivity().loadThenShowFragment(fragment, new Bundle(arguments), true, true, false, true);
    }

    /**
     * Opens the sending options of a new request, or of an existing one when paymentId is set.
     */
    private void openSendingOptions(String sum, String description, String fullName, String phone, String email, String typeId, String paymentNum, String message, String sendingMode, String paymentId) {
        // Only contact, name, message and mode go to the screen; sum, description, type and
        // payment count stay captured in this method and go out with the request.
        Bundle args = new Bundle();
        args.putString("phone", phone);
        args.putString("email", email);
        args.putString("message", message);
        args.putString("name", fullName);
        args.putString("sending_mode", sendingMode);
        SendingPaymentRequirementFragment fragment = new SendingPaymentRequirementFragment();
        fragment.setContactPickerListener(paymentFlow.phoneValidationListener);
        if (!activity.getSession().getStats().isFlagG()) {
            // Only an account without the Plus package is stopped at the Plus sending modes
            fragment.setPlusRequiredListener(() -> showFeaturePopup(null));
        }
        // The callback is built when the user confirms, so the WhatsApp branch sees the mode and
        // message actually chosen, not the ones first passed in.
        fragment.setPaymentRequirementListener((phoneResult, emailResult, mode, messageResult) -> {
            ResultCallback callback = buildSentCallback(mode, messageResult);
            // A null paymentId sends a new request with all form data; otherwise the existing
            // request is sent again by id with the new contact, message and mode.
            if (paymentId == null) {
                activity.getRequestManager().sendRequest(new RequestPaymentFarRequest(sum, description, fullName, phoneResult, typeId, paymentNum, emailResult, mode, messageResult, callback));
            } else {
                activity.getRequestManager().sendRequest(new SendRequestPaymentFarRequest(paymentId, phoneResult, emailResult, messageResult, mode, callback));
            }
        });
        activity.getCurrentActivity().loadThenShowFragment(fragment, args, true, true, false, true);
    }

    /**
     * The server sends SMS and mail itself; a WhatsApp request (mode 3) is shared from here with
     * its link.
     */
    private ResultCallback buildSentCallback(String sendingMode, String message) {
        return new ResultCallback() {
            @Override
            public void onResult(String tag, BaseRequest request, BaseResponse result) {
                if ("3".equals(sendingMode)) {
                    // The reply is cast to RequestUrlResponse, so any request sent with mode 3
                    // must answer with that type; the shared text is the message, a newline and
                    // the URL.
                    activity.getContactUsPresenter().shareText("", message + "\n" + ((RequestUrlResponse) result).getRequestUrl());
                }
                // The dialog appears after any successful send, whatever the mode, and its OK
                // returns to the main screen.
                FarRequestDialog dialog = new FarRequestDialog();
                dialog.setOkListener(d -> activity.getAuthPresenter().showMainScreen());
                activity.getCurrentActivity().showDialog(dialog, null);
            }

            @Override
            public void onResult(String tag, BaseRequest request, BaseResponse.ErrorDetail error) {

            }
        };
    }

    private void openPaymentRequests() {
        PaymentRequestsFragment fragment = new PaymentRequestsFragment();
        fragment.setAdapterListener(new RequestActionListener() {
            @Override
            public void onPaidRequestClick(String paymentId, String transactionTypeId) {
                // Paid requests open their transaction details by payment id and type; any other
                // click shows the request's options in the list.
                activity.getTransactionManager().requestDetails(paymentId, transactionTypeId);
            }

            @Override
            public void onRequestClick(Summary request, PaymentRequestsFragment.PaymentStatus status) {
                fragment.showOptions(request, status);
            }
        });
        fragment.setDeleteListener(paymentId -> confirmDelete(fragment, paymentId));
        fragment.setReceiptListener(paymentFlow::openPaymentFlow);
        // Sum, description, type and payment count are null and paymentId is set, so
        // openSendingOptions takes the resend branch; a sending mode of 0 or less becomes null.
        fragment.setResendListener(request -> openSendingOptions(null, null, request.getFullName(), request.getPhone(), request.getEmail(),
                null, null, request.getMessageText(), request.getSendingMode() > 0 ? String.valueOf(request.getSendingMode()) : null, request.getPaymentId()));
        activity.getCurrentActivity().loadThenShowFragment(fragment, null, true, true, false, true, new RequestPaymentRequest(null));
    }

    private void confirmDelete(PaymentRequestsFragment fragment, String paymentId) {
        DeleteRequestDialog dialog = new DeleteRequestDialog();
        dialog.setOkListener(d -> activity.getRequestManager().sendRequest(new DeleteRequestPaymentFarRequest(paymentId, new ResultCallback() {
            @Override
            public void onResult(String message, BaseRequest request, BaseResponse result) {
                // The row is removed only after the server confirms; on an error the list stays
                // unchanged.
                fragment.removeRequest(paymentId);
            }

            @Override
            public void onResult(String message, BaseRequest request, BaseResponse.ErrorDetail error) {

            }
        })));
        activity.getCurrentActivity().showDialog(dialog, null);
    }

    @Override
    protected void startWithoutWebPayment() {
        // Any value other than 1 opens the list of requests.
        if (arguments.getInt("requestPayment") == 1) {
            openPaymentRequirement();
        } else {
            openPaymentRequests();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // getInt returns 0 for a missing key, so arguments without requestPayment also start the
        // payment flow.
        if (arguments.getInt("requestPayment") == 0) {
            paymentFlow.openPaymentFlow(null);
        }
    }

    /**
     * Hands a contact picked through BaseActivity.pickContact (request 10005) to the contact
     * screens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without data are ignored; the chosen contact is read from
        // the returned URI and passed on through notifyContactRead.
        if (requestCode == 10005 && resultCode == Activity.RESULT_OK && data != null) {
            paymentFlow.notifyContactRead(paymentFlow.readContact(data.getData()));
        }
    }
}
