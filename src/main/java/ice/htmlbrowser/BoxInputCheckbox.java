/*
 * Form checkbox backed by an AWT Checkbox placed in the document and sized to its preferred size.
 * It gives one name/value pair, and the value is present only while the box is ticked. reset puts
 * back the state given at construction. BoxInputRadio reuses all of this and only adds a shared
 * CheckboxGroup.
 */
package ice.htmlbrowser;

import java.awt.Checkbox;
import java.awt.Dimension;

class BoxInputCheckbox extends Box implements FormEntry {
    protected FormInfo form;
    protected Checkbox checkbox;
    private String name;
    private String defaultValue;
    private boolean defaultState;

    BoxInputCheckbox(DocContainer doc, FormInfo form, String name,
            String defaultValue, boolean defaultState) {
        super(doc);
        this.form = form;
        this.name = name;
        if (defaultValue == null) {
            // A checkbox with no value attribute reports "on" when ticked.
            defaultValue = "on";
        }
        this.defaultValue = defaultValue;
        this.defaultState = defaultState;
        checkbox = new Checkbox();
        checkbox.setState(defaultState);
        // backColor is read straight after super(doc), so only a colour the Box constructor sets
        // can reach the component here.
        if(backColor != null) { checkbox.setBackground(backColor); }
        this.doc.addComponent(this, checkbox);
        Dimension checkboxSize = checkbox.getPreferredSize();
        resize(checkboxSize.width, checkboxSize.height);
        checkbox.setSize(checkboxSize.width, checkboxSize.height);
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

    /**
     * Unticked gives null rather than an empty string; the name is still reported by getName.
     */
    public String getValue(int i) {
        if (checkbox.getState()) {
            return defaultValue;
        } else {
            return null;
        }
    }

    public void reset() {
        checkbox.setState(defaultState);
    }
}
