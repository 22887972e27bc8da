package ice.htmlbrowser;

import java.io.Serializable;
import java.net.HttpCookie;
import java.net.URL;
import java.util.Date;

/**
 * One cookie as a server set it. domain and path are never null: they default to the host and
 * the directory of the URL that set the cookie. expires is null for a cookie of the session.
 */
class Cookie implements Serializable {
	String name;
	String value;
	String domain;
	String path;
	Date expires;

	/**
	 * Parses the value of a Set-Cookie header, e.g. "id=7; path=/; expires=Wed, 09 Jun 2021
	 * 10:18:14 GMT", received for url. Returns null when it is no cookie.
	 */
	static Cookie parseFromString(URL url, String setCookie) {
		HttpCookie parsed;
		try {
			parsed = HttpCookie.parse("set-cookie:" + setCookie).get(0);
		} catch (IllegalArgumentException e) {
			return null;
		}
		Cookie cookie = new Cookie();
		cookie.name = parsed.getName();
		cookie.value = parsed.getValue();
		cookie.domain = parsed.getDomain() != null ? parsed.getDomain() : url.getHost();
		String file = url.getPath();
		cookie.path = parsed.getPath() != null ? parsed.getPath()
		                                       : file.substring(0, file.lastIndexOf('/') + 1);
		if (parsed.getMaxAge() >= 0) {
			cookie.expires = new Date(System.currentTimeMillis() + parsed.getMaxAge() * 1000);
		}
		return cookie;
	}
}
