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

	public void setCurrent(Alert alert, Displayable next) {
		mc.display.setCurrent(alert, next);
	}

	public Displayable getCurrent() {
		return mc.display.getCurrent();
	}

}
