package d;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

//The APIC frame
public final class PictureFrame extends w
{
	private String mimeType;
	private int pictureType;
	private String description;

	private byte[] pictureData;

	static
	{
		Static.regClass(1);
		cinitclone();
	}

	public PictureFrame(byte encoding, String id, byte[] frameData, boolean globalUnsync, int fs, int ver)
							throws z, p, IOException
	{
		super(encoding, id, frameData, globalUnsync, fs, ver);
		a_2();
	}

	/**
	 * Field order follows APIC: encoding, MIME type, picture type byte, description, then raw
	 * data. Reading them out of order misaligns every later field.
	 */
	public final void a_2() throws z, p, IOException
	{
		//read the encoding
		String encoding = e();
		System.out.println("Encoding: "+encoding);

		//get the MIME type, it's always in ISO-8859-1
		mimeType = a(f_3[0], true);
		System.out.println("MIME type: "+mimeType);

		//get the picture type
		pictureType = a_5.read();

		// A type byte outside PICTURE_TYPES, or end of stream (-1), is rejected so pictureTypeName
		// cannot index out of range.
		if (pictureType < 0 || pictureType >= PICTURE_TYPES.length)
			throw new z("Invalid picture type byte");
		System.out.println("Picture type: "+pictureTypeName());

		description = a(encoding, true);
		System.out.println("Image description: "+description);

		// All remaining bytes are the image; available() is exact for an in-memory stream.
		pictureData = new byte[a_5.available()];
		a_5.read(pictureData);

		System.out.println("Finished parsing frame");
	}

	/**
	 * Always writes UTF-16 (encoding 1), whatever encoding was read.
	 */
	public final byte[] a_3() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try
		{
			//encoding byte 1: UTF-16 with byte order mark
			dos.write(1);

			//as specified, mime types are always in ISO-8859-1
			dos.write(mimeType.getBytes());
			dos.write(0); //the termination
			dos.write(pictureType);

			//write the description
			if (description != null)
			{
				a(b_3, dos);
				dos.writeChars(description);
			}
			// Terminator is written even when description is null, so the field is always present.
			dos.writeChar(a_14); //the termination
			dos.write(pictureData); //the picture bytes
		}
		catch (UnsupportedEncodingException uex)
		{
			uex.printStackTrace();
		}

		dos.close();
		return baos.toByteArray();
	}

	/**
	 * Index equals the APIC picture type byte, so the order of the entries must not change.
	 */
	public static String[] PICTURE_TYPES;

	private String pictureTypeName()
	{
		return PICTURE_TYPES[pictureType];
	}
	public static void cinitclone()
	{
aj.a_2("Attached_picture");
PICTURE_TYPES = new String[] {aj.a_2("Other"),
aj.a_2("32x32_pixels_'file_icon'_(PNG_only)"),
aj.a_2("Other_file_icon"),
aj.a_2("Cover_(front)"),
aj.a_2("Cover_(back)"),
aj.a_2("Leaflet_page"),
aj.a_2("Media_(e.g._lable_side_of_CD)"),
aj.a_2("Lead_artist/lead_performer/soloist"),
aj.a_2("Artist/performer"),
aj.a_2("Conductor"),
aj.a_2("Band/Orchestra"),
aj.a_2("Composer"),
aj.a_2("Lyricist/text_writer"),
aj.a_2("Recording_Location"),
aj.a_2("During_recording"),
aj.a_2("During_performance"),
aj.a_2("Movie/video_screen_capture"),
aj.a_2("A_bright_coloured_fish"),
aj.a_2("Illustration"),
aj.a_2("Band/artist_logotype"),
aj.a_2("Publisher/Studio_logotype"),
};
	}

	public static void clears()
	{
	PICTURE_TYPES =null;
	}

}
