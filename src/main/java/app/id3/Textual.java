package app.id3;

/**
 * A frame shown on the edit form as one text item: text, comment and lyrics frames.
 */
public interface Textual {

	Id3Frame asFrame();

	/**
	 * The language of a comment or lyrics frame; null for a text frame.
	 */
	String getLanguage();

	String getLocalizedName();

	String getDisplayText();

	String getId();

}
