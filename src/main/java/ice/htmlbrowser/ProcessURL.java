package ice.htmlbrowser;

import java.awt.Component;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

// the main downloading class. It handles setting up a connection to the web server,
// reading the response, saving files, and feeding html document data to the parser.

class ProcessURL implements Runnable {

	private Thread thread;
	private volatile boolean stopped = false;
	
	private URL url;
	private FrameInfo frameInfo;	
	private Component component;
	private Parser parser;
	private String formData;
	
	ProcessURL(FrameInfo frameInfo, Component component, Parser parser, URL url, String formData) {
		this.frameInfo = frameInfo;
		this.component = component;
		this.parser = parser;
		this.url = url;
		this.formData = formData;
	}
		
	/**
	 * Only the first call starts a thread. Because stopped is never reset, a start after stop runs
	 * a thread that returns at its first check.
	 */
	void start() {
		if (thread != null)
			return;		
		thread = new Thread(this);
		thread.start();
	}
	
	/**
	 * The thread is not interrupted. run only sees the flag at its stopped checks, so a read
	 * already in progress finishes first.
	 */
	void stop() {
		stopped = true;
		thread = null;
	}

	public void run() {	
		// Set up connection. Check to see if the document has been moved.	
		// jam is set when a .jar URL was rewritten to a jam:// URL and has to be loaded again.
		boolean jam;
		BrowserURLLoader loader;
		String contentType;

		do {
			jam = false;

			loader = new BrowserURLLoader(url, formData, component, frameInfo.getReferer());

			if (stopped)
				return;

			try {
				loader.getInputStream();
				// Use the URL the connection ended at, so the document base follows a moved
				// document.
				url = loader.getConnection().getURL();
				frameInfo.setDocumentBase(url);
			}
			catch (UnknownHostException ex) {
				String errorMessage = "<H4>Unknown host : "+ex.getMessage()+"<BR>" +"</H4>";
				frameInfo.htmlAppend(errorMessage);
				return;
			}
			catch (NoRouteToHostException ex) {
				String errorMessage = "<hr>\nAn error occurred while connecting to "+url.toString() + 
					"<dl><dt>The server responded with:</dt><dd>" + ex.getMessage() + 
					"</dd></dl><hr>";
				frameInfo.htmlAppend(errorMessage);				
				return;				
			}
			catch (BrowserAuthException ex) {
				String errorMessage = ex.getMessage();
				frameInfo.htmlAppend(errorMessage);
				return;
			}
			catch (IOException ex) {
				String heading = "<H4>Cannot connect to "+url.toString()+"</H4>";
				String errorMessage = heading + "<p>" + ex.getMessage();
				frameInfo.htmlAppend(errorMessage);
				return;
			}
			catch (Exception ex) {
				frameInfo.htmlAppend("<H4>Cannot connect to "+url.toString()+"</H4><p>"+ex);
				return;
			}
			catch (Error er) {
				frameInfo.htmlAppend("<H4>Cannot connect to "+url.toString()+"</H4><p>"+er);
				return;
			}
		
			contentType = loader.getContentType();
			if (contentType == null)
				contentType = "unknown";

			// See if we're still here.	
			if (stopped)
				return;

			String file = url.getFile();			
			if (file.endsWith(".jar") || file.endsWith(".JAR") ) {
				loader.disconnect();
				try {
					url = toJarUrl(url);		
					jam = true;
				}
				catch (MalformedURLException e) {
					String errorMessage = 
						"A malformed URL was encounteredwhile connecting to "+url.toString() +
						"<dl><dt>The response was :</dt>" +		
						"<dd>"+e.getMessage()+"</dd></dl><hr>";
					frameInfo.htmlAppend(errorMessage);					
					return;
				}
			}
		} while (jam);

		// Images are not parsed. The page only gets an IMG tag that points back at the same URL.
		if (contentType.equals("image/gif") || contentType.equals("image/jpeg")) {
			loader.disconnect();
			String page = "<H4>" + url.toString() + "</H4>" +
			"<P> <CENTER><IMG SRC=\"" + url.toString() + "\"></CENTER>";
			frameInfo.htmlAppend(page);
		}

		else if (contentType.startsWith("application")) {
			// The file is saved under the URL's file part, including any query string.
			saveFile(loader, url.getFile());
		}

		else {
			if (stopped)
				return;

			try {
				LexCache cache = Browser.getCache();

				// Don't cache query URLs [i.e. any url with a '?']
				if (formData == null && url.getFile().indexOf('?') < 0 && cache != null) {				
					LexCacheCell cell = cache.create(url, contentType);					
					parser.load(loader, contentType, cell);
				}
				else {
					parser.load(loader, contentType, null);
				}
			}
			catch (IOException e) {
				String heading = "<H4>Cannot connect to "+url.toString()+"<BR>" +"</H4>";
				String errorMessage = heading + e.getMessage();
				frameInfo.htmlAppend(errorMessage);
				return;
			}
		}		
	}
	
	// given a URL that points to a jar file, create a new URL that uses the jam
	// protocol, with the encoded original URL as host and the reference (or index.html) as file.
	private URL toJarUrl(URL url) throws MalformedURLException {
	
		String u = url.getProtocol() + "://" + url.getAuthority() + url.getFile();
			
		String ref = url.getRef();
		if (ref == null || ref.equals(""))
			ref="index.html";
			
		// Encoding escapes ':' and '/', so the whole original URL fits in one host part, e.g.
		// http%3A%2F%2Fhost%2Fa%2Fb.jar.
		u = URLEncoder.encode(u);
		
		u = "jam://"+u + "/" + ref;
		
		return new URL(u);
	}

	// download a file
	private void saveFile(BrowserURLLoader loader, String file) {
		try {
			new BrowserTools(component).saveToFile(loader.getInputStream(), file);
		}
		catch (IOException e) {
			String errorMessage = "<H4>Could not save "+url.toString()+"</H4>";
			frameInfo.htmlAppend(errorMessage);					
			return;
		}
		// This is reached only when saving threw no IOException.
		String message = "<H4>" + url.toString() + "<BR>"+ "File download complete </H4>";
		frameInfo.htmlAppend(message);					
	}
}
