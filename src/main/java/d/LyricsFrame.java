/*
 * Holds one USLT lyrics frame, which has a three-letter language, an optional descriptor and the
 * lyrics. The values come either from the first constructor or from frame bytes parsed by
 * readData, and getData turns them back into bytes. The label for a frame without a descriptor
 * sits in a static field: cinitclone fills it and clears empties it, so the menu can rebuild it
 * when the app starts again.
 */
package d;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.id3.EncodingException;
import app.id3.Id3Frame;
import app.id3.Id3FormatException;
import app.id3.Messages;
import app.id3.Textual;

/**
 * USLT frame: laid out as COMM is, a 3-letter language, an optional content descriptor and the
 * lyrics.
 */
public final class LyricsFrame extends Id3Frame implements Textual
{
	private static String defaultDescription;
	private String description;
	private String text;

	public String language;

	static
	{
		// The static block runs only on the class's first load, so cinitclone is also called here
		// to fill the label once.
		Static.regClass(4);
		cinitclone();
	}

	public LyricsFrame(String lang, String description, String content)
	{
		super("USLT");
		// The descriptor may be null, and getData then writes only its terminator.
		if (content == null || lang == null)
			throw new NullPointerException("Text or language cannot be null");
		if (lang.length() != 3)
			throw new IllegalArgumentException("Language must be 3 character length");
		this.language = lang;
		this.description = description;
		this.text = content;
	}

	public LyricsFrame(byte version, String id, byte[] frameData, boolean tagUnsynchronised, int statusFlags, int encodingFlags)
							throws Id3FormatException, EncodingException, IOException
	{
		super(version, id, frameData, tagUnsynchronised, statusFlags, encodingFlags);
		readData();
	}

	public final void readData() throws Id3FormatException, EncodingException, IOException
	{
		String encoding = readEncoding();
		StringBuffer langBuf = new StringBuffer();
		// Each of the three language bytes becomes one char as it stands, whatever the frame's
		// encoding byte says.
		for (int i = 0; i < 3; i++)
			langBuf.append((char)dataStream.read());
		language = langBuf.toString();
		description = readText(encoding, true);
		text = readText(encoding, false);
	}

	/**
	 * Always writes UTF-16 (encoding 1), as CommentFrame does.
	 */
	public final byte[] getData() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.write(1);
		dos.write(language.getBytes());
		if (description != null)
		{
			writeBom(utf16BeBom, dos);
			dos.writeChars(description);
		}
		// The descriptor ends in a two-byte zero char, and the text gets none. For language "eng",
		// descriptor "v" and text "x" this gives 1 + 3 + 4 + 2 + 4 = 14 bytes.
		dos.writeChar(nullChar);
		writeBom(utf16BeBom, dos);
		dos.writeChars(text);
		dos.close();
		return baos.toByteArray();
	}

	public final String getLanguage()
	{
		return language;
	}

	public final String getLocalizedName()
	{
		// A blank descriptor counts as none, so "  " falls back to the translated "Lyrics".
		if (description != null && !description.trim().equals(""))
			return description;
		else
			return defaultDescription;
	}

	public final String getDisplayText()
	{
		return text.trim();
	}

	public final Id3Frame asFrame()
	{
		return this;
	}

	public static void cinitclone()
	{
		defaultDescription = Messages.translate("Lyrics");
	}

	public static void clears()
	{
		defaultDescription = null;
	}

}
