package lib;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The suite started from its JAD in MicroEmulator, headless, once a test JVM; its memory card
 * has the roots a and c. Commands are pressed as the soft keys press them.
 */
public final class Phone {
	public static final File home = new File("target/phone").getAbsoluteFile();
	public static final File card = new File(home, ".microemulator/filesystem/c");
	private static DisplayAccess display;

	public static synchronized void start() throws IOException {
		if (display != null)
			return;
		if (home.exists())
			Files.walk(home.toPath()).sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
		assertTrue(card.mkdirs() && new File(card, "../a").mkdirs());
		System.setProperty("user.home", home.getPath());
		Headless.main(new String[] {"--impl", "org.microemu.cldc.file.FileSystem", System.getProperty("suite.jad")});
		until(() -> MIDletBridge.getCurrentMIDlet() != null);
		display = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
		waitFor("Menu Utama");
	}

	public static void until(BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); sleep(20))
			if (System.currentTimeMillis() > end)
				fail("timed out on " + (display == null ? null : title(current())));
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static Displayable current() {
		return display.getCurrent();
	}

	private static String title(Displayable d) {
		return d == null ? null : d.getTitle();
	}

	/** Waits until the screen titled so is shown, and gives it. */
	public static <T extends Displayable> T waitFor(String title) {
		until(() -> title.equals(title(current())));
		@SuppressWarnings("unchecked")
		T shown = (T) current();
		return shown;
	}

	/** Presses the command so labelled on the shown screen. */
	public static void press(String label) {
		Displayable d = current();
		for (Object c : (Vector<?>) call(d, Displayable.class, "getCommands"))
			if (((Command) c).getLabel().equals(label)) {
				display.commandAction((Command) c, d);
				return;
			}
		fail("no command " + label + " on " + title(d));
	}

	/** The list's entries, sorted. */
	public static java.util.List<String> entries(List list) {
		String[] entries = new String[list.size()];
		for (int i = 0; i < entries.length; i++)
			entries[i] = list.getString(i);
		java.util.Arrays.sort(entries);
		return java.util.Arrays.asList(entries);
	}

	/** Selects the entry of the shown list. */
	public static List select(String entry) {
		List list = (List) current();
		for (int i = 0; i < list.size(); i++)
			if (list.getString(i).equals(entry)) {
				list.setSelectedIndex(i, true);
				return list;
			}
		throw new AssertionError("no entry " + entry + " in " + list.getTitle());
	}

	/** Selects the entry of the shown list and presses the select key. */
	public static void choose(String entry) {
		List list = select(entry);
		display.commandAction((Command) get(list, List.class, "selCommand"), list);
	}

	/** Presses the command so labelled on an item of a form. */
	public static void press(Item item, String label) {
		Vector<?> commands = (Vector<?>) get(item, Item.class, "commands");
		Command c = (Command) get(item, Item.class, "defaultCommand");
		for (Object o : commands)
			if (((Command) o).getLabel().equals(label))
				c = (Command) o;
		assertTrue(c.getLabel().equals(label));
		((ItemCommandListener) get(item, Item.class, "commandListener")).commandAction(c, item);
	}

	/** The form is told that the user changed the item. */
	public static void changed(Form form, Item item) {
		call(form, Form.class, "fireItemStateListener", item);
	}

	public static void key(int code) {
		display.keyPressed(code);
	}

	/** Ends the app left running, if any, so that the next test starts it anew from the menu. */
	public static void reset() {
		Object menu = MIDletBridge.getCurrentMIDlet();
		if (!menu.getClass().getName().equals("lib.Menu"))
			return;
		Object[] apps = (Object[]) get(menu, menu.getClass(), "apps");
		for (Object app : apps)
			if (app != null)
				call(app, app.getClass().getSuperclass(), "notifyDestroyed");
		waitFor("Menu Utama");
	}

	private static Object get(Object o, Class<?> c, String field) {
		try {
			Field f = c.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static Object call(Object o, Class<?> c, String method, Object... args) {
		try {
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals(method) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					return m.invoke(o, args);
				}
			throw new NoSuchMethodException(method);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
