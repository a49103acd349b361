/*
 * The single-argument Html.fromHtml is deprecated from API 24, hence the warning suppressed on
 * this wrapper.
 */
package com.obvaren.gespage.impl.tools;

import android.text.Html;

public class UtilsAndroid {

    /**
     * Turns an HTML string resource (e.g. CO<sub>2</sub>) into styled text.
     */
    @SuppressWarnings("deprecation")
    public static CharSequence fromHtml(String source) {
        return Html.fromHtml(source);
    }
}
