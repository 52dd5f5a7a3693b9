package com.fenvezo.union.util;

public class AdConstants {
    /** Most ads a banner view queues from one answer. */
    public static final int maxCount = 10;
    /** The banner views' shared poll backoff in ms, reset when an ad is shown. */
    public static int initState = 0;
}
