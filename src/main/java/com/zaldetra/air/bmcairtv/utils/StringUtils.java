/*
 * Small string helpers for UTF-8 URL encoding and decoding and for emptiness checks.
 */
package com.zaldetra.air.bmcairtv.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public final class StringUtils {

    public static String urlEncode(String val){
        try {
            // On an encoding error the input is returned unchanged; spaces encode as plus signs.
            val = URLEncoder.encode(val,"UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return val;
    }

    public static String urlDecode(String val){
        try {
            val = URLDecoder.decode(val,"UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        return val;
    }

    public static boolean isEmpty(String val){
        // Whitespace-only strings count as non-empty.
        return val==null || val.length()==0;
    }
}
