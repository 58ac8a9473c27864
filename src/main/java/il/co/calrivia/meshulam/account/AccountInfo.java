/*
 * Holds one account's details as a mutable, serializable bean: callers fill it through setters and
 * read it back through getters, with no checks on either side. The bank-related entry objects, two
 * lists and several flags are stored as given, so the caller and this object share the same list
 * instances. Three reads work something out instead of returning a field: isSpecial compares type
 * with 1, isEnabledFlag forwards to isEnabled, and getSettlements sorts before returning. The
 * ready flag starts false and can only be raised, through markReady.
 */
package il.co.calrivia.meshulam.account;

import il.co.calrivia.meshulam.model.DetailEntry;
import il.co.calrivia.meshulam.model.FormEntry;
import il.co.calrivia.meshulam.model.InfoEntry;
import il.co.calrivia.meshulam.model.LabelEntry;
import il.co.calrivia.meshulam.model.NoteEntry;
import il.co.calrivia.meshulam.model.PropertyEntry;
import il.co.calrivia.meshulam.model.RowEntry;
import il.co.calrivia.meshulam.model.SettingEntry;
import il.co.calrivia.meshulam.model.TextTemplate;
import il.co.calrivia.meshulam.model.TransferItem;
import il.co.calrivia.meshulam.model.ValueEntry;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class AccountInfo implements Serializable {

    private String label;

    private boolean special;
    private boolean enabledFlag;
    private boolean flagG;
    private boolean creditAllowed;
    private boolean showSpecialServicePopup;
    private boolean deductionAllowed;
    /**
     * Once markReady sets this it stays true for the life of the object; nothing here clears it.
     */
    private boolean ready = false;

    /**
     * Read only by isSpecial, which counts the account as special when this equals 1; no getter
     * returns the raw value.
     */
    private int type;
    private int code;

    private String note;

    private SettingEntry codeHeader;

    private DetailEntry statusInfo;
    private NoteEntry header;
    private ValueEntry branch;
    private LabelEntry contact;
    private FormEntry accountNumber;
    private RowEntry bankInfo;
    private InfoEntry accountName;
    private PropertyEntry accountNameInfo;

    /**
     * The setter keeps the caller's list itself, so a later getSettlements sort also reorders the
     * caller's copy.
     */
    private List<TextTemplate> settlements;
    private List<TransferItem> products;

    public void setType(int type) {
        this.type = type;
    }

    public void setAccountNameInfo(PropertyEntry accountNameInfo) {
        this.accountNameInfo = accountNameInfo;
    }

    public void setCodeHeader(SettingEntry codeHeader) {
        this.codeHeader = codeHeader;
    }

    public void setStatusInfo(DetailEntry statusInfo) {
        this.statusInfo = statusInfo;
    }

    public void setHeader(NoteEntry header) {
        this.header = header;
    }

    public void setBranch(ValueEntry branch) {
        this.branch = branch;
    }

    public void setContact(LabelEntry contact) {
        this.contact = contact;
    }

    public void setAccountNumber(FormEntry accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setBankInfo(RowEntry bankInfo) {
        this.bankInfo = bankInfo;
    }

    public void setAccountName(InfoEntry accountName) {
        this.accountName = accountName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSettlements(List<TextTemplate> settlements) {
        this.settlements = settlements;
    }

    /**
     * Writes enabledFlag; isEnabled and isEnabledFlag both read it back.
     */
    public void setEnabled(boolean enabled) {
        this.enabledFlag = enabled;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setProducts(List<TransferItem> products) {
        this.products = products;
    }

    public void setFlagG(boolean flag) {
        this.flagG = flag;
    }

    public boolean isReady() {
        return ready;
    }

    public void markReady() {
        this.ready = true;
    }

    public void setShowSpecialServicePopup(boolean showSpecialServicePopup) {
        this.showSpecialServicePopup = showSpecialServicePopup;
    }

    public FormEntry getAccountNumber() {
        return accountNumber;
    }

    public void setCreditAllowed(boolean creditAllowed) {
        this.creditAllowed = creditAllowed;
    }

    public InfoEntry getAccountName() {
        return accountName;
    }

    public void setDeductionAllowed(boolean deductionAllowed) {
        this.deductionAllowed = deductionAllowed;
    }

    public RowEntry getBankInfo() {
        return bankInfo;
    }

    public PropertyEntry getAccountNameInfo() {
        return accountNameInfo;
    }

    public LabelEntry getContact() {
        return contact;
    }

    public ValueEntry getBranch() {
        return branch;
    }

    public NoteEntry getHeader() {
        return header;
    }

    public SettingEntry getCodeHeader() {
        return codeHeader;
    }

    public DetailEntry getStatusInfo() {
        return statusInfo;
    }

    /**
     * Comes from type, not from a stored boolean: setType(1) makes this true and any other value
     * makes it false.
     */
    public boolean isSpecial() {
        return type == 1;
    }

    public boolean isEnabled() {
        return enabledFlag;
    }

    /**
     * Same result as isEnabled, a second name for the same flag.
     */
    public boolean isEnabledFlag() {
        return isEnabled();
    }

    public int getCode() {
        return code;
    }

    public boolean isFlagG() {
        return flagG;
    }

    public String getLabel() {
        return label;
    }

    public List<TextTemplate> getSettlements() {
        // Sorts the held list in place on every call, using TextTemplate's natural order.
        // setSettlements must have supplied a non-null, modifiable list of items that can be
        // compared with each other. The sorted list itself is returned, not a copy.
        Collections.sort(settlements);
        return settlements;
    }

    public boolean isShowSpecialServicePopup() {
        return showSpecialServicePopup;
    }

    public String getNote() {
        return note;
    }

    public List<TransferItem> getProducts() {
        return products;
    }

    public boolean isCreditAllowed() {
        return creditAllowed;
    }

    public boolean isDeductionAllowed() {
        return deductionAllowed;
    }

}
