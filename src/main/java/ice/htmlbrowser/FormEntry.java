package ice.htmlbrowser;

/**
 * A form field as FormInfo submits it: a number of name/value pairs, where a pair with a null
 * name or value is left out.
 */
interface FormEntry {
	public int getNumValues();
	public String getName(int i);
	public String getValue(int i);
	public void reset();
}
