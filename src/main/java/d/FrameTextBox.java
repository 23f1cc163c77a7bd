package d;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.TextField;

import app.id3.Id3Frame;
import app.id3.Textual;
import lib.TextBox;

/**
 * The box that edits the text of one item of the edit form, titled with the item's label.
 */
public final class FrameTextBox extends TextBox
{
	public Textual frame;

	public FrameTextBox(Id3Frame frame, String title, String text, CommandListener l)
	{
		super(title, text, 3000, TextField.ANY);
		this.frame = (Textual)frame;
		addCommand(Entagger.okCommand);
		addCommand(Entagger.backCommand);
		setCommandListener(l);
	}
}
