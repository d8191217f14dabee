/*
 * Extends URLs: appendApiKey opens the query with "?api_key=" and the key, appendLocale adds
 * "&language=", so the key goes first.
 */
package com.selmeza.themoviedatabase.api.utils;

import com.selmeza.themoviedatabase.views.config.Config;

public class GeneralUtils {
    public static String appendLocale(String toAppendTo, String langIso) {
        return new StringBuilder(toAppendTo).append("&language=").append(langIso).toString();
    }

    public static String appendApiKey(String toAppendTo) {
        return toAppendTo + "?api_key=" + Config.API_KEY;
    }
}
