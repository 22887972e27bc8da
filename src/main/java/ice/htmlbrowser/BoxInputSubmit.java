/*
 * Submit button that makes only the pressed button contribute a value. Pressing it sets
 * submitting, calls form.submit synchronously and clears the flag, so getValue returns the label
 * only while its own submit runs. Other submit buttons in the same form give null.
 */
package ice.htmlbrowser;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BoxInputSubmit extends BoxInputButton implements ActionListener {
    private boolean submitting = false;

    BoxInputSubmit(DocContainer doc, FormInfo form, String name,
            String defaultValue) {
        super(doc, form, name, defaultValue);
        button.addActionListener(this);
        button.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Runs on the AWT event thread; the flag is true only for the duration of form.submit.
     */
    public void actionPerformed(ActionEvent e) {
        submitting = true;
        form.submit();
        submitting = false;
    }

    public String getValue(int i) {
        if (!submitting) {
            return null;
        }
        return super.getValue(i);
    }
}
