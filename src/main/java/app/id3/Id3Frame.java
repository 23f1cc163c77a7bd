/*
 * Parses one ID3v2.3 or v2.4 frame body. readFrame checks the frame ID against the lists for the
 * tag version and hands the bytes to the class for that ID, or to this base class, which keeps the
 * raw body. The constructor decodes the version-specific flag bits, undoes unsynchronisation where
 * needed, and skips the grouping byte and the data length indicator, which leaves dataStream at
 * the body proper. Subclasses then read from that shared stream: readEncoding takes the encoding
 * byte, and readText decodes text in the encoding it names.
 */
package app.id3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

import d.ArrayUtil;
import d.CharByteReader;
import d.CommentFrame;
import d.LyricsFrame;
import d.PictureFrame;
import d.Static;

public class Id3Frame {

	public static String[] knownFrameIds;
	public static String[] v23FrameIds;
	public static String[] v24OnlyFrameIds;
	public static String[] commonFrameIds;
	public static char nullChar;
	public static String[] encodingNames;
	public static int[] utf16LeBom;
	public static int[] utf16BeBom;
	
	private static int[] utf16ZeroBom;

	/**
	 * True only when the ID is in commonFrameIds and the frame is neither compressed nor
	 * encrypted; frames built by the ID-only constructor are always usable.
	 */
	public boolean usable;

	public String frameId;

	public byte version;

	public boolean tagAlterPreserved;
	public boolean fileAlterPreserved;
	private boolean readOnly;
	
	private boolean compressed;
	private boolean encrypted;
	private boolean grouped;
	private boolean unsynchronised;
	private boolean hasDataLength;

	/**
	 * Shared cursor over the frame body; every read helper consumes from it, so reads must follow
	 * the frame layout in order.
	 */
	public ByteArrayInputStream dataStream;
	
	private byte[] data;

	static {
		Static.regClass(11);
		cinitclone();
	}

	// Picks the frame class matching the frame ID; unknown IDs are rejected per tag version
	public static Id3Frame readFrame(byte version,
	                String frameId, byte[] frameData, boolean tagUnsynchronised,
	                int statusFlags, int encodingFlags) throws Id3FormatException, IOException, EncodingException {
		// IDs outside knownFrameIds are accepted only if they appear in the list for the tag's
		// version; for any version other than 3 or 4 the switch has no case, so the ID passes.
		if (!Lookup.containsIgnoreCase(frameId, knownFrameIds)) {
			switch (version) {
			case 3:
				if (!Lookup.containsIgnoreCase(frameId, v23FrameIds)) {
					throw new Id3FormatException("Unknown frame type");
				}
				break;
			case 4:
				if (!Lookup.containsIgnoreCase(frameId, v24OnlyFrameIds)) {
					throw new Id3FormatException("Unknown frame type");
				}
				break;
			}
		}
		// Any ID starting with 'T', including TXXX, goes to TextFrame; the checks below are exact,
		// case-sensitive matches, while the list checks above ignore case.
		if (frameId.charAt(0) == 'T') {
			return new TextFrame(version, frameId, frameData, tagUnsynchronised, statusFlags, encodingFlags);
		}
		if (frameId.equals("COMM")) {
			return new CommentFrame(version, frameId, frameData, tagUnsynchronised, statusFlags, encodingFlags);
		}
		if (frameId.equals("APIC")) {
			return new PictureFrame(version, frameId, frameData, tagUnsynchronised, statusFlags, encodingFlags);
		}
		if (frameId.equals("USLT")) {
			return new LyricsFrame(version, frameId, frameData, tagUnsynchronised, statusFlags, encodingFlags);
		}
		// Only the generic frame has readData called here; the other branches return their frame
		// without it.
		Id3Frame frame = new Id3Frame(version, frameId, frameData, tagUnsynchronised, statusFlags, encodingFlags);
		frame.readData();
		return frame;
	}

	/**
	 * Builds an empty version 2.4 frame for a new tag: parseFlags(0, 0) clears every flag, and no
	 * dataStream is created.
	 */
	public Id3Frame(String frameId) {
		System.out.println("Frame ID: " + frameId);
		if (frameId == null)
			throw new NullPointerException("Frame ID cannot be null");
		version = 0x04;
		this.frameId = frameId;
		usable = true;
		parseFlags(0, 0);
	}

	/**
	 * Copies whatever remains in dataStream into data, so it must run after the constructor has
	 * skipped any grouping byte and length indicator.
	 */
	public void readData() throws IOException, Id3FormatException, EncodingException {
		data = new byte[dataStream.available()];
		dataStream.read(data);
		System.out.println("Finished parsing frame");
	}

	public Id3Frame(byte version,
	                String frameId, byte[] frameData, boolean tagUnsynchronised,
	                int statusFlags, int encodingFlags) throws IOException {
		this.frameId = frameId;
		this.version = version;
		
		parseFlags(statusFlags, encodingFlags);
		usable = Lookup.containsIgnoreCase(frameId, commonFrameIds) && !compressed && !encrypted;
		
		if (version == 4) {
			unsynchronised = unsynchronised || tagUnsynchronised;
		}

		// In v2.4 unsynchronisation, the tag's or this frame's own, is undone before any header
		// byte of the frame is read; a v2.3 tag has already undone it over the whole tag.
		if (unsynchronised) {
			dataStream = removeUnsynchronisation(frameData);
		}
		else {
			dataStream = new ByteArrayInputStream(frameData);
		}
		
		// A grouped frame starts with one group identifier byte, which is read and discarded.
		if (grouped) {
			dataStream.read();
		}
		// The data length indicator is read only to move past it; its value is not kept.
		if (hasDataLength) {
			Id3v2Tag.readSyncSafeInt(dataStream);
		}
	}

	/**
	 * Maps the raw header flag bytes to fields using the bit layout of version 3 or 4 and prints
	 * the decoded flags; for any other version every flag keeps its current value. Version 3
	 * always sets unsynchronisation and the data length indicator to false.
	 */
	private void parseFlags(int statusFlags, int encodingFlags) {
		switch (version) {
		case 0x03:
			tagAlterPreserved = (statusFlags & 0x80) != 0;
			fileAlterPreserved = (statusFlags & 0x40) != 0;
			readOnly = (statusFlags & 0x20) != 0;
			
			System.out.print("Status flags: ");
			if (tagAlterPreserved) System.out.print("t"); else System.out.print("-");
			if (fileAlterPreserved) System.out.print("f"); else System.out.print("-");
			if (readOnly) System.out.println("r"); else System.out.println("-");
			
			compressed = (encodingFlags & 0x80) != 0;
			encrypted = (encodingFlags & 0x40) != 0;
			grouped = (encodingFlags & 0x20) != 0;
			
			System.out.print("Encoding flags: ");
			if (compressed) System.out.print("c"); else System.out.print("-");
			if (encrypted) System.out.print("e"); else System.out.print("-");
			if (grouped) System.out.println("g"); else System.out.println("-");
			
			unsynchronised = false;
			hasDataLength = false;
			break;

		case 0x04:
			tagAlterPreserved = (statusFlags & 0x40) != 0;
			fileAlterPreserved = (statusFlags & 0x20) != 0;
			readOnly = (statusFlags & 0x10) != 0;
			
			System.out.print("Status flags: ");
			if (tagAlterPreserved) System.out.print("t"); else System.out.print("-");
			if (fileAlterPreserved) System.out.print("f"); else System.out.print("-");
			if (readOnly) System.out.println("r"); else System.out.println("-");
			
			grouped = (encodingFlags & 0x40) != 0;
			compressed = (encodingFlags & 8) != 0;
			encrypted = (encodingFlags & 4) != 0;
			// ORed with the current value; when called from the constructor the field is still
			// false, and the tag-level flag is merged in afterwards.
			unsynchronised = unsynchronised || (encodingFlags & 2) != 0;
			hasDataLength = (encodingFlags & 1) != 0;
			
			System.out.print("Encoding flags: ");
			if (grouped) System.out.print("g"); else System.out.print("-");
			if (compressed) System.out.print("c"); else System.out.print("-");
			if (encrypted) System.out.print("e"); else System.out.print("-");
			if (unsynchronised) System.out.print("u"); else System.out.print("-");
			if (hasDataLength) System.out.println("d"); else System.out.println("-");
			break;
		}

		return;
	}

	/**
	 * Drops a 0x00 that directly follows a 0xFF and keeps every other byte: FF 00 E0 becomes FF
	 * E0, and FF 00 00 becomes FF 00, because nullPos marks only the one position after each 0xFF.
	 */
	private static ByteArrayInputStream removeUnsynchronisation(byte[] unsynchronisedBytes) {
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		int nullPos = -1;
		for (int i = 0; i < unsynchronisedBytes.length; i++) {
			if (i != nullPos || unsynchronisedBytes[i] != 0) {
				if (unsynchronisedBytes[i] == (byte) 0xFF) {
					nullPos = i + 1;
				}
				byteBuffer.write(unsynchronisedBytes, i, 1);
			}
		}
		return new ByteArrayInputStream(byteBuffer.toByteArray());
	}

	/**
	 * Returns 0 for a zero BOM, 1 for little-endian FF FE and 2 for big-endian FE FF; any other
	 * pair throws.
	 */
	private static byte detectBom(int[] nextBytes) throws EncodingException {
		if (nextBytes.length != 2) throw new IllegalArgumentException("BOM for UTF-16 must be 2 bytes length");
		if (ArrayUtil.areEqual(nextBytes, utf16ZeroBom)) return 0;
		if (ArrayUtil.areEqual(nextBytes, utf16LeBom)) return 1;
		if (ArrayUtil.areEqual(nextBytes, utf16BeBom)) return 2;
		throw new EncodingException("Unrecognized UTF-16 BOM");
	}

	/**
	 * Decodes the rest of dataStream, or with singleString only up to the first zero character,
	 * and trims the result. An encoding name not in encodingNames gives an empty string.
	 */
	public final String readText(String encoding, boolean singleString) throws IOException, EncodingException {
		StringBuffer buf = new StringBuffer();
		int c;
		if (encoding.equals(encodingNames[0])) {
			while ((c = dataStream.read()) != -1) {
				if (singleString && c == 0) break;
				buf.append((char) CharByteReader.decode(c));
			}
		}
		else if (encoding.equals(encodingNames[1])|| encoding.equals(encodingNames[2])) {
			boolean littleEndian = false;
			// Only UTF-16 carries a BOM; UTF-16BE is read big-endian without one. A stream that
			// ends before two bytes, or a zero BOM, gives an empty string.
			if (encoding.equals(encodingNames[1])) {
				int[] nextTwoBytes = new int[2];
				nextTwoBytes[0] = dataStream.read();
				nextTwoBytes[1] = dataStream.read();
				
				if (nextTwoBytes[0] == -1 || nextTwoBytes[1] == -1) return "";
				
				switch (detectBom(nextTwoBytes)) {
				case 0: return "";
				case 1: littleEndian = true; break;
				case 2: littleEndian = false; break;
				}
			}
			Utf16Reader reader = new Utf16Reader(dataStream, littleEndian);
			while ((c = reader.read()) != -1) {
				if (singleString && c == 0) break;
				buf.append((char) c);
			}
		}
		else if (encoding.equals(encodingNames[3])) {
			InputStreamReader reader = new InputStreamReader(dataStream, encoding);
			while ((c = reader.read()) != -1) {
				if (singleString && c == 0) break;
				buf.append((char) c);
			}
		}

		return buf.toString().trim();
	}

	public static void writeBom(int[] bom, OutputStream out) throws IOException {
		out.write(bom[0]);
		out.write(bom[1]);
	}

	public final String readEncoding() throws Id3FormatException {
		// A read of -1 at the end of the stream falls through to the exception, and so do codes 2
		// and 3 in a version 3 frame: case 2 falls into case 3, whose version check fails as well.
		switch (dataStream.read()) {
		case 0x00: return encodingNames[0];
		case 0x01: return encodingNames[1];
		case 0x02: if (version == 0x04) return encodingNames[2];
		case 0x03: if (version == 0x04) return encodingNames[3];
		}
		throw new Id3FormatException("Unrecognized encoding");
	}

	public byte[] getData() throws IOException {
		return data;
	}

	public final String getId() {
		return frameId;
	}

	/**
	 * knownFrameIds is accepted for any version, while v23FrameIds and v24OnlyFrameIds are
	 * accepted only for version 3 or 4 respectively; commonFrameIds decides usable. encodingNames
	 * is indexed by the encoding byte, 0 to 3.
	 */
	public static void cinitclone() {
		knownFrameIds = new String[] {
			"AENC",
			"APIC",
			"COMM",
			"COMR",
			"ENCR",
			"ETCO",
			"GEOB",
			"GRID",
			"LINK",
			"MCDI",
			"MLLT",
			"OWNE",
			"PRIV",
			"PCNT",
			"POPM",
			"POSS",
			"RBUF",
			"RVRB",
			"SYLT",
			"SYTC",
			"TALB",
			"TBPM",
			"TCOM",
			"TCON",
			"TCOP",
			"TDLY",
			"TENC",
			"TEXT",
			"TFLT",
			"TIME",
			"TIT1",
			"TIT2",
			"TIT3",
			"TKEY",
			"TLAN",
			"TLEN",
			"TMED",
			"TOAL",
			"TOFN",
			"TOLY",
			"TOPE",
			"TOWN",
			"TPE1",
			"TPE2",
			"TPE3",
			"TPE4",
			"TPOS",
			"TPUB",
			"TRCK",
			"TRSN",
			"TRSO",
			"TSRC",
			"TSSE",
			"TXXX",
			"UFID",
			"USER",
			"USLT",
			"WCOM",
			"WCOP",
			"WOAF",
			"WOAR",
			"WOAS",
			"WORS",
			"WPAY",
			"WPUB",
			"WXXX"
		};
		v23FrameIds = new String[] {
			"EQUA",
			"IPLS",
			"RVAD",
			"TDAT",
			"TIME",
			"TORY",
			"TRDA",
			"TSIZ",
			"TYER"
		};
		v24OnlyFrameIds = new String[] {
			"ASPI",
			"EQU2",
			"RVA2",
			"SEEK",
			"SIGN",
			"TDEN",
			"TDOR",
			"TDRC",
			"TDRL",
			"TDTG",
			"TIPL",
			"TMCL",
			"TMOO",
			"TPRO",
			"TSOA",
			"TSOP",
			"TSOT",
			"TSST"
		};
		commonFrameIds = new String[] {
			"TALB",
			"TCOP",
			"TCON",
			"TIT2",
			"TYER",
			"TPE1",
			"TPE2",
			"TPE4",
			"TSSE",
			"TRCK",
			"TXXX",
			"TDRL",
			"TDTG",
			"COMM",
			"APIC",
			"SEEK",
			"USLT"
		};
		nullChar = 0;
		encodingNames = new String[] {
			"ISO-8859-1", "UTF-16", "UTF-16BE", "UTF-8"
		};
		utf16LeBom = new int[] {
			0xFF, 0xFE
		};
		utf16BeBom = new int[] {
			0xFE, 0xFF
		};
		utf16ZeroBom = new int[] {
			0x00, 0x00
		};
	}

	public static void clears() {
		knownFrameIds = null;
		v23FrameIds = null;
		v24OnlyFrameIds = null;
		commonFrameIds = null;
		nullChar = 0;
		encodingNames = null;
		utf16LeBom = null;
		utf16BeBom = null;
		utf16ZeroBom = null;
	}

}
