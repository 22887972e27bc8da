/*
 * An immutable set of text formatting values: a font index, a color, and underline and strike
 * flags.
 */
package ice.htmlbrowser;

import java.awt.Color;

// The parser uses this to control the format of text while parsing.

final class TextControl {

	private int font_idx;
	private Color color;
	private boolean underline;
	private boolean strike;
	
	TextControl(int font_idx, Color color, boolean underline, boolean strike) {
		this.font_idx = font_idx;
		this.color = color;
		this.underline = underline;
		this.strike = strike;
	}
	
	/**
	 * Copies the color and both flags from tc but takes a new font index, so only the font differs
	 * from tc.
	 */
	TextControl(TextControl tc, int font_idx) {
		this.font_idx = font_idx;
		this.color = tc.color;
		this.underline = tc.underline;
		this.strike = tc.strike;
	}
	
	int getFont() {
		return font_idx;
	}

	Color getColor() {
		return color;
	}
	
	boolean isUnderline() {
		return underline;
	}
	
	boolean isStrike() {
		return strike;
	}
}
