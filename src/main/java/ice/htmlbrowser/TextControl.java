package ice.htmlbrowser;

import java.awt.Color;

// The parser uses this to control the format of text while parsing.

final class TextControl {

	/**
	 * Fields are set only in the constructors, so an instance never changes.
	 */
	private int font_idx;
	private Color color;
	private boolean flag1;
	private boolean flag2;
	
	TextControl(int font_idx, Color color, boolean flag1, boolean flag2) {
		this.font_idx = font_idx;
		this.color = color;
		this.flag1 = flag1;
		this.flag2 = flag2;
	}
	
	/**
	 * Copies colour and both flags from tc and replaces only the font index.
	 */
	TextControl(TextControl tc, int font_idx) {
		this.font_idx = font_idx;
		this.color = tc.color;
		this.flag1 = tc.flag1;
		this.flag2 = tc.flag2;
	}
	
	int getFont() {
		return font_idx;
	}

	Color getColor() {
		return color;
	}
	
	boolean isUnderline() {
		return flag1;
	}
	
	boolean isStrike() {
		return flag2;
	}
}
