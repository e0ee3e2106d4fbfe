/*
 * Edits a latitude or longitude as a fixed row of characters: a hemisphere letter, then the degree
 * digits, two minute digits and three thousandths of a minute. The constructor splits the value
 * into these characters and precomputes each one's x offset and kind. handleNavigation moves the
 * cursor, handleKey changes the character under it, paint draws from the stored offsets, and
 * getValue rebuilds the number. The cursor is -1 while the widget is not selected, and setSelected
 * puts it on the first character.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Shows a text-field where you can enter GPS-coordinates.
 * Format: hemisphere, degrees, minutes with three decimals.
 */
public final class CoordinateEditor extends Widget {
	/**
	 * charX is each character's x offset from the widget's left edge; charTypes is 0 for the N/S
	 * letter, 1 for the W/E letter and 2 for a digit, which picks the edit rule and the cursor box
	 * width.
	 */
	private int[]charX, charTypes;
	/**
	 * Index 0 holds the hemisphere letter, followed by the degree digits, two minute digits and
	 * three decimal digits, so the length is degreeDigits + 6.
	 */
	private char[]digits;
	private int cursor = -1;
	private final static Font font = Font.getDefaultFont();
	private int separatorX;
	
	/**
	 * 2 for latitude and 3 for longitude; every index into digits after the letter is offset by
	 * this count.
	 */
	private int degreeDigits;
	
	/**
	 * Creates coordinate editor.
	 * @param type 0 = latitude (North-South), 1 = longitude (West-East)
	 * @param value
	 * @throws Exception
	 */
	public CoordinateEditor(int type, double value) throws Exception {
		Assert.check(type == 0 || type == 1, "Internal error 200710221151");
		
		if (type == 0) {
			degreeDigits = 2;
			digits = new char[degreeDigits + 6];
			// Only the sign picks the letter; the digits below are built from the absolute value.
			digits[0] = value < 0 ? 'S' : 'N';
		} else {
			degreeDigits = 3;
			digits = new char[degreeDigits + 6];
			digits[0] = value < 0 ? 'W' : 'E';
		}
		
		value = Math.abs(value);
		int p1 = (int)Math.floor(value); // degrees
		int p2 = (int)Math.floor((value - p1) * 60); // minutes
		// Floor truncates each part, so for 60.5 the parts are p1 = 60, p2 = 30 and p3 = 0.
		int p3 = (int)Math.floor(((value - p1)*60 - p2) * 1000); // thousandths of a minute
		
		// The charAt calls below assume each padded string has at least the requested number of
		// characters.
		final String strP1 = AppContext.padNumber(p1, degreeDigits);
		final String strP2 = AppContext.padNumber(p2, 2);
		final String strP3 = AppContext.padNumber(p3, 3);
		
		charX = new int[degreeDigits + 6];
		charTypes = new int[degreeDigits + 6];
		charX[0] = 2;
		charTypes[0] = type;
		// The letter slot is as wide as the widest of N, S, E and W, so toggling the letter never
		// moves the digits.
		int currentX = charX[0] + maxCharWidth();
		
		// degree digits
		for (int i = 1; i <= degreeDigits; i++) {
			charX[i] = currentX;
			charTypes[i] = 2;
			currentX += font.charWidth('8');
			
			digits[i] = strP1.charAt(i-1);
		}
		
		// An 8-pixel gap follows the degrees, and the degree sign is drawn 2 pixels into it.
		separatorX = currentX + 2;
		currentX += 8;
		
		// minute digits
		for (int i = degreeDigits + 1; i <= degreeDigits + 2; i++) {
			charX[i] = currentX;
			charTypes[i] = 2;
			currentX += font.charWidth('8');
			
			digits[i] = strP2.charAt(i-(degreeDigits+1));
		}
		
		// The decimal point is not stored in digits; this only reserves its width for paint.
		currentX += font.charWidth('.');
		
		// decimal digits of the minutes
		for (int i = degreeDigits + 3; i <= degreeDigits + 5; i++) {
			charX[i] = currentX;
			charTypes[i] = 2;
			currentX += font.charWidth('8');
			
			digits[i] = strP3.charAt(i-(degreeDigits+3));
		}
		
		width = currentX + 2;
		height = font.getHeight() + 4;
	}
	
	/**
	 * Example: N,6,0,3,0,5,0,0 gives degrees 60, minutes 30 and fraction 500/1000 = 0.5, so the
	 * result is 60 + 30.5/60 ≈ 60.5083.
	 */
	public final double getValue() {
		double degrees = 0;
		for (int i = 0; i < degreeDigits; i++) {
			degrees = degrees * 10 + digits[i+1] - '0';
		}
		
		double minutes = 0;
		for (int i = 0; i < 2; i++) {
			minutes = minutes * 10 + digits[i+degreeDigits+1] - '0';
		}
		
		double minuteFraction = 0;
		for (int i = 0; i < 3; i++) {
			minuteFraction = minuteFraction * 10 + digits[i+degreeDigits+3] - '0';
		}
		minuteFraction = minuteFraction / 1000;
		
		double value = (minuteFraction + minutes) / 60 + degrees;
		
		if (digits[0] == 'S' || digits[0] == 'W') {
			value = -value;
		}
		return value;
	}
	
	private static int maxCharWidth() {
		int w = 0;
		final char[] chars = new char[]{'N', 'S', 'E', 'W'};
		for (int i = 0; i < chars.length; i++) {
			w = Math.max(w, font.charWidth(chars[i]));
		}
		return w;
	}
	
	private int charWidthAt(int charType) {
		if (charType == 0) {
			return maxCharWidth();
		} else {
			return font.charWidth('8');
		}
	}
	
	/**
	 * The cursor is clamped to the range 0 to length-1, so from -1 either LEFT or RIGHT lands on
	 * 0; other actions return false and are left to the caller.
	 */
	public final synchronized boolean handleNavigation(final int actionId) {
		boolean result = false;
		switch(actionId) {
			
			case Canvas.RIGHT:
				System.out.println("right");
				cursor++;
				if (cursor >= charX.length) cursor = charX.length-1;
				result = true;
				break;
			case Canvas.LEFT:
				System.out.println("left");
				cursor--;
				if (cursor < 0) cursor = 0;
				result = true;
				break;
				
		}
		return result;
	}
	
	public final void setSelected(boolean value) {
		if (value) {
			// The cursor goes to 0 only on the change from unselected, so selecting again keeps
			// its position.
			if (selected == 0) cursor = 0;
			selected = 1;
		} else {
			this.cursor = -1;
			selected = 0;
		}
	}
	
	/**
	 * On a letter, any accepted key toggles the hemisphere. On a digit, '*' adds one with 9
	 * wrapping to 0, '#' subtracts one with 0 wrapping to 9, and a digit key replaces the digit
	 * and advances the cursor.
	 */
	public final synchronized boolean handleKey(final int keyCode) {
		boolean result = false;
		if (keyCode >= '0' && keyCode <= '9' || keyCode == '#' || keyCode == '*') {
			switch (charTypes[cursor]) {
				case 0:
					digits[cursor] = digits[cursor] == 'N' ? 'S' : 'N';
					if (cursor < digits.length-1) cursor++;
					break;
				case 1:
					digits[cursor] = digits[cursor] == 'W' ? 'E' : 'W';
					if (cursor < digits.length-1) cursor++;
					break;
				case 2:
					if (keyCode == '*') {
						digits[cursor]++;
						if (digits[cursor] > '9') digits[cursor] = '0';
					} else
					if (keyCode == '#') {
						digits[cursor]--;
						if (digits[cursor] < '0') digits[cursor] = '9';
					} else {
						digits[cursor] = (char) keyCode;
						
						
						if (cursor < digits.length-1) cursor++;
					}
					break;
					
				default: break;
			}
			result = true;
		}
		return result;
	}
	
	public final synchronized void paint(Graphics g) {
		final int bg = AppContext.defaultColor;
		final int fg = AppContext.textColor;
		final int fgCurrent = AppContext.textColor;
		g.setColor(bg);
		g.fillRect(posX, posY, width, height);
		
		final int translatedY = posY;
		
		g.setColor(fg);
		if (selected == 1)
			g.drawRect(posX, translatedY, width-1, height-1);
        
		// The cursor cell is drawn inverted: a box in the text colour with the character in the
		// background colour.
		for (int i = 0; i < charX.length; i++) {
			// check if character is cursor
			g.setColor(fgCurrent);
			if (i == cursor) {
				g.fillRect(posX + charX[i], 2 + translatedY, charWidthAt(charTypes[cursor]), font.getHeight());
				g.setColor(bg);
			}
			g.drawChar(digits[i], posX + charX[i], 2 + translatedY, Graphics.LEFT | Graphics.TOP);
		}
        
		g.setColor(fgCurrent);
		// The degree sign and decimal point sit outside digits, so the cursor never stops on them.
		AppContext.drawDegreeSign(g, posX + separatorX, 2 + translatedY);
		// This x is the end of the last minute digit, which is the gap reserved in the
		// constructor.
		g.drawChar('.', posX + charX[degreeDigits + 2] + charWidthAt(2), 2 + translatedY, Graphics.LEFT | Graphics.TOP);
	}
}
