package ice.htmlbrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.imageio.ImageIO;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AppletTest {
	// An applet that shows its PARAM and the width of an image from its jar, and tells when stopped.
	private static final String HELLO = "public class Hello extends java.applet.Applet {\n"
		+ "  java.awt.Label label = new java.awt.Label();\n"
		+ "  public void init() {\n"
		+ "    java.awt.Image image = getImage(getClass().getResource(\"dot.gif\"));\n"
		+ "    java.awt.MediaTracker tracker = new java.awt.MediaTracker(this);\n"
		+ "    tracker.addImage(image, 0);\n"
		+ "    try { tracker.waitForAll(); } catch (InterruptedException e) {}\n"
		+ "    label.setText(getParameter(\"greeting\") + \" \" + image.getWidth(null));\n"
		+ "    add(label);\n"
		+ "  }\n"
		+ "  public void stop() { label.setText(\"stopped\"); }\n"
		+ "  public void destroy() { label.setText(\"destroyed\"); }\n"
		+ "}\n";
	// An applet that sets the priority of a thread of its own and the highest priority of the browser's threads.
	private static final String MEDDLER = "public class Meddler extends java.applet.Applet {\n"
		+ "  public void init() {\n"
		+ "    Thread own = new Thread(\"own\");\n"
		+ "    own.setPriority(Thread.MIN_PRIORITY);\n"
		+ "    String browser = \"changed\";\n"
		+ "    try { Thread.currentThread().getThreadGroup().getParent().setMaxPriority(Thread.MAX_PRIORITY); }\n"
		+ "    catch (SecurityException e) { browser = \"refused\"; }\n"
		+ "    add(new java.awt.Label(\"own \" + own.getPriority() + \", browser \" + browser));\n"
		+ "  }\n"
		+ "}\n";

	@AfterEach
	void close() {
		for (Frame frame : Frame.getFrames()) frame.dispose();
	}

	@Test
	void anAppletShowsReadsItsParamAndJarImageAndStopsWhenThePageIsLeft() throws Exception {
		serveJar("/hello.jar");
		String page = HttpTest.serve("/applet.html", x -> HttpTest.reply(x, 200, "<p>before<applet code=Hello.class "
			+ "archive=hello.jar width=120 height=40 hspace=20 vspace=10><param name=greeting value=Hi></applet>after"));
		ICEBrowser ice = BrowserTest.open(page);
		Label label = appletLabel(ice, "Hi 7");
		assertEquals("Hi 7", label.getText());
		assertTrue(label.isShowing());
		assertEquals("before after", HttpTest.showing(ice, "after"));
		// HSPACE and VSPACE leave 20 and 10 pixels around the applet: "after" begins 20 past it.
		Box box = NavigationTest.box(ice, BoxApplet.class);
		assertEquals(new Dimension(160, 60), box.size());
		assertEquals(box.location().x + 120 + 20, box.getNext().location().x);
		ice.setCurrentLocation(HttpTest.serve("/left.html", x -> HttpTest.reply(x, 200, "elsewhere")));
		assertEquals("stopped", textOf(label, "stopped"));
		ice.getBrowser().clearCache();
		assertEquals("destroyed", textOf(label, "destroyed"));
	}

	@Test
	void aJarPageIsShownFromInsideTheJar() throws Exception {
		ICEBrowser ice = BrowserTest.open(serveJar("/site.jar"));
		assertEquals("inside the jar", HttpTest.showing(ice, "inside"));
	}

	@Test
	void aPageWithMathShowsTheTextAfterIt() throws Exception {
		String page = HttpTest.serve("/math.html", x -> HttpTest.reply(x, 200, "<p>area <math>&pi; r<sup>2</sup></math> and more"));
		ICEBrowser ice = BrowserTest.open(page);
		assertEquals("area and more", HttpTest.showing(ice, "more"));
		// The formula keeps the space before it, as a word does: at a line's start it is narrower by
		// that space, and its text is drawn that much further left.
		Box math = NavigationTest.box(NavigationTest.ready(ice), BoxMath.class);
		int spaced = math.width, inked = firstInk(math);
		math.layout(0, true);
		assertTrue(spaced > math.width);
		assertEquals(spaced - math.width, inked - firstInk(math));
	}

	@Test
	void anAppletInTheSandboxChangesItsOwnThreadsOnly() throws Exception {
		Path dir = Files.createTempDirectory("applet");
		compile(dir, "Meddler", MEDDLER);
		Path page = Files.writeString(dir.resolve("meddler.html"), "<applet code=Meddler.class width=200 height=30></applet>");
		// The sandbox as ICEBrowser.main installs it; the page is a file, as the test server's classes count as untrusted.
		System.setSecurityManager(new BrowserSecurityManager());
		try {
			ICEBrowser ice = BrowserTest.open(page.toUri().toString());
			assertEquals("own 1, browser refused", appletLabel(ice, "own 1, browser refused").getText());
		} finally {
			System.setSecurityManager(null);
		}
	}

	// The label the page's applet shows, once it shows the text (or after 10 s).
	private static Label appletLabel(ICEBrowser ice, String text) throws InterruptedException {
		Label label = new Label();
		for (int i = 0; i < 100 && !label.getText().equals(text); i++) {
			Thread.sleep(100);
			for (Component c : BrowserTest.docOf(ice.getBrowser()).getComponents()) {
				if (c instanceof Applet && ((Applet)c).getComponentCount() > 0) label = (Label)((Applet)c).getComponent(0);
			}
		}
		return label;
	}

	private static void compile(Path dir, String name, String source) throws java.io.IOException {
		Path file = Files.writeString(dir.resolve(name + ".java"), source);
		ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-d", dir.toString(), file.toString());
	}

	// The first column the box paints on.
	private static int firstInk(Box box) {
		BufferedImage image = new BufferedImage(box.width, box.height, BufferedImage.TYPE_INT_RGB);
		box.paint(image.createGraphics());
		for (int x = 0; ; x++)
			for (int y = 0; y < box.height; y++)
				if (image.getRGB(x, y) != Color.black.getRGB()) return x;
	}

	private static String textOf(Label label, String expected) throws InterruptedException {
		for (int i = 0; i < 50 && !label.getText().equals(expected); i++) Thread.sleep(100);
		return label.getText();
	}

	// Serves Hello compiled from source, with a 7x5 GIF and an index page, as a jar.
	private static String serveJar(String path) throws java.io.IOException {
		Path dir = Files.createTempDirectory("applet");
		compile(dir, "Hello", HELLO);
		ByteArrayOutputStream gif = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "gif", gif);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (JarOutputStream jar = new JarOutputStream(out)) {
			jar.putNextEntry(new ZipEntry("Hello.class"));
			jar.write(Files.readAllBytes(dir.resolve("Hello.class")));
			jar.putNextEntry(new ZipEntry("dot.gif"));
			jar.write(gif.toByteArray());
			jar.putNextEntry(new ZipEntry("index.html"));
			jar.write("<p>inside the jar".getBytes());
		}
		byte[] body = out.toByteArray();
		return HttpTest.serve(path, x -> {
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
	}
}
