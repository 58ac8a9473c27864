/*
 * Plain mutable bean collecting invoice fields that a caller sets one by one before use. Nothing
 * is computed or checked; each getter returns exactly what its setter last stored.
 */
package il.co.calrivia.meshulam.model;

/**
 * Mutable holder filled through setters rather than parsed from JSON. Every String starts as null,
 * createDirectDebitInvoice as false and paymentType as 0 until set.
 */
public class InvoiceDetails {
    /**
     * Has only a setter and an is-getter; nothing here derives it from invoiceType or paymentType.
     */
    private boolean createDirectDebitInvoice;
    private String invoiceType;
    private String fullName;
    private String comments;
    private String subject;
    private String paymentId;
    private String email;
    private String paymentDate;
    private String description;
    /**
     * A plain int, so the default 0 of an unset value and a real code of 0 look the same to
     * callers.
     */
    private int paymentType;

    public int getPaymentType() {
        return paymentType;
    }

    /**
     * paymentType is stored as given; no range check is applied.
     */
    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public void setPaymentId(String paymentId) {
        // Stores the id as text, with no format check.
        this.paymentId = paymentId;
    }

    public void setCreateDirectDebitInvoice(boolean createDirectDebitInvoice) {
        this.createDirectDebitInvoice = createDirectDebitInvoice;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        // The address is stored as given; no email format is checked here.
        this.email = email;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    /**
     * Setters overwrite without validation, so a null invoiceType is stored as it is.
     */
    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;

    }

    public boolean isCreateDirectDebitInvoice() {
        return createDirectDebitInvoice;
    }
}
