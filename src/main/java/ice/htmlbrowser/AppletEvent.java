package ice.htmlbrowser;

import java.awt.Dimension;
import java.net.URL;

/**
 * An event for an applet's handler thread: 0 dispose, 1 load, 2 init, 3 start, 4 stop, 5 destroy,
 * 6 kill the thread group, 8 resize, 9 loaded, 10 show a document.
 */
class AppletEvent {
	int id;
	Dimension size;
	URL url;
	String target;

	AppletEvent(int id) {
		this.id = id;
	}
	AppletEvent(int id, Dimension size) {
		this.id = id;
		this.size = size;
	}
	AppletEvent(int id, URL url, String target) {
		this.id = id;
		this.url = url;
		this.target = target;
	}
}
