/*
 * Parses the frame area of an ID3v2.3 or v2.4 tag into typed frame collections, lets callers add
 * and remove frames, upgrades a v2.3 tag to v2.4, and renders the frames back to bytes. The
 * parsing constructor hands the raw tag bytes to parseFrames. parseFrames optionally undoes
 * unsynchronisation, skips any extended header, then reads frame headers until padding or the end
 * of the data. Each frame is routed by id or type into one of six collections, which render later
 * walks in a fixed order. The sync-safe integer helpers serve both reading and writing.
 */
package app.id3;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import d.CommentFrame;
import d.LyricsFrame;
import d.PictureFrame;
import d.Static;

public final class Id3v2Tag {
    /**
     * Major version, 3 or 4; it decides how unsynchronisation is handled and which frame size
     * format is read.
     */
    public byte version;
    
    /**
     * Stream over the bytes being parsed, after unsynchronisation has been removed when that
     * applies.
     */
    private ByteArrayInputStream tagStream;
    
    /**
     * Text frames other than TXXX, keyed by frame id, so a second frame with the same id replaces
     * the first; the vectors such as userTextFrames and pictureFrames keep duplicates.
     */
    public Hashtable textFrames = new Hashtable();
    public Vector userTextFrames = new Vector();
    /**
     * Comment and lyrics maps are keyed by each frame's language, so frames with equal languages
     * replace each other.
     */
    public Hashtable commentFrames = new Hashtable();
    public Vector pictureFrames = new Vector();
    public Hashtable lyricsFrames = new Hashtable();
    public Vector otherFrames = new Vector();
    
    public static byte[] supportedVersions;
    
    /**
     * tagSize is stored as the caller gives it; realTagSize sums 10 header bytes plus the body
     * size of every frame read, usable or not.
     */
    public int tagSize;
    public int realTagSize = 0;
    public boolean unsynchronised;
    
    static {
        Static.regClass(5);
        initStatics();
    }
    
    public Id3v2Tag(byte version, boolean unsynchronisation, boolean hasExtendedHeader, boolean isExperimental, byte[] tag, int tagSize, boolean unsynchronised) throws IOException, Id3FormatException, TagException {
        this.version = version;
        this.unsynchronised = unsynchronised;
        // Parsing uses the unsynchronisation argument; the separate unsynchronised flag is only
        // stored.
        parseFrames(unsynchronisation, hasExtendedHeader, tag, tagSize);
    }
    
    /**
     * Creates a new empty ID3v2 tag
     */
    public Id3v2Tag() {
        // An empty tag starts at version 4, the version that render and upgradeToV24 target.
        version = 4;
    }
    
    public final void addFrame(Id3Frame frm) throws UnsupportedFrameException {
        // Ids are checked case-insensitively against Id3Frame.commonFrameIds before the runtime
        // type chooses the collection.
        if (!Lookup.containsIgnoreCase(frm.frameId, Id3Frame.commonFrameIds))
            throw new UnsupportedFrameException("This frame type is not supported");
        
        if (frm instanceof TextFrame) {
            // TXXX can occur more than once, so it goes in a vector rather than the id-keyed map.
            if (frm.frameId.equals("TXXX"))
                userTextFrames.addElement(frm);
            else
                textFrames.put(frm.frameId, frm);
        } else if (frm instanceof CommentFrame) {
            CommentFrame comment = (CommentFrame)frm;
            commentFrames.put(comment.language, frm);
        } else if (frm instanceof PictureFrame) {
            pictureFrames.addElement(frm);
        } else if (frm instanceof LyricsFrame) {
            LyricsFrame lyrics = (LyricsFrame)frm;
            lyricsFrames.put(lyrics.language, frm);
        } else
            throw new UnsupportedFrameException("You cannot add this frame type");
    }
    
    public final void removeFrame(Id3Frame frm) {
        // Text, comment and lyrics frames are removed by key, so whatever frame is stored under
        // that key goes even if it is a different object; vector entries are removed by equals,
        // and frames of other types are ignored.
        if (frm instanceof TextFrame) {
            if (frm.frameId.equals("TXXX"))
                userTextFrames.removeElement(frm);
            else
                textFrames.remove(frm.frameId);
        } else if (frm instanceof CommentFrame) {
            CommentFrame comment = (CommentFrame)frm;
            commentFrames.remove(comment.language);
        } else if (frm instanceof PictureFrame) {
            pictureFrames.removeElement(frm);
        } else if (frm instanceof LyricsFrame) {
            LyricsFrame lyrics = (LyricsFrame)frm;
            lyricsFrames.remove(lyrics.language);
        }
    }
    
    private void parseFrames(boolean unsynchronisation, boolean hasExtendedHeader, byte[] tag, int tagSize) throws IOException, Id3FormatException, TagException {
        this.tagSize = tagSize;
        // Unsynchronisation is undone over the whole tag only for version 3; for version 4 the
        // flag is passed on to each frame instead.
        if (unsynchronisation && version == 3)
            removeUnsync(tag);
        else
            tagStream = new ByteArrayInputStream(tag);
        DataInputStream in = new DataInputStream(tagStream);
        if (hasExtendedHeader) {
            int xHdrSize = readSyncSafeInt(in);
            if (version == 4)
                xHdrSize = xHdrSize - 4; // In 2.4 the size includes the size field itself
            // The four size bytes have already been consumed, so only the rest of the extended
            // header is skipped.
            in.skipBytes(xHdrSize);
        }
        int result;
        do {
            byte[] frameIdBytes = new byte[4];
            // Stops at the end of the data; a zero first id byte marks the start of padding.
            if ((result = in.read(frameIdBytes)) == -1) break;
            if (frameIdBytes[0] == 0) break;
            String frameId = new String(frameIdBytes);
            System.out.println("Frame ID: " + frameId);
            int fSize;
            // v2.4 frame sizes are sync-safe, while v2.3 sizes are plain big-endian 32-bit ints
            // read by readInt.
            if (version == 4)
                fSize = readSyncSafeInt(in);
            else
                fSize = in.readInt();
            int flags1 = in.readUnsignedByte();
            int flags2 = in.readUnsignedByte();
            // A size that is negative or longer than the remaining bytes ends parsing, keeping the
            // frames read so far.
            if (fSize < 0 || fSize > in.available())
                break;
            byte[] frameData = new byte[fSize];
            in.read(frameData);
            realTagSize += 10 + fSize;
            
            Id3Frame frame = null;
            // Id3Frame.readFrame builds the typed frame; frames without the usable flag go to
            // otherFrames, and usable ones are filed by id, where any id starting with T counts as
            // text.
            if ((frame = Id3Frame.readFrame(version, frameId, frameData, unsynchronisation, flags1, flags2)).usable) {
                if (frameId.charAt(0) == 'T') {
                    if (frameId.equals("TXXX"))
                        userTextFrames.addElement(frame);
                    else
                        textFrames.put(frameId, frame);                    
                } else if (frameId.equals("COMM")) {
                    CommentFrame c = (CommentFrame)frame;
                    commentFrames.put(c.language, frame);
                } else if (frameId.equals("APIC")) {
                    pictureFrames.addElement(frame);
                } else if (frameId.equals("USLT")) {
                    LyricsFrame l = (LyricsFrame)frame;
                    lyricsFrames.put(l.language, frame);
                }
            } else
                otherFrames.addElement(frame);
        } while (result != -1);
        System.out.println("Real tag size: " + realTagSize);
        System.out.println("Finished reading ID3v2 tag");
    }
    
    /**
     * Each of the four bytes carries seven bits, most significant first; for example 00 00 02 2C
     * gives (2 << 7) | 44 = 300.
     */
    public static int readSyncSafeInt(InputStream in) throws IOException {
        byte[] bytes = new byte[4];
        in.read(bytes);
        return (bytes[0] << 21) | (bytes[1] << 14) | (bytes[2] << 7) | bytes[3];
    }
    
    public static void writeSyncSafeInt(int integer, OutputStream out) throws IOException {
        // Values above this limit are rejected with IllegalArgumentException.
        if (integer > 260144641)
            throw new IllegalArgumentException("Cannot store value more than 260,144,641");
        byte[] bytes = new byte[4];
        // Each byte keeps seven bits of the value, so the top bit of every written byte is zero;
        // 300 is written as 00 00 02 2C.
        bytes[0] = (byte)((integer >>> 21) & 0x7f);
        bytes[1] = (byte)((integer >>> 14) & 0x7f);
        bytes[2] = (byte)((integer >>> 7) & 0x7f);
        bytes[3] = (byte)(integer & 0x7f);
        for (int i = 0; i < bytes.length; i++)
            out.write(bytes[i]);
    }
    
    /**
     * Drops each zero byte that directly follows an 0xFF byte, so FF 00 E0 becomes FF E0 and FF FF
     * 00 becomes FF FF; i holds the index just after the last 0xFF seen.
     */
    private void removeUnsync (byte[] src) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = -1;
        for (int j = 0; j < src.length; j++) {
            if (j == i && src[j] == (byte)0)
                continue;
            if (src[j] == (byte)0xff)
                i = j + 1;
            out.write(src, j, 1);
        }
        
        tagStream = new ByteArrayInputStream(out.toByteArray());
    }
    
    /**
     * Attempts to upgrade this ID3v2 tag to v2.4
     *
     * @return A version 2.4 tag equivalent to this one
     */
    public final Id3v2Tag upgradeToV24() {
        if (version == 4)
            return this;
        Id3v2Tag v2_4 = new Id3v2Tag();
        // Text frames whose id is in Id3Frame.knownFrameIds are converted in place and moved over,
        // so this tag's own frame objects change too; TYER becomes a new TDRL frame carrying its
        // display text; any other text frame id is left out.
        for (Enumeration e = textFrames.keys(); e.hasMoreElements();) {
            String frameId = (String)e.nextElement();
            
            if (Lookup.containsIgnoreCase(frameId, Id3Frame.knownFrameIds)) {
                TextFrame txt = (TextFrame)textFrames.get(frameId);
                txt.convertToV24();
                v2_4.addFrame(txt);
            } else if (frameId.equals("TYER")) {
                TextFrame yer = (TextFrame)textFrames.get(frameId);
                v2_4.addFrame(new TextFrame("TDRL", yer.getDisplayText()));
            }
        }
        
        // The remaining collections are shared by reference, so later changes through either tag
        // are seen by both.
        v2_4.userTextFrames = userTextFrames;
        
        v2_4.commentFrames = commentFrames;
        v2_4.pictureFrames = pictureFrames;
        v2_4.lyricsFrames = lyricsFrames;
        v2_4.otherFrames = otherFrames;
        
        return v2_4;
    }
    
    /**
     * Renders an ID3v2 tag into raw byte array ready to be written to a file
     *
     * @return Raw byte contents of this tag
     */
    public final byte[] render() throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(os);
        
        // Only frames are written, with no tag header: text, user text, comments, pictures,
        // lyrics, then other frames, with order inside each hashtable following its enumeration.
        writeFrames(textFrames.elements(), out);
        writeFrames(userTextFrames.elements(), out);
        writeFrames(commentFrames.elements(), out);
        writeFrames(pictureFrames.elements(), out);
        writeFrames(lyricsFrames.elements(), out);
        writeFrames(otherFrames.elements(), out);
        
        out.close();
        return os.toByteArray();
    }
    
    private static void writeFrames(Enumeration frameEnum, DataOutputStream out) throws IOException {
        while (frameEnum.hasMoreElements()) {
            Id3Frame frm = (Id3Frame)frameEnum.nextElement();
            // Frames flagged tagAlterPreserved are left out of the output.
            if (frm.tagAlterPreserved)
                continue;
            byte[] data = frm.getData();
            // Write frame header
            out.write(frm.frameId.getBytes());
            // Frame sizes are always written sync-safe, the v2.4 form, whatever this tag's version
            // field holds.
            writeSyncSafeInt(data.length, out);
            int flags = 0;
            // Bit 5 of the first flag byte (0x20) is set when fileAlterPreserved holds; the second
            // flag byte is always zero.
            if (frm.fileAlterPreserved)
                flags = flags | (1 << 5);
            out.write(flags);
            out.write(0);
            // Write frame data
            out.write(data);
        }
    }
    
    public final TextFrame getTextFrame(String frameId) {
        // Returns null when no text frame is stored under that id; this lookup is case-sensitive,
        // unlike the check in addFrame.
        return (TextFrame)textFrames.get(frameId);
    }
    
    public final Enumeration getUserTextFrames() {
        return userTextFrames.elements();
    }
    
    public final Enumeration getCommentFrames() {
        return commentFrames.elements();
    }
    
    public final Enumeration getLyricsFrames() {
        return lyricsFrames.elements();
    }
    
    public static boolean isExperimental() {
        return false;
    }
    
    public static void initStatics() {
        // The versions this code handles are 3 and 4.
        supportedVersions = new byte[] { 3, 4 };
    }
    
    public static void clearStatics() {
        // After clearStatics, initStatics must run again before supportedVersions is read.
        supportedVersions = null;
    }
    
}
