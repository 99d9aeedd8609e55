/*
 * Decodes a Base64 string, read as UTF-8 bytes, with Android's Base64 DEFAULT flags, and builds a
 * String from the decoded bytes in the platform default charset.
 */
package player.trackselection;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Util {
    public static String decodeBase64(String str) {
        byte[] bytes = new byte[0];
        try {
            bytes = Base64.decode(str.getBytes("UTF-8"), Base64.DEFAULT);
        } catch(UnsupportedEncodingException e) {
        }
        return new String(bytes);
    }
}
