package elrevik;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL-encodes the values sent to Cityware's server
 */
public class myURLencode {

    /**
     * Encodes a string for a form-encoded request (UTF-8)
     * @param s
     * @return String the encoded string
     */
    public static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) { return s; }
    }
}
