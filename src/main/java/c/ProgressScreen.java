package c;

import javax.microedition.lcdui.Gauge;

import lib.Form;

/**
 * The progress screen of a job that runs on its own thread: the job moves its gauge, and its
 * cancel marks the screen cancelled.
 */
public final class ProgressScreen extends Form {
    private Gauge gauge;
    boolean cancelled;

    public ProgressScreen(int max) {
        super("Mp3 Tools");
        gauge = new Gauge("Tunggu...", false, max, 0);
        append(gauge);
    }

    void setValue(int value) {
        gauge.setValue(value);
    }

    /**
     * Ends the job unless it was cancelled: the file it made, if any, joins the list, which shows
     * again.
     */
    void done(String made) {
        if (!cancelled) {
            if (made != null) {
                MP3Tools.updateList(made, 1);
            }
            MP3Tools.display.setCurrent(MP3Tools.fileList);
        }
    }
}
