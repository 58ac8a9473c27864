package il.co.calrivia.meshulam.model;

/**
 * Mutable holder filled through setters rather than parsed from JSON. Every String starts as null,
 * enabled as false and index as 0 until set.
 */
public class FilterState {
    private boolean enabled;
    private String name;
    private String type;
    private String description;
    private String status;
    private String reference;
    private String note;
    private String code;
    private String category;
    private int index;

    public int getIndex() {
        return index;
    }

    /**
     * index is stored as given; no range check is applied.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getReference() {
        return reference;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    /**
     * Setters overwrite without validation, so a null name is stored as it is.
     */
    public void setName(String name) {
        this.name = name;

    }

    public boolean isEnabled() {
        return enabled;
    }
}
