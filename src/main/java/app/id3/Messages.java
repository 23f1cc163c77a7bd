/*
 * Looks up translated UI strings by key. The first translate call loads a UTF-8 properties
 * resource chosen from the device locale into a shared table, and format then substitutes {n}
 * placeholders. A missing bundle, missing key or unresolved placeholder shows as "???". Loading is
 * retried on every call until a bundle is found.
 */
package app.id3;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import d.Static;

public final class Messages {

	private static Hashtable messages;

	static {
		Static.regClass(12);
		cinitclone();
	}

	private static boolean loadLocale() {
		return loadBundle(System.getProperty("microedition.locale"));
	}

	/**
	 * Tries the full locale, then its first two characters, then the default bundle: "en-US" looks
	 * for /messages_en_US.properties, then /messages_en.properties, then /messages.properties.
	 */
	private static boolean loadBundle(String locale) {
		System.out.println("Locale: " + locale);
		InputStream in = null;
		Class cls = Runtime.getRuntime().getClass();
		String bundleName = "/messages.properties";
		try {
			if (locale != null && locale.length() > 1) {
				int extPosition = bundleName.lastIndexOf('.');
				String baseName = bundleName.substring(0, extPosition);
				String extension = bundleName.substring(extPosition);
				String loc = locale.replace('-', '_');
				in = cls.getResourceAsStream(baseName + '_' + loc + extension);
				if (in == null) {
					in = cls.getResourceAsStream(baseName + '_' + loc.substring(0, 2) + extension);
				}
			}
			if (in == null) {
				in = cls.getResourceAsStream(bundleName);
			}
			if (in == null) {
				System.out.println("Error when initializing localization support, reason: No messages found");
				return false;
			}

			// The table is assigned before parsing, so if parsing fails part way, the entries read
			// so far remain and later calls do not reload.
			messages = new Hashtable();
			loadProperties(in);
			return true;
		}
		catch (Exception e) {
			System.out.println("Error when initializing localization support, reason: " + e.getMessage());
			return false;
		}
		finally {
			try {
				if (in != null) in.close();
			}
			catch (IOException e) {
			}
		}
	}

	public static final String translate(String key) {
		return format(key, null);
	}

	/**
	 * Copies the text outside braces and replaces each outermost {...} with formatArgument of its
	 * contents; nested braces belong to the outer pair. translate passes no args, so "Hello {0}!"
	 * becomes "Hello ???!". An unclosed brace turns the rest of the pattern into one argument.
	 */
	private static String format(String key, Object[] args) {
		if (messages == null) {
			if (!loadLocale()) return "???";
		}
		StringBuffer result = new StringBuffer();
		String pattern = (String) messages.get(key);
		if (pattern == null) return "???";
		int bracketCount = 0, lastOpeningBracketPosition = -1, copyStartPosition = 0;
		for (int i = 0; i < pattern.length(); i++) {
			if (pattern.charAt(i) == '{') {
				bracketCount++;
				if (bracketCount == 1) {
					lastOpeningBracketPosition = i;

					result.append(pattern.substring(copyStartPosition, i));
					copyStartPosition = i;
				}
			}
			if (pattern.charAt(i) == '}') {
				if (bracketCount == 1) {
					result.append(formatArgument(
					                  pattern.substring(lastOpeningBracketPosition+1, i),
					                  args
					              ));
					lastOpeningBracketPosition = -1;
					copyStartPosition = i + 1;
				}
				bracketCount--;
			}
		}
		if (bracketCount > 0) {
			result.append(formatArgument(
			                  pattern.substring(lastOpeningBracketPosition+1),
			                  args
			              ));
		}
		else {
			result.append(pattern.substring(copyStartPosition));
		}
		return result.toString();
	}

	/**
	 * Follows the java.util.Properties line format. Blank lines and lines starting with '#' or '!'
	 * are skipped. A line ending in an odd number of backslashes is joined with the next line,
	 * minus that line's leading whitespace. The key ends at the first unescaped '=', ':' or
	 * whitespace.
	 */
	private static synchronized void loadProperties(InputStream inputStream) throws IOException {
		InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
		String s;
		while ((s = readLine(reader)) != null) {
			if (s.length() <= 0) continue;
			int len = s.length();
			int keyStart = 0;
			while (keyStart < len && "\t\r\n\f ".indexOf(s.charAt(keyStart)) != -1) keyStart++;
			if (keyStart == len) continue;
			char firstChar = s.charAt(keyStart);
			if (firstChar == '#' || firstChar == '!') continue;
			while (continuesLine(s)) {
				String nextLine = readLine(reader);
				if (nextLine == null) nextLine = "";
				String loppedLine = s.substring(0, len - 1);
				int startIndex = 0;
				while (startIndex < nextLine.length() && "\t\r\n\f ".indexOf(nextLine.charAt(startIndex)) != -1) {
					startIndex++;
				}
				nextLine = nextLine.substring(startIndex, nextLine.length());
				s = new String(loppedLine + nextLine);
				len = s.length();
			}
			int separatorIndex = keyStart;
			while (separatorIndex < len) {
				char currentChar = s.charAt(separatorIndex);
				if (currentChar == '\\') {
					separatorIndex++;
				}
				else if ("=: \t\r\n\f".indexOf(currentChar) != -1) {
					break;
				}
				separatorIndex++;
			}
			// Skips whitespace, at most one '=' or ':', then whitespace again, so "key = value"
			// and "key value" both give "value".
			int valueIndex = separatorIndex;
			while (valueIndex < len && "\t\r\n\f ".indexOf(s.charAt(valueIndex)) != -1) valueIndex++;
			if (valueIndex < len && "=:".indexOf(s.charAt(valueIndex)) != -1) valueIndex++;
			while (valueIndex < len && "\t\r\n\f ".indexOf(s.charAt(valueIndex)) != -1) valueIndex++;
			String key = s.substring(keyStart, separatorIndex);
			String value = separatorIndex < len ? s.substring(valueIndex, len) : "";
			key = unescape(key);
			value = unescape(value);
			messages.put(key, value);
		}
	}

	/**
	 * Treats '\r' and '\n' each as a line end and returns the text before it; returns null only at
	 * the end of the stream with nothing read.
	 */
	private static String readLine(InputStreamReader in) throws IOException {
		StringBuffer s = new StringBuffer("");
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\r' || c == '\n') return s.toString();
			s.append((char) c);
		}
		if (s.length() > 0) return s.toString();
		return null;
	}

	/**
	 * An even count means the backslashes escape each other: a line ending in one backslash
	 * continues, while one ending in two does not.
	 */
	private static boolean continuesLine(String line) {
		int backslashes = 0;
		int i = line.length() - 1;
		while (i >= 0 && line.charAt(i--) == '\\') backslashes++;
		if (backslashes % 2 == 1) return true;
		return false;
	}

	private static String unescape(String str) {
		int len = str.length();
		StringBuffer out = new StringBuffer(len);
		int x = 0;
		while (x < len) {
			char aChar = str.charAt(x++);
			if (aChar == '\\') {
				aChar = str.charAt(x++);
				if (aChar == 'u') {
					int value = 0;
					for (int i = 0; i < 4; i++) {
						aChar = str.charAt(x++);
						switch (aChar) {
						case '0':
						case '1':
						case '2':
						case '3':
						case '4':
						case '5':
						case '6':
						case '7':
						case '8':
						case '9':
							value = (value << 4) + aChar - '0';
							break;
						case 'a':
						case 'b':
						case 'c':
						case 'd':
						case 'e':
						case 'f':
							value = (value << 4) + 10 + aChar - 'a';
							break;
						case 'A':
						case 'B':
						case 'C':
						case 'D':
						case 'E':
						case 'F':
							value = (value << 4) + 10 + aChar - 'A';
							break;
						default:
							return "???";
						}
					}
					out.append((char) value);
				}
				else {
					if (aChar == 't') aChar = '\t';
					else if (aChar == 'r') aChar = '\r';
					else if (aChar == 'n') aChar = '\n';
					else if (aChar == 'f') aChar = '\f';
					out.append(aChar);
				}
			}
			else {
				out.append(aChar);
			}
		}
		return out.toString();
	}

	/**
	 * Returns the argument at the parsed index as a string, or "???" when the text is not a
	 * number, the index is out of range, or args or that entry is null.
	 */
	private static String formatArgument(String patternPart, Object[] args) {
		try {
			int index = Integer.parseInt(patternPart);

			if (args != null && index >= 0 && index < args.length && args[index] != null) {
				return args[index].toString();
			}
			return "???";

		}
		catch (NumberFormatException nfe) {
			return "???";
		}
	}

	public static void cinitclone() {}

	public static void clears() {
		messages = null;
	}

}
