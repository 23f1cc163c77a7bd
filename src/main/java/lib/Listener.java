/*
 * Routes the shared menu command to Display.menu.pause() and passes every other command to an
 * optional delegate listener, showing any Throwable it raises through Display.menu.showError.
 */
package lib;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class Listener implements CommandListener {
	/**
	 * Matched by identity in commandAction, so only this exact instance takes the menu path.
	 */
	public static final Command menuCommand = new Command("Menu Utama", Command.EXIT, 8);
	private CommandListener listener;
	
	public void commandAction(Command cmd, Displayable d) {
		if (cmd == menuCommand) {
			Display.menu.pause();
		} else
			if (listener != null) {
				// errors from the delegated listener are shown instead of propagating
				try {
					listener.commandAction(cmd, d);
				} catch (Throwable t) {
					Display.menu.showError(t, listener);
				}
			}
	}
	
	/**
	 * Replaces any earlier delegate; with null, non-menu commands are ignored.
	 */
	public void setCommandListener(CommandListener listener) {
		this.listener = listener;

	}

}
