package ice.htmlbrowser;

import java.awt.Color;

class CellInfo {

    int row;
    int col;
    int rowSpan;
    int colSpan;
    int width;
    int height;
    Color background;
    BoxTableCell cell;

    int borderWidth=2;
    int spacing;
    CellInfo(BoxTableCell cell,int row,int col,int rowSpan,int colSpan,int w,int h) {
        this.row=row;
        this.col=col;
        this.colSpan=colSpan;
        this.rowSpan=rowSpan;
        this.cell=cell;
        width=w;
        height=h;
    }
}
