package c;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;

/**
 * Cuts a file by time on its own thread, walking its MPEG frames, each lasting as its own header
 * says, so that variable bitrates are timed right.
 */
public final class VbrCutter implements Runnable {
    /**
     * The name of the cut file, made in the source's folder.
     */
    public String cutName;
    private String src;
    private int start;
    private int end;
    private int partSize;
    private ProgressScreen progress;

    /**
     * Writes the frames from startSecond up to endSecond of src, partSize bytes at a time.
     */
    public void start(String src, int startSecond, int endSecond, int partSize) {
        this.src = src;
        this.start = startSecond;
        this.end = endSecond;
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
            ByteArrayOutputStream part = new ByteArrayOutputStream();
            OutputStream out = CardFile.create(src.substring(0, src.lastIndexOf('/') + 1) + cutName);
            FrameHeader header = new FrameHeader();
            // room for the longest frame, 2881 bytes (MPEG 2 layer II, 160 kbps, 8 kHz, padded)
            byte[] frame = new byte[2881];
            long samples = 0;
            try {
                FrameHeader.skipTag(in, frame);
                while (!progress.cancelled) {
                    if (!header.parse(frame)) {
                        FrameHeader.next(in, frame);
                        continue;
                    }
                    int second = (int) (samples / header.sampleRate);
                    if (second >= end) {
                        break;
                    }
                    in.readFully(frame, 4, header.length - 4);
                    if (second >= start) {
                        part.write(frame, 0, header.length);
                    }
                    if (part.size() >= partSize) {
                        out.write(part.toByteArray());
                        part.reset();
                    }
                    samples += header.samples;
                    progress.setValue(second);
                    in.readFully(frame, 0, 4);
                }
            } catch (EOFException ex) {
            }
            in.close();
            out.write(part.toByteArray());
            out.close();
            progress.done(cutName);
        } catch (IOException ex) {
            System.out.println("ex = " + ex);
            progress.done(null);
        }
    }
}
