package c;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;

/**
 * Cuts a file by bytes on its own thread, for a constant bitrate.
 */
public final class CbrCutter implements Runnable {
    /**
     * The name of the cut file, made in the source's folder.
     */
    public String cutName;
    private String src;
    private int start;
    private int length;
    private int partSize;
    private ProgressScreen progress;

    /**
     * Writes length bytes of src from byte startByte on, partSize bytes at a time.
     */
    public void start(String src, int startByte, int length, int partSize, byte profile) {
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
    public void cancel() {
        progress.cancelled = true;
    }

    public void run() {
        try {
            DataInputStream in = Connector.openDataInputStream("file://" + src);
            in.skipBytes(start);
            OutputStream out = CardFile.create(src.substring(0, src.lastIndexOf('/') + 1) + cutName);
            CardFile.copy(in, out, length, partSize, progress);
            in.close();
            out.close();
            progress.done(cutName);
        } catch (IOException ex) {
            System.out.println("ex = " + ex);
            progress.done(null);
        }
    }
}
