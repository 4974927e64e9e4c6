package scriptAPI.extAPI;

import engineBase.graphics.Font;

import java.util.Vector;

/**
 * Splits text on a delimiter and wraps it into lines that fit a width in the font that
 * ScriptGraphics hands over with setFont.
 */
public class TextWrapper {
	private static Font font;

	public static void setFont(Font f) {
		font = f;
	}

	/**
	 * Every piece between delimiters, empty ones included, so "a,b," gives "a", "b" and "".
	 */
	public static String[] splitText(String text, String delimiter) {
		return splitTextFiltered(text, delimiter, false);
	}

	/**
	 * Like splitText; with dropEmpty the empty pieces are left out.
	 */
	public static String[] splitTextFiltered(String text, String delimiter, boolean dropEmpty) {
		Vector pieces = new Vector();
		int start = 0;
		while (true) {
			int end = delimiter.length() == 0 ? -1 : text.indexOf(delimiter, start);
			String piece = end < 0 ? text.substring(start) : text.substring(start, end);
			if (!dropEmpty || piece.length() > 0) {
				pieces.addElement(piece);
			}
			if (end < 0) {
				break;
			}
			start = end + delimiter.length();
		}
		String[] result = new String[pieces.size()];
		pieces.copyInto(result);
		return result;
	}

	/**
	 * Cuts text into consecutive substrings (no character added or dropped) that each fit width;
	 * the first line has indent pixels less. A newline ends a line and stays at its end. Each line
	 * holds at least one character.
	 */
	public static String[] wrap(String text, int width, int indent) {
		Vector lines = new Vector();
		int start = 0;
		int used = indent;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int w = font == null ? 0 : font.getCharWidth(c);
			if (i > start && used + w > width) {
				lines.addElement(text.substring(start, i));
				start = i;
				used = 0;
			}
			used += w;
			if (c == '\n') {
				lines.addElement(text.substring(start, i + 1));
				start = i + 1;
				used = 0;
			}
		}
		if (start < text.length() || lines.isEmpty()) {
			lines.addElement(text.substring(start));
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
