/*
 * Carries one payment request's details as fixed values: payment id, dates, name, sum, contact
 * data, message and description text, and int codes for status, transaction type and sending mode.
 * Nothing here parses or reformats; each getter returns exactly what the constructor received, and
 * unlike PaymentItem the payment date is never converted from seconds.
 */
package il.co.calrivia.meshulam.model;

import java.io.Serializable;

/**
 * Immutable value built directly rather than from JSON. Ordering uses sortNumber only, so two
 * summaries with equal keys compare as 0 even when other fields differ.
 */
public class Summary implements Serializable, Comparable {

    private final String paymentId;
    private final int sortNumber;
    /**
     * Kept as a raw int code; this class attaches no meaning to the numbers.
     */
    private final int requestStatus;
    private final String paymentDate;
    private final String fullName;
    private final String paymentSum;
    private final int transactionTypeId;
    private final int sendingMode;
    private final String askDate;
    private final String phone;
    private final String email;
    private final String messageText;
    private final String paymentDesc;

    /**
     * Arguments are positional and many share the String type. Swapping fullName and paymentSum, for
     * example, still compiles but stores each in the wrong field.
     */
    public Summary(String paymentId, int sortNumber, int requestStatus, String paymentDate, String fullName, String paymentSum, int transactionTypeId, int sendingMode, String askDate, String phone, String email, String messageText, String paymentDesc) {
        // References are stored as given with no checks, so a null argument surfaces only when a
        // caller uses the matching getter's result.
        this.paymentId = paymentId;
        this.sortNumber = sortNumber;
        this.requestStatus = requestStatus;
        this.paymentDate = paymentDate;
        this.fullName = fullName;
        this.paymentSum = paymentSum;
        this.transactionTypeId = transactionTypeId;
        this.sendingMode = sendingMode;
        this.askDate = askDate;
        this.phone = phone;
        this.email = email;
        this.messageText = messageText;
        this.paymentDesc = paymentDesc;
    }


    private int getSortNumber() {
        return sortNumber;
    }

    /**
     * Ascending by sortNumber: 2 against 9 gives -7, so this summary comes first.
     */
    public int compareSortNumber(Summary s) {
        return this.getSortNumber() - s.getSortNumber();
    }

    public String getPaymentId() {
        return paymentId;
    }

    public int getRequestStatus() {
        return requestStatus;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    /**
     * The cast makes comparing against any object that is not a Summary throw ClassCastException.
     */
    @Override
    public int compareTo(Object s) {
        return compareSortNumber((Summary) s);
    }

    public String getFullName() {
        return fullName;
    }

    public String getPaymentSum() {
        return paymentSum;
    }

    public int getTransactionTypeId() {
        return transactionTypeId;
    }

    public int getSendingMode() {
        return sendingMode;
    }

    public String getAskDate() {
        return askDate;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getMessageText() {
        return messageText;
    }

    public String getPaymentDesc() {
        return paymentDesc;
    }
}
