/*
 * Reads UTF-16 code units from a byte stream, two bytes each, in the byte order given.
 */
package app.id3;

import java.io.IOException;
import java.io.InputStream;

public final class Utf16Reader {
    private InputStream in;
    private boolean littleEndian;
    
    public Utf16Reader(InputStream in, boolean littleEndian) {
        this.in = in;
        this.littleEndian = littleEndian;
    }
    
    /**
     * Returns the next code unit, or -1 when fewer than two bytes are left.
     */
    public int read() throws IOException {
        int first = in.read();
        int second = in.read();
        if (first == -1 || second == -1)
            return -1;
        if (littleEndian)
            return (second << 8) | first;
        return (first << 8) | second;
    }
    
}
