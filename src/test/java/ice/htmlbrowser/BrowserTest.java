/*
 * Opens pages in a browser window set up as ICEBrowser.main does and checks the layout. A local
 * page's words must fall on the expected lines, and the frame title must carry the page title. A
 * list starting at Integer.MAX_VALUE and a bare sign as a font size must still leave every word
 * parsed. Other tests use the open and docOf helpers.
 */
package ice.htmlbrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;

class BrowserTest {

	@Test
	void opensALocalPageAndLaysOutItsWords() throws Exception {
		Path page = Files.createTempFile("page", ".html");
		Files.writeString(page, "<html><head><title>Test Page</title></head><body><h1>Big Heading</h1>"
			+ "<p>First paragraph here.</p><ul><li>alpha<li>beta</ul></body></html>");
		ICEBrowser ice = open(page.toUri().toString());
		Frame frame = (Frame)ice.getParent();
		try {
			DocContainer doc = docOf(ice.getBrowser());
			String lines = "";
			// Polls up to 100 × 100 ms, because the page is laid out while this thread goes on;
			// the test stops once beta starts a line of its own.
			for (int i = 0; i < 100 && !lines.contains("|beta"); i++) {
				Thread.sleep(100);
				lines = laidOut(doc);
			}
			assertEquals("Big Heading|First paragraph here.|alpha|beta", lines);
			assertEquals("ICE Browser - [Test Page]", frame.getTitle());
		} finally {
			frame.dispose();
		}
	}

	@Test
	void anAlphaListPastItsLargestNumberAndASignAloneAsFontSizeKeepTheParserGoing() throws Exception {
		// The start is Integer.MAX_VALUE, so the second item's number goes past the largest int.
		String page = "<ol type=a start=2147483647><li>one<li>two</ol><p>three <font size=+>four</font> END";
		assertEquals(Set.of("one", "two", "three", "four", "END"), TableImageTest.words(TableImageTest.open(page)).keySet());
	}

	// The browser window as ICEBrowser.main joins it, shown with the location.
	static ICEBrowser open(String location) {
		Frame frame = new Frame();
		frame.setLayout(new BorderLayout());
		ICEBrowser ice = new ICEBrowser(location, frame);
		frame.add(ice, "Center");
		frame.setSize(400, 600);
		frame.setVisible(true);
		return ice;
	}

	// The container of the document shown in a plain (frameless) page.
	static DocContainer docOf(Document document) {
		// Expects the document's first child to be a container whose first child is the
		// DocContainer; that is the shape of a page without frames.
		return (DocContainer)((Container)document.getComponent(0)).getComponent(0);
	}

	// The words of the box chain, with "|" where a word starts a lower line.
	static String laidOut(DocContainer doc) throws Exception {
		// firstBox is private, so it is read through reflection.
		Field first = DocContainer.class.getDeclaredField("firstBox");
		first.setAccessible(true);
		StringBuilder words = new StringBuilder();
		int y = 0;
		for (Box box = (Box)first.get(doc); box != null; box = box.getNext()) {
			if (box instanceof BoxWord) {
				// A word lower than the previous one starts a new line, marked with |; a word at
				// the same y gets a space instead.
				if (words.length() > 0) words.append(box.location().y > y ? "|" : " ");
				y = box.location().y;
				words.append(((BoxWord)box).getSelectedText().trim());
			}
		}
		return words.toString();
	}
}
