package il.co.calrivia.meshulam.date;

/**
 * Mutable record that pairs a timestamp with label, code and value strings. Every field can be
 * replaced after construction.
 */
public class TimedEntry {

	private String label, code, value;
	private long timestamp;

	public TimedEntry(long timestamp, String label, String code, String value) {
		this.timestamp = timestamp;
		this.label = label;
		this.code = code;
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

}
