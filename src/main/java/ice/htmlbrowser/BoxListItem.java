/*
 * Marker at the start of a list item. Unordered items draw a disc, circle or square. Ordered items
 * draw a label built once in the constructor from value and numStyle: letters, Roman numerals or
 * decimal, followed by ". ". layout measures the marker with the current font and sets width,
 * height and baseline, and paint needs those, so layout must run before paint.
 */
package ice.htmlbrowser;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.PrintGraphics;

/* SPECIAL BOX USED FOR LISTS */

class BoxListItem extends BoxLineBreak {
    private Font font;
    private String label;
    private int type; /* 0: bullet, 1: numbered */
    private int numStyle;
    /**
     * Set by layout; paint draws the label on it and getBaseline reports it.
     */
    private int baseline;

    BoxListItem(DocContainer doc, int font_idx, int type, int numStyle,
            int value) {
        super(doc, 0, font_idx);
        setAlignment(11);
        this.type = type;
        this.numStyle = numStyle;

        // Unordered items leave label null; only the ordered paths in layout and paint read it.
        if (this.type != ListInfo.ORDERED) {
            return;
        }

        // numStyle is 1 (UPPERALPHA), 2 (LOWERALPHA), 3 (UPPERROMAN),
        //          4 (LOWERROMAN) or anything else (decimal); the alpha styles give
        //          values below 1 in decimal :

        if ((this.numStyle == ListInfo.OL_A || this.numStyle == ListInfo.OL_a) && value > 0) {
            // E.g. 28: digit (27%26)=1 gives "B" and value becomes 1; then digit 0 gives "A" and
            // value becomes 0, so the label is "AB".
            while (value > 0) {
                // bijective base 26: 1..26 -> A..Z, 27 -> AA
                int digit = (value - 1) % 26;
                value = (value - 1) / 26;
                String newpart = String.valueOf(((char) ('A' + digit)));
                if (label != null) {
                    label = newpart + label;
                } else {
                    label = newpart;
                }
            }
        } else if (this.numStyle == ListInfo.OL_I || this.numStyle == ListInfo.OL_i) {
            label = toRoman(value);
        } else {
            label = String.valueOf(value);
        }

        // Lowercase styles reuse the uppercase letters or numerals and lowercase them, e.g. 4 in
        // OL_i gives "iv. ".
        if (this.numStyle == ListInfo.OL_a || this.numStyle == ListInfo.OL_i) {
            label = label.toLowerCase();
        }

        label = label + ". ";
    }

    /**
     * The unordered marker is centred on the box. A disc is filled 7 pixels wide. A circle is
     * drawn as an 8-pixel outline, or as a filled square on PrintGraphics. Any other style is a
     * filled 8-pixel square. The ordered label is drawn at x 0 in the font chosen by layout.
     */
    void paint(Graphics g) {
        g.setColor(color);
        if (type == ListInfo.UNORDERED) {
            int x = width / 2 - 4;
            int y = height / 2 - 4;
            if (numStyle == ListInfo.UL_DISC) {
                g.fillOval(x, y, 7, 7);
            } else if (numStyle == ListInfo.UL_CIRCLE) {
                if (g instanceof PrintGraphics) {
                    g.fillRect(x, y, 8, 8);
                } else {
                    g.drawOval(x, y, 8, 8);
                }
            } else {
                g.fillRect(x, y, 8, 8);
            }
        } else if (type == ListInfo.ORDERED) {
            g.setFont(font);
            g.drawString(label, 0, baseline);
        }
    }

    @Override
    int getBaseline() {
        return baseline;
    }

    /**
     * The width argument is not used: this.width becomes the label's measured width for ordered
     * items, or a square of the line height for bullets. Height is the line height plus 2, and the
     * ordered baseline is the line height minus descent.
     */
    void layout(int width, boolean newLine) {
        FontMetrics fm;

        font = doc.getFont(font_idx);
        fm = doc.getFontMetrics(font);
        height = fm.getHeight() + 2;
        if (type == ListInfo.ORDERED) {
            baseline = fm.getHeight() - fm.getDescent();
            this.width = fm.stringWidth(label);
        } else {
            this.width = height;
            baseline = height;
        }
    }

    /**
     * Builds the numeral one decimal digit at a time, e.g. 1994 gives "M"+"CM"+"XC"+"IV" =
     * "MCMXCIV". Digits above the thousands place are dropped, 0 gives an empty string, and
     * negative values give empty digits because n%10 is negative.
     */
    private String toRoman(int n) {
        String a, b;
        a = romanDigit(n % 10, "I", "V", "X");
        n = n / 10;
        b = romanDigit(n % 10, "X", "L", "C");
        a = b + a;
        n = n / 10;
        b = romanDigit(n % 10, "C", "D", "M");
        a = b + a;
        n = n / 10;
        b = romanDigit(n % 10, "M", "H", " ");
        a = b + a;
        n = n / 10;
        return a;
    }

    /**
     * b is one, c five and d ten of the current place; 0 and any value outside 1..9 give "".
     */
    private String romanDigit(int n, String b, String c, String d) {
        switch (n) {
        case 1:
            return b;
        case 2:
            return b + b;
        case 3:
            return b + b + b;
        case 4:
            return b + c;
        case 5:
            return c;
        case 6:
            return c + b;
        case 7:
            return c + b + b;
        case 8:
            return c + b + b + b;
        case 9:
            return b + d;
        }
        return "";
    }
}
