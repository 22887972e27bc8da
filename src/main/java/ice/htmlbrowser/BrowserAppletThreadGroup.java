package ice.htmlbrowser;

/**
 * The thread group the applets of one class loader run in.
 */
class BrowserAppletThreadGroup extends ThreadGroup {
	BrowserAppletThreadGroup(String name) {
		super(name);
	}
}
