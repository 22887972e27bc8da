package ice.htmlbrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Frame;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

class HttpTest {
	private static HttpServer server;

	@AfterEach
	void close() {
		for (Frame frame : Frame.getFrames()) frame.dispose();
	}

	@Test
	void aCookieSetByOnePageComesBackOnTheNext() throws Exception {
		String set = serve("/set", x -> {
			x.getResponseHeaders().add("Set-Cookie", "id=42; Path=/");
			reply(x, 200, "cookie set");
		});
		String show = serve("/show", x -> reply(x, 200, "got " + x.getRequestHeaders().getFirst("Cookie")));
		ICEBrowser ice = BrowserTest.open(set);
		showing(ice, "cookie set");
		ice.setCurrentLocation(show);
		assertEquals("got id=42", showing(ice, "got"));
	}

	@Test
	void aRedirectShowsItsTargetAndSendsTheReferer() throws Exception {
		String from = serve("/from", x -> reply(x, 200, "start"));
		String moved = serve("/moved", x -> {
			x.getResponseHeaders().add("Location", "/target");
			reply(x, 302, "moved");
		});
		serve("/target", x -> reply(x, 200, "target from " + x.getRequestHeaders().getFirst("Referer")));
		ICEBrowser ice = BrowserTest.open(from);
		showing(ice, "start");
		ice.setCurrentLocation(moved);
		assertEquals("target from " + from, showing(ice, "target"));
	}

	@Test
	void aProtectedPageAsksForALoginAndShowsThePageAfterIt() throws Exception {
		String secret = serve("/secret", x -> {
			if (("Basic " + Htuu.encode("ann:pw")).equals(x.getRequestHeaders().getFirst("Authorization"))) {
				reply(x, 200, "welcome ann");
			} else {
				x.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"club\"");
				reply(x, 401, "no entry");
			}
		});
		ICEBrowser ice = BrowserTest.open(secret);
		AuthDialog dialog = FormTest.window(AuthDialog.class);
		// The rows are realm, login and password, then the OK and Cancel buttons.
		FormTest.type(dialog.getComponent(3), "ann");
		FormTest.type(dialog.getComponent(5), "pw");
		FormTest.click(dialog.getComponent(6), 5, 5);
		assertEquals("welcome ann", showing(ice, "welcome"));
	}

	@Test
	void aMissingPageOrAServerErrorShowsTheError() throws Exception {
		String broken = serve("/broken", x -> reply(x, 500, "server broke"));
		String missing = broken.replace("broken", "missing");
		ICEBrowser ice = BrowserTest.open(missing);
		assertEquals("Cannot connect to|" + missing + "|URL Not Found", showing(ice, "Found"));
		ice.setCurrentLocation(broken);
		assertEquals("server broke", showing(ice, "broke"));
	}

	// Adds a page to the test server on 127.0.0.1 (started at the first call) and returns its URL.
	static String serve(String path, HttpHandler handler) throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			// a page may hold its answer open while others are asked for
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		server.createContext(path, handler);
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	static void reply(HttpExchange exchange, int code, String html) throws IOException {
		byte[] body = html.getBytes("ISO-8859-1");
		exchange.getResponseHeaders().add("Content-Type", "text/html");
		exchange.sendResponseHeaders(code, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	// The words of the page shown, once they contain the text (or after 10 s).
	static String showing(ICEBrowser ice, String text) throws Exception {
		String words = "";
		for (int i = 0; i < 100 && !words.contains(text); i++) {
			Thread.sleep(100);
			words = BrowserTest.laidOut(BrowserTest.docOf(ice.getBrowser()));
		}
		return words;
	}
}
