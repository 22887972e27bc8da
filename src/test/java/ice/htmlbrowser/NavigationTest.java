/*
 * Drives toolbar commands, the location and encoding fields, and synthetic mouse events on links,
 * then checks the laid-out words, scroll position, cursor, status text and screen pixels. Pages
 * come from a directory written once before all tests, or from HttpTest's server; open and ready
 * wait until the status label says "Parsing done" and layout is done before any test acts. Boxes
 * are found by reading DocContainer's private firstBox chain through reflection, and mouse events
 * are aimed at a point just inside a box after subtracting the scroll position. until polls a
 * condition for about 10 s and then asserts it; FramesTest and HttpTest reuse these helpers.
 */
package ice.htmlbrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The toolbar, the location and encoding fields and the mouse on links, as a user drives them.
class NavigationTest {

	@TempDir
	static Path dir;

	/**
	 * A new latch per test; the stop test's handler waits on it, and close counts it down so that
	 * handler cannot stay blocked after a failure.
	 */
	CountDownLatch stopped = new CountDownLatch(1);

	@AfterEach
	void close() {
		for (Frame frame : Frame.getFrames()) frame.dispose();
		stopped.countDown();
	}

	@BeforeAll
	static void pages() throws Exception {
		// A black 40 by 20 GIF; only its presence and size matter for the image link.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "gif", dir.resolve("red.gif").toFile());
		// links.html holds a text link, an anchor link and an image link, 40 filler paragraphs so
		// the named anchor in the table starts out of view, and 40 more so the page can scroll to
		// it.
		Files.writeString(dir.resolve("links.html"), "<h1>Links</h1><p><a href=\"target.html\">Go</a> <a href=\"#end\">Down</a>"
			+ "<p><a href=\"target.html\"><img src=\"red.gif\" width=40 height=20></a>" + "<p>filler".repeat(40)
			+ "<table><tr><td><a name=\"end\">End</a></td></tr></table>" + "<p>after".repeat(40));
		Files.writeString(dir.resolve("target.html"), "<h1>Target</h1><p>one");
	}

	@Test
	void hoveringShowsTheLinkAndClickingOpensIt() throws Exception {
		ICEBrowser ice = open("links.html");
		hover(ice, box(ice, "Go"));
		// Component 1 of the bean is the status label, which shows the hovered link's absolute
		// URL.
		assertEquals(url("target.html"), ((Label)ice.getComponent(1)).getText());
		click(ice, box(ice, "Go"));
		shows(ice, "Target|one");
	}

	@Test
	void anAnchorLinkScrollsToItsNameInATable() throws Exception {
		ICEBrowser ice = open("links.html");
		Box table = box(ice, BoxTable.class);
		click(ice, box(ice, "Down"));
		// The scroll position must land strictly inside the table's vertical span.
		until(() -> docOf(ice).getScrollPosition().y > table.location().y
			&& docOf(ice).getScrollPosition().y < table.location().y + table.height);
	}

	@Test
	void backAndForwardGoThroughTheHistory() throws Exception {
		ICEBrowser ice = open("links.html");
		// The first BoxImage is the image link to target.html.
		click(ice, box(ice, BoxImage.class));
		shows(ice, "Target|one");
		press(ice, "Back");
		shows(ice, "Links|Go Down|filler");
		press(ice, "Forward");
		shows(ice, "Target|one");
	}

	@Test
	void reloadShowsTheChangedFile() throws Exception {
		Files.writeString(dir.resolve("changing.html"), "<h1>Text</h1><p>old");
		ICEBrowser ice = open("changing.html");
		shows(ice, "Text|old");
		Files.writeString(dir.resolve("changing.html"), "<h1>Text</h1><p>new");
		press(ice, "Reload");
		shows(ice, "Text|new");
	}

	@Test
	void aTypedRelativeLocationOpens() throws Exception {
		ICEBrowser ice = open("links.html");
		// Row 1, index 0 is the location field.
		TextField location = (TextField)field(ice, 1, 0);
		type(location, "target.html");
		shows(ice, "Target|one");
		// The field then shows the URL resolved against the current page.
		assertEquals(url("target.html"), location.getText());
		// A bad location shows its message, painted on the screen, not only laid out, every time.
		for (int i = 0; i < 20; i++) {
			String bad = "nowhere:page" + i;
			// Twenty distinct bad locations, each typed on the event thread, and each message must
			// be both laid out and painted.
			EventQueue.invokeAndWait(() -> type(location, bad));
			shows(ice, "Malformed URL :" + bad + "|cannot load");
			painted(ice, "Malformed URL :" + bad + " cannot load");
		}
	}

	@Test
	void theEncodingFieldSetsTheCharset() throws Exception {
		// The Greek letters are stored in ISO-8859-7, so they only show right once the encoding
		// field names that charset and the page is reloaded.
		Files.write(dir.resolve("greek.html"), "<h1>Greek</h1><p>\u03b1\u03b2\u03b3".getBytes(Charset.forName("ISO-8859-7")));
		ICEBrowser ice = open("greek.html");
		// Row 0, index 6 is the encoding field.
		type((TextField)field(ice, 0, 6), "ISO-8859-7");
		press(ice, "Reload");
		shows(ice, "Greek|\u03b1\u03b2\u03b3");
	}

	@Test
	void stopEndsALoadAndShowsWhatCame() throws Exception {
		String page = HttpTest.serve("/stop", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "text/html");
			// A length of 0 makes the body chunked; the flush sends the first part, then the
			// handler waits for stopped.
			exchange.sendResponseHeaders(200, 0);
			OutputStream out = exchange.getResponseBody();
			out.write("<h1>First</h1><p>part</p>".getBytes());
			out.flush();
			try {
				stopped.await();
			} catch (InterruptedException e) {
			}
			out.write("<p>second".getBytes());
			out.close();
		});
		ICEBrowser ice = BrowserTest.open(page);
		HttpTest.showing(ice, "part");
		press(ice, "Stop");
		shows(ice, "First|part");
		// Frees the handler to send "<p>second"; 500 ms later the stopped page must still lack it.
		stopped.countDown();
		Thread.sleep(500);
		assertFalse(BrowserTest.laidOut(docOf(ice)).contains("second"));
	}

	@Test
	void aPostBodyArrives() throws Exception {
		String page = HttpTest.serve("/post", exchange -> HttpTest.reply(exchange, 200,
			"<h1>" + exchange.getRequestMethod() + "</h1><p>" + new String(exchange.getRequestBody().readAllBytes())));
		ICEBrowser ice = BrowserTest.open(null);
		// The third argument is sent as the request body, so the server sees a POST with q=1.
		ice.getBrowser().gotoLocation(page, "_top", "q=1");
		shows(ice, "POST|q=1");
	}

	@Test
	void aFormControlFollowsItsBoxOnALongPage() throws Exception {
		Files.writeString(dir.resolve("form.html"), "<p>" + "word ".repeat(60) + "<form><input name=q></form>" + "<p>end".repeat(40));
		ICEBrowser ice = open("form.html");
		Box input = box(ice, BoxInputText.class);
		// The page's first component, the text input, must be moved to its box's place once layout
		// settles.
		until(() -> input.location().equals(docOf(ice).getComponent(0).getLocation()));
	}

	@Test
	void aMultiByteCharsetKeepsLettersUnder4096InTheirWords() throws Exception {
		String page = HttpTest.serve("/utf8", exchange -> {
			byte[] body = "<h1>Greek</h1><p>\u03b1\u03b2\u03b3".getBytes("UTF-8");
			// The charset is written "UTF8", with no hyphen.
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		shows(ready(BrowserTest.open(page)), "Greek|\u03b1\u03b2\u03b3");
	}

	@Test
	void aPageLargerThanTheCacheFinishesLoading() throws Exception {
		String big = HttpTest.serve("/big", exchange -> HttpTest.reply(exchange, 200, "<p>word ".repeat(2000) + "<p>end"));
		ICEBrowser ice = BrowserTest.open(null);
		// "<p>word " is 8 bytes, so 2000 of them make about 16000 bytes, twice the 8192-byte
		// cache.
		ice.getBrowser().setCacheSize(8192);
		try {
			ice.setCurrentLocation(big);
			shows(ready(ice), "word|end");
		} finally {
			// Set back to 0 even when the test fails.
			ice.getBrowser().setCacheSize(0);
		}
	}

	@Test
	void aSearchFindsWordsThatEndALine() throws Exception {
		ICEBrowser ice = open("links.html");
		// The search text differs in case and spans two words, "Go" and "Down".
		ice.getBrowser().search(-1, "go down", false);
		assertEquals("Go Down", docOf(ice).getSelectedText().trim());
	}

	// The window on a page, once the page is parsed and laid out at the window's width.
	static ICEBrowser open(String page) throws Exception {
		return ready(BrowserTest.open(url(page)));
	}

	static ICEBrowser ready(ICEBrowser ice) throws Exception {
		// Both the status label and the DocumentFrame must report done, since parsing can end
		// before layout does.
		until(() -> ((Label)ice.getComponent(1)).getText().equals("Parsing done")
			&& ((DocumentFrame)docOf(ice).getParent()).isLayoutDone());
		return ice;
	}

	static String url(String page) throws Exception {
		// Resolves the name inside the shared directory as a file: URL.
		return dir.resolve(page).toUri().toURL().toString();
	}

	static DocContainer docOf(ICEBrowser ice) {
		return BrowserTest.docOf(ice.getBrowser());
	}

	// The text field in the toolbar's row (0 buttons, 1 location) at this index.
	static Component field(ICEBrowser ice, int row, int index) {
		// Component 0 of the bean is the toolbar; row picks its sub-panel and index the child.
		return ((Container)((Container)ice.getComponent(0)).getComponent(row)).getComponent(index);
	}

	static void type(TextField field, String text) {
		field.setText(text);
		// setText fires no action, so an ACTION_PERFORMED with the text is sent as Enter would.
		field.dispatchEvent(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, text));
	}

	static void press(ICEBrowser ice, String button) {
		// The button is named by its action command, such as "Back" or "Reload".
		ice.actionPerformed(new ActionEvent(ice, ActionEvent.ACTION_PERFORMED, button));
	}

	// Points into the box until the hand cursor shows a link there.
	static void hover(ICEBrowser ice, Box box) throws InterruptedException {
		// MOUSE_MOVED is sent again each poll until the cursor turns into a hand.
		until(() -> mouse(ice, box, MouseEvent.MOUSE_MOVED) == Cursor.HAND_CURSOR);
	}

	static void click(ICEBrowser ice, Box box) throws InterruptedException {
		hover(ice, box);
		mouse(ice, box, MouseEvent.MOUSE_PRESSED);
		mouse(ice, box, MouseEvent.MOUSE_RELEASED);
	}

	// A mouse event on the document, inside the box; returns the cursor type after it.
	static int mouse(ICEBrowser ice, Box box, int id) {
		DocContainer doc = docOf(ice);
		// Box places are page coordinates, so the scroll offset is subtracted and 2 pixels added:
		// a box at (100, 900) with the page scrolled to y 800 gets (102, 102).
		doc.dispatchEvent(new MouseEvent(doc, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
			box.location().x + 2 - doc.getScrollPosition().x, box.location().y + 2 - doc.getScrollPosition().y, 1, false));
		return doc.getCursor().getType();
	}

	static void shows(ICEBrowser ice, String words) throws Exception {
		String shown = HttpTest.showing(ice, words);
		// The words shown go into the failure message.
		assertTrue(shown.contains(words), shown);
	}

	// Waits until each word shows dark pixels at its place on the screen.
	static void painted(ICEBrowser ice, String words) throws Exception {
		// Robot needs a real screen to capture from.
		Robot robot = new Robot();
		for (String word : words.split(" ")) {
			Box box = box(ice, word);
			// A rectangle the size of the box, moved from the document's screen origin by the
			// box's place on the page.
			Rectangle at = new Rectangle(docOf(ice).getLocationOnScreen(), box.size());
			at.translate(box.location().x, box.location().y);
			until(() -> {
				BufferedImage shot = robot.createScreenCapture(at);
				for (int x = 0; x < shot.getWidth(); x++)
					for (int y = 0; y < shot.getHeight(); y++)
						if (new Color(shot.getRGB(x, y)).getRed() < 100) return true;
				return false;
			});
		}
	}

	static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
			Thread.sleep(100);
		// The condition is checked once more, so a timeout fails with an assertion.
		assertTrue(done.getAsBoolean());
	}

	// The first box of the page shown that is the word given, or of the class given.
	static Box box(ICEBrowser ice, Object what) throws Exception {
		return box(docOf(ice), what);
	}

	static Box box(DocContainer doc, Object what) throws Exception {
		// firstBox is private; boxes are then followed through getNext.
		Field first = DocContainer.class.getDeclaredField("firstBox");
		first.setAccessible(true);
		for (Box box = (Box)first.get(doc); box != null; box = box.getNext())
			if (what.equals(box.getClass()) || box instanceof BoxWord && what.equals(((BoxWord)box).getSelectedText().trim()))
				return box;
		// fail always throws; its generic return type lets it stand as the return value.
		return fail(what + " is not on the page");
	}
}
