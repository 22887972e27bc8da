/*
 * A first-in first-out queue built on Vector: items are added at the end and taken from index 0,
 * and dequeue and peek return null when empty.
 */
package ice.htmlbrowser;

import java.util.Vector;

// FIFO queue

class Queue extends Vector {

	synchronized Object enqueue(Object item) {
		addElement(item);
		return item;
	}
	
	synchronized Object dequeue() {
		if (size() == 0)
			return null;
		
		Object item = firstElement();
		removeElementAt(0);
		return item;
	}
	
	Object peek() {
		if (size() == 0)
			return null;
		
		return firstElement();
	}
	
	boolean empty() {
		if (size() != 0)
			return false;
		else
			return true;
	}	
}
