/*
 * Line-break box that spans the full layout width. When clear is 2, the height starts at -1 and
 * layout replaces it with the font's line height plus 2. Any other clear value keeps the height at
 * zero.
 */
package ice.htmlbrowser;

class BoxLineBreak extends Box {
    private int clear;
    protected int font_idx;

    BoxLineBreak(DocContainer doc, int clear, int font_idx) {
        super(doc);
        this.clear = clear;
        this.font_idx = font_idx;
        if (clear == 2) {
            height = -1;
        } else {
            height = 0;
        }
    }

    int getClear() {
        return clear;
    }

    void layout(int width, boolean newLine) {
        // A negative height marks the break that takes a full blank line; it is measured once, and
        // later layouts reuse the value.
        if (height < 0) {
            doc.getFont(font_idx);
            height = doc.getFontMetrics(font_idx).getHeight() + 2;
        }
        resize(width, height);
    }
}
