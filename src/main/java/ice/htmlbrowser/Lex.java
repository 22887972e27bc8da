/*
 * Splits HTML read from a Reader into tokens: text runs, tag bodies, comments and decoded
 * entities. setReader must come first; it reads the first character into the one-character
 * look-ahead `ch`. Each nextToken call then inspects `ch` and fills `buf` through skipSpaces,
 * readTag, readEntityName with decodeEntity, or readText, and getText returns what was filled.
 * Every character consumed by nextChar is also written to the cache cell, and close finishes that
 * cell. The preformatted, noTags, endTag, decodeEntities and multibyte settings change where
 * tokens split.
 */
package ice.htmlbrowser;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

final
class Lex
{
    /**
     * nextToken returns these token types, or -1 once input ends or the reader is closed;
     * TAG_COMMENT is used for tags starting with "!--".
     */
    static final int TAG_TEXT = 2;
    static final int TAG_BEGIN = 3;
    private static final int TAG_COMMENT = 4;

    /**
     * Receives every consumed character so the page can later be replayed from LexCache; null
     * means nothing is copied.
     */
    private LexCacheCell cacheCell;
    private Reader reader;
    /**
     * Counts characters consumed since setReader, which itself reads the first character before
     * setting this to 0.
     */
    private int pos;
    private boolean preformatted;
    private boolean noTags;
    private String endTag;
    private boolean decodeEntities;
    private boolean multiByte;
    /**
     * Holds the current token's text, with bufLen as its length; appendChar grows it in steps of
     * 1024.
     */
    private char[] buf;
    private int bufLen;
    /**
     * The next unconsumed character, or negative at end of input.
     */
    private int ch;
    private int tokenType;
    private boolean spaceSeen;
    /**
     * Counts the "!--" characters seen at positions 0 to 2 of a tag; 3 means a comment.
     */
    private int markerCount;
    private boolean dropBreak;

    Lex()
    {
	preformatted = false;
	noTags = false;
	decodeEntities = true;
	multiByte = false;
	buf = new char[1024];
	tokenType = -1;
	spaceSeen = false;
	dropBreak = false;
    }

    /**
     * Example: the 1025th character finds a full 1024-char array and is stored after copying into
     * a 2048-char one.
     */
    private void appendChar()
    {
	if (bufLen >= buf.length)
	{
	    char[] nb = buf;

	    buf = new char[nb.length + 1024];
	    System.arraycopy(nb, 0, buf, 0, nb.length);
	}
	buf[bufLen++] = (char) ch;
    }

    /**
     * The current character is written to the cache before the next is read, so the cache receives
     * exactly the characters passed over.
     */
    private void nextChar() throws IOException
    {
	if (cacheCell != null)
	    cacheCell.writeChar(ch);
	ch = reader.read();
	pos++;
    }

    void setReader(Reader r, LexCacheCell cacheCell, String csName)
    {
	reader = r;
	this.cacheCell = cacheCell;
	try
	{
	    ch = reader.read();
	}
	catch (IOException ex)
	{
	    // sneakyThrow always throws; its return type only lets this line be written as a throw.
	    throw sneakyThrow(ex);
	}
	pos = 0;
	multiByte = false;
	// For these charset names readText returns each character above 4096 as a token of its own.
	if (csName != null)
	{
	    if (csName.equals("Big5"))
		multiByte = true;
	    else if (csName.equals("UTF8"))
		multiByte = true;
	    else if (csName.equalsIgnoreCase("sjis"))
		multiByte = true;
	    else if (csName.equalsIgnoreCase("shift_jis"))
		multiByte = true;
	    else if (csName.equalsIgnoreCase("iso-2022-jp"))
		multiByte = true;
	    else if (csName.startsWith("EUC-"))
		multiByte = true;
	    else if (csName.startsWith("ISO2"))
		multiByte = true;
	    else if (csName.startsWith("JIS"))
		multiByte = true;
	}
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
    {
	throw (T) t;
    }

    /**
     * Setting dropBreak makes nextToken drop the next line break.
     */
    void setPreformatted(boolean pf)
    {
	preformatted = pf;
	dropBreak = true;
    }

    boolean isPreformatted()
    {
	return preformatted;
    }

    void setNoTags(boolean nt)
    {
	noTags = nt;
    }

    /**
     * While an end tag (e.g. "/MATH") is set, every other tag is returned as text; null ends this.
     */
    void setEndTag(String tag)
    {
	endTag = tag;
    }

    void setDecodeEntities(boolean d)
    {
	decodeEntities = d;
    }

    int getPos()
    {
	return pos;
    }

    /**
     * Whitespace is handled first: outside preformatted mode it only sets spaceSeen and the
     * following token is read, while inside it becomes a text token of its own.
     */
    int nextToken()
    {
	// After close the reader is null, so every later call returns -1.
	if (reader == null)
	    return -1;
	if (ch < 0)
	{
	    close();
	    return -1;
	}

	try
	{
	    spaceSeen = false;
	    bufLen = 0;

	    if (skipSpaces())
	    {
		if (preformatted)
		    return (tokenType = TAG_TEXT);
		else
		    spaceSeen = true;
	    }

	    if (preformatted)
	    {
		// the first line break right after entering preformatted mode is dropped
		boolean keepBreak = !dropBreak;

		dropBreak = false;
		// A "\r\n" or "\n\r" pair is consumed as one break and returned as "\n"; the dropped break
		// instead falls through to the token after it.
		if (ch == 10 || ch == 13)
		{
		    tokenType = TAG_TEXT;

		    int first = ch;

		    nextChar();
		    if (first == 10 && ch == 13 || first == 13 && ch == 10)
			nextChar();

		    if (keepBreak)
		    {
			buf[0] = '\n';
			bufLen = 1;
			return tokenType;
		    }
		}
		else if (ch == 9)
		{
		    tokenType = TAG_TEXT;
		    nextChar();
		    buf[0] = ' ';
		    bufLen = 1;
		    return tokenType;
		}
	    }

	    if (ch == '<' && !noTags)
	    {
		nextChar();
		// "< " is not a tag: only "<" is returned as text and the space stays in ch.
		if (ch == ' ')
		{
		    buf[0] = '<';
		    bufLen = 1;
		    tokenType = TAG_TEXT;
		}
		else
		{
		    markerCount = 0;
		    readTag();

		    if (markerCount == 3)
			tokenType = TAG_COMMENT;
		    else
			tokenType = TAG_BEGIN;
		    // Example: with endTag "/MATH", "<b>" comes back as text "<b>", while "</math>" stays
		    // TAG_BEGIN because the comparison trims and ignores case.
		    if (tokenType == TAG_BEGIN && endTag != null && !getText().trim().equalsIgnoreCase(endTag))
		    {
			buf = ("<" + getText() + ">").toCharArray();
			bufLen = buf.length;
			tokenType = TAG_TEXT;
		    }
		}
	    }
	    else if (ch == '&' && !noTags && decodeEntities)
	    {
		// The raw "&name;" text is kept when the name is unknown, since decodeEntity only replaces
		// buf for known names.
		readEntityName();
		decodeEntity();
		tokenType = TAG_TEXT;
	    }
	    else
	    {
		readText();
		tokenType = TAG_TEXT;
	    }
	}
	catch (IOException ex)
	{
	    // close sets tokenType to -1, so a read error ends the stream.
	    close();
	}

	return tokenType;
    }

    String getText()
    {
	return new String(buf, 0, bufLen);
    }

    /**
     * True only outside preformatted mode, after skipped whitespace or a wide multibyte character.
     */
    boolean isSpaceToken()
    {
	if (spaceSeen && !preformatted)
	    return true;
	else
	    return false;
    }

    void close()
    {
	try
	{
	    if (reader != null)
		reader.close();
	}
	catch (IOException ex)
	{
	}
	reader = null;
	tokenType = -1;
	if (cacheCell != null)
	    cacheCell.finish();
    }


    /**
     * In preformatted mode only spaces are consumed and they are copied into buf; otherwise space,
     * LF, CR and tab are discarded.
     */
    private boolean skipSpaces() throws IOException
    {
	int count = 0;

	if (preformatted)
	{
	    while (ch >= 0 && ch == ' ')
	    {
		if (preformatted)
		    appendChar();
		nextChar();
		count++;
	    }
	}
	else
	{
	    while (ch >= 0 && (ch == ' ' || ch == '\n' || ch == 13 ||
		    ch == '\t'))
	    {
		nextChar();
		count++;
	    }
	}
	if (count > 0)
	    return true;
	else
	    return false;
    }

    // Reads a tag body; if it starts with "!--" the rest of the comment is skipped.
    private void readTag() throws IOException
    {
	// Markers only count at positions 0, 1 and 2, so "<!--" reaches 3 but "<!-x" stops at 2.
	int count = 0;

	// The closing '>' is consumed but not stored, so buf holds just the tag body; the loop also
	// stops once "!--" is complete.
	while (ch >= 0 && markerCount < 3)
	    if (ch == '>')
	    {
		nextChar();
		break;
	    }
	    else
	    {
		if (count == 0 && ch == '!' ||
			count == 1 && ch == '-' ||
			count == 2 && ch == '-')
		    markerCount++;
		appendChar();
		nextChar();
		count++;
	    }

	// The comment body is discarded up to a '>' whose two preceding characters are "--" or "-!";
	// c1 is the character just before it. "<!-->" does not end here because the "--" belongs to
	// the marker.
	if (markerCount == 3)
	{
	    int c1 = 0;
	    int c2 = 0;

	    while (ch >= 0)
		if (ch == '>' &&
			(c1 == '-' || c1 == '!') &&
			c2 == '-')
		{
		    nextChar();
		    break;
		}
		else
		{
		    c2 = c1;
		    c1 = ch;
		    nextChar();
		}
	}

	// Carriage returns right after a tag are dropped.
	while (ch >= 0 && ch == 13)
	    nextChar();
    }

    /**
     * Stops at space (outside preformatted mode), at '<' or, while decoding entities, '&' unless
     * noTags is set, and at LF, CR or tab; the stopping character stays in ch for the next token.
     */
    private void readText() throws IOException
    {
	if (multiByte)
	{
	    // wide characters are returned one per token
	    if (ch > 4096)
	    {
		appendChar();
		nextChar();
		spaceSeen = true;
		return;
	    }

	    while (ch >= 0)
		if (ch == ' ' && !preformatted ||
			(ch == '<' || ch == '&' && decodeEntities) && !noTags ||
			ch == '\n' || ch == 13)
		    break;
		else if (ch == '\t')
		    break;
		else if (ch > 4096)
		    break;
		else
		{
		    appendChar();
		    nextChar();
		}
	}
	else
	{
	    while (ch >= 0)
		if (ch == ' ' && !preformatted ||
			(ch == '<' || ch == '&' && decodeEntities) && !noTags ||
			ch == '\n' || ch == 13)
		    break;
		else if (ch == '\t')
		    break;
		else
		{
		    appendChar();
		    nextChar();
		}
	}
    }

    /**
     * Keeps the leading '&' and a closing ';' in buf, e.g. "&amp;x" yields "&amp;" and leaves 'x'
     * unread; it stops before space, '<', LF, CR or tab.
     */
    private void readEntityName() throws IOException
    {
	while (ch >= 0)
	    if (ch == ';')
	    {
		appendChar();
		nextChar();
		break;
	    }
	    else if (ch == ' ' || ch == '<' || ch == '\n' || ch == 13 ||
		    ch == '\t')
		break;
	    else
	    {
		appendChar();
		nextChar();
	    }
    }

    void decodeEntity()
    {
	// A lone "&" has no name and stays as it is.
	if (bufLen < 2)
	    return;
	// This local ch shadows the look-ahead field; buf[0] is the '&', so the name starts at 1.
	char ch = lookupEntity(new String(buf, 1, bufLen - 1));

	if (ch != '*')
	{
	    buf[0] = ch;
	    bufLen = 1;
	}
    }

    // Returns '*' for unknown entity names.
    private static final char lookupEntity(String name)
    {
	// The fixed names are compared ignoring case, while table names must match exactly, so
	// "Eacute" and "eacute" differ; "#..." names are converted by Tag.parseInt.
	char ret = '*';

	if (name.endsWith(";"))
	    name = name.substring(0, name.length() - 1);

	Integer i = (Integer) entities.get(name);

	if (name.equalsIgnoreCase("LT"))
	    ret = '<';
	else if (name.equalsIgnoreCase("GT"))
	    ret = '>';
	else if (name.equalsIgnoreCase("AMP"))
	    ret = '&';
	else if (name.equalsIgnoreCase("QUOT"))
	    ret = '\"';
	else if (name.equalsIgnoreCase("COPY"))
	    ret = '\251';
	else if (name.equalsIgnoreCase("REG"))
	    ret = '\256';
	else if (name.length() >= 2 && name.charAt(0) == '#')
	    ret = (char) Tag.parseInt(name.substring(1));
	else if (i != null)
	    ret = (char) i.intValue();
	return ret;
    }

    /**
     * Unlike token decoding, unknown names become '*': "a&lt;b&x;" gives "a<b*". Text with no
     * later ';' is copied unchanged. A name runs to the next ';' even across spaces, so "&a &b;"
     * gives "*".
     */
    static String decodeEntities(String in)
    {
	if (in == null || in.indexOf('&') < 0 || in.indexOf(';') < 0)
	    return in;

	StringBuffer ret = new StringBuffer(1200);

	// Each pass copies the text before the next '&', decodes the name up to the following ';' and
	// resumes after it. Example "x&lt;y": start 1, end 4, appends "x" and '<', then from 5 finds
	// no '&' and appends "y".
	for (int pos = 0, next = 0; pos < in.length(); pos = next + 1)
	{
	    int start = in.indexOf("&", pos);

	    if (start < 0)
	    {
		ret.append(in.substring(pos));
		break;
	    }

	    int end = in.indexOf(";", start);

	    // The rest of the input after a '&' with no ';' is copied unchanged.
	    if (end < 0)
	    {
		ret.append(in.substring(pos));
		break;
	    }

	    ret.append(in.substring(pos, start));
	    ret.append(lookupEntity(in.substring(start + 1, end)));

	    next = end;
	}
	return new String(ret);
    }


    /**
     * Maps case-sensitive entity names to Integer character codes that lookupEntity casts to char.
     */
    static Hashtable entities;

    static
    {
	entities = new Hashtable();
	entities.put("nbsp", new Integer(160));
	entities.put("iexcl", new Integer(161));
	entities.put("cent", new Integer(162));
	entities.put("pound", new Integer(163));
	entities.put("curren", new Integer(164));
	entities.put("yen", new Integer(165));
	entities.put("brvbar", new Integer(166));
	entities.put("sect", new Integer(167));
	entities.put("uml", new Integer(168));
	entities.put("copy", new Integer(169));
	entities.put("ordf", new Integer(170));
	entities.put("laquo", new Integer(171));
	entities.put("not", new Integer(172));
	entities.put("shy", new Integer(173));
	entities.put("reg", new Integer(174));
	entities.put("macr", new Integer(175));
	entities.put("deg", new Integer(176));
	entities.put("plusmn", new Integer(177));
	entities.put("sup2", new Integer(178));
	entities.put("sup3", new Integer(179));
	entities.put("acute", new Integer(180));
	entities.put("micro", new Integer(181));
	entities.put("para", new Integer(182));
	entities.put("middot", new Integer(183));
	entities.put("cedil", new Integer(184));
	entities.put("sup1", new Integer(185));
	entities.put("ordm", new Integer(186));
	entities.put("raquo", new Integer(187));
	entities.put("frac14", new Integer(188));
	entities.put("frac12", new Integer(189));
	entities.put("frac34", new Integer(190));
	entities.put("iquest", new Integer(191));
	entities.put("Agrave", new Integer(192));
	entities.put("Aacute", new Integer(193));
	entities.put("Acirc", new Integer(194));
	entities.put("Atilde", new Integer(195));
	entities.put("Auml", new Integer(196));
	entities.put("Aring", new Integer(197));
	entities.put("AElig", new Integer(198));
	entities.put("Ccedil", new Integer(199));
	entities.put("Egrave", new Integer(200));
	entities.put("Eacute", new Integer(201));
	entities.put("Ecirc", new Integer(202));
	entities.put("Euml", new Integer(203));
	entities.put("Igrave", new Integer(204));
	entities.put("Iacute", new Integer(205));
	entities.put("Icirc", new Integer(206));
	entities.put("Iuml", new Integer(207));
	entities.put("ETH", new Integer(208));
	entities.put("Ntilde", new Integer(209));
	entities.put("Ograve", new Integer(210));
	entities.put("Oacute", new Integer(211));
	entities.put("Ocirc", new Integer(212));
	entities.put("Otilde", new Integer(213));
	entities.put("Ouml", new Integer(214));
	entities.put("times", new Integer(215));
	entities.put("Oslash", new Integer(216));
	entities.put("Ugrave", new Integer(217));
	entities.put("Uacute", new Integer(218));
	entities.put("Ucirc", new Integer(219));
	entities.put("Uuml", new Integer(220));
	entities.put("Yacute", new Integer(221));
	entities.put("THORN", new Integer(222));
	entities.put("szlig", new Integer(223));
	entities.put("agrave", new Integer(224));
	entities.put("aacute", new Integer(225));
	entities.put("acirc", new Integer(226));
	entities.put("atilde", new Integer(227));
	entities.put("auml", new Integer(228));
	entities.put("aring", new Integer(229));
	entities.put("aelig", new Integer(230));
	entities.put("ccedil", new Integer(231));
	entities.put("egrave", new Integer(232));
	entities.put("eacute", new Integer(233));
	entities.put("ecirc", new Integer(234));
	entities.put("euml", new Integer(235));
	entities.put("igrave", new Integer(236));
	entities.put("iacute", new Integer(237));
	entities.put("icirc", new Integer(238));
	entities.put("iuml", new Integer(239));
	entities.put("eth", new Integer(240));
	entities.put("ntilde", new Integer(241));
	entities.put("ograve", new Integer(242));
	entities.put("oacute", new Integer(243));
	entities.put("ocirc", new Integer(244));
	entities.put("otilde", new Integer(245));
	entities.put("ouml", new Integer(246));
	entities.put("divide", new Integer(247));
	entities.put("oslash", new Integer(248));
	entities.put("ugrave", new Integer(249));
	entities.put("uacute", new Integer(250));
	entities.put("ucirc", new Integer(251));
	entities.put("uuml", new Integer(252));
	entities.put("yacute", new Integer(253));
	entities.put("thorn", new Integer(254));
	entities.put("yuml", new Integer(255));
	entities.put("ndash", new Integer(8211));
	entities.put("mdash", new Integer(8212));
	entities.put("euro", new Integer(8364));
    }
}
