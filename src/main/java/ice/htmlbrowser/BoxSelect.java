/*
 * Form select list. A visible size above 1 gives an AWT List (multi-select when asked); otherwise
 * a FormChoice drop-down. The parser calls setPendingOption at each option start and addOption
 * with its text at the end, then attachComponent once to place and size the control. values holds
 * each option's submit value in the same order as the displayed items, so a selected index maps
 * straight to its value. defaultSelections keeps the indices that reset restores.
 */
package ice.htmlbrowser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.List;
import java.util.Vector;

class BoxSelect extends Box implements FormEntry {
    private FormInfo form;
    private List list;
    private FormChoice choose;
    private String name;
    private boolean multiple;
    /**
     * Integer indices into values; outside multi-select mode it holds at most one, the last option
     * marked selected.
     */
    private Vector defaultSelections;
    private Vector values;

    /**
     * Pending fields carry one option's attributes from setPendingOption to the matching
     * addOption.
     */
    private String pendingValue;
    private boolean pendingSelected = false;
    private boolean pendingOption = false;

    BoxSelect(DocContainer doc, FormInfo form, String name, int size,
            boolean multiple) {
        super(doc);
        this.form = form;
        this.name = name;
        this.multiple = multiple;
        if (size > 1) {
            list = new List(size, multiple);
        } else {
            choose = new FormChoice();
        }
        values = new Vector();
        defaultSelections = new Vector();
    }

    void setPendingOption(String value, boolean selected) {
        pendingValue = value;
        pendingSelected = selected;
        pendingOption = true;
    }

    // Passed option text at </OPTION> : add option with its value,
    // or with the text as value if no value was given
    void addOption(String option) {
        // Text with no pending option is ignored, and clearing the flag makes a repeated call for
        // the same option a no-op.
        if (!pendingOption) {
            return;
        }
        pendingOption = false;
        // The cleaned text is both the shown label and, with no value attribute, the submitted
        // value.
        option = option.trim().replace('\n', ' ');
        if (pendingValue == null) {
            pendingValue = option;
        }
        values.addElement(pendingValue);
        if (pendingSelected) {
            Integer selection = new Integer(values.size() - 1);
            // E.g. options 0 and 2 both marked selected give defaultSelections [2] in a single
            // select, where the later one replaces the first, and [0, 2] in a multiple select.
            if (multiple || defaultSelections.size() < 1) {
                defaultSelections.addElement(selection);
            } else {
                defaultSelections.setElementAt(selection, 0);
            }
        }
        if (list != null) {
            list.add(option);
            if (pendingSelected) {
                list.select(values.size() - 1);
            }
        } else {
            choose.add(option);
            if (pendingSelected) {
                choose.select(values.size() - 1);
            }
        }
        pendingValue = null;
        pendingSelected = false;
    }

    /**
     * The preferred size is read once here, so all options must be added first or the control
     * keeps a size that does not fit them.
     */
    void attachComponent() {
        Component component;
        if (choose != null) {
            component = choose;
        } else {
            component = list;
        }

        this.doc.addComponent(this, component);
        Dimension size = component.getPreferredSize();
        resize(size.width, size.height);
        component.setSize(size.width, size.height);
        component.setBackground(Color.lightGray);
    }

    @Override
    int getBaseline() {
        return height - 4;
    }

    public int getNumValues() {
        // A multi-select list gives one value per selected item, possibly zero. Other modes always
        // claim one, and getValue then returns null if nothing is selected.
        if (list != null && multiple) {
            return list.getSelectedIndexes().length;
        }
        return 1;
    }

    public String getName(int i) {
        return name;
    }

    /**
     * i matters only for a multi-select list; an out-of-range i or a missing selection (index -1)
     * gives null.
     */
    public String getValue(int i) {
        int index = -1;

        if (list != null) {
            if (multiple) {
                int selections[] = list.getSelectedIndexes();
                if (i < 0 || i >= selections.length) {
                    return null;
                }
                index = selections[i];
            } else {
                index = list.getSelectedIndex();
            }
        } else {
            index = choose.getSelectedIndex();
        }
        if (index < 0 || index >= values.size()) {
            return null;
        }
        return (String) values.elementAt(index);
    }

    /**
     * A list is cleared fully before the defaults are selected again. A drop-down with no default
     * keeps its current choice.
     */
    public void reset() {
        Integer selection;
        if (list != null) {
            for (int i = 0, c = list.getItemCount(); i < c; i++) {
                list.deselect(i);
            }
            for (int i = 0, c = defaultSelections.size(); i < c; i++) {
                selection = (Integer) defaultSelections.elementAt(i);
                list.select(selection.intValue());
            }
        } else {
            if (defaultSelections.size() > 0) {
                selection = (Integer) defaultSelections.elementAt(0);
                choose.select(selection.intValue());
            }
        }
    }
}
