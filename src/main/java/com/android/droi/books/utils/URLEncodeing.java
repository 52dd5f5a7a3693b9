/*
 * Form-encodes a string as UTF-8 for a URL query value.
 */
package com.android.droi.books.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLEncodeing {
    /**
     * UTF-8 URL encoding of a search text; "" for null.
     */
    public static String toURLEncoded(String paramString) {
        if (paramString == null) {
            return "";
        }
        try {
            // Form encoding turns a space into "+" and "/" into "%2F", so "a b/c" becomes
            // "a+b%2Fc".
            return URLEncoder.encode(paramString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
