/*
 * Carries the fields for one document-creation call in one of two shapes, told apart by the final
 * autoRefund flag that whichever constructor ran sets. The short form fills only the type, payment
 * and transaction type, and leaves every other String null and both booleans false. The full form
 * fills the screen fields and leaves paymentId and transactionTypeId null until their setters run.
 * Payment, transaction type and both send-to targets stay settable after construction, so a caller
 * can attach them to either form before it is sent.
 */
package il.co.calrivia.meshulam.date;

/**
 * The details of a document to create for a payment. The three-argument form carries only the
 * payment, so the server makes the document on its own (auto refund); the full form carries the
 * fields entered on the creating-document screen.
 */
public class CreateDocumentRequest {
    /**
     * Final and set only by the constructors: true for the three-argument form, false for the full
     * one, so isAutoRefund tells a reader which group of fields was filled.
     */
    private final boolean autoRefund;
    private String documentNumbering;
    private boolean showNumberingPopup;
    private boolean preview;
    private String documentTypeName;
    /**
     * The only field both constructors set, so every request carries a document type whichever
     * form built it.
     */
    private final String documentType;
    private String invoiceTs;
    private String customerName;
    private String customerTz;
    private String customerAddress;
    private String customerPhone;
    private String itemDescription;
    private String invoiceSubject;
    private String invoiceComments;
    private String paymentId;
    private String transactionTypeId;
    /**
     * Neither constructor sets sendToEmail or sendToNumber; both stay null until their setters
     * run.
     */
    private String sendToEmail;
    private String sendToNumber;

    public CreateDocumentRequest(String documentType, String paymentId, String transactionTypeId) {
        // Fields not assigned here keep Java defaults: the customer and invoice text stays null,
        // and preview and showNumberingPopup stay false.
        this.autoRefund = true;
        this.documentType = documentType;
        this.paymentId = paymentId;
        this.transactionTypeId = transactionTypeId;
    }

    public CreateDocumentRequest(String documentNumbering, boolean showNumberingPopup, boolean preview, String documentTypeName,
                                 String documentType, String invoiceTs, String customerName, String customerTz, String customerAddress,
                                 String customerPhone, String itemDescription, String invoiceSubject, String invoiceComments) {
        // In this form paymentId and transactionTypeId start null and must be set through their
        // setters if the request needs them.
        this.autoRefund = false;
        this.documentNumbering = documentNumbering;
        this.showNumberingPopup = showNumberingPopup;
        this.preview = preview;
        this.documentTypeName = documentTypeName;
        this.documentType = documentType;
        this.invoiceTs = invoiceTs;
        this.customerName = customerName;
        this.customerTz = customerTz;
        this.customerAddress = customerAddress;
        this.customerPhone = customerPhone;
        this.itemDescription = itemDescription;
        this.invoiceSubject = invoiceSubject;
        this.invoiceComments = invoiceComments;
    }

    public boolean isAutoRefund() {
        return autoRefund;
    }

    public String getDocumentNumbering() {
        return documentNumbering;
    }

    /**
     * Returns the showNumberingPopup flag passed to the full constructor; for the short form it is
     * always false.
     */
    public boolean hasNumbering() {
        return showNumberingPopup;
    }

    public boolean isPreview() {
        return preview;
    }

    public String getDocumentType() {
        return documentType;
    }

    public String getDocumentTypeName() {
        return documentTypeName;
    }

    public String getInvoiceTs() {
        return invoiceTs;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerTz() {
        return customerTz;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public String getInvoiceSubject() {
        return invoiceSubject;
    }

    public String getInvoiceComments() {
        return invoiceComments;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getTransactionTypeId() {
        return transactionTypeId;
    }

    public void setTransactionTypeId(String transactionTypeId) {
        this.transactionTypeId = transactionTypeId;
    }

    public String getSendToEmail() {
        return sendToEmail;
    }

    public void setSendToEmail(String sendToEmail) {
        this.sendToEmail = sendToEmail;
    }

    public String getSendToNumber() {
        return sendToNumber;
    }

    public void setSendToNumber(String sendToNumber) {
        this.sendToNumber = sendToNumber;
    }
}
