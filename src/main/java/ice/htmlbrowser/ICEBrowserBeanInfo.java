/*
 * Describes ICEBrowser to GUI builders: getIcon picks an image file by icon kind,
 * getPropertyDescriptors exposes five properties with the first as default, and getBeanDescriptor
 * names the bean. Every descriptor shares beanClass, which is loaded once by name during static
 * initialization.
 */
package ice.htmlbrowser;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Get information related to the use of this bean in a GUI Builder.
 */

public class ICEBrowserBeanInfo extends SimpleBeanInfo {

  /**
   * cachedClass is still null when this initializer runs, so loadClass runs and its result is
   * stored in both fields.
   */
  private static final Class		beanClass =
          (ICEBrowserBeanInfo.cachedClass != null) ? ICEBrowserBeanInfo.cachedClass :
                  (ICEBrowserBeanInfo.cachedClass = loadClass("ice.htmlbrowser.ICEBrowser"));

  static Class cachedClass;

  // Define an icon
  public Image getIcon (
          int iconKind)
  {
    if (iconKind == BeanInfo.ICON_COLOR_16x16)
      return loadImage("ibicon16.gif");
    if (iconKind == BeanInfo.ICON_MONO_16x16)
      return loadImage("ibicon16s.gif");
    if (iconKind == BeanInfo.ICON_MONO_32x32)
      return loadImage("ibicon32s.gif");
    // Any other kind, including ICON_COLOR_32x32, falls back to the 32-pixel color icon.
    return loadImage("ibicon32.gif");
  }

  // Define properties.
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // Each name needs matching accessors on ICEBrowser, such as isVisibleControl and
      // setVisibleControl, or the constructor throws, ending in the Error below.
      PropertyDescriptor visibleControl = new PropertyDescriptor ("visibleControl", beanClass);
      PropertyDescriptor visibleStatus = new PropertyDescriptor ("visibleStatus", beanClass);
      PropertyDescriptor currentLocation = new PropertyDescriptor ("currentLocation", beanClass);
      PropertyDescriptor version = new PropertyDescriptor ("version", beanClass);
      PropertyDescriptor name = new PropertyDescriptor ("name", beanClass);
      currentLocation.setBound(true);
      visibleControl.setBound(true);
      visibleStatus.setBound(true);
      version.setBound(false);
      // Array order matters: getDefaultPropertyIndex returns 0, which selects currentLocation.
      PropertyDescriptor rv[] = {currentLocation, visibleControl, visibleStatus, version, name};
      return rv;
    }
    catch (Exception e) {
      throw new Error(e.toString());
    }
  }

  // The default property
  public int getDefaultPropertyIndex() {
    return 0;
  }

  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor descr = new BeanDescriptor (beanClass, null);
    descr.setDisplayName("ICE Browser");
    return descr;
  }

  static Class loadClass(String clsname) {
    try {
      return Class.forName(clsname);
    }
    catch (ClassNotFoundException e) {
      // An unchecked error lets this run inside a static field initializer.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
