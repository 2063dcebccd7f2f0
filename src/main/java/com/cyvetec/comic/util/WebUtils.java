/*
 * Thin URL checks over Android's URLUtil, plus an escaper that makes text fit inside a JavaScript
 * string literal.
 */
package com.cyvetec.comic.util;

import android.text.TextUtils;
import android.webkit.URLUtil;

public final class WebUtils {

    public static boolean isHttpUrl(String url) {
        // Accepts either the http or the https scheme.
        return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
    }

    public static boolean isNetworkUrl(String url) {
        return URLUtil.isNetworkUrl(url);
    }

    public static boolean isValidUrl(String url) {
        // Null and empty strings are rejected before URLUtil is asked.
        return !TextUtils.isEmpty(url) && URLUtil.isValidUrl(url);
    }

    /**
     * Escapes text for a single- or double-quoted JavaScript string literal.
     */
    public static String escapeJs(String text) {
        // Null gives an empty string rather than the text "null".
        if (text == null) {
            return "";
        }
        // Sixteen extra characters of capacity leave room for a few escapes before the builder has
        // to grow.
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                // Backslashes are doubled first in meaning, so a\b becomes a\\b and is not read as
                // an escape. Both quote kinds are escaped, so the result works inside either quote
                // style.
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                // A raw line break would end the JavaScript string with a syntax error, so it
                // becomes a two-character escape.
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                // U+2028 and U+2029 count as line terminators in older JavaScript, so they are
                // escaped like newlines.
                case '\u2028':
                    sb.append("\\u2028");
                    break;
                case '\u2029':
                    sb.append("\\u2029");
                    break;
                // All other characters, such as tabs, are copied unchanged.
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
