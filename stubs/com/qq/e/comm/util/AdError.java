/*
 * Plain stand-in (stubs/, see README) for the gdt ad SDK, which ad services are not rebuilt for:
 * only the members the app calls. A load answers on the main thread through the caller's
 * listener with an ad built from its position id; an empty id fails with AdError NO_ID.
 */
package com.qq.e.comm.util;

public class AdError {
    public static final int NO_ID = 4001;
    private final int code;
    private final String msg;

    public AdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static AdError noId() {
        return new AdError(NO_ID, "position id is empty");
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMsg() {
        return msg;
    }
}
