package com.fenvezo.union.core;

/**
 * One banner ad: its HTML, quotes escaped for a JavaScript string.
 */
public class AdSnippet {
    final String html;

    public AdSnippet(String html) {
        this.html = html;
    }
}
