/*
 * Hosts a Java applet inside a document layout box, and serves as the applet's stub and context.
 * obtain reuses instances from a static cache, so a page shown again gets the same applet
 * reattached to the new document and frame. init creates a class loader and starts a handler
 * thread in that loader's thread group. The handler drains an event queue one event at a time:
 * event 1 runs a loader thread that instantiates the class and adds it to the document, and later
 * events init, start, stop, destroy, dispose, resize or follow a link. A shared AppletStatus
 * records how far the applet has progressed, and events that arrive out of order are reported
 * through showStatus and skipped.
 */
package ice.htmlbrowser;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

class BoxApplet extends Box implements ActiveBox, AppletStub, AppletContext,
Runnable {
    /**
     * Static and shared by every document; entries leave only through removeCached.
     */
    private static Hashtable appletCache = new Hashtable();
    private Thread handlerThread;
    private Thread loaderThread;
    private ThreadGroup threadGroup;
    /**
     * Guarded by this object's monitor: postEvent enqueues and notifies, and nextEvent waits on
     * it.
     */
    private Queue eventQueue = new Queue();
    private boolean loadRequested = false;
    private AppletStatus status = new AppletStatus();
    private URL codeBase;
    private Hashtable parameters = new Hashtable();
    private Hashtable streams = new Hashtable();
    private FrameInfo frameInfo;
    private int marginWidth;
    private int marginHeight;
    private int font_idx;
    private Applet applet;
    private String archives[];
    /**
     * Size from the tag; a negative value means a percentage of the viewport, and 10 is kept if
     * the constructor returns early.
     */
    private int specifiedWidth = 10;
    private int specifiedHeight = 10;
    private String appletName;
    private BrowserClassLoader classLoader; 
    private String target = "_self";
    /**
     * layoutPending makes the first resizeToFit apply the size even if it already matches;
     * inLayout stops resizeToFit and appletResize from re-entering while a resize is under way.
     */
    private boolean layoutPending = true;
    private boolean inLayout = false;
    
    static BoxApplet obtain(DocContainer doc, FrameInfo frameInfo,
    String name, String codebase, int width, int height, int font_idx) {
	BoxApplet cachedApplet;
	// Frame name, document base, applet name and font index are concatenated without separators,
	// which lets removeCached match entries by substring.
	String appletIdent =
	    new StringBuffer(String.valueOf(frameInfo.getName())).
	    append(doc.getDocumentBase().toString()).
	    append(name).append(font_idx).toString();
	cachedApplet = (BoxApplet) appletCache.get(appletIdent);
	// On a cache hit the codebase, width and height passed in are ignored; only doc and frameInfo
	// are replaced before the existing applet component is added again.
	if (cachedApplet != null) {
	    cachedApplet.doc = doc;
	    cachedApplet.frameInfo = frameInfo;
	    doc.addComponent(cachedApplet, cachedApplet.applet);
	} else {
	    cachedApplet = new BoxApplet(doc, frameInfo, name, codebase,
	    width, height);
	    appletCache.put(appletIdent, cachedApplet);
	}

	return cachedApplet;
    }

    /**
     * Null for either argument clears the whole cache; otherwise every key holding documentBase
     * followed by cacheName after the frame name it begins with is dropped. Keys are gathered
     * first and removed afterwards, so the table is not changed while it is being enumerated.
     */
    static void removeCached(String documentBase, String cacheName) {
	if (documentBase == null || cacheName == null) {
	    for (Enumeration e = appletCache.elements(); e.hasMoreElements();)
		((BoxApplet) e.nextElement()).discard();
	    appletCache.clear();
	} else {
	    String ident = new StringBuffer(documentBase).append(cacheName).
	    toString();
	    Vector cachedApplets = new Vector();
	    Enumeration keys = appletCache.keys();
	    while (keys.hasMoreElements()) {
		String key = (String) keys.nextElement();
		if (key.indexOf(ident) >= 0) {
		    cachedApplets.addElement(key);
		}
	    }

	    for (int i = 0; i < cachedApplets.size(); i++) {
		String key = (String) cachedApplets.elementAt(i);
		((BoxApplet) appletCache.remove(key)).discard();
	    }

	}
    }

    // Dropped from the cache: stop and destroy the applet, then end its handler thread.
    private void discard() {
	// Handled in this order on the handler thread: stop (4), destroy (5), then dispose (0), which
	// proceeds only if destroy has marked the applet destroyed.
	postEvent(4);
	postEvent(5);
	postEvent(0);
    }

    private BoxApplet(DocContainer doc, FrameInfo frameInfo, String name,
    String codebase, int width, int height) {
	super(doc);
	this.frameInfo = frameInfo;

	// For example "Clock.class" becomes "Clock"; other spellings of the suffix are left for
	// loadApplet.
	if (name.endsWith(".class") || name.endsWith(".CLASS")) {
	    name = name.substring(0, name.lastIndexOf('.'));
	}

	appletName = name;

	boolean defaultAppletBase = false;
	codeBase = null;
	if (codebase != null) {
	    // A trailing slash makes URL resolution treat the codebase as a directory, e.g. "classes"
	    // becomes "classes/" resolved against the document base.
	    if (!codebase.endsWith("/")) {
		codebase = new StringBuffer(codebase).append("/").toString();
	    }	

	    try {
		codeBase = new URL(doc.getDocumentBase(), codebase);
	    } catch (MalformedURLException ec) {
		codeBase = null;
		defaultAppletBase = true;
	    }	    
	} else {
	    defaultAppletBase = true;
	}

	// Falls back to the document's directory, e.g. ".../dir/page.html" becomes ".../dir/". If that
	// URL also fails, the constructor returns with codeBase null, the default 10x10 size and no
	// resizeToFit.
	if (defaultAppletBase) {
	    String docBase = doc.getDocumentBase().toString();
	    if (!docBase.endsWith("/")) {
		docBase = docBase.substring(0,docBase.lastIndexOf("/") + 1);
	    }

	    try {
		codeBase = new URL(docBase);
		defaultAppletBase = false;
	    } catch (MalformedURLException ec) {
		return;
	    }
	}

	specifiedWidth = width;
	specifiedHeight = height;
	resizeToFit();
    }

    void setFont(int font_idx) {
	this.font_idx = font_idx;
    }

    void init() {
	if (status.initialized) {
	    return;
	}

	try {
	    // The handler thread is created in this loader's thread group, which event 6 later stops
	    // as a whole.
	    classLoader = createClassLoader(getCodeBase());
	    // Thread.interrupted clears the flag; an interrupted caller is treated as a halt.
	    if (Thread.interrupted()) {
		status.halted = true;
		postEvent(9); // loading completed
		return;
	    }
	} catch (IOException e) {
	    status.halted = true;
	    postEvent(9); // loading completed
	    return;
	}
	threadGroup = classLoader.getThreadGroup();

	handlerThread = new Thread(threadGroup,this,
	new StringBuffer(appletName).append("-handler").toString());

	handlerThread.start();
	// Because the handler joins the loader thread while handling event 1, the init event posted
	// next is not processed until loading has finished.
	postEvent(1); // this event gets the loader thread started
	postEvent(2); // init
    }

    // Post an applet event to the handler thread
    private synchronized void postEvent(int id) {
	postEvent(new AppletEvent(id));
    }

    private synchronized void postEvent(AppletEvent event) {
	eventQueue.enqueue(event);
	notify();
    }

    private synchronized AppletEvent nextEvent()
    throws InterruptedException {
	AppletEvent event;

	// The 100 ms timeout rechecks halted even without a notify. Once halted, null is returned, and
	// an event already dequeued is dropped.
	while (true) {
	    if (!eventQueue.empty()) {
		event = (AppletEvent)eventQueue.dequeue();
		if (status.halted) return null;
		return event;
	    }
	    wait(100);
	    if (status.halted) {
		return null;
	    }
	}
    }

    // Applet event thread; process applet events
    public void run() {
	AppletEvent appletEvent;

	// One Runnable serves both threads; the current thread decides whether it loads or handles
	// events.
	if (Thread.currentThread() == loaderThread) {
	    loadApplet();
	    return;
	}

	while (true) {
	    try {
		appletEvent = nextEvent();
		// nextEvent returns null only when halted, so this check comes before appletEvent is used.
		if (status.halted) return;
	    } catch (InterruptedException ie) {
		return;
	    }

	    try {
		switch (appletEvent.id) {

		case 0:
		    // Applet disposal
		    if (!status.destroyed) {
			showStatus("Dispose: applet not destroyed.");
			break;
		    }

		    // remove the applet from doc
		    if (doc != null) doc.remove(applet);
		    status.loaded = false;
		    status.started = false;
		    status.halted = true;
		    showStatus("Applet disposed.");
		    break;

		case 1:
		    // Dynamically load applet
		    if (!loadRequested && !status.loaded) {
			if (loaderThread == null) {
			    // Joining blocks the handler until loading ends, so later events see the final
			    // status.loaded.
			    setLoaderThread(new Thread(this, "applet-loader"));
			    loaderThread.start();
			    loaderThread.join();

			    setLoaderThread(null);
			}

		    }
		    break;
		case 2:
		    // Applet initialization
		    if (!status.initialized) {
			if (!status.loaded) {
			    showStatus("Init: applet not loaded.");
			    break;
			}
			applet.setFont(doc.getFont(font_idx));
			// Zeroing the size forces resizeToFit to see a mismatch and resize now that the applet
			// exists, which also applies its minimum size.
			height = 0;
			width = 0;
			resizeToFit();
			applet.init();
			status.initialized = true;
			showStatus("Applet initialized");
		    }
		    break;

		case 3:
		    // Applet startup
		    if (!status.initialized) {
			showStatus(new StringBuffer("Start: applet <").
			append(appletName).append("> not initialized.").toString());
			break;
		    }
		    if (!status.started) {
			applet.setVisible(true);
			resizeToFit();
			applet.start();
			applet.validate();
			status.started = true;
			showStatus("Applet started.");
		    }
		    break;

		case 4:
		    // Applet shut down
		    stopApplet();
		    break;

		case 5:
		    // Applet destruction
		    if (!status.initialized) {
			showStatus("Destroy: applet not stopped.");
			break;
		    }

		    applet.setVisible(false);
		    applet.destroy();
		    status.started = false;
		    status.destroyed = true;
		    showStatus("Applet destroyed.");
		    break;

		case 6:
		    // Stop applet thread
		    classLoader.getThreadGroup().stop();
		    return;

		case 8:
		    // Applet resize
		    if (doc != null && applet != null) {
			applet.invalidate();
			doc.refresh();
		    }
		    break;

		case 9:
		    // Loading completed
		    showStatus("Applet Loading Completed");
		    break;

		case 10:
		    // Show document
		    if (status.started) stopApplet();
		    frameInfo.passMouseOverLink(MouseOverLinkEvent.MOUSE_CLICKED,
		    appletEvent.url.toString(), appletEvent.target,
		    null, null);
		    break;
		}
	    } catch(ThreadDeath d) {
		return; 
	    } catch(Error er) {
	    } catch(Exception ex) {
	    }
	    loadRequested = false;
	}
    }

    private void stopApplet() {
	if (!status.started) {
	    showStatus("Stop: applet not running.");
	    return;
	}
	applet.setVisible(false);
	applet.stop();
	status.started = false;
	showStatus("Applet stopped.");
	// Clearing doc makes getDocumentBase, getApplet and getApplets return null and makes dispose
	// skip removal, until obtain assigns a document again.
	doc = null;
    }

    private void loadApplet() {
	if (status.loaded) {
	    return;
	}
	// Reset so that a load after an earlier halt or destroy can go ahead.
	status.halted = false;
	status.destroyed = false;

	try {
	    classLoader = createClassLoader(getCodeBase());
	    if (Thread.interrupted()) {
		status.halted = true;
		postEvent(9); // loading completed
		return;
	    }
	} catch (IOException e) {
	    status.halted = true;
	    showStatus("Error: IO Error creating ClassLoader");
	    postEvent(9); // loading completed
	    return;
	}

	// Archives go into the loader before the class is looked up, so classes inside them can be
	// found.
	if (archives != null) {
	    classLoader.loadJars(archives);
	}

	if (appletName == null) {
	    status.halted = true;
	} else if (appletName.endsWith(".class")) {
	    // For example "pkg/Clock.class" becomes "pkg.Clock", and "pkg/Clock.java" likewise becomes
	    // "pkg.Clock".
	    appletName = appletName.substring(0, appletName.length() - 6).
	    replace('/','.');
	} else if (appletName.endsWith(".java")) {
	    appletName = appletName.substring(0, appletName.length() - 5).
	    replace('/','.');
	} else {
	    // The substring is the whole name; only the slashes are changed.
	    appletName = appletName.substring(0, appletName.length()).
	    replace('/','.');
	}

	try {
	    // newInstance needs a public no-argument constructor, which is why the
	    // IllegalAccessException message mentions one.
	    applet = (Applet)classLoader.loadClass(appletName).newInstance();
	    if (Thread.interrupted()) {
		status.halted = true;
		applet = null;
		showStatus("killed");
		return;
	    }
	} catch (ClassNotFoundException e) {
	    status.halted = true;
	    showStatus(new StringBuffer("load: class ").append(appletName).
	    append(" not found").toString());
	    return;
	} catch (InstantiationException e) {
	    status.halted = true;
	    showStatus(new StringBuffer("load: ").append(appletName).
	    append(" cannot be instantiated").toString());
	    return;
	} catch (IllegalAccessException e) {
	    status.halted = true;
	    showStatus(new StringBuffer("load: ").append(appletName).
	    append(" is not public or has no public constructor.").toString());
	    return;
	} catch (Exception e) {
	    e.printStackTrace();
	    status.halted = true;
	    showStatus(new StringBuffer("load: error loading ").
	    append(appletName).toString());
	    return;
	} catch (ThreadDeath d) {
	    status.halted = true;
	    showStatus("load: killed");
	    return;
	} catch (Error er) {
	    status.halted = true;
	    showStatus(new StringBuffer("load: error: ").
	    append(er.getMessage()).toString());
	    return;
	} finally {
	    postEvent(9); // loading completed
	}

	// The applet stays hidden until a start event makes it visible.
	applet.setStub(this);
	applet.setVisible(false);
	doc.addComponent(this, applet);
	status.loaded = true;
    }

    private static synchronized BrowserClassLoader
    createClassLoader(URL codeBase) throws IOException {
	String key;
	// Without a codebase a fixed key is used and null is passed as the second argument.
	if (codeBase == null) {
	    key = new String("mailto");
	} else {
	    key = codeBase.toString();
	}

	return BrowserClassLoader.getBrowserClassLoader(key, codeBase == null ? null : key);
    }

    private synchronized void setLoaderThread(Thread thread) {
	loaderThread = thread;
    }

    void putParameter(String name, String value) {
	// Parameters are frozen once the applet is initialized. Keys are upper-cased here and in
	// getParameter, so "Speed" and "SPEED" find the same value.
	if (status.initialized) return;
	parameters.put(name.toUpperCase(), value);
    }

    // ActiveBox method that shows applet
    public void activeShow() {
	postEvent(3); // start
    }

    // ActiveBox method that hides applet
    public void activeHide() {
	postEvent(4); // stop
    }

    public void activeInterrupt() {
    }

    /**
     * maxWidth is ignored; the size comes from the viewport and the tag.
     */
    void layout(int maxWidth, boolean documentPass) {
      resizeToFit();
    }

    private void resizeToFit() {
	if (inLayout) return;
	inLayout = true;
	// The current inner size, without the margins on both sides.
	int currentWidth = width - 2 * marginWidth;
	int currentHeight = height - 2 * marginHeight;

	Dimension viewportSize = frameInfo.getViewportSize();
	int maxWidth = viewportSize.width - frameInfo.getMarginWidth() * 2;
	int maxHeight = viewportSize.height -
	frameInfo.getMarginHeight() * 2;

	if(maxWidth < 1) maxWidth = 1;
	if(maxHeight < 1) maxHeight = 1;

	int targetWidth = this.specifiedWidth;
	int targetHeight = this.specifiedHeight;

	// negative sizes are percentages of the viewport
	if (targetWidth < 0) targetWidth = -targetWidth * maxWidth / 100;
	if (targetHeight < 0) targetHeight = -targetHeight * maxHeight / 100;

	// The box is resized only on a change, on the first pass, or when Document.forceLayout is set.
	if (currentWidth != targetWidth || currentHeight != targetHeight || layoutPending || Document.forceLayout) {
	    layoutPending = false;
	    if (applet != null) {
		// Ensure applet width and height are at least its minimum size
		Dimension minSize = applet.getMinimumSize();
		if (targetWidth < minSize.width) targetWidth = minSize.width;
		if (targetHeight < minSize.height) targetHeight = minSize.height;
	    }
	    // The box includes a margin on each side, e.g. a target of 390 with a margin of 5 gives
	    // 400.
	    resize(targetWidth + 2 * marginWidth, targetHeight + 2 * marginHeight);
	    if (applet != null) {
		applet.setSize(targetWidth, targetHeight);
		applet.validate();
	    }
	}

	inLayout = false;
    }

    // HSPACE and VSPACE widen the box on each side; the applet sits inside the margins.
    void setPosition(int x, int y) {
	super.setPosition(x + marginWidth, y + marginHeight);
    }

    void setMarginWidth(int marginWidth) {
	this.marginWidth = marginWidth;
    }

    void setMarginHeight(int marginHeight) {
	this.marginHeight = marginHeight;
    }

    void setArchives(String archives[]) {
	this.archives = archives;
    }

    void setTarget(String target) {
	this.target = target;
    }

    public boolean isActive() {
	return status.started;
    }

    public URL getDocumentBase() {
	if (doc != null) return doc.getDocumentBase();
	return null;
    }

    public URL getCodeBase() {
	return codeBase;
    }

    public String getParameter(String name) {
	name = name.toUpperCase();
	Object value = parameters.get(name);
	if (value instanceof String) {
	    return (String)value;
	}
	return null;
    }

    public void appletResize(int width, int height) {
	if (inLayout) return;
	// The applet's requested size becomes the new spec unless both dimensions are percentages; the
	// resize event is posted either way.
	if (specifiedWidth >= 0 || specifiedHeight >= 0) {
	    specifiedWidth = width;
	    specifiedHeight = height;
	}
	Dimension size = new Dimension(width, height);
	// Handled later on the handler thread, which invalidates the applet and refreshes the
	// document.
	postEvent(new AppletEvent(8, size)); // resize
    }

    public AppletContext getAppletContext() {
	return this;
    }

    public void setStream(String key, InputStream stream) {
	// A null stream removes the key.
	if (stream == null) streams.remove(key);
	else streams.put(key, stream);
    }

    public InputStream getStream(String key) {
	return (InputStream) streams.get(key);
    }

    public Iterator<String> getStreamKeys() {
	return streams.keySet().iterator();
    }

    /**
     * Audio is not supported; this always returns null.
     */
    public AudioClip getAudioClip(URL url) {
	return null;
    }

    public Image getImage(URL url) {
	Image image = null;
	// Returns null until a class loader exists; a loaded image is tracked by the document when
	// there is one.
	if (classLoader != null) {
	    image = classLoader.getImage(url);
	    if (doc != null) doc.trackImage(image);
	}
	return image;
    }

    public Applet getApplet(String name) {
	if (doc == null) return null;
	// Scans the document's components from last to first and matches by fully qualified class
	// name.
	for (int i = doc.getComponentCount(); i > 0;) {
	    Component component = doc.getComponent(--i);
	    if (component instanceof Applet) {
		Applet applet = (Applet) component;
		String appletClassName = applet.getClass().getName();
		if (name.equals(appletClassName)) {
		    return applet;
		}
	    }
	}
	return null;
    }

    public Enumeration getApplets() {
	if (doc == null) return null;
	Vector appletVector = new Vector();
	for (int i = doc.getComponentCount(); i > 0;) {
	    Component component = doc.getComponent(--i);
	    if (component instanceof Applet) {
		appletVector.addElement(component);
	    }
	}
	return appletVector.elements();
    }

    public void showDocument(URL url) {
	showDocument(url, target);
    }

    public void showDocument(URL url, String target) {
	// Followed asynchronously by the handler thread, not on the caller's thread.
	postEvent(new AppletEvent(10, url, target)); // show document
    }

    public void showStatus(String status) {
	if (frameInfo != null) {
	    frameInfo.showStatus(status);
	}
    }
}
