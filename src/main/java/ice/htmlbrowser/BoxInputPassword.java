package ice.htmlbrowser;

/**
 * A text field that shows '*' for each character typed.
 */
class BoxInputPassword extends BoxInputText {
	BoxInputPassword(DocContainer doc, FormInfo form, String name, String defaultValue,
	                 int columns, int maxLength) {
		super(doc, form, name, defaultValue, columns, maxLength);
		textField.setEchoChar('*');
	}
}
