/*
 * Converts strings to and from Base64 text with Android's Base64 codec and the platform default
 * charset.
 */
package util;

import android.util.Base64;

public class BASE64 {
	
	public static String decode(String p) {
		byte[] temp = Base64.decode(p, Base64.DEFAULT);
		return new String(temp);
	}

	public static String encode(String p) {
		byte[] temp = Base64.encode(p.getBytes(), Base64.DEFAULT);
		return new String(temp);
	}
}
