/*
 * Parses and rebuilds an ID3v2 APIC frame: an encoding byte, a terminated MIME type, a
 * picture-type byte, a description and the raw image bytes. The constructor hands the raw frame to
 * the superclass, and readData then consumes dataStream field by field. getData writes the fields
 * back in the same order, always choosing UTF-16 with a big-endian byte order mark for the
 * description. Type names come from the static PICTURE_TYPES table, where the position is the type
 * byte; cinitclone builds it and clears nulls it.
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

//The APIC frame
public final class PictureFrame extends Id3Frame
{
	private String mimeType;
	private int pictureType;
	private String description;

	private byte[] pictureData;

	static
	{
		// Registers id 1 so Static can dispatch re-initialisation and clearing to this class.
		Static.regClass(1);
		cinitclone();
	}

	public PictureFrame(byte version, String id, byte[] frameData, boolean tagUnsynchronised, int statusFlags, int encodingFlags)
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

		//get the MIME type, it's always in ISO-8859-1
		mimeType = readText(encodingNames[0], true);
		System.out.println("MIME type: "+mimeType);

		//get the picture type
		pictureType = dataStream.read();

		// Valid type bytes are 0 to 20, one per PICTURE_TYPES entry; -1 at end of stream or any
		// larger byte rejects the whole frame.
		if (pictureType < 0 || pictureType >= PICTURE_TYPES.length)
			throw new Id3FormatException("Invalid picture type byte");
		System.out.println("Picture type: "+pictureTypeName());

		description = readText(encoding, true);
		System.out.println("Image description: "+description);

		// Whatever available() reports after the description is taken as the image, filled by a
		// single read call.
		pictureData = new byte[dataStream.available()];
		dataStream.read(pictureData);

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

			//as specified, mime types are always in ISO-8859-1
			dos.write(mimeType.getBytes());
			// The MIME type ends with one zero byte, while the UTF-16 description below ends with
			// a two-byte null char.
			dos.write(0); //the termination
			dos.write(pictureType);

			//write the description
			if (description != null)
			{
				writeBom(utf16BeBom, dos);
				dos.writeChars(description);
			}
			// A null description still gets its terminator, so the picture bytes always follow a
			// complete description field.
			dos.writeChar(nullChar); //the termination
			dos.write(pictureData); //the picture bytes
		}
		catch (UnsupportedEncodingException uex)
		{
			uex.printStackTrace();
		}

		dos.close();
		return baos.toByteArray();
	}

	public static String[] PICTURE_TYPES;

	/**
	 * Indexes the table directly; readData has already range-checked pictureType.
	 */
	private String pictureTypeName()
	{
		return PICTURE_TYPES[pictureType];
	}
	public static void cinitclone()
	{
Messages.translate("Attached_picture");
// Entry order must match the type byte: for example, index 3 is the front cover and 4 the back
// cover.
PICTURE_TYPES = new String[] {Messages.translate("Other"),
Messages.translate("32x32_pixels_'file_icon'_(PNG_only)"),
Messages.translate("Other_file_icon"),
Messages.translate("Cover_(front)"),
Messages.translate("Cover_(back)"),
Messages.translate("Leaflet_page"),
Messages.translate("Media_(e.g._lable_side_of_CD)"),
Messages.translate("Lead_artist/lead_performer/soloist"),
Messages.translate("Artist/performer"),
Messages.translate("Conductor"),
Messages.translate("Band/Orchestra"),
Messages.translate("Composer"),
Messages.translate("Lyricist/text_writer"),
Messages.translate("Recording_Location"),
Messages.translate("During_recording"),
Messages.translate("During_performance"),
Messages.translate("Movie/video_screen_capture"),
Messages.translate("A_bright_coloured_fish"),
Messages.translate("Illustration"),
Messages.translate("Band/artist_logotype"),
Messages.translate("Publisher/Studio_logotype"),
};
	}

	public static void clears()
	{
	// After this, readData throws NullPointerException on the PICTURE_TYPES length check until
	// cinitclone runs again.
	PICTURE_TYPES =null;
	}

}
