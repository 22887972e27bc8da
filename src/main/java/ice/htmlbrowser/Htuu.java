package ice.htmlbrowser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 encoding, as Basic authorization sends "login:password".
 */
class Htuu {
	static String encode(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.ISO_8859_1));
	}
}
