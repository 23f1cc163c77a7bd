/*
 * Holds the string of one ID3v2 text frame, built either from a frame id and text or by decoding
 * raw frame bytes through the Id3Frame base class. getDisplayText interprets multi-value
 * separators and TCON genre codes. convertToV24 rewrites the text for v2.4, and getData always
 * re-encodes it as UTF-16. Static tables, filled by initStatics when the class loads, map frame
 * ids to localized names and back.
 */
package app.id3;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import d.Static;

public final class TextFrame extends Id3Frame implements Textual {
    private String text;
    
    static {
        Static.regClass(6);
        initStatics();
    }
    
    public TextFrame(String frameId, String text) {
        super(frameId);
        // Null text is rejected here, and the id must begin with T, otherwise
        // InvalidFrameIdException is thrown.
        if (text == null)
            throw new NullPointerException("Text cannot be null");
        if (frameId.charAt(0) != 'T')
            throw new InvalidFrameIdException("Frame ID is not valid for a common text frame");
        this.text = text;
        System.out.println("Stored text: " + text);
    }
    
    public TextFrame(byte tagVersion, String frameId, byte[] contentBytes, boolean unsynchronisation, int flags1, int flags2) throws Id3FormatException, TagException, IOException {
        super(tagVersion, frameId, contentBytes, unsynchronisation, flags1, flags2);
        // The base constructor keeps the header values; readData then decodes the encoding byte
        // and the text.
        readData();
    }
    
    public final void convertToV24() {
        // Returns early for version 4, so repeated calls change nothing.
        if (version == 4)
            return;
        // Replace separators in tag names
        if (frameId.equals("TPE1") || frameId.equals("TPE2") || frameId.equals("TPE4") || frameId.equals("TCOM"))
            text = text.replace('/', '\0');
        
        version = 4;
    }
    
    public final String getLanguage() {
        return null;
    }
    
    public final String getDisplayText() {
        if (frameId.charAt(0) != 'T')
            return null;
        // v2.3 TCOM text is shown with '/' turned into NUL, matching the converted v2.4 form.
        if (version == 3 && frameId.equals("TCOM"))
            return text.replace('/', '\0');
        if (frameId.equals("TCON")) {
            int genreCodeStart = text.indexOf('(');
            int genreCodeEnd = text.indexOf(')', genreCodeStart);
            String genreCode;
            // A code counts only when ')' comes at most four positions after '(', so at most three
            // characters lie between them.
            if (genreCodeStart != -1 && genreCodeEnd != -1 && genreCodeEnd - genreCodeStart <= 4 && !(genreCode = text.substring(genreCodeStart + 1, genreCodeEnd)).equals(""))
                try {
                    // For example, "(17)Rock" yields code 17 and returns Genres.names[17]; a code
                    // past the end of the table falls through to the raw text.
                    int code = Integer.valueOf(genreCode).intValue();
                    if (code < Genres.names.length)
                        return Genres.names[code];
                } catch (NumberFormatException ex) {
                    // Non-numeric codes CR and RX map to "Cover" and "Remix"; any other text is
                    // returned unchanged.
                    if (genreCode.equals("CR"))
                        return "Cover";
                    else if (genreCode.equals("RX"))
                        return "Remix";
                }
            return text;
        } else
            return text;
    }
    
    public final void readData() throws Id3FormatException, IOException, TagException {
        String txtEnc = readEncoding();
        System.out.println("Encoding: " + txtEnc);
        text = readText(txtEnc, false);
        System.out.println("Stored text: " + text);
        System.out.println("Finished parsing frame");
    }
    
    public final byte[] getData() throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(os);
        try {
            // Writes encoding byte 1 and a big-endian byte order mark, then writeChars emits each
            // char high byte first, so "Hi" becomes 01, the mark, 00 48 00 69; newlines are stored
            // as NUL.
            out.write(1); // Store as UTF-16
            Id3Frame.writeBom(Id3Frame.utf16BeBom, out);
            out.writeChars(text.replace('\n', '\0'));
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        
        out.close();
        return os.toByteArray();
    }
    
    public final String getLocalizedName() {
        // localizedFrameNames is indexed by position in Id3Frame.commonFrameIds; an id missing
        // from that array gives index -1, and the array access throws.
        return localizedFrameNames[Lookup.indexOfIgnoreCase(frameId, Id3Frame.commonFrameIds)];
    }
    
    public static String localizedNameForId(String frameId) {
        int i;
        // frameIds and reverseLocalizedNames are parallel arrays; each of these two methods
        // returns null when its search finds nothing.
        if ((i = Lookup.indexOfIgnoreCase(frameId, frameIds)) == -1)
            return null;
        else
            return reverseLocalizedNames[i];
    }
    
    public static String frameIdForLocalizedName(String localizedName) {
        int i;
        if ((i = Lookup.indexOfIgnoreCase(localizedName, reverseLocalizedNames)) == -1)
            return null;
        else
            return frameIds[i];
    }
    
    public final Id3Frame asFrame() {
        return this;
    }
    
    private static String[] localizedFrameNames;
    public static String[] frameIds;
    private static String[] reverseLocalizedNames;
    
    public static void initStatics() {
        Messages.translate("Text_frame");
        // Order must match Id3Frame.commonFrameIds, which getLocalizedName uses as the index.
        localizedFrameNames = new String[] {
            Messages.translate("Album/Movie"),
            Messages.translate("Copyright_\u00a9"),
            Messages.translate("Genre"),
            Messages.translate("Title"),
            Messages.translate("Year"),
            Messages.translate("Lead_performer(s)"),
            Messages.translate("Band/orchestra"),
            Messages.translate("Remixed_by"),
            Messages.translate("Encoder"),
            Messages.translate("Track_number"),
            Messages.translate("Custom_text_frame"),
            Messages.translate("Release_date"),
            Messages.translate("Tagging_date")
        };
        frameIds = new String[] { "TRCK", "TIT2", "TPE1", "TALB", "TDRL", "TCON", "TPE2", "TPE4", "TCOP", "TXXX" };
        // Each entry names the frame id at the same position in frameIds.
        reverseLocalizedNames = new String[] {
            Messages.translate("Track_number"),
            Messages.translate("Title"),
            Messages.translate("Lead_performer(s)"),
            Messages.translate("Album/Movie"),
            Messages.translate("Release_date"),
            Messages.translate("Genre"),
            Messages.translate("Band/orchestra"),
            Messages.translate("Remixed_by"),
            Messages.translate("Copyright_\u00a9"),
            Messages.translate("Custom_text_frame")
        };
    }
    
    public static void clearStatics() {
        // initStatics must run again before these tables are used.
        localizedFrameNames = null;
        frameIds = null;
        reverseLocalizedNames = null;
    }
    
}
