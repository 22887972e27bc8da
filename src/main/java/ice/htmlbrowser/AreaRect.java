/*
 * Tests whether a point lies in the rectangle, counting all four edges as inside, after negative
 * corners are scaled: x1 = -50 on a 200-pixel width becomes 100.
 */
package ice.htmlbrowser;

/**
 * A rectangle given by two opposite corners.
 */
class AreaRect extends AreaShape {
	private int x1, y1, x2, y2;

	AreaRect(int x1, int y1, int x2, int y2, String link, String target) {
		super(link, target);
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	boolean isInside(int x, int y, int w, int h) {
		return x >= scale(x1, w) && x <= scale(x2, w) && y >= scale(y1, h) && y <= scale(y2, h);
	}
}
