package lib;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** Makes the bytes of small MP3 files: MPEG frames, ID3v2 frames and tags, ID3v1 tags. */
public final class Mp3 {

	/** n MPEG 1 layer III 44.1 kHz frames of silence; at 64 kbps every other one when vbr. */
	public static byte[] audio(int n, boolean vbr) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < n; i++) {
			boolean slow = vbr && i % 2 == 1;
			byte[] frame = new byte[slow ? 208 : 417];
			frame[0] = (byte) 0xff;
			frame[1] = (byte) 0xfb;
			frame[2] = (byte) (slow ? 0x50 : 0x90);
			out.write(frame, 0, frame.length);
		}
		return out.toByteArray();
	}

	public static byte[] cat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts)
			out.write(part, 0, part.length);
		return out.toByteArray();
	}

	public static byte[] bytes(String s, String charset) {
		return s.getBytes(java.nio.charset.Charset.forName(charset));
	}

	/** A text body: the encoding byte, then the text in that encoding (1 is UTF-16LE with its mark). */
	public static byte[] text(int encoding, String s) {
		String[] charsets = {"ISO-8859-1", "UTF-16LE", "UTF-16BE", "UTF-8"};
		byte[] mark = encoding == 1 ? new byte[] {(byte) 0xff, (byte) 0xfe} : new byte[0];
		return cat(new byte[] {(byte) encoding}, mark, bytes(s, charsets[encoding]));
	}

	public static byte[] syncSafe(int n) {
		return new byte[] {(byte) (n >> 21 & 0x7f), (byte) (n >> 14 & 0x7f), (byte) (n >> 7 & 0x7f), (byte) (n & 0x7f)};
	}

	/** A frame of an ID3v2.3 tag (version 3) or of a v2.4 one (4, sync-safe size). */
	public static byte[] frame(int version, String id, byte[] body) {
		int n = body.length;
		byte[] size = version == 4 ? syncSafe(n) : new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n};
		return cat(id.getBytes(StandardCharsets.ISO_8859_1), size, new byte[2], body);
	}

	/** An ID3v2 tag of the frames, with its header. */
	public static byte[] tag(int version, int flags, byte[]... frames) {
		byte[] body = cat(frames);
		return cat(new byte[] {'I', 'D', '3', (byte) version, 0, (byte) flags}, syncSafe(body.length), body);
	}

	public static byte[] id3v1(String title, String artist, String album) {
		byte[] tag = new byte[128];
		System.arraycopy("TAG".getBytes(), 0, tag, 0, 3);
		String[] fields = {title, artist, album};
		for (int i = 0; i < 3; i++)
			System.arraycopy(fields[i].getBytes(StandardCharsets.ISO_8859_1), 0, tag, 3 + 30 * i, fields[i].length());
		tag[127] = 17;
		return tag;
	}

	public static void write(File file, byte[] bytes) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
	}

	public static byte[] read(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	public static byte[] slice(byte[] bytes, int from, int to) {
		return Arrays.copyOfRange(bytes, from, to);
	}
}
