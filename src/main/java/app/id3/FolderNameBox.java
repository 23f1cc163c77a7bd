/*
 * Provides a 32-character text entry screen for a new folder name, with OK and Cancel commands
 * sent to the listener given at construction, plus a helper that turns text into a usable file
 * name.
 */
package app.id3;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.TextField;

import d.Static;
import lib.TextBox;

public final class FolderNameBox extends TextBox {

	private static char[] illegalChars;

	public static Command okCommand;
	public static Command cancelCommand;

	static {
		Static.regClass(9);
		cinitclone();
	}

	public FolderNameBox(CommandListener l) {
		super("New folder", "", 32, TextField.ANY);
		addCommand(okCommand);
		addCommand(cancelCommand);
		setCommandListener(l);
	}

	/**
	 * Replaces each character listed in illegalChars with '-', then drops a single trailing '-';
	 * for example "a/b:" becomes "a-b-" and then "a-b".
	 */
	public static String sanitizeFileName(String s) {
		char[] src = s.toCharArray();
		char[] filtered;
		for (int i = 0; i < src.length; i++) {
			for (int j = 0; j < illegalChars.length; j++) {
				if (src[i] == illegalChars[j]) {
					src[i] = '-';
				}
			}
		}
		if (src[src.length-1] == '-') {
			filtered = new char[src.length-1];
		}
		else return new String(src);
		for (int i = 0; i < filtered.length; i++) {
			filtered[i] = src[i];
		}

		return new String(filtered);
	}

	public static void cinitclone() {
		illegalChars = new char[] {
			'|', '\\', '?', '*', '<', '"', ':', '>', '/'
		};
		okCommand = new Command("OK", Command.OK, 1);
		cancelCommand = new Command("Cancel", Command.CANCEL, 2);
	}

	public static void clears() {
		illegalChars = null;
		okCommand = null;
		cancelCommand = null;
	}

}
