package ice.htmlbrowser;

import java.awt.CheckboxGroup;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds one form's controls in document order and builds its submission. Radio buttons are grouped
 * by name.
 */
class FormInfo {
	private Hashtable radioGroups = new Hashtable();
	private Vector entries = new Vector();
	private FrameInfo frame;
	private String action, method, target;

	FormInfo(FrameInfo frame, String action, String method, String target) {
		this.frame = frame;
		this.action = action;
		this.method = method;
		this.target = target;
	}
	void addEntry(FormEntry entry) { entries.addElement(entry); }
	void submit() {
		int n = entries.size();
		String formData = "";
		// Any method other than POST, including null, is sent as a query string. The comparison
		// ignores case.
		boolean post = "POST".equalsIgnoreCase(method);
		for (int i = 0 ; i < n ; i ++) {
			FormEntry entry = (FormEntry)entries.elementAt(i);
			int m = entry.getNumValues();
			for (int j = 0 ; j < m ; j ++) {
				// Pairs with a null name or value are left out of the submission.
				if (entry.getName(j) == null || entry.getValue(j) == null) continue;
				if (formData.length() > 0) formData += '&';
				formData += URLEncoder.encode(entry.getName(j)) + "=" +
				          URLEncoder.encode(entry.getValue(j));
			}
		}
		String url = this.action;
		// For GET the pairs follow "?" and no body is passed. For POST the URL is unchanged and
		// the pairs become the body. For example, name "q" with value "a b" encodes as "q=a+b".
		// After a query the action already has, they follow "&".
		if (!post) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + formData;
			formData = null;
		}
		frame.passMouseOverLink(MouseOverLinkEvent.MOUSE_ENTERED, url, target, formData, null);
		frame.passMouseOverLink(MouseOverLinkEvent.MOUSE_CLICKED, url, target, formData, null);
		frame.passMouseOverLink(MouseOverLinkEvent.MOUSE_EXITED, url, target, formData, null);
	}
	void reset() {
		int n = entries.size();
		for (int i = 0 ; i < n ; i ++) {
			FormEntry entry = (FormEntry)entries.elementAt(i);
			entry.reset();
		}
	}
	/**
	 * Radio buttons with the same name share one group, created on first use. Hashtable rejects a
	 * null name.
	 */
	CheckboxGroup getCheckboxGroup(String name) {
		CheckboxGroup result = (CheckboxGroup)radioGroups.get(name);
		if (result == null) {
			result = new CheckboxGroup();
			radioGroups.put(name, result);
		}
		return result;
	}
}
