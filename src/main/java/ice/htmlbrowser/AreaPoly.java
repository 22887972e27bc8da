/*
 * Defines a polygon area whose vertices are hit-tested as plain pixels; w and h are not used, so
 * percentages do not apply here.
 */
package ice.htmlbrowser;

import java.awt.Polygon;

/**
 * A polygon built vertex by vertex.
 */
class AreaPoly extends AreaShape {
	private Polygon polygon = new Polygon();

	AreaPoly(String link, String target) {
		super(link, target);
	}

	void addVertex(int x, int y) {
		polygon.addPoint(x, y);
	}

	boolean isInside(int x, int y, int w, int h) {
		return polygon.contains(x, y);
	}
}
