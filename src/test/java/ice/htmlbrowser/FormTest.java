/*
 * Fills a served form with real mouse clicks and key presses through java.awt.Robot, then submits
 * it by GET, by POST and through the image input. The answer handler puts what it received on a
 * queue, and each test reads its result from there. The tests rely on the order of the document
 * container's children: 0 text, 1 password, 2 and 3 checkboxes, 5 and 6 radio b and the popup
 * select, 7 the multiple list, 8 the textarea, 9 submit and 10 reset.
 */
package ice.htmlbrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Frame;
import java.awt.List;
import java.awt.Point;
import java.awt.Robot;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// A form filled with the mouse and keyboard, submitted to a local server, and reset.
class FormTest {
	/**
	 * Shared by all tests; each submit adds one line, so a test polls for exactly the line it
	 * causes.
	 */
	static BlockingQueue<String> received = new LinkedBlockingQueue<>();
	static String form;
	static Robot robot;

	@BeforeAll
	static void serve() throws Exception {
		// The query of the form's own URL becomes its method attribute, so ?GET and ?POST serve
		// the same form submitted two ways.
		form = HttpTest.serve("/form", x -> HttpTest.reply(x, 200, "<h1>Form</h1><form action=\"answer?via=form\" method="
			+ x.getRequestURI().getQuery() + "><input name=t value=x> <input type=password name=p>"
			+ "<p><input type=checkbox name=c value=yes> <input type=checkbox name=d checked>"
			+ " <input type=radio name=r value=a checked> <input type=radio name=r value=b> <input type=hidden name=h value=hid>"
			+ "<p><select name=s><option>one<option selected>two<option value=3>three</select>"
			+ " <select name=m multiple size=3><option value=A>Aa<option selected>Bb<option>Cc</select>"
			+ "<p><textarea name=ta rows=2 cols=10>init</textarea><p><input type=submit name=go value=Go>"
			+ " <input type=reset name=rs> <input type=image name=img src=none.gif width=40 height=20></form>"));
		HttpTest.serve("/answer", x -> {
			// The line is method, query and body joined by spaces, so a GET with no body ends in a
			// space, and for a POST the query is only the action's via=form.
			received.add(x.getRequestMethod() + " " + x.getRequestURI().getQuery() + " " + new String(x.getRequestBody().readAllBytes()));
			HttpTest.reply(x, 200, "<h1>Answer</h1><p>" + x.getRequestMethod());
		});
	}

	@AfterEach
	void close() {
		for (Frame frame : Frame.getFrames()) frame.dispose();
	}

	@Test
	void theEnteredPairsArriveByGetAndByPost() throws Exception {
		ICEBrowser ice = open("GET");
		DocContainer doc = fill(ice);
		// The password field echoes '*'.
		assertEquals('*', ((TextField)doc.getComponent(1)).getEchoChar());
		click(doc.getComponent(9), 5, 5);
		// hi is added after x because typing goes to the field's end. The unticked d is left out.
		// s sends its option's value 3. m sends A by value and Bb by its text, since that option
		// has no value.
		String pairs = "t=xhi&p=pw&c=yes&r=b&h=hid&s=3&m=A&m=Bb&ta=initab";
		// The submit button adds go=Go; the image click later adds img.x and img.y from the 5,5
		// offset instead.
		assertEquals("GET via=form&" + pairs + "&go=Go ", received.poll(10, TimeUnit.SECONDS));
		assertEquals("Answer|GET", HttpTest.showing(ice, "GET"));
		ice.setCurrentLocation(form + "?POST");
		HttpTest.showing(ice, "Form");
		fill(NavigationTest.ready(ice));
		Box image = NavigationTest.box(ice, BoxInputImage.class);
		Point scroll = NavigationTest.docOf(ice).getScrollPosition();
		// The image input is a box in the document, not a component, so its point in the container
		// is its layout location minus the scroll position.
		click(NavigationTest.docOf(ice), image.location().x + 5 - scroll.x, image.location().y + 5 - scroll.y);
		assertEquals("POST via=form " + pairs + "&img.x=5&img.y=5", received.poll(10, TimeUnit.SECONDS));
		assertEquals("Answer|POST", HttpTest.showing(ice, "POST"));
	}

	@Test
	void resetBringsBackTheInitialValues() throws Exception {
		DocContainer doc = fill(open("GET"));
		click(doc.getComponent(10), 5, 5);
		// Reset sends nothing, which a second of empty queue confirms; the submit that follows
		// sends the initial values, with d=on for a checked box without a value and p empty.
		assertNull(received.poll(1, TimeUnit.SECONDS));
		click(doc.getComponent(9), 5, 5);
		assertEquals("GET via=form&t=x&p=&d=on&r=a&h=hid&s=two&m=Bb&ta=init&go=Go ", received.poll(10, TimeUnit.SECONDS));
	}

	@Test
	void eachLineBreakOfTheTextAreaIsSentAsOneCrLf() throws Exception {
		DocContainer doc = NavigationTest.docOf(open("GET"));
		// A platform's text control may give its breaks as CR LF.
		((TextComponent)doc.getComponent(8)).setText("a\r\nb\nc");
		click(doc.getComponent(9), 5, 5);
		// Both the CR LF and the lone LF arrive as CR LF.
		assertEquals("GET via=form&t=x&p=&d=on&r=a&h=hid&s=two&m=Bb&ta=a\r\nb\r\nc&go=Go ", received.poll(10, TimeUnit.SECONDS));
	}

	ICEBrowser open(String method) throws Exception {
		return NavigationTest.ready(BrowserTest.open(form + "?" + method));
	}

	// Types behind the texts, ticks c, unticks d, picks radio b, "three" in the popup, and Aa as well in the list.
	DocContainer fill(ICEBrowser ice) throws Exception {
		DocContainer doc = NavigationTest.docOf(ice);
		type(doc.getComponent(0), "hi");
		type(doc.getComponent(1), "pw");
		for (int i : new int[] {2, 3, 5, 6}) click(doc.getComponent(i), 5, 5);
		// Clicking component 6 opens its options in a separate WindowChoice window. Item 2 is
		// "three", and the test waits for that window to close before going on.
		Window popup = window(WindowChoice.class);
		pick((List)popup.getComponent(0), 2);
		NavigationTest.until(() -> !popup.isShowing());
		// Item 0 of the multiple list adds Aa to the already selected Bb.
		pick((List)doc.getComponent(7), 0);
		type(doc.getComponent(8), "ab");
		return doc;
	}

	// Clicks the list's item.
	void pick(List list, int item) throws AWTException {
		// Each row is taken as the font height plus one, with the first row 4 pixels down, and the
		// click goes to the row's middle. For example, a height of 16 puts item 2 at y = 4 + 32 +
		// 8 = 44.
		int height = list.getFontMetrics(list.getFont()).getHeight() + 1;
		click(list, 10, 4 + item * height + height / 2);
	}

	// The first window of the class shown within 10 s.
	static <T extends Window> T window(Class<T> type) throws InterruptedException {
		// Looks every 100 ms for 10 s; fail throws, so its return value is never used.
		for (int i = 0; i < 100; i++, Thread.sleep(100))
			for (Window window : Window.getWindows())
				if (type.isInstance(window) && window.isShowing()) return type.cast(window);
		return fail(type.getSimpleName() + " not shown");
	}

	// Clicks the component at (x, y), as a user does.
	static void click(Component component, int x, int y) throws AWTException {
		// One Robot is made on first use and shared; type uses it directly, so it relies on the
		// click inside it having made the Robot first.
		if (robot == null) {
			robot = new Robot();
			robot.setAutoDelay(20);
		}
		Point at = component.getLocationOnScreen();
		robot.mouseMove(at.x + x, at.y + y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	}

	// Clicks into the text, goes to its end and types the lower-case letters; returns once they show.
	static void type(Component text, String letters) throws Exception {
		click(text, 5, 5);
		NavigationTest.until(text::isFocusOwner);
		// VK_END's char is sent first to move the caret to the end. The letters are upper-cased
		// because the key codes VK_A to VK_Z equal 'A' to 'Z', and without Shift they type lower
		// case.
		for (char key : ((char)KeyEvent.VK_END + letters.toUpperCase()).toCharArray()) {
			robot.keyPress(key);
			robot.keyRelease(key);
		}
		// Robot input arrives asynchronously, so the method waits until the text shows the
		// letters.
		NavigationTest.until(() -> ((TextComponent)text).getText().endsWith(letters));
	}
}
