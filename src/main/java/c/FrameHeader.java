package c;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;

/**
 * The MPEG audio frame header: read() reads a file's first one, parse() any four header bytes.
 */
public final class FrameHeader {
    private static final int[][] BITRATES = {
        {0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448}, // MPEG 1 layer I
        {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},    // MPEG 1 layer II
        {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},     // MPEG 1 layer III
        {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},    // MPEG 2 and 2.5 layer I
        {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}          // MPEG 2 and 2.5 layers II, III
    };
    private static final int[] RATES = {44100, 48000, 32000};
    private static final String[] VERSIONS = {"MPEG 2.5", "", "MPEG 2", "MPEG 1"};
    private static final String[] MODES = {"Stereo", "Joint Stereo", "Dual Channel", "Mono"};

    /**
     * Bitrate in kbps.
     */
    public int kbps;
    /**
     * The header's version bits: 3 MPEG 1, 2 MPEG 2, 0 MPEG 2.5.
     */
    private int version;
    /**
     * 1 to 3 for layers I to III.
     */
    private int layer;
    private int mode;
    int sampleRate;
    /**
     * Bytes of the frame, header included, and the samples it holds.
     */
    int length;
    int samples;

    /**
     * Reads the first frame header after any ID3v2 tag of the file at path.
     */
    public void read(String path) {
        try {
            DataInputStream in = Connector.openDataInputStream("file://" + path);
            byte[] header = new byte[4];
            skipTag(in, header);
            while (!parse(header)) {
                next(in, header);
            }
            in.close();
        } catch (IOException ex) {
            System.out.println("ex = " + ex);
        }
    }

    /**
     * Reads the first four bytes after the ID3v2 tag, if any, into header; returns the tag's
     * length, 0 without one.
     */
    static int skipTag(DataInputStream in, byte[] header) throws IOException {
        in.readFully(header, 0, 4);
        if (header[0] != 'I' || header[1] != 'D' || header[2] != '3') {
            return 0;
        }
        byte[] rest = new byte[6];
        in.readFully(rest);
        int length = syncSafe(rest, 2);
        in.skipBytes(length);
        in.readFully(header, 0, 4);
        return 10 + length;
    }

    /**
     * The sync-safe integer at offset: four bytes of seven bits each, most significant first.
     */
    static int syncSafe(byte[] bytes, int offset) {
        return ((bytes[offset] & 0x7f) << 21) | ((bytes[offset + 1] & 0x7f) << 14) | ((bytes[offset + 2] & 0x7f) << 7) | (bytes[offset + 3] & 0x7f);
    }

    /**
     * Moves the four header bytes on by one byte of the stream.
     */
    static void next(DataInputStream in, byte[] header) throws IOException {
        System.arraycopy(header, 1, header, 0, 3);
        header[3] = in.readByte();
    }

    /**
     * Reads the four bytes as a frame header; false when they are not one.
     */
    boolean parse(byte[] h) {
        int v = (h[1] >> 3) & 3;
        int l = 4 - ((h[1] >> 1) & 3);
        int bitrate = (h[2] >> 4) & 15;
        int rate = (h[2] >> 2) & 3;
        if ((h[0] & 0xff) != 0xff || (h[1] & 0xe0) != 0xe0 || v == 1 || l == 4 || bitrate == 0 || bitrate == 15 || rate == 3) {
            return false;
        }
        version = v;
        layer = l;
        mode = (h[3] >> 6) & 3;
        kbps = BITRATES[v == 3 ? l - 1 : (l == 1 ? 3 : 4)][bitrate];
        sampleRate = RATES[rate] >> (v == 3 ? 0 : v == 2 ? 1 : 2);
        int padding = (h[2] >> 1) & 1;
        if (l == 1) {
            samples = 384;
            length = (12000 * kbps / sampleRate + padding) * 4;
        } else {
            samples = l == 3 && v != 3 ? 576 : 1152;
            length = samples / 8 * 1000 * kbps / sampleRate + padding;
        }
        return true;
    }

    /**
     * The MPEG version.
     */
    public String versionName() {
        return VERSIONS[version];
    }

    /**
     * The layer.
     */
    public String layerName() {
        return "Layer " + "III".substring(0, layer);
    }

    /**
     * The channel mode.
     */
    public String modeName() {
        return MODES[mode];
    }
}
