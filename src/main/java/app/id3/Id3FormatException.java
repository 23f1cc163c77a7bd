/*
 * Checked exception for ID3 data that cannot be parsed, such as unknown frame IDs.
 */
package app.id3;

public final class Id3FormatException extends Exception {

	public Id3FormatException() {
		super();
	}

	public Id3FormatException(String msg) {
		super(msg);
	}

}
