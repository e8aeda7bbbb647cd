/*
 * A static helper that cuts a URL at its first ? or #, whichever comes first, so a/b#f?x gives
 * a/b.
 */
package com.rallelio.sdk.internal.util;

public final class BrowserUtils {
    private BrowserUtils() {
    }

    /** The URL without its query and fragment. */
    public static String stripParameters(String url) {
        int end = url.length();
        int query = url.indexOf('?');
        int fragment = url.indexOf('#');
        if (query >= 0) end = query;
        if (fragment >= 0 && fragment < end) end = fragment;
        return url.substring(0, end);
    }
}
