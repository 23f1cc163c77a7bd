package c;

import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;

/**
 * Merges files on its own thread: writes them one after another into one file.
 */
public final class Merger implements Runnable {
    private String dest;
    private String[] sources;
    private int partSize;
    private ProgressScreen progress;

    /**
     * Writes the sources, in their order, into dest, partSize bytes at a time.
     */
    public void start(String dest, String[] sources, int partSize) {
        this.dest = dest;
        this.sources = sources;
        this.partSize = partSize;
        progress = MP3Tools.wait;
        new Thread(this).start();
    }

    /**
     * Cancels the merge.
     */
    public void cancel() {
        progress.cancelled = true;
    }

    public void run() {
        try {
            OutputStream out = CardFile.create(dest);
            for (int i = 0; i < sources.length; i++) {
                InputStream in = Connector.openInputStream("file://" + sources[i]);
                CardFile.copy(in, out, -1, partSize, progress);
                in.close();
            }
            out.close();
            progress.done(dest.substring(dest.lastIndexOf('/') + 1));
        } catch (IOException ex) {
            System.out.println("ex = " + ex);
            progress.done(null);
        }
    }
}
