package lib;

import javax.microedition.lcdui.Displayable;

/**
 * The apps' view of the phone's display, which is the menu MIDlet's.
 */
public class Display {
	public static Menu menu;

	public static Display getDisplay(MIDlet m) {
		return new Display();
	}

	public void setCurrent(Displayable d) {
		menu.display.setCurrent(d);
	}

	/**
	 * Queued behind the screens already asked for, as setCurrent(Displayable) is on the phone's
	 * event thread, so that the alert is not hidden by one of them.
	 */
	public void setCurrent(final Alert alert, final Displayable next) {
		menu.display.callSerially(new Runnable() {
			public void run() {
				menu.display.setCurrent(alert, next);
			}
		});
	}

	public Displayable getCurrent() {
		return menu.display.getCurrent();
	}

}
