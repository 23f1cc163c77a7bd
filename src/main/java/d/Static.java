/*
 * Keeps a registry of class ids and maps each id to that class's static re-initialiser and
 * clearer. The frame classes and the MIDlet shown call regClass from their static blocks, so ids
 * gather in the shared Vector in class-load order. That Vector is handed to the Stack superclass,
 * and cinitclones and clears dispatch on an id with a switch.
 */
package d;

import java.util.Vector;

import app.id3.FolderNameBox;
import app.id3.FrameEditorForm;
import app.id3.Id3Frame;
import app.id3.Id3v2Tag;
import app.id3.Messages;
import app.id3.TextFrame;
import lib.Stack;

public final class Static extends Stack
{
	/**
	 * Created when Static is initialised, which the first regClass call triggers, so it exists
	 * before any id is added.
	 */
	private static Vector static_array=new Vector();
	
	public Static()
	{
		super(static_array);
	}
	
	public static void regClass(int id)
	{
		static_array.addElement(new Integer(id));
	}
	
	public final void cinitclones(int id)
	{
		// Ids without a case, such as 3 and 7, do nothing here and in clears.
		switch(id)
		{
			case	0:Entagger.cinitclone();break;
			case	1:PictureFrame.cinitclone();break;
			case	2:CommentFrame.cinitclone();break;
			case	4:LyricsFrame.cinitclone();break;
			case	5:Id3v2Tag.initStatics();break;
			case	6:TextFrame.initStatics();break;
			case	8:FileBrowser.cinitclone();break;
			case	9:FolderNameBox.cinitclone();break;
			case	10:FrameEditorForm.cinitclone();break;
			case	11:Id3Frame.cinitclone();break;
			case	12:Messages.cinitclone();break;
		}
	}
	
	public final void clears(int id)
	{
		switch(id)
		{
			case	0:Entagger.clears();break;
			case	1:PictureFrame.clears();break;
			case	2:CommentFrame.clears();break;
			case	4:LyricsFrame.clears();break;
			case	5:Id3v2Tag.clearStatics();break;
			case	6:TextFrame.clearStatics();break;
			case	8:FileBrowser.clears();break;
			case	9:FolderNameBox.clears();break;
			case	10:FrameEditorForm.clears();break;
			case	11:Id3Frame.clears();break;
			case	12:Messages.clears();break;
		}
	}
}
