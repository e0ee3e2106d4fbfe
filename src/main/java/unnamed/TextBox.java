package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A box of word-wrapped text. The part of a line between the marks
 * BODY_START and BODY_END is a message body: its emoticon keywords are shown
 * as the images of AppContext.emoticons.
 */
public final class TextBox extends Widget {
	/**
	 * isEmoticon reads characters counting down from 0xFFFD as image indexes, so 0xFFFD is image 0
	 * and 0xFFFC is image 1. These two marks sit above that range.
	 */
	public static final char BODY_START = '\uffff';
	public static final char BODY_END = '\ufffe';

	private Font font;

	/** The wrapped rows. */
	private Vector rows = new Vector();

	/** First row shown by paint. */
	private int top = 0;

	/** The box can be scrolled and tapped. */
	public boolean enabled = true;

	public TextBox(BaseCanvas canvas, int x, int y, int w, int h, String text, Font font) throws Exception {
		super(x, y, w, h, canvas);
		this.font = font;
		addLine(text);
	}

	/** Append a line of text, wrapped to the width, and scroll to its end. */
	public final synchronized void addLine(String text) throws Exception {
		// Only the first body in the text is converted. If the end mark is missing, the body runs
		// to the end of the text. Both marks are kept in the text.
		int start = text.indexOf(BODY_START);
		if (start != -1) {
			int end = text.indexOf(BODY_END, start);
			if (end == -1) {
				end = text.length();
			}
			text = text.substring(0, start + 1)
					+ AppContext.emoticons.replaceEmoticons(text.substring(start + 1, end))
					+ text.substring(end);
		}
		wrap(text);
		// Scrolls so the last row is at the bottom. For example, 12 rows with 5 visible gives top
		// 7.
		top = Math.max(0, rows.size() - visibleRows());
	}

	private void wrap(String text) {
		// 2 px of padding on each side.
		int maxWidth = width - 4;
		int spaceWidth = font.charWidth(' ');
		StringBuffer row = new StringBuffer();
		int rowWidth = 0;
		int i = 0;
		while (true) {
			// the next word runs up to a space, a line break or the end
			int end = i;
			while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n') {
				end++;
			}
			String word = text.substring(i, end);
			// A space goes only between words on the same row. Breaking the row drops it.
			if (row.length() > 0) {
				if (rowWidth + spaceWidth + textWidth(word) > maxWidth) {
					rows.addElement(row.toString());
					row.setLength(0);
					rowWidth = 0;
				} else {
					row.append(' ');
					rowWidth += spaceWidth;
				}
			}
			// a word wider than the box is cut
			for (int k = 0; k < word.length(); k++) {
				char c = word.charAt(k);
				int w = charWidth(c);
				// The row length test puts a character wider than the box on its own row instead
				// of adding empty rows without end.
				if (rowWidth + w > maxWidth && row.length() > 0) {
					rows.addElement(row.toString());
					row.setLength(0);
					rowWidth = 0;
				}
				row.append(c);
				rowWidth += w;
			}
			if (end >= text.length()) {
				break;
			}
			if (text.charAt(end) == '\n') {
				rows.addElement(row.toString());
				row.setLength(0);
				rowWidth = 0;
			}
			i = end + 1;
		}
		// The last row is always added, so empty text still gives one row.
		rows.addElement(row.toString());
	}

	private static boolean isEmoticon(char c) {
		int index = 0xFFFD - c;
		return index >= 0 && index < AppContext.emoticons.getImageCount();
	}

	private int charWidth(char c) {
		if (c == BODY_START || c == BODY_END) {
			return 0;
		}
		if (isEmoticon(c)) {
			// With null graphics and false, drawEmoticon only returns the width.
			return AppContext.emoticons.drawEmoticon(0xFFFD - c, null, 0, 0, false);
		}
		return font.charWidth(c);
	}

	private int textWidth(String s) {
		int w = 0;
		for (int i = 0; i < s.length(); i++) {
			w += charWidth(s.charAt(i));
		}
		return w;
	}

	private int visibleRows() {
		// At least one row, even when the box is shorter than the font.
		return Math.max(1, (height - 4) / font.getHeight());
	}

	public final synchronized int lineCount() {
		return rows.size();
	}

	/** Draw row i with its top at y. */
	public final synchronized void drawLine(Graphics g, int y, int i) {
		String row = (String) rows.elementAt(i);
		g.setFont(font);
		g.setColor(AppContext.textColor);
		int x = posX + 2;
		StringBuffer text = new StringBuffer();
		for (int k = 0; k < row.length(); k++) {
			char c = row.charAt(k);
			if (isEmoticon(c)) {
				g.drawString(text.toString(), x, y, Graphics.TOP | Graphics.LEFT);
				x += font.stringWidth(text.toString());
				text.setLength(0);
				x += AppContext.emoticons.drawEmoticon(0xFFFD - c, g, x,
						y + (font.getHeight() - AppContext.emoticons.maxHeight) / 2, true);
			} else if (c != BODY_START && c != BODY_END) {
				text.append(c);
			}
		}
		g.drawString(text.toString(), x, y, Graphics.TOP | Graphics.LEFT);
	}

	public final synchronized void paint(Graphics g) {
		g.setColor(AppContext.textColor);
		if (enabled) {
			g.drawRect(posX, posY, width - 1, height - 1);
		}
		saveClip(g);
		g.clipRect(posX, posY, width, height);
		int rowCount = Math.min(rows.size() - top, visibleRows());
		for (int i = 0; i < rowCount; i++) {
			drawLine(g, posY + 2 + i * font.getHeight(), top + i);
		}
		restoreClip(g);
	}

	public final synchronized void scrollUp() {
		if (enabled && top > 0) {
			top--;
		}
	}

	public final synchronized void scrollDown() {
		// Scrolling stops once the last row is at the bottom.
		if (enabled && top < rows.size() - visibleRows()) {
			top++;
		}
	}

	/** True when the box takes taps and x, y lies in it. */
	public final boolean isTapped(int x, int y) {
		return enabled && contains(x, y);
	}
}
