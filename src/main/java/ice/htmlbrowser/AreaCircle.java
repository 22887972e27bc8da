package ice.htmlbrowser;

/**
 * A circle; a percentage radius is taken of the smaller side of the image.
 */
class AreaCircle extends AreaShape {
	private int cx, cy, r;

	AreaCircle(int cx, int cy, int r, String link, String target) {
		super(link, target);
		this.cx = cx;
		this.cy = cy;
		this.r = r;
	}

	boolean isInside(int x, int y, int w, int h) {
		int dx = x - scale(cx, w);
		int dy = y - scale(cy, h);
		int radius = scale(r, Math.min(w, h));
		return dx * dx + dy * dy <= radius * radius;
	}
}
