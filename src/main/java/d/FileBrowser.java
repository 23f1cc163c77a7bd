/*
 * Lets the user walk the memory card and pass chosen paths to an Entagger owner. load rebuilds the
 * list for the current path: the roots when the path is empty, otherwise subfolders first, then
 * the files of the given extensions, group by group with their icons. commandAction enters
 * folders, goes up, marks entries and makes new folders. It hands the owner one file, one folder
 * in a choosing mode, or all the marked paths. The shared static commands and font must be built
 * by cinitclone before any instance is made.
 */
package d;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import app.id3.FolderNameBox;
import app.id3.IntArrays;
import app.id3.Messages;
import app.id3.StringCounter;
import app.id3.StringVectors;
import lib.Display;
import lib.List;

/**
 * The file browser: the memory card's roots, then a folder's subfolders followed by its files
 * with the supported extensions, grouped by extension, each group with its icon. Paths are below
 * file:/// and folders end in '/'.
 */
public final class FileBrowser extends List implements CommandListener
{
	private static Command openCommand;
	private static Command markCommand;
	private static Command upCommand;
	private static Command newFolderCommand;
	private static Command cancelCommand;
	private static Font markFont;

	/**
	 * Registers class id 8 with Static and builds the shared commands as soon as the class loads.
	 */
	static
	{
		Static.regClass(8);
		cinitclone();
	}

	private Entagger owner;
	/**
	 * 0 opens files; any other mode chooses a folder.
	 */
	private int mode;
	private Display display;
	private String[] exts;
	private Image[] icons;
	private String path;
	/**
	 * Full paths, not bare names, so marks made in several folders survive moving around; load
	 * bolds the entries whose full path is listed here.
	 */
	private Vector marked = new Vector();

	public FileBrowser(Entagger owner, int mode, String path, Display display, String[] exts, Image[] icons)
	{
		super(Messages.translate("Open_file"), Choice.IMPLICIT);
		this.owner = owner;
		this.mode = mode;
		this.path = path == null ? "" : path;
		this.display = display;
		this.exts = exts;
		this.icons = icons;
		setSelectCommand(openCommand);
		addCommand(markCommand);
		addCommand(upCommand);
		addCommand(newFolderCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
		load();
	}

	private void load()
	{
		deleteAll();
		try
		{
			Enumeration names;
			// An empty path stands for the level above the roots.
			if (path.equals(""))
				names = FileSystemRegistry.listRoots();
			else
			{
				FileConnection folder = (FileConnection)Connector.open("file:///"+path, Connector.READ);
				names = folder.list();
				folder.close();
			}
			Vector files = new Vector();
			while (names.hasMoreElements())
			{
				String name = (String)names.nextElement();
				// Folders go straight into the list without an icon; files wait to be grouped.
				if (name.endsWith("/"))
					append(name, null);
				else
					files.addElement(name);
			}
			// group i fills the list up to groups[i]; files of other extensions are left out
			int[] groups = StringVectors.groupByExtension(files, exts, true);
			IntArrays.accumulate(groups, size());
			// i picks the group and its icon and j the next file, so icons needs an entry for
			// every group.
			for (int i = 0, j = 0; i < groups.length; i++)
				for (; size() < groups[i]; j++)
					append((String)files.elementAt(j), icons[i]);
			// deleteAll dropped the bold fonts, so marked entries get them back here.
			for (int i = 0; i < size(); i++)
				if (marked.contains(path+getString(i)))
					setFont(i, markFont);
		}
		catch (SecurityException ex)
		{
			owner.handleSecurityStop();
		}
		catch (IOException ex)
		{
			throw new RuntimeException(ex.toString());
		}
	}

	public void commandAction(Command command, Displayable displayable)
	{
		if (command == openCommand)
		{
			String name = getString(getSelectedIndex());
			// In a non-zero mode the selected folder is itself the answer; in mode 0, selecting it
			// enters it.
			if (name.endsWith("/") && mode != 0)
				owner.consumeFolderPath(path+name);
			else if (name.endsWith("/"))
			{
				path = path+name;
				load();
			}
			else if (marked.isEmpty())
				owner.consumeFilePath(path+name);
			else
			{
				// When anything is marked, Open sends the whole pack instead of the selected file;
				// the marks are cleared and the list reloaded first, so the bold fonts go too.
				String[] pack = new String[marked.size()];
				marked.copyInto(pack);
				marked.removeAllElements();
				load();
				owner.consumeFilePack(pack);
			}
		}
		else if (command == markCommand)
		{
			int i = getSelectedIndex();
			// removeElement is true only when the path was marked, so Mark toggles.
			if (marked.removeElement(path+getString(i)))
				setFont(i, Font.getDefaultFont());
			else
			{
				marked.addElement(path+getString(i));
				setFont(i, markFont);
			}
		}
		else if (command == upCommand)
		{
			// one '/' is a root, whose parent is the list of roots
			if (StringCounter.countChar(path, '/') > 1)
				path = path.substring(0, path.lastIndexOf('/', path.length()-2)+1);
			else
				path = "";
			// For example, "c/music/rock/" holds three '/', and lastIndexOf from before its final
			// '/' finds the one after "music", giving "c/music/"; a root such as "c/" becomes "",
			// and the roots show.
			load();
		}
		else if (command == newFolderCommand)
			display.setCurrent(new FolderNameBox(this));
		else if (command == FolderNameBox.okCommand)
		{
			try
			{
				FileConnection folder = (FileConnection)Connector.open("file:///"+path
						+FolderNameBox.sanitizeFileName(((TextBox)displayable).getString())+"/");
				folder.mkdir();
				folder.close();
			}
			catch (IOException ex)
			{
				throw new RuntimeException(ex.toString());
			}
			load();
			display.setCurrent(this);
		}
		else if (command == FolderNameBox.cancelCommand)
			display.setCurrent(this);
		else if (command == cancelCommand)
			owner.resume();
	}

	public static void cinitclone()
	{
		openCommand = new Command(Messages.translate("Open"), Command.OK, 1);
		markCommand = new Command(Messages.translate("Mark"), Command.ITEM, 2);
		upCommand = new Command(Messages.translate("Up"), Command.BACK, 3);
		newFolderCommand = new Command(Messages.translate("New_folder"), Command.SCREEN, 4);
		cancelCommand = new Command(Messages.translate("Cancel"), Command.CANCEL, 5);
		markFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	}

	/**
	 * The constructor reads these fields, so cinitclone has to run again before another
	 * FileBrowser is built.
	 */
	public static void clears()
	{
		openCommand = null;
		markCommand = null;
		upCommand = null;
		newFolderCommand = null;
		cancelCommand = null;
		markFont = null;
	}
}
