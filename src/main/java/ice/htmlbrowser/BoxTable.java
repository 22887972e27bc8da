package ice.htmlbrowser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Cells are stored flat in addition order, and their grid position lives in each CellInfo, so
 * every pass over the grid loops over cells and looks up columns and rows through info.col and
 * info.row.
 */
class BoxTable extends Box implements ActiveBox
{
    /**
     * A border wider than this draws a sunken frame around every cell and reserves one extra pixel
     * per column and row for it.
     */
    private final static int minBorderWidth = 0;

    /**
     * CellInfo entries in the order addCell created them; drag selection and search treat this
     * order as reading order.
     */
    private Vector      cells;
    /**
     * Positive is a width in pixels, negative is a percentage of the width layout receives, zero
     * means the table sizes to its content.
     */
    private int         tableWidth;
    private int         borderWidth;
    private int         cellSpacing = 3;
    private int         cellPadding = 1;
    /**
     * Laid out across the whole table width and kept out of cells, so the column and row passes
     * never see it.
     */
    private CellInfo    caption;
    private Color       tableColor;
    /**
     * Cache filled by calcSize: width holds the minimum total table width and height holds the
     * preferred total width.
     */
    private Dimension   size;
    /**
     * Starts at -1 so that the first nextRow yields row 0; addCell also lifts it to 0 when no row
     * was started.
     */
    private int         rowIndex;
    private int         colIndex;
    /**
     * Both counts grow only in addCell and fix the array lengths chosen in initArrays.
     */
    private int         colCount;
    private int         rowCount;
    /**
     * Offsets from the table's own origin, filled by layout and reused by setPosition, paint,
     * mouse handling and rowAt.
     */
    private int         colX[];
    private int         rowY[];
    /**
     * Index in cells of the cell where the current drag selection began, -1 while no drag is
     * active.
     */
    private int         dragStart = -1;
    /**
     * Index in cells of the cell the previous drag event landed in.
     */
    private int         dragIndex = -1;
    /**
     * After layout these hold full strides, content plus spacing, padding and the border pixel,
     * not just the content size.
     */
    private int         colWidths[];
    private int         rowHeights[];
    /**
     * Per-column minimum and preferred content widths; calcSize fills them from the cells' own
     * sizes and may later stretch them.
     */
    private int         minColWidths[];
    private int         prefColWidths[];
    private int         captionHeight;
    private int         captionY;
    /**
     * Box that addBox fills; null right after nextRow, so the next addBox opens a default cell.
     */
    private BoxTableCell currentCell;
    /**
     * Background given to every box added after it is set; nextRow and startCaption clear it.
     */
    private Color       rowColor;
    private Color       cellColor;
    // 0 places the caption above the table, anything else below it
    private int         captionPos;
    private int         rowAlign    = 1;
    // vertical alignment: 2 centers, 1 aligns to the bottom, other values to the top
    private int         cellVAlign  = 2;

    /**
     * Search resumes from here: the index of the cell holding the last match, the matching box,
     * and the point reported for it.
     */
    private int         searchIndex;
    private Box         searchBox;
    private Point       searchPoint;

    /**
     * width follows the tableWidth convention (pixels, negative percent, zero for automatic);
     * background becomes the default cell color on each nextRow.
     */
    BoxTable(DocContainer panel, int width, int borderWidth, Color background)
    {
        super(panel);
        this.tableWidth = width;
        this.borderWidth = borderWidth;
        this.rowIndex = -1;
        this.colIndex = 0;
        this.colCount = 0;
        this.rowCount = 0;
        this.currentCell = null;
        this.rowColor = null;
        cells = new Vector();

        size = null;
        caption = null;
        captionY = 0;
        captionHeight = 0;
        tableColor = background;
    }

    void setRowAlign(int a)
    {
        rowAlign = a;
    }

    /**
     * Clears the per-row state so attributes from one row do not leak into the next; cellColor
     * falls back to the table background.
     */
    void nextRow()
    {
        rowIndex++;
        colIndex = 0;
        currentCell = null;
        rowColor = null;
        rowAlign = 1;
        cellVAlign = 2;
        cellColor = tableColor;
    }

    int getRowAlign()
    {
        return rowAlign;
    }

    void setRowVAlign(int a)
    {
        cellVAlign = a;
    }

    /**
     * Only stored here; addCell applies it to each cell it creates afterwards in this row.
     */
    void setCellColor(Color cellColor)
    {
        this.cellColor = cellColor;
    }

    // sets the vertical alignment of the current cell
    void setCellVAlign(int a)
    {
        if (currentCell != null)
        {
            // addCell appends each new cell, so the last entry of cells is the cell it has just
            // created.
            int idx = cells.size() - 1;
            ((CellInfo) cells.elementAt(idx)).vAlign = a;
        }
    }

    // sets the background of the current cell and of the boxes added to it later
    void applyCellColor(Color color)
    {
        if (currentCell != null)
        {
            int idx = cells.size() - 1;
            ((CellInfo) cells.elementAt(idx)).bgColor = color;
            // Also kept as rowColor so that addBox paints every box later added to this cell with
            // the same color.
            rowColor = color;
        }
    }

    void setCellSpacing(int spacing)
    {
        cellSpacing = spacing;
    }

    void setCellPadding(int padding)
    {
        cellPadding = padding;
    }

    /**
     * Appends a cell at the next free column of the current row; width and height become the
     * cell's width and height attributes, and only values above zero are used later.
     */
    void addCell(int colSpan, int rowSpan, int width, int height)
    {
        CellInfo info;

        if (rowIndex < 0)
        {
            rowIndex = 0;
        }
        
        // skip the columns occupied by row-spanning cells of previous rows
        int size = cells.size();
        // Moves colIndex past cells from earlier rows that span down into this row and overlap the
        // new cell's columns. For example, with A at row 0, col 0, rowSpan 2 and B at row 0, col
        // 1, a 1x1 cell added in row 1 overlaps A, so colIndex becomes 1; B does not reach row 1.
        // lastCol only lets the column move right, so the scan cannot jump back to a cell already
        // passed.
        int lastCol = -1;
        for (int index = 0; index < size; index++)
        {
            CellInfo info2 = (CellInfo) cells.elementAt(index);

            if (info2.row < rowIndex && info2.row + info2.rowSpan > rowIndex
                && info2.col >= colIndex && colIndex + colSpan > info2.col)
            {
                if (lastCol < info2.col)
                {
                    colIndex = info2.col + info2.colSpan;
                    lastCol = info2.col;
                    // Restarts the scan because the new colIndex can overlap a spanning cell that
                    // was checked before it.
                    index = 0;
                }
            }
        }
            
        currentCell = new BoxTableCell();
        info = new CellInfo(currentCell, colIndex, rowIndex,
                            colSpan, rowSpan, width, height);
        cells.addElement(info);

        // The new cell is the last element of cells, which is where setCellVAlign and applyCellColor
        // write.
        setCellVAlign(cellVAlign);
        if (cellColor != null)
        {
            applyCellColor(cellColor);
        }
        // Rows are counted only when a cell is created in them, so a rowSpan that reaches past the
        // last such row is clipped later via rowCount.
        rowCount = rowIndex + 1;

        // colCount is the highest starting column plus one, not the end of a span, which is why
        // later passes clip a colSpan that runs past colCount.
        if (colIndex + 1 > colCount)
        {
            colCount = colIndex + 1;
        }
        colIndex += colSpan;
    }

    /**
     * Replaces any earlier caption and makes it the current cell, so the following addBox calls
     * fill the caption until nextRow or addCell.
     */
    void startCaption(int pos)
    {
        captionPos = pos;
        rowColor = null;
        currentCell = new BoxTableCell();
        caption = new CellInfo(currentCell, 0, 0, 1, 1, -1, -1);
    }

    /**
     * Must run after the last addCell and before calcSize or layout; a cell added afterwards would
     * index past these arrays.
     */
    void initArrays()
    {
        colWidths = new int[colCount];
        rowHeights = new int[rowCount];
        colX = new int[colCount];
        rowY = new int[rowCount];
        minColWidths = new int[colCount];
        prefColWidths = new int[colCount];
    }

    /**
     * Content that arrives before any cell in a row gets an implicit 1x1 cell with no size
     * attributes.
     */
    void addBox(Box box)
    {
        if (currentCell == null)
        {
            addCell(1, 1, 0, 0);
        }
        currentCell.addBox(box);

        if (rowColor != null)
        {
            box.setBackground(rowColor);
        }
    }

    Dimension calcSize()
    {
        CellInfo info;
        int span;

        // Once computed the result is returned unchanged, since nothing in this class sets size
        // back to null.
        if (size != null)
        {
            return size;
        }

        // calculate the minimum and preferred width for all cells
        // 
        // first, only the cells with colSpan == 1
        for (int index = 0, maxI = cells.size(); index < maxI; index++)
        {
            info = (CellInfo) cells.elementAt(index);

            span = info.colSpan;
            // A span that runs past the last column is cut to the columns that exist, e.g. col 2,
            // colSpan 3, colCount 4 gives span 2.
            if (info.col + span > colCount)
            {
                span = colCount - info.col;
            }
            
            // Single-column cells go first so that the column arrays already hold real values when
            // spanning cells are compared against them.
            if (span <= 1)
            {
                info.box.calcSize();
                int minWidth = info.box.minWidth;
                int prefWidth = info.box.prefWidth;

                // A width attribute replaces the preferred width but never drops below the
                // minimum: with min 40 and pref 120, width=80 gives pref 80, while width=30 gives
                // pref 40.
                if (info.widthAttr > 0)
                {
                    if (info.widthAttr >= minWidth)
                    {
                        prefWidth = info.widthAttr;
                    }
                    else
                    {
                        prefWidth = minWidth;
                    }
                }
                
                if (minColWidths[info.col] < minWidth)
                {
                    minColWidths[info.col] = minWidth;
                }
                if (prefColWidths[info.col] < prefWidth)
                {
                    prefColWidths[info.col] = prefWidth;
                }
            }
        }

        // the arrays hold the minimum and preferred width of the columns;
        // cells with a larger "colSpan" therefore only make a difference
        // if their size is larger than the sum of the columns they span

        // second pass, fix cell sizes for cells with colSpan > 1
        for (int index = 0, maxI = cells.size(); index < maxI; index++)
        {
            info = (CellInfo) cells.elementAt(index);

            span = info.colSpan;
            if (info.col + span > colCount)
            {
                span = colCount - info.col;
            }
            
            if (span > 1)
            {
                info.box.calcSize();
                int minWidth = info.box.minWidth;
                int prefWidth = info.box.prefWidth;

                if (info.widthAttr > 0)
                {
                    if (info.widthAttr >= minWidth)
                    {
                        prefWidth = info.widthAttr;
                    }
                    else
                    {
                        prefWidth = minWidth;
                    }
                }
                
                int actMinWidth = 0;
                int actPrefWidth = 0;
                
                for (int n = 0; n < span; n++)
                {
                    actMinWidth += minColWidths[info.col + n];
                    actPrefWidth += prefColWidths[info.col + n];
                }

                // The spanned columns are too narrow for this cell's minimum width, so it is
                // spread over them in one of three ways, depending on how much room the columns
                // already have.
                if (actMinWidth < minWidth)
                {
                    if (actMinWidth > 0)
                    {
                        // The preferred widths leave enough room, so the missing minimum is split
                        // in proportion to each column's slack (pref minus min). Example: mins
                        // 20/30, prefs 60/50, cell min 70 gives addMinCell 20 and actMinCell 60;
                        // column 0 gains 40*20/60=13 and becomes 33, then column 1 gains 20*7/20=7
                        // and becomes 37, for 70 in total. Recomputing the remainders after each
                        // column pushes rounding loss onto later columns.
                        if (actPrefWidth >= minWidth)
                        {
                            int addMinCell = minWidth - actMinWidth;
                            int actMinCell = actPrefWidth - actMinWidth;

                            for (int n = 0; n < span; n++)
                            {
                                int minBefore = minColWidths[info.col + n];
                                int prefDiff = prefColWidths[info.col + n]
                                    - minBefore;

                                if (actMinCell > 0)
                                {
                                    minColWidths[info.col + n] +=
                                        (prefDiff * addMinCell) / actMinCell;
                                }
                                actMinCell -= prefDiff;
                                addMinCell -= minColWidths[info.col + n]
                                    - minBefore;
                            }
                        }
                        else
                        {
                            // Even the preferred widths are too small, so the minimum widths are
                            // rescaled to the preferred proportions: prefs 30/40 and cell min 140
                            // give 140*30/70=60 and 140*40/70=80.
                            for (int n = 0; n < span; n++)
                            {
                                minColWidths[info.col + n] =
                                    (minWidth * prefColWidths[info.col + n]) /
                                    actPrefWidth;
                            }
                        }
                    }
                    else
                    {
                        // The spanned columns have no minimum yet, so the cell minimum is split
                        // evenly, and integer division drops the remainder (101 over 2 columns
                        // gives 50 each).
                        int per_col = minWidth / span;
                        for (int n = 0; n < span; n++)
                        {
                            minColWidths[info.col + n] = per_col;
                        }
                    }
                }

                // Preferred widths are scaled up together, e.g. prefs 30/40 with a spanning cell
                // of pref 140 become 60/80; columns with no preferred width yet get an even share.
                if (actPrefWidth < prefWidth)
                {
                    if (actPrefWidth > 0)
                    {
                        for (int n = 0; n < span; n++)
                        {
                            prefColWidths[info.col + n] +=
                                (prefWidth - actPrefWidth)
                                * prefColWidths[info.col + n]
                                / actPrefWidth;
                        }
                    }
                    else
                    {
                        int per_col = prefWidth / span;
                        for (int n = 0; n < span; n++)
                        {
                            prefColWidths[info.col + n] = per_col;
                        }
                    }
                }
            }
        }
        
        // Fixed overhead: two outer borders, one pixel per inner column boundary when borders are
        // drawn, spacing on both sides of every column, and padding on both sides of each column.
        // With border 1, three columns, spacing 3 and padding 1 this is 2+2+12+6=22.
        int sumMin = borderWidth * 2
            + ((borderWidth > minBorderWidth) ? (colCount - 1) : 0)
            + cellSpacing * (colCount + 1)
            + 2 * cellPadding * colCount;
        
        int sumPref = sumMin;
        for (int index = 0; index < colCount; index++)
        {
            sumMin += minColWidths[index];
            sumPref += prefColWidths[index];
        }

        // if the "TABLE" had a width="xx"  
        if (tableWidth > 0 && sumMin <= tableWidth)
        {
            // The table is at least as wide as its preferred width, so the preferred widths are
            // scaled to fill it and the minimums are set equal to them. Example: overhead 22,
            // prefs 50/30 (sumPref 102), tableWidth 182 gives add 160 and sumDiffPref 80; column 0
            // becomes 50*160/80=100, then column 1 becomes 30*60/30=60, and 160+22=182.
            if (tableWidth >= sumPref)
            {
                int pos = borderWidth * 2
                    + ((borderWidth > minBorderWidth) ? (colCount - 1) : 0)
                    + cellSpacing * (colCount + 1)
                    + 2 * cellPadding * colCount;
                
                int add = tableWidth - pos;
                int sumDiffPref = sumPref - pos;
                for (int index = 0; index < colCount; index++)
                {
                    int prefBefore = prefColWidths[index];
                    if (sumDiffPref > 0)
                    {
                        prefColWidths[index] = (prefBefore * add) / sumDiffPref;
                        minColWidths[index] = prefColWidths[index];
                    }

                    add -= prefColWidths[index];
                    sumDiffPref -= prefBefore;
                }
            }
            else
            {
                // The width lies between minimum and preferred, so each minimum grows by its share
                // of the slack and the preferred width is set equal to it. Example: overhead 22,
                // mins 20/30, prefs 60/50 give sumMin 72 and sumPref 132; with tableWidth 102, add
                // is 30 and the slack 60, so column 0 becomes 20+40*30/60=40 and column 1 becomes
                // 30+20*10/20=40.
                int add = tableWidth - sumMin;
                int sumDiffPref = sumPref - sumMin;
                for (int index = 0; index < colCount; index++)
                {
                    int minBefore = minColWidths[index];
                    int prefBefore = prefColWidths[index];

                    if (sumDiffPref > 0)
                    {
                        minColWidths[index] +=
                            (prefBefore - minBefore) * add / sumDiffPref;
                        prefColWidths[index] = minColWidths[index];
                    }

                    add -= (prefColWidths[index] - minBefore);
                    sumDiffPref -= prefBefore - minBefore;
                }
            }
            // Both totals are now the fixed width, so layout sees a minimum equal to the preferred
            // width.
            sumMin = tableWidth;
            sumPref = tableWidth;
        }
        
        size = new Dimension(sumMin, sumPref);
        return size;
    }


    /**
     * A true lay argument returns at once; only a call with false computes column widths, row
     * heights, offsets and the table size.
     */
    void layout(int width, boolean lay)
    {
        CellInfo info;

        if (lay)
        {
            return;
        }

        if (size == null)
        {
            calcSize();
        }
        // Zeroed on every call because the steps below add to these arrays with +=, and a relayout
        // would otherwise build on the previous sizes.
        for (int index = 0; index < colCount; index++)
        {
            colWidths[index] = colX[index] = 0;
        }
        for (int index = 0; index < rowCount; index++)
        {
            rowHeights[index] = rowY[index] = 0;
        }

        // A negative width is a percentage of the offered width, e.g. 600 available with
        // tableWidth -50 gives 300.
        if (tableWidth < 0)
        {
            width = (width * -tableWidth) / 100;
        }
        else if (tableWidth > 0)
        {
            width = tableWidth;
        }


        // size.height is the preferred total width. With no width attribute, or an exact fit, the
        // columns keep their preferred widths; otherwise the preferred widths are scaled up to the
        // target, mostly for percentage widths, since calcSize already fixed pixel widths.
        if (width >= size.height)
        {
            if (tableWidth == 0 || width == size.height)
            {
                for (int index = 0; index < colCount; index++)
                {
                    colWidths[index] = prefColWidths[index];
                }
            }
            else
            {
                int pos = borderWidth * 2
                    + ((borderWidth > minBorderWidth) ? (colCount - 1) : 0)
                    + cellSpacing * (colCount + 1)
                    + 2 * cellPadding * colCount;
                
                // Same scaling as in calcSize, with running remainders: overhead 22, prefs 50/30
                // and width 182 give columns 100 and 60.
                int add = width - pos;
                int sumDiffPref = size.height - pos;

                for (int index = 0; index < colCount; index++)
                {
                    if (sumDiffPref <= 0)
                    {
                        colWidths[index] = prefColWidths[index];
                    }
                    else
                    {
                        colWidths[index] = (prefColWidths[index] * add)
                            / sumDiffPref;
                    }
                    add -= colWidths[index];
                    sumDiffPref -= prefColWidths[index];
                }
            }
        }
        else if (width <= size.width)
        {
            for (int index = 0; index < colCount; index++)
            {
                colWidths[index] = minColWidths[index];
            }
        }
        else
        {
            // Between minimum and preferred: each column gets its minimum plus a share of the free
            // space proportional to its slack, as in calcSize.
            int add = width - size.width;
            int sumDiffPref = size.height - size.width;

            for (int index = 0; index < colCount; index++)
            {
                int minWidth = minColWidths[index];
                int prefWidth = prefColWidths[index];

                if (sumDiffPref > 0)
                {
                    colWidths[index] = minWidth
                        + (prefWidth - minWidth) * add / sumDiffPref;
                }
                else
                {
                    colWidths[index] = minColWidths[index];
                }

                add -= colWidths[index] - minWidth;
                sumDiffPref -= prefWidth - minWidth;
            }
        }

        // lay out every cell with the width of the columns it spans
        for (int index = 0, maxI = cells.size(); index < maxI; index++)
        {
            info = (CellInfo) cells.elementAt(index);
            int span = info.colSpan;
            if (info.col + span > colCount)
            {
                span = colCount - info.col;
            }

            int cellWidth = 0;
            for (int n = 0; n < span; n++)
            {
                cellWidth += colWidths[info.col + n];
            }

            // Each cell is laid out with the summed content widths of its columns; spacing and
            // padding are added to colWidths only afterwards.
            info.box.layout(cellWidth, cellWidth);
        }

        // first, only the cells with rowSpan == 1
        for (int index = 0, maxI = cells.size(); index < maxI; index++)
        {
            info = (CellInfo) cells.elementAt(index);
            int span = info.rowSpan;
            if (info.row + span > rowCount)
            {
                span = rowCount - info.row;
            }
            
            // A row is as tall as its tallest single-row cell, or that cell's height attribute if
            // the attribute is larger.
            if (span <= 1)
            {
                int height = info.box.size().height;
                if (info.heightAttr > height)
                {
                    height = info.heightAttr;
                }
                
                if (height > rowHeights[info.row])
                {
                    rowHeights[info.row] = height;
                }
            }
        }
        
        // second pass, fix cell sizes for cells with rowSpan > 1
        for (int index = 0, maxI = cells.size(); index < maxI; index++)
        {
            info = (CellInfo) cells.elementAt(index);

            int span = info.rowSpan;
            if (info.row + span > rowCount)
            {
                span = rowCount - info.row;
            }
            
            if (span > 1)
            {
                int height = info.box.size().height;
                if (info.heightAttr > height)
                {
                    height = info.heightAttr;
                }
                
                int actHeight = 0;
                for (int n = 0; n < span; n++)
                {
                    actHeight += rowHeights[info.row + n];
                }

                // A spanning cell taller than its rows makes them grow in proportion: rows 20/30
                // and a cell of height 100 give 20+50*20/50=40 and 30+50*30/50=60. Rows with no
                // height yet share the height evenly.
                if (actHeight < height)
                {
                    if (actHeight > 0)
                    {
                        for (int n = 0; n < span; n++)
                        {
                            rowHeights[info.row + n] +=
                                (height - actHeight) * rowHeights[info.row + n]
                                / actHeight;
                        }
                    }
                    else
                    {
                        int per_row = height / span;
                        for (int n = 0; n < span; n++)
                        {
                            rowHeights[info.row + n] += per_row;
                        }
                    }
                }
            }
        }

        // for all cells set the column positions
        int pos = borderWidth + cellSpacing;
        for (int index = 0; index < colCount; index++)
        {
            colX[index] = pos;
            colWidths[index] += cellSpacing
                + 2 * cellPadding + ((borderWidth > minBorderWidth) ? 1 : 0);
            pos += colWidths[index];
        }
        // The last column's border pixel is not needed, because the outer border closes the table.
        int w = pos + borderWidth - ((borderWidth > minBorderWidth) ? 1 : 0);

        // determine the caption size if any
        captionHeight = 0;
        if (caption != null)
        {
            // The caption is laid out to the full table width less padding; its height then
            // includes spacing and padding so that it lines up with the rows.
            caption.box.layout(w - 2 * cellPadding, w - 2 * cellPadding);
            captionHeight = caption.box.size().height
                + cellSpacing + 2 * cellPadding;
        }

        // set the row positions  (also known as "Y")
        int rowTop = borderWidth + cellSpacing;
        // With captionPos 0 the caption sits at the top and every row moves down by its height;
        // otherwise it is placed after the last row at the old bottom edge.
        if (captionPos == 0)
        {
            captionY = 0;
            rowTop += captionHeight;
        }
        for (int index = 0; index < rowCount; index++)
        {
            rowY[index] = rowTop;
            rowHeights[index] += cellSpacing + 2 * cellPadding
                + ((borderWidth > minBorderWidth) ? 1 : 0);

            rowTop += rowHeights[index];
        }
        int h = rowTop + borderWidth - ((borderWidth > minBorderWidth) ? 1 : 0);

        if (captionPos != 0)
        {
            captionY = h;
            h += captionHeight;
        }
        
        // All row and column offsets are final here, so the table takes its computed size before
        // the vertical alignment pass.
        resize(w, h);
        // for all cells set the vertical alignment
        for (int index = 0, maxI = cells.size(); index < maxI; index++)
        {
            info = (CellInfo) cells.elementAt(index);

            // Starts negative so that, after adding the spanned row strides, height is the content
            // area without spacing, padding and border pixel.
            int height =
                - cellSpacing - 2 * cellPadding - ((borderWidth > minBorderWidth) ? 1 : 0);
            for (int n = 0; n < info.rowSpan && info.row + n < rowCount; n++)
            {
                height += rowHeights[info.row + n];
            }
           
            int elementHeight = info.box.size().height;
            // Example: a 60-pixel area with 20 pixels of content gives offset 20 when centered
            // (2), 40 when bottom-aligned (1) and 0 otherwise.
            if (info.vAlign == 2)
            {
                info.yOffset = (height - elementHeight) / 2;
            }
            else if (info.vAlign == 1)
            {
                info.yOffset = height - elementHeight;
            }
            else
            {
                info.yOffset = 0;
            }
        }
    }


    /**
     * Turns the table-relative offsets from layout into absolute positions, so it is only correct
     * after layout has run.
     */
    void setPosition(int x, int y)
    {
        CellInfo info;

        super.setPosition(x, y);

        for (int index = 0, maxI = cells.size(); index < maxI; index++)
        {
            info = (CellInfo) cells.elementAt(index);
            int cx = colX[info.col] + x + cellPadding;
            int cy = rowY[info.row] + y + cellPadding;

            info.box.setPosition(cx, cy + info.yOffset);
        }

        if (caption != null)
        {
            caption.box.setPosition(x + cellPadding,
                                    y + cellPadding + captionY);
        }
    }

    /**
     * Draws in table-relative coordinates: the outer frame is borderWidth nested raised
     * rectangles, and their height leaves out the caption, whose band lies above the frame when
     * captionPos is 0.
     */
    void paint(Graphics graphics)
    {
        CellInfo info;
        int cellX;
        int cellY;
        int cellW;
        int cellH;

        Rectangle bounds = graphics.getClipBounds();

        graphics.setColor(color);
        if (captionPos == 0)
        {
            for (int index = 0; index < borderWidth; index++)
            {
                graphics.draw3DRect(index, captionHeight + index,
                                    width - 2 * index - 1,
                                    height - captionHeight - 2 * index - 1,
                                    true);
            }
        }
        else
        {
            for (int index = 0; index < borderWidth; index++)
            {
                graphics.draw3DRect(index, index, width - 2 * index - 1,
                                    height - captionHeight - 2 * index - 1,
                                    true);
            }
        }

        for (int index = 0, maxI = cells.size(); index < maxI; index++)
        {
            info = (CellInfo) cells.elementAt(index);

            // Empty cells are skipped entirely, so they get neither a background nor a cell
            // border.
            if (!info.box.isEmpty())
            {
                cellX = colX[info.col];
                cellY = rowY[info.row];
                // The cell rectangle is its spanned strides minus spacing and border pixel, which
                // covers content plus padding.
                cellW = -cellSpacing
                    - ((borderWidth > minBorderWidth) ? 1 : 0);
                cellH = -cellSpacing
                    - ((borderWidth > minBorderWidth) ? 1 : 0);
                for (int n = 0; n < info.colSpan && 
                     info.col + n < colCount; n++)
                {
                    cellW += colWidths[info.col + n];
                }
                for (int n = 0; n < info.rowSpan
                     && info.row + n < rowCount; n++)
                {
                    cellH += rowHeights[info.row + n];
                }

                // Cells outside the clip rectangle are not painted.
                if (bounds.x <= cellX + cellW && bounds.y <= cellY + cellH
                    && cellX <= bounds.x + bounds.width
                    && cellY <= bounds.y + bounds.height)
                {
                    if (info.bgColor != null)
                    {
                        graphics.setColor(info.bgColor);
                        graphics.fillRect(cellX, cellY, cellW, cellH);
                    }

                    graphics.setColor(color);
                    if (borderWidth > minBorderWidth)
                    {
                        // The sunken frame sits one pixel outside the cell, in the pixel that
                        // layout reserved per column and row.
                        graphics.draw3DRect(cellX - 1, cellY - 1,
                                            cellW + 1, cellH + 1, false);
                    }

                    int offX = cellX + cellPadding;
                    int offY = cellY + cellPadding;
                    // The child paints at its own origin; translating back afterwards keeps the
                    // next cell in table coordinates.
                    graphics.translate(offX, offY + info.yOffset);
                    info.box.paint(graphics);
                    graphics.translate(-offX, -offY - info.yOffset);
                }
            }
        }

        if (caption != null)
        {
            info = caption;
            cellX = 0;
            cellY = captionY;
            cellW = info.box.size().width;
            cellH = info.box.size().height;
            // The clip test uses x 0, while painting starts cellPadding further right.
            if (bounds.x <= cellX + cellW && bounds.y <= cellY + cellH
                && cellX <= bounds.x + bounds.width
                && cellY <= bounds.y + bounds.height)
            {
                int offX = cellX + cellPadding;
                int offY = cellY + cellPadding;
                graphics.translate(offX, offY + info.yOffset);
                info.box.paint(graphics);
                graphics.translate(-offX, -offY - info.yOffset);
            }
        }
    }

    /**
     * The mode codes for dispatchMouse are 0 for click, 1 for move and 2 for drag.
     */
    Box mouseClicked(int x, int y)
    {
        return dispatchMouse(x, y, 0);
    }

    Box mouseMoved(int x, int y)
    {
        return dispatchMouse(x, y, 1);
    }

    void mouseDragged(int x, int y)
    {
        dispatchMouse(x, y, 2);
    }

    /**
     * Finds the cell whose content box contains the table-relative point, checking the caption as
     * an extra last index. Clicks and moves are forwarded in cell-local coordinates and their
     * result is returned. Drags extend a selection that runs from the anchor cell dragStart to the
     * cell under the pointer, in cells order. A point over no cell leaves the drag state unchanged
     * and returns null.
     */
    private Box dispatchMouse(int x, int y, int mode)
    {
        int maxI = cells.size();
        int i;

        // any event other than a drag resets the drag selection
        if (mode != 2)
        {
            dragStart = -1;
        }
        for (i = 0; i <= maxI; i++)
        {
            int cellX;
            int cellY;
            CellInfo info;

            if (i < maxI)
            {
                info = (CellInfo) cells.elementAt(i);

                cellX = colX[info.col] + cellPadding;
                cellY = rowY[info.row] + cellPadding + info.yOffset;
            }
            else
            {
                if (caption == null)
                {
                    return null;
                }

                info = caption;
                cellX = cellPadding;
                cellY = captionY + cellPadding;
            }
            
            int w = info.box.size().width;
            int h = info.box.size().height;
            
            if (x >= cellX && x < cellX + w && y >= cellY && y < cellY + h)
            {
                if (mode == 0)
                {
                    return info.box.mouseClicked(x - cellX, y - cellY);
                }
                if (mode == 1)
                {
                    return info.box.mouseMoved(x - cellX, y - cellY);
                }

                // drag selection across cells

                if (i == maxI) // caption? no drag selection
                {
                    return null;
                }

                // The first drag event inside a cell makes it the anchor and starts the selection
                // there.
                if (dragStart < 0)
                {
                    dragIndex = dragStart = i;
                    info.box.mouseDragged(x - cellX, y - cellY);
                    break;
                }

                // The pointer is still in the same cell as before, so only the selection inside
                // that cell changes.
                if (dragIndex == i)
                {
                    info.box.mouseDragged(x - cellX, y - cellY);
                    break;
                }

                CellInfo prev = (CellInfo) cells.elementAt(dragIndex);
                
                // The anchor comes before the pointer, or before the previous position, so the
                // selection runs forward from the anchor.
                if ((dragStart < i && dragStart <= dragIndex)
                    || (dragStart <= i && dragStart < dragIndex))
                {
                    // forward selection
                    if (dragIndex < i)
                    {
                        // Leaving the anchor cell, dragging to its bottom-right corner selects the
                        // rest of it, and every whole cell between it and the pointer is
                        // highlighted.
                        if (dragIndex == dragStart)
                        {
                            // select entire cell
                            prev.box.mouseDragged(
                                prev.box.size().width - 1,
                                prev.box.size().height - 1);
                            
                            dragIndex++;
                        }
                        for (int n = dragIndex; n < i; n++)
                        {
                            ((CellInfo) cells.elementAt(n)).box
                                .setHighlighted(true);
                        }

                        info.box.setExtended(true);
                        info.box.mouseDragged(x - cellX, y - cellY);
                    }
                    else if (dragStart == i)
                    {
                        // Back at the anchor: every cell between it and the previous position
                        // loses its highlight.
                        prev.box.setHighlighted(false);

                        for (int n = i + 1; n < dragIndex; n++)
                        {
                            ((CellInfo) cells.elementAt(n)).box
                                .setHighlighted(false);
                        }

                        info.box.mouseDragged(x - cellX, y - cellY);
                    }
                    else if (dragStart < i)
                    {
                        // Moving back while still after the anchor: the cells from the pointer up
                        // to the previous position lose their highlight.
                        prev.box.setHighlighted(false);

                        for (int n = i; n < dragIndex; n++)
                        {
                            ((CellInfo) cells.elementAt(n)).box
                                .setHighlighted(false);
                        }

                        info.box.setExtended(true);
                        info.box.mouseDragged(x - cellX, y - cellY);
                    }
                }
                else if ((dragStart > i && dragStart >= dragIndex)
                         || (dragStart >= i && dragStart > dragIndex))
                {
                    // backward selection
                    if (dragIndex > i)
                    {
                        // Leaving the anchor backwards, dragging to its top-left corner selects
                        // the start of it, and the whole cells between it and the pointer are
                        // highlighted.
                        if (dragIndex == dragStart)
                        {
                            // select entire cell
                            prev.box.mouseDragged(0, 0);
                            
                            dragIndex--;
                        }

                        for (int n = dragIndex; n > i; n--)
                        {
                            ((CellInfo) cells.elementAt(n))
                                .box.setHighlighted(true);
                        }

                        info.box.setExtended(false);
                        info.box.mouseDragged(x - cellX, y - cellY);
                    }
                    else if (dragStart == i)
                    {
                        for (int n = dragIndex; n < i; n++)
                        {
                            ((CellInfo) cells.elementAt(n)).box
                                .setHighlighted(false);
                        }

                        info.box.mouseDragged(x - cellX, y - cellY);
                    }
                    else if (dragStart > i)
                    {
                        for (int n = dragIndex; n < i; n++)
                        {
                            ((CellInfo) cells.elementAt(n)).box
                                .setHighlighted(false);
                        }

                        info.box.setExtended(false);
                        info.box.mouseDragged(x - cellX, y - cellY);
                    }
                }
                else if (dragStart > dragIndex && dragStart < i)
                {
                    // changing backward to forward selection direction
                    for (int n = dragIndex; n < dragStart; n++)
                    {
                        ((CellInfo) cells.elementAt(n))
                            .box.setHighlighted(false);
                    }

                    CellInfo start = (CellInfo) cells.elementAt(dragStart);
                    start.box.mouseDragged(start.box.size().width - 1,
                                           start.box.size().height - 1);

                    for (int n = dragStart + 1; n < i; n++)
                    {
                        ((CellInfo) cells.elementAt(n))
                            .box.setHighlighted(true);
                    }

                    info.box.setExtended(true);
                    info.box.mouseDragged(x - cellX, y - cellY);
                }
                else if (dragStart < dragIndex && dragStart > i)
                {
                    // changing forward to backward selection direction
                    for (int n = dragIndex; n > dragStart; n--)
                    {
                        ((CellInfo) cells.elementAt(n))
                            .box.setHighlighted(false);
                    }

                    ((CellInfo) cells.elementAt(dragStart))
                        .box.mouseDragged(0, 0);

                    for (int n = i + 1; n < dragStart; n++)
                    {
                        ((CellInfo) cells.elementAt(n))
                            .box.setHighlighted(true);
                    }

                    info.box.setExtended(false);
                    info.box.mouseDragged(x - cellX, y - cellY);
                }
                
                // Remembers the cell reached, so the next drag event can tell which way the
                // selection moved.
                dragIndex = i;
                break;
            }
        }
        return null;
    }

    /**
     * Drags to the top-left of the first cell or the bottom-right of the last one, using the
     * offsets from layout; it needs at least one cell, since elementAt throws on an empty Vector.
     */
    void selectEdge(boolean end)
    {
        CellInfo info;

        if (end)
        {
            info = (CellInfo) cells.elementAt(cells.size() - 1);
        }
        else
        {
            info = (CellInfo) cells.elementAt(0);
        }
        
        int x = colX[info.col] + cellPadding;
        int y = rowY[info.row] + cellPadding + info.yOffset;
        int w = info.box.size().width;
        int h = info.box.size().height;

        if (end)
        {
            dispatchMouse(x + w - 1, y + h - 1, 2);
        }
        else
        {
            dispatchMouse(x, y, 2);
        }
    }


    void setSelected(boolean value)
    {
        CellInfo info;

        // Applies the state to every cell and the caption; each cell also gets a move to a point
        // outside it, and the drag anchor is dropped so that the next drag starts a new selection.
        super.setSelected(value);

        int i, maxI;

        for (i = 0, maxI = cells.size(); i < maxI; i++)
        {
            info = (CellInfo) cells.elementAt(i);
            info.box.setHighlighted(value);
            info.box.mouseMoved(-1, -1);
        }

        if (caption != null)
        {
            caption.box.setHighlighted(value);
        }

        dragStart = -1;
    }

    /**
     * Forwards to every cell and then to the caption.
     */
    public void activeShow()
    {
        int i, maxI;

        for (i = 0, maxI = cells.size(); i < maxI; i++)
        {
            ((CellInfo) cells.elementAt(i)).box.activeShow();
        }

        if (caption != null)
        {
            caption.box.activeShow();
        }
    }

    public void activeHide()
    {
        int i, maxI;

        for (i = 0, maxI = cells.size(); i < maxI; i++)
        {
            ((CellInfo) cells.elementAt(i)).box.activeHide();
        }

        if (caption != null)
        {
            caption.box.activeHide();
        }
    }

    public void activeInterrupt()
    {
        int i, maxI;

        for (i = 0, maxI = cells.size(); i < maxI; i++)
        {
            ((CellInfo) cells.elementAt(i)).box.activeInterrupt();
        }

        if (caption != null)
        {
            caption.box.activeInterrupt();
        }
    }

    // collects the selected text of all cells and the caption
    String getSelectedText()
    {
        String str;

        StringBuffer buffer = new StringBuffer();

        // Cells are joined in cells order, one line each, with the caption text last.
        for (int index = 0, maxI = cells.size(); index < maxI; index++)
        {
            str = DocContainer.selectedTextOf(((CellInfo) cells.elementAt(index))
                                 .box.getText());
            
            if (str.length() > 1) // ignore newline only boxes
            {
                buffer.append(str + "\n");
            }
        }

        if (caption != null)
        {
            str = DocContainer.selectedTextOf(caption.box.getText());
            if (str.length() > 1) // ignore newline only boxes
            {
                buffer.append(str + "\n");
            }
        }
        return buffer.toString();
    }

    void setColor(Color c)
    {
        // A white border color is drawn two steps darker and black is drawn as white; any other
        // color is kept.
        if (c.equals(Color.white))
        {
            // two steps darker
            c = c.darker().darker();
        }

        if (c.equals(Color.black))
        {
            c = Color.white;
        }

        super.setColor(c);
    }

    /**
     * Looks in the table itself first, then the cells in order, then the caption, and the first
     * match wins because the loop stops once box is non-null.
     */
    Box findNamed(String name)
    {
        int i;
        int maxI;
        Box box = super.findNamed(name);

        if (box != null)
        {
            return box;
        }

        for (i = 0, maxI = cells.size(); i < maxI && box == null; i++)
        {
            box = ((CellInfo) cells.elementAt(i)).box.findNamed(name);
        }

        if (box == null && caption != null)
        {
            box = caption.box.findNamed(name);
        }
        return box;
    }

    Point getSearchPoint()
    {
        return searchPoint;
    }

    /**
     * Resumes from the previous call: after a word match it continues with the following box, and
     * a non-word match such as a nested table is passed to findMatch unchanged. When that cell has
     * no further match the scan moves on to later cells. Example: after the last match in the last
     * cell the next call returns false with searchIndex past the end, and the call after that
     * starts again at cell 0.
     */
    boolean search(String[] words)
    {
        CellInfo info;
        Box box;
        int i;
        int maxI;

        box = null;
        if (searchBox != null)
        {
            if ((box = searchBox) instanceof BoxWord)
            {
                box = box.getNext();
            }

            box = DocContainer.findMatch(box, words);

            if (box == null)
            {
                searchIndex++;
                searchBox = null;
            }
        }
        else
        {
            searchIndex = 0;
        }

        if (box == null)
        {
            for (i = searchIndex, maxI = cells.size(); i < maxI; i++)
            {
                info = (CellInfo) cells.elementAt(i);
                box = DocContainer.findMatch(info.box.getText(), words);
                if (box != null)
                {
                    searchIndex = i;
                    break;
                }
            }
        }

        if (box != null)
        {
            searchBox = box;
            if (box instanceof BoxWord)
            {
                searchPoint = box.location();

                // A word match selects one box per search word, starting at the match.
                for (i = 0; i < words.length && box != null;
                     i++, box = box.getNext())
                {
                    box.setSelected(true);
                }
            }
            else if (box instanceof BoxTable)
            {
                BoxTable table = (BoxTable) box;

                // A nested table reports the point of its own match.
                searchPoint = table.getSearchPoint();
            }
            return true;
        }
        return false;
    }

    /**
     * Converts a page y into the table's coordinates and returns the page y of the top of the
     * first row whose bottom lies below it. Example: location y 100, rowY 4/30, heights 26/20 and
     * y 140 give relative 40; row 0 ends at 30, so the result is 130. The first row and any point
     * below the last row give -1.
     */
    int rowAt(int y)
    {
        int i;

        y -= location().y;

        for (i = 0; i < rowCount && rowY[i] + rowHeights[i] <= y; i++);
        
        if (i > 0 && i < rowCount)
        {
            return location().y + rowY[i];
        }
        return -1;
    }
}
