/*
 * Reader that decodes an in-memory byte stream one byte per char. Bytes below 192 pass through
 * unchanged, and bytes 192 to 255 shift into the Cyrillic block starting at U+0410; the caller
 * must set in before reading.
 */
package d;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;

//reads single bytes as chars, mapping bytes from 192 upwards to Cyrillic letters
public final class CharByteReader extends Reader
{
	/**
	 * Source of the bytes; after close it is null, and read then throws NullPointerException.
	 */
	public ByteArrayInputStream in;

	public int read()
	{
		int i = in.read();
		if (i == -1)
			return -1;
		else
			return decode(i);
	}

	public int read(char[] buff)
	{
		return read(buff, 0, buff.length);
	}

	public int read(char[] buff, int offset, int length)
	{
		int count = 0;
		for (int i = offset; i < offset+length; i++)
		{
			int s = read();
			if (s == -1)
				return -1;
			else
				buff[i] = (char)s;
			count++;
		}
		return count;
	}

	public void close() throws IOException
	{
		if (in != null)
			in = null;
	}

	/**
	 * Example: byte 200 gives 200-192+0x410 = 0x418, while byte 191 stays 191.
	 */
	public static int decode(int i)
	{
		if (i >= 192)
			return i-192+0x410;
		else
			return i;
	}
}
