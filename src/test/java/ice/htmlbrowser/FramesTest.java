/*
 * Checks that a page split into two frames behaves like one browser: links with a target, search,
 * drag selection with copy, printing, stop, scroll mode, hidden controls, serialization, bean
 * properties and a frame's scrolling setting. Each test writes its pages into the temporary
 * directory, opens them through BrowserTest.open, then polls with shown until the frame at a given
 * index lays out the expected words, since loading and layout happen off the test thread. A frame
 * is found by its index among the Document's children: child i is a container whose first child is
 * that frame's DocContainer. After each test every AWT Frame is disposed, so windows do not carry
 * over into the next test.
 */
package ice.htmlbrowser;

import static ice.htmlbrowser.BrowserTest.laidOut;
import static ice.htmlbrowser.BrowserTest.open;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.ScrollPane;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FramesTest {

	/**
	 * JUnit gives each test a fresh directory; page and frameset both write into it, so the
	 * relative src names in index.html find their files.
	 */
	@TempDir Path dir;

	@AfterEach
	void close() {
		// Frame.getFrames also returns the host Frame made for the bean in the printing test, so
		// it is disposed too.
		for (Frame frame : Frame.getFrames()) frame.dispose();
	}

	@Test
	void twoFramesShowAndALinkLoadsIntoItsTarget() throws Exception {
		// other.html, written by frameset, holds "Loaded by target"; the link names the frame
		// called right, so that text must appear in frame 1.
		ICEBrowser ice = open(frameset("Go to <a href=other.html target=right>Other page</a>", "Right side"));
		DocContainer left = shown(ice.getBrowser(), 0, "Other page");
		shown(ice.getBrowser(), 1, "Right side");
		// A press and a release at the middle of the word act as a click; no MOUSE_CLICKED event
		// is sent.
		Point link = at(left, "Other");
		mouse(left, MouseEvent.MOUSE_PRESSED, link.x, link.y);
		mouse(left, MouseEvent.MOUSE_RELEASED, link.x, link.y);
		shown(ice.getBrowser(), 1, "Loaded by target");
		// The left frame still shows its own page, so the link was not loaded into the frame that
		// holds it.
		assertEquals("Go to Other page", laidOut(left));
	}

	@Test
	void searchGoesThroughTheFocusedFrameAndItsTables() throws Exception {
		// Two hits sit in different table cells and one after the table, so search must walk into
		// cells in order; the fourth search expects kiwi1 again, so it wraps to the top.
		ICEBrowser ice = open(frameset("left", "<table><tr><td>a kiwi1<td>b<tr><td>c<td>kiwi2 d</table>kiwi3"));
		Document browser = ice.getBrowser();
		shown(browser, 0, "left");
		DocContainer right = shown(browser, 1, "kiwi3");
		// search works on the focused frame, so frame 1 must report focus before the loop.
		focus(browser, 1);
		int id = -1;
		for (String hit : new String[] {"kiwi1", "kiwi2", "kiwi3", "kiwi1"}) {
			// Each call takes the id returned by the one before; -1 starts at the top of the page.
			id = browser.search(id, "kiwi", false);
			assertEquals(hit, right.getSelectedText().trim());
		}
	}

	@Test
	void aDragSelectionIsCopiedWithCtrlC() throws Exception {
		ICEBrowser ice = open(frameset("left", "apple banana cherry plum"));
		DocContainer right = shown(ice.getBrowser(), 1, "plum");
		// Word boxes have their final places only once layout is done, and at reads those places.
		NavigationTest.until(() -> ((DocumentFrame)right.getParent()).isLayoutDone());
		Point from = at(right, "banana"), to = at(right, "cherry");
		mouse(right, MouseEvent.MOUSE_PRESSED, from.x, from.y);
		// The drag runs in 5-pixel steps along cherry's line and goes 20 pixels past its middle,
		// so all of cherry is inside the selection.
		for (int x = from.x; x <= to.x + 20; x += 5) mouse(right, MouseEvent.MOUSE_DRAGGED, x, to.y);
		mouse(right, MouseEvent.MOUSE_RELEASED, to.x + 20, to.y);
		right.dispatchEvent(new KeyEvent(right, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_C, 'c'));
		// The expected text, leading space included, is compared exactly with what the system
		// clipboard holds.
		assertEquals(" banana cherry", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
	}

	@Test
	void printingTheFocusedFrameGivesItsPages() throws Exception {
		// Ten paragraphs and "end" do not fit on one 300 by 400 page, so two pages are expected
		// below.
		ICEBrowser ice = open(frameset("left", "<p>line</p>".repeat(10) + "end"));
		Document browser = ice.getBrowser();
		shown(browser, 1, "end");
		focus(browser, 1);
		List<BufferedImage> pages = new ArrayList<>();
		boolean[] ended = {false};
		browser.printDoc(new PrintJob() {
			// Its Graphics has a black background, as a printer's has.
			public Graphics getGraphics() {
				// A new image for each getGraphics call means pages.size() counts the pages the
				// browser started.
				pages.add(new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB));
				return pages.get(pages.size() - 1).createGraphics();
			}
			public Dimension getPageDimension() { return new Dimension(300, 400); }
			public int getPageResolution() { return 72; }
			public boolean lastPageFirst() { return false; }
			public void end() { ended[0] = true; }
		});
		assertEquals(2, pages.size());
		// end() must have been called once printing finished.
		assertTrue(ended[0]);
		// The printed part of the first page is white with the text dark on it.
		int white = 0, dark = 0;
		// The scan covers 260 by 100 = 26000 pixels, so more than 20000 white ones means the
		// browser painted its own white background over the black image.
		for (int x = 10; x < 270; x++)
			for (int y = 0; y < 100; y++) {
				Color pixel = new Color(pages.get(0).getRGB(x, y));
				if (pixel.equals(Color.white)) white++;
				if (pixel.getRed() < 100) dark++;
			}
		assertTrue(white > 20000 && dark > 0, white + " white, " + dark + " dark");
		// A bean has no Frame of its own: the print job belongs to the Frame it sits in.
		ICEBrowser bean = new ICEBrowser();
		Frame host = new Frame();
		host.add(bean);
		host.setVisible(true);
		Throwable[] failure = {null};
		// The no-argument printDoc may show a dialog and wait, so it runs on its own thread while
		// the loop below closes any dialog.
		Thread print = new Thread(bean::printDoc);
		print.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
		print.start();
		// Polls up to 100 times, 100 ms apart (about 10 s), disposing each Dialog that shows so
		// the print thread can return.
		for (int i = 0; i < 100 && print.isAlive(); i++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing()) w.dispose();
		host.dispose();
		assertFalse(print.isAlive());
		// No exception on the print thread means printDoc found the Frame the bean sits in.
		assertNull(failure[0]);
	}

	@Test
	void stopReachesEveryFrame() throws Exception {
		// Both slow responses wait on this latch, so the frames stay in the middle of loading
		// until the finally block.
		CountDownLatch release = new CountDownLatch(1);
		// A length of 0 makes the response chunked; 300 flushed paragraphs arrive, then the
		// handler blocks without ending the body.
		String slow = HttpTest.serve("/slow/", exchange -> {
			exchange.getResponseHeaders().add("Content-Type", "text/html");
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("<p>partial words".repeat(300).getBytes());
			exchange.getResponseBody().flush();
			try { release.await(); } catch (InterruptedException e) {}
			exchange.close();
		});
		try {
			// Both frame URLs start with /slow/, and HttpServer matches contexts by path prefix,
			// so both reach this one handler.
			ICEBrowser ice = open(page("slow.html", "<frameset cols=\"50%,*\"><frame src=" + slow + "a><frame src=" + slow + "b></frameset>"));
			DocContainer a = shown(ice.getBrowser(), 0, "partial"), b = shown(ice.getBrowser(), 1, "partial");
			// Neither frame is ready while its body is still open.
			assertFalse(a.isReady() || b.isReady());
			ice.getBrowser().htmlInterrupt();
			// One htmlInterrupt on the top Document must make both frames ready.
			assertTrue(a.isReady() && b.isReady());
		} finally {
			// Freeing the latch in finally lets the server threads end even when an assertion
			// fails.
			release.countDown();
		}
	}

	@Test
	void scrollTogglesTheModeOfTheFramesShown() throws Exception {
		ICEBrowser ice = open(frameset("left", "right"));
		DocContainer left = shown(ice.getBrowser(), 0, "left"), right = shown(ice.getBrowser(), 1, "right");
		ActionEvent scroll = new ActionEvent(ice, ActionEvent.ACTION_PERFORMED, "Scroll");
		// The same "Scroll" command is sent twice on the event thread; each time it swaps the
		// parent of every shown DocContainer.
		EventQueue.invokeAndWait(() -> ice.actionPerformed(scroll));
		assertTrue(left.getParent() instanceof ScrollPane && right.getParent() instanceof ScrollPane);
		EventQueue.invokeAndWait(() -> ice.actionPerformed(scroll));
		assertTrue(left.getParent() instanceof DocumentFrame && right.getParent() instanceof DocumentFrame);
	}

	@Test
	void toolbarAndStatusCanBeHidden() throws Exception {
		ICEBrowser ice = open(null);
		ice.setVisibleControl(false);
		ice.setVisibleStatus(false);
		// With toolbar and status hidden only the Document is left, and it fills the whole bean;
		// showing both brings back 3 children.
		assertEquals(1, ice.getComponentCount());
		assertEquals(ice.getSize(), ice.getBrowser().getSize());
		ice.setVisibleControl(true);
		ice.setVisibleStatus(true);
		assertEquals(3, ice.getComponentCount());
	}

	@Test
	void theBeanKeepsItsStateThroughExternalizable() throws Exception {
		ICEBrowser ice = open(page("bean.html", "bean page"));
		ice.setVisibleControl(false);
		ice.setName("viewer");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The bean goes through Java serialization and back; size, hidden toolbar, name and
		// location must survive.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(ice);
		}
		ICEBrowser copy = (ICEBrowser)new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(ice.getSize(), copy.getSize());
		assertFalse(copy.isVisibleControl());
		assertEquals("viewer", copy.getName());
		assertEquals(ice.getCurrentLocation(), copy.getCurrentLocation());
	}

	@Test
	void beanInfosDescribeTheProperties() {
		// Names are compared in the order the BeanInfo returns them.
		assertEquals("currentLocation visibleControl visibleStatus version name", names(new ICEBrowserBeanInfo().getPropertyDescriptors()));
		assertEquals("currentLocation currentFrame encoding scrollMode cacheSize", names(new BrowserBeanInfo().getPropertyDescriptors()));
	}

	@Test
	void aFrameWithoutScrollingGetsNoScrollbarForTheNextPage() throws Exception {
		// Only left.html and right.html are needed here; the index page frameset returns is not
		// opened.
		frameset("left", "right");
		// The left frame is marked scrolling=no.
		ICEBrowser ice = open(page("no.html", "<frameset cols=\"40%,*\"><frame src=left.html name=left scrolling=no><frame src=right.html></frameset>"));
		DocContainer left = shown(ice.getBrowser(), 0, "left");
		// A page far taller than the frame is loaded into the frame named left.
		ice.getBrowser().gotoLocation(page("long.html", "<p>long".repeat(100)), "left", null);
		shown(ice.getBrowser(), 0, "long");
		// Even with the long page, the frame must hold no visible Scrollbar.
		for (Component bar : left.getParent().getComponents())
			assertFalse(bar instanceof Scrollbar && bar.isVisible());
	}

	private static String names(PropertyDescriptor[] descriptors) {
		String names = "";
		// Names are joined by single spaces with none in front; an empty array gives "".
		for (PropertyDescriptor d : descriptors) names += (names.isEmpty() ? "" : " ") + d.getName();
		return names;
	}

	private String page(String name, String html) throws Exception {
		// Overwrites any file of that name and returns its file: URI as a string.
		return Files.writeString(dir.resolve(name), html).toUri().toString();
	}

	// A page of two frames side by side, "left" and "right", with these bodies.
	private String frameset(String left, String right) throws Exception {
		// All four files must sit in dir because index.html names the frame pages relatively and
		// left.html may link to other.html.
		page("left.html", left);
		page("right.html", right);
		page("other.html", "Loaded by target");
		return page("index.html", "<frameset cols=\"40%,*\"><frame src=left.html name=left><frame src=right.html name=right></frameset>");
	}

	// The container of the i-th frame shown, once its words hold the text.
	private static DocContainer shown(Document browser, int i, String text) throws Exception {
		// Polls up to 100 times, 100 ms apart; the i-th child may not exist yet while the frameset
		// is still being built.
		for (int n = 0; n < 100; n++, Thread.sleep(100)) {
			if (browser.getComponentCount() > i) {
				DocContainer doc = (DocContainer)((Container)browser.getComponent(i)).getComponent(0);
				if (laidOut(doc).contains(text)) return doc;
			}
		}
		throw new AssertionError(text + " not shown");
	}

	// The middle of the word.
	private static Point at(DocContainer doc, String word) throws Exception {
		Box box = NavigationTest.box(doc, word);
		// For a box at (30, 12) that is 40 by 14, the point is (30 + 20, 12 + 7) = (50, 19).
		return new Point(box.ox + box.width / 2, box.oy + box.height / 2);
	}

	private static void mouse(Component c, int id, int x, int y) {
		// Only drags carry BUTTON1_DOWN_MASK, as AWT sets it while the button is held; presses and
		// releases carry no modifiers and a click count of 1.
		c.dispatchEvent(new MouseEvent(c, id, 0, id == MouseEvent.MOUSE_DRAGGED ? InputEvent.BUTTON1_DOWN_MASK : 0, x, y, 1, false, MouseEvent.BUTTON1));
	}

	// What AWT tells the i-th frame when the user clicks into it.
	private static void focus(Document browser, int i) {
		// Calls focusGained directly, so the test needs no real window focus.
		Component frame = browser.getComponent(i);
		((DocumentFrame)frame).focusGained(new FocusEvent(frame, FocusEvent.FOCUS_GAINED));
	}
}
