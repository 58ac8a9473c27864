package il.co.calrivia.meshulam.date;

/**
 * List row whose id, title, description and count are fixed. The first constructor sets position
 * and leaves selected and expanded false.
 */
public class ListItem {

	private final String id;
	private final String title;
	private final String description;
	private final int count;
	private boolean selected;
	private boolean expanded;
	private int position;

	public ListItem(String id, String title, int position, int count, String description) {
		this.id = id;
		this.title = title;
		this.position = position;
		this.count = count;
		this.description = description;
	}

	/**
	 * This constructor sets the two flags and leaves position at 0.
	 */
	public ListItem(String id, boolean selected, boolean expanded, int count, String title, String description) {
		this.id = id;
		this.selected = selected;
		this.expanded = expanded;
		this.count = count;
		this.title = title;
		this.description = description;
	}

	public int getCount() {
		return this.count;
	}

	public int getPosition() {
		return this.position;
	}

	public String getId() {
		return this.id;
	}

	public String getTitle() {
		return title;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public String getDescription() {
		return this.description;
	}

}
