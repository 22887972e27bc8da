/*
 * Holds one table cell's grid position, spans, width and height attributes, background colour,
 * vertical alignment and offset, with border width defaulting to 2.
 */
package ice.htmlbrowser;

import java.awt.Color;

class CellInfo {

    int row;
    int col;
    int rowSpan;
    int colSpan;
    int widthAttr;
    int heightAttr;
    Color bgColor;
    BoxTableCell box;
    int vAlign;
    int yOffset;

    int borderWidth=2;
    int spacing;
    CellInfo(BoxTableCell cell,int col,int row,int colSpan,int rowSpan,int w,int h) {
        this.row=row;
        this.col=col;
        this.colSpan=colSpan;
        this.rowSpan=rowSpan;
        box=cell;
        widthAttr=w;
        heightAttr=h;
    }
}
