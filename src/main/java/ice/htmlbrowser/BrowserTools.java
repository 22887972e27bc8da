/*
 * Keeps HTTP Basic credentials in two static tables shared by all instances, and offers a
 * save-to-file dialog plus frame lookup and URL comparison helpers. authorize looks up a realm key
 * scoped to the server, shows an AuthDialog only when nothing is cached, and also records the
 * result under the URL without query and fragment so authFor can find it for later requests.
 * forget drops those entries again. saveToFile shows a save dialog starting in the last chosen
 * directory and copies the stream into the picked file.
 */
package ice.htmlbrowser;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

class BrowserTools implements FilenameFilter {
    private Frame frame;
    private FileDialog fd;
    private static String lastDirectory;
    private static Hashtable authByRealm=new Hashtable(); // Basic auth realm (per server) -> Auth
    private static Hashtable authByUrl=new Hashtable(); // Url -> Auth

    BrowserTools(Frame frame) {
	this.frame = frame;
    }
    BrowserTools(Component comp) {
	this.frame=frameOf(comp);
    }
    /**
     * Removes the bare realm key as well as the server-scoped one and the URL entry, since
     * authorize stores under either form depending on whether a URL was given.
     */
    static void forget(String realm, URL url) {
	authByRealm.remove(realm);
	if (url!=null) {
	    authByRealm.remove(realmKey(realm, url));
	    authByUrl.remove(urlKey(url));
	}
    }
    static String authFor(URL url) {
	return (String)authByUrl.get(urlKey(url));
    }
    /**
     * A cached entry skips the dialog; if the user leaves login or password null, null is returned
     * and nothing is stored.
     */
    synchronized String authorize(String realm, URL url) { // static data-structures
	String key=realmKey(realm, url);
	String auth=(String)authByRealm.get(key);
	if (auth==null) {
	    AuthDialog ad=new AuthDialog(frame, realm);
	    String login=ad.getLogin();
	    String pass=ad.getPassword();
	    if (login==null||pass==null) return null;
	    auth="Basic "+Htuu.encode(login+":"+pass);
	    authByRealm.put(key, auth);
	}
	if (auth!=null&&url!=null) {
	    authByUrl.put(urlKey(url), auth);
	}
	return auth;
    }
    private static String realmKey(String realm, URL url) { // realm scoped to the server's protocol, host and port
	if (url==null) return realm;
	return url.getProtocol()+"://"+url.getHost()+":"+url.getPort()+" "+realm;
    }
    private static String urlKey(URL url) { // strip any ?query and #ref from the URL
	String k=url.toExternalForm();
	int i=k.indexOf('?');
	if (i>0) k=k.substring(0, i);
	i=k.indexOf('#');
	if (i>0) k=k.substring(0, i);
	return k;
    }
    void saveToFile(InputStream is,String filename) throws IOException {
	BufferedInputStream bis=new BufferedInputStream(is);
	fd = new FileDialog(frame,"Save to file", FileDialog.SAVE);
        // The first save starts in the working directory; later saves start where the last one
        // ended.
        if (lastDirectory==null) {
            setLastDirectory(System.getProperty("user.dir"));
        }
	System.out.println("FILENAME: "+filename);
        if (filename!=null) {
            // Keeps only the last path segment, so "dir/page.html" is offered as "page.html".
            int i=filename.lastIndexOf('/');
            if (i>=0) filename=filename.substring(i+1);
            fd.setFile(filename);
        }
        fd.setDirectory(lastDirectory);
	fd.setFilenameFilter(this);
	fd.show();
	if (fd.getFilenameFilter() !=this)
	    throw new RuntimeException("Internal Error");
	// A null file name means the dialog was cancelled, so nothing is written.
	if (fd.getFile()==null) return;
        setLastDirectory(fd.getDirectory());
    try {
        File fh=new File(fd.getDirectory());
	File f=new File(fh,fd.getFile());
	FileOutputStream fos=new FileOutputStream(f);
	int b;
	while ((b=bis.read())!=-1) fos.write(b);
	bis.close();
	fos.close();
    } catch (FileNotFoundException e) {
	throw e;
    } catch (IOException e) {
	throw e;
    }
    }
    /**
     * Every file is listed in the dialog.
     */
    public boolean accept(File f, String s) {
	return true;
    }
    private synchronized void setLastDirectory(String s) {
        lastDirectory=s;
    }
    /**
     * Walks up the parent chain to the nearest Frame, returning null when none exists.
     */
    static Frame frameOf(Component node) {
	Component parent = node;
	while (parent != null) {
	    if (parent instanceof Frame)
		break;
	    parent = parent.getParent();
	}
	if (parent != null)
	    return (Frame) parent;
	return null;
    }
    /**
     * Compares protocol, file (path plus query), port and host; the reference part is not
     * compared.
     */
    static boolean sameResource(URL u1, URL u2) {
	if (u1==null||u2==null) return false;

	if (!u1.getProtocol().equals(u2.getProtocol()))
	    return false;
	
	String host1,host2;
	
	if (!u1.getFile().equals(u2.getFile()))
	    return false;
	
	if (u1.getPort()!=u2.getPort())             // getPort returns -1 if port not set.
	    return false;
	
	host1=u1.getHost();
	host2=u2.getHost();
	
	if (host1==null||host1.equals("")) host1="localhost";
	if (host2==null||host2.equals(""))  host2="localhost";
	if (!host1.equals(host2))
	    return false;
	
	return true;
    }
    
}
