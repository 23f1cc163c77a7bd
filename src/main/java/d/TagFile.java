package d;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import app.id3.Id3FormatException;
import app.id3.Id3v2Tag;
import app.id3.Lookup;
import app.id3.TextFrame;

/**
 * One MP3 file on the memory card with its tags; path is the file's path below file:///.
 */
public final class TagFile
{
	private String path;
	private Id3v2Tag tag;
	/**
	 * Bytes that the ID3v2 tag takes at the start of the file, header included; 0 without one.
	 */
	private int tagLength;
	private boolean hasId3v1;

	public TagFile(String path) throws IOException, Id3FormatException
	{
		this.path = path;
		read();
	}

	private void read() throws IOException, Id3FormatException
	{
		FileConnection file = (FileConnection)Connector.open("file:///"+path, Connector.READ);
		long size = file.fileSize();
		DataInputStream in = file.openDataInputStream();
		try
		{
			byte[] header = new byte[10];
			in.readFully(header);
			tag = new Id3v2Tag();
			tagLength = 0;
			if (new String(header, 0, 3).equals("ID3"))
			{
				if (!Lookup.containsByte(header[3], Id3v2Tag.supportedVersions))
					throw new Id3FormatException("Unsupported ID3v2 version 2."+header[3]);
				int tagSize = Id3v2Tag.readSyncSafeInt(new ByteArrayInputStream(header, 6, 4));
				byte[] tagBytes = new byte[tagSize];
				in.readFully(tagBytes);
				boolean unsync = (header[5] & 0x80) != 0;
				tag = new Id3v2Tag(header[3], unsync, (header[5] & 0x40) != 0, (header[5] & 0x20) != 0,
						tagBytes, tagSize, unsync);
				tagLength = 10+tagSize;
			}
			// the ID3v1 tag is the last 128 bytes, starting with "TAG"
			byte[] id3v1 = new byte[3];
			long offset = size-128-Math.max(tagLength, 10);
			if (offset >= 0)
			{
				in.skipBytes((int)offset);
				in.readFully(id3v1);
			}
			hasId3v1 = new String(id3v1).equals("TAG");
		}
		finally
		{
			in.close();
			file.close();
		}
	}

	public Id3v2Tag getTag()
	{
		return tag;
	}

	/**
	 * Reloads the tag from the file, dropping the edits.
	 */
	public void reload()
	{
		try
		{
			read();
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex.toString());
		}
	}

	public String getName()
	{
		return path.substring(path.lastIndexOf('/')+1);
	}

	public boolean hasId3v1()
	{
		return hasId3v1;
	}

	public boolean hasId3v2()
	{
		return tagLength > 0;
	}

	/**
	 * Writes the tag to the file as ID3v2.4, stamped with the tagging date.
	 */
	public void save()
	{
		tag = tag.upgradeToV24();
		tag.addFrame(new TextFrame("TDTG", Dates.format(System.currentTimeMillis())));
		try
		{
			rewrite(tag.render());
		}
		catch (IOException ex)
		{
			throw new RuntimeException(ex.toString());
		}
	}

	/**
	 * Removes the ID3v1 and/or the ID3v2 tag from the file.
	 */
	public void removeTags(boolean id3v1, boolean id3v2)
	{
		try
		{
			if (id3v1)
			{
				FileConnection file = (FileConnection)Connector.open("file:///"+path);
				file.truncate(file.fileSize()-128);
				file.close();
				hasId3v1 = false;
			}
			if (id3v2)
				rewrite(null);
		}
		catch (IOException ex)
		{
			throw new RuntimeException(ex.toString());
		}
	}

	/**
	 * Writes the file anew beside itself ("x" added to its name): a v2.4 tag of the given frames,
	 * if any, then everything that followed the old tag; the new file then takes the old one's name.
	 */
	private void rewrite(byte[] frames) throws IOException
	{
		FileConnection file = (FileConnection)Connector.open("file:///"+path);
		FileConnection temp = (FileConnection)Connector.open("file:///"+path+"x");
		temp.create();
		OutputStream out = temp.openOutputStream();
		if (frames != null)
		{
			out.write(new byte[] {'I', 'D', '3', 4, 0, 0});
			Id3v2Tag.writeSyncSafeInt(frames.length, out);
			out.write(frames);
		}
		InputStream in = file.openInputStream();
		new DataInputStream(in).skipBytes(tagLength);
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;)
			out.write(buffer, 0, n);
		in.close();
		out.close();
		file.delete();
		file.close();
		temp.rename(getName());
		temp.close();
		tagLength = frames == null ? 0 : 10+frames.length;
	}
}
