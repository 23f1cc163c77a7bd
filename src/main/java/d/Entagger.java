/*
 * MIDlet that opens MP3 files and shows their ID3v2 text, comment and lyrics frames on one edit
 * form. From there the user can edit, add or delete frames, remove ID3v1 or ID3v2 tags, and write
 * the changes back. Screens are built in the constructor and wired once in startApp. A chosen path
 * goes through consumeFilePath into tagFiles, and a background thread then rebuilds the edit form.
 * Both commandAction methods act on tagFiles[currentFile], picking the action by command and, for
 * OK, by the source screen. The shared commands and tag-ID lists are static, created by cinitclone
 * and nulled by clears.
 */
package d;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

import app.id3.EncodingException;
import app.id3.FrameEditorForm;
import app.id3.FrameStringItem;
import app.id3.Id3Frame;
import app.id3.Id3FormatException;
import app.id3.Id3v2Tag;
import app.id3.Messages;
import app.id3.TextFrame;
import app.id3.Textual;
import lib.Alert;
import lib.AlertType;
import lib.Display;
import lib.Form;
import lib.MIDlet;

public class Entagger extends MIDlet implements CommandListener, ItemCommandListener
{
	/**
	 * Guards startApp so items and commands are added only on the first call; the platform may
	 * call startApp again after pauseApp.
	 */
	private boolean started = false;
	private Display display;

	//a file browser
	private FileBrowser fileBrowser;

	//the forms
	private Alert fileErrorAlert;
	private Alert waitAlert;
	private Alert tagErrorAlert;
	private Gauge progressGauge;
	private StringItem aboutItem;
	private Form editForm;
	private Form removeForm;
	private StringItem removeId3v1Item;
	private StringItem removeId3v2Item;
	private Form saveForm;
	private Form aboutForm;

	//the commands
	private Command exitCommand; //permanent
	private Command aboutCommand; //about form
	private Command openCommand; //open a file in edit form
	private Command removeId3v2Command; //remove id3v2 tag in edit form
	private Command removeId3v1Command; //remove id3v1 tag in edit form
	private Command reloadCommand; //clear all edits in the current file
	private Command addTagCommand; //add a new tag to the current file
	private Command saveAllCommand;
	private Command editTagCommand;
	private Command deleteTagCommand;

	public static Command okCommand; //confirms the add, edit, remove and save screens
	public static Command backCommand; //returns to the edit form

	/**
	 * Files read by the last consumeFilePack that loaded at least one file; null until then. The
	 * commands that index it are added to the edit form only by populateEditForm, which first runs
	 * once tagFiles is set.
	 */
	private TagFile[] tagFiles;
	/**
	 * Index into tagFiles; consumeFilePath resets it to 0, and nothing in this class advances it.
	 */
	private int currentFile;

	static
	{
		Static.regClass(0);
		cinitclone();
	}

	public Entagger()
	{
		display = Display.getDisplay(this);
		fileErrorAlert = new Alert(Messages.translate("File_parsing_error"), null, null, AlertType.ERROR);
		waitAlert = new Alert(Messages.translate("Please_wait..."), null, null, AlertType.INFO);
		tagErrorAlert = new Alert(Messages.translate("Tag_creating_error"), Messages.translate("Fields_cannot_be_empty"), null, AlertType.ERROR);
		// Indeterminate, continuously running gauge used as the wait alert's busy indicator.
		progressGauge = new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
		aboutItem = new StringItem(
					"Entagger Mobile"+getAppProperty("MIDlet-Version")+"\n",
					Messages.translate("This_is_a_program_designed_to_edit_ID3_tags_in_MP3_files._It_is_intended_to_work_on_all_JSR_75_")+
					Messages.translate("capable_Sony_Ericsson_phones,_it_also_runs_well_on_Nokia_phones_with_the_similar_capabilties.")
					+"\n"+Messages.translate("Other_phones_were_not_tested")
					+"\n"+Messages.translate("Program_is_developed_by_Orrin")
					+"\n"+Messages.translate("Thanks_to_Sony_Ericsson_Club_(seclub.org)_for_participating_in_beta-testing!")
					);
		editForm = new Form(Messages.translate("Tag_Editing"));
		removeForm = new Form(Messages.translate("Remove_all_tags"));
		saveForm = new Form(Messages.translate("Save_changes"));
		aboutForm = new Form(Messages.translate("About"));

		//create the commands
		exitCommand = new Command(Messages.translate("Exit"), Command.EXIT, 6);
		aboutCommand = new Command(Messages.translate("About"), Command.SCREEN, 5);
		openCommand = new Command(Messages.translate("Open"), Messages.translate("Open_file"), Command.SCREEN, 3);
		removeId3v2Command = new Command(Messages.translate("Remove_ID3v2"), Command.SCREEN, 4);
		removeId3v1Command = new Command(Messages.translate("Remove_ID3v1"), Command.SCREEN, 5);
		reloadCommand = new Command(Messages.translate("Reload_file"), Command.SCREEN, 6);
		addTagCommand = new Command(Messages.translate("Add_tag"), Command.SCREEN, 2);
		saveAllCommand = new Command(Messages.translate("Save_all"), Command.SCREEN, 1);
		new Command(Messages.translate("Stop"), Command.STOP, 1);
		editTagCommand = new Command(Messages.translate("Edit_tag"), Command.ITEM, 1);
		deleteTagCommand = new Command(Messages.translate("Delete_tag"), Command.ITEM, 2);
	}

	public void startApp()
	{
		if (started)
			return;
		started = true;

		try
		{
			// Slot 0 pairs with SUP_EXTS[0], the mp3 extension; if loading fails the slot stays
			// null and the browser receives a null icon.
			ICONS[0] = Image.createImage("/res/mp3.png");
		}
		catch (IOException ioex)
		{
			ioex.printStackTrace();
		}

		aboutForm.append(aboutItem);
		aboutForm.addCommand(backCommand);
		aboutForm.setCommandListener(this);

		// Shown for 3000 ms when a new frame form is incomplete; the display then returns to that
		// form.
		tagErrorAlert.setTimeout(3000);
		// Alert.FOREVER keeps the wait screen until code replaces it; removing DISMISS
		// keeps the user from closing it early.
		waitAlert.setTimeout(Alert.FOREVER);
		waitAlert.setIndicator(progressGauge);
		waitAlert.removeCommand(Alert.DISMISS_COMMAND);

		editForm.addCommand(aboutCommand);
		editForm.addCommand(exitCommand);
		editForm.addCommand(openCommand);
		editForm.setCommandListener(this);

		// Only one of these two prompts sits in removeForm at a time, and the OK handler checks
		// which one to decide which tag to strip.
		removeId3v1Item = new StringItem(null,
				Messages.translate("Are_you_sure_you_want_to_remove_ID3v1_tag_from_the_file?"));
		removeId3v1Item.setLayout(Item.LAYOUT_CENTER);
		removeId3v2Item = new StringItem(null,
				Messages.translate("Are_you_sure_you_want_to_remove_ID3v2_tag_from_the_file?"));
		removeId3v2Item.setLayout(Item.LAYOUT_CENTER);

		removeForm.addCommand(okCommand);
		removeForm.addCommand(backCommand);
		removeForm.setCommandListener(this);

		// This prompt belongs to saveForm and asks whether to write the current tag to the file.
		StringItem removeItem = new StringItem(null,
				Messages.translate("Are_you_sure_you_want_to_write_current_tag_to_file?"));
		removeItem.setLayout(Item.LAYOUT_CENTER);
		saveForm.append(removeItem);
		saveForm.addCommand(okCommand);
		saveForm.addCommand(backCommand);
		saveForm.setCommandListener(this);

		display.setCurrent(editForm);
	}

	public void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
	}

	private void populateEditForm()
	{
		// Rebuilds from scratch each time, so items from an earlier file or edit are dropped; the
		// file name is always the first item.
		editForm.deleteAll();
		editForm.append(new StringItem(tagFiles[currentFile].getName(), null, Item.PLAIN));
		Id3v2Tag tag = tagFiles[currentFile].getTag();

		//add all text tags to the form
		boolean found = false;
		// The non-short-circuit | makes every later addTagItems and addFrameItems call still run
		// after found turns true; with || their items would never be appended.
		found = addTagItems(EDITABLE_TEXT_TAGS, tag, true);
		found = found|addTagItems(UNEDITABLE_TEXT_TAGS, tag, false);

		//add all frames
		found = found|addFrameItems(tag.getUserTextFrames());

		found = found|addFrameItems(tag.getCommentFrames());

		found = found|addFrameItems(tag.getLyricsFrames());

		// Save is offered only if at least one frame item was shown.
		if (found)
		{
			editForm.addCommand(saveAllCommand);
		}
		else
		{
			editForm.append(new StringItem(null, Messages.translate("This_file_contains_no_editable_tags")));
			editForm.removeCommand(saveAllCommand);
		}

		// Each remove command follows the file's current tags, so it appears only when there is
		// such a tag to remove.
		if (tagFiles[currentFile].hasId3v1())
			editForm.addCommand(removeId3v1Command);
		else
			editForm.removeCommand(removeId3v1Command);
		if (tagFiles[currentFile].hasId3v2())
			editForm.addCommand(removeId3v2Command);
		else
			editForm.removeCommand(removeId3v2Command);

		editForm.addCommand(addTagCommand);
		editForm.addCommand(reloadCommand);

		display.setCurrent(editForm);
	}

	private boolean addTagItems(String[] tagNames, Id3v2Tag tag, boolean addEditCommand)
	{
		boolean found = false;
		// Looks up each ID in array order, so the form order follows the array; IDs missing from
		// the tag or with empty text are skipped. Each label gets a trailing newline, which the
		// item commandAction strips again to title the edit box.
		for (int i = 0; i < tagNames.length; i++)
		{
			Textual frame = tag.getTextFrame(tagNames[i]);
			// getDisplayText() must not return null here, or equals throws.
			if (frame != null && !frame.getDisplayText().equals(""))
			{
				//create a new items
				FrameStringItem newItem = new FrameStringItem(frame.asFrame(),
						frame.getLocalizedName()+'\n',
						frame.getDisplayText(),
						Item.PLAIN);
				// IDs from UNEDITABLE_TEXT_TAGS get no default edit command, only delete.
				if (addEditCommand)
					newItem.setDefaultCommand(editTagCommand);
				newItem.addCommand(deleteTagCommand);
				newItem.setItemCommandListener(this);
				editForm.append(newItem);
				found = true;
			}
		}

		return found;
	}

	private boolean addFrameItems(Enumeration type)
	{
		boolean found = false;
		while (type.hasMoreElements())
		{
			// Every element must be Textual or the cast throws ClassCastException; unlike
			// addTagItems, these items are always editable and are shown even with empty text.
			Textual frame = (Textual)type.nextElement();
			FrameStringItem newItem = new FrameStringItem(
					frame.asFrame(),
					frame.getLocalizedName()+'\n',
					frame.getDisplayText(),
					Item.PLAIN);
			newItem.setDefaultCommand(editTagCommand);
			newItem.addCommand(deleteTagCommand);
			newItem.setItemCommandListener(this);
			editForm.append(newItem);
			found = true;
		}
		return found;
	}

	public void consumeFilePack(String[] filePaths)
	{
		// A failed file does not stop the loop; later paths are still read.
		boolean hadError = false;
		Vector readFiles = new Vector();

		for (int i = 0; i < filePaths.length; i++)
		{
			try
			{
				waitAlert.setString(Messages.translate("Reading_tags_in_current_file"));
				display.setCurrent(waitAlert);
				readFiles.addElement(new TagFile(filePaths[i]));
			}
			catch (IOException ioex)
			{
				// Each failure shows a persistent alert that leads back to editForm when
				// dismissed; the next path's wait alert replaces it.
				fileErrorAlert.setString("IOException: "+ioex.getMessage());
				fileErrorAlert.setTimeout(Alert.FOREVER);
				display.setCurrent(fileErrorAlert, editForm);
				ioex.printStackTrace();
				hadError = true;
			}
			catch (Id3FormatException fex)
			{
				fileErrorAlert.setString("FrameParseException: "+fex.getMessage());
				fileErrorAlert.setTimeout(Alert.FOREVER);
				display.setCurrent(fileErrorAlert, editForm);
				fex.printStackTrace();
				hadError = true;
			}
			catch (EncodingException fex)
			{
				fileErrorAlert.setString("UTF16DataFormatException: "+fex.getMessage());
				fileErrorAlert.setTimeout(Alert.FOREVER);
				display.setCurrent(fileErrorAlert, editForm);
				fex.printStackTrace();
				hadError = true;
			}
		}

		// When no file was read, tagFiles keeps whatever an earlier call loaded.
		if (readFiles.size() > 0)
		{
			tagFiles = new TagFile[readFiles.size()];
			for (int i = 0; i < tagFiles.length; i++)
				tagFiles[i] = (TagFile)readFiles.elementAt(i);
		}

		// Copied to a final local so the anonymous Runnable can capture it.
		final boolean failed = hadError;

		// Runs on its own thread so the 3-second pause for the error alert does not block the
		// caller.
		new Thread(new Runnable()
		{
			private final boolean delay = failed;

			public void run()
			{
				//leave the error alert visible for a while
				if (delay)
				{
					try
					{
						Thread.sleep(3000);
					}
					catch (InterruptedException iex)
					{
						iex.printStackTrace();
					}
				}

				// With no file ever read there is nothing to refresh; the empty form comes back.
				if (tagFiles != null)
					refreshForm();
				else
					resume();
			}
		}).start();
	}

	private void refreshForm()
	{
		populateEditForm();
	}

	/**
	 * Shows the edit form as it stands, without rebuilding it.
	 */
	public void resume()
	{
		display.setCurrent(editForm);
	}

	public void commandAction(Command command, Displayable displayable)
	{
		if (command == exitCommand)
			notifyDestroyed();
		else if (command == aboutCommand)
			display.setCurrent(aboutForm);
		else if (command == addTagCommand)
		{
			tagFiles[currentFile].getTag();
			// A fresh frame editor each time; its OK is handled by the FrameEditorForm branch
			// below.
			Displayable addTagForm = new FrameEditorForm(display);
			addTagForm.addCommand(okCommand);
			addTagForm.addCommand(backCommand);
			addTagForm.setCommandListener(this);
			display.setCurrent(addTagForm);
		}
		else if (command == saveAllCommand)
		{
			display.setCurrent(saveForm);
		}
		else if (command == openCommand)
		{
			// Created once and reused afterwards, receiving this object as its callback target.
			if (fileBrowser == null)
				fileBrowser = new FileBrowser(this, 0, null, display, SUP_EXTS, ICONS);
			display.setCurrent(fileBrowser);
		}
		else if (command == removeId3v1Command)
		{
			// removeForm holds a single prompt at index 0; it is swapped rather than appended, so
			// the form never holds both prompts.
			if (removeForm.size() != 0)
			{
				if (!removeForm.get(0).equals(removeId3v1Item))
					removeForm.set(0, removeId3v1Item);
			}
			else
				removeForm.append(removeId3v1Item);
			display.setCurrent(removeForm);
		}
		else if (command == removeId3v2Command)
		{
			if (removeForm.size() != 0)
			{
				if (!removeForm.get(0).equals(removeId3v2Item))
					removeForm.set(0, removeId3v2Item);
			}
			else
				removeForm.append(removeId3v2Item);
			display.setCurrent(removeForm);
		}
		else if (command == reloadCommand) //reload the file
		{
			// Discards unsaved edits by rereading the file, then rebuilds the form.
			tagFiles[currentFile].reload();
			populateEditForm();
		}
		else if (command == okCommand) //confirm the current screen
		{
			if (displayable instanceof FrameEditorForm)
			{
				FrameEditorForm tagForm = (FrameEditorForm)displayable;
				Id3Frame tag;
				// A null result means the form was not fully filled; the alert then returns to the
				// same form, so the input is kept.
				if ((tag = tagForm.createFrame()) != null) //successfully created the tags
				{
					tagFiles[currentFile].getTag().addFrame(tag);
					populateEditForm();
				}
				else //something not filled up in the form
					display.setCurrent(tagErrorAlert, displayable);
			}
			else if (displayable instanceof FrameTextBox) //edit the tag
			{
				FrameTextBox tagBox = (FrameTextBox)displayable;
				Textual tag = tagBox.frame;
				//text frames only contains one item, so can just assume
				if (tag.getId().charAt(0) == 'T')
				{
					if (tag.getId().equals("TXXX")) //need to specify description
					{
						tagFiles[currentFile].getTag().removeFrame(tag.asFrame());
					}
					tagFiles[currentFile].getTag().addFrame(new TextFrame(tag.getId(), tagBox.getString()));
				}
				else if (tag.getId().equals("COMM"))
				{
					// The box title is the item label without its newline, that is the frame's
					// localized name, and it becomes the new frame's description; the language is
					// kept.
					tagFiles[currentFile].getTag().addFrame(
							new CommentFrame(tag.getLanguage(), tagBox.getTitle(), tagBox.getString()));
				}
				else if (tag.getId().equals("USLT"))
				{
					tagFiles[currentFile].getTag().addFrame(
							new LyricsFrame(tag.getLanguage(), tagBox.getTitle(), tagBox.getString()));
				}

				// IDs other than T-frames, COMM and USLT add nothing, but the form is still
				// rebuilt.
				populateEditForm();
			}
			else if (displayable == removeForm) //removing a tag
			{
				//since we can only remove one kind of tag at a time
				if (removeForm.get(0).equals(removeId3v2Item))
				{
					// The flag pair follows the prompt shown: (false, true) for the ID3v2 prompt,
					// (true, false) otherwise.
					waitAlert.setString(Messages.translate("Removing_ID3v2_tag"));
					display.setCurrent(waitAlert);
					tagFiles[currentFile].removeTags(false, true);
					// Dropping the command prevents a second removal of the same tag; the edit
					// form itself is not rebuilt here.
					editForm.removeCommand(removeId3v2Command);
				}
				else
				{
					waitAlert.setString(Messages.translate("Removing_ID3v1_tag"));
					display.setCurrent(waitAlert);
					tagFiles[currentFile].removeTags(true, false);
					editForm.removeCommand(removeId3v1Command);
				}
				display.setCurrent(editForm);
			}
			else if (displayable == saveForm) //save the tag
			{
				waitAlert.setString(Messages.translate("Writing_tags_to_current_file"));
				display.setCurrent(waitAlert);
				// Runs synchronously on this thread while the wait alert is set; the rebuilt form
				// then replaces it.
				tagFiles[currentFile].save();
				populateEditForm();
			}
		}
		else if (command == backCommand)
			display.setCurrent(editForm);
	}

	public void commandAction(Command command, Item item)
	{
		if (command == editTagCommand)
		{
			if (item instanceof FrameStringItem)
			{
				FrameStringItem tagItem = (FrameStringItem)item;
				// The title drops the trailing newline that addTagItems and addFrameItems appended
				// to the label.
				display.setCurrent(
						new FrameTextBox(
								tagItem.frame,
								tagItem.getLabel().substring(0, tagItem.getLabel().length()-1),
								tagItem.getText(),
								this));
			}
		}
		else if (command == deleteTagCommand)
		{
			if (item instanceof FrameStringItem)
			{
				FrameStringItem tagItem = (FrameStringItem)item;
				// Removes the frame from the tag and only its own item from the form, without a
				// rebuild, so the other items stay in place.
				tagFiles[currentFile].getTag().removeFrame(tagItem.frame);
				removeItem(tagItem);
			}
		}
	}

	private void removeItem(Item item)
	{
		// Finds the item by equals and deletes the first match; an item that is not in the form is
		// ignored.
		for (int i = 0; i < editForm.size(); i++)
		{
			if (editForm.get(i).equals(item))
			{
				editForm.delete(i);
				break;
			}
		}
	}

	public void consumeFilePath(String filePath)
	{
		// Wraps one path as a one-element pack and selects index 0 as the current file before
		// reading.
		String[] s = new String[1];
		s[0] = filePath;
		currentFile = 0;
		consumeFilePack(s);
	}

	public void consumeFolderPath(String folderPath)
	{
		// Choosing a folder loads nothing and just returns to the edit form.
		resume();
	}

	public void handleSecurityStop()
	{
		notifyDestroyed();
	}

	public static void cinitclone()
	{
		// The handlers compare commands by reference, so screens built before a clears and
		// cinitclone cycle still hold the old objects, which no longer match.
		okCommand = new Command(Messages.translate("OK"), Command.OK, 0);
		backCommand = new Command(Messages.translate("Back"), Command.BACK, 1);
		// ICONS is sized from SUP_EXTS, so SUP_EXTS must be set first; icon slots stay null until
		// startApp loads them.
		SUP_EXTS = new String[]{"mp3"};
		ICONS = new Image[SUP_EXTS.length];
		// This order sets the order of text items on the edit form.
		EDITABLE_TEXT_TAGS = new String[]{"TRCK", "TIT2", "TALB", "TDRL", "TPE1", "TPE2", "TPE4", "TCON", "TSSE", "TXXX", "TCOP"};
		UNEDITABLE_TEXT_TAGS = new String[]{"TDTG"};
	}

	/**
	 * Nulls the shared statics; until cinitclone runs again, code reading them gets null.
	 */
	public static void clears()
	{
		okCommand =null;
		backCommand =null;
		SUP_EXTS =null;
		ICONS =null;
		EDITABLE_TEXT_TAGS =null;
		UNEDITABLE_TEXT_TAGS =null;
	}

	public static String[] SUP_EXTS;
	public static Image[] ICONS;
	public static String[] EDITABLE_TEXT_TAGS;
	public static String[] UNEDITABLE_TEXT_TAGS;
}
