/*
 * Value object for one entry of a choice list. Each constructor fills the label plus a different
 * subset of icon, subtitle, amount, checked and enabled, and leaves the rest at Java defaults.
 */
package il.co.calrivia.meshulam.date;

/**
 * Choice entry whose label and kind are fixed at construction. Only the (label, iconRes) constructor
 * sets kind 0, and every other constructor sets kind 1.
 */
public class ChoiceItem {
	private final String label;
	private final int kind;
	private int limit;
	private int iconRes;
	private int amount;
	private String title;
	private String subtitle;
	 /**
	  * False unless one of the two constructors that take enabled sets it.
	  */
	 private boolean enabled = false;
	private boolean checked;

	/**
	 * Label-only entry; every other field keeps its default.
	 */
	public ChoiceItem(String label) {
		this.label = label;
		this.kind = 1;
	}

	/**
	 * iconRes is a resource id, and the other constructors leave it 0.
	 */
	public ChoiceItem(String label, int iconRes) {
		this.label = label;
		this.iconRes = iconRes;
		this.kind = 0;
	}

	public ChoiceItem(String label, int amount, boolean checked) {
		this.label = label;
		this.amount = amount;
		this.checked = checked;
		this.kind = 1;
	}

	public ChoiceItem(String label, String subtitle) {
		this.label = label;
		this.subtitle = subtitle;
		this.kind = 1;
	}

	public ChoiceItem(String label, String subtitle, boolean enabled) {
		this.label = label;
		this.subtitle = subtitle;
		this.enabled = enabled;
		this.kind = 1;
	}

	public ChoiceItem(String label, boolean enabled) {
		this.label = label;
		this.enabled = enabled;
		this.kind = 1;
	}

	public String getLabel() {
		return this.label;
	}

	public String getTitle() {
		return this.title;
	}

	public int getKind() {
		return this.kind;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getIconRes() {
		return iconRes;
	}

	public int getLimit() {
		return limit;
	}

	/**
	 * Null unless the item was built by a constructor that takes subtitle.
	 */
	public String getSubtitle() {
		return subtitle;
	}
}
