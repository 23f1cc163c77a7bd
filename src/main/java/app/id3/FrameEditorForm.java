/*
 * Builds a new ID3 frame from user input. The frame type popup picks text, comment or lyrics, and
 * itemStateChanged swaps the form's items to match. Long comment or lyrics text is edited on a
 * separate TextBox, reached through the Edit command on fullTextItem; its OK copies the text back
 * before returning to the form. When the user is done, createFrame reads the visible fields and
 * returns the matching frame, or null when the main text is empty.
 */
package app.id3;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import d.CommentFrame;
import d.Entagger;
import d.LyricsFrame;
import d.Static;
import lib.Display;
import lib.Form;
import lib.TextBox;

public final class FrameEditorForm extends Form implements CommandListener, ItemCommandListener, ItemStateListener {

	private Display display;
	private static String[] frameTypes;
	private static String[] languages;

	private Command editCommand = new Command(Messages.translate("Edit_text"), Command.SCREEN, 5);
	private TextBox fullTextBox = new TextBox(Messages.translate("Full_text"), null, 3000, TextField.ANY);

	/**
	 * frameTypes and languages are static, so cinitclone must have filled them since any clears
	 * call before a form is built.
	 */
	private ChoiceGroup frameTypeChoice = new ChoiceGroup(Messages.translate("Frame_type"), Choice.POPUP, frameTypes, null);
	private ChoiceGroup contentChoice = new ChoiceGroup(Messages.translate("Content"), Choice.POPUP);
	private TextField frameTextField = new TextField(Messages.translate("Frame_text") + "\n", null, 100, TextField.ANY);
	private ChoiceGroup languageChoice = new ChoiceGroup(Messages.translate("Language"), Choice.POPUP, languages, null);
	private TextField descriptionField = new TextField(Messages.translate("Text_description") + "\n", null, 3000, TextField.ANY);
	private StringItem fullTextItem = new StringItem(Messages.translate("Full_text") + "\n", "");

	static {
		Static.regClass(10);
		cinitclone();
	}

	public FrameEditorForm(Display display) {
		super(Messages.translate("New_frame"));
		this.display = display;

		setItemStateListener(this);
		append(frameTypeChoice);
		
		String id;
		// Entries follow TextFrame.frameIds order; createFrame maps the shown name back with
		// frameIdForLocalizedName.
		for (int i = 0; i < TextFrame.frameIds.length; i++) {
			id = TextFrame.frameIds[i];
			contentChoice.append(TextFrame.localizedNameForId(id), null);
		}
		
		append(contentChoice);
		append(frameTextField);

		fullTextItem.addCommand(editCommand);
		fullTextItem.setItemCommandListener(this);
		fullTextBox.addCommand(Entagger.okCommand);
		fullTextBox.addCommand(Entagger.backCommand);
		fullTextBox.setCommandListener(this);
	}

	public void commandAction(Command command, Item item) {
		if (item == fullTextItem && command == editCommand) {
			fullTextBox.setString(fullTextItem.getText());
			display.setCurrent(fullTextBox);
		}
	}

	/**
	 * Each type change rebuilds the form from scratch and empties the field it adds, so text typed
	 * for one frame type is not carried to another. Index 0 shows the text-frame fields; indexes 1
	 * and 2 share the comment and lyrics fields.
	 */
	public void itemStateChanged(Item item) {
		if (item == frameTypeChoice) {
			if (frameTypeChoice.getSelectedIndex() == 0) {
				deleteAll();
				append(frameTypeChoice);
				append(contentChoice);
				frameTextField.setString("");
				append(frameTextField);
			}
			else {
				deleteAll();
				append(frameTypeChoice);
				append(languageChoice);
				descriptionField.setString("");
				append(descriptionField);
				fullTextItem.setText("");
				append(fullTextItem);
			}
		}
	}

	/**
	 * Both OK and Back return to this form; only OK replaces fullTextItem's text with the box
	 * contents.
	 */
	public void commandAction(Command command, Displayable d) {
		if (d == fullTextBox) {
			if (command == Entagger.okCommand) {
				String gotText = fullTextBox.getString();
				fullTextItem.setText(gotText);
			}
			display.setCurrent(this);
		}
	}

	/**
	 * For index 0, the shown content name is mapped back to a frame ID; indexes 1 and 2 take the
	 * language code, such as "eng", plus the description and the full text. A comment with empty
	 * full text returns null even if a description was entered.
	 */
	public Id3Frame createFrame() {
		if (frameTypeChoice.getSelectedIndex() == 0) {
			if (frameTextField.getString().equals("")) {
				return null;
			}
			else {
				return new TextFrame(
				    TextFrame.frameIdForLocalizedName(
				        contentChoice.getString(contentChoice.getSelectedIndex())
				    ),
				    frameTextField.getString()
				);
			}
		}
		else if (frameTypeChoice.getSelectedIndex() == 1) {
			if (fullTextItem.getText().equals("")) {
				return null;
			}
			else {
				return new CommentFrame(
				    languageChoice.getString(languageChoice.getSelectedIndex()),
				    descriptionField.getString(),
				    fullTextItem.getText()
				);
			}
		}
		else {
			if (fullTextItem.getText().equals("")) {
				return null;
			}
			else {
				return new LyricsFrame(
				    languageChoice.getString(languageChoice.getSelectedIndex()),
				    descriptionField.getString(),
				    fullTextItem.getText()
				);
			}
		}
	}

	public static void cinitclone() {
		frameTypes = new String[] {
			Messages.translate("Text_frame"), Messages.translate("Comment"), Messages.translate("Lyrics")
		};
		languages = new String[] {
			"eng", "rus"
		};
	}

	public static void clears() {
		frameTypes = null;
		languages = null;
	}

}
