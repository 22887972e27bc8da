/*
 * Holds one hidden form field as a fixed name/value pair, whatever the index asked for, with
 * nothing to reset.
 */
package ice.htmlbrowser;

/**
 * A hidden form field: one fixed name/value pair.
 */
class FormInputHidden implements FormEntry {
	private String name;
	private String value;

	FormInputHidden(FormInfo form, String name, String value) {
		this.name = name;
		this.value = value;
	}

	public int getNumValues() { return 1; }
	public String getName(int i) { return name; }
	public String getValue(int i) { return value; }
	public void reset() {}
}
