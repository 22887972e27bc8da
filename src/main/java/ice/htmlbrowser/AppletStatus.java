package ice.htmlbrowser;

/**
 * Life-cycle state of one applet.
 */
class AppletStatus {
	boolean loaded;
	boolean initialized;
	boolean started;
	boolean destroyed;
	boolean halted;
}
