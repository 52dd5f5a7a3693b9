/*
 * Replacement (stubs/, see README) for the XBanner library's page animations, which no registry
 * here serves: only the value the code names.
 */
package com.stx.xhb.xbanner.transformers;

public enum Transformer {
    /** The ViewPager's own slide, no extra animation. */
    Default
}
