/*
 * Runs the browser against a local HttpServer to check cookies, redirects with their Referer,
 * Basic login through AuthDialog, error pages, cookie domain rules, cookies over HTTPS and
 * cancelled logins. serve starts one static server on a free port at its first call and adds each
 * handler under its own path, so those paths stay registered for the rest of the run and
 * FramesTest and NavigationTest add theirs to the same server. far points the JVM's HTTP proxy at
 * that server, so made-up host names reach it; close clears the proxy host after each test.
 * showing polls the laid-out words of the main document until they hold a given text.
 */
package ice.htmlbrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Frame;
import java.awt.Label;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

class HttpTest {
	/**
	 * One server shared by every test of the run; it is created by the first serve call and never
	 * recreated.
	 */
	private static HttpServer server;

	@AfterEach
	void close() {
		for (Frame frame : Frame.getFrames()) frame.dispose();
		// Without http.proxyHost the JDK's HTTP connections go direct, which undoes far for the
		// next test.
		System.clearProperty("http.proxyHost");
	}

	@Test
	void aCookieSetByOnePageComesBackOnTheNext() throws Exception {
		String set = serve("/set", x -> {
			// Path=/ makes the cookie apply to /show on the same host and port.
			x.getResponseHeaders().add("Set-Cookie", "id=42; Path=/");
			reply(x, 200, "cookie set");
		});
		String show = serve("/show", x -> reply(x, 200, "got " + x.getRequestHeaders().getFirst("Cookie")));
		ICEBrowser ice = BrowserTest.open(set);
		showing(ice, "cookie set");
		ice.setCurrentLocation(show);
		// The handler echoes the Cookie request header, so "got id=42" shows the cookie was sent
		// back.
		assertEquals("got id=42", showing(ice, "got"));
	}

	@Test
	void aRedirectShowsItsTargetAndSendsTheReferer() throws Exception {
		String from = serve("/from", x -> reply(x, 200, "start"));
		String moved = serve("/moved", x -> {
			// A relative Location, resolved against the server that sent it.
			x.getResponseHeaders().add("Location", "/target");
			reply(x, 302, "moved");
		});
		serve("/target", x -> reply(x, 200, "target from " + x.getRequestHeaders().getFirst("Referer")));
		ICEBrowser ice = BrowserTest.open(from);
		showing(ice, "start");
		ice.setCurrentLocation(moved);
		// The expected Referer is the page shown before the redirect, not the /moved URL.
		assertEquals("target from " + from, showing(ice, "target"));
	}

	@Test
	void aProtectedPageAsksForALoginAndShowsThePageAfterIt() throws Exception {
		String secret = serve("/secret", x -> {
			// The credential expected is Htuu.encode of "ann:pw" after "Basic "; any other or
			// missing Authorization header gets a 401 with the realm.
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
		// Component 5 is the password field and 6 is the OK button.
		FormTest.type(dialog.getComponent(5), "pw");
		FormTest.click(dialog.getComponent(6), 5, 5);
		assertEquals("welcome ann", showing(ice, "welcome"));
	}

	@Test
	void aMissingPageOrAServerErrorShowsTheError() throws Exception {
		String broken = serve("/broken", x -> reply(x, 500, "server broke"));
		// No context matches /missing, so the server answers 404 and the browser shows its own
		// message; | separates lines in the laid-out text.
		String missing = broken.replace("broken", "missing");
		ICEBrowser ice = BrowserTest.open(missing);
		assertEquals("Cannot connect to|" + missing + "|URL Not Found", showing(ice, "Found"));
		ice.setCurrentLocation(broken);
		// A 500 with a body shows the server's own body.
		assertEquals("server broke", showing(ice, "broke"));
		// without a page of its own the error shows as one that cannot be loaded
		ice.setCurrentLocation(serve("/forbidden", x -> {
			// A length of -1 sends the 403 with no body.
			x.sendResponseHeaders(403, -1);
			x.close();
		}));
		NavigationTest.shows(ice, "response code: 403");
	}

	@Test
	void aCookieForATopLevelDomainIsNotSentToAnotherSite() throws Exception {
		serve("/wide", x -> {
			// Domain=.test names a top-level domain, so the cookie must not go to other.test.
			x.getResponseHeaders().add("Set-Cookie", "wide=1; Domain=.test; Path=/");
			reply(x, 200, "cookie set");
		});
		serve("/other", x -> reply(x, 200, "other got " + x.getRequestHeaders().getFirst("Cookie")));
		// far routes this made-up host through the local server as proxy, where the path /wide
		// reaches the handler.
		ICEBrowser ice = BrowserTest.open(far("http://shop.one.test/wide"));
		showing(ice, "cookie set");
		ice.setCurrentLocation("http://other.test/other");
		// getFirst returns null when no Cookie header came, and concatenation prints it as "null".
		assertEquals("other got null", showing(ice, "other"));
	}

	@Test
	void aCookieComesBackOverHttps() throws Exception {
		Path store = Files.createTempDirectory("tls").resolve("store.p12");
		// keytool from the running JDK makes a self-signed RSA key pair for localhost in a PKCS12
		// store; waitFor ensures the store exists before it is loaded.
		new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
			"-keystore", store.toString(), "-storepass", "secret", "-keyalg", "RSA", "-dname", "CN=localhost",
			"-ext", "san=dns:localhost").inheritIO().start().waitFor();
		KeyStore keys = KeyStore.getInstance(store.toFile(), "secret".toCharArray());
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
		keyManagers.init(keys, "secret".toCharArray());
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX");
		// The same store serves as trust store, so the self-signed certificate is trusted by this
		// context.
		trustManagers.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		// The root context answers every path with that path and the Cookie received, and sets
		// tls=1 each time.
		https.createContext("/", x -> {
			x.getResponseHeaders().add("Set-Cookie", "tls=1");
			reply(x, 200, x.getRequestURI().getPath() + " got " + x.getRequestHeaders().getFirst("Cookie"));
		});
		https.start();
		SSLSocketFactory sockets = HttpsURLConnection.getDefaultSSLSocketFactory();
		// The default factory is swapped for one that trusts the test certificate and is restored
		// in finally so later tests get the old one back.
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		try {
			String site = "https://localhost:" + https.getAddress().getPort();
			ICEBrowser ice = BrowserTest.open(site + "/first");
			showing(ice, "/first");
			ice.setCurrentLocation(site + "/second");
			// The second request must carry the cookie set by the first.
			assertEquals("/second got tls=1", showing(ice, "/second"));
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(sockets);
			https.stop(0);
		}
	}

	@Test
	void aLoginIsAskedForWithoutARealmOrWithAnUnquotedOne() throws Exception {
		// A 401 without WWW-Authenticate must still bring up the login dialog.
		ICEBrowser ice = BrowserTest.open(serve("/bare", x -> reply(x, 401, "no entry")));
		// Component 7 is the Cancel button.
		FormTest.click(FormTest.window(AuthDialog.class).getComponent(7), 5, 5);
		NavigationTest.shows(ice, "Authorization Required");
		ice.setCurrentLocation(serve("/plain", x -> {
			x.getResponseHeaders().add("WWW-Authenticate", "Basic realm=lounge");
			reply(x, 401, "no entry");
		}));
		AuthDialog dialog = FormTest.window(AuthDialog.class);
		// Component 1 is the realm label; the unquoted realm must appear as it stands.
		assertEquals("lounge", ((Label)dialog.getComponent(1)).getText());
		FormTest.click(dialog.getComponent(7), 5, 5);
	}

	@Test
	void cancellingAProxyLoginShowsTheAuthorizationError() throws Exception {
		serve("/gate", x -> {
			// A 407 with Proxy-Authenticate, reached through far, so the local server plays the
			// proxy asking for a login.
			x.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"gate\"");
			reply(x, 407, "proxy login");
		});
		ICEBrowser ice = BrowserTest.open(far("http://far.test/gate"));
		FormTest.click(FormTest.window(AuthDialog.class).getComponent(7), 5, 5);
		NavigationTest.shows(ice, "Authorization Required");
	}

	// Adds a page to the test server on 127.0.0.1 (started at the first call) and returns its URL.
	static String serve(String path, HttpHandler handler) throws IOException {
		// Port 0 lets the system pick a free port, read back from getAddress below.
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			// a page may hold its answer open while others are asked for
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		// HttpServer refuses a second context on the same path, so every path passed to serve must
		// be unique across the whole run.
		server.createContext(path, handler);
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	// The location, reached through the test server as the browser's proxy (till the test ends).
	static String far(String location) {
		// A JVM-wide setting; it reads the port of a server that must already exist, so serve must
		// be called earlier in the test.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return location;
	}

	static void reply(HttpExchange exchange, int code, String html) throws IOException {
		// With the byte length known up front the response has a fixed length, and close ends the
		// exchange.
		byte[] body = html.getBytes("ISO-8859-1");
		exchange.getResponseHeaders().add("Content-Type", "text/html");
		exchange.sendResponseHeaders(code, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	// The words of the page shown, once they contain the text (or after 10 s).
	static String showing(ICEBrowser ice, String text) throws Exception {
		// Starts empty so the loop runs at least once; with an empty text it does not run and ""
		// is returned.
		String words = "";
		for (int i = 0; i < 100 && !words.contains(text); i++) {
			Thread.sleep(100);
			words = BrowserTest.laidOut(BrowserTest.docOf(ice.getBrowser()));
		}
		// Returned even when the text never appeared; callers do the asserting.
		return words;
	}
}
