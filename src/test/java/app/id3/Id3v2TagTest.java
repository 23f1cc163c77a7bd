/*
 * Tests the ID3v2 tag parser and writer on tags built byte by byte. It covers v2.3 frames filed by
 * kind and decoded by their encoding byte, and v2.4 extended headers, data-length indicators and
 * unsynchronisation. It also covers the v2.3 to v2.4 upgrade rendered and parsed back, genre
 * codes, and the errors raised for bad input. parse hands the constructor only the tag body,
 * without its header.
 */
package app.id3;

import static lib.Mp3.bytes;
import static lib.Mp3.cat;
import static lib.Mp3.frame;
import static lib.Mp3.syncSafe;
import static lib.Mp3.tag;
import static lib.Mp3.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

import d.CommentFrame;
import d.LyricsFrame;
import d.PictureFrame;

/** Tags parsed as the tag editor's file class hands them over, edited, upgraded and rendered. */
public class Id3v2TagTest {

	/** Parses a whole tag, header first, as d.TagFile does. */
	static Id3v2Tag parse(byte[] tag) throws Exception {
		// The tag size is the syncsafe integer in bytes 6 to 9. Flag 0x80 marks unsynchronisation
		// and 0x40 an extended header, and the fourth argument is passed as false here.
		int size = Id3v2Tag.readSyncSafeInt(new java.io.ByteArrayInputStream(tag, 6, 4));
		boolean unsync = (tag[5] & 0x80) != 0;
		return new Id3v2Tag(tag[3], unsync, (tag[5] & 0x40) != 0, false, lib.Mp3.slice(tag, 10, 10 + size), size, unsync);
	}

	static byte[] described(int version, String id, String language, String description, byte[] rest) {
		// Lays out a COMM or USLT body with encoding 0. For "eng", "" and "Nice" that is 0, e, n,
		// g, 0, N, i, c, e.
		return frame(version, id, cat(new byte[] {0}, language.getBytes(), description.getBytes(), new byte[1], rest));
	}

	/**
	 * Holds text frames in encodings 0 and 1 (one with an explicit big-endian BOM), a numeric
	 * genre, a user text frame, a comment, lyrics, a picture and a PRIV frame that lands in
	 * otherFrames. Twenty zero bytes follow the last frame.
	 */
	static final byte[] V23 = tag(3, 0,
			frame(3, "TIT2", text(0, "Song")),
			frame(3, "TPE1", text(1, "Ann/Bob")),
			frame(3, "TALB", cat(new byte[] {1, (byte) 0xfe, (byte) 0xff}, bytes("Album", "UTF-16BE"))),
			frame(3, "TYER", text(0, "2001")),
			frame(3, "TCON", text(0, "(17)")),
			frame(3, "TXXX", text(0, "mood")),
			described(3, "COMM", "eng", "", "Nice".getBytes()),
			described(3, "USLT", "eng", "verse", "La la".getBytes()),
			frame(3, "APIC", cat(new byte[] {0}, "image/png".getBytes(), new byte[] {0, 3}, "cover".getBytes(), new byte[] {0, 1, 2})),
			frame(3, "PRIV", "owner".getBytes()),
			new byte[20]);

	@Test
	public void aV23TagIsFiledByFrameKindAndDecodedByEncoding() throws Exception {
		Id3v2Tag tag = parse(V23);
		assertEquals("Song", tag.getTextFrame("TIT2").getDisplayText());
		assertEquals("Ann/Bob", tag.getTextFrame("TPE1").getDisplayText());
		assertEquals("Album", tag.getTextFrame("TALB").getDisplayText());
		assertEquals("mood", ((TextFrame) tag.getUserTextFrames().nextElement()).getDisplayText());
		assertEquals("Nice", ((CommentFrame) tag.commentFrames.get("eng")).getDisplayText());
		assertEquals("verse", ((LyricsFrame) tag.lyricsFrames.get("eng")).getLocalizedName());
		assertEquals("La la", ((LyricsFrame) tag.lyricsFrames.get("eng")).getDisplayText());
		assertEquals(1, tag.pictureFrames.size());
		assertEquals("PRIV", ((Id3Frame) tag.otherFrames.firstElement()).getId());
	}

	@Test
	public void aV24TagWithExtendedHeaderDataLengthAndUnsynchronisation() throws Exception {
		byte[] title = text(2, "Title");
		// The extended header is a size of 6, a count of one flag byte, and that byte, zero.
		byte[] extended = {0, 0, 0, 6, 1, 0};
		// TIT2 is built by hand: its frame size counts the four-byte data length that format flag
		// 0x01 announces before the text.
		Id3v2Tag tag = parse(cat(tag(4, 0x40, extended, frame(4, "TALB", text(3, "Čaj")),
				cat("TIT2".getBytes(), syncSafe(title.length + 4), new byte[] {0, 1}, syncSafe(title.length), title))));
		assertEquals("Čaj", tag.getTextFrame("TALB").getDisplayText());
		assertEquals("Title", tag.getTextFrame("TIT2").getDisplayText());

		// Frame sizes are taken before unsynchronisation, so the parser must drop each 0x00 added
		// after a 0xFF.
		byte[] body = cat(frame(3, "TIT2", new byte[] {0, 'a', (byte) 0xff, 'b'}),
				frame(3, "PRIV", new byte[] {'o', (byte) 0xff, 0, 'x'}));
		ByteArrayOutputStream unsync = new ByteArrayOutputStream();
		for (byte b : body) {
			unsync.write(b);
			if (b == (byte) 0xff)
				unsync.write(0);
		}
		tag = parse(tag(3, 0x80, unsync.toByteArray()));
		// ISO-8859-1 bytes from 192 up are read as Cyrillic letters
		assertEquals("a\u044fb", tag.getTextFrame("TIT2").getDisplayText());
		// PRIV's own 0xFF 0x00 travels as 0xFF 0x00 0x00, and only the added zero is removed.
		assertEquals("o\u00ff\0x", new String(((Id3Frame) tag.otherFrames.firstElement()).getData(), "ISO-8859-1"));
	}

	@Test
	public void upgradingToV24RendersFramesThatParseBack() throws Exception {
		Id3v2Tag tag = parse(V23).upgradeToV24();
		tag.addFrame(new CommentFrame("rus", "", "Privet"));
		byte[] render = tag.render();
		Id3v2Tag back = new Id3v2Tag((byte) 4, false, false, false, render, render.length, false);
		assertNull(back.getTextFrame("TYER"));
		assertEquals("2001", back.getTextFrame("TDRL").getDisplayText());
		// After the upgrade, the v2.3 slash separator comes back as a zero char.
		assertEquals("Ann\0Bob", back.getTextFrame("TPE1").getDisplayText());
		assertEquals("Album", back.getTextFrame("TALB").getDisplayText());
		assertEquals("Nice", ((CommentFrame) back.commentFrames.get("eng")).getDisplayText());
		assertEquals("Privet", ((CommentFrame) back.commentFrames.get("rus")).getDisplayText());
		assertEquals("La la", ((LyricsFrame) back.lyricsFrames.get("eng")).getDisplayText());
		assertEquals(((PictureFrame) tag.pictureFrames.firstElement()).getData().length,
				((PictureFrame) back.pictureFrames.firstElement()).getData().length);
		assertEquals("owner", new String(((Id3Frame) back.otherFrames.firstElement()).getData()));
	}

	@Test
	public void genreCodesNameTheirGenre() {
		// Numeric codes map to names, while (200) gets no name and stays as written. Text after a
		// code, as in (0)Blues, or before it, as in x)(17), is handled as shown.
		String[][] cases = {{"(17)", "Rock"}, {"(0)Blues", "Blues"}, {"(CR)", "Cover"}, {"(RX)", "Remix"},
				{"(200)", "(200)"}, {"Jazz", "Jazz"}, {"x)(17)", "Rock"}};
		for (String[] c : cases)
			assertEquals(c[1], new TextFrame("TCON", c[0]).getDisplayText());
	}

	@Test
	public void badByteOrderMarkUnknownFrameAndUnsupportedFrameAreRefused() throws Exception {
		// The bad inputs are a UTF-16 frame without a byte order mark, an unknown frame id, and a
		// TDRL frame inside a v2.3 tag.
		byte[][] bad = {
				tag(3, 0, frame(3, "TIT2", new byte[] {1, 'x', 'y', 0, 'a'})),
				tag(3, 0, frame(3, "ZZZZ", new byte[4])),
				tag(3, 0, frame(3, "TDRL", text(0, "2001")))};
		Class<?>[] thrown = {EncodingException.class, Id3FormatException.class, Id3FormatException.class};
		for (int i = 0; i < bad.length; i++)
			try {
				parse(bad[i]);
				// fail throws an AssertionError, which the catch of Exception does not swallow.
				fail("parsed " + i);
			} catch (Exception e) {
				assertEquals(thrown[i], e.getClass());
			}
		for (String id : new String[] {"PRIV", "SEEK"})
			try {
				new Id3v2Tag().addFrame(new Id3Frame(id));
				fail(id);
			} catch (UnsupportedFrameException e) {
			}
	}
}
