/*
 * Checks the suite menu that starts both apps: the two entries in it, pausing an app and resuming
 * it on the same screen, exiting an app and starting it again, the alert for an exception thrown
 * by a command, and leaving the suite. The emulator is shared by every test and starts only once
 * per JVM.
 */
package lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Name order runs suiteExitEndsTheSuite last, because it ends the suite that the other tests share
 * and Phone.start() does not start it again.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SuiteTest {

	@Before
	public void start() throws Exception {
		Phone.start();
	}

	@After
	public void reset() {
		Phone.reset();
	}

	@Test
	public void menuListsBothApps() {
		List menu = Phone.waitFor("Menu Utama");
		assertEquals(2, menu.size());
		assertEquals("MP3 Tools", menu.getString(0));
		assertEquals("Entagger Mobile", menu.getString(1));
	}

	@Test
	public void menuCommandPausesAndChoosingResumesOnTheSameScreen() {
		Phone.choose("Entagger Mobile");
		Phone.waitFor("Tag Editing");
		Phone.press("About");
		Displayable about = Phone.waitFor("About");
		Phone.press("Menu Utama");
		Phone.waitFor("Menu Utama");
		Phone.choose("Entagger Mobile");
		assertSame(about, Phone.waitFor("About"));
		Phone.press("Back");
		Phone.waitFor("Tag Editing");
	}

	@Test
	public void exitReturnsToTheMenuAndTheAppStartsAnew() {
		Phone.choose("MP3 Tools");
		List roots = Phone.waitFor("MP3 Tools");
		Phone.press("Keluar");
		Phone.waitFor("Menu Utama");
		Phone.choose("MP3 Tools");
		List again = Phone.waitFor("MP3 Tools");
		// A new list instance shows that the app was started anew, not resumed.
		assertNotSame(roots, again);
		Phone.choose("/c/");
		Phone.waitFor("/c/");
	}

	@Test
	public void errorInACommandShowsAnAlertAndTheAppGoesOn() {
		Phone.choose("MP3 Tools");
		Phone.waitFor("MP3 Tools");
		Phone.press("Pengturan");
		Form settings = Phone.waitFor("Pengturan");
		((TextField) settings.get(1)).setString("");
		Phone.press("Simpan");
		Alert error = Phone.waitFor("Error");
		assertTrue(error.getString(), error.getString().startsWith("java.lang.NumberFormatException"));
		Phone.press("OK");
		assertSame(settings, Phone.waitFor("Pengturan"));
	}

	@Test
	public void suiteExitEndsTheSuite() {
		Object menu = MIDletBridge.getCurrentMIDlet();
		Phone.press("Keluar");
		// The menu object is kept so that this can wait until the current MIDlet is no longer it.
		Phone.until(() -> MIDletBridge.getCurrentMIDlet() != menu);
	}
}
