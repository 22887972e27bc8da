/*
 * Models one node of a frame tree. A node is either a frameset, whose child FrameInfo nodes fill a
 * grid, or a leaf that owns a DocumentFrame added to the parent Document. Loads go through
 * htmlAppend and setCurrentLocation: a frameset is first turned into a leaf, the URL is resolved
 * against documentBase, and the cache is tried when there is no post body. During parsing,
 * parseBeginFrameset, parseAddFrame and parseEndFrameset build new framesets on framesetStack, and
 * the outermost one replaces this node's content. doLayout splits a rectangle among the children,
 * saveHistory and restoreHistory move the tree through a Queue, and events and property changes go
 * to the parent Document.
 */
package ice.htmlbrowser;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.event.MouseEvent;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Stack;
import java.util.Vector;

class FrameInfo {

	// framesets still open while parsing
	private Stack framesetStack = new Stack();

	/**
	 * True when this node holds children rather than a DocumentFrame.
	 */
	private boolean frameset;
	private String name;
	private Document parent;
	private URL documentBase;
	private URL referer;
	/**
	 * Set while setDocumentBase fires its property change, so a listener that calls
	 * setDocumentBaseString back is ignored.
	 */
	private boolean updatingBase = false;
	/**
	 * Suffix for names made by generateName; releaseFrames resets it to zero.
	 */
	private int childCounter;
	/**
	 * Format is "current max name", as written by passParsingProgress.
	 */
	private String parsingProgress = "0 0 _self";

	private DocumentFrame doc;
	private int marginWidth=10, marginHeight=10;

	/**
	 * The default grid is one column and one row of type 1, which layoutFrameset reads as a
	 * percentage, so the single cell gets all the space.
	 */
	private int[] colValues = {100};
	private int[] colTypes = {1};
	private int[] rowValues = {100};
	private int[] rowTypes = {1};

	/**
	 * Kept in row-major grid order; addChild caps the count at cols times rows.
	 */
	private Vector children = new Vector();

	/**
	 * Starts as an empty frameset with no doc. The first load turns it into a leaf through
	 * htmlClear.
	 */
	FrameInfo(Document parent, String name) {
		this.parent = parent;
		this.name = name;
		frameset = true;
	}

// private constructor
	private FrameInfo(Document parent, String name,
	                  int[] colValues, int[] colTypes,
	                  int[] rowValues, int[] rowTypes) {
		// Builds a frameset from parsed grid arrays. Its children arrive later through addChild.
		this.parent = parent;
		this.name = name;
		this.colValues = colValues;
		this.colTypes = colTypes;
		this.rowValues = rowValues;
		this.rowTypes = rowTypes;
		frameset = true;
	}

	/**
	 * Builds a leaf. It creates and adds its DocumentFrame and stores the margins before the load
	 * starts.
	 */
	private FrameInfo(Document parent, String url, String name,
	                  String postBody, int marginWidth, int marginHeight,
	                  int scrolling) {
		this.parent = parent;
		this.name = name;
		frameset = false;
		doc = new DocumentFrame(this,scrolling);
		parent.add(doc);
		this.marginWidth = marginWidth;
		this.marginHeight = marginHeight;
		htmlAppend(url,postBody);
	}

	/**
	 * Adds names in pre-order, framesets included. A frameset with no children adds only its own
	 * name.
	 */
	void collectNames(Vector v) {
		v.addElement(name);
		if (frameset) {
			if (children.size() < 1) return;
			for (int i = 0 ; i < children.size() ; i ++) {
				FrameInfo fi = (FrameInfo)children.elementAt(i);
				fi.collectNames(v);
			}
		}
	}

	/**
	 * Writes this subtree in pre-order: a frameset entry with its child count and then each
	 * child's entries, or one leaf entry with its scroll position. An empty frameset writes
	 * nothing.
	 */
	void saveHistory(Queue queue) {
		if (frameset) {
			if (children.size() < 1) return;
			queue.enqueue(new FrameHistory(getDocumentBaseString(), name,
			                              colValues, colTypes,
			                              rowValues, rowTypes,
			                              children.size()));
			for (int i = 0 ; i < children.size() ; i ++) {
				FrameInfo fi = (FrameInfo)children.elementAt(i);
				fi.saveHistory(queue);
			}
		} else {
			queue.enqueue(new FrameHistory(getDocumentBaseString(), name,
			                              doc.getScrollPosition()));
		}
	}

	/**
	 * Each entry read is put back at the tail, so the queue is not used up by a restore.
	 */
	void restoreHistory(Queue queue) {
		if (queue.empty()) return;
		FrameHistory fh = (FrameHistory)queue.dequeue();
		queue.enqueue(fh);
		name = fh.name;
		if (fh.isFrameset) {
			// The current frameset is reused only if its child count and base URL match the saved
			// ones. Otherwise the subtree is rebuilt from the saved grid.
			if (frameset && fh.childCount == children.size() &&
			    fh.url.equals(getDocumentBaseString())) {
				for (int i = 0 ; i < children.size() ; i ++) {
					FrameInfo fi=(FrameInfo)children.elementAt(i);
					fi.restoreHistory(queue);
				}
			} else {
				releaseFrames();
				frameset = true;
				colValues = fh.colValues;
				colTypes = fh.colTypes;
				rowValues = fh.rowValues;
				rowTypes = fh.rowTypes;
				// If the saved URL is malformed, the previous base stays.
				try {
					setDocumentBaseString(fh.url);
				} catch (MalformedURLException e) {
				}
				for (int i = 0 ; i < fh.childCount ; i ++) {
					// Each placeholder starts as an empty frameset and takes its real name from
					// its own entry. A leaf entry then becomes a DocumentFrame through
					// setCurrentLocation.
					FrameInfo fi = new FrameInfo(parent,"temp");
					children.addElement(fi);
					fi.restoreHistory(queue);
				}
			}
		} else {
			setCurrentLocation(fh.url,null,fh.scrollPosition);
		}
	}

	/**
	 * Searches depth-first and returns the first match, or null. name must not be null.
	 */
	FrameInfo findFrame(String name) {
		if (name.equals(this.name)) return this;
		FrameInfo result = null;
		if (frameset) {
			int n = children.size();
			int i = 0;
			while (i < n && result == null) {
				FrameInfo fi = (FrameInfo)children.elementAt(i);
				result = fi.findFrame(name);
				i ++;
			}
		}
		return result;
	}

	FontInfo getFontInfo() {
		return parent.getFontInfo();
	}
	String getEncoding() {
		return parent.getEncoding();
	}

	String getName() {
		return name;
	}
	/**
	 * Only the node named "_top" passes titles to the Document.
	 */
	void setDocumentTitle(String title) {
		if ("_top".equals(name)) {
			parent.setDocumentTitle(title);
		}
	}
	URL getDocumentBase() { return documentBase; }
	void setDocumentBase(URL base) {
		documentBase = base;
		updatingBase = true;
		if ("_top".equals(name)) {
			parent.firePropertyChange("documentBase",null,
					getDocumentBaseString());
		}
		updatingBase = false;
	}
	String getDocumentBaseString() {
		if (documentBase == null) return "";
		return documentBase.toString();
	}
	/**
	 * The first call needs an absolute URL. Later calls resolve url against the current base, so a
	 * relative "c.html" replaces the last path segment. The old base becomes the referer.
	 */
	void setDocumentBaseString(String url) throws MalformedURLException {
		if (updatingBase) return;
		referer = documentBase;
		if (documentBase == null) {
			documentBase = new URL(url);
		} else {
			documentBase = new URL(documentBase,url);
		}
		setDocumentBase(documentBase);
	}

	void clearFrames() {
		releaseFrames();
		frameset = true;
	}

	private void setCurrentLocation(String url, String postBody,
	                                Point scrollPosition) {
		// A frameset has no document to compare against, so it always loads; htmlAppend turns it
		// into a leaf first.
		if (frameset) {
			htmlAppend(url,postBody);
			if (scrollPosition != null) {
				doc.setPendingScroll(scrollPosition);
			}
			return;
		}
		URL u = null;
		try {
			u = new URL(documentBase,url);
		} catch (MalformedURLException e) {
			// always ignore
		}
		// With no post body and sameResource accepting u, the document is kept and only the base and
		// position change. Otherwise the frame is cleared and reloaded.
		if (postBody == null && BrowserTools.sameResource(u,documentBase)) {
			referer = documentBase;
			setDocumentBase(u);
			doc.rememberAnchor(documentBase);
			if (scrollPosition != null) {
				doc.setPendingScroll(scrollPosition);
			}
			doc.updateLayout(false);
		} else {
			// Stops and resets the current document before appending the new one.
			htmlClear();
			htmlAppend(url,postBody);
			if (scrollPosition != null) {
				doc.setPendingScroll(scrollPosition);
			}
		}
	}
	void setCurrentLocation(String url, String postBody) {
		setCurrentLocation(url,postBody,null);
	}
	/**
	 * A frameset becomes a leaf with a new DocumentFrame, with 0 passed as scrolling; validate
	 * lays the new component out. A leaf just stops and resets its document.
	 */
	void htmlClear() {
		if (frameset) {
			releaseFrames();
			frameset = false;
			doc = new DocumentFrame(this,0);
			parent.add(doc);
			parent.validate();
		} else {
			doc.htmlStop();
			doc.htmlReset();
		}
		setDocumentTitle("empty");
	}
	void dispose() {
		releaseFrames();
	}
	void htmlAppend(String html) {
		if (frameset) {
			htmlClear();
		}
		// Passes the string length, while the Reader form below passes -1.
		doc.htmlAppend(new StringReader(html),"text/html",html.length());
	}
	void htmlAppend(Reader r, String contentType) {
		if (frameset) {
			htmlClear();
		}
		doc.htmlAppend(r,contentType,-1);
	}
	/**
	 * Runs in order: clear a frameset, resolve the base, set the title to the URL, try the cache,
	 * then fetch.
	 */
	void htmlAppend(String url, String postBody) {
		if (frameset) {
			htmlClear();
		}
		try {
			setDocumentBaseString(url);
		} catch (MalformedURLException e) {
			// The node is already a leaf here, so the error text goes into its document.
			htmlAppend("Malformed URL :"+url+"<br>cannot load");
			return;
		}
		setDocumentTitle(getDocumentBaseString());
		LexCache ch = Browser.getCache();
		// The cache is used only when no post body is given.
		if (ch != null && documentBase != null && postBody == null) {
			LexCacheCell cc = ch.get(documentBase);
			if (cc != null) {
				doc.htmlAppend(cc,cc.getKey(),cc.getLength());
				doc.rememberAnchor(documentBase);
				return;
			}
		}
		// A cache miss, a post body or no cache all fetch from documentBase.
		doc.htmlAppend(documentBase,postBody);
	}
	void htmlWait(boolean v) {
		if (doc != null) doc.htmlWait(v);
	}
	void htmlInterrupt() {
		if (doc != null) doc.htmlInterrupt();
		// Interrupts this node's document and then every descendant.
		for (int i = 0 ; i < children.size() ; i ++) ((FrameInfo)children.elementAt(i)).htmlInterrupt();
	}
	void printDoc(PrintJob pjob) {
		if (frameset) return;
		if (doc != null) doc.printDoc(pjob);
	}

	void setScrollPosition(int x, int y) {
		if (frameset) return;
		if (doc != null) doc.setScrollPosition(x,y);
	}
	/**
	 * Framesets and nodes without a doc report the origin, never null.
	 */
	Point getScrollPosition() {
		if (frameset) return new Point(0,0);
		if (doc != null) return doc.getScrollPosition();
		return new Point(0,0);
	}
	Dimension getDocumentSize() {
		if (frameset) return new Dimension(0,0);
		if (doc != null) return doc.getDocumentSize();
		return new Dimension(0,0);
	}
	Dimension getViewportSize() {
		if (frameset) return new Dimension(0,0);
		if (doc != null) return doc.getViewportSize();
		return new Dimension(0,0);
	}

	/**
	 * A nested frameset takes the stack top as its parent for naming. It stays detached until
	 * parseEndFrameset.
	 */
	void parseBeginFrameset(int[] colValues, int[] colTypes,
	                        int[] rowValues, int[] rowTypes) {
		FrameInfo parentFrame = this;
		if (framesetStack.empty() == false) {
			parentFrame = (FrameInfo)framesetStack.peek();
		}
		FrameInfo child = new FrameInfo(parent,generateName(parentFrame),
		                                      colValues, colTypes,
		                                      rowValues, rowTypes);
		framesetStack.push(child);
	}
	/**
	 * Pops the innermost open frameset. An unmatched end with an empty stack is ignored.
	 */
	void parseEndFrameset() {
		if (framesetStack.empty()) return;
		FrameInfo child = (FrameInfo)framesetStack.pop();
		if (framesetStack.empty() == false) {
			FrameInfo parentFrame = (FrameInfo)framesetStack.peek();
			parentFrame.addChild(child);
		} else {
			// The outermost frameset replaces this node's content. The old doc is removed and the
			// layout validated before htmlStop is called on it.
			if (frameset) {
				releaseFrames();
			}
			frameset = true;
			children.addElement(child);
			if (doc != null) {
				parent.remove(doc);
				DocumentFrame oldDoc = doc;
				doc = null;
				parent.validate();
				oldDoc.htmlStop();
			}
		}
	}
	/**
	 * Negative arguments mean unset. A negative scrolling becomes 0. If both margins are negative,
	 * both become 10; otherwise a negative one becomes 0, so width 5 and height -1 give 5 and 0.
	 * The URL resolves against this node's base.
	 */
	void parseAddFrame(String url, String name, int marginWidth,
	                   int marginHeight, int scrolling) {
		FrameInfo parentFrame = this;
		if (framesetStack.empty() == false) {
			parentFrame = (FrameInfo)framesetStack.peek();
		}
		try {
			if (scrolling < 0) scrolling = 0;
			if (marginWidth < 0 && marginHeight < 0) {
				marginWidth = marginHeight = 10;
			} else {
				if (marginWidth < 0) marginWidth = 0;
				if (marginHeight < 0) marginHeight = 0;
			}
			URL url2 = new URL(getDocumentBase(),url);
			// Frames beyond the cols x rows cells are dropped. So is a frame with a malformed URL,
			// and one outside any frameset.
			if (parentFrame.frameset && parentFrame.children.size() <
		            parentFrame.colValues.length*parentFrame.rowValues.length) {
				if (name == null) name = generateName(parentFrame);
				parentFrame.addChild(new FrameInfo(parent,url2.toString(),name,
		                                           null,
		                                           marginWidth,marginHeight,scrolling));
			}
		} catch (MalformedURLException e) { }
	}
	/**
	 * Ignored on a leaf or when the grid is already full.
	 */
	private void addChild(FrameInfo child) {
		if (frameset == false) return;
		if (children.size() <
		    colValues.length*rowValues.length) {
			children.addElement(child);
		}
	}
	/**
	 * Recurses through children, stopping each leaf document before removing it from the Document.
	 */
	private void releaseFrames() {
		if (frameset) {
			int n = children.size();
			for (int i = 0 ; i < n ; i ++) {
				FrameInfo fi = (FrameInfo)children.elementAt(i);
				fi.releaseFrames();
			}
			children = new Vector();
		} else {
			if (doc != null) {
				doc.htmlStop();
				parent.remove(doc);
				doc = null;
			}
		}
		childCounter = 0;
	}

	void doLayout(int x, int y, int width, int height) {
		if (frameset) {
			layoutFrameset(x,y,width,height);
		} else {
			if (doc != null) {
				doc.setBounds(x,y,width,height);
			}
		}
	}
	/**
	 * Type 1 is a percentage of the size, type 2 a relative share of what is left, and any other
	 * type absolute pixels. With width 600 and columns 50%, 1 and 2 relative, the first gets 300,
	 * leaving 300 to split as 100 and 200.
	 */
	private void layoutFrameset(int x, int y, int width, int height) {
		int[] colWidths = new int[colValues.length];
		int[] rowHeights = new int[rowValues.length];
		int totalWidth = width;
		int relTotal = 0;
		for (int i = 0 ; i < colValues.length ; i ++) {
			if (colTypes[i] == 1) {
				int w = colValues[i]*width/100;
				totalWidth -= w;
				colWidths[i] = w;
			} else if (colTypes[i] == 2) {
				relTotal += colValues[i];
				colWidths[i] = 0;
			} else {
				totalWidth -= colValues[i];
				colWidths[i] = colValues[i];
			}
		}
		// When space is left but there are no relative columns, or the columns overflow, every
		// width is scaled by leftover over used. For width 600 with two 200-pixel columns, each
		// gains 200*200/400 and becomes 300. Relative columns stay at zero in that case.
		if (totalWidth > 0 && relTotal > 0) {
			for (int i = 0 ; i < colValues.length ; i ++) {
				if (colTypes[i] == 2) {
					colWidths[i] = totalWidth*colValues[i]/relTotal;
				}
			}
		} else if (totalWidth == 0) {
		} else {
			// scale the columns so the leftover space is spread proportionally
			for (int i = 0 ; i < colValues.length ; i ++) {
				colWidths[i] += (totalWidth*colWidths[i]/(width-totalWidth));
			}
		}

		// Rows use the same three types and leftover rules against height.
		int totalHeight = height;
		relTotal = 0;
		for (int i = 0 ; i < rowValues.length ; i ++) {
			if (rowTypes[i] == 1) {
				int h = rowValues[i]*height/100;
				totalHeight -= h;
				rowHeights[i] = h;
			} else if (rowTypes[i] == 2) {
				relTotal += rowValues[i];
				rowHeights[i] = 0;
			} else {
				totalHeight -= rowValues[i];
				rowHeights[i] = rowValues[i];
			}
		}
		if (totalHeight > 0 && relTotal > 0) {
			for (int i = 0 ; i < rowValues.length ; i ++) {
				if (rowTypes[i] == 2) {
					rowHeights[i] = totalHeight*rowValues[i]/relTotal;
				}
			}
		} else if (totalHeight == 0) {
		} else {
			// scale the rows so the leftover space is spread proportionally
			for (int i = 0 ; i < rowValues.length ; i ++) {
				rowHeights[i] += (totalHeight*rowHeights[i]/(height-totalHeight));
			}
		}

		// Places children row-major: moves right per column and wraps to the next row after the
		// last column.
		int i = 0;
		int n = children.size();
		int ix = 0, iy = 0;
		int xx = x, yy = y;
		while (i < n) {
			FrameInfo fi = (FrameInfo)children.elementAt(i);
			fi.doLayout(xx,yy,colWidths[ix],rowHeights[iy]);
			xx += colWidths[ix];
			ix ++;
			if (ix >= colWidths.length) {
				ix = 0;
				xx = x;
				yy += rowHeights[iy];
				iy ++;
			}
			i ++;
		}
	}

	/**
	 * Returns -1 for a frameset; a leaf is expected to have its doc.
	 */
	int search(int direction, String s) {
		if (frameset) return -1;
		return doc.search(direction,s);
	}
	String getSelectedText() {
		if (frameset) return "";
		return doc.getSelectedText();
	}

	String getParsingProgress() {
		return parsingProgress;
	}
	/**
	 * For example, step 3 of 10 in frame main gives "3 10 main".
	 */
	void passParsingProgress(int current, int max) {
		parsingProgress = current+" "+max+" "+name;
		parent.firePropertyChange("parsingProgress",null,parsingProgress);
	}

	/**
	 * "_self" becomes this node's name, and target must not be null.
	 */
	void passMouseOverLink(int type, String url, String target,
	                       String body, MouseEvent orgMouseEvent) {
		if (target.equals("_self")) {
			target = name;
		}
		try {
			// A fragment-only link gets the current file path, if there is a base, in front of it
			// before resolving. If the URL is malformed, it is passed on as given.
			if (url.startsWith("#") && documentBase != null) {
				// With base file "/a/b.html", "#top" becomes "/a/b.html#top" before resolving.
				url = ""+documentBase.getFile()+url;
			}
			URL url2 = new URL(documentBase, url);
			url = url2.toString();
		} catch (MalformedURLException e) { }
		MouseOverLinkEvent event =
		    new MouseOverLinkEvent(type,url,target,body,orgMouseEvent);
		parent.handleMouseOverLink(event);
	}

	/**
	 * Fires only when this frame is the Document's current frame.
	 */
	void passScrollPosition() {
		if (parent.getCurrentFrame().equals(name)) {
			parent.firePropertyChange("scrollPosition",null,getScrollPosition());
		}
	}

	void showStatus(String text) {
		parent.setStatusString(text);
	}

	void processEvent(AWTEvent evt) {
		parent.processEvent(evt);
	}

	URL getReferer() {
		return referer;
	}

	int getMarginWidth() {
		return marginWidth;
	}
	int getMarginHeight() {
		return marginHeight;
	}

	/**
	 * Names children after the parent plus a counter, such as "_top#0" and then "_top#1". The
	 * counter lives on the parent.
	 */
	private String generateName(FrameInfo parentFrame) {
		String result = parentFrame.getName()+"#"+parentFrame.childCounter;
		parentFrame.childCounter ++;
		return result;
	}

}
