package ice.htmlbrowser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**An instance of <code>VisDocument</code>lays out a document
represented as a chain of Box objects and paints the document
into Graphics objects on demand.

*/
class VisDocument implements Runnable {
    /**Width of current layout.
    */
    private int width;
    /**Minimum document width of current layout.
    */
    private int minWidth;
    /**Number of boxes laid out.
    */
    private int boxCount;
    /**Minimum document width to be used in new layout.
    */
    private int pendingMinWidth;
    /**Width to be used in new layout.
    */
    private int pendingWidth;
    /**Root of document tree.
    */
    private Box rootBox;
    /**Pending doucment root to be laid out.
    */
    private Box pendingRoot;
    /**Control points every 100 pixels for quick lookup by y coordinate.
    */
    private Vector controlPoints = new Vector();
    /**Thread on which layout is performed.
    */
    private Thread thread;
    /**DocumentFrame which created this, null if no frame.
    */
    private DocumentFrame frame;
    /**Horizontal margin around text.
    */
    private int margin;
    /**Padding above and below text.
    */
    private int padding;
    /**Size of last layout.
    */
    private Dimension size;
    /**Full size of last layout.
    */
    private Dimension fullSize;
    /**Flag to request complete layout pass.
    */
    private boolean needsLayout = true;
    /**Layout to be performed by thread.
    */
    private boolean layoutPending = false;
    /**Thread should stop processing.
    */
    private boolean stopped = false;
    /**Box where search should begin.
    */
    private Box searchBox;
    /**Horizontal position where mouse dragging was begun.
    Negative means no dragging in progress.
    */
    private int pressX = -1;
    /**Vertical position where mouse dragging was begun.
    */
    private int pressY = -1;
    /**Box where selection begins.
    */
    private Box startBox;
    /**Box where selection ends.
    */
    private Box endBox;
    /**False while dragging should track into tables.
    */
    private boolean trackTables = true;
    /**Right end of queued text.
    */
    private int endX;
    /**Left end of queued text.
    */
    private int startX;
    /**Baseline of queued text.
    */
    private int textY;
    private boolean underline = false;
    private boolean overline = false;
    private boolean strike = false;
    /**Font of queued text.
    */
    private Font textFont;
    /**Color of queued text.
    */
    private Color textColor;
    /**Queued text.
    */
    private String pendingText;

VisDocument()
{
    frame = null;
    size = new Dimension(0, 0);
    fullSize = null;
}

VisDocument(DocumentFrame frame, int margin, int padding)
{
    this();
    this.margin = margin;
    this.padding = padding;
    this.frame = frame;
    thread = new Thread(this, "visdoc");
    thread.setPriority(Thread.NORM_PRIORITY);
    thread.start();
}

/**Signal thread to stop processing.
*/
void stop()
{
    if (thread != null) {
	stopped = true;
	
	// Also set so the run loop's inner wait exits and any running layout() or nextBox stops
	// waiting; both loops test layoutPending as well as stopped.
	layoutPending = true;
	synchronized (this) {
	    notify();
	}
	
	try {
	    // Waits for run() to return; calling stop from the "visdoc" thread itself would wait
	    // forever.
	    thread.join();
	
	} catch (Exception e) {
	    System.out.println(e);
	}

	thread = null;
    }
}

/**Do a layout of a document.

        box - Root of document to be laid out.        
	count - Count of boxes in the document.
        w - Width of the area where document is to be laid out.
        h - Minimum width of the laid out document.
*/
void doLayout(Box box, int count, int w, int h)
{
    if (count == 0) {
	/* Do nothing for empty document.
	*/

	if (frame != null) {
	    frame.updateLayout(false);
	}

    } else if (w == width && count == boxCount && needsLayout == false) {
	/* If the width and box count are unchanged, then do not relayout.
	*/

	if (frame != null) {
	    frame.updateLayout(false);
	}

    } else if (w == 0 && count == boxCount && fullSize != null &&
	       needsLayout == false) {
	/* Last layout specified no width constraint and created a
	   full size layout. Reuse that size now.
	*/
        width = w;
	// A copy, so later changes to size leave fullSize as it was.
	size = new Dimension(fullSize);

    } else {
	/* Lay out the new document.
	*/
        pendingRoot = box;
        pendingWidth = w;
	pendingMinWidth = h;
	// Without a frame or a running thread the layout runs at once on the calling thread.
	if (frame == null || thread == null) {
	    rootBox = box;
	    width = w;
	    minWidth = h;
	    layout();

	} else {						
	    /* Schedule asynchronous layout.
	    */
	    layoutPending = true;
	    // Called before the layout thread is woken.
	    frame.markRepaintNeeded();
	    synchronized (this) {
		notify();
	    }
	}
    }
}

/**Perform asynchronous layout.
*/
public void run()
{
    while (stopped == false) {
	/* Loop permanently.
	*/
        while (layoutPending == false && stopped == false) {
	    /* Wait until a layout is scheduled.
	    */
	    synchronized (this) {
		try {
		    if (layoutPending == false && stopped == false)
			wait();
		} catch (InterruptedException e) {
		}
	    }
	}    
	// Cleared before the pending values are copied, so a doLayout or stop call made from here on
	// sets it again and makes the layout loop quit early; the newest pending root, width and
	// minimum width then win.
	layoutPending = false;
	// Pending values are copied only here, just before a pass begins.
	rootBox = pendingRoot;
	width = pendingWidth;
	minWidth = pendingMinWidth;
	layout();
    }
}

/**Return next available box, waiting for it to be fetched if necessary.
*/
private Box nextBox(Box box)
{
    // May still return null after waking; callers treat null as the end of the chain.
    if (box.getNext() == null) {
	if (frame == null) {
	    /*If no frame, then no more boxes will ever arrive.
	    */
	    return null;
	}

	if (frame.isBusy() == true || layoutPending || stopped == true) {
	    /* No waiting if the frame reports completion or the
	       layout was interrupted.
	    */
	    return box.getNext();

	} else {
	    /* Wait for the next box to be fetched.
	    */
	    synchronized (this) {
		try {
		    // Tested again under the lock that setReady and addBox notify on, so a notify
		    // given since the test above is not lost.
		    if (box.getNext() == null && !frame.isBusy() && !layoutPending && !stopped)
			wait();
		} catch (InterruptedException e) {
		}
	    }
	    return box.getNext();
	}

    } else {
	return box.getNext();
    }
}

/**Layout a document.
*/
private void layout()
{
    int y = 0;
    int maxWidth = 0;
    int maxHeight = 0;
    int lineWidth;
    int breakWidth = 0;
    int lineHeight = 0;
    /* Alignment: 1 left, 2 center, 3 right.
    */
    int align = 1;
    int indent = 0;
    int topFloatWidth = 0;
    int bottomFloatWidth = 0;
    int topFloatHeight = 0;
    int bottomFloatHeight = 0;
    Dimension size;
    Box box;
    Box lineBox;
    Box breakBox;
    int ascent;
				
    /* Initialize broken line accounting.
    */
    breakBox = null;
    lineWidth = 0;
			
    /* Initialize control points.
    */
    controlPoints.removeAllElements();
        
    /* Initialize individual box accounting.
    */
    boxCount = 0;
    ascent = 0;
    lineBox = box = rootBox;

    /* Initialize document extent.
    */
    maxHeight = y = padding;
    // Starts at the h argument, the minimum document width, so the reported width is never below
    // it.
    maxWidth = minWidth;
    while (box != null && layoutPending == false && stopped == false) {
	/* Note start of broken line.
	*/
	if (lineBox != box &&
	    (box.getWrap() || 
	     breakBox == null && lineBox instanceof BoxLineBreak)) {
	    breakBox = box;
	    // Width of the line before breakBox; subtracting it when the line is placed leaves the
	    // width of the boxes carried to the next line.
	    breakWidth = lineWidth;
	}

	/* Restore margin at bottom of floats.
	*/
	if (y >= topFloatHeight) {
	    topFloatWidth = 0;
	}
	if (y >= bottomFloatHeight) {
	    bottomFloatWidth = 0;
	}
	
	/* Lay out at optimum width.
	*/
	int w = width - topFloatWidth - bottomFloatWidth - 
	        indent - 2 * margin;
	// When floats leave no room, y moves below the deeper float and the full width is used.
	if (w <= 0 && (bottomFloatHeight > y || topFloatHeight > y)) {
	    /* Clear float if there is no space.
	    */
	    y = 
		y < topFloatHeight ? topFloatHeight : y;
	    y = 
		y < bottomFloatHeight ? bottomFloatHeight : y;
	    topFloatWidth = 0;
	    bottomFloatWidth = 0; 
	    w = width - indent - 2 * margin;
	}
	box.layout(w, lineBox == box);
	size = box.size();
            

	int type = box.getAlignment();
	// A line is finished only when a break point exists, so a single box wider than w stays on its
	// line and overflows.
	if (lineWidth > 0 && breakBox != null &&
	    (box instanceof BoxLineBreak || lineWidth + size.width > w)) {
	    /* Place the boxes of the finished line according to the alignment.
	    */
	    int adjust = topFloatWidth + indent + margin;
	    // Example: w 500 and breakWidth 300 add 100 for center (align 2) or 200 for right (align
	    // 3); lines at least w wide are left aligned.
	    if (breakWidth < w) {
		if (align == 2) {
		    adjust += (w - breakWidth) / 2;
		} else if (align == 3) {
		    adjust += w - breakWidth;
		}
	    }
	    
	    for (; lineBox != breakBox && lineBox != null;
		 lineBox = lineBox.getNext()) {
		// Each box is placed at y + ascent offset by its own getBaseline() value, so all boxes on the line
		// share the line's ascent.
		lineBox.setPosition(adjust, y + ascent - lineBox.getBaseline());
		adjust = adjust + lineBox.size().width;
	    }
	       
	    /* Advance y to beginning of next line.
	    */
	    y += lineHeight;
	    if (y > maxHeight) {
		maxHeight = y;
	    }
	    lineWidth -= breakWidth;
	    ascent = 0;
	    lineHeight = 0;
	    lineBox = breakBox;
	    // The box that now starts the line is laid out again with true, the same flag boxes get
	    // when they begin a line.
	    breakBox.layout(w, true);
	    breakBox = null;

	    /* Restore margin at bottom of floats.
	    */
	    if (y >= topFloatHeight) {
		topFloatWidth = 0;
	    }
	    if (y >= bottomFloatHeight) {
		bottomFloatWidth = 0;
	    }
	
	    /* Lay out at optimum width.
	    */
	    w = width - topFloatWidth - bottomFloatWidth - 
		2 * margin - indent;
	    if (w <= 0 && (bottomFloatHeight > y || topFloatHeight > y)) {
		/* Clear float if there is no space.
		*/
		y = y < topFloatHeight ? topFloatHeight : y;
		y = y < bottomFloatHeight ? bottomFloatHeight : y;
		topFloatWidth = 0;
		bottomFloatWidth = 0;
		w = width - indent - 2 * margin;
	    }

	    // Refreshed because breakBox may be this box, and laying it out again can change its size.
	    size = box.size();
	}

	// A labeled "break placement" skips the line accounting below; a plain break in the switch
	// falls through into it.
	placement: {
	switch (type) {
	case 1:
	case 2:
	case 3:
	    /* Alignment change.
	    */
	    align = type;
	    break;

	case 4:
	    /* Float at left margin.
	    */
	    box.setPosition(topFloatWidth + margin, y);
	    // A left float is kept beside the text only if it fits the remaining width; otherwise it
	    // takes its own rows and y moves past it.
	    if (size.width < width - 2 * margin - topFloatWidth) {
		topFloatWidth += size.width;
		topFloatHeight = y + size.height;
		if (maxHeight < topFloatHeight) {
		    maxHeight = topFloatHeight;
		}
		
	    } else {
		if (maxWidth < size.width) {
		    maxWidth = size.width;
		}
		y += size.height;
		if (maxHeight < y) {
		    maxHeight = y;
		}
	    }
	    lineBox = nextBox(box);
	    breakBox = null;
	    addControlPoints(box, boxCount, y + size.height);
	    break placement;

	case 5:
	    /* Float at right margin.
	    */
	    if (size.width < width - 2 * margin) {
		box.setPosition(width - size.width - margin, y);
		bottomFloatWidth = size.width;
		bottomFloatHeight = y + size.height;
		if (maxHeight < bottomFloatHeight) {
		    maxHeight = bottomFloatHeight;
		}
		
	    } else {
		box.setPosition(margin, y);
		if (maxWidth < size.width) {
		    maxWidth = size.width;
		}
		y += size.height;
		if (maxHeight < y) {
		    maxHeight = y;
		}
	    }
	    lineBox = nextBox(box);
	    breakBox = null;
	    addControlPoints(box, boxCount, y + size.height);
	    break placement;

	case 6:
	    /* Clear left float.
	    */
	    if (topFloatHeight > y) {
		y = topFloatHeight;
	    }
	    break;

	case 7:
	    /* Clear right float.
	    */
	    if (bottomFloatHeight > y) {
		y = bottomFloatHeight;
	    }
	    break;

	case 8:
	    /* Clear both floats.
	    */
	    y = 
		y < topFloatHeight ? topFloatHeight : y;
	    y = 
		y < bottomFloatHeight ? bottomFloatHeight : y;
	    break;

	case 9:
	    /* Increase indent.
	    */
	    indent += 40;
	    box.layout(width - topFloatWidth - 
		bottomFloatWidth - indent - 2 * margin, 
		lineBox == box);
	    size = box.size();
	    break;
	    
	case 10:
	    /* Decrease indent.
	    */
	    indent -= 40;
	    box.layout(width - topFloatWidth - 
		bottomFloatWidth - indent - 2 * margin, 
		lineBox == box);
	    size = box.size();
	    break;

	case 11:
	    if (indent > 0) {
		/* Place right-aligned against the indent.
		*/
		int x = margin - size.width + topFloatWidth + indent;
		if (x < margin) {
		    x = margin;
		}
		box.setPosition(x, y);
		lineBox = nextBox(box);
		breakBox = null;
		addControlPoints(box, boxCount, y + size.height);
		break placement;
	    }
	}

	/* Adjust heights to alignment of first box on line.
	*/
	int extra = box.getBaseline() - ascent;
	if (extra > 0) {
	    /* Move down everything on the current line.
	    */
	    lineHeight += extra;
	    ascent += extra;
	    extra = 0;
	}

	/* Check bottom of current box to see if it is the deepest.
	*/
	int bottom = size.height - extra;
	if (bottom > lineHeight) {
	    lineHeight = bottom;
	}

	/* Update linewidth.
	*/
	lineWidth += size.width;
	// Line breaks do not widen the document.
	if (!(box instanceof BoxLineBreak)) {
	    int lineRight = lineWidth + topFloatWidth + indent + 2 * margin;
	    if (maxWidth < lineRight) {
		maxWidth = lineRight;
	    }
	}
	if (frame != null) {
	    // Layout runs on the "visdoc" thread, so painting and mouse handling go on meanwhile.
	    frame.updateScrollbars(maxWidth, y);
	    /* Give other threads a chance to draw and react to mouse
	    ** movements.
	    */
	    Thread.yield();
	}
	addControlPoints(box, boxCount, y + size.height);
	}
        box = nextBox(box);
	// boxCount counts only boxes this pass processed; paint and findBoxAt never go past it, so
	// boxes fetched later stay hidden until the next layout.
	boxCount++;
    }

    /* Align the boxes of the last line.
    */
    if (lineWidth > 0) {
	int w = width - topFloatWidth - bottomFloatWidth - 
	        indent - 2 * margin;
	int adjust = topFloatWidth + indent + margin;
	if (lineWidth < w) {
	    if (align == 2) {
		adjust += (w - lineWidth) / 2;
	    } else if (align == 3) {
		adjust += w - lineWidth;
	    }
	}
	
	// Stops at box, which is null when the chain ran out, or at the unprocessed box when the pass
	// was interrupted.
	for (Box lineItem = lineBox; lineItem != box; lineItem = lineItem.getNext()) {
	    lineItem.setPosition(adjust, y + ascent - lineItem.getBaseline());
	    adjust = adjust + lineItem.size().width;		
	}
	    
	/* Include the bottom of the last line.
	*/
	int bottom = y + lineHeight;
	if (bottom > maxHeight) {
	    maxHeight = bottom;
	}
    }
    // An interrupted pass keeps the old size and fullSize and leaves needsLayout set, so the next
    // doLayout cannot skip the layout.
    if (layoutPending == false && stopped == false) {
	/* Add bottom padding.
	*/
	maxHeight = maxHeight + padding;
	this.size = new Dimension(maxWidth, maxHeight);
	// Only width-0 layouts are cached, so doLayout can reuse the size when the width is again 0
	// and the box count is unchanged.
	if (width == 0) {
	    /* Save size for quick layout next time.
	    */
	    fullSize = new Dimension(this.size);
	}
	if (frame != null) {
	    frame.updateLayout(true);
	}
	needsLayout = false;
    }
}

/**Request a complete layout on the next call to doLayout.
*/
void invalidate()
{
    needsLayout = true;
}

/**Calculate desired size of a Box and its children assuming infinite width.

        box - First box of the chain.
	returns - Minimum size area that can contain box.
*/
Dimension preferredSize(Box box)
{
    int lineWidth = 0;
    int maxWidth = 0;
    int columnHeight = 0;
    int width;
    int indent = 0;
    Dimension size;
    int maxHeight = 0;
			
    while (box != null) {
	if (box.getAlignment() == 9) {
	    indent += 40;
	
	} else if (box.getAlignment() == 10) {
	    indent -= 40;
	}
	if (box instanceof BoxLineBreak) {
	    if (maxHeight < columnHeight + indent) {
		maxHeight = columnHeight + indent;
	    }
	    columnHeight = 0;
	    if (maxWidth < lineWidth + indent) {
		maxWidth = lineWidth + indent;
	    }
	    lineWidth = 0;

	} else {
	    if (box instanceof BoxTable) {
		/* Tables report their own preferred size.
		*/
	        size = ((BoxTable) box).calcSize();
		columnHeight += size.height;
		width = size.width;

	    } else {
		box.layout(0, columnHeight == 0);
		width = box.size().width;
		columnHeight += width;
	    }
	    if (box.getWrap()) {
		if (maxWidth < lineWidth + indent) {
		    maxWidth = lineWidth + indent;
		}
		lineWidth = width;

	    } else {
		lineWidth += width;
	    }
	}
	box = box.getNext();
    }
    if (lineWidth + indent > maxWidth) {
	maxWidth = lineWidth + indent;
    }
    if (columnHeight + indent > maxHeight) {
	maxHeight = columnHeight + indent;
    }
    return new Dimension(maxWidth, maxHeight);
}

/**Get the current size of the document, creating a copy for safety.

        returns - Width and height of the laid out documnet.
*/
synchronized Dimension getSize()
{
    return new Dimension(size);
}

/**Add any control points between starting y coordinate and ending y coordinate.
Control points are added every 100 pixels to 
allow for a speedy lookup based on y coordinate.
*/
private void addControlPoints(Box box, int index, int y)
{
    // Example: with no points and y 250, points are added for 0, 100 and 200, so point i names the
    // box being laid out when y first passed i * 100.
    int max = controlPoints.size() * 100;
    for (; y > max; max += 100) {
    	controlPoints.addElement(new VisControlPoint(box, index));
    }
}

/**Search for the box at which a search for a specified y coordinate
should begin, storing it in searchBox and returning its index.

	y - Y coordinate to be searched for.
	returns - Index of the box stored in searchBox.
*/
private int boxIndexAt(int y)
{
    Box box = rootBox;
    int i = 0;
    int count = 0;
    
    // Index of the control point for this 100-pixel band; y 250 gives point 2, and y beyond the
    // last point starts from the root.
    i = y / 100;

    /* Use control points to find corresponding box in constant time.
    */
    if (i >= 0 && i < controlPoints.size()) {
	VisControlPoint point = 
	    (VisControlPoint) controlPoints.elementAt(i);
	box = point.getBox();
	count = point.getIndex();
    }
		
    while (box != null && box.location().y + box.size().height <= i) {
	box = box.getNext();
	count++;
    }
    searchBox = box;
    return count;
}

/**Find the box at a specified location. 

        x - X value to match.
	y - Y value to match.
	deltay - Offset subtracted from y when looking up the starting box.
	first - If true, return only a box containing the location;
	        otherwise fall back to the nearest box. 
	returns - Box containing or nearest coordinate.
*/
private Box findBoxAt(int x, int y, int deltay, boolean first)
{
    Box box;
    Box lastBox = null;
    Box match = null;
    Point point;
    int startIndex;
    Dimension size;
    Box nearest = null;
    
		
    startIndex = boxIndexAt(y - deltay);
    box = searchBox;
    lastBox = box;
    boolean negativeX = false; 
		
    /* Search through boxes starting at the cursor y position.
    */
    while (box != null && startIndex < boxCount && match == null) {
	point = box.location();
	size = box.size();

	/* Stop at a second box with negative x position without
	   a box at or above the cursor y position in between.
	*/
	if (point.x < 0) {
	    if (negativeX) {
		break;
	    }
	    negativeX = true;
	}

	if (y >= point.y) {
	    if (y < point.y + size.height) {
		/* The cursor is within the vertical extent of this box.
		   Remember the last box starting left of the cursor.
		*/
		if (nearest == null || x > point.x) {
		    nearest = box;
		}

		/* Check if this box contains the cursor.
		*/
		if (x >= point.x && x < point.x + size.width) {
		    match = box;
		}
	    }
	    /* Remember the last box starting at or above the cursor.
	    */
	    lastBox = box;
	    negativeX = false;
	}
	box = box.getNext();
	startIndex++;	     	 
    }

    // With first false a drag still gets a box: the last box starting left of x on that row, else
    // the last box starting at or above y.
    if (match == null && first == false) {
	if (nearest != null) {
	    return nearest;
	}
	return lastBox;
    }
    
    return match;
}

/**Mouse pressed while over this box.


        box - the current box
*/
void startPress(Box box)
{
    Point point;
    point = box.location();

	/* Start just inside the box position.
	*/	
	pressX = point.x +1;
	pressY = point.y +1;
	endBox = box;
	startBox = box;
}

/**Mouse clicked at a location.

        x - X coordinate clicked.
	y - Y coordinate clicked.
	returns - Result of the clicked box, or null.
*/
Box mouseClicked(int x, int y)
{
    return mouseClicked(x, y, 0);
}
	
/**Mouse clicked at a location.

        x - X coordinate clicked.
	y - Y coordinate clicked.
	deltay - Offset subtracted from y when looking up the starting box.
	returns - Result of the clicked box, or null.
*/
Box mouseClicked(int x, int y, int deltay)
{
    Box match;
		
    
    /* Check if mouse was in dragging mode.
    */
    if(pressX >= 0){
	/* Accept as click only if the mouse moved less than 3 pixels.
      	*/
	if (Math.abs(pressX - x) >= 3 || Math.abs(pressY - y) >= 3) {
   	    /* Not a click, just a selection.
	    */
   	    pressX = -1;
	    return null;  
	} 
	/* No longer in dragging mode.
	*/
	pressX = -1;	
    }

    /* It is a click: get the box it intersects.
    */ 
    match = findBoxAt(x, y, deltay, true);
    if (match != null) {
	Point point = match.location();
	// The box receives coordinates relative to its own location.
	return match.mouseClicked(x - point.x, y - point.y);	 

    } else {
	return null;
    }
}


/**Mouse moved to a location.

        x - X coordinate moved to.
	y - Y coordinate moved to.
*/
Box mouseMoved(int x, int y)
{
    return mouseMoved(x, y, 0);
}

/**Mouse moved to a location.

        x - X coordinate moved to.
	y - Y coordinate moved to.
	deltay - Offset subtracted from y when looking up the starting box.
*/
Box mouseMoved(int x, int y, int deltay)
{
    Box match;
    
    /* Mouse has moved without a button: reset dragging mode.
    */
    pressX = -1;

    match = findBoxAt(x, y, deltay, true);

    if (match != null) {
	Point point = match.location();
	return match.mouseMoved(x - point.x, y - point.y);	 

    } else {
	return null;
    }
}
/**Mouse dragged, tracking the selection into tables.

x -X coordinate that the mouse is dragged to
y -Y coordinate that the mouse is dragged to
*/
void mouseDragged(int x, int y)
{
    // Restored after the call, so tracking into tables applies only to drags made through this
    // two-argument form.
    trackTables = false;
    mouseDragged(x, y, 0);
    trackTables = true;
}

/**Mouse dragged. Updates the selection.

x -X coordinate that the mouse is dragged to
y -Y coordinate that the mouse is dragged to
deltay - Offset subtracted from y when looking up the starting box.
*/
void mouseDragged(int x, int y, int deltay)
{
    int startY;
    int endY;
    int startX;
    int endX;
    int endType;
    int startType;
    Point location;
    Box p;
    Box s;
    Box q;
   
    // First drag event only records the start and clears the old selection ends; nothing is
    // selected yet.
    if (pressX < 0) {
        /* First dragging event: remember where it started.
        */
        pressX = x;
        pressY = y;
        endBox = null;
        startBox = null;
        return;
    }
    
    /* Ignore movements of less than 3 pixels in both directions.
    */
    if (Math.abs(pressX - x) < 3 && Math.abs(pressY - y) < 3) {
        return;	
    }

    startX = pressX;
    startY = pressY;
    endX = x;
    endY = y;
		
    /* Order the points so that the start is not below the end.
    */
    if (y < pressY) {
        startX = x;
        startY = y;
        endX = pressX;
        endY = pressY;
    }
    /* Find the boxes at both ends of the selection.
    */
    p = findBoxAt(startX, startY, deltay, false);
    q = findBoxAt(endX, endY, deltay, false);
    
    if (p == null) {
	return;
    }

    startType = p.getAlignment();
    endType = 0;
    if (q != null)
	 endType = q.getAlignment();

    /* No selection if either end box is a float.
    */
    if (startType == 4 || startType == 5
	|| endType == 4 || endType == 5) {
	return;        
    }

    /* Swap p and q if q comes before p in the chain.
    */
    if (q != null && p != null) {
        s = p;
        // Walks forward from p; if q is never reached, q comes earlier in the chain and the two
        // are swapped.
        while (s != null  && s != q) {
	    s = s.getNext();
        }
        if (s == null) {
	   s = q;
	   q = p;
	   p = s;
        }      	    
    }

    /* When starting in a table, forget an old start box that
       lies within the selection.
    */
    if (trackTables == false && p instanceof BoxTable) {
	s = p.getNext();
        while (s != null && (startBox != null || endBox != null)) {
	    if (s == startBox) {
	        startBox = null;            
	    }

	    location = s.location(); 
            // With no end box, selection stops at the first box below endY; with one, it stops
            // right after q.
            if ((q == null && location.y > endY) 
		|| (q != null && s == q.getNext())) {

		  /* Passed the last box of the selected portion.
		  */
		  s = null;
	    } else {
		  s = s.getNext();	 

	    }
	}   
    }

    /* Select the boxes from p to q.
    */
    s = p;    
    while (s != null) {
	 location = s.location();
         if ((q == null && location.y > endY)
	     || (q != null && s == q.getNext())) {

		/* Passed the last box of the selected portion.
		*/
		break;
	    }
		if ((trackTables == true) || (s instanceof BoxTable == false)) {
		      s.setSelected(true);		 

		} else {
		   /* Track the selection into the table.
		   */
                   BoxTable table = (BoxTable)s;
		   int childX = x - s.location().x;
		   int childY = y - s.location().y;
		
		   if (s.getAlignment() != 4 && 
		     s.getAlignment() != 5) {
	
			    if (s == p && s == q){
				/* Selection within a single table.
				*/
				   table.mouseDragged(childX, childY);

			    } else if (s == p) {
				   /* Table at the start of the selection.
				   */
					
				   if (startX == x && startY ==y) {
					/* The mouse is at the start of the selection.
					*/
					   if (startBox == null) {
			   			table.mouseMoved(-1,-1);

						table.selectEdge(true);
					} else if (startBox != s) {
			   		table.mouseMoved(-1,-1);
			   		table.selectEdge(true);
					table.selectEdge(false);
					}

					table.mouseDragged(childX, childY);
							
			      } else {
					table.selectEdge(true);
			      }

			   } else if (s == q) {
				   /* Table at the end of the selection.
				   */
					
				   if (endX == x && endY ==y) {
					/* The mouse is at the end of the selection.
					*/
					   if (endBox == null) {
			   		  table.mouseMoved(-1,-1);

					  table.selectEdge(false);
					} else if (endBox != s) {
			   		  table.mouseMoved(-1,-1);
			   		  table.selectEdge(false);
					  table.selectEdge(true);
					} 

					table.mouseDragged(childX, childY);

			      } else {
					table.selectEdge(false);
			      }

			    } else if (s == startBox) {
			        table.selectEdge(false);

			    } else if (s == endBox) {
			        table.selectEdge(true);

			    } else {
			        s.setSelected(true);
		    }

		}
		}

		// Ends already inside the new range are cleared so the deselect passes below leave those
		// boxes selected.
		if (s == startBox) {
		    startBox = null;
		}

		if (s == endBox) {
		    endBox = null;
		}
	    s = s.getNext();
	}

    /* Without an end box, the selection ends at the box where
       the loop stopped.
    */
    if (q == null && s != null) {
      q = s;
    }

    /* Deselect the part of the old selection before the new start.
    */        
    if (startBox != null) {
        s = startBox;
        
	// Deselects only when the old start lies before p in the chain.
	while (s != null && s != p) {
	    s = s.getNext();
	}
	
	if (s == p) {
	    s = startBox;
	  			
	    while (s != null && s != p) {
	        s.setSelected(false);
	 	s = s.getNext();
	    }
	}
    }		

    if(endBox != null && q != null && endBox != q) {
    /* Deselect the part of the old selection after the new end.
    */		
    	s = q;
    	
	while (s != null && s != endBox) {
	    s = s.getNext();
	}

    	if (s == endBox) {  
      		Box nextB;
      		nextB = q.getNext();		
      		// Deselects from just after q through the old endBox inclusive.
      		while (nextB != endBox.getNext()) {
	       		nextB.setSelected(false);
		   	nextB = nextB.getNext();
       		}
    	}
    }
    // Kept for the next drag event to compare against the new selection.
    startBox = p;
    endBox = q;
}
	
/**Paint the document area covered by the clip.

        graphics - Graphics object to be painted on.
	deltax - X offset of the visible area in the document.
	deltay - Y offset of the visible area in the document.
*/
void paint(Graphics graphics, int deltax, int deltay)
{
    Rectangle clip = graphics.getClipBounds();
    /* Add deltax to clip rather than subtracting from box position.
    */
    int left = clip.x + deltax;
    int right = left + clip.width;
    int top = clip.y + deltay;
    int bottom = top + clip.height;
    Box box;
    Point point;
    int startIndex;
    /* Without a frame the search starts at the unshifted clip.
    */
    if (frame == null) {
        startIndex = boxIndexAt(clip.y);
    
    } else {
        startIndex = boxIndexAt(top);
    }
    box = searchBox;

    /* Previous x position occurring within a given line.
    */
    int lastX = 0;
    boolean xWrapped = false;

    // Boxes paint in document coordinates; the translation is undone at the end.
    graphics.translate(-deltax, -deltay);
    while (box != null && startIndex < boxCount) {
	point = box.location();
	Dimension size = box.size();
	// A box left of the previous one marks a wrap to a new line; two wraps with no box above the
	// bottom in between end painting.
	if (lastX > point.x) {
	    if (xWrapped) {
		/* Stop at the second wrap back to the left without
		   a box above the bottom of the paint area in between.
		*/
		break;
	    }
	    xWrapped = true;
	}
	lastX = point.x;
	if (point.y < bottom) {
	    xWrapped = false;
	    if (point.x < right && point.x + box.size().width > left) {
		if (box instanceof BoxWord) {
		    /* Use special code to paint words to avoid
		       excessive overhead of creating graphics
		       objects for small amounts of text. 
		    */
		    ((BoxWord) box).paint(graphics, this);

		} else {
		    /* Create a graphics object with an origin at the
		       specified box. 
		    */
		    flushText(graphics);
		    // Each box gets its own graphics object with its origin at the box, disposed right
		    // after.
		    Graphics g = graphics.create();
		    g.translate(point.x, point.y);
	    	    box.paint(g);
		    g.dispose();
		}
	    }
	}
	box = box.getNext();
	startIndex++;
    }
    // Flushed before the translation is undone, since the queued coordinates are in document
    // space.
    flushText(graphics);
    graphics.translate(deltax, deltay);
}

/**Queue up text to be drawn.
    Only continuguous text can be drawn this way.
    
    graphics - Graphics object being drawn on.
    text - Text queued for drawing.
    font - Font in which text is drawn.
    color - Color in which text is drawn.
    x - X position of text.
    y - Y position of text.
    advance - Width of text.
    underline - Draw a line below the baseline.
    overline - Draw a line 4 pixels above the baseline.
    strike - Kept with the queued text; not drawn.
*/
void drawText(Graphics graphics, String text, Font font, Color color, int x, int y, int advance, boolean underline, boolean overline, boolean strike)
{
    // Text merges only when it starts exactly where the queue ends on the same baseline with the
    // same font, color and line flags; font and color are compared by reference.
    if (endX != x || textY != y || pendingText == null ||
	this.underline != underline ||
	this.overline != overline ||
	this.strike != strike ||
        textFont != font || textColor != color) {
	flushText(graphics);
	startX = x;
	endX = x + advance;
	textY = y;
	pendingText = text;
	textFont = font;
	textColor = color;
	this.underline = underline;
	this.overline = overline;
	this.strike = strike;

    } else {
	/* Append to the queued text so it is drawn with a
	   single drawString call.
	*/
	pendingText = pendingText + text;
	endX += advance;
    }
}

/**Flush the text queued up with <code>drawText</code>
*/
private void flushText(Graphics graphics)
{
    if (pendingText != null) {
	graphics.setFont(textFont);
	graphics.setColor(textColor);
	graphics.drawString(pendingText, startX, textY);
	if (underline) {
	    // Underline runs one pixel below the baseline across the merged width.
	    graphics.drawLine(startX, textY + 1, endX, textY + 1);
	    underline = false;
	}
	if (overline) {
	    graphics.drawLine(startX, textY - 4, endX, textY - 4);
	    overline = false;
	}
	pendingText = null;
    }
}
}
