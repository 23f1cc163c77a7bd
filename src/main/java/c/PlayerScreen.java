package c;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * The player screen of one file: key 1 marks the start and key 3 the end of a cut at the playing
 * position, in whole seconds.
 */
public final class PlayerScreen extends Canvas {
    private String name;
    private InputStream in;
    private Player player;
    private Timer timer = new Timer();
    /**
     * The marked start and end, in seconds.
     */
    public int startSecond;
    public int endSecond;

    public PlayerScreen(byte profile, String name) {
        this.name = name;
    }

    /**
     * Opens the file at path and starts playing it.
     */
    public void play(String path) throws IOException, MediaException {
        in = Connector.openInputStream("file://" + path);
        player = Manager.createPlayer(in, "audio/mpeg");
        player.start();
        timer.schedule(new TimerTask() {
            public void run() {
                repaint();
            }
        }, 0, 500);
    }

    private int position() {
        return (int) (player.getMediaTime() / 1000000);
    }

    protected void keyPressed(int keyCode) {
        if (keyCode == KEY_NUM1) {
            startSecond = position();
        } else if (keyCode == KEY_NUM3) {
            endSecond = position();
        }
        repaint();
    }

    protected void paint(Graphics g) {
        int line = g.getFont().getHeight();
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.drawString(name, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawString("Posisi: " + position() + " s", 0, line, Graphics.TOP | Graphics.LEFT);
        g.drawString("Mulai (1): " + startSecond + " s", 0, 2 * line, Graphics.TOP | Graphics.LEFT);
        g.drawString("Akhir (3): " + endSecond + " s", 0, 3 * line, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Stops playing.
     */
    public void stop() {
        try {
            player.stop();
        } catch (MediaException ex) {
            System.out.println("ex = " + ex);
        }
    }

    /**
     * Closes the player and the file, as far as play(path) opened them.
     */
    public void close() {
        timer.cancel();
        if (player != null)
            player.close();
        try {
            if (in != null)
                in.close();
        } catch (IOException ex) {
            System.out.println("ex = " + ex);
        }
    }
}
