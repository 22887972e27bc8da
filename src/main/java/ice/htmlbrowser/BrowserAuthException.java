package ice.htmlbrowser;

import java.io.IOException;

/**
 * Authorization failed; the message is an HTML page to show instead of the document.
 */
class BrowserAuthException extends IOException {
	BrowserAuthException(String htmlMessage) {
		super(htmlMessage);
	}
}
