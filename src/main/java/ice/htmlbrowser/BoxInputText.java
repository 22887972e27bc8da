/*
 * One-line form text field: an AWT TextField in the document, sized to its preferred size, with
 * its column count taken from the arguments or from the default text. It gives one pair, the name
 * with the current text, and reset puts the default text back.
 */
package ice.htmlbrowser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.TextField;

class BoxInputText extends Box implements FormEntry {
    protected FormInfo form;
    protected TextField textField;
    private String name;
    private String defaultValue;
    private int columns;
    private int maxLength;

    BoxInputText(DocContainer doc, FormInfo form, String name,
            String defaultValue, int columns, int maxLength) {
        super(doc);
        this.form = form;
        this.name = name;
        this.defaultValue = defaultValue;
        // With fewer than 1 column the width comes from the default text (e.g. "hello" gives 5, an
        // empty string gives 0) or is 20 with no default.
        if (columns < 1) {
            if (defaultValue != null) {
                columns = defaultValue.length();
            } else {
                columns = 20;
            }
        }
        this.columns = columns;
        // maxLength is raised to at least the column count, e.g. columns 20 with maxLength 0
        // stores 20.
        if (maxLength < columns) {
            maxLength = columns;
        }
        this.maxLength = maxLength;
        textField = new TextField(this.defaultValue, this.columns);
        textField.setBackground(Color.gray);
        this.doc.addComponent(this, textField);
        Dimension textFieldSize = textField.getPreferredSize();
        resize(textFieldSize.width, textFieldSize.height);
        textField.setSize(textFieldSize.width, textFieldSize.height);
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
        // Reads the live text, so edits made since the page loaded are what gets submitted.
        return textField.getText();
    }

    public void reset() {
        textField.setText(defaultValue);
    }
}
