package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Font;

/**
 * Enumerates the lines of a text, each no wider than width in the given font. Lines are broken
 * at spaces; a word wider than width is broken where it must be.
 */
public final class TextWrapper implements Enumeration {

	private Font font;
	private String text;
	private int width;
	private int position;

	public TextWrapper(Font font, String text, int width) {
		this.font = font;
		this.text = text;
		this.width = width;
		this.position = 0;
	}

	public final boolean hasMoreElements() {
		return position < text.length();
	}

	public final Object nextElement() {
		int start = position;
		int end = start;
		int lastSpace = -1;
		while (end < text.length() && text.charAt(end) != '\n') {
			// Stops before the first character that would overflow: for "hello world again" at the
			// width of "hello world", at the space before "again".
			if (font.substringWidth(text, start, end - start + 1) > width) {
				break;
			}
			if (text.charAt(end) == ' ') {
				lastSpace = end;
			}
			end++;
		}
		// Backs up to a space only when the width stopped it inside a word.
		if (end < text.length() && text.charAt(end) != '\n' && text.charAt(end) != ' '
				&& lastSpace >= 0) {
			// break at the last space that fits; the space itself is dropped
			end = lastSpace;
		} else if (end == start && end < text.length() && text.charAt(end) != '\n') {
			// not even one character fits: take it anyway so the text always advances
			end++;
		}
		position = end;
		// Only one separator is skipped: a second space starts the next line.
		if (position < text.length()
				&& (text.charAt(position) == ' ' || text.charAt(position) == '\n')) {
			position++;
		}
		return text.substring(start, end);
	}
}
