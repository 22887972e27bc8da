package ice.htmlbrowser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A button that resets its form; it is never submitted.
 */
class BoxInputReset extends BoxInputButton implements ActionListener {
	BoxInputReset(DocContainer doc, FormInfo form, String name, String defaultValue) {
		super(doc, form, name, defaultValue);
		button.addActionListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		form.reset();
	}

	public String getValue(int i) {
		return null;
	}
}
