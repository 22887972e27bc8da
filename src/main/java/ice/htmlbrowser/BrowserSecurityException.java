package ice.htmlbrowser;

/**
 * An applet tried something the browser's security manager does not allow.
 */
class BrowserSecurityException extends SecurityException {
	BrowserSecurityException(String check) {
		super(check);
	}
	BrowserSecurityException(String check, String detail) {
		super(check + ": " + detail);
	}
}
