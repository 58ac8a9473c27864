package il.co.calrivia.meshulam.model;

import java.io.Serializable;

/**
 * Immutable value built directly rather than from JSON. Ordering uses sortKey only, so two
 * summaries with equal keys compare as 0 even when other fields differ.
 */
public class Summary implements Serializable, Comparable {

    private final String name;
    private final int sortKey;
    private final int count;
    private final String label;
    private final String code;
    private final String date;
    private final int total;
    private final int balance;
    private final String status;
    private final String reference;
    private final String note;
    private final String kind;
    private final String memo;

    /**
     * Arguments are positional and many share the String type. Swapping code and date, for
     * example, still compiles but stores each in the wrong field.
     */
    public Summary(String name, int sortKey, int count, String label, String code, String date, int total, int balance, String status, String reference, String note, String kind, String memo) {
        this.name = name;
        this.sortKey = sortKey;
        this.count = count;
        this.label = label;
        this.code = code;
        this.date = date;
        this.total = total;
        this.balance = balance;
        this.status = status;
        this.reference = reference;
        this.note = note;
        this.kind = kind;
        this.memo = memo;
    }


    private int getSortKey() {
        return sortKey;
    }

    /**
     * 5 against 2 gives 3, which places this summary after s.
     */
    public int compareSortKey(Summary s) {
        return this.getSortKey() - s.getSortKey();
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int compareTo(Object s) {
        return compareSortKey((Summary) s);
    }

    public String getCode() {
        return code;
    }

    public String getDate() {
        return date;
    }

    public int getTotal() {
        return total;
    }

    public int getBalance() {
        return balance;
    }

    public String getStatus() {
        return status;
    }

    public String getReference() {
        return reference;
    }

    public String getNote() {
        return note;
    }

    public String getKind() {
        return kind;
    }

    public String getMemo() {
        return memo;
    }
}
