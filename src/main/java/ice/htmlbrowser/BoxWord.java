/*
 * Represents a single word of text in one of the document's fonts, measured once and then sized
 * according to where it falls on a line. layout sets the width, adding the width of a leading
 * space when the word does not open a line and spaces are allowed; both paint methods and
 * getSelectedText then include that space. Painting either fills and draws directly on the
 * Graphics or hands the string to a VisDocument, switching to the document's dark fill and light
 * text when selected.
 */
package ice.htmlbrowser;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

//-----------------------------------------------------------------------------------------
final class BoxWord extends Box
	{
	//-------------------------------------------------------------------------------------
	private int ascent;
	private int offset;

	private int textWidth;
	private int spaceWidth;
	private int font_idx;
	private String text;
	private boolean leadingSpace;
	private boolean allowSpace = false;
	private boolean underline = false;
	private boolean overline = false;

	//-------------------------------------------------------------------------------------
	BoxWord (DocContainer doc, int font_idx, String text, boolean allowSpace)
		{
		super (doc);
		this.text = text;
		this.font_idx = font_idx;
		this.allowSpace = allowSpace;
		this.height = -1;			// This will flag this object as needing to be laid out.
		}
	
	//-------------------------------------------------------------------------------------
	void   setUnderline()  { underline = true; }
	void   setOverline()  { overline = true; }

	//-------------------------------------------------------------------------------------
	void   setOffset(int offset)	{ this.offset = offset*8; }

	//-------------------------------------------------------------------------------------
	void setSelected (boolean select) 
		{
		// Repaints only when the state actually changes, so repeated calls with the same value do
		// not redraw.
		if (select != selected)
			{
			super.setSelected (select);
			doc.paintBox (this);
			}
		}

	//-------------------------------------------------------------------------------------
	void paint (Graphics g)
		{
		// A selected word is drawn as light text on a dark fill; otherwise an optional background
		// fill and the word's own colour are used.
		if (selected)	
			{
			g.setColor(doc.getDarkColor());
			g.fillRect(0, 0, width, height);
			g.setColor(doc.getLightColor());
			}
		else
			{
			if (backColor != null)
				{
				g.setColor (backColor);
				g.fillRect(0, 0, width, height);
				}
			g.setColor (color);
			}

			Font font = doc.getFont(font_idx);
			g.setFont (font);

			int x = 0;
			// layout set ascent to font height minus descent plus offset, so while offset is
			// unchanged y comes out as height minus descent: with height 14, descent 3 and offset
			// 8, ascent is 19 and y is 11. Only getBaseline reports the offset.
			int y = ascent - offset;
			if (leadingSpace)
				g.drawString (" " + text, x, y);
			else
				g.drawString (text, x, y);

			// The underline sits one unit below the baseline and the overline four above it, both
			// spanning the full width including any leading space.
			if (underline) g.drawLine (x, y+1, width, y+1);
			if (overline) g.drawLine (x, y -4 , width, y - 4);
		}

	//-------------------------------------------------------------------------------------
	void paint (Graphics g, VisDocument document)
		{
		Color fgColor = color;
		Font font = doc.getFont(font_idx);

		if (selected)	
			{
			g.setColor(doc.getDarkColor());
			g.fillRect(ox, oy, width, height);
			fgColor = doc.getLightColor();
			}

		if (leadingSpace)
			document.drawText (g, " " + text, font, fgColor, ox, oy+ascent-offset, width, underline,overline,selected);
		else
			document.drawText (g, text, font, fgColor, ox, oy+ascent-offset, width, underline,overline,selected);
		}
	
	//-------------------------------------------------------------------------------------
	int getBaseline () {return ascent;}

	//-------------------------------------------------------------------------------------
	void layout (int maxWidth, boolean startLine)
		{
		try {
			// A word that opens a line never gets a leading space, even when spaces are allowed.
			this.leadingSpace = !startLine && allowSpace;

			// A negative height means the text has not been measured yet;
			// the metrics are only computed once.
			if (height < 0)
				{
				FontMetrics metrics = doc.getFontMetrics(font_idx);

				// The box is two units taller than the font's line height.
				height = metrics.getHeight() + 2;

				ascent = metrics.getHeight() - metrics.getDescent() + offset;
				spaceWidth = metrics.stringWidth(" ");
				textWidth = metrics.stringWidth(text);
				}

			// Width is recomputed on every layout because the leading space depends on line
			// position: textWidth 30 and spaceWidth 4 give 34 mid-line but 30 at a line start.
			if (leadingSpace)
				width = textWidth + spaceWidth;
			else
				width = textWidth;
			}
		catch (Exception e)
			{
			// The failure is only printed; any field not yet assigned keeps its previous value.
			System.out.println ("Could not layout text: \"" + text + "\""); 
			}
		}

	//-------------------------------------------------------------------------------------
	String getSelectedText()
		{
		if (leadingSpace)
			return " " + text;
		else
			return text;
		}
	}
