/*
 * Holds one refund call: payment id, sum as text, payment type and transaction type are final,
 * while refundType or the two flags are filled depending on which constructor runs. Fields the
 * chosen constructor skips keep Java defaults, and no setters exist, so an instance never changes
 * after it is built.
 */
package il.co.calrivia.meshulam.date;

/**
 * Refund request whose paymentId, refundSum, transactionTypeId and paymentType are fixed. The
 * first constructor sets refundType and leaves stopPayment and refundLastPayment false.
 */
public class RefundDetails {

	private final String paymentId;
	/**
	 * The sum is kept as a String exactly as given; no parsing or range check happens here.
	 */
	private final String refundSum;
	private final String transactionTypeId;
	private final int paymentType;
	private boolean stopPayment;
	private boolean refundLastPayment;
	/**
	 * Not final but has no setter; stays 0 under the flag-based constructor, so a 0 here cannot be
	 * told apart from an explicit 0.
	 */
	private int refundType;

	public RefundDetails(String paymentId, String refundSum, int refundType, int paymentType, String transactionTypeId) {
		this.paymentId = paymentId;
		this.refundSum = refundSum;
		this.refundType = refundType;
		this.paymentType = paymentType;
		this.transactionTypeId = transactionTypeId;
	}

	/**
	 * This constructor sets the two flags and leaves refundType at 0.
	 */
	public RefundDetails(String paymentId, boolean stopPayment, boolean refundLastPayment, int paymentType, String refundSum, String transactionTypeId) {
		this.paymentId = paymentId;
		this.stopPayment = stopPayment;
		this.refundLastPayment = refundLastPayment;
		this.paymentType = paymentType;
		this.refundSum = refundSum;
		this.transactionTypeId = transactionTypeId;
	}

	public int getPaymentType() {
		return this.paymentType;
	}

	public int getRefundType() {
		return this.refundType;
	}

	public String getPaymentId() {
		return this.paymentId;
	}

	public String getRefundSum() {
		return refundSum;
	}

	public boolean isStopPayment() {
		return stopPayment;
	}

	public boolean isRefundLastPayment() {
		return refundLastPayment;
	}

	public String getTransactionTypeId() {
		return this.transactionTypeId;
	}

}
