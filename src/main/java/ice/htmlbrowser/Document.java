package ice.htmlbrowser;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Panel;
import java.awt.PrintJob;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

/**
 * The HTML document as a JavaBean panel. It only hands the bean API on to the tree of FrameInfo
 * nodes rooted at mainFrameInfo, and fires the properties statusString, documentBase,
 * documentTitle, parsingProgress and scrollPosition for them.
 */
public class Document extends Panel {

	// Frame properties: 1 puts a document in a ScrollPane, 4 never shows scrollbars.
	static int scrollMode;
	// no own scrollbars
	static boolean noScrollbars;
	// htmlWait does not wait for the layout
	static boolean noLayoutWait;
	// repaint after each layout
	static boolean repaintAfterLayout;
	static boolean forceLayout;
	// frame that last had the focus
	static FrameInfo focusedFrame;

	protected FrameInfo mainFrameInfo;
	protected boolean locChangeFlag;

	private FontInfo fontInfo = new FontInfo();
	private String currentFrame = "_top";
	private String encoding;

	public Document() {
		setLayout(null);
		mainFrameInfo = new FrameInfo(this, "_top");
	}

	static Color getDefaultBackground() {
		return Color.white;
	}

	public void doLayout() {
		mainFrameInfo.doLayout(0, 0, getSize().width, getSize().height);
	}

	// the frame of that name, else the top frame
	private FrameInfo frameNamed(String name) {
		FrameInfo frame = mainFrameInfo.findFrame(name);
		return frame != null ? frame : mainFrameInfo;
	}

	// the frame that last had the focus while it is shown here, else the current frame
	private FrameInfo focusedFrameInfo() {
		return focusedFrame != null && mainFrameInfo.findFrame(focusedFrame.getName()) == focusedFrame ? focusedFrame : frameNamed(currentFrame);
	}

	public void gotoLocation(String url) {
		gotoLocation(url, "_top", null);
	}

	/**
	 * Loads url into the named frame, or into the top frame when there is none by that name. A
	 * non-null postBody is sent as the body of a POST.
	 */
	public void gotoLocation(String url, String target, String postBody) {
		frameNamed(target).setCurrentLocation(url, postBody);
	}

	public void setCurrentLocation(String location) {
		frameNamed(currentFrame).setCurrentLocation(location, null);
	}
	public String getCurrentLocation() {
		return frameNamed(currentFrame).getDocumentBaseString();
	}
	public void setCurrentFrame(String name) { currentFrame = name; }
	public String getCurrentFrame() { return currentFrame; }
	public URL getDocumentBase() { return frameNamed(currentFrame).getDocumentBase(); }

	public void reload() {
		FrameInfo frame = frameNamed(currentFrame);
		String url = frame.getDocumentBaseString();
		frame.htmlClear();
		frame.htmlAppend(url, (String)null);
	}

	public void clearCache() {
		BoxApplet.removeCached(null, null);
	}

	public Reader getHTMLSource() {
		URL base = getDocumentBase();
		if (base == null) return null;
		try {
			return new InputStreamReader(new BrowserURLLoader(base).getInputStream());
		} catch (IOException e) {
			return null;
		}
	}

	public int search(int id, String text, boolean flag) {
		return focusedFrameInfo().search(id, text);
	}

	public int getScrollMode() { return scrollMode; }
	public void setScrollMode(int mode) {
		scrollMode = mode;
		for (int i = 0; i < getComponentCount(); i++) ((DocumentFrame)getComponent(i)).applyScrollMode();
	}

	public void htmlInterrupt() { mainFrameInfo.htmlInterrupt(); }
	public void printDoc(PrintJob job) { focusedFrameInfo().printDoc(job); }

	public void setEncoding(String encoding) { this.encoding = encoding; }
	public String getEncoding() { return encoding; }
	FontInfo getFontInfo() { return fontInfo; }

	void setDocumentTitle(String title) { firePropertyChange("documentTitle", null, title); }
	void setStatusString(String status) { firePropertyChange("statusString", null, status); }

	public void firePropertyChange(String name, Object oldValue, Object newValue) {
		super.firePropertyChange(name, oldValue, newValue);
	}

	public void processEvent(AWTEvent event) {
		super.processEvent(event);
	}

	// A click follows the link; entering and leaving a link show it in the status.
	void handleMouseOverLink(MouseOverLinkEvent event) {
		switch (event.getID()) {
		case MouseOverLinkEvent.MOUSE_CLICKED:
			gotoLocation(event.getLink(), event.getTargetFrame(), event.getOutputString());
			break;
		case MouseOverLinkEvent.MOUSE_ENTERED:
			setStatusString(event.getLink());
			break;
		case MouseOverLinkEvent.MOUSE_EXITED:
			setStatusString("");
			break;
		}
	}
}
