/*
 * Form push button that submits nothing on its own: it creates an AWT Button labelled with its
 * value, places it in the document and sizes the box to the button's preferred size. As a form
 * entry it always gives one pair, the name with the label text, and reset has nothing to restore
 * because the label never changes.
 */
package ice.htmlbrowser;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;

class BoxInputButton extends Box implements FormEntry {
    protected FormInfo form;
    protected Button button;
    private String name;
    private String defaultValue;

    BoxInputButton(DocContainer doc, FormInfo form, String name,
            String defaultValue) {
        super(doc);
        this.form = form;
        this.name = name;
        if (defaultValue == null) {
            // With no value the name becomes both the label and the value.
            defaultValue = name;
        }
        this.defaultValue = defaultValue;
        button = new Button(this.defaultValue);
        this.doc.addComponent(this, button);
        Dimension buttonSize = button.getPreferredSize();
        // The box and the component get the same preferred size, so layout space and the on-screen
        // button agree.
        resize(buttonSize.width, buttonSize.height);
        button.setSize(buttonSize.width, buttonSize.height);
        button.setBackground(Color.lightGray);
    }

    @Override
    int getBaseline() {
        return height - 4;
    }

    public int getNumValues() {
        return 1;
    }

    public String getName(int i) {
        return name;
    }

    public String getValue(int i) {
        return defaultValue;
    }

    public void reset() {
    }
}
