package ice.htmlbrowser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.Reader;
import java.net.URL;

/**
 
Contains an HTML document and its associated scrollbars.

*/
 

class DocumentFrame extends Panel implements 
AdjustmentListener, KeyListener, MouseListener, FocusListener {

    private boolean printing = false;
    private boolean printAborted = false;
    private Dimension printPage;

    private boolean      repaintNeeded = false;
    private boolean      layoutDone = false;
    private int          throttle;
    private int          scrollMode = 0;   // 0 = as needed, 1 = always, 2 = never

    private Point        pendingScroll;
    private URL          anchorUrl;
    private FrameInfo      frameInfo; // highest level object describing frame

    private DocContainer   doc;          // contains the HTML document
    private ScrollPane   scrollPane;   // contains the DocContainer if a ScrollPane is used
    private Scrollbar    horizontalBar;
    private Scrollbar    verticalBar;
    
    /**
     * Builds the frame for a scroll mode (0 as needed, 1 always, 2 never).
     */
    DocumentFrame (FrameInfo frameInfo, int scrolling) {
        this.frameInfo = frameInfo;
        scrollMode = scrolling;
        
        setLayout (new BorderLayout());
        doc = new DocContainer (frameInfo, this);
        applyScrollMode();
        // Key and focus listeners go on both this frame and doc, so key scrolling works whichever
        // of them holds the focus.
        addKeyListener(this);
        addFocusListener(this);
        doc.addKeyListener(this);
        doc.addFocusListener(this);
        doc.addMouseListener(this);
    }
    
    /**
     * Bit 4 of Document.scrollMode forces mode 2 whatever scrolling was passed. Bit 1 puts doc inside an AWT
     * ScrollPane instead of using separate scrollbars. If there is no pane and Document.noScrollbars is set,
     * neither bar exists and doc scrolls only through scrollTo. Document.setScrollMode calls this
     * again for the frames shown, which keep their scroll position.
     */
    void applyScrollMode () {
        int properties = Document.scrollMode;
        if ((properties & 4) != 0) {
            scrollMode = 2;
        }
        Point at = getScrollPosition();
        doc.scrollImmediately(0, 0);
        removeAll();
        // the layout thread tests horizontalBar before it uses verticalBar, so it goes first and
        // comes back last
        verticalBar = horizontalBar = null;
        
        // use a ScrollPane if the document properties ask for one
        if ((properties & 1) != 0) {
            int scrollPaneMode = ScrollPane.SCROLLBARS_AS_NEEDED;
            if (scrollMode == 1) {
                scrollPaneMode = ScrollPane.SCROLLBARS_ALWAYS;
            }
            else if (scrollMode == 2) {
                scrollPaneMode = ScrollPane.SCROLLBARS_NEVER;
            }
            scrollPane = new ScrollPane(scrollPaneMode);
        }
        else {
            scrollPane = null;
        }
        
        if (scrollPane == null) {
            add ("Center", doc);
            // set our own scrollbars unless the document says otherwise
            if (!Document.noScrollbars) {
                setVerticalBar   (new Scrollbar(Scrollbar.VERTICAL));
                setHorizontalBar (new Scrollbar(Scrollbar.HORIZONTAL));
            }
        }
        else {
            scrollPane.add (doc);
            add ("Center", scrollPane);
        }
        if (at.x != 0 || at.y != 0) {
            pendingScroll = at;
        }
        validate();
    }
    
    
    /**
     
     Returns true if a scroll pane is being used.
  
    */

    boolean hasScrollPane () {
        if (scrollPane == null) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
    Reset the frame to its new state.
    Clear the document and set the scroll position to 0,0.
    */
    void htmlReset () {
        doc.initDoc();

        if (scrollPane != null) {
            scrollPane.setScrollPosition(0, 0);
        }
        else if (horizontalBar != null) {
            // Outside mode 2 the vertical bar is shown again and the layout redone before both
            // values return to 0, so the next document starts from the layout that has the
            // vertical bar.
            if (scrollMode != 2 && !verticalBar.isVisible()) {
                verticalBar.setVisible(true);
                doLayout();
            }
            horizontalBar.setValue(0);
            verticalBar.setValue(0);
        }
    }
    
    
    /**
     
     Called to stop any new document being downloaded.
  
    */
    void htmlStop () {
        doc.stopDoc();
    }
    
    
    /**
     
    Wait for the current downloaded document to be layed out.
    <p>
    This method also waits for post processing of the Document to be completed.

    @see ice.htmlbrowser.DocContainer
  
    */
    void htmlWait (boolean ok) {
        doc.htmlWait(ok);
        // Polls with a 100 ms timeout rather than relying only on notifyAll, so a notify that
        // lands before the wait begins is not missed. Interrupts are swallowed, and the loop ends
        // only once layoutDone is true.
        if (ok && !Document.noLayoutWait) {
            while (!isLayoutDone()) {
                synchronized (this) {
                    try {
                        wait(100);
                    }
                    catch (InterruptedException e) {}
                }
            }
        }
    }
    
    
    /**
    Called to interrupt any thread waiting in htmlWait().
    */
    void htmlInterrupt () {
        doc.htmlInterrupt();
    }

    
    /**
    Append text to the underlying document.
    */
    void htmlAppend (Reader reader, String type, int totalSize) {
        doc.load (reader, type, totalSize);
    }

    
    /**
    Append text at the given URL to the underlying document.
    */
    void htmlAppend (URL url, String postBody) {
        doc.startLoad (url, postBody);
        rememberAnchor(url);
    }
    
     
    /**
    If a new document is downloaded at a URL which has an anchor then
    remember the URL so that the anchor can be scrolled to when the document
    is laid out.
    */
    void rememberAnchor (URL url) {
        // Only a URL with a fragment replaces anchorUrl; a URL without one leaves any earlier
        // anchor in place.
        if (url != null && url.getRef() != null) {
            anchorUrl = url;
        }
    }

    void setPendingScroll (Point point) {
        pendingScroll = point;
    }
    
    /** 
    Sets the content pane's horizontal scrollbar to given scrollbar.
    Note that the scroll distance is set here.
    */
    private void setHorizontalBar (Scrollbar scrollbar) {
        // The size is clamped to 1 so a frame that is not laid out yet (width 0) still gives a
        // valid range with maximum and visible amount both 1.
        int width = getSize().width;
        if (width < 1) {
            width = 1;
        }
        scrollbar.setMaximum          (width);
        scrollbar.setVisibleAmount    (width);
        scrollbar.setMinimum          (0);
        scrollbar.setValue            (0);
        scrollbar.setUnitIncrement    (20);
        scrollbar.addAdjustmentListener (this);
        
        // Remove the previous scrollbar, if any and set the scroll position
        if (horizontalBar != null) {
            // The old bar's value is read before it is removed and passed to doc.scrollTo, so
            // replacing a bar keeps the current position.
            int x = horizontalBar.getValue();
            remove(horizontalBar);
            if (verticalBar != null) {
                doc.scrollTo(x, verticalBar.getValue());
            }
        }
        
        horizontalBar = scrollbar;
        add ("South", horizontalBar);
        // The horizontal bar starts hidden unless the mode is 1, while the vertical bar is hidden
        // only in mode 2. In mode 0, updateLayout shows the horizontal bar once the document is
        // wider than the viewport.
        if (scrollMode != 1) {
            horizontalBar.setVisible(false);
        }
    }

    /** 
    Sets the content pane's vertical scrollbar to given scrollbar.
    */
    private void setVerticalBar (Scrollbar scrollbar) {
        int height = getSize().height;
        if (height < 1) {
            height = 1;
        }
        scrollbar.setMaximum         (height);
        scrollbar.setVisibleAmount   (height);
        scrollbar.setMinimum         (0);
        scrollbar.setValue           (0);
        scrollbar.setUnitIncrement   (20);
        scrollbar.addAdjustmentListener (this);
        
        // Remove the previous scrollbar, if any and set the scroll position
        if (verticalBar != null) {
            int y = verticalBar.getValue();
            remove(verticalBar);
            if (horizontalBar != null) {
                doc.scrollTo(horizontalBar.getValue(), y);
            }
        }
        
        verticalBar = scrollbar;
        add("East", verticalBar);
        if (scrollMode == 2) {
            verticalBar.setVisible(false);
        }
    }
    
    /**
    Brings up a modal print dialog for printing this HTML document.
    The print job is ended when the dialog returns.
    
    @see ice.htmlbrowser.PrintDialog
    @see ice.htmlbrowser.DocContainer
    @see ice.htmlbrowser.DocumentFrame#printPages(PrintJob, Label)
    */
    void printDoc (PrintJob printJob) {
        if (printJob == null) {
            return;
        }
        // The job is ended in finally, so it ends even if the dialog throws. A null job opens no
        // dialog.
        try {
            new PrintDialog(this, printJob).show();
        }
        finally {
            printJob.end();
        }
    }
    
    /**
    Method called by PrintDialog if the user hits the cancel button.
    */
    void cancelPrint () {
        printAborted = true;
    }
    
    
    /**
    Print out the pages. Methods in the DocContainer class are used for the
    page layout.
    
    @see ice.htmlbrowser.PrintDialog
    @see ice.htmlbrowser.DocContainer#findBreak
    
    */
    void printPages (PrintJob printJob, Label statusLabel) {
        
        // adjust margins
        int marginLeft   = 10;
        int marginRight  = 30;
        int marginTop    = 0;
        int marginBottom = 60;
        try {
            // Properties are parsed in the order left, right, top, bottom, so the first bad value
            // leaves every later margin at its default.
            String value = System.getProperty("ice.htmlbrowser.printMarginLeft");
            if (value != null) {
                marginLeft = Integer.parseInt(value);
            }
            value = System.getProperty("ice.htmlbrowser.printMarginRight");
            if (value != null) {
                marginRight = Integer.parseInt(value);
            }
            value = System.getProperty("ice.htmlbrowser.printMarginTop");
            if (value != null) {
                marginTop = Integer.parseInt(value);
            }
            value = System.getProperty("ice.htmlbrowser.printMarginBottom");
            if (value != null) {
                marginBottom = Integer.parseInt(value);
            }
        }
        catch (Exception exception) {
            // Keep the margins read so far if a property cannot be
            // read or parsed.
        }
        
        htmlWait(true);
        
        Point scrollPosition = doc.getScrollPosition();
        printPage  = printJob.getPageDimension();
        // Printable area is the page minus the margins. With the defaults, a 612x792 page gives
        // 572x732.
        printPage.width -= marginLeft + marginRight;
        printPage.height -= marginTop + marginBottom;

        // Use a smaller page height on systems with '/' as file separator.
        int delta = 0;
        if (File.separatorChar == '/') {
            delta = -40;
        }
        // Setting printing before doc.doLayout makes getViewportSize return printPage and stops
        // repaint marking and scrollbar updates. Clearing layoutDone makes the following htmlWait
        // block until updateLayout reports the print layout.
        printAborted = false;
        printing = true;
        layoutDone = false;
        doc.doLayout();
        try {
            // hope that is enough to get document to stabilize 
            htmlWait(true);
            doc.repositionComponents();
            Thread.sleep(500);
        }
        catch (InterruptedException exception) {}
        
        // Retrieve all of the components in the document just once to
        // avoid overhead in performing array copies, etc. in the loop below.
        Component[] components = doc.getComponents();
        
        // The size is read after the print layout, so the page loop covers the printed height. The
        // loop stops at that height or when cancelPrint sets printAborted.
        Dimension dim = getDocumentSize();
        Rectangle clipRect = new Rectangle(printPage);
        clipRect.x = marginLeft;
        clipRect.y = marginTop;
        int startScroll = 0;
        int currentPage = 1;
        
        // Loop while there are still graphics left to print.
        while (startScroll < dim.height  && !printAborted) { 
        
            // Compute the layout for the next page.
            int endScroll = doc.findBreak(startScroll, printPage.height + delta);
            
            // Position the graphics
            Graphics graphics = printJob.getGraphics();
            // The clip is limited to the slice findBreak laid out for this page, so content past
            // endScroll is left for the next page.
            clipRect.height = endScroll - startScroll;
            graphics.setClip(clipRect);
            
            // Position the next portion of the graphics taking into account
            // the left margin and the current scroll offset of the document.
            graphics.translate(marginLeft + scrollPosition.x, 
            -startScroll + scrollPosition.y);
            
            statusLabel.setText(new StringBuffer("Printing page ").append(currentPage).toString());
            
            // Paint the portion of the document onto the graphics.
            doc.print(graphics);            

            // Now paint any components on the document.
            for (int i = 0; i < components.length; i++) {
                Component comp = components[i];
                // Each child component is painted through a graphics context placed at its
                // location within the already translated page graphics, and that context is
                // disposed straight away.
                Graphics compGraphics = graphics.create(comp.getLocation().x, comp.getLocation().y,
                                                        comp.getSize().width, comp.getSize().height);
                comp.printAll(compGraphics);
                compGraphics.dispose();
            }
            graphics.dispose();
            startScroll = endScroll;
            currentPage++;
        }
        // printing is cleared before the second layout so the normal viewport is used again.
        printing = false;
        doc.doLayout();
        statusLabel.setText("Printing completed");
    }
    
    
    /**
    Processes any scrollings (interactive) from the host's scrollbars.
    */
    public synchronized void adjustmentValueChanged (AdjustmentEvent e) {
        // Ignored while printing. Checking only horizontalBar is enough because the bars are only
        // ever created as a pair.
        if ( printing == false && horizontalBar!=null) {
            doc.scrollTo(horizontalBar.getValue(), verticalBar.getValue());
        }
    }
    
    public void     mouseReleased   (MouseEvent event) {}
    public void     mousePressed    (MouseEvent event) {
        requestFocus();
    }
    public void     mouseClicked    (MouseEvent event) {}
    public void     mouseEntered    (MouseEvent event) {}
    public void     mouseExited     (MouseEvent event) {}
    
    public void     keyTyped        (KeyEvent event)   {}
    public void     keyReleased     (KeyEvent event)   {}
    public void     keyPressed      (KeyEvent event)   {
        int code = event.getKeyCode();
        // Arrow keys move 20 pixels, matching the unit increment. Page Up, Page Down and Space
        // move by one viewport height. Out-of-range targets are clamped by the scrollbars or the
        // ScrollPane.
        Point scrollPos = getScrollPosition();
        switch (code) {
            case KeyEvent.VK_DOWN:
                setScrollPosition(scrollPos.x, scrollPos.y + 20);
                break;
            case KeyEvent.VK_UP:
                setScrollPosition(scrollPos.x, scrollPos.y - 20);
                break;
            case KeyEvent.VK_RIGHT:
                setScrollPosition(scrollPos.x + 20, scrollPos.y);
                break;
            case KeyEvent.VK_LEFT:
                setScrollPosition(scrollPos.x - 20, scrollPos.y);
                break;
            case KeyEvent.VK_PAGE_DOWN:
            case KeyEvent.VK_SPACE:
                setScrollPosition(scrollPos.x, scrollPos.y + getViewportSize().height);
                break;
            case KeyEvent.VK_PAGE_UP:
                setScrollPosition(scrollPos.x, scrollPos.y - getViewportSize().height);
                break;
            // Ctrl+X copies just like Ctrl+C; the selection is not removed.
            case KeyEvent.VK_C:
            case KeyEvent.VK_X:
                if (event.isControlDown()) {
                    // Copy to clipboard
                    Toolkit toolkit = Toolkit.getDefaultToolkit();
                    Clipboard clipboard = toolkit.getSystemClipboard();
                    String selection = getSelectedText();
                    StringSelection contents = new StringSelection(selection);
                    clipboard.setContents(contents, contents);
                }
                break;
        }
    }
    
            
    public void focusGained    (FocusEvent e)  {
        // Remember this frame as the one that has the focus.
        Document.focusedFrame = frameInfo;
    }
    public void focusLost      (FocusEvent e)  {}
    public boolean isFocusTraversable ()       { return true; }

    /**
    Request focus to support scrolling of the document by the cursor keys.
    */
    public void addNotify() {
        super.addNotify();        
        requestFocus();
    }

    public void doLayout() {
        // Clearing layoutDone keeps any htmlWait caller blocked until the next updateLayout. With
        // a pane, doc is invalidated so the pane lays it out again.
        layoutDone = false;
        if (scrollPane != null) {
            doc.invalidate();
        }
        super.doLayout();
    }
    
    boolean isLayoutDone() { 
        return layoutDone; 
    }
                
    
    int search (int direction, String text) {
        return doc.search (direction, text);
    }
    
    String getSelectedText () {
        return doc.getSelectedText();
    }

    
    Dimension getDocumentSize () {
        return doc.getDocumentSize ();
    }

    Dimension getViewportSize () {
        if (scrollPane != null) {
            return scrollPane.getViewportSize();
        }
        else {
            if (printing) {
                return printPage;
            }
            else {
                return doc.getSize();
            }
        }
    }

    Point getScrollPosition () {
        if (scrollPane != null) {
            return scrollPane.getScrollPosition();
        }
        else {
            return doc.getScrollPosition();
        }
    }

    void setScrollPosition (int xx, int yy) {
        if (scrollPane == null) {
            if (horizontalBar != null) {
                horizontalBar.setValue(xx);
                verticalBar.setValue(yy);
                // Values are read back from the bars because Scrollbar.setValue clamps to the
                // range, so doc scrolls to the clamped position.
                doc.scrollTo(horizontalBar.getValue(), verticalBar.getValue());
            }
            else {
                doc.scrollTo(xx, yy);
            }
        }
        else {
            scrollPane.setScrollPosition(xx, yy);
            
            // Tell the FrameInfo that the scroll position has been set here.
            frameInfo.passScrollPosition();
        }
    }

    /**
    Document calls this to indicate that repainting is to be done later.
    */
    void markRepaintNeeded () {
        if (printing) return;
        repaintNeeded = true;
    }

    
    /** 
    Updates our own scrollbars and repaints if a repaint was marked as needed.
    */
    void updateScrollbars (int width, int height) {
        if (printing) return;
        if (scrollPane != null) return;  // nothing to do if using a scroll pane

        // only update on every 101st call
        if (throttle > 0) {
            throttle--;
            return;
        }    
        throttle = 100;

        Dimension viewport = getViewportSize();
        Point at = getScrollPosition();

        if (horizontalBar != null) {
            horizontalBar.setValue        (at.x);
            horizontalBar.setBlockIncrement (viewport.width);
            horizontalBar.setVisibleAmount (viewport.width);
            horizontalBar.setMaximum      (width);

            verticalBar.setValue          (at.y);
            verticalBar.setBlockIncrement   (viewport.height);
            verticalBar.setVisibleAmount   (viewport.height);
            verticalBar.setMaximum        (height);
        }

        // Repaints only once the document height covers the visible area. For example, at y 100
        // with a 400-pixel viewport, the height must be at least 500.
        if (height >= at.y + viewport.height && repaintNeeded) {
            repaintNeeded = false;
            doc.repaint();
        }
    }
    
    
    /**
    Document calls this to have the frame adjusted to the current size
    of the document: scrollbars are updated, pending scroll positions and
    anchors are applied and waiting threads are notified.
    */
    void updateLayout(boolean done) {
        // While printing, this only sets layoutDone, with no notifyAll; the htmlWait in printPages
        // sees it through its 100 ms polling.
        if (printing) {
            layoutDone = true;
            return;
        }
        
        Dimension totalSize = getDocumentSize();
        Dimension viewport  = getViewportSize();
        
        ScrollPane pane = scrollPane; // applyScrollMode may replace it meanwhile
        if (pane != null) {
            doc.setSize(totalSize);
            pane.doLayout();
            doc.repositionComponents();
            // A pending scroll wins over the anchor and clears it. An anchor that is not found is
            // still cleared here.
            if (pendingScroll != null) {
                setScrollPosition(pendingScroll.x, pendingScroll.y);
                pendingScroll = null;
                anchorUrl = null;
            }
            if (anchorUrl != null) {
                Point location = doc.findAnchor(anchorUrl);
                if (location != null) {
                    setScrollPosition(location.x, location.y);
                }
                anchorUrl = null;
            }
            repaintNeeded = false;
            doc.repaint();
            return;
        }

        boolean hasVert = false;
        boolean hasHorz = false;

        // Only mode 0 shows or hides bars. Toggling one bar changes the space on the other axis.
        // hasVert is set when the horizontal bar changes and hasHorz when the vertical bar
        // changes; either one forces doLayout below.
        if (scrollMode == 0 && horizontalBar != null) { // horizontal   

            if (totalSize.width <= viewport.width) {
                if (horizontalBar.isVisible()) {
                    horizontalBar.setValue(0);
                    horizontalBar.setVisible(false);
                
                    /*
                    Need to pretend the bar is still there, when determining if
                    the vertical need is needed, since the position of the bar
                    will change after doLayout.
                    */
                    viewport.height += horizontalBar.getSize().height;
                    hasVert = true;
                }
            }
            else {   
                if (!horizontalBar.isVisible()) {
                    horizontalBar.setVisible(true);
                    viewport.height -= horizontalBar.getSize().height;
                    hasVert = true;
                }
            }

            // The vertical test uses the height already corrected for the horizontal bar. For
            // example, hiding a 16-pixel horizontal bar adds 16 to the viewport height before this
            // check.
            if (totalSize.height <= viewport.height) {
                if (verticalBar.isVisible()) {
                    verticalBar.setValue(0);
                    verticalBar.setVisible(false);
                    viewport.width += verticalBar.getSize().width;
                    hasHorz = true;
                }
            }
            else {
                if (!verticalBar.isVisible()) {
                    verticalBar.setVisible(true);
                    viewport.width -= verticalBar.getSize().width;
                    hasHorz = true;
                }
            }
        }
        
        if (horizontalBar != null) {
            horizontalBar.setMaximum (totalSize.width);
            horizontalBar.setValue   (getScrollPosition().x);
            horizontalBar.setBlockIncrement (viewport.width);
            horizontalBar.setVisibleAmount (viewport.width);

            verticalBar.setMaximum (totalSize.height);
            verticalBar.setValue   (getScrollPosition().y);
            verticalBar.setBlockIncrement (viewport.height);
            verticalBar.setVisibleAmount (viewport.height);
        }
        
        // Find out if the layout needs to be done to account for scroll bars
        // being added or taken away. We must do this here as doLayout has
        // the potential to set a completely different scroll position when 
        // called.
        if (hasHorz || hasVert) {
            doLayout();
        }

        Point scrollPosition = getScrollPosition();
        // The target starts at the current position, and only y is replaced by a pending scroll or
        // an anchor; x is always kept.
        Point scrollTarget = new Point(scrollPosition);

        if (hasVert && horizontalBar != null && horizontalBar.isVisible()) {
            horizontalBar.setValue        (scrollPosition.x);    
            horizontalBar.setVisibleAmount (viewport.width);
            horizontalBar.setMaximum      (totalSize.width);
            horizontalBar.setBlockIncrement (viewport.width);
        }
            
        if (pendingScroll != null)
        {
            // A requested scroll position takes precedence over the anchor.
            scrollTarget.y = pendingScroll.y;
            pendingScroll = null;
            anchorUrl = null;
        }
        if (anchorUrl != null) {
            Point location = doc.findAnchor(anchorUrl);
            if (location != null) {
                scrollTarget.y = location.y;
            }
            // The anchor is kept until the final layout, so a partial layout can find it later as
            // more of the document arrives.
            if (done) {
                anchorUrl = null;
            }
        }

        if (horizontalBar != null) {
            horizontalBar.setUnitIncrement  (20);
            verticalBar.setUnitIncrement    (20);
        }
        // A scroll through scrollImmediately happens when bars were toggled, the target differs, or the
        // layout is final, which always paints what it laid out. Clearing repaintNeeded here prevents a second repaint below.
        if (done || hasVert || hasHorz
                || scrollPosition.x != scrollTarget.x || scrollPosition.y != scrollTarget.y) {
            if (horizontalBar != null) {
                horizontalBar.setValue(scrollTarget.x);
                verticalBar.setValue(scrollTarget.y);

                /*
                As per the Javadoc of Scrollbar.setValue(), the value may
                not actually be set to what you want, so read it back.
                */
                scrollTarget.x = horizontalBar.getValue();
                scrollTarget.y = verticalBar.getValue();
            }
            doc.scrollImmediately (scrollTarget.x, scrollTarget.y);
            repaintNeeded = false;
        }
        else {
            // Embedded components follow their boxes also when the layout does not scroll.
            doc.repositionComponents();
        }

        if (repaintNeeded) {  // scroll position did not need to be changed
            doc.repaint();
            repaintNeeded = false;
        }

        // Notify the waiting threads that the layout has been done.
        synchronized (this) {
            layoutDone = true;
            notifyAll();
        }
        
        if (Document.repaintAfterLayout) {
            doc.repaint();
        }
    }
    
    boolean isBusy () {
        return doc.isReady();
    }
    
}
