package c;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;

/**
 * Cuts a file by bytes on its own thread, for a constant bitrate.
 */
public final class b_2 implements Runnable {
    /**
     * The name of the cut file, made in the source's folder.
     */
    public String c_3;
    private String src;
    private int start;
    private int length;
    private int partSize;
    private f progress;

    /**
     * Writes length bytes of src from byte startByte on, partSize bytes at a time.
     */
    public void a(String src, int startByte, int length, int partSize, byte profile) {
        this.src = src;
        this.start = startByte;
        this.length = length;
        this.partSize = partSize;
        progress = MP3Tools.wait;
        new Thread(this).start();
    }

    /**
     * Cancels the cut.
     */
    public void a() {
        progress.cancelled = true;
    }

    public void run() {
        try {
            DataInputStream in = Connector.openDataInputStream("file://" + src);
            in.skipBytes(start);
            OutputStream out = a.create(src.substring(0, src.lastIndexOf('/') + 1) + c_3);
            a.copy(in, out, length, partSize, progress);
            in.close();
            out.close();
            progress.done(c_3);
        } catch (IOException ex) {
            System.out.println("ex = " + ex);
            progress.done(null);
        }
    }
}
