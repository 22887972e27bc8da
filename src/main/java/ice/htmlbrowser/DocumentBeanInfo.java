/*
 * Describes four bean properties of Document. Each PropertyDescriptor finds its getter and setter
 * by name on Document.
 */
package ice.htmlbrowser;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean properties of Document; BrowserBeanInfo adds Browser's own to them.
 */
public class DocumentBeanInfo extends SimpleBeanInfo {
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			return new PropertyDescriptor[] {
				new PropertyDescriptor("currentLocation", Document.class),
				new PropertyDescriptor("currentFrame", Document.class),
				new PropertyDescriptor("encoding", Document.class),
				new PropertyDescriptor("scrollMode", Document.class) };
		} catch (IntrospectionException e) {
			// IntrospectionException is checked and this method cannot declare it, so it is
			// rethrown as an Error.
			throw new Error(e.toString());
		}
	}
}
