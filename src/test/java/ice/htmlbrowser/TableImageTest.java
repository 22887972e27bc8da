/*
 * Lays out small HTML bodies and checks where boxes land: table cells with row and column spans,
 * an image floated left, image map and ismap clicks, and how deep a line with a tall image goes.
 * open writes the body to a temporary page, opens it, and polls until the word END is laid out,
 * each time rebuilding a flat list of boxes in which every table cell's boxes follow their table;
 * it then disposes the window. words maps each laid-out word to its place, and the tests compare
 * those places.
 */
package ice.htmlbrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class TableImageTest {

	@Test
	void tableCellsTakeTheirRowsAndColumns() throws Exception {
		// A spans two rows, B is bottom-aligned, C holds two lines, and F spans two columns, so D,
		// E and G must fall into the columns left free.
		List<Box> boxes = open("<p>Before<table border=1><tr><td rowspan=2>A</td><td valign=bottom>B</td><td>C<br>c2</td></tr>"
			+ "<tr><td>D</td><td>E</td></tr><tr><td colspan=2>F</td><td>G</td></tr></table><p>END");
		Map<String, Point> at = words(boxes);
		Box table = boxes.stream().filter(b -> b instanceof BoxTable).findFirst().get();
		assertTrue(at.get("A").y > table.location().y);
		assertEquals(at.get("A").x, at.get("F").x);
		assertEquals(at.get("B").x, at.get("D").x);
		assertEquals(at.get("C").x, at.get("E").x);
		assertEquals(at.get("C").x, at.get("G").x);
		assertTrue(at.get("A").x < at.get("B").x && at.get("B").x < at.get("C").x);
		assertEquals(at.get("D").y, at.get("E").y);
		assertEquals(at.get("F").y, at.get("G").y);
		assertTrue(at.get("C").y < at.get("D").y && at.get("D").y < at.get("F").y);
		// Row one is as tall as C's two lines, so the bottom-aligned B sits on the line of c2.
		assertEquals(at.get("c2").y, at.get("B").y);
	}

	@Test
	void leftImageFloatsWithTextBesideIt() throws Exception {
		// The 40 by 60 image floats left, so both lines of text start to its right and "two" still
		// starts above the image's bottom.
		List<Box> boxes = open("<img src=\"" + png() + "\" width=40 height=60 align=left>one<br>two<p>END");
		Map<String, Point> at = words(boxes);
		Box image = boxes.stream().filter(b -> b instanceof BoxImage).findFirst().get();
		assertTrue(at.get("one").x >= image.location().x + image.width);
		assertEquals(at.get("one").x, at.get("two").x);
		assertTrue(at.get("two").y < image.location().y + image.height);
	}

	@Test
	void mapAreasAndIsmapResolveClicks() throws Exception {
		String png = png();
		List<Box> boxes = open("<map name=m><area shape=rect coords=\"10,10,60,60\" href=rect.html>"
			+ "<area shape=circle coords=\"150,50,30\" href=circle.html><area shape=poly coords=\"80,90,110,60,140,90\" href=poly.html>"
			+ "<area coords=\"35%,5%,45%,25%\" href=pct.html></map><img src=\"" + png + "\" width=200 height=100 usemap=\"#m\">"
			+ "<a href=is.html><img src=\"" + png + "\" width=200 height=100 ismap></a><p>END");
		// Only image boxes are kept: the first is the usemap image, the second the ismap one.
		boxes.removeIf(b -> !(b instanceof BoxImage));
		Box map = boxes.get(0), ismap = boxes.get(1);
		// Click points are relative to the image; (35, 35) lies inside the rectangle from 10 to
		// 60.
		assertEquals("rect.html", map.mouseClicked(35, 35).getLink());
		assertEquals("circle.html", map.mouseClicked(150, 50).getLink());
		// (110, 80) lies inside the triangle (80, 90), (110, 60), (140, 90).
		assertEquals("poly.html", map.mouseClicked(110, 80).getLink());
		// Percentages of the 200 by 100 image give the rectangle 70..90 by 5..25, which holds (80,
		// 15).
		assertEquals("pct.html", map.mouseClicked(80, 15).getLink());
		// (65, 65) lies outside every area, so the click gives null.
		assertNull(map.mouseClicked(65, 65));
		// An ismap link gets the click point appended as ?x,y.
		assertTrue(ismap.mouseClicked(33, 44).getLink().endsWith("is.html?33,44"));
	}

	@Test
	void aLineIsAsDeepAsItsLowestBox() throws Exception {
		String png = png();
		List<Box> boxes = open("<img src=\"" + png + "\" width=10 height=40><img src=\"" + png + "\" width=10 height=40 align=middle><br>below<p>END");
		Box middle = boxes.stream().filter(b -> b instanceof BoxImage).skip(1).findFirst().get();
		// The line with the middle-aligned image must reach at least to its bottom, so "below"
		// starts there or lower.
		assertTrue(words(boxes).get("below").y >= middle.location().y + middle.height);
	}

	// A 10x10 PNG in a temporary file, as a file: URL.
	static String png() throws Exception {
		// A new file on every call, holding a black 10 by 10 image; width and height in the HTML
		// set its size on the page.
		Path file = Files.createTempFile("image", ".png");
		ImageIO.write(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB), "png", file.toFile());
		return file.toUri().toString();
	}

	// The boxes of the page once laid out in the browser window, those of each table cell after their table.
	static List<Box> open(String body) throws Exception {
		Path page = Files.createTempFile("page", ".html");
		Files.writeString(page, "<html><body>" + body + "</body></html>");
		ICEBrowser ice = BrowserTest.open(page.toUri().toString());
		try {
			Field first = DocContainer.class.getDeclaredField("firstBox");
			first.setAccessible(true);
			List<Box> boxes = new ArrayList<>();
			// Up to 100 polls, 100 ms apart; an empty list has no words, so the first pass always
			// runs.
			for (int i = 0; i < 100 && !words(boxes).containsKey("END"); i++) {
				Thread.sleep(100);
				// Rebuilt from scratch on each pass, as layout may have replaced the boxes since
				// the last poll.
				boxes.clear();
				add(boxes, (Box)first.get(BrowserTest.docOf(ice.getBrowser())));
			}
			return boxes;
		} finally {
			((Frame)ice.getParent()).dispose();
		}
	}

	static void add(List<Box> boxes, Box box) throws Exception {
		// cells is a private Vector of CellInfo; each cell's box.getText() starts that cell's
		// chain, and the recursion also flattens tables nested in cells.
		Field cells = BoxTable.class.getDeclaredField("cells");
		cells.setAccessible(true);
		for (; box != null; box = box.getNext()) {
			boxes.add(box);
			if (box instanceof BoxTable)
				for (Object cell : (Vector)cells.get(box))
					add(boxes, ((CellInfo)cell).box.getText());
		}
	}

	// Where each laid-out word is.
	static Map<String, Point> words(List<Box> boxes) {
		Map<String, Point> at = new HashMap<>();
		for (Box box : boxes)
			if (box instanceof BoxWord && box.location().y > 0)
				at.put(((BoxWord)box).getSelectedText().trim(), box.location());
		return at;
	}
}
