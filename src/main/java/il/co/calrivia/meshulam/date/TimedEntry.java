package il.co.calrivia.meshulam.date;

/**
 * Mutable record that pairs a timestamp with sum, number and image strings. Every field can be
 * replaced after construction.
 */
public class TimedEntry {

	private String sum, number, image;
	private long timestamp;

	public TimedEntry(long timestamp, String sum, String number, String image) {
		this.timestamp = timestamp;
		this.sum = sum;
		this.number = number;
		this.image = image;
	}

	public String getImage() {
		return image;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setSum(String sum) {
		this.sum = sum;
	}

	public String getSum() {
		return sum;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}

}
