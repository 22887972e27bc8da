/*
 * Wraps an AWT TextArea as a layout box and a form entry, so a form reads it as one name/value
 * pair and can restore its starting text. The constructor registers the widget with the document
 * and sizes the box to the widget's preferred size. setText records the trimmed default that reset
 * later puts back, and getValue turns bare line feeds into CR LF pairs before the value leaves the
 * widget.
 */
package ice.htmlbrowser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.TextArea;

//-----------------------------------------------------------------------------------------
class BoxTextArea extends Box implements FormEntry
	{
	//-------------------------------------------------------------------------------------
	private FormInfo form;
	private TextArea textArea;
	private String name;
	private String defaultValue = "";
	
	//-------------------------------------------------------------------------------------
	BoxTextArea (DocContainer doc, FormInfo form, String name, int numRows, int numCols)	
		{
		super (doc);
		this.form = form;
		this.name = name;

		// Non-positive sizes fall back to 1 row and 20 columns, so a zero or negative request
		// still yields a usable widget.
		if (numRows < 1) numRows = 1;
		if (numCols < 1) numCols = 20;
		textArea = new TextArea (numRows, numCols);
		textArea.setBackground (Color.gray);
		doc.addComponent (this, textArea);

		// The box and the widget are given the same preferred dimensions, so the space reserved in
		// layout matches the component's size.
		Dimension dim = textArea.getPreferredSize();
		resize(dim.width, dim.height);
		textArea.setSize (dim.width, dim.height);
		}

	//-------------------------------------------------------------------------------------
	void setText (String text)
		{
		// The trimmed text is both shown and stored, so reset restores the trimmed form rather
		// than the raw argument.
		defaultValue = text.trim();
		textArea.setText (defaultValue);
		}
	
	//-------------------------------------------------------------------------------------
	int getBaseline() {return height - 4;}

	//-------------------------------------------------------------------------------------
	public int getNumValues() {return 1;}

	//-------------------------------------------------------------------------------------
	public String getName (int index) {return name;}

	//-------------------------------------------------------------------------------------
	public String getValue (int index)
		{
		// Each '\n' that is not preceded by '\r' gets a '\r' placed before it, e.g. "a\nb" (3
		// chars) becomes "a\r\nb" (4 chars).
		char[] original = textArea.getText().toCharArray();

		// Count the newlines that are not preceded by \r; each gets a \r inserted before it.
		int newLines = 0;
		int i;

		for (i = 0; i < original.length; i++)
			{
			if (original[i] == '\n')
				{
				if (i == 0 || original[i-1] != '\r')
					newLines++;
				}
			}

		// With no bare line feeds the text is returned as the widget holds it, without building a
		// copy.
		if (newLines == 0)
			return textArea.getText();

		char[] modified = new char[original.length + newLines];
		int p = 0;
		for (i = 0; i < original.length; i++)
			{
			if (original[i] == '\n')
				{
				if (i == 0 || original[i-1] != '\r')
					{
					modified[p] = '\r';
					p++;
					}
				}
			// p runs one ahead of i for each inserted '\r', so it finishes at exactly
			// original.length + newLines and fills the array.
			modified[p] = original[i];
			p++;
			}

		return new String (modified);
		}
	
	//-------------------------------------------------------------------------------------
	public void reset() {textArea.setText (defaultValue);}
	}
