package ice.htmlbrowser;

class BoxInputRadio extends BoxInputCheckbox implements FormEntry {
    BoxInputRadio(DocContainer doc, FormInfo form, String name, String defaultValue,
            boolean defaultState) {
        super(doc, form, name, defaultValue, defaultState);
        // Sharing the CheckboxGroup from form.getCheckboxGroup(name) makes selection exclusive within that
        // group.
        checkbox.setCheckboxGroup(form.getCheckboxGroup(name));
    }
}
