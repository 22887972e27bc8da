/*
 * Supplies JavaBeans metadata for Browser: it takes the property list of DocumentBeanInfo, appends
 * a bound cacheSize property, and gives the bean the display name "HTML Browser". The Browser
 * class object is looked up once by name and kept in cachedClass for both methods.
 */
package ice.htmlbrowser;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

//-----------------------------------------------------------------------------------------
public class BrowserBeanInfo extends DocumentBeanInfo
	{
	//-------------------------------------------------------------------------------------
	private static final 	java.lang.Class beanClass =
				(BrowserBeanInfo.cachedClass != null) ? BrowserBeanInfo.cachedClass : 
					(BrowserBeanInfo.cachedClass = classForName("ice.htmlbrowser.Browser"));

	//-------------------------------------------------------------------------------------
	static	Class			cachedClass;

	//-------------------------------------------------------------------------------------
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			// Inherited descriptors are copied first so their indexes stay the same, and cacheSize
			// takes the final slot at index superDescriptors.length.
			PropertyDescriptor[] superDescriptors = super.getPropertyDescriptors();
			PropertyDescriptor[] descriptors = new PropertyDescriptor[superDescriptors.length+1];
			int i;
			
			for (i = 0; i < superDescriptors.length; i++)
				descriptors[i] = superDescriptors[i];

			PropertyDescriptor cacheSize;
			// Introspection needs getCacheSize and setCacheSize on Browser; any failure in this
			// method is rethrown as an Error.
			cacheSize = new PropertyDescriptor("cacheSize", beanClass);
			cacheSize.setBound(true);
			descriptors[i] = cacheSize;

			return descriptors;
		 }
		catch (Exception e) {
			throw new Error (e.toString());
		}
	}

	//-------------------------------------------------------------------------------------
	public int getDefaultPropertyIndex ()  
		{
		// Index 0 selects the first inherited descriptor, not cacheSize.
		return 0;
		}

	//-------------------------------------------------------------------------------------
	public BeanDescriptor getBeanDescriptor() 
		{
		BeanDescriptor descriptor = new BeanDescriptor(beanClass, null);
		descriptor.setDisplayName("HTML Browser");
		return descriptor;
		}

	//-------------------------------------------------------------------------------------
	static Class classForName(String cls) {
		try {
			return Class.forName(cls);
		}
		catch (java.lang.ClassNotFoundException e) {
			// A missing class becomes an unchecked error, so the static field initializer can call
			// this without handling a checked exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	}
