/*
 * Shows an inline picture that loads in the background and fills in its size as it arrives. The
 * constructor resolves src against the document base, loads it through BrowserURLLoader and hands
 * it to doc.trackImage. AWT then calls imageUpdate from its loader thread. That call records any
 * width or height the caller did not give, wakes a layout that is waiting on lock, and repaints
 * while the box is active. Once loading fails or the box is hidden, finished is set and paint
 * draws a sunken frame in place of the picture. Clicks turn the link into a target: a named
 * client-side map picks a shape's link, a server-side map appends the click point, and a plain
 * link passes through unchanged.
 */
package ice.htmlbrowser;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.net.MalformedURLException;
import java.net.URL;

class BoxImage extends Box implements ActiveBox, ImageObserver {
    /**
     * Separate monitor from the one that synchronized methods use: layout waits on it for the
     * size, and imageUpdate notifies it when both sizes are known or loading fails.
     */
    private Object lock = new Object();

    /**
     * Once true, it stays true: imageUpdate returns false at once, which stops further AWT
     * updates, and paint switches to the placeholder frame.
     */
    private volatile boolean finished = false;
    private volatile boolean active = false;

    private Image image;
    /**
     * Negative means not yet known; a size passed to the constructor is never replaced by the
     * decoded size, so the picture is scaled to it.
     */
    private int imageWidth = -1;
    private int imageHeight = -1;

    /**
     * Margin on each side of the picture; resizeToImage adds twice each offset to the box size.
     */
    private int offsetY;
    private int offsetX;
    private int alignment = 0;

    /**
     * What getLink and getLinkTargetFrame return; equal to the plain link until a click on a map
     * rewrites them.
     */
    private String resolvedLink;
    private String resolvedTarget;

    private boolean isMap = false;
    private boolean useMap = false;

    /**
     * Row y at which the last counted partial update arrived.
     */
    private int lastProgress;

    BoxImage(DocContainer doc, String src, int width, int height) {
        super(doc);
        imageWidth = width;
        imageHeight = height;
        image = null;
        URL url = null;
        try {
            url = new URL(this.doc.getDocumentBase(), src);
        } catch (MalformedURLException e) {
            // A malformed URL leaves image null, so layout never waits and paint draws only the
            // placeholder.
            return;
        }

        BrowserURLLoader loader = new BrowserURLLoader(url);
        image = loader.getImage();

        if (image != null) {
            doc.trackImage(image);
        }
    }

    /**
     * prepareImage starts loading with this box as observer, so progress reaches imageUpdate; the
     * box is then painted in its current state.
     */
    public synchronized void activeShow() {
        active = true;
        if (image != null) {
            doc.prepareImage(image, this);
            doc.paintBox(this);
        }
    }

    /**
     * Hiding also sets finished, so later imageUpdate calls end observation and the box is drawn
     * as a placeholder from then on.
     */
    public void activeHide() {
        active = false;
        finished = true;
    }

    /**
     * Unlike activeHide this only stops repaints; loading goes on and sizes are still recorded.
     */
    public void activeInterrupt() {
        active = false;
    }

    public synchronized boolean imageUpdate(Image image, int info, int x, int y,
            int w, int h) {
        if (finished) {
            return false;
        }

        // Waking a waiting layout here stops it from sitting out the full two-second timeout on a
        // broken picture.
        if ((info & (ERROR | ABORT)) != 0) {
            finished = true;
            synchronized (lock) {
                lock.notify();
            }
        }

        // Fills only sizes that are still unknown, because the two flags can arrive in separate
        // calls.
        if ((info & (WIDTH | HEIGHT)) != 0 /* Width and/or height arrived */
                && (imageWidth < 0 || imageHeight < 0)) {
            synchronized (lock) {
                if ((info & WIDTH) != 0 && imageWidth < 0) {
                    imageWidth = w;
                }
                if ((info & HEIGHT) != 0 && imageHeight < 0) {
                    imageHeight = h;
                }
                // Resizes and wakes layout only once both are positive; e.g. WIDTH 120 in one call
                // and HEIGHT 80 in a later one resize the box to 120+2*offsetX by 80+2*offsetY on
                // the second call.
                if (imageWidth > 0 && imageHeight > 0) {
                    resizeToImage();
                    lock.notify();
                }
            }
        }
        int updateability = info & (SOMEBITS | FRAMEBITS | ALLBITS);
        if (active && updateability != 0) {
            // Partial rows only advance lastProgress, in steps of at least 20 rows. Frame or
            // full-image updates call doc.paintBox.
            if (updateability == SOMEBITS) {
                // E.g. partial rows at y 5, then 18, then 25 with lastProgress 0: only 25 passes
                // the 20-row step, so lastProgress becomes 25; no repaint occurs for any of them.
                if (y - lastProgress >= 20) {
                    lastProgress = y;
                }
            } else {
                doc.paintBox(this);
            }
        }

        // Returning false tells the image producer this observer wants no more updates.
        if ((info & (ALLBITS | ABORT | ERROR)) != 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * If a size is still unknown, it asks the image (AWT returns -1 while unknown) and then waits
     * up to 2000 ms on lock for imageUpdate to notify. An interrupt is swallowed. The box is sized
     * afterwards, with a 32-pixel fallback for a size that is still missing.
     */
    void layout(int width, boolean newLine) {
        if (image != null && !finished && (imageWidth < 0 || imageHeight < 0)) {
            int reportedWidth = image.getWidth(this);
            int reportedHeight = image.getHeight(this);
            synchronized (lock) {
                if (imageWidth < 0) {
                    imageWidth = reportedWidth;
                }
                if (imageHeight < 0) {
                    imageHeight = reportedHeight;
                }
                if (imageWidth < 0 || imageHeight < 0) {
                    try {
                        lock.wait(2000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
        resizeToImage();
    }

    /**
     * The placeholder frame matches the known size, or is drawn 31 pixels square one pixel inside
     * the margin. A loaded picture is scaled to imageWidth by imageHeight. With backColor, the
     * whole box is filled first. Over a page background image, it is drawn with no fill colour so
     * transparent pixels show the page. Otherwise transparent pixels take the document background.
     */
    void paint(Graphics g) {
        if (finished || image == null) {
            g.setColor(color);
            if (imageWidth >= 0 && imageHeight >= 0) {
                g.draw3DRect(offsetX, offsetY, imageWidth - 1, imageHeight - 1,
                        false);
            } else {
                g.draw3DRect(offsetX + 1, offsetY + 1, 30, 30, false);
            }
        } else {
            if (backColor != null) {
                g.setColor(backColor);
                g.fillRect(0, 0, width, height);
                g.drawImage(image, offsetX, offsetY, imageWidth, imageHeight,
                        this);
            } else if (doc.getBackgroundImage() != null) {
                g.drawImage(image, offsetX, offsetY, imageWidth, imageHeight,
                        this);
            } else {
                g.drawImage(image, offsetX, offsetY, imageWidth, imageHeight,
                        doc.getBackground(), this);
            }
        }
    }

    /**
     * color is used here only for the placeholder frame. White is checked first, and its darkened
     * result is not black, so at most one of the two swaps applies.
     */
    void setColor(Color color) {
        if (color.equals(Color.white)) {
            color = color.darker().darker();
        }
        if (color.equals(Color.black)) {
            color = Color.white;
        }
        super.setColor(color);
    }

    /**
     * With no known size the content area falls back to 32 by 32, plus the margins.
     */
    private void resizeToImage() {
        if (imageWidth >= 0 && imageHeight >= 0) {
            resize(imageWidth + offsetX * 2, imageHeight + offsetY * 2);
        } else {
            resize(32 + offsetX * 2, 32 + offsetY * 2);
        }
    }

    /**
     * A linked picture gets one extra pixel of margin, so the link must be set before this is
     * called for the extra pixel to apply.
     */
    void setOffsetX(int offset) {
        offsetX = offset;
        if (link != null) {
            offsetX++;
        }
    }

    void setOffsetY(int offset) {
        offsetY = offset;
        if (link != null) {
            offsetY++;
        }
    }

    void setVerticalAlign(int alignment) {
        this.alignment = alignment;
    }

    /**
     * alignment 2 puts the baseline 10 pixels down when the box is taller than 10, and 1 puts it
     * in the middle (height 40 gives 20). Any other value, or alignment 2 with a height of 10 or
     * less, uses the bottom edge.
     */
    @Override
    int getBaseline() {
        if (alignment == 2 && height > 10) {
            return 10;
        } else if (alignment == 1) {
            return height / 2;
        } else {
            return height;
        }
    }

    void setLink(String link, String target) {
        resolvedLink = link;
        resolvedTarget = target;
        super.setLink(link, target);
    }

    void setIsMap(boolean map) {
        isMap = map;
    }

    void setUseMap(String map) {
        // The map name is stored as the link, which mouseClicked looks up through doc.findImageMap.
        useMap = true;
        setLink(map, linkTargetFrame);
    }

    boolean hasMap() {
        return (isMap || useMap);
    }

    /**
     * Returns this when the point yields a link and null otherwise. With useMap, a miss on every
     * shape returns null and leaves the last resolved link in place. With isMap, link "nav"
     * clicked at 12,40 resolves to "nav?12,40". mouseMoved calls this too, so hovering also
     * rewrites resolvedLink.
     */
    Box mouseClicked(int x, int y) {
        if (link != null) {
            if (useMap) {
                ImageMap map = doc.findImageMap(link);
                if (map != null && map.findShape(x, y, width, height)) {
                    resolvedLink = map.getLink();
                    resolvedTarget = map.getTarget();
                } else {
                    return null;
                }
            } else if (isMap) {
                resolvedLink = link + "?" + x + "," + y;
                resolvedTarget = linkTargetFrame;
            }
            return this;
        } else {
            return null;
        }
    }

    Box mouseMoved(int x, int y) {
        return mouseClicked(x, y);
    }

    String getLink() {
        return resolvedLink;
    }

    String getLinkTargetFrame() {
        return resolvedTarget;
    }
}
