package ice.htmlbrowser;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;

/**

Gives the fonts used for the text of a document.

Styles are 0 to 3 representing plain, bold, italic, bold italic.

Sizes are from 0 to 6.
 
Types are 0 for the normal font and 1 for the fixed-width font.

Font indices are 0 to 55 and are calculated as: (type * 4 + style) * 7 + size

The fonts are actually created on demand.

*/
 

class FontInfo {

    private Font normalFont;
    private Font fixedFont;

    private Font[] fontCache;
    private FontMetrics[] metricsCache;    

    private String[] families; // family names of the normal and fixed fonts
    private int[]    styles = new int[]          { Font.PLAIN, 
        Font.BOLD, 
        Font.ITALIC, 
        Font.BOLD + Font.ITALIC 
    };
    
    // Scale factors in 1/256 units, two entries (normal, fixed) per size.
    private int[] sizeTable = new int[] {
        171, 171,
        214, 214,
        256, 256,
        299, 299,
        384, 384,
        406, 406,
        512, 512
    };
    
    /**
    Type of the normal font.
    */
    public static final int NORMAL = 0;
    
    /**
    Type of the fixed-width font.
    */
    public static final int FIXED  = 1;
    
    public static final int PLAIN  = 0;  // style values
    public static final int BOLD   = 1;
    public static final int ITALIC = 2;
    public static final int BOLD_ITALIC = BOLD + ITALIC;
    
    /**
    Create SansSerif and Monospaced fonts of size 12.
    */
    FontInfo () {
        this( new Font("SansSerif", Font.PLAIN, 12), 
        new Font("Monospaced", Font.PLAIN, 12) );
    }

    FontInfo (Font normal, Font fixed) {
        if (normal != null) {
            normalFont = normal;
        }

        if (fixed != null) {
            fixedFont = fixed;
        }
        fontCache = new Font[56];
        metricsCache = new FontMetrics[56];
        families = new String[2];
        // Both fonts must be non-null here, because their families are read once and reused for
        // every cached size and style.
        families[NORMAL] = normalFont.getFamily();
        families[FIXED] = fixedFont.getFamily();
    }

    synchronized Font getNormalFont  () { return normalFont; }
    synchronized Font getFixedFont ()   { return fixedFont; }

    synchronized Font getNormalFont          (int size, int style) {
        return getFont (style * 7 + size);
    }
    
    synchronized Font getFixedFont     (int size, int style) {
        return getFont ((4 + style) * 7 + size);
    }
    
    /**
     * Valid indices are 0 to 55. The font and its metrics are built together, so getFontMetrics
     * can test fontCache alone. Synchronization keeps two threads from building the same entry.
     */
    synchronized Font getFont (int i) {
        if (fontCache[i] == null) {
            createFont(i);
        }
        return fontCache[i];
    }
    
    synchronized FontMetrics getFontMetrics (int i) {
        if (fontCache[i] == null) {
            createFont(i);
        }
        return metricsCache[i];
    }
    
    private void createFont (int i) {
        // For example, index 38 is size 3, bold, type 1, so the table index is 3*2+1 = 7 and the
        // scale is 299. A 12-point fixed font gives 299*12/256 = 3588/256, truncated to 14.
        int scale = sizeTable [ (i%7)*2 + i/28 % 2 ];  // 7 sizes, 2 types
        int scaledSize;
        if (i/28%2 == 0) {
            scaledSize = scale * normalFont.getSize();
        }
        else {
            scaledSize = scale * fixedFont.getSize();
        }
        int fontSize = scaledSize / 256;
        fontCache[i] = new Font (families[i/28 % 2], styles[i/7%4], fontSize);
        metricsCache[i] = Toolkit.getDefaultToolkit().getFontMetrics(fontCache[i]);
    }
    
    static int getSize  (int font) { return font%7; }
    
    /** Return the Italic, Bold...*/
    static int getStyle  (int font) { return font/7%4; }
    
    /** Proportional or Monospaced*/
    static int getType  (int font) { return font/28%2; }
      
    /** Set the type (normal or fixed) of a given font value. */
    static int setType  (int font, int type) { 
        // An out-of-range type or size returns the value unchanged. For example, setSize(38, 5)
        // gives 40 and setType(38, 0) gives 10.
        if (type < 0 || type >= 2) return font;
        return (type*4 + font/7%4)*7 + font%7;
    }
      
    /** Set the relative size of a given font. */
    static int setSize  (int font, int size) { 
        if (size < 0 || size >= 7) return font; 
        return (font/28%2*4 + font/7%4)*7 + size;
    }
    
}
