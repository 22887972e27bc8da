package ice.htmlbrowser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.spi.URLStreamHandlerProvider;

/**
 * Serves the jam URLs that ProcessURL.toJarUrl and BrowserClassLoader.getResource build,
 * jam://(encoded base URL)/(name): the name is read relative to the base by the class loader kept
 * for that base, from the jars it has loaded; a base that is a jar file is loaded first.
 * Registered in META-INF/services.
 */
public class JamHandler extends URLStreamHandlerProvider {
	public URLStreamHandler createURLStreamHandler(String protocol) {
		if (!protocol.equals("jam")) return null;
		return new URLStreamHandler() {
			protected URLConnection openConnection(URL url) throws IOException {
				String base = URLDecoder.decode(url.getHost());
				BrowserClassLoader loader = BrowserClassLoader.getBrowserClassLoader(base, base);
				if (base.toLowerCase().endsWith(".jar")) loader.loadJar(new URL(base));
				InputStream in = loader.getResourceAsStream(url.getFile().substring(1));
				if (in == null) throw new FileNotFoundException(url.toString());
				return new URLConnection(url) {
					public void connect() {}
					public InputStream getInputStream() { return in; }
					public String getContentType() { return guessContentTypeFromName(url.getFile()); }
				};
			}

			// the host is an encoded URL, not a name to look up
			protected InetAddress getHostAddress(URL url) { return null; }
		};
	}
}
