package ice.htmlbrowser;

// pairs a box with an index
class VisControlPoint {

	private Box box;
	private int index;	
	
	/**
	 * Both values are fixed here, since there are no setters.
	 */
	VisControlPoint(Box box, int index) {
		this.box = box;
		this.index = index;
	}
	
	Box getBox() {
		return box;
	}
	
	int getIndex() {
		return index;
	}
}
