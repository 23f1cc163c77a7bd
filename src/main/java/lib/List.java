package lib;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;

/**
 * A List with the shared "Menu Utama" command; the app's listener gets the other commands.
 */
public class List extends javax.microedition.lcdui.List {
	private final Listener listener = new Listener();

	public List(String title, int listType) {
		this(title, listType, new String[0], null);
	}

	public List(String title, int listType, String[] stringElements, Image[] imageElements) {
		super(title, listType, stringElements, imageElements);
		addCommand(Listener.menuCommand);
		super.setCommandListener(listener);
	}

	public void setCommandListener(CommandListener l) {
		listener.setCommandListener(l);
	}

}
