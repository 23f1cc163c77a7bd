// A plain stand-in for the phone's speaker on machines without a sound device;
// not part of the phone program. A silent Java Sound mixer whose Clip takes the
// decoded audio and whose position follows the clock while it is started.
package silent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class SilentMixerProvider extends MixerProvider {

    static final Mixer.Info INFO = new Mixer.Info("Silent", "stubs", "Silent mixer", "1") { };
    static final Mixer MIXER = new SilentMixer();

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info == INFO) {
            return MIXER;
        }
        throw new IllegalArgumentException();
    }

    static class SilentLine implements Line {
        boolean open;

        public Line.Info getLineInfo() {
            return new Line.Info(getClass());
        }

        public void open() throws LineUnavailableException {
            open = true;
        }

        public void close() {
            open = false;
        }

        public boolean isOpen() {
            return open;
        }

        public Control[] getControls() {
            return new Control[0];
        }

        public boolean isControlSupported(Control.Type control) {
            return false;
        }

        public Control getControl(Control.Type control) {
            throw new IllegalArgumentException();
        }

        /**
         * Listeners are dropped here, so no START or STOP events are ever sent, unlike Java Sound
         * lines, which notify listeners that were added.
         */
        public void addLineListener(LineListener listener) {
        }

        public void removeLineListener(LineListener listener) {
        }
    }

    static class SilentMixer extends SilentLine implements Mixer {
        public Mixer.Info getMixerInfo() {
            return INFO;
        }

        public Line.Info[] getSourceLineInfo() {
            return new Line.Info[] {new Line.Info(Clip.class)};
        }

        public Line.Info[] getTargetLineInfo() {
            return new Line.Info[0];
        }

        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
        }

        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return new Line.Info[0];
        }

        public boolean isLineSupported(Line.Info info) {
            return info.getLineClass().isAssignableFrom(SilentClip.class);
        }

        public Line getLine(Line.Info info) throws LineUnavailableException {
            if (!isLineSupported(info)) {
                throw new IllegalArgumentException("unsupported: " + info);
            }
            return new SilentClip();
        }

        public int getMaxLines(Line.Info info) {
            return AudioSystem.NOT_SPECIFIED;
        }

        public Line[] getSourceLines() {
            return new Line[0];
        }

        public Line[] getTargetLines() {
            return new Line[0];
        }

        public void synchronize(Line[] lines, boolean maintainSync) {
        }

        public void unsynchronize(Line[] lines) {
        }

        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }
    }

    static class SilentClip extends SilentLine implements Clip {
        AudioFormat format;
        int frames;
        long micros;          // position when last started or moved
        long startedNanos;    // System.nanoTime() at start(), or -1 when stopped

        public void open(AudioFormat format, byte[] data, int offset, int bufferSize) {
            this.format = format;
            frames = bufferSize / format.getFrameSize();
            micros = 0;
            startedNanos = -1;
            open = true;
        }

        public void open(AudioInputStream stream) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = stream.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            open(stream.getFormat(), out.toByteArray(), 0, out.size());
        }

        public int getFrameLength() {
            return frames;
        }

        public long getMicrosecondLength() {
            return (long) (frames * 1000000.0 / format.getFrameRate());
        }

        public long getMicrosecondPosition() {
            long now = micros;
            if (startedNanos >= 0) {
                now += (System.nanoTime() - startedNanos) / 1000;
            }
            return Math.min(now, getMicrosecondLength());
        }

        public void setMicrosecondPosition(long position) {
            micros = Math.max(0, Math.min(position, getMicrosecondLength()));
            if (startedNanos >= 0) {
                startedNanos = System.nanoTime();
            }
        }

        public int getFramePosition() {
            return (int) getLongFramePosition();
        }

        public long getLongFramePosition() {
            return (long) (getMicrosecondPosition() * format.getFrameRate() / 1000000.0);
        }

        public void setFramePosition(int frame) {
            setMicrosecondPosition((long) (frame * 1000000.0 / format.getFrameRate()));
        }

        public void start() {
            if (startedNanos < 0) {
                startedNanos = System.nanoTime();
            }
        }

        public void stop() {
            micros = getMicrosecondPosition();
            startedNanos = -1;
        }

        /**
         * The count and loop points are ignored: this only starts the clock once, where a real
         * Clip plays the loop region the given number of times.
         */
        public void loop(int count) {
            start();
        }

        public void setLoopPoints(int start, int end) {
        }

        public boolean isRunning() {
            return startedNanos >= 0 && getMicrosecondPosition() < getMicrosecondLength();
        }

        public boolean isActive() {
            return isRunning();
        }

        /**
         * This returns at once, whereas DataLine.drain blocks until the queued data has been
         * played.
         */
        public void drain() {
        }

        public void flush() {
        }

        public AudioFormat getFormat() {
            return format;
        }

        public int getBufferSize() {
            return frames * format.getFrameSize();
        }

        public int available() {
            return 0;
        }

        public float getLevel() {
            return AudioSystem.NOT_SPECIFIED;
        }

        public Line.Info getLineInfo() {
            return new DataLine.Info(Clip.class, format);
        }
    }
}
