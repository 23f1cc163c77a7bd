package lib;

import javax.microedition.lcdui.CommandListener;

/**
 * A Form with the shared "Menu Utama" command; the app's listener gets the other commands.
 */
public class Form extends javax.microedition.lcdui.Form {
	private final Listener listener = new Listener();

	public Form(String title) {
		super(title);
		addCommand(Listener.menuCommand);
		super.setCommandListener(listener);
	}

	public void setCommandListener(CommandListener l) {
		listener.setCommandListener(l);
	}

}
