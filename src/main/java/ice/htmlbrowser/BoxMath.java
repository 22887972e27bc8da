package ice.htmlbrowser;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * The text of a MATH element, laid out and drawn as one word.
 */
class BoxMath extends Box {
	private int font_idx;
	private String text;
	private int ascent;
	private boolean leadingSpace;

	BoxMath(DocContainer doc, int font_idx, String text) {
		super(doc);
		this.font_idx = font_idx;
		this.text = text;
	}

	// Given the page background, like a rule: white gives dark gray and black gives white.
	void setColor(Color color) {
		if (color.equals(Color.white)) color = color.darker().darker();
		if (color.equals(Color.black)) color = Color.white;
		super.setColor(color);
	}

	// Like a word, the formula has a space before it unless it starts a line or may not break there.
	void layout(int width, boolean startsLine) {
		leadingSpace = !startsLine && breakBefore;
		FontMetrics metrics = doc.getFontMetrics(font_idx);
		ascent = metrics.getHeight() - metrics.getDescent();
		resize(metrics.stringWidth(leadingSpace ? " " + text : text), metrics.getHeight() + 2);
	}

	int getBaseline() { return ascent; }

	void paint(Graphics g) {
		g.setColor(color);
		g.setFont(doc.getFont(font_idx));
		g.drawString(leadingSpace ? " " + text : text, 0, ascent);
	}
}
