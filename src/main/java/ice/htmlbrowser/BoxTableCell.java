/*
 * One table cell's content: boxes chained through setNext/getNext from firstBox to lastBox and
 * laid out by the cell's own VisDocument. The table asks calcSize for widths, calls layout at a
 * chosen size, then setPosition to move every box by the same amount; originX/originY record that
 * shift. Mouse, paint and selection calls pass through to VisDocument or to each box in the chain.
 * The active calls reach only boxes that implement ActiveBox, such as BoxImage.
 */
package ice.htmlbrowser;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

class BoxTableCell {
    private Box firstBox;
    private Box lastBox;
    private int boxCount;
    private VisDocument visDocument;
    private int width;
    private int height;
    /**
     * Filled by calcSize; left at 0 until it runs.
     */
    int minWidth = 0;
    int prefWidth = 0;
    /**
     * Where the cell's boxes currently sit; setPosition moves them relative to this.
     */
    private int originX = 0;
    private int originY = 0;

    BoxTableCell() {
        visDocument = new VisDocument();
    }

    void activeShow() {
        Box box = firstBox;
        while (box != null) {
            if (box instanceof ActiveBox) {
                ((ActiveBox) box).activeShow();
            }
            box = box.getNext();
        }
    }

    void activeHide() {
        Box box = firstBox;
        while (box != null) {
            if (box instanceof ActiveBox) {
                ((ActiveBox) box).activeHide();
            }
            box = box.getNext();
        }
    }

    void activeInterrupt() {
        Box box = firstBox;
        while (box != null) {
            if (box instanceof ActiveBox) {
                ((ActiveBox) box).activeInterrupt();
            }
            box = box.getNext();
        }
    }

    /**
     * The Dimension from preferredSize is used as a pair: its width becomes minWidth and its
     * height becomes prefWidth, not a height.
     */
    void calcSize() {
        Dimension contentSize = visDocument.preferredSize(firstBox);
        minWidth = contentSize.width;
        prefWidth = contentSize.height;
    }

    /**
     * Boxes are moved back to 0,0 before layout, and the stored size is the one VisDocument
     * reports, which may differ from the size asked for.
     */
    void layout(int width, int height) {
        setPosition(0, 0);
        visDocument.doLayout(firstBox, boxCount, width, height);
        this.width = visDocument.getSize().width;
        this.height = visDocument.getSize().height;
    }

    Dimension size() {
        return new Dimension(width, height);
    }

    void addBox(Box box) {
        if (firstBox == null) {
            lastBox = box;
            firstBox = box;
        } else {
            lastBox.setNext(box);
            lastBox = box;
        }
        // boxCount is passed to doLayout, so boxes must be added only through this method.
        boxCount++;
    }

    /**
     * Shifts each box by the change in origin, e.g. origin 10,5, a box at 30,25 and
     * setPosition(100,50) moves the box to 120,70.
     */
    void setPosition(int x, int y) {
        Box box = firstBox;
        while (box != null) {
            Point boxLoc = box.location();
            box.setPosition(boxLoc.x - originX + x, boxLoc.y - originY + y);
            box = box.getNext();
        }
        originX = x;
        originY = y;
    }

    void paint(Graphics g) {
        visDocument.paint(g, originX, originY);
    }

    /**
     * Coordinates are shifted by the origin before VisDocument sees them; originY is also passed
     * as the last argument.
     */
    Box mouseClicked(int x, int y) {
        return visDocument.mouseClicked(x + originX, y + originY, originY);
    }

    Box mouseMoved(int x, int y) {
        return visDocument.mouseMoved(x + originX, y + originY, originY);
    }

    void mouseDragged(int x, int y) {
        visDocument.mouseDragged(x + originX, y + originY, originY);
    }

    void setExtended(boolean first) {
        if (first) {
            visDocument.startPress(firstBox);
        } else {
            visDocument.startPress(lastBox);
        }
    }

    void setHighlighted(boolean selected) {
        Box box = firstBox;
        while (box != null) {
            box.setSelected(selected);
            box = box.getNext();
        }
    }

    /**
     * Returns the first match in chain order, asking each box's own findNamed.
     */
    Box findNamed(String name) {
        Box foundBox = null;
        Box box = firstBox;
        while (box != null && foundBox == null) {
            foundBox = box.findNamed(name);
            box = box.getNext();
        }
        return foundBox;
    }

    Box getText() {
        return firstBox;
    }

    /**
     * Also true when the cell holds exactly one box, since first and last are then the same box.
     */
    boolean isEmpty() {
        return (firstBox == lastBox);
    }
}
