// Stand-in for the operator account library's string helper (auth.client.remote.util.ByteStrings). The library hides
// its package and action names as byte arrays; this stand-in decodes nothing and hands the bytes back as they are.
package auth.client.remote.util;

import java.nio.charset.Charset;

public class ByteStrings {

	private ByteStrings() {
	}

	/**
	 * A String of the same bytes, one char per byte, not decoded.
	 */
	public static String decode(byte[] bytes) {
		return new String(bytes, Charset.forName("ISO-8859-1"));
	}
}
