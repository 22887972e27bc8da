/*
 * Holds one HTML document as a linked list of Box objects, fills it through Parser (directly in
 * load, or via a ProcessURL loader in startLoad), lays it out and paints it through VisDocument,
 * and scrolls it by copying screen areas. initDoc and stopDoc bracket a document's life and are
 * guarded so each must follow the other. setReady flips a volatile flag and notifies two monitors,
 * which lets htmlWait block until loading ends. Selection, search, page breaking and mouse
 * handling all walk the same list from firstBox, and mouse positions are shifted by the scroll
 * offset into document coordinates before they reach VisDocument.
 */
package ice.htmlbrowser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Listens to its own mouse events, and the process methods also forward every mouse event to
 * FrameInfo after normal dispatch.
 */
class DocContainer extends Panel implements MouseListener, MouseMotionListener {

  // State control
  private boolean initialized = false;
  /**
   * stopped starts true so the constructor's initDoc passes its guard; the two flags let initDoc
   * run only after a stopDoc, and stopDoc only after an initDoc.
   */
  private boolean stopped = true;

  // Search state
  private Box     scanStart;
  /**
   * scanStart is where findBreak resumes between successive calls; searchHit is the last match,
   * whose hashCode is the search ID returned by search.
   */
  private Box     searchHit;

  private ProcessURL processURL;
  private Parser  parser;

  // Fonts, colors, and background
  private FontInfo fi;
  private Image    bgImage;
  /**
   * True only after imageUpdate has replaced bgImage with a tiled copy; until then paintBackground
   * fills with the plain background color.
   */
  private boolean  bgTiled = false;
  /**
   * Contrasting colors picked by setBackground.
   */
  private Color lightColor = Color.white;
  private Color darkColor  = Color.black;

  // Doc components
  private Box     firstBox;
  private Box     lastBox;
  /**
   * Counts top-level boxes only; boxes routed into an open table are not counted.
   */
  private int     boxCount;
  private Vector  imageMaps;

  // Image tracking
  private MediaTracker mediaTracker;
  /**
   * Every image passed to trackImage, kept so stopDoc can untrack and flush each one.
   */
  private Vector       loadedImages;

  // Embedded ActiveBoxes and their components
  private Vector embeddedBoxes;
  /**
   * Parallel to embeddedBoxes: index i in both vectors is the same box and its component, which
   * repositionComponents relies on.
   */
  private Vector embeddedComponents;

  // Event processing
  private Box hoverBox;

  // Scrolling
  private VisDocument   visDocument;
  private DocumentFrame documentFrame;
  private FrameInfo     frameInfo;
  /**
   * target is the requested scroll position and scroll is the one last painted; update moves
   * scroll to target.
   */
  private int           targetX, targetY;
  private int           scrollX, scrollY;
  /**
   * dragX of -10000 means no right-button drag scroll is in progress; mouseReleased uses it to
   * tell a drag end from a click.
   */
  private int           dragX = -10000, dragY;

  private Stack   tableStack;
  private BoxTable currentTable;
  private Box     lastAddedBox;

  private Cursor handCursor, defaultCursor, waitCursor, currentCursor;

  /**
   * Volatile because htmlWait reads it on one thread while loading code sets it on another.
   */
  private volatile boolean ready=false;
  private Object  waitLock=new Object();

  DocContainer(FrameInfo frameInfo, DocumentFrame docFrame) {
    super();
    // No layout manager: embedded components are placed by hand in addComponent and
    // repositionComponents.
    setLayout(null);

    this.frameInfo = frameInfo;
    documentFrame  = docFrame;
    fi = frameInfo.getFontInfo();

    handCursor = new Cursor(Cursor.HAND_CURSOR);
    defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
    waitCursor = new Cursor(Cursor.WAIT_CURSOR);
    currentCursor = defaultCursor;

    addMouseListener(this);
    addMouseMotionListener(this);

    initDoc();
  }

  void initDoc() {
    // Returns unless stopDoc has run since the last initDoc, so a second call cannot discard a
    // live document.
    if (initialized || !stopped)
      return;
    initialized = true;
    stopped = false;
    firstBox = lastBox = null;
    boxCount = 0;
    lastAddedBox = null;
    hoverBox = null;
    bgImage = null;
    bgTiled = false;
    imageMaps = new Vector();
    tableStack = new Stack();
    currentTable = null;
    embeddedBoxes = new Vector();
    embeddedComponents = new Vector();
    mediaTracker = new MediaTracker(this);
    loadedImages = new Vector();
    targetX = targetY = scrollX = scrollY = 0;
    // A new Parser and VisDocument are built per document, so nothing from the previous document's
    // layout survives.
    parser = new Parser(frameInfo, this);
    visDocument = new VisDocument(documentFrame, frameInfo.getMarginWidth(),
                                  frameInfo.getMarginHeight());
    processURL = null;
    // An empty document counts as ready, so htmlWait returns at once.
    setReady(true, false);
  }

  void stopDoc() {
    if (!initialized || stopped)
      return;
    initialized = false;
    stopped = true;

    // Only the tiled copy is flushed here; the original background image was passed to trackImage
    // and is flushed by the loop below.
    if (bgImage != null && bgTiled) {
      bgTiled = false;
      bgImage.flush();
    }
    for (int i = 0; i < loadedImages.size(); i++) {
      Image image = (Image)loadedImages.elementAt(i);
      mediaTracker.removeImage(image);
      image.flush();
    }
    loadedImages.removeAllElements();
    if (processURL != null) {
      processURL.stop();
      processURL = null;
    }
    // Marking ready after stopping wakes any thread in htmlWait so it does not block on a dead
    // document.
    visDocument.stop();
    setReady(true, false);
    parser.terminate();
    // Active boxes hide their content before removeAll drops all embedded components.
    for (Box box = firstBox; box != null; box = box.getNext()) {
      if (box instanceof ActiveBox)
        ((ActiveBox)box).activeHide();
    }
    removeAll();
  }

  // Wait for things to actually draw.

  void htmlWait(boolean images) {
    // Returns only once ready; with images set it then also blocks until MediaTracker has finished
    // every tracked image. Interrupts are swallowed and the loop retries.
    while (true) {
      if (isReady()) {
        if (images) {
          try {
            mediaTracker.waitForAll();
          } catch (InterruptedException e) {
          }
        }
        return;
      }
      synchronized (waitLock) {
        try {
          // Tested again under the lock that setReady notifies on, so its notify is not lost.
          if (!isReady())
            waitLock.wait();
        } catch (InterruptedException e) {
        }
      }
    }
  }
  
  // Inputs

  void load(Reader reader, String mimeType, int totalSize) {
    try{
    setReady(false, false);

    // Replacing ';' with a space lets Tag read the MIME type as a tag, so
    // "text/html;charset=UTF-8" yields charset UTF-8; with no charset the frame's encoding is
    // used.
    String charset =
      (new Tag(mimeType.replace(';',' '))).getAttributeValue("charset");
    if (charset==null) charset=frameInfo.getEncoding();
    parser.startParsing(reader, mimeType, null, totalSize, charset);
    }catch(java.io.IOException e){setReady(true,false);}

    // Layout runs whether parsing started or failed with an IOException.
    visDocument.invalidate();
    doLayout();
  }

  void startLoad(URL url, String postBody) {
    setReady(false, false);
    // The wait cursor stays until setReady(true, ...) restores the default one.
    currentCursor = waitCursor;
    if (getCursor() != currentCursor) setCursor(currentCursor);
    processURL =
      new ProcessURL(frameInfo, this, parser, url, postBody);  
    // start is called now only if visible. Otherwise addNotify makes the call once the component has
    // its peer.
    if (isVisible())
      processURL.start();
  }

  /**
   * Stops the loader and parser input but keeps the boxes built so far, then tells every ActiveBox
   * to interrupt.
   */
  void htmlInterrupt() {
    if (processURL != null) {
      processURL.stop();
      processURL = null;
    }
    parser.stopInput();
    setReady(true,false);
    for (Box box = firstBox; box != null; box = box.getNext()) { 
      if (box instanceof ActiveBox)
        ((ActiveBox)box).activeInterrupt();
    }
  }

  boolean isReady(){return ready;}
  
  /**
   * Only a true value has side effects; showEmbeds additionally shows every ActiveBox in the
   * top-level list.
   */
  void setReady(boolean value, boolean showEmbeds) {
    ready=value;
    if (ready) {
      currentCursor = defaultCursor;
      if (getCursor() != currentCursor) setCursor(currentCursor);
      // Both monitors are notified: visDocument's waiters and htmlWait on waitLock.
      synchronized (visDocument) {visDocument.notifyAll();}
      synchronized (waitLock) {waitLock.notifyAll();}
      if (showEmbeds) {  
        for (Box box = firstBox; box != null; box = box.getNext()) {     
          if (box instanceof ActiveBox)
            ((ActiveBox)box).activeShow();
        }
      }
    }
  }

  public void addNotify() {
    super.addNotify();
    // Starts a load that startLoad deferred because the component was not visible yet.
    if (processURL != null)
      processURL.start();
  }

  // Box methods

  void setTable(BoxTable table) {
    // null closes the current table and restores the enclosing one; non-null opens a nested table.
    // Opening A then B leaves the stack [null, A] with B current; two closes give A, then null.
    if (table == null) {
      if (!tableStack.empty())
        currentTable = (BoxTable)tableStack.pop();
      else
        currentTable = null;
    } else {
      tableStack.push(currentTable);
      currentTable = table;
    }
  }

  BoxTable getCurrentTable() {
    return currentTable;
  }

  void addBox(Box box) {
    // While a table is open, boxes go into it instead of the top-level list.
    if (currentTable != null) {
      currentTable.addBox(box);
    } else if (firstBox == null) {
      // The first top-level box lays out at once when visible, so content appears before parsing
      // ends.
      lastBox = firstBox = box;
      boxCount = 1;
      if (isVisible()) {
        visDocument.invalidate();
        doLayout();
      }
    } else {
      lastBox.setNext(box);
      lastBox = box;
      // The mask test holds whenever bit 8 of boxCount is set, so counts 256 to 511, 768 to 1023
      // and so on each notify visDocument's waiters, while 512 to 767 do not.
      if (((++boxCount) & 0x100) == 0x100) {
        synchronized (visDocument) {visDocument.notifyAll();}
      }
    }
    // Recorded for both table and top-level adds.
    lastAddedBox = box;
  }

  Box getLastAddedBox() {return lastAddedBox;}

  // Embedded ActiveBox components

  void addComponent(Box box, Component component) {
    if (component != null) {
      add(component);
      embeddedBoxes.addElement(box);
      embeddedComponents.addElement(component);
      // Components sit in panel coordinates: document location minus the scroll offset.
      component.setLocation(box.location().x-scrollX, box.location().y-scrollY);
    }
  }

  // ImageMaps

  ImageMap createImageMap(String url) {
    try {
      // Resolving "#"+name against the document base gives the same URL that findImageMap builds
      // from a "#name" reference, so the two match; a malformed URL returns null.
      URL imageMapURL = new URL(getDocumentBase(), "#"+url);
      ImageMap map = new ImageMap(imageMapURL);
      imageMaps.addElement(map);
      return map;
    } catch (MalformedURLException e) {}
    return null;
  }

  ImageMap findImageMap(String url) {
    URL imageMapURL;
    try {
      imageMapURL = new URL(getDocumentBase(), url);
    } catch (MalformedURLException e) {
      return null;
    }
    int         count = imageMaps.size();
    ImageMap    map;
    for (int i = 0; i < count; i++) {
      map = (ImageMap)imageMaps.elementAt(i);
      // The first map with an equal URL wins, so a duplicate name finds the earliest map.
      if (imageMapURL.equals(map.getURL()))
        return map;
    }
    return null;
  }

  // Load background image

  void loadBackground(String url) {
    try {
      URL imageUrl = new URL(getDocumentBase(), url);
      // Tracked and prepared with this as observer, so imageUpdate sees completion and tiles it;
      // any exception leaves no background image.
      bgImage = (new BrowserURLLoader(imageUrl)).getImage();
      bgTiled = false;
      trackImage(bgImage);
      prepareImage(bgImage, this);
    } catch (Exception ex) {
      bgImage = null;
    }
  }

  Image getBackgroundImage() {
    return bgImage;
  }

  void trackImage(Image image) {
    loadedImages.addElement(image);
    mediaTracker.addImage(image, 0);
  }

  // Layout and scroll

  void refresh() {
    visDocument.invalidate();
    doLayout();
  }

  public void doLayout() {
    super.doLayout();
    int frameWidth = documentFrame.getViewportSize().width;
    // The viewport width is passed as both width arguments of VisDocument.doLayout.
    visDocument.doLayout(firstBox, boxCount, frameWidth, frameWidth);
  }

  Dimension getDocumentSize() {
    // Returns a new Dimension so callers cannot alter VisDocument's size object.
    return new Dimension(visDocument.getSize());
  }

  URL getDocumentBase() {
    return frameInfo.getDocumentBase();
  }

  Font getFont(int fontType) {return fi.getFont(fontType);}

  public FontMetrics getFontMetrics(int fontType){
    return fi.getFontMetrics(fontType);
  }

  Color getLightColor() {return lightColor;}

  Color getDarkColor() {return darkColor;}

  Point findAnchor(URL url) {
    // null for another file or no reference; a reference that names no box gives the top, (0, 0).
    // The loop stops at the first box whose findNamed finds the name.
    if (!url.sameFile(getDocumentBase()))
      return null;
    String ref = url.getRef();
    if (ref == null)
      return null;
    Box targ = null;
    for (Box box = firstBox; box != null && targ == null; box = box.getNext())
      targ = box.findNamed(ref);
    if (targ != null)
      return targ.location();
    else
      return new Point(0, 0);
  }
  
  // Repositions embedded ActiveBox components
  void repositionComponents() {
    int count = embeddedBoxes.size();

    for (int cnt=0; cnt<count; cnt++) {
      Box b = (Box)embeddedBoxes.elementAt(cnt);
      ((Component)embeddedComponents.elementAt(cnt)).
       setLocation(b.location().x-scrollX, b.location().y-scrollY);
    }
  }

  Point getScrollPosition() {
    return new Point(scrollX, scrollY);
  }

  /**
   * Ignored while a scroll pane is used; otherwise only the target is set and update performs the
   * move.
   */
  void scrollTo(int x, int y) {
    // While documentFrame.hasScrollPane() is true, scroll requests are ignored and update paints without
    // copying.
    if (documentFrame.hasScrollPane())
      return;
    if (scrollX != x || scrollY != y) {
      targetX = x;
      targetY = y;
      repaint();
    }
  }

  void scrollImmediately(int x, int y) {
    if (documentFrame.hasScrollPane())
      return;
    // Setting current and target together means update sees no difference and copies nothing, so
    // the whole view repaints.
    scrollX = targetX = x;
    scrollY = targetY = y;
    repaint();
    repositionComponents();
    frameInfo.passScrollPosition();
  }

  // Paint

  public void update(Graphics g) {
    if (documentFrame.hasScrollPane()) {
      paint(g);
      return;
    }
    int frameWidth = documentFrame.getViewportSize().width;
    int frameHeight = documentFrame.getViewportSize().height;
    boolean didScroll = false;

    // Only one axis moves per update, vertical first; a pending horizontal change waits in targetX
    // for a later update.
    if (targetY != scrollY) {
      if (targetY > scrollY) {				//Scroll up
        int dist = targetY - scrollY;
        if (dist < frameHeight) {
          // Moving down by 100 in a 400-high view copies rows 100 to 400 up to 0 to 300 and clips
          // painting to the exposed rows 300 to 400; a distance of at least the view height skips
          // the copy and repaints everything.
          g.copyArea(0, dist, frameWidth, frameHeight - dist, 0, -dist);
          g.setClip(new Rectangle(0, frameHeight - dist, frameWidth, dist));
        }
      } else {						//Scroll down
        int dist = scrollY - targetY;
        if (dist < frameHeight) {
          g.copyArea(0, 0, frameWidth, frameHeight - dist, 0, dist);
          g.setClip(new Rectangle(0, 0, frameWidth, dist));
        }
      }
      scrollY = targetY;
      didScroll = true;
    } else if (targetX != scrollX) {
      if (targetX > scrollX) {				//Scroll left
        int dist = targetX - scrollX;
        if (dist < frameWidth) {
          g.copyArea(dist, 0, frameWidth - dist, frameHeight, -dist, 0);
          g.setClip(new Rectangle(frameWidth - dist, 0, dist, frameHeight));
        }
      } else {						//Scroll right
        int dist = scrollX - targetX;
        if (dist < frameWidth) {
          g.copyArea(0, 0, frameWidth - dist, frameHeight, dist, 0);
          g.setClip(new Rectangle(0, 0, dist, frameHeight));
        }
      }
      scrollX = targetX;
      didScroll = true;
    }
    paint(g);
    // Components are moved and the new position reported only when the view actually scrolled.
    if (didScroll) {
      repositionComponents();
      frameInfo.passScrollPosition();
    }
  }

  public void paint(Graphics g) {
    paintBackground(g);
    visDocument.paint(g, scrollX, scrollY);
  }

  private void paintBackground(Graphics g) {
    Rectangle clip = g.getClipBounds();

    if (bgImage != null && bgTiled) {
      int iw = bgImage.getWidth(this), ih = bgImage.getHeight(this);
      // Aligns tiles to the document origin: with scrollX 70, clip.x 0 and a 64-wide tile, x is
      // -6, so a tile edge lands at document x 64.
      int x = (-scrollX-clip.x)%iw+clip.x, y = (-scrollY-clip.y)%ih+clip.y;
      while (y < clip.y+clip.height) {
        int tileX=x;
        while (tileX < clip.x+clip.width) {
          g.drawImage(bgImage, tileX, y, getBackground(), this);
          tileX += iw;
        }
        y += ih;
      }
    } else {
      try {
        // With no clip there is no area to fill.
        if (clip == null) return;
        g.setColor(getBackground());
        g.fillRect(clip.x, clip.y, clip.width, clip.height);
      } catch (Exception e) {}
    }
  }
  	     
  public synchronized boolean
   imageUpdate(Image img,int fl,int x, int y, int w, int h) 
  {
    // Only a completed background triggers tiling; other images just repaint through the return
    // value.
    if (img == bgImage) {
      if ((fl & ImageObserver.ALLBITS) != 0) {
        bgImage = tileImage(img);
        if (bgImage != null) bgTiled = true;
        repaint();
      }
    }
    // Returning false once loading is complete, failed or aborted stops further updates for that
    // image.
    return (fl & (ImageObserver.ALLBITS | ImageObserver.ERROR
     | ImageObserver.ABORT)) == 0;
  }

  // Tile the background image to at least 64x64
  private Image tileImage(Image image) {
    // Repeats a small image until each side reaches at least 64. A 10x10 image gets 1 + 63/10 = 7
    // copies per axis, 70x70; a 100x20 image is still tiled, to 100x80, since both sides must
    // exceed 64 to return it unchanged. Unknown size returns null, which clears bgImage in
    // imageUpdate.
    int w, h, tileX = 1, tileY = 1;
    Graphics g;

    w = image.getWidth(null);
    h = image.getHeight(null);
    if (w <= 0 || h <= 0)
      return null;
    if (w > 64 && h > 64)
      return image;
    if (w < 64)
      tileX += (64 - 1) / w;
    if (h < 64)
      tileY += (64 - 1) / h;
    Image tiledImage = createImage(tileX * w, tileY * h);
    g = tiledImage.getGraphics();
    for (int y = 0; y < tileY; y++) {
      for (int x = 0; x < tileX; x++)
        g.drawImage(image, x * w, y * h, null);
    }
    g.dispose();
    // The original is flushed after being copied; the tiled image replaces it.
    image.flush();
    return tiledImage;
  }

  void paintBox(Box box) {
    try {
      // Paints one box at once through getGraphics; boxes wholly outside the viewport are skipped,
      // and a NullPointerException, for example when getGraphics returns null without a peer, ends
      // the call silently.
      if (!isVisible())
        return;
      Point loc = box.location();
      Dimension size = box.size();
      int x = loc.x - scrollX;
      int y = loc.y - scrollY;

      if (x >= documentFrame.getViewportSize().width ||
       y >= documentFrame.getViewportSize().height ||
       x+size.width <= 0 || y+size.height <= 0)
        return;

      Graphics g = getGraphics();
      g.setClip(x, y, size.width, size.height);
      // Background is repainted under words, or whenever a background image exists, so the box's
      // old pixels are cleared.
      if (bgImage != null || box instanceof BoxWord)
        paintBackground(g);
      g.translate(x, y);
      box.paint(g);
      g.dispose();
    } catch (NullPointerException e) {}
  }

  public void setBackground(Color c) {
    super.setBackground(c);
    // A brightest channel above 128 counts as a light background: (100, 150, 50) has maximum 150,
    // so light is white and dark is black.
    if (Math.max(Math.max(c.getRed(), c.getGreen()), c.getBlue()) > 128) {
      lightColor = Color.white;
      darkColor = Color.black;
    } else {
      darkColor = Color.white;
      lightColor = Color.black;
    }
  }

  int findBreak(int yStart, int maxHeight) {
    Point loc;
    Dimension size;
    // Finds a y at which to break content of height maxHeight starting at yStart. botPos tracks
    // the current line's bottom; a drop in x marks a new line, and the finished line's bottom
    // becomes the candidate break. With yStart 0, maxHeight 1000 and line bottoms 300, 600, 900,
    // 1100, the line reaching 1100 passes 1000 while the candidate 900 exceeds 500, so 900 is
    // returned.
    int breakPos = yStart, botPos = -1, lastX = -1;

    // yStart 0 restarts from the first box; later calls resume at the box where the last scan
    // stopped.
    if (yStart == 0||scanStart==null) scanStart = firstBox;
    Box box = scanStart;
    while (box != null) {
      loc = box.location();
      size = box.size();
      if (lastX > loc.x) {
        if (botPos > breakPos)
          breakPos = botPos;
        botPos = -1;
      }
      if (loc.y+size.height > botPos || botPos < 0) {
        botPos = loc.y+size.height;
        if (breakPos == yStart)
          breakPos = botPos;
      }
      if (botPos > yStart+maxHeight) {
        int pos;
        // A table crossing the limit can supply a row boundary inside the page instead.
        if (box instanceof BoxTable &&
         (pos = ((BoxTable)box).rowAt(yStart+maxHeight)) > yStart &&
         pos < yStart+maxHeight) {
          breakPos = pos;
          break;
        }
        if (breakPos > yStart+maxHeight/2)
          break;
      }

      lastX = loc.x;
      box = box.getNext();
    }
    scanStart = box;
    // With the list exhausted or no usable candidate, the break falls at the full height.
    if (box == null || breakPos < 0 || breakPos > yStart+maxHeight)
      breakPos = yStart+maxHeight;
    return breakPos;
  }

  // Selection, Search, Find

  String getSelectedText() {
    return selectedTextOf(firstBox);
  }

  static String selectedTextOf(Box box) {
    StringBuffer sb = new StringBuffer();
    // Collects text of the first run of selected boxes and stops at the first unselected box once
    // text has started; tables add their own selected text.
    boolean first = false, lf = false;
    int lastX = -1;

    while (box != null) {
      if (box instanceof BoxTable) {
        sb.append(((BoxTable)box).getSelectedText());
        if (sb.length() > 1)
          first = true;
        lf = false;
      }
      if (box.isSelected()) {
        first = true;
        // A newline is written where x moves backwards or at a line break, at most once until a
        // word follows. A BoxLineBreak whose getClear() is 2 adds a second one.
        if (!lf && (lastX > box.location().x || box instanceof BoxLineBreak)) {
          sb.append("\n");
          if (box instanceof BoxLineBreak &&
           ((BoxLineBreak)box).getClear() == 2) {
            sb.append("\n");
          }
          lf = true;
        }
        if (box instanceof BoxWord) {
          sb.append(((BoxWord)box).getSelectedText());
          lf = false;
        }
      } else {
        if (first)
          break;
      }
      lastX = box.location().x;
      box = box.getNext();
    }
    return sb.toString();
  }

  static Box findMatch(Box startPoint, String[] words) {
    Box box = startPoint;

    // Returns the first word box matching the words, or table whose search succeeds, from
    // startPoint onward; null if none.
    while (box != null) {
      if (box instanceof BoxWord)
        if (matchWords((BoxWord)box, words))
          break;
      if (box instanceof BoxTable)
        if (((BoxTable)box).search(words))
          break;
      box = box.getNext();
    }
    return box;
  }

  private static boolean matchWords(BoxWord box, String[] words) {
    int i;

    // Words are already lowercased. One word matches as a substring; several must span consecutive
    // word boxes where the first ends with word one, middle ones equal theirs and the last starts
    // with the final word, so "quick brown fox" matches "the-quick", "brown", "foxes".
    if (words.length == 1) {
      if (box.getSelectedText().trim().toLowerCase().indexOf(words[0]) >= 0)
        return true;
    } else {
      for (i = 0; i < words.length; i++) {
        String s = box.getSelectedText().trim().toLowerCase();

        if (i == 0) {
          if (!s.endsWith(words[i]))
            return false;
        } else if (i == words.length-1) {
          if (!s.startsWith(words[i]))
            return false;
        } else if (!s.equals(words[i]))
          return false;
        if (i == words.length-1)
          break;
        if (box.getNext() == null)
          return false;
        if (!(box.getNext() instanceof BoxWord))
          return false;
        box = (BoxWord)box.getNext();
      }
      return true;
    }
    return false;
  }

  // Finds and scrolls to a search string. Returns ID of newly-found box,
  // or -1 if not found.

  int search(int searchID, String searchStr) {
    setAllSelected(false);

    // Split search string into words
    StringTokenizer tokenizer = new StringTokenizer(searchStr);
    int i;
    String[] words = new String[tokenizer.countTokens()];

    // No tokens, as for a blank string, returns -1 with the selection already cleared.
    for (i = 0; tokenizer.hasMoreTokens() && i < words.length; i++)
      words[i] = tokenizer.nextToken().trim().toLowerCase();
    if (i < 1)
      return -1;

    // See if the given searchID points to an existing search
    if (searchID <= 0 || searchHit == null || searchHit.hashCode() != searchID)
      searchHit = null;

    Box box = null;

    // If we have an ongoing search, find the next match.
    if (searchHit != null) {
      Box startPoint = searchHit;

      // The next search begins after a word hit, while a table hit starts again at the same table
      // box.
      if (startPoint instanceof BoxWord)
        startPoint = startPoint.getNext();
      box = findMatch(startPoint, words);
    }
    // Or start a new search at the beginning of the page.
    if (box == null)
      box = findMatch(firstBox, words);

    if (box != null) {
      searchHit = box;
      Point targ = box.location();

      if (box instanceof BoxWord) {
        // Selects as many consecutive boxes as there are words, starting at the hit.
        for (i = 0; i < words.length && box != null; i++, box = box.getNext())
          box.setSelected(true);
      } else if (box instanceof BoxTable) {
        targ = ((BoxTable)box).getSearchPoint();
      }
      documentFrame.setScrollPosition(targ.x, targ.y);
      return searchHit.hashCode();
    }
    return -1;
  }

  private void setAllSelected(boolean selected) {
    for (Box box = firstBox; box != null; box = box.getNext())
      box.setSelected(selected);
  }

  // Event handling

  public void processMouseEvent(MouseEvent ev) {
    super.processMouseEvent(ev);
    frameInfo.processEvent(ev);
  }

  public void processMouseMotionEvent(MouseEvent ev) {
    super.processMouseMotionEvent(ev);
    frameInfo.processEvent(ev);
  }

  public void mouseClicked(MouseEvent ev) {}

  public void mousePressed(MouseEvent ev) {
    // A plain press clears the selection; middle and right presses keep it.
    if ((ev.getModifiers() & (InputEvent.BUTTON2_MASK | InputEvent.BUTTON3_MASK)) == 0)
      setAllSelected(false);
    dragX = -10000;
  }

  public void mouseReleased(MouseEvent ev) {
    // A release ending a right-button drag scroll is not treated as a click.
    if (dragX != -10000) {// end of a drag scroll, not a click
      dragX = -10000;
      return;
    }
    int x = ev.getX();
    int y = ev.getY();

    x += scrollX;
    y += scrollY;

    // Panel coordinates plus the scroll offset give document coordinates for hit testing.
    Box box = visDocument.mouseClicked(x, y);
    if (box != null && box.getLink() != null) {
      // The link sees an exit before the click.
      frameInfo.passMouseOverLink(MouseOverLinkEvent.MOUSE_EXITED, box.getLink(),
       box.getLinkTargetFrame(), box.getOutputString(), ev);
      frameInfo.passMouseOverLink(MouseOverLinkEvent.MOUSE_CLICKED, box.getLink(),
       box.getLinkTargetFrame(), box.getOutputString(), ev);
    }
  }

  public void mouseEntered(MouseEvent ev) {}

  public void mouseExited(MouseEvent ev) {}

  public void mouseMoved(MouseEvent ev) {
    int x = ev.getX();
    int y = ev.getY();
    x += scrollX;
    y += scrollY;
    // Entering a new link box sets the hand cursor and sends ENTERED; staying on an image with a
    // map sends MOVED so the area under the pointer can update; leaving links restores
    // currentCursor, which is the wait cursor during loading.
    Box box=visDocument.mouseMoved(x, y);
    if (box != null && box.getLink() != null) {
      if (box != hoverBox) {
        hoverBox = box;
        if (getCursor() != handCursor)
          setCursor(handCursor);
        frameInfo.passMouseOverLink(MouseOverLinkEvent.MOUSE_ENTERED, box.getLink(),
         box.getLinkTargetFrame(), box.getOutputString(), ev);
      } else if (box instanceof BoxImage && ((BoxImage)box).hasMap()) {
        frameInfo.passMouseOverLink(MouseOverLinkEvent.MOUSE_MOVED, box.getLink(),
         box.getLinkTargetFrame(), box.getOutputString(), ev);
      }
    } else if (hoverBox != null) {              // Pointer not over link
      Box oldHover = hoverBox;

      if (getCursor() != currentCursor)
        setCursor(currentCursor);
      frameInfo.passMouseOverLink(MouseOverLinkEvent.MOUSE_EXITED, oldHover.getLink(),
       oldHover.getLinkTargetFrame(), oldHover.getOutputString(), ev);
      hoverBox = null;
      return;
    }
  }

  public void mouseDragged(MouseEvent ev) {
    int x = ev.getX();
    int y = ev.getY();
    Point p = documentFrame.getScrollPosition();
    Dimension size = documentFrame.getViewportSize();

    // Right-button drag scrolls against the pointer: moving from y 200 to 180 raises the scroll
    // position by 20. The first event only records the start point.
    if ((ev.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {   // Drag scroll
      if (dragX == -10000) {
        dragX = x;
        dragY = y;
      } else {
        documentFrame.setScrollPosition(p.x-(x-dragX), p.y-(y-dragY));
        dragX = x;
        dragY = y;
      }
      return;
    } else if ((ev.getModifiers() & InputEvent.BUTTON2_MASK) != 0) {
      return;
    }

    // Left drag extends the selection in document coordinates, then scrolls by the distance the
    // pointer lies outside the viewport: 30 below the bottom scrolls down 30, 10 above the top
    // scrolls up 10.
    visDocument.mouseDragged(x+scrollX, y+scrollY);

    if (x < 0 || y < 0 ||
     x > size.width || y > size.height) {
      if (x > size.width)
        x -= size.width;
      else if (x > 0)
        x = 0;
      if (y > size.height)
        y -= size.height;
      else if (y > 0)
        y = 0;
      documentFrame.setScrollPosition(p.x+x, p.y+y);
    }
  }

}
