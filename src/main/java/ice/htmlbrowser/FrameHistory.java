/*
 * Holds one saved node of a frame tree. A frameset entry keeps its grid arrays and child count,
 * and a frame entry keeps its scroll position. FrameInfo.saveHistory writes these in pre-order and
 * restoreHistory reads them back in that order.
 */
package ice.htmlbrowser;

import java.awt.Point;

class FrameHistory {
	boolean isFrameset;
	String name;
	String url;
	Point scrollPosition;
	/**
	 * Stored as given, with no copy; only frameset entries set these.
	 */
	int[] colValues,rowValues,colTypes,rowTypes;
	int childCount;

	FrameHistory(String url, String name,
	             int[] colValues, int[] colTypes,
	             int[] rowValues, int[] rowTypes, int childCount) {
		this.url = url;
		this.name = name;
		this.colValues = colValues;
		this.colTypes = colTypes;
		this.rowValues = rowValues;
		this.rowTypes = rowTypes;
		this.childCount = childCount;
		isFrameset = true;
	}
	FrameHistory(String url, String name, Point pt) {
		this.url = url;
		this.name = name;
		scrollPosition = pt;
		childCount = 0;
		isFrameset = false;
	}
	/**
	 * For example, a frame named main gives "frame main " followed by its URL.
	 */
	public String toString() {
		String result;
		if (isFrameset) {
			result = "frameset "+name+" "+childCount+" "+url;
		} else {
			result = "frame "+name+" "+url;
		}
		return result;
	}
}
