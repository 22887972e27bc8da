package ice.htmlbrowser;

import java.io.FileDescriptor;
import java.lang.reflect.Member;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.Permission;

class BrowserSecurityManager extends SecurityManager {

    private Class loaderClass;

    public BrowserSecurityManager() {
	// Remember the class of our own class loader; classes loaded by a loader of
	// this class are treated as trusted when walking the class context.
	ClassLoader ownLoader = getClass().getClassLoader();
	if (ownLoader != null) {
	    loaderClass = ownLoader.getClass();
	} 
    }

    public Object getSecurityContext() {
	if (currentClassLoader() instanceof BrowserClassLoader) {
	    return BrowserClassLoader.getSecurityContext(currentClassLoader());
	} else {
	    return null;
	}
    }

    private boolean noUntrustedCode() {
	if (classLoaderDepth() == -1) {
	    return true;
	}
	getSecurityContext();
	return false;
    }
    public synchronized void checkCreateClassLoader() {
	if (classLoaderDepth() != 2) {
	    return;
	}
	if (!noUntrustedCode()) {
	    throw new BrowserSecurityException("classloader");
	}
    }

    public synchronized void checkAccess(Thread t) {
	// untrusted code may only modify the threads of its own applets
	if (!noUntrustedCode() && !inThreadGroup(t.getThreadGroup())) {
	    throw new BrowserSecurityException("checkaccess",t.toString());
	}
    }

    public synchronized void checkAccess(ThreadGroup t) {
	if (!noUntrustedCode() && !inThreadGroup(t)) {
	    throw new BrowserSecurityException("checkaccess",t.toString());
	}
    }

    // True when the group lies in the applets' thread group of the first untrusted class's loader
    // (read from its field, so no loader lock is taken under this manager's lock).
    private boolean inThreadGroup(ThreadGroup g) {
	ClassLoader loader = currentClassLoader();
	return loader instanceof BrowserClassLoader && ((BrowserClassLoader)loader).threadGroup != null
	    && ((BrowserClassLoader)loader).threadGroup.parentOf(g);
    }

    // Threads that applet code makes join its applets' thread group.
    public ThreadGroup getThreadGroup() {
	ClassLoader loader = currentClassLoader();
	if (loader instanceof BrowserClassLoader) {
	    return ((BrowserClassLoader)loader).getThreadGroup();
	}
	return super.getThreadGroup();
    }

    public synchronized void checkExit(int status) {
	// exit ok for trusted code only
	if (!noUntrustedCode()) {
	    throw new BrowserSecurityException("exit",String.valueOf(status));
	}
    }

    public synchronized void checkExec(String cmd) {
	// bad exec
	if (!noUntrustedCode()) {
	    throw new BrowserSecurityException("exec",cmd);
	}
    }

    public synchronized void checkLink(String lib) {
	// bad link
	switch(classLoaderDepth()) {
	case 2 : 
	case 3 :
	    throw new BrowserSecurityException("link",lib);
	default :
	}
    }

    public synchronized void checkPropertiesAccess() {
	if (classLoaderDepth() == 2) {
	    throw new BrowserSecurityException("properties");
	}
    }

    public synchronized void checkPropertyAccess(String key) {
	// properties ok if under user control
	if (noUntrustedCode()) {
	    return;
	}

	// also ok if the system property "ice.<key>" is set to true.
	if (classLoaderDepth() == 2) {
	    if ("true".equalsIgnoreCase(System.getProperty("ice."+key))) {
		return;
	    }
	}

	if (key.equals("ice.htmlbrowser.verbose")) {
	    return;
	}

	if (key.equals("java.home") ||
	    key.equals("java.class.path") ||
	    key.equals("user.name") ||
	    key.equals("user.home") ||
	    key.equals("user.dir")) {
	    throw new BrowserSecurityException("properties attempt to access "+key);
	}
    }

    public synchronized void checkRead(String file) {
	if (!noUntrustedCode()) {
	    throw new BrowserSecurityException("file.read",file);
	}
    }
    public void checkRead(String file, Object context) {
	if (!noUntrustedCode()) {
	    throw new BrowserSecurityException("file.read",file);
	}
    }

    public synchronized void checkWrite(String file) {
	if (!noUntrustedCode()) {
	    throw new BrowserSecurityException("file.write",file);
	}
    }

    public void checkDelete(String file) {
	if (!noUntrustedCode()) {
	    throw new BrowserSecurityException("file.delete",file);
	}
    }

    public synchronized void checkRead(FileDescriptor fd) {
	// untrusted code may only read through socket streams
	if (!noUntrustedCode() &&!inClass("java.net.SocketInputStream") ||!fd.valid()) {
	    throw new BrowserSecurityException("fd.read");
	}
    }

    public synchronized void checkWrite(FileDescriptor fd) {
	if (!noUntrustedCode() &&!inClass("java.net.SocketOutputStream") ||!fd.valid()) {
	    throw new BrowserSecurityException("fd.write");
	}
    }

    public synchronized void checkListen(int port) {
	if (!noUntrustedCode()) {
	    throw new BrowserSecurityException("socket.listen",String.valueOf(port));
	}
    }

    public synchronized void checkAccept(String host, int port) {
	if (!noUntrustedCode()) {
	    throw new BrowserSecurityException("socket.accept",host + ":" + String.valueOf(port));
	}
    }

    /**
     * Check the context for permission to multicast
     */
    public void checkMulticast(java.net.InetAddress maddr) {
	if (noUntrustedCode()) {
	    return;
	}
	throw new BrowserSecurityException("checkmulticast");
    }

    /**
     * Check the context for permission to multicast with a given 
     * `time-to-live`
     */
    public void checkMulticast(java.net.InetAddress maddr, byte ttl) {
	if (noUntrustedCode()) {
	    return;
	}
	throw new BrowserSecurityException("checkmulticast");
    }

    public synchronized void checkConnect(String host,int port) {
	if (noUntrustedCode()) {
	    return;
	}
	// security context is URL of originating applet
	Object context = getSecurityContext();
	if (context == null || !(context instanceof URL)) {
	    throw new BrowserSecurityException("checkConnect","To "+host+":"+port);
	}
	
	// the destination must resolve to the applet's originating host
	URL sourceUrl = ((URL)context);
	checkConnect(sourceUrl.getHost(),host);
    }

    /**
     * Throws unless both hosts are identical or resolve to the same address.
     */
    private synchronized void checkConnect(String sourceHost,String destHost) {
	try {
	    if (sourceHost.equals(destHost)) {
		return;
	    }
	    try {
		InetAddress destAddr = InetAddress.getByName(destHost);
		InetAddress sourceAddr = InetAddress.getByName(sourceHost);
		if (!sourceAddr.equals(destAddr)) {
		    throw new BrowserSecurityException("checkConnect","To "+destHost+" From "+sourceHost+"\nURL = "+getSecurityContext());
		}
	    } catch (UnknownHostException e) {
		throw new BrowserSecurityException("checkConnect","To "+destHost+" From "+sourceHost);
	    }
	} finally {
	}
    }
    public void checkConnect(String hostname,int port,Object context) {
	checkConnect(hostname,port);
	if (context != null) {
	    if (context instanceof URL) {
		checkConnect(((URL)context).getHost(),hostname);
	    } else {
		throw new BrowserSecurityException("checkConnect (unknown context)","To "+hostname);
	    }
	}
    }

    public synchronized boolean checkTopLevelWindow(Object window){
        //allow window if running under trusted code.
        if (noUntrustedCode()) {
            return true;
        } else {
            // otherwise apply warning string.
            return false;
        }
    }

    /* permit according to java properties settings */
    public synchronized void checkPackageAccess(String pkg) {
        if (noUntrustedCode()) {
            return;
        }
        for (int i = pkg.indexOf('.');i > 0;i = pkg.indexOf('.',i + 1)) {
            String rpkg = pkg.substring(0,i);
            if (Boolean.getBoolean("package.restrict.access."+rpkg)) {
                throw new BrowserSecurityException("checkpackageaccess",pkg);
            }
        }
    }

    public synchronized void checkPackageDefinition(String pkg) {
        if (noUntrustedCode()) {
            return;
        }
        for (int i = pkg.indexOf('.');i > 0;i = pkg.indexOf('.',i + 1)) {
            String rpkg = pkg.substring(0,i);
            if (Boolean.getBoolean("package.restrict.definition."+rpkg)) {
                throw new BrowserSecurityException("checkpackagedefinition",pkg);
            }
        }
    }
    public synchronized void checkSetFactory() {
	if (classLoaderDepth() != 2) {
	    return;
	}
	if (!noUntrustedCode()) {
	    throw new BrowserSecurityException("cannotsetfactory");
	}
    }

    public void checkPrintJobAccess(){
        if (!noUntrustedCode()) {
            throw new BrowserSecurityException("getPrintJob");
        }
    }
    public void checkSystemClipboardAccess(){
        if (!noUntrustedCode()) {
            throw new BrowserSecurityException("checksystemclipboardaccess");
        }
    }
    public void checkAwtEventQueueAccess(){
        if (!noUntrustedCode()) {
            throw new BrowserSecurityException("checkawteventqueueaccess");
        }
    }
    public void checkMemberAccess(Class clazz,int which) {
	if (which==Member.PUBLIC) return;
	ClassLoader current=currentClassLoader();
	if (current!=null&&current!=clazz.getClassLoader()) {
	    // prevent reflection into classes of other loaders
	    throw new BrowserSecurityException("checkmemberaccess");
        }
    }
    public void checkSecurityAccess(String target) {
        if (!noUntrustedCode()) {
            throw new BrowserSecurityException("checksecurityaccess",target);
        }
    }

    // The JDK asks for these four by permission now; other permissions are left to the checks above.
    public void checkPermission(Permission perm) {
	String name = perm.getName();
	if (name.equals("accessClipboard")) checkSystemClipboardAccess();
	if (name.equals("accessEventQueue")) checkAwtEventQueueAccess();
	if (name.equals("showWindowWithoutWarningBanner") && !checkTopLevelWindow(null)) {
	    throw new BrowserSecurityException("toplevelwindow");
	}
	// asked only for declared members of a class of another loader
	if (name.equals("accessDeclaredMembers") && currentClassLoader() != null) {
	    throw new BrowserSecurityException("checkmemberaccess");
	}
    }

    // True when a method of the named class is on the stack.
    private boolean inClass(String name) {
	Class[] context = getClassContext();
	for (int i = 0; i < context.length; i++) {
	    if (context[i].getName().equals(name)) return true;
	}
	return false;
    }

    // Return the class loader of the first untrusted class on the stack.

    public ClassLoader currentClassLoader() {
	Class current = currentLoadedClass();
	if (current == null) {
	    return null;
	} else {
	    return current.getClassLoader();
	}
    }

    public Class currentLoadedClass() {
	Class[] context = getClassContext();
	Class matchedClass = null;
	for (int i=0;i < context.length;i++) {
	    ClassLoader cl = context[i].getClassLoader();
	    // ignore classes loaded by a loader of the same class as our own.
	    if (cl != null&&cl.getClass() != loaderClass) {
		matchedClass = context[i];
		break;
	    }
	    // the callers of the code that called a privileged block are not asked
	    if (i > 0 && context[i-1] == AccessController.class && context[i] != AccessController.class) break;
	}
	return matchedClass;
    }

    public int classLoaderDepth() {
	Class[] context = getClassContext();
	for (int i=0;i < context.length;i++) {
	    ClassLoader cl = context[i].getClassLoader();
	    if (cl != null&&cl.getClass() != loaderClass) {
		return i - 1;
	    }
	    if (i > 0 && context[i-1] == AccessController.class && context[i] != AccessController.class) break;
	}
	return -1;
    }
}
