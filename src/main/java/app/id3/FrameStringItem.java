/*
 * A StringItem that also keeps a public reference to the Id3Frame it displays.
 */
package app.id3;

import javax.microedition.lcdui.StringItem;

public final class FrameStringItem extends StringItem {

	public Id3Frame frame;

	public FrameStringItem(Id3Frame frame, String label, String contents, int appearanceMode) {
		super(label, contents, appearanceMode);
		this.frame = frame;
	}

}
