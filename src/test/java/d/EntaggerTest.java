/*
 * Drives the tag editor app through the emulated phone, on files written to the memory card before
 * each test, and checks what its screens show and what it writes to disk. Before each test,
 * start() rewrites the files and opens the app, and reset() ends the app afterwards, so every test
 * begins on the "Tag Editing" form with the same files. The helpers open(), items(), expect() and
 * item() turn the browser and the form into strings and items that the tests compare.
 */
package d;

import static lib.Mp3.cat;
import static lib.Mp3.frame;
import static lib.Mp3.tag;
import static lib.Mp3.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.id3.Id3v2Tag;
import lib.Mp3;
import lib.Phone;

/** The tag editor's jobs, from the main menu, on files of the memory card. */
public class EntaggerTest {
	/**
	 * Forty constant-rate frames of 417 bytes each, so 16680 bytes of audio sit between the ID3v2
	 * tag and the ID3v1 tag.
	 */
	static final byte[] AUDIO = Mp3.audio(40, false);
	static final byte[] ID3V1 = Mp3.id3v1("Old", "Band", "Record");
	/**
	 * An ID3v2.3 tag of five frames; SHOWN lists their display labels in this same frame order.
	 */
	static final byte[] TAG = tag(3, 0,
			frame(3, "TIT2", text(0, "Song")),
			frame(3, "TPE1", text(1, "Singer")),
			frame(3, "TXXX", text(0, "mood")),
			frame(3, "COMM", cat(new byte[] {0}, "eng".getBytes(), new byte[] {0}, "Nice".getBytes())),
			frame(3, "USLT", cat(new byte[] {0}, "eng".getBytes(), new byte[] {0}, "La la".getBytes())));
	/**
	 * This has the format that items() builds: the trimmed label, "=", the text and ";" for each
	 * item after the first.
	 */
	static final String SHOWN = "Title=Song;Lead performer(s)=Singer;Custom text frame=mood;Comment=Nice;Lyrics=La la;";
	File song = new File(Phone.card, "e/song.mp3");

	@Before
	public void start() throws Exception {
		// Phone.start() launches the emulator only on its first call, so the files below are
		// rewritten for every test and edits saved by an earlier test are undone.
		Phone.start();
		Mp3.write(song, cat(TAG, AUDIO, ID3V1));
		// ZZZZ is not a known frame id, so this file gives the "Unknown frame type" parse error.
		Mp3.write(new File(Phone.card, "e/bad.mp3"), cat(tag(3, 0, frame(3, "ZZZZ", new byte[4])), AUDIO));
		// open() expects only the two .mp3 files in e/, so this file checks that the browser
		// leaves it out.
		Mp3.write(new File(Phone.card, "e/notes.txt"), new byte[1]);
		Phone.choose("Entagger Mobile");
		Phone.waitFor("Tag Editing");
	}

	@After
	public void reset() {
		Phone.reset();
	}

	/**
	 * Index 0 holds the file name label, so only the items from index 1 on are compared.
	 */
	static String items(Form form) {
		StringBuilder s = new StringBuilder();
		for (int i = 1; i < form.size(); i++) {
			StringItem item = (StringItem) form.get(i);
			s.append(item.getLabel().trim()).append('=').append(item.getText()).append(';');
		}
		return s.toString();
	}

	static Form expect(String shown) {
		Form form = Phone.waitFor("Tag Editing");
		// The form fills in after the file is read, so this polls for up to 500 × 20 ms = 10 s
		// before the assertion reports the mismatch.
		for (int i = 0; i < 500 && !shown.equals(items(form)); i++)
			Phone.sleep(20);
		assertEquals(shown, items(form));
		return form;
	}

	static Item item(String label) {
		Form form = Phone.waitFor("Tag Editing");
		for (int i = 1; i < form.size(); i++)
			if (form.get(i).getLabel().trim().equals(label))
				return form.get(i);
		throw new AssertionError(label);
	}

	/** Opens the files from the browser, marking them first when they are several. */
	static void open(String... names) {
		Phone.press("Open");
		Phone.waitFor("Open file");
		Phone.choose("c/");
		Phone.choose("e/");
		javax.microedition.lcdui.List browser = (javax.microedition.lcdui.List) Phone.current();
		// The listing of e/ fills in after it is chosen, so this waits for the two entries.
		Phone.until(() -> browser.size() == 2);
		assertEquals("bad.mp3", browser.getString(0));
		// A single name is only chosen; several names are all marked first, and choosing the first
		// one then opens them all.
		for (int i = 0; names.length > 1 && i < names.length; i++) {
			Phone.select(names[i]);
			Phone.press("Mark");
		}
		Phone.choose(names[0]);
	}

	@Test
	public void startOpensTheFormAndOpenShowsTheTagInItsOrder() {
		open("song.mp3");
		Form form = expect(SHOWN);
		assertEquals("song.mp3", form.get(0).getLabel());
	}

	@Test
	public void theBrowserMakesAFolderGoesUpAndCancels() {
		Phone.press("Open");
		Phone.waitFor("Open file");
		Phone.choose("c/");
		Phone.press("New folder");
		// The test expects the folder "new", so the colon in the typed name does not reach the
		// folder name.
		Phone.<TextBox>waitFor("New folder").setString("new:");
		Phone.press("OK");
		javax.microedition.lcdui.List browser = Phone.waitFor("Open file");
		Phone.until(() -> Phone.entries(browser).equals(Arrays.asList("e/", "new/")));
		assertTrue(new File(Phone.card, "new").isDirectory());
		Phone.choose("e/");
		Phone.until(() -> browser.size() == 2);
		Phone.select("song.mp3");
		Phone.press("Mark");
		// A second Mark unmarks the entry, and its font goes back to the default.
		Phone.press("Mark");
		assertEquals(Font.getDefaultFont(), browser.getFont(1));
		// Up first returns to the listing of c/, then to the roots a/ and c/.
		Phone.press("Up");
		Phone.until(() -> Phone.entries(browser).equals(Arrays.asList("e/", "new/")));
		Phone.press("Up");
		Phone.until(() -> Phone.entries(browser).equals(Arrays.asList("a/", "c/")));
		Phone.press("Cancel");
		Phone.waitFor("Tag Editing");
	}

	@Test
	public void severalMarkedFilesAreReadAndAnUnreadableOneGivesAnError() {
		open("bad.mp3");
		Phone.waitFor("File parsing error");
		Phone.waitFor("Tag Editing");
		Phone.press("Open");
		Phone.waitFor("Open file");
		// The browser reopens in e/, so two Ups bring it back to the roots that open() starts
		// from.
		Phone.press("Up");
		Phone.press("Up");
		Phone.press("Cancel");
		Phone.waitFor("Tag Editing");
		// With both files marked, the bad one raises the alert while the song's tag is still shown
		// afterwards.
		open("song.mp3", "bad.mp3");
		Alert error = Phone.waitFor("File parsing error");
		assertEquals("FrameParseException: Unknown frame type", error.getString());
		Phone.waitFor("Tag Editing");
		expect(SHOWN);
	}

	@Test
	public void editingAnItemStoresItsText() {
		open("song.mp3");
		expect(SHOWN);
		for (String label : new String[] {"Title", "Custom text frame", "Comment"}) {
			Phone.press(item(label), "Edit tag");
			// The edit box takes the item's label as its title.
			TextBox box = Phone.waitFor(label);
			box.setString(box.getString() + "!");
			Phone.press("OK");
		}
		expect("Title=Song!;Lead performer(s)=Singer;Custom text frame=mood!;Comment=Nice!;Lyrics=La la;");
	}

	@Test
	public void deletingAnItemDropsItFromTheTag() {
		open("song.mp3");
		expect(SHOWN);
		Phone.press(item("Lyrics"), "Delete tag");
		expect("Title=Song;Lead performer(s)=Singer;Custom text frame=mood;Comment=Nice;");
		Phone.press("Save all");
		Phone.waitFor("Save changes");
		Phone.press("OK");
		Phone.waitFor("Tag Editing");
		// The tag was saved without the lyrics, so they stay gone after the reload.
		Phone.press("Reload file");
		assertTrue(items(Phone.waitFor("Tag Editing")).endsWith("Comment=Nice;"));
	}

	@Test
	public void addingFramesAndRefusingEmptyOnes() {
		open("song.mp3");
		expect(SHOWN);
		Phone.press("Add tag");
		Form editor = Phone.waitFor("New frame");
		// An empty frame is refused with an alert, and OK on the alert returns to the same editor.
		Phone.press("OK");
		Phone.waitFor("Tag creating error");
		Phone.press("OK");
		editor = Phone.waitFor("New frame");
		((TextField) editor.get(2)).setString("7");
		Phone.press("OK");
		// The new track number frame is shown before the frames that were already in the tag.
		expect("Track number=7;" + SHOWN);
		String[] types = {null, "Comment", "Lyrics"};
		for (int type = 1; type < 3; type++) {
			Phone.waitFor("Tag Editing");
			Phone.press("Add tag");
			editor = Phone.waitFor("New frame");
			((ChoiceGroup) editor.get(0)).setSelectedIndex(type, true);
			Phone.changed(editor, editor.get(0));
			((ChoiceGroup) editor.get(1)).setSelectedIndex(1, true);
			((TextField) editor.get(2)).setString(types[type] + " of mine");
			Phone.press("OK");
			// These frame types need their full text as well, so OK is refused until Edit text on
			// item 3 fills it in.
			Phone.waitFor("Tag creating error");
			Phone.press("OK");
			Phone.press(Phone.<Form>waitFor("New frame").get(3), "Edit text");
			Phone.<TextBox>waitFor("Full text").setString("Hello " + type);
			Phone.press("OK");
			Phone.waitFor("New frame");
			Phone.press("OK");
		}
		String shown = items(Phone.waitFor("Tag Editing"));
		assertTrue(shown, shown.startsWith("Track number=7;Title=Song;")
				&& shown.contains("Comment of mine=Hello 1;") && shown.contains("Lyrics of mine=Hello 2;"));
	}

	@Test
	public void saveAllWritesTheTagAsVersion24AndKeepsAudioAndId3v1() throws Exception {
		open("song.mp3");
		expect(SHOWN);
		Phone.press(item("Title"), "Edit tag");
		Phone.<TextBox>waitFor("Title").setString("Saved");
		Phone.press("OK");
		Phone.waitFor("Tag Editing");
		Phone.press("Save all");
		Phone.waitFor("Save changes");
		Phone.press("OK");
		Form form = Phone.waitFor("Tag Editing");
		// Saving adds a tagging date frame after the lead performer.
		assertTrue(items(form).startsWith("Title=Saved;Lead performer(s)=Singer;Tagging date=20"));
		byte[] file = Mp3.read(song);
		// The saved header is "ID3", version 4, revision 0 and no flags.
		assertArrayEquals(new byte[] {'I', 'D', '3', 4, 0, 0}, Mp3.slice(file, 0, 6));
		// The sync-safe size at bytes 6 to 9 excludes the 10-byte header, so the tag ends at byte
		// 10 + size and the audio and the ID3v1 tag must follow unchanged.
		int size = Id3v2Tag.readSyncSafeInt(new java.io.ByteArrayInputStream(file, 6, 4));
		assertArrayEquals(cat(AUDIO, ID3V1), Mp3.slice(file, 10 + size, file.length));
		Id3v2Tag saved = new Id3v2Tag((byte) 4, false, false, false, Mp3.slice(file, 10, 10 + size), size, false);
		assertEquals("Saved", saved.getTextFrame("TIT2").getDisplayText());
		assertEquals("Singer", saved.getTextFrame("TPE1").getDisplayText());
		// The date has a year starting with 20, a three-letter month, a two-digit day and the
		// time.
		assertTrue(saved.getTextFrame("TDTG").getDisplayText().matches("20\\d\\d-\\w{3}-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(form, Phone.current());
	}

	@Test
	public void removingId3v1ThenId3v2() throws Exception {
		open("song.mp3");
		expect(SHOWN);
		Phone.press("Remove ID3v1");
		Phone.waitFor("Remove all tags");
		Phone.press("OK");
		Phone.waitFor("Tag Editing");
		// Dropping the 128-byte ID3v1 tag leaves exactly the ID3v2 tag and the audio; the file is
		// polled because the removal may finish after the form returns.
		Phone.until(() -> song.length() == TAG.length + AUDIO.length);
		Phone.press("Remove ID3v2");
		Phone.waitFor("Remove all tags");
		Phone.press("OK");
		Phone.waitFor("Tag Editing");
		assertArrayEquals(AUDIO, Mp3.read(song));
	}

	@Test
	public void reloadDropsTheEdits() {
		open("song.mp3");
		expect(SHOWN);
		Phone.press(item("Title"), "Edit tag");
		Phone.<TextBox>waitFor("Title").setString("Gone");
		Phone.press("OK");
		// "Song" occurs only in the title of SHOWN, so only that item changes.
		expect(SHOWN.replace("Song", "Gone"));
		Phone.press("Reload file");
		expect(SHOWN);
	}

	@Test
	public void aboutThenBackThenExit() {
		Phone.press("About");
		Form about = Phone.waitFor("About");
		// The app's name and its version are joined with no space and end in a newline.
		assertEquals("Entagger Mobile2.5.0\n", about.get(0).getLabel());
		Phone.press("Back");
		Phone.waitFor("Tag Editing");
		Phone.press("Exit");
		// Exit returns to the suite's own menu.
		Phone.waitFor("Menu Utama");
	}
}
