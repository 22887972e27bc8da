package ice.htmlbrowser;

/**
 * An active area of a client-side image map, with its link and target frame. A negative
 * coordinate is a percentage of the image's width or height.
 */
abstract class AreaShape {
	private String link;
	private String target;

	AreaShape(String link, String target) {
		this.link = link;
		this.target = target;
	}

	String getLink() { return link; }
	// the target frame of the link
	String getTarget() { return target; }

	/** x and y are relative to an image of w x h pixels. */
	abstract boolean isInside(int x, int y, int w, int h);

	static int scale(int coord, int size) {
		return coord < 0 ? -coord * size / 100 : coord;
	}
}
