package ice.htmlbrowser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

/**
 * One node of the document's box chain, in document order, with its position, size, colours,
 * link and selection state. Subclasses measure themselves in layout and draw themselves in paint
 * with the origin at the box. The alignment is the layout code VisDocument reads: 0 inline, 1-3
 * line alignment left, centre, right, 4-5 float left, right, 6-8 clear left, right, both, 9-10
 * indent, outdent, 11 list marker against the indent.
 */
abstract class Box {
	DocContainer doc;
	int width, height;
	int ox, oy;
	Color color;
	Color backColor;
	String link, linkTargetFrame;
	String anchor;
	// a line may break before this box; words that join the previous text clear it
	boolean breakBefore = true;
	boolean selected;
	private int alignment;
	private Box next;

	Box(DocContainer doc) {
		this.doc = doc;
	}

	Box getNext() { return next; }
	void setNext(Box box) { next = box; }

	Point location() { return new Point(ox, oy); }
	Dimension size() { return new Dimension(width, height); }
	void resize(int width, int height) {
		this.width = width;
		this.height = height;
	}
	void setPosition(int x, int y) {
		ox = x;
		oy = y;
	}

	void layout(int width, boolean startsLine) {}
	void paint(Graphics g) {}
	// distance from the top of the box to the text baseline
	int getBaseline() { return height; }

	void setAlignment(int alignment) { this.alignment = alignment; }
	int getAlignment() { return alignment; }
	void setWrap(boolean wrap) { breakBefore = wrap; }
	boolean getWrap() { return breakBefore; }

	boolean isSelected() { return selected; }
	void setSelected(boolean selected) { this.selected = selected; }

	Box findNamed(String name) {
		return name.equals(anchor) ? this : null;
	}
	void setAnchor(String anchor) { this.anchor = anchor; }

	void setLink(String link, String target) {
		this.link = link;
		linkTargetFrame = target;
	}
	String getLink() { return link; }
	String getLinkTargetFrame() { return linkTargetFrame; }
	// a link followed from a box posts nothing
	String getOutputString() { return null; }

	// x and y are relative to the box; the box itself answers, and the caller checks its link
	Box mouseClicked(int x, int y) { return this; }
	Box mouseMoved(int x, int y) { return this; }

	void setColor(Color color) { this.color = color; }
	void setBackground(Color color) { backColor = color; }
}
