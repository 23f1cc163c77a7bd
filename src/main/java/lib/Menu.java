package lib;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import c.MP3Tools;
import d.Entagger;

/**
 * The suite's MIDlet: the main menu "Menu Utama", which starts its apps, shows itself when one is
 * paused or ends, and resumes a paused one on the screen it showed.
 */
public class Menu extends javax.microedition.midlet.MIDlet implements CommandListener {
	final javax.microedition.lcdui.Display display;
	private final javax.microedition.lcdui.List menu = new javax.microedition.lcdui.List("Menu Utama",
			Choice.IMPLICIT, new String[] {"MP3 Tools", "Entagger Mobile"}, null);
	private final Command exitCommand = new Command("Keluar", Command.EXIT, 1);

	private final MIDlet[] apps = new MIDlet[2];
	private final Displayable[] screens = new Displayable[2];
	/**
	 * Set once an app has ended: its classes stay loaded, so their statics are rebuilt by hand.
	 */
	private final boolean[] cleared = new boolean[2];
	private int active;

	public Menu() {
		Display.menu = this;
		display = javax.microedition.lcdui.Display.getDisplay(this);
		menu.addCommand(exitCommand);
		menu.setCommandListener(this);
	}

	protected void startApp() {
		display.setCurrent(menu);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == exitCommand) {
			notifyDestroyed();
			return;
		}
		active = menu.getSelectedIndex();
		if (apps[active] == null) {
			if (cleared[active])
				registry(active).cinit();
			apps[active] = active == 0 ? (MIDlet) new MP3Tools() : new Entagger();
		} else
			display.setCurrent(screens[active]);
		apps[active].startApp();
	}

	void pause() {
		screens[active] = display.getCurrent();
		apps[active].pauseApp();
		display.setCurrent(menu);
	}

	void destroyed(MIDlet app) {
		int i = app == apps[0] ? 0 : 1;
		apps[i] = null;
		registry(i).clear();
		cleared[i] = true;
		display.setCurrent(menu);
	}

	void showError(Throwable t, CommandListener listener) {
		t.printStackTrace();
		display.setCurrent(new Alert("Error", t.toString(), null, AlertType.ERROR), display.getCurrent());
	}

	private static Stack registry(int app) {
		return app == 0 ? (Stack) new c.Static() : new d.Static();
	}

}
