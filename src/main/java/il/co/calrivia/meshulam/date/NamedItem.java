/*
 * Serializable pair of a fixed name and an optional detail that stays null with the one-argument
 * constructor.
 */
package il.co.calrivia.meshulam.date;

import java.io.Serializable;

public class NamedItem implements Serializable {
	private final String name;
	private String detail;

	public NamedItem(String name) {
		this.name = name;
	}

	public NamedItem(String name, String detail) {
		this(name);
		this.detail = detail;
	}

	public String getName() {
		return name;
	}

	public String getDetail() {
		return detail;
	}
}
