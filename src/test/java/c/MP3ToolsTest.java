/*
 * Drives the MP3 Tools app end to end through the lib.Phone helpers. Each test starts the phone
 * and refills card folder m with a.mp3, b.mp3 and an empty sub folder. It then opens MP3 Tools
 * from the main menu and walks to /c/m/, pressing commands by their labels and waiting for screens
 * by their titles. Effects are checked on the host files afterwards, and reset runs after every
 * test.
 */
package c;

import static lib.Mp3.cat;
import static lib.Mp3.frame;
import static lib.Mp3.tag;
import static lib.Mp3.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.id3.Id3v2Tag;
import lib.Mp3;
import lib.Phone;

/** The MP3 tool's jobs, from the main menu, on files of the memory card. */
public class MP3ToolsTest {
	/** 120 frames of 128 and 64 kbps in turn, behind an ID3v2.3 tag and before an ID3v1 tag. */
	static final byte[] VBR = Mp3.audio(120, true);
	/**
	 * These v2 values differ from the ID3v1 values T1, A1 and B1 that A carries, so the tag editor
	 * test can tell which tag each field shows.
	 */
	static final byte[] TAG = tag(3, 0, frame(3, "TPE1", text(0, "A2")), frame(3, "TIT2", text(1, "T2")),
			frame(3, "TALB", text(3, "B2")));
	static final byte[] A = cat(TAG, VBR, Mp3.id3v1("T1", "A1", "B1"));
	/** 80 frames of 128 kbps, 16000 bytes a second. */
	static final byte[] B = Mp3.audio(80, false);
	/**
	 * Phone.card is the folder listed as /c/, and its sibling a is /a/, as the move and tone
	 * database tests use.
	 */
	File folder = new File(Phone.card, "m");
	File a = new File(folder, "a.mp3");
	File b = new File(folder, "b.mp3");

	@Before
	public void start() throws Exception {
		Phone.start();
		for (File old : folder.exists() ? folder.listFiles() : new File[0])
			old.delete();
		Mp3.write(a, A);
		Mp3.write(b, B);
		new File(folder, "sub").mkdir();
		// The roots list is titled MP3 Tools and shows /a/ and /c/.
		Phone.choose("MP3 Tools");
		Phone.waitFor("MP3 Tools");
		Phone.choose("/c/");
		Phone.waitFor("/c/");
		Phone.choose("m/");
		Phone.waitFor("/c/m/");
	}

	@After
	public void reset() {
		Phone.reset();
	}

	static void listed(String name, boolean shown) {
		List files = Phone.waitFor("/c/m/");
		// The list is polled rather than read once, so a job that completes a little later still
		// passes.
		Phone.until(() -> Phone.entries(files).contains(name) == shown);
	}

	static String field(Form form, int item) {
		return ((TextField) form.get(item)).getString();
	}

	static void option(String file, String option) {
		Phone.select(file);
		Phone.press("Pilihan");
		Phone.waitFor("Pilihan");
		Phone.choose(option);
	}

	/** Opens the file in the player, then asks for the cut form. */
	static Form cut(String file) {
		Phone.choose(file);
		// Choosing a file opens the player, a Canvas, whose Potong command gives the cut form.
		Phone.until(() -> Phone.current() instanceof Canvas);
		Phone.press("Potong");
		return Phone.waitFor("Mp3 Tools");
	}

	@Test
	public void browseIntoAFolderAndBackUpToTheRoots() {
		assertEquals(Arrays.asList("a.mp3", "b.mp3", "sub/"), Phone.entries(Phone.waitFor("/c/m/")));
		Phone.press("Kembali");
		assertEquals(Arrays.asList("m/"), Phone.entries(Phone.waitFor("/c/")));
		Phone.press("Kembali");
		assertEquals(Arrays.asList("/a/", "/c/"), Phone.entries(Phone.waitFor("MP3 Tools")));
	}

	@Test
	public void thePlayerMarksStartAndEndAndBackClosesIt() {
		Phone.choose("b.mp3");
		Phone.until(() -> Phone.current() instanceof Canvas);
		Phone.press("Kembali");
		Phone.waitFor("/c/m/");
		Phone.choose("b.mp3");
		Phone.until(() -> Phone.current() instanceof Canvas);
		// Key 1 marks the start and key 3 the end about 1.3 s later. The form shows them as 0 and
		// 1, with 128, b.mp3's kbps, in item 1.
		Phone.key(Canvas.KEY_NUM1);
		Phone.sleep(1300);
		Phone.key(Canvas.KEY_NUM3);
		Phone.sleep(200);
		Phone.press("Potong");
		Form form = Phone.waitFor("Mp3 Tools");
		assertEquals("128", field(form, 1));
		assertEquals("0", field(form, 2));
		assertEquals("1", field(form, 3));
		// Potong from the list, with no file playing, takes no marks from the file before
		Phone.press("Kembali");
		Phone.waitFor("/c/m/");
		Phone.press("Potong");
		assertEquals("0", field(Phone.waitFor("Mp3 Tools"), 3));
	}

	@Test
	public void aVbrCutTakesTheFramesOfItsSeconds() throws Exception {
		Form form = cut("a.mp3");
		((TextField) form.get(2)).setString("1");
		((TextField) form.get(3)).setString("2");
		Phone.press("Potong");
		listed("a_cut.mp3", true);
		// a frame lasts 1152 / 44100 s: frames 39 to 76 start in second 1
		int from = 0;
		int to = 0;
		// from sums frames 0 to 38: 20 of 417 bytes and 19 of 208, giving 12292. to sums frames 0
		// to 76: 39 and 38 of them, giving 24167. The cut file holds audio only, without either
		// tag.
		for (int i = 0; i < 77; i++) {
			int size = i % 2 == 0 ? 417 : 208;
			from += i < 39 ? size : 0;
			to += size;
		}
		assertArrayEquals(Mp3.slice(VBR, from, to), Mp3.read(new File(folder, "a_cut.mp3")));
	}

	@Test
	public void aCbrCutTakesTheBytesOfItsSeconds() throws Exception {
		Form form = cut("b.mp3");
		((ChoiceGroup) form.get(0)).setSelectedIndex(0, false);
		((TextField) form.get(2)).setString("1");
		((TextField) form.get(3)).setString("2");
		Phone.press("Potong");
		listed("b_cut.mp3", true);
		// With the first choice of item 0 cleared, the cut goes by bytes. At 16000 bytes a second,
		// seconds 1 to 2 are bytes 16000 to 32000 of B.
		assertArrayEquals(Mp3.slice(B, 16000, 32000), Mp3.read(new File(folder, "b_cut.mp3")));
	}

	@Test
	public void deleteAsksFirst() {
		option("b.mp3", "Hapus");
		Phone.until(() -> Phone.current() instanceof Alert);
		Phone.press("Batal");
		listed("b.mp3", true);
		assertTrue(b.exists());
		option("b.mp3", "Hapus");
		Phone.until(() -> Phone.current() instanceof Alert);
		Phone.press("Hapus");
		listed("b.mp3", false);
		assertFalse(b.exists());
	}

	@Test
	public void renameKeepsTheFolder() throws Exception {
		option("b.mp3", "Ganti Nama");
		Phone.<TextBox>waitFor("Nama").setString("c.mp3");
		Phone.press("OK");
		listed("c.mp3", true);
		assertArrayEquals(B, Mp3.read(new File(folder, "c.mp3")));
		assertFalse(b.exists());
	}

	@Test
	public void detailsOfTheFirstFrameAndTheSize() {
		option("a.mp3", "Rincian");
		Form form = Phone.waitFor("Mp3 Tools");
		// The size is whole kilobytes of all of A, tags included, by integer division.
		String[] shown = {"128 Kbps", "MPEG 1", "Layer III", "Stereo", A.length / 1024 + " Kb"};
		for (int i = 0; i < shown.length; i++)
			assertEquals(shown[i], ((StringItem) form.get(i)).getText());
	}

	@Test
	public void moveFailsWithAnAlertWhereTheFolderIsMissing() throws Exception {
		// With /a/mobile/audio gone, the move to /a/ fails with an alert and b.mp3 stays; the
		// folder is then made on /c/.
		new File(Phone.card, "../a/mobile/audio").delete();
		option("b.mp3", "Pindahkan ke /a/mobile/audio");
		Phone.until(() -> Phone.current() instanceof Alert);
		Phone.press("OK");
		assertTrue(b.exists());
		new File(Phone.card, "mobile/audio").mkdirs();
		Phone.waitFor("/c/m/");
		option("b.mp3", "Pindahkan ke /c/mobile/audio");
		listed("b.mp3", false);
		assertFalse(b.exists());
		Phone.press("Kembali");
		Phone.waitFor("/c/");
		Phone.choose("mobile/");
		Phone.waitFor("/c/mobile/");
		Phone.choose("audio/");
		Phone.waitFor("/c/mobile/audio/");
		// Moving the file into the folder it already sits in shows an alert and leaves its bytes
		// intact.
		option("b.mp3", "Pindahkan ke /c/mobile/audio");
		Phone.until(() -> Phone.current() instanceof Alert);
		assertArrayEquals(B, Mp3.read(new File(Phone.card, "mobile/audio/b.mp3")));
	}

	@Test
	public void theToneDatabasesAreDeleted() throws Exception {
		File audio = new File(Phone.card, "../a/mobile/audio");
		// Both one-byte databases must go, leaving the folder empty.
		Mp3.write(new File(audio, "MyToneDB.db"), new byte[1]);
		Mp3.write(new File(audio, "TempToneDB.db"), new byte[1]);
		option("a.mp3", "Hapus ''ToneDB.db'' dan ''TempToneDB.db''");
		Phone.waitFor("/c/m/");
		assertEquals(0, audio.list().length);
	}

	@Test
	public void editTagShowsBothTagsCopiesSavesAndClears() throws Exception {
		Phone.select("a.mp3");
		Phone.press("Edit Tag");
		Form form = Phone.waitFor("Mp3 Tools");
		// Items 1 to 3 show the ID3v1 artist, title and album, and items 5 to 7 the ID3v2 ones;
		// item 4 is not checked.
		String[] shown = {"A1", "T1", "B1", null, "A2", "T2", "B2"};
		for (int i = 0; i < shown.length; i++)
			if (shown[i] != null)
				assertEquals(shown[i], field(form, i + 1));
		((TextField) form.get(6)).setString("New title");
		// The edited v2 title and the v2 artist and album are copied into the v1 fields before
		// saving.
		Phone.press("ID3v2 ke ID3v1");
		Phone.press("Simpan");
		listed("a.mp3", true);
		byte[] file = Mp3.read(a);
		int size = Id3v2Tag.readSyncSafeInt(new java.io.ByteArrayInputStream(file, 6, 4));
		// The saved tag is parsed with the version byte found in the file.
		Id3v2Tag saved = new Id3v2Tag(file[3], false, false, false, Mp3.slice(file, 10, 10 + size), size, false);
		assertEquals("New title", saved.getTextFrame("TIT2").getDisplayText());
		assertEquals("A2", saved.getTextFrame("TPE1").getDisplayText());
		assertEquals("B2", saved.getTextFrame("TALB").getDisplayText());
		// The audio between the new tag and the last 128 bytes must be untouched.
		assertArrayEquals(VBR, Mp3.slice(file, 10 + size, file.length - 128));
		byte[] id3v1 = Mp3.id3v1("New title", "A2", "B2");
		assertArrayEquals(id3v1, Mp3.slice(file, file.length - 128, file.length));

		Phone.press("Edit Tag");
		Phone.waitFor("Mp3 Tools");
		Phone.press("Hapus Tag ID3v1");
		Phone.press("Hapus Tag ID3v2");
		Phone.press("Simpan");
		Phone.waitFor("/c/m/");
		// Removing both tags must leave exactly the audio; the length is polled before the bytes
		// are compared.
		Phone.until(() -> a.length() == VBR.length);
		assertArrayEquals(VBR, Mp3.read(a));
	}

	@Test
	public void settingsAreSavedAndReadAtTheNextStart() {
		Phone.press("Pengturan");
		Form form = Phone.waitFor("Pengturan");
		// Item 1 shows 100000 before any change.
		assertEquals("100000", field(form, 1));
		((ChoiceGroup) form.get(0)).setSelectedIndex(2, true);
		((TextField) form.get(1)).setString("5000");
		Phone.press("Simpan");
		Phone.waitFor("Mp3 Tools");
		Phone.press("OK");
		Phone.waitFor("/c/m/");
		// Keluar ends the app, and the menu clears its statics and rebuilds them on the restart,
		// so the values read afterwards must come from what was saved.
		Phone.press("Keluar");
		Phone.waitFor("Menu Utama");
		Phone.choose("MP3 Tools");
		Phone.waitFor("MP3 Tools");
		Phone.press("Pengturan");
		form = Phone.waitFor("Pengturan");
		assertEquals("5000", field(form, 1));
		assertEquals(2, ((ChoiceGroup) form.get(0)).getSelectedIndex());
	}

	@Test
	public void infoShowsTheVersionAndMemory() {
		Phone.press("Info");
		Form info = Phone.waitFor("Info");
		// The label keeps its trailing space, and item 3 is the memory figure in Kb.
		assertEquals("MP3 Tools v2.5.0 ", info.get(0).getLabel());
		assertTrue(((StringItem) info.get(3)).getText().endsWith(" Kb"));
		Phone.press("Kembali");
		Phone.waitFor("/c/m/");
	}

	@Test
	public void markedFilesAreListedRemovedAndCleared() {
		for (String file : new String[] {"a.mp3", "b.mp3", "a.mp3"}) {
			Phone.select(file);
			Phone.press("Tandai");
		}
		Phone.press("Lihat Tandai");
		List marked = Phone.waitFor("Lihat Tandai");
		// A file marked twice is listed twice, and here the list reads a, a, b though the files
		// were marked a, b, a.
		assertEquals(Arrays.asList("/c/m/a.mp3", "/c/m/a.mp3", "/c/m/b.mp3"), Phone.entries(marked));
		Phone.select("/c/m/b.mp3");
		Phone.press("Hapus dari Daftar");
		// Hapus dari Daftar drops only the selected entry, and Hapus Daftar then empties the list.
		assertEquals(Arrays.asList("/c/m/a.mp3", "/c/m/a.mp3"), Phone.entries(marked));
		Phone.press("Hapus Daftar");
		assertEquals(0, marked.size());
		Phone.press("Kembali");
		Phone.waitFor("/c/m/");
	}

	@Test
	public void mergeWritesTheMarkedFilesInOrder() throws Exception {
		for (String file : new String[] {"b.mp3", "a.mp3"}) {
			Phone.select(file);
			Phone.press("Tandai");
		}
		Phone.press("Lihat Tandai");
		Phone.waitFor("Lihat Tandai");
		Phone.press("Gabungkan");
		listed("Gabungan.mp3", true);
		// The merged file is each file's bytes whole, tags included, in marking order: B then A.
		assertArrayEquals(cat(B, A), Mp3.read(new File(folder, "Gabungan.mp3")));
		// a merge held up by a pipe that nothing writes yet: Kembali cancels it and shows the list
		File pipe = new File(folder, "p.mp3");
		// mkfifo needs a Unix host. The first Kembali and choosing m/ again relist the folder so
		// p.mp3 shows.
		new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor();
		Phone.press("Kembali");
		Phone.waitFor("/c/");
		Phone.choose("m/");
		Phone.waitFor("/c/m/");
		Phone.select("p.mp3");
		Phone.press("Tandai");
		Phone.press("Lihat Tandai");
		Phone.waitFor("Lihat Tandai");
		Phone.press("Gabungkan");
		Phone.waitFor("Mp3 Tools");
		Phone.press("Kembali");
		Phone.waitFor("/c/m/");
		// Opening and closing the pipe for writing releases whatever waits to read it, with an
		// immediate end of file.
		new java.io.FileOutputStream(pipe).close();
	}

	@Test
	public void exitReturnsToTheMenu() {
		// Keluar from the file list ends the app, and the main menu shows again.
		Phone.press("Keluar");
		Phone.waitFor("Menu Utama");
	}
}
