package c;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * The artist, title and album of a file's ID3v1 tag (artistV1, titleV1, albumV1) and of its ID3v2
 * tag (artistV2, titleV2, albumV2), read from the file and written back to it on a thread.
 */
public final class Tagger implements Runnable {
    private static final String[] IDS = {"TPE1", "TIT2", "TALB"};
    public String artistV1;
    public String titleV1;
    public String albumV1;
    public String artistV2;
    public String titleV2;
    public String albumV2;
    private String path;
    private int partSize;
    private ProgressScreen progress;

    /**
     * Reads the ID3v1 tag of the file at path, if it has one.
     */
    public void readV1(String path) {
        try {
            byte[] tag = id3v1(path);
            if (tag != null) {
                titleV1 = text(tag, 3, 30);
                artistV1 = text(tag, 33, 30);
                albumV1 = text(tag, 63, 30);
            }
        } catch (IOException ex) {
            System.out.println("ex = " + ex);
        }
    }

    /**
     * The last 128 bytes of the file when they are an ID3v1 tag, else null.
     */
    private static byte[] id3v1(String path) throws IOException {
        FileConnection file = (FileConnection) Connector.open("file://" + path, Connector.READ);
        long size = file.fileSize();
        DataInputStream in = file.openDataInputStream();
        byte[] tag = new byte[128];
        if (size >= 128) {
            in.skipBytes((int) size - 128);
            in.readFully(tag);
        }
        in.close();
        file.close();
        return tag[0] == 'T' && tag[1] == 'A' && tag[2] == 'G' ? tag : null;
    }

    /**
     * ISO-8859-1 text up to the first zero byte, trimmed.
     */
    private static String text(byte[] bytes, int offset, int length) {
        StringBuffer text = new StringBuffer();
        for (int i = offset; i < offset + length && bytes[i] != 0; i++) {
            text.append((char) (bytes[i] & 0xff));
        }
        return text.toString().trim();
    }

    /**
     * Reads TPE1, TIT2 and TALB of the file's ID3v2.3 or v2.4 tag, if it has one.
     */
    public void readV2(String path) {
        try {
            DataInputStream in = Connector.openDataInputStream("file://" + path);
            byte[] header = new byte[10];
            in.readFully(header);
            if (header[0] == 'I' && header[1] == 'D' && header[2] == '3' && (header[3] == 3 || header[3] == 4)) {
                byte[] tag = new byte[FrameHeader.syncSafe(header, 6)];
                in.readFully(tag);
                for (int i = 0; i + 10 <= tag.length && tag[i] != 0;) {
                    String id = new String(tag, i, 4);
                    int size = header[3] == 4 ? FrameHeader.syncSafe(tag, i + 4)
                            : ((tag[i + 4] & 0xff) << 24) | ((tag[i + 5] & 0xff) << 16) | ((tag[i + 6] & 0xff) << 8) | (tag[i + 7] & 0xff);
                    if (size < 1 || i + 10 + size > tag.length) {
                        break;
                    }
                    String value = decode(tag, i + 10, size);
                    if (id.equals(IDS[0])) {
                        artistV2 = value;
                    } else if (id.equals(IDS[1])) {
                        titleV2 = value;
                    } else if (id.equals(IDS[2])) {
                        albumV2 = value;
                    }
                    i += 10 + size;
                }
            }
            in.close();
        } catch (IOException ex) {
            System.out.println("ex = " + ex);
        }
    }

    /**
     * A text frame's text: its first byte names the encoding (0 ISO-8859-1, 1 UTF-16 with a byte
     * order mark, 2 UTF-16BE, 3 UTF-8); the text ends at its first zero character.
     */
    private static String decode(byte[] bytes, int offset, int length) throws IOException {
        int encoding = bytes[offset];
        int end = offset + length;
        if (encoding == 3) {
            return new String(bytes, offset + 1, length - 1, "UTF-8").trim();
        }
        if (encoding == 0) {
            return text(bytes, offset + 1, length - 1);
        }
        int i = offset + 1;
        boolean littleEndian = false;
        if (encoding == 1 && length >= 3) {
            littleEndian = (bytes[i] & 0xff) == 0xff;
            i += 2;
        }
        StringBuffer text = new StringBuffer();
        for (char c; i + 1 < end && (c = (char) (littleEndian ? (bytes[i] & 0xff) | (bytes[i + 1] & 0xff) << 8
                : (bytes[i] & 0xff) << 8 | (bytes[i + 1] & 0xff))) != 0; i += 2) {
            text.append(c);
        }
        return text.toString().trim();
    }

    /**
     * Writes the file at path again on a thread, partSize bytes at a time: an ID3v2 tag of
     * artistV2, titleV2 and albumV2, the audio as it is, and an ID3v1 tag of artistV1, titleV1 and
     * albumV1; a tag whose three fields are empty is left out.
     */
    public void write(String path, int partSize) {
        this.path = path;
        this.partSize = partSize;
        progress = MP3Tools.wait;
        new Thread(this).start();
    }

    /**
     * Cancels the writing; the file stays as it was.
     */
    public void cancel() {
        progress.cancelled = true;
    }

    public void run() {
        try {
            byte[] old = id3v1(path);
            FileConnection file = (FileConnection) Connector.open("file://" + path);
            long size = file.fileSize();
            DataInputStream in = file.openDataInputStream();
            OutputStream out = CardFile.create(path + "x");
            String[] values = {artistV2, titleV2, albumV2};
            if (artistV2.length() + titleV2.length() + albumV2.length() > 0) {
                ByteArrayOutputStream frames = new ByteArrayOutputStream();
                DataOutputStream data = new DataOutputStream(frames);
                for (int i = 0; i < IDS.length; i++) {
                    if (values[i].length() > 0) {
                        data.write(IDS[i].getBytes());
                        data.writeInt(3 + 2 * values[i].length());
                        data.writeShort(0);
                        data.write(new byte[] {1, (byte) 0xfe, (byte) 0xff});
                        data.writeChars(values[i]);
                    }
                }
                int length = frames.size();
                out.write(new byte[] {'I', 'D', '3', 3, 0, 0,
                    (byte) (length >> 21 & 0x7f), (byte) (length >> 14 & 0x7f), (byte) (length >> 7 & 0x7f), (byte) (length & 0x7f)});
                out.write(frames.toByteArray());
            }
            byte[] first = new byte[4];
            long audio = size - FrameHeader.skipTag(in, first) - (old != null ? 128 : 0);
            out.write(first);
            CardFile.copy(in, out, audio - 4, partSize, progress);
            if (artistV1.length() + titleV1.length() + albumV1.length() > 0) {
                byte[] tag = old != null ? old : new byte[128];
                if (old == null) {
                    tag[127] = (byte) 255; // no genre
                }
                String[] fields = {titleV1, artistV1, albumV1};
                for (int i = 0; i < 90; i++) {
                    String field = fields[i / 30];
                    tag[3 + i] = i % 30 < field.length() ? (byte) field.charAt(i % 30) : 0;
                }
                tag[0] = 'T';
                tag[1] = 'A';
                tag[2] = 'G';
                out.write(tag);
            }
            in.close();
            out.close();
            if (!progress.cancelled) {
                file.delete();
                FileConnection temp = (FileConnection) Connector.open("file://" + path + "x");
                temp.rename(path.substring(path.lastIndexOf('/') + 1));
                temp.close();
            }
            file.close();
            progress.done(null);
        } catch (IOException ex) {
            System.out.println("ex = " + ex);
            progress.done(null);
        }
    }
}
