/*
 * Holds the raw text of one HTML tag along with an upper-cased copy, and reads the tag name,
 * whether an attribute is present, and attribute values as strings, integers or colors. Names are
 * searched in the upper-cased copy, so case does not matter. Whitespace, '=' and both quote kinds
 * count as delimiters.
 */
package ice.htmlbrowser;

import java.awt.Color;

// While parsing html documents, represents tags, such as <IMG ...>
// Also provides methods to extract appropriate information, such as image source file name

class Tag {
	
	private String text;
	private String upperText;
		
	Tag(String s) {
		text = s;
		upperText = text.toUpperCase();
	}
	
	/**
	 * Returns the upper-cased text before the first delimiter, so "img src=a.gif" gives "IMG";
	 * text that begins with a delimiter gives an empty string.
	 */
	String getValue() {
		int i;
		for(i=0; i < upperText.length(); i++) {
			if (isDelimiter(upperText.charAt(i)))
				break;
		}
		return upperText.substring(0, i);
	}
	
	/**
	 * A hit counts only when the characters on both sides are delimiters or the ends of the text,
	 * so "ALT" inside "HALT" is rejected and the search resumes one position later. Returns false
	 * once indexOf finds no more hits.
	 */
	boolean hasAttribute(String substring) {
		substring = substring.toUpperCase();
	
		int pos;
		int p = 0;

		while (p >= 0) {
			pos = upperText.indexOf(substring, p);
			if (pos < 0)
				p = pos;		
			else {
				p = pos;
				int before = pos-1;
				int after = pos+substring.length();
				if (before >= 0 && !isDelimiter(upperText.charAt(before))) {
					p++;
				}				
				else if (after < upperText.length() && !isDelimiter(upperText.charAt(after))) {
					p++;
				}				
				else {
					break;
				}
			}
		}

		if (p < 0)
			return false;
		else
			return true;		
	}
	
	/**
	 * Accepts the sixteen named colors or hex pairs with or without a leading '#', e.g. "#FF8000"
	 * gives 255,128,0. Missing pairs stay 0, a non-hex pair makes parseHex return -1, which is
	 * then clamped to 0, and values shorter than two characters give null.
	 */
	Color getColorAttribute(String name) {	
		String sColor = getAttributeValue(name,true);
		if (sColor == null || sColor.length() < 2)
			return null;

		int red = 0, green = 0, blue = 0;
		if (sColor.equals("BLACK")) {
			red = 0; green = 0; blue = 0;
		}
		else if (sColor.equals("GREEN")) {
			red = 0; green = 128; blue = 0;
		}
		else if (sColor.equals("SILVER")) {
			red = 192; green = 192; blue = 192;
		}
		else if (sColor.equals("LIME")) {
			red = 0; green = 255; blue = 0;
		}
		else if (sColor.equals("GRAY")) {
			red = 128; green = 128; blue = 128;
		}
		else if (sColor.equals("OLIVE")) {
			red = 128; green = 128; blue = 0;
		}
		else if (sColor.equals("WHITE")) {
			red = 255; green = 255; blue = 255;
		}
		else if (sColor.equals("YELLOW")) {
			red = 255; green = 255; blue = 0;
		}
		else if (sColor.equals("MAROON")) {
			red = 128; green = 0; blue = 0;
		}
		else if (sColor.equals("NAVY")) {
			red = 0; green = 0; blue = 128;
		}
		else if (sColor.equals("RED")) {
			red = 255; green = 0; blue = 0;
		}
		else if (sColor.equals("BLUE")) {
			red = 0; green = 0; blue = 255;
		}
		else if (sColor.equals("PURPLE")) {
			red = 128; green = 0; blue = 128;
		}
		else if (sColor.equals("TEAL")) {
			red = 0; green = 128; blue = 128;
		}
		else if (sColor.equals("FUCHSIA")) {
			red = 255; green = 0; blue = 255;
		}
		else if (sColor.equals("AQUA")) {
			red = 0; green = 255; blue = 255;
		}
		else {
			if (sColor.charAt(0) != '#') {
				if (sColor.length() >= 2)
					red = parseHex(sColor.substring(0,2)); 
				if (sColor.length() >= 4)
					green = parseHex(sColor.substring(2,4));
				if (sColor.length() >= 6)
					blue = parseHex(sColor.substring(4,6));
			}
			else {
				if (sColor.length() >= 3)
					red = parseHex(sColor.substring(1,3)); 
				if (sColor.length() >= 5)
					green = parseHex(sColor.substring(3,5));
				if (sColor.length() >= 7)
					blue = parseHex(sColor.substring(5,7));
			}
		}
		
		if (red < 0) red = 0;
		if (green < 0 ) green = 0;
		if (blue < 0) blue = 0;
		return new Color(red,green,blue);
	}
	
	/**
	 * Returns -1 when the attribute is missing or has no value; otherwise only leading digits
	 * count, so "50%" gives 50 and "x" gives 0.
	 */
	int getIntAttribute(String name) {	
		String r = getAttributeValue(name,true);
		if (r == null)
			return -1;
		else 
			return parseInt(r);
	}
	
	String getAttributeValue(String name) {
		return getAttributeValue(name,false);
	}
	
	/**
	 * Finds the name as a whole word, as hasAttribute does, then skips the delimiters after it.
	 * Only an '=' among them yields a value, so a bare word such as NOWRAP gives null. A quote
	 * ends the skip, and the value then runs to the next quote of either kind; otherwise it runs
	 * to whitespace. For example, "IMG SRC='a.gif'" with "src" returns "a.gif".
	 */
	String getAttributeValue(String name, boolean ignoreCase) {
		int i = 0, j, equals;
		String r;

		name = name.toUpperCase();
	
		j = 0;
		// The name is found as a whole word, the same way as in hasAttribute.
		while (j >= 0) {
			if (ignoreCase)
				i = upperText.indexOf(name, j);
			else
				i = upperText.indexOf(name, j);

			if (i < 0)
				j = i;		
			else {
				j = i;
				int before = i-1;
				int after = i+name.length();
				if (before >= 0 && !isDelimiter(upperText.charAt(before))) {
					j++;
				}				
				else if (after < upperText.length() && !isDelimiter(upperText.charAt(after))) {
					j++;
				}				
				else {
					break;
				}
			}				
		}

		if (i < 0) 
			return null;

		i += name.length();
		 
		equals = 0;
		char ch;
		boolean delim = false;
		while (i < text.length() && !delim) {
			ch = text.charAt(i);
			if(isDelimiter(ch)) {
				if (ch == '=')
					equals = 1;
				if (ch =='\"' || ch == '\'') {
					delim = true;
				}
				i++;
			}
			else
				break;
		}

		if (i < text.length()) {
			if (equals != 0) {
				j = i;
				if (delim) {
					while(true) {
						if (i >= text.length())
							break;
						ch = text.charAt(i);
						if (ch =='\"' || ch == '\'')
							break;
						i++;
					}
				}
				else {
					// an unquoted value ends at whitespace
					while (true) {
						if (i >= text.length())
							break;
						ch = text.charAt(i);
						if (ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r')
							break;
						i++;
					}
				}
				if (i > text.length()) {
					return null;
				}
				else {
					// With ignoreCase set, the value is cut from the upper-cased copy, which is
					// what lets getColorAttribute compare it against upper-case color names.
					if (ignoreCase)
						r = upperText.substring(j,i);
					else
						r = text.substring(j,i);
					if (r.length() == 0)
						return null;
					return r;
				}
			}
		}
		return null;
	}
	
	/**
	 * Trims the text, then reads decimal digits until the first other character; empty or
	 * non-digit text gives 0.
	 */
	static int parseInt(String s) {
		s = s.trim();
		char ch;
		int result = 0;
		for(int i=0; i < s.length(); i++) {
			ch = s.charAt(i);
			if (ch < '0' || ch > '9')
				break;
			result = result*10 + (ch-'0');
		}
		return result;
	}

	/**
	 * Adds up the digits from the right with weights 1, 16, 256 and so on, so "1F" gives 31; any
	 * non-hex character gives -1, and an empty string gives 0.
	 */
	static int parseHex(String s) {
		s = s.trim();
		int i = s.length()-1;
		char ch;
		int n = 1;
		int result = 0;
		while (i >= 0) {
			ch = s.charAt(i);
			if (ch >= '0' && ch <= '9')
				result += (ch-'0')*n;
			else if (ch >= 'a' && ch <= 'f')
				result += (10+ch-'a')*n;
			else if (ch >= 'A' && ch <= 'F')
				result += (10+ch-'A')*n;
			else
				return -1;
			i--;
			n*=16;
		}
		return result;
	}
		
	private boolean isDelimiter(char c) {
		if(c==' '|| c=='\t' || c=='\n' || c=='\r' || c=='=' || c =='\"' || c == '\'')
			return true;
		else
			return false;		
	}	
	
	public String toString() {
		return text;
	}	
}
