package ice.htmlbrowser;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Vector;

/**
 * This class manages cookies, sending and receiving cookies via URLConnection
 * objects, and reading and writing cookies to object streams.
 *
 */
class CookieSupport {

    private Vector cookies = new Vector();

    /**
     * Enables or disables all cookie handling.
     */
    static boolean enabled = true;

    /**
     * Dig through the headers of the given URLConnection object and look for
     * cookie info. If found, store it in the cookie vector, and signal to the
     * calling object that we received some cookies. The calling object may
     * then want to read them out to the disk using writeCookies.
     */
    boolean receiveCookies(URL url, URLConnection urlc) {
        if (!enabled) {
            return false;
        }

        boolean found = false;

        // Header keys are scanned starting at index 1 until no key is left.
        String key = "";
        for (int i=1; key != null; i++) {
            key = urlc.getHeaderFieldKey(i);
            String value = urlc.getHeaderField(i);
            if (key != null && value != null &&
                "set-cookie".equalsIgnoreCase(key)) {
                Cookie a = Cookie.parseFromString(url, value);
                if (a != null && url.getHost() != null &&
                    domainMatches(url.getHost(), a.domain)) {
                    addCookie(a);
                    found = true;
                }
            }
        }

        return found;
    }

    /**
     * Returns true if the given host equals the cookie domain or lies
     * below it, that is, ends with the domain at a label boundary; only a
     * domain of two labels or more has hosts below it.
     */
    private static boolean domainMatches(String host, String domain) {
        if (host == null || domain == null || domain.length() == 0) {
            return false;
        }
        host = host.toLowerCase();
        domain = domain.toLowerCase();
        if (host.equals(domain)) {
            return true;
        }
        // a bare top-level label, as "com" or ".com", matches only the host of that name
        if (domain.indexOf('.', 1) < 0) {
            return domain.equals("." + host);
        }
        if (domain.charAt(0) == '.') {
            return host.endsWith(domain) || host.equals(domain.substring(1));
        }
        return host.endsWith("." + domain);
    }

    /**
     * Store a cookie. If a cookie with the same tuple (name, domain, path)
     * already exists, replace the old one.
     */
    private void addCookie(Cookie a) {
        if (a.expires != null && a.expires.before(new Date())) {
            return; // Cookie is already expired; don't bother
        }

        int h = cookies.size();
        int i;

        for (i=0; i<h; i++) {
            Cookie stored = (Cookie)cookies.elementAt(i);
            if (a.domain.equals(stored.domain) &&
                a.path.equals(stored.path) &&
                a.name.equals(stored.name)) {
                break;
            }
        }

        if (i < h) {
            // Replace
            cookies.setElementAt(a, i);
        }
        else {
            // Append
            cookies.addElement(a);
        }
    }

    /**
     * Add cookie info to a URLConnection object. This is very primitive at
     * the moment: it sends any of its unexpired cookies whose domain
     * attributes match the host of the given URL or a domain above it, and ignores
     * the "path" attribute of any cookie.
     */
    void sendCookies(URL url, URLConnection urlc) {

        if (!enabled) {
            return;
        }

        String srcDomain = url.getHost();

        if (srcDomain == null || !("http".equals(url.getProtocol()) || "https".equals(url.getProtocol()))) {
            return;
        }

        // Determine which cookies are the correct ones for this domain
        Vector match = new Vector();
        for (int i=0, h=cookies.size(); i<h; i++) {
            Cookie a = (Cookie)cookies.elementAt(i);

            if ((a.expires == null || !a.expires.before(new Date()))
                && domainMatches(srcDomain, a.domain)) {
                match.addElement(a);
            }
        }

        if (match.size() < 1) {
            return;
        }

        // Format the cookies as a string and insert them into the URLConnection
        String s = "";

        for (int i=0, h=match.size(); i<h; i++) {
            Cookie a = (Cookie)match.elementAt(i);
            if (i != 0) {
                s += "; ";
            }
            s += a.name + "=" + a.value;
        }

        urlc.setRequestProperty("Cookie", s);
    }

    /**
     * Write all cookies that haven't expired to the given stream.
     */
    void writeCookies(ObjectOutput oo) {
        if (!enabled) {
            return;
        }

        try {
            // Prepare a vector containing the cookies to be written
            Vector v = new Vector();
            for (int i=0; i<cookies.size(); i++) {
                Cookie a = (Cookie)cookies.elementAt(i);
                if (a.expires != null && a.expires.after(new Date())) {
                    v.addElement(a);
                }
            }
            oo.writeObject(v);
        }
        catch (Exception e) {}
    }

    /**
     * Read all cookies from the input stream.
     */
    void readCookies(ObjectInput oi) {
        if (!enabled) {
            return;
        }

        try {
            Vector v = (Vector)oi.readObject();
            for (int i=0; i<v.size(); i++) {
                Cookie a = (Cookie)v.elementAt(i);
                addCookie(a);
            }
        }
        catch (Exception e) {}
    }
}
