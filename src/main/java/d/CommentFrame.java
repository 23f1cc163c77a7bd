/*
 * Holds an ID3v2 COMM frame: a three-letter language, an optional description and the comment
 * text. It is built either from edited values or from raw frame bytes, which the superclass
 * constructor stores and readData parses through the inherited readEncoding and readText helpers.
 * getData serialises it back, always as UTF-16 with a big-endian byte order mark. The shared
 * default label is set by the static block, can be dropped by clears and is restored by
 * cinitclone, as Static dispatches.
 */
package d;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import app.id3.EncodingException;
import app.id3.Id3Frame;
import app.id3.Id3FormatException;
import app.id3.Messages;
import app.id3.Textual;

public final class CommentFrame extends Id3Frame implements Textual
{
	private static String defaultDescription;
	private String description;
	private String text;
	
	public String language;

	/**
	 * Registers id 2, which Static.cinitclones and Static.clears map back to this class, then
	 * loads the default label.
	 */
	static
	{
		Static.regClass(2);
		cinitclone();
	}

	/**
	 * Language must be exactly three characters; description may be null, which getData writes as
	 * an empty terminated field.
	 */
	public CommentFrame(String lang, String description, String content)
	{
		super("COMM");
		if (content == null || lang == null)
			throw new NullPointerException("Text or language cannot be null");
		if (lang.length() != 3)
			throw new IllegalArgumentException("Language must be 3 character length");
		this.language = lang;
		this.description = description;
		this.text = content;

		System.out.println("Language: "+lang);
		System.out.println("Comment description: "+this.description);
		System.out.println("Comment: "+this.text);
	}

	public CommentFrame(byte version, String id, byte[] frameData, boolean tagUnsynchronised, int statusFlags, int encodingFlags)
							throws Id3FormatException, EncodingException, IOException
	{
		super(version, id, frameData, tagUnsynchronised, statusFlags, encodingFlags);
		readData();
	}

	public final void readData() throws Id3FormatException, EncodingException, IOException
	{
		//read the encoding
		String encoding = readEncoding();
		System.out.println("Encoding: "+encoding);

		//read the language into a string
		StringBuffer langBuf = new StringBuffer();
		// Takes the next three bytes as chars, one byte each.
		for (int i = 0; i < 3; i++)
			langBuf.append((char)dataStream.read());
		language = langBuf.toString();

		description = readText(encoding, true);
		System.out.println("Comment description: "+description);
		text = readText(encoding, false);
		System.out.println("Comment: "+text);
		System.out.println("Finished parsing frame");
	}

	public final byte[] getData() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try
		{
			//encoding byte 1: UTF-16 with byte order mark
			dos.write(1);

			// Language bytes use the platform default charset, so three ASCII letters give three
			// bytes.
			dos.write(language.getBytes());

			//write the description
			if (description != null)
			{
				writeBom(utf16BeBom, dos);
				dos.writeChars(description);
			}
			// The two-byte terminator is written even when description is null, so the description
			// field always ends before the text.
			dos.writeChar(nullChar); //the termination

			//we will write the text in UTF-16
			writeBom(utf16BeBom, dos);
			dos.writeChars(text);
		}
		catch (UnsupportedEncodingException uex)
		{
			uex.printStackTrace();
		}

		dos.close();
		return baos.toByteArray();
	}

	public final String getLanguage()
	{
		return language;
	}

	public final String getLocalizedName()
	{
		// A null or blank description falls back to the translated default; for example, a
		// description of only spaces shows the default label.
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
	defaultDescription = Messages.translate("Comment");
	}

	public static void clears()
	{
	defaultDescription =null;
	}

}
