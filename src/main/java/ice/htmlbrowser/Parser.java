/*
 * Turns an HTML or plain-text character stream into layout boxes on a DocContainer, running on its
 * own thread that sleeps until startParsing hands it a reader. The run loop pulls tokens from Lex
 * one at a time: text goes through appendText into word boxes or into pendingText, and each tag is
 * looked up in tagTable and dispatched by handleTag. handleTag updates the current text attributes
 * (tc, saved on fontStack), the block state (bc, saved on blockStack for tables) and any open
 * applet, form, select list, text area or image map. Its switches run in a fixed order and return
 * early while a frameset, script, style, math block, applet, select list or text area is open, so
 * later tag groups are ignored inside them. A META content-type tag can restart reading through
 * setEncoding with another charset, and TAG_TABLE holds the integer codes the switches use.
 */
package ice.htmlbrowser;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Stack;
import java.util.StringTokenizer;

/**
 * Fields are written both by the parser thread and by callers of startParsing, stopInput and
 * terminate. run waits on lock while startParsing is synchronized on the instance, and hasInput
 * and stopped are plain fields, so the timed wait in run is what makes the thread re-read them.
 */
final class Parser implements Runnable
{
	private boolean inFrameset; // while loading frameset
	private DocContainer doc; // where html contents go
	private Lex lexer;
	private int defaultFont; // default text size code
	private String defaultTarget; // default target frame for links
	/**
	 * Names from A tags with NAME, waiting to be attached first in first out: the next word box or
	 * image box dequeues one.
	 */
	private Queue anchors; // pending anchor for next box
	/**
	 * Non-null while text is collected instead of laid out; appendText concatenates into it, and
	 * the matching end tag consumes it and sets it back to null.
	 */
	private String pendingText; // for title, options, textarea and math
	/**
	 * Alignment, list depth and index, wrapping, current link and script level for the current
	 * context; table tags replace it, and blockStack keeps the enclosing one until the table ends.
	 */
	private BlockControl bc;
	private Stack blockStack;
	private TextControl tc; // current text attributes
	/**
	 * Earlier TextControl values: each style start tag pushes tc and each style end tag pops into
	 * tc when the stack is not empty, without checking which tag pushed the top entry.
	 */
	private Stack fontStack;
	private Color background; // background color
	private Color textColor; // foreground color for text
	private Color linkColor; // foreground color for links
	private boolean linkUnderline; // underline for links
	private int appletCount; // applets on this page
	private BoxApplet currentApplet;
	private BoxSelect currentSelect;
	private BoxTextArea currentTextArea;
	private FormInfo currentForm;
	/**
	 * Indexed by list nesting level through bc.listIndex, which changeListLevel clamps to 0..99 so
	 * it stays inside this array.
	 */
	private ListInfo[] lists; // list info - up to 100 levels deep
	/**
	 * Set when whitespace came just before a tag, so the first word after the tag still counts as
	 * preceded by a space; any text token clears it.
	 */
	private boolean pendingBreak; // for flowing across tag boundaries
	private FrameInfo frameInfo;
	private BrowserURLLoader loader;
	/**
	 * When false, parseNext drops text tokens; script, style, frameset, applet and a select list
	 * before its first OPTION turn it off.
	 */
	private boolean accepting_text; // break point for scripts and styles
	private boolean inScript; // script content is ignored
	private boolean inStyle; // style content is ignored
	private boolean inMath; // math content is collected as text
	private boolean inTitle; // following text is document title
	private Thread thread; // the parser's thread
	private boolean hasInput; // used in producer/consumer synchronization
	private boolean stopped; // when thread should terminate
	private int progressCounter; // tokens parsed since the last progress report
	/**
	 * -1 until startParsing gets past setReader; passed as the total in progress reports.
	 */
	private int totalSize = -1; // total size of the text file, for progress
	private ImageMap imageMap; // current image map, if specified
	/**
	 * Monitor used only for the timed wait in run and the notifyAll in startParsing.
	 */
	private Object lock = new Object();
	private LexCacheCell cacheCell;
	/**
	 * Charset name that last produced a working reader in setEncoding, or empty when the platform
	 * default was used; reused as the fallback candidate when a META tag forces a reload.
	 */
	private String encodingName = "";
	
	/**
	 * Once true, setEncoding returns at once, so no further META tag can restart the document.
	 */
	private boolean charsetFound; // character set explicitly given in META tag

	/** Constructor initializes reader and thread, then waits for input. */
	Parser(FrameInfo frameInfo, DocContainer doc)
	{
		this.frameInfo = frameInfo;
		this.doc = doc;
		lexer = new Lex();
		// Font codes pack three fields as (typewriter * 4 + style) * 7 + size, with size 0..6 and
		// style bits 1 for bold and 2 for italic; code 2 is plain, not typewriter, size 2.
		defaultFont = 2;
		lists = new ListInfo[100];
		// Every level gets its own ListInfo up front, so lists[bc.listIndex] is never null.
		for (int c = 0; c < 100; c++)
			lists[c] = new ListInfo();
		background = Document.getDefaultBackground();
		doc.setBackground(background);
		textColor = Color.black;
		linkColor = Color.blue;
		linkUnderline = true;
		defaultTarget = "_self";
		anchors = new Queue();
		appletCount = 0;
		currentApplet = null;
		currentSelect = null;
		currentTextArea = null;
		currentForm = null;
		inFrameset = false;
		inStyle = false;
		inScript = false;
		inMath = false;
		inTitle = false;
		accepting_text = true;
		charsetFound = false;
		bc = new BlockControl();
		blockStack = new Stack();
		tc = new TextControl(defaultFont, textColor, false, false);
		fontStack = new Stack();
		// Started here; run blocks in its wait loop until startParsing sets hasInput. Priority 4
		// is one below Thread.NORM_PRIORITY.
		thread = new Thread(this, "parser");
		thread.setPriority(4);
		thread.start();
	}

	/**
	 * Switches the lexer between HTML and plain text. Entering plain mode pushes tc and selects
	 * the typewriter variant of the current font, e.g. code 2 becomes (4 + 0) * 7 + 2 = 30;
	 * leaving it pops whatever is on top of fontStack when the stack is not empty.
	 */
	private synchronized void setPlainMode(boolean isPlain)
	{
		if (isPlain)
		{
			lexer.setPreformatted(true);
			lexer.setNoTags(true);
			fontStack.push(tc);
			int fontCode = tc.getFont();
			tc = new TextControl(tc, (4 + fontCode/7 % 4) * 7 + fontCode % 7);
		}
		else // leave plain mode
		{
			lexer.setPreformatted(false);
			lexer.setNoTags(false);
			if (!fontStack.empty())
				tc = (TextControl)fontStack.pop();
		}
	}

	/** Initialize lexer reader and begin parsing.
		@param reader the reader which holds the document to be parsed
		@param contentType the MIME content/type of the document.
		@param totalSize the total size of the HTML document.
	*/
	synchronized void startParsing(Reader reader, String contentType,
		LexCacheCell cacheCell, int totalSize, String encoding) throws IOException
	{
		this.cacheCell = cacheCell;
		// Reset first so that if setReader throws, progress is not reported against the size
		// passed for an earlier document.
		this.totalSize = -1;
		try
		{
			// keeps the IOException handler legal whatever setReader declares
			if (false)
				throw (IOException)null;
			lexer.setReader(reader, cacheCell, encoding);
			// Set before the notify in finally, so the woken run loop finds input available; if
			// setReader throws, hasInput stays as it was.
			hasInput = true;
			// A content type that does not contain html, compared in lower case, is shown as plain
			// text; a null type counts as HTML. Example: text/plain enters plain mode, text/html
			// leaves it.
			if (contentType != null
				&& contentType.toLowerCase().indexOf("html") < 0)
				{
					setPlainMode(true);
				}
				else
				{
					setPlainMode(false);
				}
				
				this.totalSize = totalSize;
			}
		catch (IOException e)
		{
			// Rewrapped as a fresh IOException carrying only the message and thrown through
			// rethrow, so the caller sees an IOException whose stack trace starts here.
			IOException ex = new IOException(e.getMessage());
			ex.fillInStackTrace();
			throw rethrow(ex);
		}
		finally
		{
			// Runs on success and on failure, so a thread waiting in run wakes at once instead of
			// after its 100 ms timeout.
			synchronized(lock)
			{
				lock.notifyAll();
			}
		}
	}
	

	/**
	 * Entry point for a fresh document: remembers the loader and cache cell that setEncoding
	 * needs, then picks a charset and starts parsing. document_type is the content-type value
	 * whose charset parameter is tried first.
	 */
	void load(BrowserURLLoader loader, String document_type, LexCacheCell cacheCell) throws IOException
	{
		this.loader = loader;
		this.cacheCell = cacheCell;
		setEncoding(document_type, false);
	}

	/**
	 * Opens a reader over the loader's stream with the first charset that works and hands it to
	 * startParsing. Candidates are the charset parameter of document_type, then the frame's
	 * encoding on first load or, on reload, the name used last time. A reload comes from a META
	 * content-type tag and also marks the charset as settled.
	 */
	private void setEncoding(String document_type, boolean reload) throws IOException
	{
		if (charsetFound || loader == null)
		{
			return; // charset already settled, or no loader to read the document again
		}
		if (reload)
		{
			// Reloading fetches the document again, so the cache cell is reset and the connection
			// dropped before a new stream is requested.
			if (cacheCell != null)
			{
				cacheCell.reset(); // do not attempt recaching 
			}
			loader.disconnect(); // reuse loader
		}
		String[] encoding = new String[2];
		// Semicolons become spaces so the value parses like tag attributes; text/html;
		// charset=UTF-8 yields UTF-8 as the charset attribute.
		encoding[0] = new Tag(document_type.replace(';', ' ')).getAttributeValue("charset");
		if (reload == false)
		{
			encoding[1] = frameInfo.getEncoding();
		}
		else
		{
			// Set before any attempt, so even if neither candidate works this reload stays the
			// last one.
			charsetFound = true;
			encoding[1] = encodingName;
		}
		InputStream inputStream = loader.getInputStream();
		Reader issReader = null;
		// The loop test on issReader stops at the first candidate that yields a reader.
		for (int charsetIndex=0; charsetIndex<encoding.length && issReader == null; charsetIndex++)
		{
			// Null names and names of at most one character are skipped.
			if (encoding[charsetIndex] == null || encoding[charsetIndex].length()<=1)
			{
				continue;
			}
			try
			{
				issReader = new BufferedReader(new InputStreamReader(inputStream, encoding[charsetIndex]));
				// Reading one character and resetting makes the decoder run now, so a charset that
				// fails throws inside this try before the lexer sees the reader; mark(1) lets
				// reset return to the first character.
				if (issReader.markSupported())
				{
					issReader.mark(1);
					issReader.read();
					issReader.reset();
				}
				encodingName = encoding[charsetIndex];
				// Only a charset taken from the content type itself counts as found; one from the
				// frame's encoding can still be replaced by a later META tag.
				if (charsetIndex == 0)
				{
					charsetFound = true;
				}
			}
			catch (Exception ex)
			{
				// A failed attempt may have consumed bytes, so the connection is dropped and a new
				// stream requested before the next candidate.
				issReader = null;
				loader.disconnect(); // get loader ready for another try
				inputStream = loader.getInputStream(); // get loader ready for another try
			}
		}
		if (issReader == null) // if charsets are not suported for any reason
		{
			// InputStreamReader without a charset uses the platform default, recorded as an empty
			// encodingName.
			issReader = new BufferedReader(new InputStreamReader(inputStream)); // keeps the default charset
			encodingName = "";
		} 
		// The connection's content length becomes totalSize for progress reports.
		startParsing(issReader, document_type, cacheCell, loader.getConnection().getContentLength(), encodingName);

	}

	
	/** Avoid exceptions at the end of pages. */
	void stopInput()
	{
		// parseNext returns false on its next call, ending run's current parse loop; run then
		// marks the document ready unless stopped is also set.
		hasInput = false;
	}

	/** Avoid exceptions at the end of pages. */
	void terminate()
	{
		// stopped ends both of run's loops, and because it is set run closes the lexer instead of
		// marking the document ready; frameInfo receives -1 for both progress values.
		stopped = true;
		hasInput = false;
		frameInfo.passParsingProgress(-1, -1);
		thread = null;
	}

	/** Consumer: Parse the document, sending data to doc. */
	public void run()
	{
		// Each pass waits for input, parses until the input ends or stopInput or terminate is
		// called, then either finishes the document or closes the lexer, and goes back to waiting.
		while (!stopped)
		{
			// Wait for reader to put content into input buffer
			synchronized(lock)
				{
					// The 100 ms timeout makes the loop re-check hasInput and stopped even when no
					// notify arrives, since other threads write these fields without holding lock.
					while (!hasInput && !stopped)
					{
						try
						{
							lock.wait(100);
						}
						catch (InterruptedException e)
						{
						}
					}
				}
				// Parse the document

				while (parseNext() && !stopped)
				{
					progressCounter++;
					// Reports once every 201 tokens, because the counter is reset only after it
					// exceeds 200.
					if (progressCounter > 200)
					{
						progressCounter = 0;
						frameInfo.passParsingProgress(lexer.getPos(),
							this.totalSize);
					}
					// Yields after every token so other threads get to run while a long page is
					// parsed at priority 4.
					Thread.yield();
				}
				if (!stopped) // if the Lex loop exits by stopping, avoid flush to avoid exception
				{
					// prepare document for user interaction
					doc.setReady(true, true);
					// Passing the position as both current and total reports that parsing is
					// complete.
					frameInfo.passParsingProgress(lexer.getPos(),
						lexer.getPos());
				}
				else
				{
					lexer.close();
				}

			} // stopped loop
	}

	/** Parse next content element and create associated box.
		@return true If there is more input to parse
	*/
	private boolean parseNext()
	{
		// hasInput cleared by stopInput, terminate or end of input stops parsing without touching
		// the lexer.
		if (!hasInput)
			return false;
			// Get next token from lexical analyzer
		int tokenType = lexer.nextToken();
		// A negative token type is end of input; clearing hasInput keeps the next pass from
		// reading further.
		if (tokenType < 0)
		{
			hasInput = false;
			return false;
		}
		String tokenText = lexer.getText();
	// Handle tag or text
		if (tokenType == Lex.TAG_BEGIN) // tag
		{
			// Accumulated with |= so whitespace before a run of tags survives until text arrives;
			// appendText uses it to decide whether the next word follows a space.
			pendingBreak |= lexer.isSpaceToken();
			handleTag(new Tag(tokenText));
		}
		else if (tokenType == Lex.TAG_TEXT) // text
		{
			if (accepting_text)
			{
				appendText(tokenText);
			}
			// Cleared even when the text was dropped because accepting_text is false.
			pendingBreak = false; // not continuous text flow
		}
		return true;
	}

	/** Handle the creation of a tag.
		@param tag The name, text and attributes of the tag just read
	*/
	private void handleTag(Tag tag)
	{
		String tagString = tag.getValue();
		// tagTable keys are uppercase names with a leading slash for end tags; any lookup result
		// that is not an Integer, including null for an absent name, is handled as an unknown tag.
		Object codeObject = tagTable.get(tagString);
		if (!(codeObject instanceof Integer))
		{
	// Unknown tag - append its text to the pending text
			if (pendingText != null)
				pendingText = pendingText + "<" + tag.toString() + ">";
			return;
		}
		int tagCode = ((Integer)codeObject).intValue();
		// First stage: META, TITLE and frameset tags. They run before every later guard, so a
		// frameset or title is recognized even inside script or style content.
		switch(tagCode)
		{
			// Only a META tag with both HTTP-EQUIV and CONTENT, where HTTP-EQUIV is content-type
			// ignoring case, restarts reading with the charset in CONTENT; an IOException from the
			// reload is printed and parsing goes on.
			case TAG_TABLE.META:
				String http_equiv = tag.getAttributeValue("HTTP-EQUIV");
				String document_type = tag.getAttributeValue("CONTENT");
				if (http_equiv == null || document_type == null)
				{
					return;
				}
				if (http_equiv.equalsIgnoreCase("content-type") == false)
				{
					return;
				}
				try
				{
					setEncoding(document_type, true);
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
				return;
			case TAG_TABLE.TITLE:
				// Text up to the closing TITLE tag is collected in pendingText by appendText.
				inTitle = true;
				pendingText = "";
				break;

			case TAG_TABLE.END_TITLE:
				// The collected text becomes the title only when a TITLE tag started it; clearing
				// pendingText lets following text be laid out again.
				if (inTitle && pendingText != null)
				{
					frameInfo.setDocumentTitle(pendingText);
					pendingText = null;
				}
				inTitle = false;
				break;
				//=========================================================//
				// Frametags //
				//=========================================================//
			case TAG_TABLE.FRAMESET:
	// Ignore frameset if document body has been loaded
				if (doc.getLastAddedBox() != null)
					break;
	// Handle frameset begin tag
				inFrameset = true;
				// Text is dropped from here on, and since nothing in this class clears inFrameset
				// after the constructor, every tag past the frame stage is ignored for the rest of
				// the document.
				accepting_text = false;
				String colDef = tag.getAttributeValue("COLS");
				String rowDef = tag.getAttributeValue("ROWS");
				// Without COLS and ROWS the frameset flag stays set but no layout is passed to
				// frameInfo.
				if (colDef == null && rowDef == null)
					break;
					int[] cols;
					int[] colUnits;
					if (colDef != null)
					{
						CoordsList list = new CoordsList(colDef);
						cols = list.getValues();
						colUnits = list.getUnits();
					}
					else
					{
						// A missing dimension becomes a single track with value 100 and unit code
						// 1.
						cols = new int[1];
						colUnits = new int[1];
						cols[0] = 100;
						colUnits[0] = 1;
					}
					int[] rows;
					int[] rowUnits;
					if (rowDef != null)
					{
						CoordsList list = new CoordsList(rowDef);
						rows = list.getValues();
						rowUnits = list.getUnits();
					}
					else
					{
						rows = new int[1];
						rowUnits = new int[1];
						rows[0] = 100;
						rowUnits[0] = 1;
					}
				frameInfo.parseBeginFrameset(cols, colUnits, rows, rowUnits);
				break;
			case TAG_TABLE.END_FRAMESET:
				// Frameset end tags and FRAME tags take effect only after a FRAMESET start tag was
				// accepted.
				if (!inFrameset)
					break;
				frameInfo.parseEndFrameset();
				break;
			case TAG_TABLE.FRAME:
				if (!inFrameset)
					break;
	// Handle frame definition tag
				String src = tag.getAttributeValue("SRC");
				String name = tag.getAttributeValue("NAME");
				int marginWidth = tag.getIntAttribute("MARGINWIDTH");
				int marginHeight = tag.getIntAttribute("MARGINHEIGHT");
				// Scrolling codes: 0 when absent or not recognized, 1 for YES, 2 for NO.
				int scrolling = 0; // default scrolling
				String scrollingString = tag.getAttributeValue("SCROLLING", true);
				if (scrollingString != null)
				{
					if (scrollingString.equals("YES"))
						scrolling = 1;
					else if (scrollingString.equals("NO"))
						scrolling = 2;
				}
				// A FRAME without SRC is ignored.
				if (src != null)
					frameInfo.parseAddFrame(src, name, marginWidth,
						marginHeight, scrolling);
				break;

		} //frames
		// Every later stage applies only to documents that are not framesets.
		if (inFrameset)
			return;
		// SCRIPT and its end tag are handled before the inScript guard so the end tag can close
		// the skipped region; every other tag inside a script returns at the guard.
		switch (tagCode)
		{
			case TAG_TABLE.SCRIPT:
	// Ignore script content until </script> occurs
				inScript = true;
				accepting_text = false;
				break;
			case TAG_TABLE.END_SCRIPT:
	// Stop ignoring following text
				inScript = false;
				accepting_text = true;
				break;
		}
		if (inScript)
			return;
		// Same pattern for STYLE: tags inside are ignored until the STYLE end tag.
		switch (tagCode)
		{
			case TAG_TABLE.STYLE:
	// Ignore style content until </style> occurs
				inStyle = true;
				accepting_text = false;
				break;
			case TAG_TABLE.END_STYLE:
	// Stop ignoring following text
				inStyle = false;
				accepting_text = true;
				break;
		}
		if (inStyle)
			return;
		switch (tagCode)
		{
			// Everything up to the MATH end tag is collected as raw text in pendingText; END_MATH
			// then builds one BoxMath from it in the current font, using the page background as
			// its color.
			case TAG_TABLE.MATH:
	// Collect math content until </math> occurs
				inMath = true;
				pendingText = "";
				// Call Lex to stop interpreting '<' and '>' until </math> occurs
				lexer.setEndTag("/MATH");
				break;
			case TAG_TABLE.END_MATH:
				if (inMath && pendingText != null)
				{
					Box box = new BoxMath(doc, tc.getFont(), pendingText);
					box.setWrap(!bc.noWrap);
					box.setColor(background);
					doc.addBox(box);
				}
				inMath = false;
				pendingText = null;
				// Call Lex to be ready to resume interpreting '<' end '>' .
				lexer.setEndTag(null);
				break;
		}
		if (inMath)
			return;
		
		// Applet stage: APPLET creates and places the box at once, PARAM entries are added while
		// it is open, and END_APPLET gives it a font and initializes it.
		switch (tagCode) //not frames
		{
			case TAG_TABLE.APPLET:
	// Handle applet tag
				String codeBase = tag.getAttributeValue("CODEBASE");
				String code = tag.getAttributeValue("CODE");
				String widthString = tag.getAttributeValue("WIDTH");
				// WIDTH and HEIGHT become 0 when absent or not positive, and negative when given
				// as a percentage. Example: WIDTH=50% gives -50, WIDTH=300 stays 300, WIDTH=0
				// gives 0.
				int width = tag.getIntAttribute("WIDTH");
				if (width > 0 && widthString != null)
				{
					if (widthString.indexOf("%") != -1)
						width = -width; // specify a relative width
				}
				else
					width = 0;
				String heightString = tag.getAttributeValue("HEIGHT");
				int height = tag.getIntAttribute("HEIGHT");
				if (height > 0 && heightString != null)
				{
					if (heightString.indexOf("%") != -1)
						height = -height; // specify a relative height
				}
				else
					height = 0;
				// Without CODE no applet is opened, so its PARAM tags are ignored and its body
				// text is laid out normally.
				if (code != null)
				{
	// Create new applet box
					currentApplet = BoxApplet.obtain(doc, frameInfo, code, codeBase,
						width, height, appletCount);
	// Prepare for insertion of parameters
					appletCount++;
					currentApplet.setWrap(!bc.noWrap);
					doc.addBox(currentApplet);
					// The resolved sizes, including a negative percentage value, are stored as
					// parameters as well.
					currentApplet.putParameter("WIDTH", Integer.toString(width));
					currentApplet.putParameter("HEIGHT", Integer.toString(height));
					currentApplet.setTarget(defaultTarget);
					int hspace = tag.getIntAttribute("HSPACE");
					if (hspace > 0)
						currentApplet.setMarginWidth(hspace);
					int vspace = tag.getIntAttribute("VSPACE");
					if (vspace > 0)
						currentApplet.setMarginHeight(vspace);
					// ALIGN maps LEFT, CENTER and RIGHT to 1, 2 and 3; other values leave the
					// alignment unset.
					String align = tag.getAttributeValue("ALIGN", true);
					if (align != null)
					{
						if (align.equals("LEFT"))
							currentApplet.setAlignment(1);
						else if (align.equals("CENTER"))
							currentApplet.setAlignment(2);
						else if (align.equals("RIGHT"))
							currentApplet.setAlignment(3);
					}
					String archive = tag.getAttributeValue("ARCHIVE");
					if (archive != null)
					{
						// ARCHIVE may list several names separated by commas or whitespace.
						String[] archiveList = splitValues(archive);
						currentApplet.setArchives(archiveList);
					}
					// Text between the APPLET tag and its end tag is not displayed.
					accepting_text = false;
				}
				break;
			case TAG_TABLE.PARAM:
	// Add parameter to applet
				if (currentApplet != null)
				{
					String paramName = tag.getAttributeValue("NAME");
					String paramValue = tag.getAttributeValue("VALUE");
					if (paramName != null && paramValue != null)
					{
						// Entity references in the PARAM name and value are decoded before they
						// are stored.
						paramName = Lex.decodeEntities(paramName);
						paramValue = Lex.decodeEntities(paramValue);
						currentApplet.putParameter(paramName, paramValue);
					}
				}
				break;
			case TAG_TABLE.END_APPLET:
	// Prepare to display file referred to by applet
				if (currentApplet != null)
				{
					// Font tags inside the applet body stop at the guard below, so this is the
					// font that was in effect at the APPLET tag.
					currentApplet.setFont(tc.getFont());
					currentApplet.init();
					currentApplet = null;
					accepting_text = true;
				}
				break;
		}
		//not applets
		if (currentApplet != null)
			return;
		// Form stage: fields are created only while a FORM is open, and SELECT and TEXTAREA gather
		// their text through pendingText.
		switch (tagCode)
		{
			case TAG_TABLE.FORM:
	// Prepare to gather fields belonging to a form
				String action = tag.getAttributeValue("ACTION");
				String method = tag.getAttributeValue("METHOD");
				String formTarget = tag.getAttributeValue("TARGET");
				if (formTarget == null)
					formTarget = defaultTarget;
				// A form without ACTION submits to the document's own URL when it is known;
				// otherwise action stays null.
				if (action == null)
				{
					URL documentURL = doc.getDocumentBase();
					if (documentURL != null)
						action = documentURL.toString();
				}
				currentForm = new FormInfo(frameInfo, action, method, formTarget);
				break;
			case TAG_TABLE.INPUT:
	// Determine which input field to display
				if (currentForm != null)
				{
					String type = tag.getAttributeValue("TYPE", true);
					// A missing TYPE means a text field, and types matched by none of the branches
					// below also get BoxInputText.
					if (type == null)
						type = "TEXT";
					String inputName = tag.getAttributeValue("NAME");
					String inputValue = tag.getAttributeValue("VALUE");
					int size = tag.getIntAttribute("SIZE");
					int maxLength = tag.getIntAttribute("MAXLENGTH");
					boolean checked = tag.hasAttribute("CHECKED");
					// Entities in NAME and VALUE are decoded before the field is built.
					inputName = Lex.decodeEntities(inputName);
					inputValue = Lex.decodeEntities(inputValue);
					Box box = null;
					if (type.equals("PASSWORD"))
						box = new BoxInputPassword(doc, currentForm, inputName,
							inputValue, size, maxLength);
					else if (type.equals("SUBMIT") || type.equals("BUTTON"))
					{
						// Submit and button fields without VALUE get the label Submit Query; reset
						// fields likewise get Reset.
						if (inputValue == null)
							inputValue = "Submit Query";
						box = new BoxInputSubmit(doc, currentForm, inputName,
							inputValue);
					}
					else if (type.equals("IMAGE"))
					{
						String imageSrc = tag.getAttributeValue("SRC");
						// An IMAGE input without SRC creates nothing.
						if (imageSrc != null)
						{
							int imageWidth = tag.getIntAttribute("WIDTH");
							int imageHeight = tag.getIntAttribute("HEIGHT");
							box = new BoxInputImage(doc, currentForm, inputName,
								inputValue, imageSrc, imageWidth, imageHeight);
						}
					}
					else if (type.equals("RESET"))
					{
						if (inputValue == null)
							inputValue = "Reset";
						box = new BoxInputReset(doc, currentForm, inputName,
							inputValue);
					}
					else if (type.equals("CHECKBOX"))
						box = new BoxInputCheckbox(doc, currentForm, inputName,
							inputValue, checked);
					else if (type.equals("RADIO"))
						box = new BoxInputRadio(doc, currentForm, inputName,
							inputValue, checked);
					else if (type.equals("HIDDEN"))
					{
						// Hidden fields join the form for submission but add no box.
						FormInputHidden hidden = new FormInputHidden(currentForm,
							inputName, inputValue);
						currentForm.addEntry(hidden);
					}
					else
						box = new BoxInputText(doc, currentForm, inputName,
							inputValue, size, maxLength);
							
					// Each visible field is both laid out and registered with the form; the cast
					// requires every box class built above to implement FormEntry.
					if (box != null)
					{
						box.setWrap(!bc.noWrap);
						doc.addBox(box);
						currentForm.addEntry((FormEntry)box);
					}
				}
				break;
			case TAG_TABLE.SELECT:
				// The select box joins the form now but is added to the document only at the
				// SELECT end tag, once all options are known; text before the first OPTION is
				// dropped.
				if (currentForm != null)
				{
					String selectName = tag.getAttributeValue("NAME");
					int selectSize = tag.getIntAttribute("SIZE");
					boolean multiple = tag.hasAttribute("MULTIPLE");
	// Create new select box
					selectName = Lex.decodeEntities(selectName);
					currentSelect = new BoxSelect(doc, currentForm, selectName,
						selectSize, multiple);
					currentSelect.setWrap(!bc.noWrap);
					currentForm.addEntry(currentSelect);
	// Stop accepting text until selection list ends
					accepting_text = false;
				}
				break;
			// Each OPTION passes the text gathered since the previous OPTION to addOption, then
			// records VALUE and SELECTED for the option whose text follows. Example: SELECT,
			// OPTION VALUE=a, One, OPTION, Two, end tag calls addOption with an empty string, then
			// One, then Two at the end tag.
			case TAG_TABLE.OPTION:
				if (currentSelect != null)
				{
	// Create new option box
					if (!accepting_text)
					{
						accepting_text = true;
						pendingText = "";
					}
					currentSelect.addOption(pendingText);
					String value = Lex.decodeEntities(tag.getAttributeValue("VALUE"));
					currentSelect.setPendingOption(value, tag.hasAttribute("SELECTED"));
					pendingText = "";
				}
				break;
			case TAG_TABLE.END_SELECT:
				// Adds the text after the last OPTION, builds the component and places the box;
				// outside a form the end tag has no effect.
				if (currentForm != null)
				{
					if (currentSelect != null)
					{
						currentSelect.addOption(pendingText);
						currentSelect.attachComponent();
						doc.addBox(currentSelect);
					}
					currentSelect = null;
					pendingText = null;
					accepting_text = true;
				}
				break;
			case TAG_TABLE.TEXTAREA:
				// The box is placed at once; its contents are collected in pendingText and set at
				// the TEXTAREA end tag.
				if (currentForm != null)
				{
					String areaName = tag.getAttributeValue("NAME");
					int rows = tag.getIntAttribute("ROWS");
					int cols = tag.getIntAttribute("COLS");
					currentTextArea = new BoxTextArea(doc, currentForm,
						areaName, rows, cols);
					currentTextArea.setWrap(!bc.noWrap);
					doc.addBox(currentTextArea);
					currentForm.addEntry(currentTextArea);
					pendingText = "";
					accepting_text = true;
				}
				break;
			case TAG_TABLE.END_TEXTAREA:
				if (currentForm != null)
				{
					if (currentTextArea != null && pendingText != null)
						currentTextArea.setText(pendingText);
					currentTextArea = null;
					pendingText = null;
				}
				break;
			// Closing a form abandons any open select list or text area and restores normal text
			// handling.
			case TAG_TABLE.END_FORM:
				currentForm = null;
				currentSelect = null;
				currentTextArea = null;
				pendingText = null;
				accepting_text = true;
				break;
		}
		// While a select list or text area is open, known layout and style tags are ignored; text
		// still reaches pendingText.
		if (currentSelect != null || currentTextArea != null)
			return;
		// Final stage: layout and styling tags for ordinary content.
		switch (tagCode) // not input
		{
			case TAG_TABLE.BASE:
			{
	// Handle base tag
				String base = tag.getAttributeValue("HREF");
				if (base != null)
				{
					try
					{
						// A base that is not a valid URL is ignored, and the previous base stays
						// in use.
						frameInfo.setDocumentBaseString(base);
					}
					catch (MalformedURLException e)
					{
	// Can't use baseName
					}
				}
				String target = tag.getAttributeValue("TARGET");
				// TARGET becomes the default target for later links, forms, map areas and applets.
				if (target != null)
					defaultTarget = target;
				break;
			}
			case TAG_TABLE.BR:
			{
	// Handle line break tag
				int clear = 0;
				String clearString = tag.getAttributeValue("CLEAR", true);
				if (clearString != null)
				{
					if (clearString.equals("ALL") || clearString.equals("BOTH"))
						clear = 8; // clear both
					else if (clearString.equals("LEFT"))
						clear = 6; // clear left
					else if (clearString.equals("RIGHT"))
						clear = 7; // clear right
				}
				addLineBreak(1, clear);
				break;
			}
			// DD indents one level past listDepth without changing it, and DT returns to
			// listDepth, so DT and DD pairs step in and out.
			case TAG_TABLE.DD:
				changeListLevel(this.bc.listDepth + 1);
				break;
			case TAG_TABLE.DT:
				changeListLevel(this.bc.listDepth);
				break;
			case TAG_TABLE.HR:
			{
	// Handle horizontal rule tag
				int hWidth = 0;
				boolean noshade = false;
				int hAlignment = bc.headingAlign;
				String hAlign = tag.getAttributeValue("ALIGN", true);
				if (hAlign != null)
				{
					if (hAlign.equals("CENTER"))
						hAlignment = 2;
					else if (hAlign.equals("RIGHT"))
						hAlignment = 3;
					else
						hAlignment = 1;
				}
				else
					hAlignment = bc.blockAlign;
				// A percentage WIDTH is stored negated, so WIDTH=50% gives -50 while a pixel width
				// stays positive; an absent WIDTH leaves 0.
				String hWidthString = tag.getAttributeValue("WIDTH");
				if (hWidthString != null)
				{
					hWidth = tag.getIntAttribute("WIDTH");
					if (hWidthString.indexOf("%") != -1)
						hWidth = -hWidth;
				}
				int hSize = tag.getIntAttribute("SIZE");
				// A SIZE that is missing or not positive falls back to 3.
				if (hSize <= 0)
					hSize = 3;
				if (tag.hasAttribute("NOSHADE"))
					noshade = true;
				Box hrule = new BoxHorRule(doc, hWidth, hSize, noshade, tc.getFont());
				hrule.setColor(background);
				hrule.setAlignment(hAlignment);
				doc.addBox(hrule);
				// The rule is followed by a line break aligned with the current block.
				addLineBreak(1, bc.blockAlign);
				break;
			}
			case TAG_TABLE.IMG:
			{
	// Handle immediate image load tag
				String imageURLString = tag.getAttributeValue("SRC");
				if (imageURLString != null)
				{
					int imageWidth = tag.getIntAttribute("WIDTH");
					int imageHeight = tag.getIntAttribute("HEIGHT");
					BoxImage box = new BoxImage(doc, imageURLString, imageWidth, imageHeight);
					box.setWrap(!bc.noWrap);
					box.setColor(background);
					// An image with USEMAP takes its links from the image map, so it skips the
					// enclosing anchor's link and the ISMAP flag.
					String useMap = tag.getAttributeValue("USEMAP");
					if (useMap != null)
					{
	// Use client-side image map to load linked image
						box.setUseMap(useMap);
					}
					else
					{
	// Check for link from current anchor
						if (bc.link != null)
						{
							// Inside a link the image gets the link and its target and is colored
							// with linkColor instead of the background.
							box.setLink(bc.link, bc.linkTargetFrame);
							box.setColor(linkColor);
						}
	// Check for server-side image map flag
						box.setIsMap(tag.hasAttribute("ISMAP"));
					}
	// Handle pending anchor
					if (!anchors.isEmpty())
						box.setAnchor((String)anchors.dequeue());
					String alignString = tag.getAttributeValue("ALIGN", true);
					if (alignString != null)
					{
						if (alignString.equals("LEFT"))
							box.setAlignment(4); // float left
						else if (alignString.equals("RIGHT"))
							box.setAlignment(5); // float right
						else if (alignString.equals("TOP")
							|| alignString.equals("TEXTTOP"))
							box.setVerticalAlign(2);
						else if (alignString.equals("MIDDLE")
								|| alignString.equals("ABSMIDDLE"))
							box.setVerticalAlign(1);
					}
					// Positive HSPACE and VSPACE become offsets; zero or negative values are
					// ignored.
					int iHSpace = tag.getIntAttribute("HSPACE");
					if (iHSpace > 0)
						box.setOffsetX(iHSpace);
					int iVSpace = tag.getIntAttribute("VSPACE");
					if (iVSpace > 0)
						box.setOffsetY(iVSpace);
						
					doc.addBox(box);
				}
				break;
			}
			case TAG_TABLE.A:
	// Handle anchor begin tag
	// This is not properly nested - don't use coupled stack
				if (bc.link != null && !fontStack.empty())
					tc = (TextControl)fontStack.pop();
				// Pushed for every A tag, with or without HREF, so the pop at the end tag returns
				// to this font.
				fontStack.push(tc);
				if (tag.hasAttribute("HREF"))
				{
					bc.link = tag.getAttributeValue("HREF");
					bc.linkTargetFrame = tag.getAttributeValue("TARGET");
					if (bc.linkTargetFrame == null)
						bc.linkTargetFrame = defaultTarget;
					// A link keeps the font code and strike state but takes linkColor and the
					// page's underline setting.
					tc = new TextControl(tc.getFont(), linkColor,
						linkUnderline, tc.isStrike());
				}
				if (tag.hasAttribute("NAME"))
					anchors.enqueue(tag.getAttributeValue("NAME"));
				break;
			case TAG_TABLE.END_A:
	// Clear current link
	// This is not properly nested - don't use coupled stack
				bc.link = null;
				bc.linkTargetFrame = null;
				if (!fontStack.empty())
					tc = (TextControl)fontStack.pop();
				break;

			case TAG_TABLE.ADDRESS:
			case TAG_TABLE.CITE:
			case TAG_TABLE.EM:
			case TAG_TABLE.I:
			case TAG_TABLE.VAR:
			{
	// Handle italic font
				fontStack.push(tc);
				int fontCode = tc.getFont();
				// Italic sets style bit 2 and keeps the typewriter flag and size. Example: code 9
				// (bold, size 2) becomes (0 * 4 + (2 | 1)) * 7 + 2 = 23.
				tc = new TextControl(tc, (fontCode / 28 % 2 * 4 + (2 | fontCode / 7 % 4)) * 7
					+ fontCode % 7);
				break;
			}
			case TAG_TABLE.END_ADDRESS:
			case TAG_TABLE.END_CITE:
			case TAG_TABLE.END_EM:
			case TAG_TABLE.END_I:
			case TAG_TABLE.END_VAR:
				// End tags pop whatever is on top of fontStack, so a misnested end tag restores
				// the font saved by the latest style tag.
				if (!fontStack.empty())
					tc = (TextControl)fontStack.pop();
				break;
			case TAG_TABLE.AREA:
	// Handle client-side image map area
				if (imageMap != null)
				{
					String shape = tag.getAttributeValue("SHAPE");
					if (shape == null)
						shape = "RECT";
					String hRef = tag.getAttributeValue("HREF");
					String target = tag.getAttributeValue("TARGET");
					if (target == null)
						target = defaultTarget;
					String coords = tag.getAttributeValue("COORDS");
					if (coords != null)
					{
						if (shape.equalsIgnoreCase("RECT")
								|| shape.equalsIgnoreCase("DEFAULT"))
						{
							CoordsList list = new CoordsList(coords);
							// A rectangle needs at least four coordinates and a circle three;
							// extra values are ignored, and each used coordinate is negated when
							// getFlag reports 1 for it.
							if (list.size() >= 4)
							{
								int x1 = list.getValue(0);
								if (list.getFlag(0) == 1)
									x1 = -x1;
								int y1 = list.getValue(1);
								if (list.getFlag(1) == 1)
									y1 = -y1;
								int x2 = list.getValue(2);
								if (list.getFlag(2) == 1)
									x2 = -x2;
								int y2 = list.getValue(3);
								if (list.getFlag(3) == 1)
									y2 = -y2;
								imageMap.addRect(x1, y1, x2, y2, hRef, target);
							}
						}
						else if (shape.equalsIgnoreCase("CIRCLE"))
						{
							CoordsList list = new CoordsList(coords);
							if (list.size() >= 3)
							{
								int cx = list.getValue(0);
								if (list.getFlag(0) == 1)
									cx = -cx;
								int cy = list.getValue(1);
								if (list.getFlag(1) == 1)
									cy = -cy;
								int radius = list.getValue(2);
								if (list.getFlag(2) == 1)
									radius = -radius;
								imageMap.addCircle(cx, cy, radius, hRef, target);
							}
						}
						else if (shape.equalsIgnoreCase("POLY"))
						{
							CoordsList list = new CoordsList(coords);
							imageMap.startPoly(hRef, target);
							// Coordinates are taken as x,y pairs, so with an odd count the last
							// value is dropped: five values give two vertices. Polygon values are
							// used without the flag check.
							for (int c = 0; c < list.size() - 1; c += 2)
								imageMap.addVertex(list.getValue(c), list.getValue(c + 1));
							imageMap.endPoly();
						}
					}
				}
				break;
			case TAG_TABLE.MAP:
			{
	// Prepare list of areas used by current client-side image map
				String mapName = tag.getAttributeValue("NAME");
				// A MAP without NAME leaves imageMap as it was.
				if (mapName != null)
					imageMap = doc.createImageMap(mapName);
				break;
			}
			case TAG_TABLE.END_MAP:
	// Stop adding areas to previous image map
				imageMap = null;
				break;
			case TAG_TABLE.B:
			case TAG_TABLE.STRONG:
			{
	// Handle bold font
				fontStack.push(tc);
				int fontCode = tc.getFont();
				// Bold sets style bit 1. Example: default code 2 becomes (0 * 4 + (1 | 0)) * 7 + 2
				// = 9.
				tc = new TextControl(tc, (fontCode / 28 % 2 * 4 + (1 | fontCode / 7 % 4)) * 7
					+ fontCode % 7);
				break;
			}
			case TAG_TABLE.END_B:
			case TAG_TABLE.END_STRONG:
				if (!fontStack.empty())
					tc = (TextControl)fontStack.pop();
				break;
			case TAG_TABLE.BIG:
			case TAG_TABLE.SMALL:
			{
				// The size moves one step within 0..6 while typewriter flag and style are kept.
				// Example: SMALL at code 9 gives size 1, so (0 * 4 + 1) * 7 + 1 = 8.
				int size = tc.getFont() % 7;
				if (tagString.equals("SMALL") && size > 0)
					size--;
				else if (tagString.equals("BIG") && size < 6)
					size++;
				fontStack.push(tc);
				int fontCode = tc.getFont();
				tc = new TextControl(tc, size >= 0 && size < 7
					? (fontCode / 28 % 2 * 4 + fontCode / 7 % 4) * 7 + size : fontCode);
				break;
			}
			case TAG_TABLE.END_BIG:
			case TAG_TABLE.END_SMALL:
				if (!fontStack.empty())
					tc = (TextControl)fontStack.pop();
				break;
			case TAG_TABLE.BLOCKQUOTE:
	// Handle block quote begin tag
				addLineBreak(2, 0);
				// A blockquote indents like a list level; its end tag keeps listDepth from going
				// below 0.
				bc.listDepth++;
				changeListLevel(bc.listDepth);
				break;
			case TAG_TABLE.END_BLOCKQUOTE:
	// Handle block quote end tag
				addLineBreak(2, 0);
				bc.listDepth--;
				if (bc.listDepth < 0)
					bc.listDepth = 0;
				changeListLevel(bc.listDepth);
				break;
			case TAG_TABLE.BODY:
			{
	// Handle body tag
				Color bgcolor = tag.getColorAttribute("BGCOLOR");
				if (bgcolor != null)
				{
					doc.setBackground(bgcolor);
					background = bgcolor;
				}
				Color link = tag.getColorAttribute("LINK");
				if (link != null)
					linkColor = link;
				Color text = tag.getColorAttribute("TEXT");
				if (text != null)
				{
					textColor = text;
					// TEXT replaces the current attributes with the new color but keeps font,
					// underline and strike; fonts already saved on fontStack keep their color.
					tc = new TextControl(tc.getFont(), textColor, tc
						.isUnderline(), tc.isStrike());
				}
				String backgroundSrc = tag.getAttributeValue("BACKGROUND");
				if (backgroundSrc != null)
				{
					doc.loadBackground(backgroundSrc);
				}
				break;
			}
			case TAG_TABLE.CODE:
			case TAG_TABLE.KBD:
			case TAG_TABLE.SAMP:
			case TAG_TABLE.TT:
			{
	// Handle typewriter font
				fontStack.push(tc);
				int fontCode = tc.getFont();
				// Typewriter adds 4 to the group while keeping style and size: code 9 becomes (4 +
				// 1) * 7 + 2 = 37.
				tc = new TextControl(tc, (4 + fontCode / 7 % 4) * 7 + fontCode % 7);
				break;
			}
			case TAG_TABLE.END_CODE:
			case TAG_TABLE.END_KBD:
			case TAG_TABLE.END_SAMP:
			case TAG_TABLE.END_TT:
				if (!fontStack.empty())
					tc = (TextControl)fontStack.pop();
				break;
			case TAG_TABLE.CENTER:
	// Handle center tag, whic is like <div align=center>
				bc.blockAlign = 2;
				addLineBreak(1, bc.blockAlign);
				break;
			case TAG_TABLE.END_CENTER:
				bc.blockAlign = 1;
				addLineBreak(1, bc.blockAlign);
				break;
			case TAG_TABLE.DIR:
			case TAG_TABLE.MENU:
			case TAG_TABLE.OL:
			case TAG_TABLE.UL:
			{
	// Handle list begin tag
				if (lists[bc.listIndex].getType() < 0)
					addLineBreak(2, 0);
				else
					addLineBreak(1, 0);
				// listDepth counts open lists without a limit, while changeListLevel clamps
				// listIndex to the array, so the entry set up below is the one at the clamped
				// level.
				bc.listDepth++;
				changeListLevel(bc.listDepth);
				int subtype;
				if (tagCode == TAG_TABLE.OL)
				{
					lists[bc.listIndex].setType(ListInfo.ORDERED); // ordered
					subtype = ListInfo.OL_NUM; // arabic numbers
					String typeString = tag.getAttributeValue("TYPE");
					if (typeString != null)
					{
						if (typeString.equals("A"))
							subtype = ListInfo.OL_A;
						else if (typeString.equals("a"))
							subtype = ListInfo.OL_a;
						else if (typeString.equals("I"))
							subtype = ListInfo.OL_I;
						else if (typeString.equals("i"))
							subtype = ListInfo.OL_i;
					}
					// START sets the first number only when it is positive.
					int start = tag.getIntAttribute("START");
					if (start > 0)
						lists[bc.listIndex].setCount(start);
				}
				else
				{
					lists[bc.listIndex].setType(ListInfo.UNORDERED); // unordered
					String typeString = tag.getAttributeValue("TYPE", true);
					// Without TYPE an unordered list's subtype is its level minus one, so a list
					// at level 1 gets 0, at level 2 gets 1, and so on.
					subtype = bc.listIndex - 1;
					if (typeString != null)
					{
						if (typeString.equals("DISC"))
							subtype = ListInfo.UL_DISC;
						else if (typeString.equals("CIRCLE"))
							subtype = ListInfo.UL_CIRCLE;
						else if (typeString.equals("SQUARE"))
							subtype = ListInfo.UL_SQUARE;
					}
				}
				lists[bc.listIndex].setSubType(subtype);
				break;
			}
			case TAG_TABLE.END_DIR:
			case TAG_TABLE.END_MENU:
			case TAG_TABLE.END_OL:
			case TAG_TABLE.END_UL:
				bc.listDepth--;
				if (bc.listDepth < 0)
					bc.listDepth = 0;
				// listDepth is not clamped to the array size, so Math.min keeps the index in range
				// for very deep nesting.
				if (lists[Math.min(bc.listDepth, lists.length - 1)].getType() < 0)
					addLineBreak(2, 0);
				else
					addLineBreak(1, 0);
				changeListLevel(bc.listDepth);
				break;
			case TAG_TABLE.DIV:
			{
	// Handle block divider tag
				String divAlign = tag.getAttributeValue("ALIGN", true);
				// ALIGN maps CENTER to 2, RIGHT to 3 and any other value to 1; a DIV without ALIGN
				// keeps the current block alignment.
				if (divAlign != null)
				{
					if (divAlign.equals("CENTER"))
						bc.blockAlign = 2;
					else if (divAlign.equals("RIGHT"))
						bc.blockAlign = 3;
					else
						bc.blockAlign = 1;
				}
				addLineBreak(1, bc.blockAlign);
				break;
			}
			case TAG_TABLE.END_DIV:
	// This may be unnecessary - it should use a stack
				bc.blockAlign = 1;
				addLineBreak(1, bc.blockAlign);
				break;
			case TAG_TABLE.DL:
				addLineBreak(2, 0);
				break;
			case TAG_TABLE.END_DL:
				addLineBreak(2, 0);
				// Ending a definition list applies listDepth again, undoing the extra indent a DD
				// added.
				changeListLevel(bc.listDepth);
				break;
			case TAG_TABLE.FONT:
			{
	// Handle font tag
				Color fontcolor = tag.getColorAttribute("COLOR");
				int fontCode = tc.getFont();
				String fontSize = tag.getAttributeValue("SIZE", true);
				if (fontSize != null)
				{
					// Relative sizes add or subtract the single digit after the sign, absolute
					// sizes 1..7 map to 0..6, and the result is clamped to 0..6. Example at size
					// 2: SIZE=+2 gives 4, SIZE=-5 gives 0, SIZE=7 gives 6; only one digit is read,
					// so +10 counts as +1.
					int fontSizeValue = fontCode % 7; // current size digit
					char c = fontSize.charAt(0);
					if (c == '+' && fontSize.length() > 1)
					{
						int step = fontSize.charAt(1) - '0';
						fontSizeValue += step;
					}
					else if (c == '-' && fontSize.length() > 1)
					{
						int step = fontSize.charAt(1) - '0';
						fontSizeValue -= step;
					}
					else if (c >= '1' && c <= '7')
					{
						fontSizeValue = c - '1';
					}
					if (fontSizeValue > 6)
						fontSizeValue = 6;
					if (fontSizeValue < 0)
						fontSizeValue = 0;
					if (fontSizeValue >= 0 && fontSizeValue < 7)
						fontCode = (fontCode / 28 % 2 * 4 + fontCode / 7 % 4)
							* 7 + fontSizeValue;
				}
				// tc is pushed before either branch so the FONT end tag restores it; COLOR builds
				// a TextControl with that color, otherwise only the font code changes.
				fontStack.push(tc);
				if (fontcolor != null)
					tc = new TextControl(fontCode, fontcolor, tc.isUnderline(),
						tc.isStrike());
				else
					tc = new TextControl(tc, fontCode);
				break;
			}
			case TAG_TABLE.END_FONT:
	// This is not properly nested - don't use coupled stack
				if (!fontStack.empty())
					tc = (TextControl)fontStack.pop();
				break;
			case TAG_TABLE.H1:
			case TAG_TABLE.H2:
			case TAG_TABLE.H3:
			case TAG_TABLE.H4:
			case TAG_TABLE.H5:
			case TAG_TABLE.H6:
			{
	// Handle heading tag
				char hc = tagString.charAt(1); // '1'-'6'
				int resultFont = tc.getFont();
				int h = hc - '1'; // 0-5
				h = 6 - h; // bigger font is smaller heading number
				if (h >= 0 && h < 7)
				{ // change to resolution-specific size
					int resultCode = resultFont / 28 % 2 * 4 + resultFont / 7
						% 4;
					resultFont = resultCode * 7 + h;
				}
				// bold
				resultFont = (resultFont / 28 % 2 * 4 + (1 | resultFont / 7 % 4)) * 7
					+ resultFont % 7;
	// A font stack is used instead of coupled pushes and pops to
	// handle <STRONG>, <B>, NESTED tags with /A, /TITLE, etc.
				fontStack.push(tc);
				tc = new TextControl(tc, resultFont);
	// Do a line feed before heading
				String headingAlign = tag.getAttributeValue("ALIGN", true);
				// ALIGN sets headingAlign for this heading; without it the current headingAlign is
				// kept, and the heading end tag resets it to blockAlign.
				if (headingAlign != null)
				{
					if (headingAlign.equals("CENTER"))
						bc.headingAlign = 2;
					else if (headingAlign.equals("RIGHT"))
						bc.headingAlign = 3;
					else
						bc.headingAlign = 1;
				}
				addLineBreak(2, bc.headingAlign);
				break;
			}
			case TAG_TABLE.END_H1:
			case TAG_TABLE.END_H2:
			case TAG_TABLE.END_H3:
			case TAG_TABLE.END_H4:
			case TAG_TABLE.END_H5:
			case TAG_TABLE.END_H6:
	// Handle end heading
				if (!fontStack.empty())
					tc = (TextControl)fontStack.pop();
			// return to block default alignment
				bc.headingAlign = bc.blockAlign;
				addLineBreak(2, bc.headingAlign);
				break;
			case TAG_TABLE.LI:
			{
	// Handle list item tag
				int li_type = lists[bc.listIndex].getType();
				// TYPE on an item changes the marker subtype of the current list for this and
				// later items; ordered lists also accept 1, and a positive VALUE sets the count.
				if (li_type == ListInfo.UNORDERED) // unordered
				{
					String typeString = tag.getAttributeValue("TYPE", true);
					if (typeString != null)
					{
						int newSubType = -1;
						if (typeString.equals("DISC"))
							newSubType = ListInfo.UL_DISC;
						else if (typeString.equals("CIRCLE"))
							newSubType = ListInfo.UL_CIRCLE;
						else if (typeString.equals("SQUARE"))
							newSubType = ListInfo.UL_SQUARE;
						if (newSubType >= 0)
							lists[bc.listIndex].setSubType(newSubType);
	
					}
				}
				else if (li_type == ListInfo.ORDERED) // ordered
				{
					String typeString = tag.getAttributeValue("TYPE",true);
					if (typeString != null)
					{
						int newSubType = -1;
						if (typeString.equals("A"))
							newSubType = ListInfo.OL_A;
						else if (typeString.equals("a"))
							newSubType = ListInfo.OL_a;
						else if (typeString.equals("I"))
							newSubType = ListInfo.OL_I;
						else if (typeString.equals("i"))
							newSubType = ListInfo.OL_i;
						else if (typeString.equals("1"))
							newSubType = ListInfo.OL_NUM;
	
						if (newSubType >= 0)
							lists[bc.listIndex].setSubType(newSubType);
					}
					int newCount = tag.getIntAttribute("VALUE");
					if (newCount > 0)
						lists[bc.listIndex].setCount(newCount);
				}
				// The item box comes from the current level's ListInfo in the current font and
				// text color; at level 0, an LI outside any list, its alignment is set to 0.
				Box box = lists[bc.listIndex].newBoxListItem(doc, tc.getFont());
				if (bc.listIndex <= 0)
					box.setAlignment(0);
				box.setColor(tc.getColor());
				doc.addBox(box);
				break;
			}
			case TAG_TABLE.P:
			{
				// ALIGN maps CENTER to 2, RIGHT to 3 and others to 1; a P without ALIGN takes
				// blockAlign, and the P end tag resets headingAlign to 1 and aligns its break with
				// blockAlign.
				String pAlign = tag.getAttributeValue("ALIGN", true);
				if (pAlign != null)
				{
					if (pAlign.equals("CENTER"))
						bc.headingAlign = 2;
					else if (pAlign.equals("RIGHT"))
						bc.headingAlign = 3;
					else
						bc.headingAlign = 1;
				}
				else
					bc.headingAlign = bc.blockAlign;
				addLineBreak(2, bc.headingAlign);
				break;
			}
			case TAG_TABLE.END_P:
				bc.headingAlign = 1;
				addLineBreak(2, bc.blockAlign);
				break;
			case TAG_TABLE.PRE:
			{
				addLineBreak(2, 0);
				// Wrapping is off and the lexer keeps whitespace until the PRE end tag, where
				// appendText turns each newline token into a line break; the typewriter font is
				// pushed as for TT.
				bc.noWrap = true;
				lexer.setPreformatted(true);
				fontStack.push(tc);
				int fontCode = tc.getFont();
				tc = new TextControl(tc, (4 + fontCode/7 % 4) * 7 + fontCode % 7);
				break;
			}
			case TAG_TABLE.END_PRE:
				lexer.setPreformatted(false);
				if (!fontStack.empty())
					tc = (TextControl)fontStack.pop();
				bc.noWrap = false;
				addLineBreak(2, 0);
				break;
			case TAG_TABLE.S:
			case TAG_TABLE.STRIKE:
				fontStack.push(tc);
				// Strike-through is a TextControl flag that appendText maps to setOverline on each
				// word.
				tc = new TextControl(tc.getFont(), tc.getColor(),
									tc.isUnderline(), true);
				break;
			case TAG_TABLE.END_S:
			case TAG_TABLE.END_STRIKE:
				if (!fontStack.empty())
					tc = (TextControl)fontStack.pop();
				break;
			case TAG_TABLE.SUB:
			case TAG_TABLE.SUP:
			{
	// Handle subscript or superscript tag
				int oldFont = tc.getFont();
				// Both shrink the size by one, not below 0; SUP raises scriptLevel and SUB lowers
				// it, and appendText passes scriptLevel to each word as its offset. Example: SUP
				// at code 2 gives code 1 and scriptLevel 1.
				int size = oldFont % 7 - 1;
				if (size < 0)
					size = 0;
				fontStack.push(tc);
				int fontCode = tc.getFont();
				tc = new TextControl(tc, size >= 0 && size < 7
					? (fontCode / 28 % 2 * 4 + fontCode / 7 % 4) * 7 + size : fontCode);
				if (tagString.equals("SUP"))
					bc.scriptLevel++;
				else
					bc.scriptLevel--;
				break;
			}
			case TAG_TABLE.END_SUB:
			case TAG_TABLE.END_SUP:
	// This is not properly nested - don't use coupled stack
				if (!fontStack.empty())
					tc = (TextControl)fontStack.pop();
				// Each end tag undoes the change of its own kind even when misnested: the SUP end
				// tag lowers the level, the SUB end tag raises it.
				if (tagString.equals("/SUP"))
					bc.scriptLevel--;
				else
					bc.scriptLevel++;
				break;
			case TAG_TABLE.TABLE:
			{
	// Handle table begin tag
				addLineBreak(0, 0);
				blockStack.push(bc);
				bc = new BlockControl();
				fontStack.push(tc);
				tc = new TextControl(defaultFont, textColor, false, false);
				int borderSize = tag.getIntAttribute("BORDER");
				// A negative BORDER value becomes 1 when the attribute is present at all and 0
				// when it is absent.
				if (borderSize < 0)
				{
					if (tag.hasAttribute("BORDER"))
						borderSize = 1;
					else
						borderSize = 0;
				}
				int tableWidth = 0;
				String tableWidthString = tag.getAttributeValue("WIDTH");
				if (tableWidthString != null)
				{
					// A percentage width is stored negated, WIDTH=80% giving -80, and a width that
					// is not positive becomes 0.
					tableWidth = tag.getIntAttribute("WIDTH");
					if (tableWidth > 0)
					{
						if (tableWidthString.indexOf("%") != -1)
							tableWidth = -tableWidth;
					}
					else
						tableWidth = 0;
				}
				Color tableBackground = tag.getColorAttribute("BGCOLOR");
				BoxTable tbl = new BoxTable(doc, tableWidth, borderSize,
					tableBackground);
				tbl.setColor(background);
				int cellSpacing = tag.getIntAttribute("CELLSPACING");
				// Only non-negative CELLSPACING and CELLPADDING values are applied.
				if (cellSpacing >= 0)
					tbl.setCellSpacing(cellSpacing);
				int cellPadding = tag.getIntAttribute("CELLPADDING");
				if (cellPadding >= 0)
					tbl.setCellPadding(cellPadding);
				String tableAlignString = tag.getAttributeValue("ALIGN", true);
				if (tableAlignString != null)
				{
					if (tableAlignString.equals("LEFT"))
						tbl.setAlignment(4); // float left
					else if (tableAlignString.equals("RIGHT"))
						tbl.setAlignment(5); // float right
				}
				// From here TR, TD, TH and CAPTION reach this table through doc.getCurrentTable().
				doc.setTable(tbl);
				break;
			}
			case TAG_TABLE.END_TABLE:
			{
				// bc and tc are restored first, the table is finalized, and only after
				// doc.setTable(null) is it added as one box, so addBox runs with no current table
				// set and the following break uses the outer state.
				if (!blockStack.empty())
					bc = (BlockControl)blockStack.pop();
				if (!fontStack.empty())
					tc = (TextControl)fontStack.pop();
				BoxTable currentBoxTable = doc.getCurrentTable();
				if (currentBoxTable != null)
				{
					currentBoxTable.initArrays();
				}
				doc.setTable(null);
				if (currentBoxTable != null)
				{
					doc.addBox(currentBoxTable);
					addLineBreak(0, 0);
				}
				break;
			}
			case TAG_TABLE.TR:
	// Handle row begin tag
				if (doc.getCurrentTable() != null)
				{
					BoxTable currentTable = doc.getCurrentTable();
					currentTable.nextRow();
					// BGCOLOR becomes the row's cell color; ALIGN maps LEFT, CENTER and RIGHT to
					// 1, 2 and 3, and VALIGN maps TOP, MIDDLE and BOTTOM to 0, 2 and 1.
					Color rowBackground = tag.getColorAttribute("BGCOLOR");
					if (rowBackground != null)
						currentTable.setCellColor(rowBackground);
					String rowAlign = tag.getAttributeValue("ALIGN", true);
					if (rowAlign != null)
					{
	 					if (rowAlign.equals("LEFT"))
							currentTable.setRowAlign(1);

						if (rowAlign.equals("CENTER"))
							currentTable.setRowAlign(2);
						else if (rowAlign.equals("RIGHT"))
							currentTable.setRowAlign(3);
					}
					String rowVAlign = tag.getAttributeValue("VALIGN",true);
					if (rowVAlign != null)
					{
						if (rowVAlign.equals("TOP"))
							currentTable.setRowVAlign(0);
						else if (rowVAlign.equals("MIDDLE"))
							currentTable.setRowVAlign(2);
						else if (rowVAlign.equals("BOTTOM"))
							currentTable.setRowVAlign(1);
					}
					// Each row and each cell starts from a fresh BlockControl, so alignment,
					// wrapping and link state do not carry across cells.
					bc = new BlockControl();
				}
				break;
			case TAG_TABLE.END_TR:
				bc = new BlockControl();
				break;
			case TAG_TABLE.TH:
			case TAG_TABLE.TD:
	// Handle cell begin tag
				if (doc.getCurrentTable() != null)
				{
					BoxTable currentTable = doc.getCurrentTable();
					bc = new BlockControl();
	// Get width and/or height of cell based on attributes
					int width = 0;
					String cellWidthString = tag.getAttributeValue("WIDTH");
					// Percentage cell widths and heights are not used: they and values that are
					// not positive become 0. Example: WIDTH=120 stays 120, WIDTH=30% becomes 0.
					width = tag.getIntAttribute("WIDTH");
					if (width > 0 && cellWidthString != null)
					{
						if (cellWidthString.indexOf("%") != -1)
							width = 0;
					}
					else
						width = 0;
					int height = 0;
					String cellHeightString = tag.getAttributeValue("HEIGHT");
					height = tag.getIntAttribute("HEIGHT");
					if (height > 0 && cellHeightString != null)
					{
						if (cellHeightString.indexOf("%") != -1)
							height = 0;
					}
					else
						height = 0;
					int colspan = tag.getIntAttribute("COLSPAN");
					int rowspan = tag.getIntAttribute("ROWSPAN");
					// Spans below 1, including absent ones, become 1.
					if (colspan < 1)
						colspan = 1;
					if (rowspan < 1)
						rowspan = 1;
					currentTable.addCell(colspan, rowspan, width, height);
					if (tag.hasAttribute("NOWRAP"))
						bc.noWrap = true;
					Color cellBackground = tag.getColorAttribute("BGCOLOR");
					if (cellBackground != null)
						currentTable.applyCellColor(cellBackground);
					int align;
					// Header cells default to centered (2) and data cells to the row's alignment;
					// the cell's own ALIGN overrides either.
					if (tagString.equals("TH"))
						align = 2;
					else
						align = currentTable.getRowAlign();
					String alignString = tag.getAttributeValue("ALIGN", true);
					if (alignString != null)
					{
						if (alignString.equals("CENTER"))
							align = 2;

						else if (alignString.equals("RIGHT"))
							align = 3;
						else if (alignString.equals("LEFT"))
							align = 1;
					}
					String vAlignString = tag.getAttributeValue("VALIGN", true);
					if (vAlignString != null)
					{
						if (vAlignString.equals("TOP"))
							currentTable
								.setCellVAlign(0);
						else if (vAlignString.equals("MIDDLE"))
							currentTable
								.setCellVAlign(2);
						else if (vAlignString.equals("BOTTOM"))
							currentTable
								.setCellVAlign(1);
					}
					// Heading and block alignment both take the cell alignment, so paragraphs and
					// headings inside the cell follow it.
					bc.headingAlign = align;
					bc.blockAlign = align;
					addLineBreak(0, align);
				}
				break;
			case TAG_TABLE.END_TD:
			case TAG_TABLE.END_TH:
			case TAG_TABLE.END_CAPTION:
				// The end of a cell or caption resets block state; the font is left as it is.
				bc = new BlockControl();
				break;
			case TAG_TABLE.CAPTION:
				if (doc.getCurrentTable() != null)
				{
					BoxTable currentTable = doc.getCurrentTable();
					bc = new BlockControl();
					String captionValue = tag.getAttributeValue("ALIGN", true);
					// Captions are centered; ALIGN=BOTTOM selects position 1, anything else
					// position 0.
					int captionAlign = 0; // top
					if (captionValue != null && captionValue.equals("BOTTOM"))
						captionAlign = 1; // bottom
					currentTable.startCaption(captionAlign);
					bc.headingAlign = 2;
					bc.blockAlign = 2;
					addLineBreak(0, bc.headingAlign);
				}
				break;
			case TAG_TABLE.U:
				fontStack.push(tc);
				// Underline is a TextControl flag that appendText applies to each word.
				tc = new TextControl(tc.getFont(), tc.getColor(), true,
									tc.isStrike());
				break;
			case TAG_TABLE.END_U:
				if (!fontStack.empty())
					tc = (TextControl)fontStack.pop();
				break;
			case TAG_TABLE.MATH:
			case TAG_TABLE.END_MATH:
				break; // have been processed above
			case TAG_TABLE.NOBREAK:
	// Disable text wrapping for following text
				bc.noWrap = true;
				break;
			case TAG_TABLE.END_NOBREAK:
				bc.noWrap = false;
				break;
			// Known tags without a case in any stage, such as the end tags of BODY, LI, OPTION and
			// AREA, have no effect.
			default:
				break;
		}
	}

	/** Add a line break to the current document.
		@param breakType The token generated by the line break
		@param align The alignment for the following line
	*/
	private void addLineBreak(int breakType, int align)
	{
		// Merges with a preceding break when the last box is a line break and the new type is not
		// 0: after a break whose clear value is 2 or more, a type 2 request becomes 1; after one
		// whose clear value is 1, a type 1 request becomes 2.
		Box box = doc.getLastAddedBox();
		if (box != null && breakType != 0 && box != null
			&& box instanceof BoxLineBreak)
		{
			BoxLineBreak lineBreak = (BoxLineBreak)box;
	// Combine adjacent line breaks and change them to create a blank line
			if (lineBreak.getClear() >= 2)
			{
				if (breakType == 2)
					breakType = 1;
			}
			else if (lineBreak.getClear() == 1
					&& breakType == 1)
				breakType = 2;
		}
		// The break is created in the current font with the requested alignment; changeListLevel
		// passes 9 and 10 here for indent and outdent.
		Box newBox = new BoxLineBreak(doc, breakType, tc.getFont());
		newBox.setAlignment(align);
		doc.addBox(newBox);
	}

	/** Adjust the level of indention due to list or format changes.
		@param newListDepth The new indention level - bigger means more.
	*/
	private void changeListLevel(int newListDepth)
	{
		// Clamped to 0..99 so lists[newListDepth] stays a valid index.
		if (newListDepth >= lists.length)
			newListDepth = lists.length - 1;
		if (newListDepth < 0)
			newListDepth = 0;
		int breakType = 0;
		Box box = doc.getLastAddedBox();
		// After an existing break with clear value 1 or more, the breaks emitted here use type 3;
		// otherwise type 0.
		if (box != null && box instanceof BoxLineBreak)
		{
			BoxLineBreak lineBreak = (BoxLineBreak)box;
	// Follow an existing line break with a blank line
			if (lineBreak.getClear() >= 1)
				breakType = 3;
		}
		// One break per level crossed: the difference between old and new level is the number of
		// indent (9) or outdent (10) breaks, and no change adds one break with alignment 0.
		int delta = newListDepth - bc.listIndex;
		if (delta > 0)
		{
			for (; delta > 0; delta--)
			{
				addLineBreak(breakType, 9); // indent
			}
		}
		else if (delta < 0)
		{
			for (; delta < 0; delta++)
			{
				// Each level being left is reset so a later list at that depth starts over: going
				// from level 3 to 1, delta runs -2 then -1, resetting lists[2] and then lists[3].
				lists[bc.listIndex + delta + 1].init();
				addLineBreak(breakType, 10); // outdent
			}
		}
		else
		{
			addLineBreak(breakType, 0);
		}
		bc.listIndex = newListDepth;
	}

	/** Add the text to the current block. Handles pendingText for select lists,
		etc.
		@param str The String to be put into the document.
	*/
	private void appendText(String str)
	{
		// Null or empty text adds nothing.
		if (str == null || str.length() < 1)
			return;
		if (pendingText != null) // insert needs concatenation
		{
			// Collected pieces are joined with one space when the lexer saw whitespace before this
			// token and something is already collected, so whitespace before the first piece is
			// dropped.
			if (pendingText.length() >= 1 && lexer.isSpaceToken())
				pendingText += " " + str;
			else
				pendingText += str;
		}
		else
		{
			// In preformatted mode a newline token becomes a line break instead of a word.
			if (lexer.isPreformatted() && str.equals("\n"))
			{
				addLineBreak(1, 0);
				return;
			}
			// A word counts as preceded by a space when the lexer saw whitespace, when it follows
			// a line break, or when whitespace came before the last tag; only then may the layout
			// break the line before it, and never while noWrap is set.
			boolean wordPreceded = lexer.isSpaceToken()
					|| (doc.getLastAddedBox() instanceof BoxLineBreak) || pendingBreak;
			BoxWord box = new BoxWord(doc, tc.getFont(), str, wordPreceded);
	// Set whether to check for line break before this word, based on context
			box.breakBefore = wordPreceded && !bc.noWrap;
	// Set flags for formatting and tag information
			box.setOffset(bc.scriptLevel);
			if (tc.isUnderline())
				box.setUnderline();
			if (tc.isStrike())
				box.setOverline();
	// Check for links
			if (bc.link != null)
			{
				box.link = bc.link;
				box.linkTargetFrame = bc.linkTargetFrame;
			}
			box.color = tc.getColor();
	// Use pending anchor at current box
			if (!anchors.isEmpty())
				box.anchor = (String)anchors.dequeue();
			doc.addBox(box);
		}
	}

	/** Split a string based on spaces, tabs, newlines and commas.
		@param str The string to be split
		@return An array of strings
	*/
	private String[] splitValues(String str)
	{
		// Example: "a.jar, b.jar" gives {"a.jar", "b.jar"}; the array is sized by countTokens, so
		// the loop fills it exactly.
		StringTokenizer tokenizer = new StringTokenizer(str, " \t\n\r,");
		String[] result = new String[tokenizer.countTokens()];
		try
		{
	//Put the tokens into the result
			int i = 0;
			while (tokenizer.hasMoreElements())
			{
				result[i] = tokenizer.nextToken();
				i++;
			}
		}
		catch (NoSuchElementException e)
		{
		}
		return result;
	}

	/** Throws a checked exception without declaring it. */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The caller infers T as RuntimeException, so the compiler does not check what is passed
		// through here. This method never returns; the caller writes "throw
		// rethrow(...)" only so the compiler sees that branch end.
		throw (T)thrown;
	}


	/**
	 * Maps tag names as handleTag looks them up, uppercase with a leading slash for end tags, to
	 * TAG_TABLE codes. AREA appears twice, and the static block puts entries in order, so the
	 * later AREA entry replaces the AREA_EMPTY one in tagTable.
	 */
	private static StringCode[] TAG_CODES = { 
		new StringCode ("AREA",        TAG_TABLE.AREA_EMPTY),
		new StringCode ("BASE",        TAG_TABLE.BASE),
		new StringCode ("BR",          TAG_TABLE.BR),
		new StringCode ("DD",          TAG_TABLE.DD),
		new StringCode ("DT",          TAG_TABLE.DT),
		new StringCode ("FRAME",       TAG_TABLE.FRAME),
		new StringCode ("HR",          TAG_TABLE.HR),
		new StringCode ("INPUT",       TAG_TABLE.INPUT),
		new StringCode ("IMG",         TAG_TABLE.IMG),
		new StringCode ("PARAM",       TAG_TABLE.PARAM),
		new StringCode ("A",           TAG_TABLE.A),    
		new StringCode ("/A",          TAG_TABLE.END_A),
		new StringCode ("ADDRESS",     TAG_TABLE.ADDRESS),
		new StringCode ("/ADDRESS",    TAG_TABLE.END_ADDRESS),
		new StringCode ("APPLET",      TAG_TABLE.APPLET),
		new StringCode ("/APPLET",     TAG_TABLE.END_APPLET),
		new StringCode ("AREA",        TAG_TABLE.AREA),
		new StringCode ("/AREA",       TAG_TABLE.END_AREA),
		new StringCode ("B",           TAG_TABLE.B),
		new StringCode ("/B",          TAG_TABLE.END_B), 
		new StringCode ("BIG",         TAG_TABLE.BIG),
		new StringCode ("/BIG",        TAG_TABLE.END_BIG),
		new StringCode ("BLOCKQUOTE",  TAG_TABLE.BLOCKQUOTE),
		new StringCode ("/BLOCKQUOTE", TAG_TABLE.END_BLOCKQUOTE),
		new StringCode ("BODY",        TAG_TABLE.BODY),
		new StringCode ("/BODY",       TAG_TABLE.END_BODY),
		new StringCode ("CAPTION",     TAG_TABLE.CAPTION),
		new StringCode ("/CAPTION",    TAG_TABLE.END_CAPTION),
		new StringCode ("CENTER",      TAG_TABLE.CENTER),
		new StringCode ("/CENTER",     TAG_TABLE.END_CENTER),
		new StringCode ("CITE",        TAG_TABLE.CITE),
		new StringCode ("/CITE",       TAG_TABLE.END_CITE),
		new StringCode ("CODE",        TAG_TABLE.CODE),
		new StringCode ("/CODE",       TAG_TABLE.END_CODE),
		new StringCode ("DIR",         TAG_TABLE.DIR),
		new StringCode ("/DIR",        TAG_TABLE.END_DIR),
		new StringCode ("DIV",         TAG_TABLE.DIV),
		new StringCode ("/DIV",        TAG_TABLE.END_DIV),
		new StringCode ("DL",          TAG_TABLE.DL),
		new StringCode ("/DL",         TAG_TABLE.END_DL),
		new StringCode ("EM",          TAG_TABLE.EM),
		new StringCode ("/EM",         TAG_TABLE.END_EM),
		new StringCode ("FONT",        TAG_TABLE.FONT),
		new StringCode ("/FONT",       TAG_TABLE.END_FONT),
		new StringCode ("FORM",        TAG_TABLE.FORM),
		new StringCode ("/FORM",       TAG_TABLE.END_FORM),
		new StringCode ("FRAMESET",    TAG_TABLE.FRAMESET),
		new StringCode ("/FRAMESET",   TAG_TABLE.END_FRAMESET),
		new StringCode ("H1",          TAG_TABLE.H1),
		new StringCode ("/H1",         TAG_TABLE.END_H1),
		new StringCode ("H2",          TAG_TABLE.H2),
		new StringCode ("/H2",         TAG_TABLE.END_H2),
		new StringCode ("H3",          TAG_TABLE.H3),
		new StringCode ("/H3",         TAG_TABLE.END_H3),
		new StringCode ("H4",          TAG_TABLE.H4),
		new StringCode ("/H4",         TAG_TABLE.END_H4),
		new StringCode ("H5",          TAG_TABLE.H5),
		new StringCode ("/H5",         TAG_TABLE.END_H5),
		new StringCode ("H6",          TAG_TABLE.H6),
		new StringCode ("/H6",         TAG_TABLE.END_H6),
		new StringCode ("I",           TAG_TABLE.I),
		new StringCode ("/I",          TAG_TABLE.END_I),
		new StringCode ("KBD",         TAG_TABLE.KBD),
		new StringCode ("/KBD",        TAG_TABLE.END_KBD),
		new StringCode ("LI",          TAG_TABLE.LI),
		new StringCode ("/LI",         TAG_TABLE.END_LI),
		new StringCode ("MAP",         TAG_TABLE.MAP),
		new StringCode ("/MAP",        TAG_TABLE.END_MAP),
		new StringCode ("MATH",        TAG_TABLE.MATH),
		new StringCode ("/MATH",       TAG_TABLE.END_MATH),
		new StringCode ("MENU",        TAG_TABLE.MENU),
		new StringCode ("/MENU",       TAG_TABLE.END_MENU),
		new StringCode ("META",        TAG_TABLE.META),
		new StringCode ("NOBR",        TAG_TABLE.NOBREAK),
		new StringCode ("/NOBR",       TAG_TABLE.END_NOBREAK),
		new StringCode ("OPTION",      TAG_TABLE.OPTION),
		new StringCode ("/OPTION",     TAG_TABLE.END_OPTION),
		new StringCode ("OL",          TAG_TABLE.OL),
		new StringCode ("/OL",         TAG_TABLE.END_OL),
		new StringCode ("P",           TAG_TABLE.P),
		new StringCode ("/P",          TAG_TABLE.END_P),
		new StringCode ("PRE",         TAG_TABLE.PRE),
		new StringCode ("/PRE",        TAG_TABLE.END_PRE),
		new StringCode ("S",           TAG_TABLE.S),
		new StringCode ("/S",          TAG_TABLE.END_S),
		new StringCode ("SAMP",        TAG_TABLE.SAMP),
		new StringCode ("/SAMP",       TAG_TABLE.END_SAMP),
		new StringCode ("SCRIPT",      TAG_TABLE.SCRIPT),
		new StringCode ("/SCRIPT",     TAG_TABLE.END_SCRIPT),
		new StringCode ("SELECT",      TAG_TABLE.SELECT),
		new StringCode ("/SELECT",     TAG_TABLE.END_SELECT),
		new StringCode ("SMALL",       TAG_TABLE.SMALL),
		new StringCode ("/SMALL",      TAG_TABLE.END_SMALL),
		new StringCode ("STRIKE",      TAG_TABLE.STRIKE),
		new StringCode ("/STRIKE",     TAG_TABLE.END_STRIKE),
		new StringCode ("STRONG",      TAG_TABLE.STRONG),
		new StringCode ("/STRONG",     TAG_TABLE.END_STRONG),
		new StringCode ("STYLE",       TAG_TABLE.STYLE),
		new StringCode ("/STYLE",      TAG_TABLE.END_STYLE),
		new StringCode ("SUB",         TAG_TABLE.SUB),
		new StringCode ("/SUB",        TAG_TABLE.END_SUB),
		new StringCode ("SUP",         TAG_TABLE.SUP),
		new StringCode ("/SUP",        TAG_TABLE.END_SUP),
		new StringCode ("TABLE",       TAG_TABLE.TABLE),
		new StringCode ("/TABLE",      TAG_TABLE.END_TABLE),
		new StringCode ("TEXTAREA",    TAG_TABLE.TEXTAREA),
		new StringCode ("/TEXTAREA",   TAG_TABLE.END_TEXTAREA),
		new StringCode ("TD",          TAG_TABLE.TD),
		new StringCode ("/TD",         TAG_TABLE.END_TD),
		new StringCode ("TITLE",       TAG_TABLE.TITLE),
		new StringCode ("/TITLE",      TAG_TABLE.END_TITLE),
		new StringCode ("TR",          TAG_TABLE.TR),
		new StringCode ("/TR",         TAG_TABLE.END_TR),
		new StringCode ("TH",          TAG_TABLE.TH),
		new StringCode ("/TH",         TAG_TABLE.END_TH),
		new StringCode ("TT",          TAG_TABLE.TT),
		new StringCode ("/TT",         TAG_TABLE.END_TT),
		new StringCode ("U",           TAG_TABLE.U),
		new StringCode ("/U",          TAG_TABLE.END_U),
		new StringCode ("UL",          TAG_TABLE.UL),
		new StringCode ("/UL",         TAG_TABLE.END_UL),
		new StringCode ("VAR",         TAG_TABLE.VAR),
		new StringCode ("/VAR",        TAG_TABLE.END_VAR),
		new StringCode ("NULLTAG",     TAG_TABLE.NULLTAG) };
	
	/**
	 * Filled once when the class loads, then only read by handleTag.
	 */
	private static Hashtable tagTable = new Hashtable();
	static
	{
		for (int c = 0; c < TAG_CODES.length; c++)
			tagTable.put(TAG_CODES[c].value, TAG_CODES[c].code);
	}

}


/**
 * Integer codes used as case labels in handleTag's switches; they must stay distinct, since
 * several of them share one switch.
 */
class TAG_TABLE
{
	static final int NULLTAG = 0;
	static final int AREA_EMPTY = 1000; // replaced by AREA in the tag table
	static final int BASE = 1001;
	static final int BR = 1002;
	static final int DD = 1003;
	static final int DT = 1004;
	static final int FRAME= 1005;
	static final int HR = 1006;
	static final int INPUT= 1007;
	static final int IMG = 1008;
	static final int PARAM = 1009;
	static final int A = 1010;      
	static final int END_A = 1011;
	static final int ADDRESS     = 1012;
	static final int END_ADDRESS = 1013;
	static final int APPLET = 1014;
	static final int END_APPLET = 1015;
	static final int AREA = 1016;
	static final int END_AREA = 1017;
	static final int B   = 1018;
	static final int END_B    = 1019;
	static final int BIG = 1020;
	static final int END_BIG = 1021;
	static final int BLOCKQUOTE = 1022;
	static final int END_BLOCKQUOTE = 1023;
	static final int BODY       = 1024;
	static final int END_BODY   = 1025;
	static final int CENTER     = 1026;
	static final int END_CENTER = 1027;
	static final int CITE       = 1028;
	static final int END_CITE   = 1029;
	static final int CODE       = 1030;
	static final int END_CODE   = 1031;
	static final int DIR        = 1032;
	static final int END_DIR    = 1033;
	static final int DIV        = 1034;
	static final int END_DIV    = 1035;
	static final int DL   = 1036;
	static final int END_DL   = 1037;
	static final int EM   = 1038;
	static final int END_EM   = 1039;
	static final int FONT = 1040;
	static final int END_FONT = 1041;
	static final int FORM = 1042;
	static final int END_FORM = 1043;
	static final int FRAMESET = 1044;
	static final int END_FRAMESET = 1045;
	static final int H1 = 1046;
	static final int END_H1 = 1047;
	static final int H2 = 1048;
	static final int END_H2 = 1049;
	static final int H3 = 1050;
	static final int END_H3 = 1051;
	static final int H4 = 1052;
	static final int END_H4 = 1053;
	static final int H5 = 1054;
	static final int END_H5 = 1055;
	static final int H6 = 1056;
	static final int END_H6 = 1057;
	static final int I    = 1058;	       
	static final int END_I    = 1059;
	static final int KBD  = 1060;
	static final int END_KBD  = 1061;
	static final int LI   = 1062;
	static final int END_LI   = 1063;
	static final int MAP  = 1064;
	static final int END_MAP  = 1065;
	static final int MENU = 1066;
	static final int END_MENU = 1067;
	static final int OPTION      = 1068;
	static final int END_OPTION  = 1069;
	static final int OL          = 1070;
	static final int END_OL      = 1071;
	static final int P    = 1072;
	static final int END_P    = 1073;
	static final int PRE  = 1074;
	static final int END_PRE  = 1075;
	static final int S    = 1076;
	static final int END_S    = 1077;
	static final int SAMP = 1078;
	static final int END_SAMP = 1079;
	static final int SCRIPT = 1080;
	static final int END_SCRIPT = 1081;
	static final int SELECT = 1082;
	static final int END_SELECT = 1083;
	static final int SMALL = 1084;
	static final int END_SMALL = 1085;
	static final int STRIKE = 1086;
	static final int END_STRIKE = 1087;
	static final int STRONG = 1088;
	static final int END_STRONG = 1089;
	static final int STYLE = 1090;
	static final int END_STYLE = 1091;
	static final int SUB = 1092;           
	static final int END_SUB = 1093;
	static final int SUP = 1094;
	static final int END_SUP = 1095;
	static final int TABLE = 1096;  
	static final int END_TABLE = 1097;  
	static final int TEXTAREA = 1098;
	static final int END_TEXTAREA = 1099;
	static final int TD = 1100;  
	static final int END_TD = 1101;  
	static final int TITLE = 1102;
	static final int END_TITLE = 1103;
	static final int TR = 1104;  
	static final int END_TR = 1105;  
	static final int TH = 1106;  
	static final int END_TH = 1107;  
	static final int TT = 1108;
	static final int END_TT = 1109;
	static final int U = 1110;
	static final int END_U = 1111;
	static final int UL = 1112;
	static final int END_UL = 1113;
	static final int VAR = 1114;
	static final int END_VAR = 1115;
	static final int META = 1116;
	static final int NOBREAK = 1117;
	static final int END_NOBREAK = 1118;
	static final int CAPTION = 1119;
	static final int END_CAPTION = 1120;
	static final int MATH = 1121;
	static final int END_MATH = 1122;
}
