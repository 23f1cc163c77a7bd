package lib;

import javax.microedition.lcdui.Displayable;

/**
 * The apps' view of the phone's display, which is the menu MIDlet's.
 */
public class Display {
	public static Menu mc;

	public static Display getDisplay(MIDlet m) {
		return new Display();
	}

	public void setCurrent(Displayable d) {
		mc.display.setCurrent(d);
	}

	/**
	 * Queued behind the screens already asked for, as setCurrent(Displayable) is on the phone's
	 * event thread, so that the alert is not hidden by one of them.
	 */
	public void setCurrent(final Alert alert, final Displayable next) {
		mc.display.callSerially(new Runnable() {
			public void run() {
				mc.display.setCurrent(alert, next);
			}
		});
	}

	public Displayable getCurrent() {
		return mc.display.getCurrent();
	}

}
