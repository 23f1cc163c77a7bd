package lib;

import javax.microedition.lcdui.CommandListener;

/**
 * A TextBox with the shared "Menu Utama" command; the app's listener gets the other commands.
 */
public class TextBox extends javax.microedition.lcdui.TextBox {
	private final Listener listener = new Listener();

	public TextBox(String title, String text, int maxSize, int constraints) {
		super(title, text, maxSize, constraints);
		addCommand(Listener.menuCommand);
		super.setCommandListener(listener);
	}

	public void setCommandListener(CommandListener l) {
		listener.setCommandListener(l);
	}

}
