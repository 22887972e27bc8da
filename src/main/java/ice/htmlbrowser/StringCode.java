package ice.htmlbrowser;

/**
 * Associate a string with a given index.
 */
 
final class StringCode {
	
	String value;
	Integer code;
	
	/**
	 * The int code is stored boxed, as an Integer.
	 */
	StringCode(String value, int code) {
		this.value = value;
		this.code = new Integer(code);
	}
}
