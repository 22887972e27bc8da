/*
 * Draws a horizontal rule: layout picks the width from the spec (positive pixels, negative
 * percent, zero takes all the available width) and computes the height once from font metrics, and
 * paint draws a filled or sunken bar centred vertically in that height.
 */
package ice.htmlbrowser;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

class BoxHorRule extends Box {
    private boolean filled;
    private int widthSpec;
    private int thickness;
    private int font_idx;

    BoxHorRule(DocContainer doc, int widthSpec, int thickness,
    boolean filled, int font_idx) {
	super(doc);
	this.font_idx = font_idx;
	this.filled = filled;
	this.widthSpec = widthSpec;
	this.thickness = thickness;
	// -1 marks the height as not yet computed; layout fills it in on its first call.
	height = -1;
    }

    void setColor(Color color) {
	// White is darkened twice and black is swapped for white before being stored.
	if (color.equals(Color.white)) {
	    color = color.darker().darker();
	}
	if (color.equals(Color.black)) color = Color.white;
	super.setColor(color);
    }

    void paint(Graphics g) {
	g.setColor(color);
	// Centres the bar, e.g. a height of 20 and a thickness of 2 give y = 9.
	int y = (height - thickness) / 2;
	if (filled) {
	    g.fillRect(0, y, width-1, thickness-1);
	} else {
	    g.draw3DRect(0, y, width-1, thickness-1, false);
	}
    }

    void layout(int maxWidth, boolean newLine) {
	int width = maxWidth;
	// negative width is a percentage of the available width
	if (widthSpec < 0) {
	    // For example, maxWidth 600 with a widthSpec of -50 gives 300.
	    width = -width * widthSpec / 100;
	} else if (widthSpec > 0) {
	    width = widthSpec;
	}

	int height;
	if (this.height < 0) {
	    doc.getFont(font_idx);
	    FontMetrics metrics = doc.getFontMetrics(font_idx);
	    height = metrics.getHeight() + 2;
	    // A 16-pixel font gives a height of 18, but a thickness of 20 exceeds 14, so the height
	    // becomes 24.
	    if (thickness > height - 4) {
		height = thickness + 4;
	    }
	    this.height = height;
	}

	resize(width, this.height);
    }
}
